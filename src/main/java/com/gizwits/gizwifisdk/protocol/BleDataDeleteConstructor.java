/*
 * Builds the BLE command that deletes one stored record by index, laid out as header, length,
 * flag, command and a 2-byte index.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;

public class BleDataDeleteConstructor extends ProtocolBase {
    byte[] header = new byte[]{0x00, 0x00, 0x00, 0x03};
    byte[] len = new byte[]{};
    byte[] flag = new byte[]{0x00};
    byte[] cmd = new byte[]{0x00, 0x75};
    byte[] index = new byte[]{0x00, 0x00};
    public byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public BleDataDeleteConstructor(int deleteIndex) {
        byte[] indexByte = Utils.intToByteArray(deleteIndex);
        // Keeps bytes 2 and 3 of the four returned by Utils.intToByteArray. The length field below
        // counts flag, cmd and index, 1 + 2 + 2 = 5 bytes, and excludes the header.
        index[0] = indexByte[2];
        index[1] = indexByte[3];
        byte[] lenByte = Utils.hexStringToBytes(getLength(flag.length + cmd.length + index.length));
        rawData = byteMergerAll(header, lenByte, flag, cmd, index);
    }
}
