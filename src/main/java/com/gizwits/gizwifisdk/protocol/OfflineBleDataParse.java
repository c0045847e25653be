/*
 * Decodes one stored BLE record from the content that the ProtocolBase constructor extracts. The
 * content holds a 2-byte index, a 5-byte timestamp, a 2-byte payload length and then the payload.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;

import java.math.BigInteger;

public class OfflineBleDataParse extends ProtocolBase {
    public short index;
    public byte[] payload;
    public BigInteger timestamp;

    public int getIndex() {
        return index & 0xFFFF;
    }

    public void setIndex(short index) {
        this.index = index;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
        this.timestamp = timestamp;
    }

    public OfflineBleDataParse(byte[] data) {
        super(data);
        byte[] recvContent = new byte[2];
        // The content needs at least 9 bytes. A shorter one makes one of the array copies throw
        // from this constructor.
        System.arraycopy(content, 0, recvContent, 0, recvContent.length);

        // The index is kept in a short; getIndex reads it back unsigned, so 0x8001 gives 32769.
        setIndex((short) bytesToInt(recvContent));

        recvContent = new byte[5];
        System.arraycopy(content, 2, recvContent, 0, recvContent.length);
        // The five bytes are turned into hex text and read in base 16, giving an unsigned
        // big-endian value.
        BigInteger timestamp = new BigInteger(Utils.bytesToHexString(recvContent, ""), 16);
        setTimestamp(timestamp);

        recvContent = new byte[2];
        System.arraycopy(content, 7, recvContent, 0, recvContent.length);
        int payloadLen = bytesToInt(recvContent) & 0xFFFF;
        // Clamps the declared length to the bytes actually present after offset 9. Example: a
        // declared length of 20 with 15 content bytes copies only 6.
        payloadLen = Math.max(0, Math.min(payloadLen, content.length - 9));
        recvContent = new byte[payloadLen];
        System.arraycopy(content, 9, recvContent, 0, recvContent.length);
        setPayload(recvContent);
    }
}
