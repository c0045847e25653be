/*
 * Base frame for the BLE protocol classes. One constructor splits a received frame into its
 * fields, and the helpers build frames: getLength encodes len, byteMergerAll joins the pieces, and
 * bytesToInt reads big-endian numbers. Subclasses rely on the protected fields and helpers.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;

/**
 * A frame is header (4 bytes), len, flag (1 byte), cmd (2 bytes), then the content. len counts the
 * bytes after itself; it holds 7 bits a byte, low group first, with the high bit set on every
 * byte but the last.
 */
public class ProtocolBase {
    protected byte[] header = new byte[4];
    protected int len;
    protected byte flag;
    protected byte[] cmd = new byte[2];
    protected byte[] content = new byte[0];

    public ProtocolBase() {
    }

    /**
     * The frame must hold at least the header, the len bytes, the flag and cmd, or arraycopy and
     * indexing throw. Content takes every byte after cmd, and len is not checked against it.
     */
    public ProtocolBase(byte[] frame) {
        System.arraycopy(frame, 0, header, 0, header.length);
        int cursor = header.length;
        int shift = 0;
        int b;
        do {
            b = frame[cursor++] & 0xFF;
            // Worked example: CA 01 reads 0xCA & 0x7F = 74, continues because the high bit is set,
            // then adds 1 << 7 = 128, giving 202.
            len |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        flag = frame[cursor++];
        System.arraycopy(frame, cursor, cmd, 0, cmd.length);
        cursor += cmd.length;
        content = new byte[frame.length - cursor];
        System.arraycopy(frame, cursor, content, 0, content.length);
    }

    /**
     * The len field of a frame whose body after len is length bytes, as hex text: 5 gives "05",
     * 200 gives "C801".
     */
    public String getLength(int length) {
        StringBuilder hex = new StringBuilder();
        // A do loop, so 0 still gives "00". 128 gives "8001": the low group 0 is emitted with the
        // high bit set, then 1.
        do {
            int b = length & 0x7F;
            // The unsigned shift reaches zero even for a negative length, so the loop always ends.
            length >>>= 7;
            if (length != 0) {
                b |= 0x80;
            }
            hex.append(String.format("%02X", b));
        } while (length != 0);
        return hex.toString();
    }

    /**
     * Joins the arrays in argument order into one new array; with no arguments it returns an empty
     * array.
     */
    public byte[] byteMergerAll(byte[]... values) {
        int total = 0;
        for (byte[] value : values) {
            total += value.length;
        }
        byte[] merged = new byte[total];
        int index = 0;
        for (byte[] value : values) {
            System.arraycopy(value, 0, merged, index, value.length);
            index += value.length;
        }
        return merged;
    }

    /**
     * Big-endian.
     */
    public int bytesToInt(byte[] bytes) {
        // Each byte shifts in from the right: {01, 02} gives 258. With more than four bytes the
        // leading ones shift out of the int.
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public String bytesToHexString(byte[] bytes, String separator) {
        return Utils.bytesToHexString(bytes, separator);
    }
}
