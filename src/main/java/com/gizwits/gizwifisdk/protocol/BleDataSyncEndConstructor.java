/*
 * Builds the fixed BLE command that ends a data sync: header, length, flag and command, with no
 * parameters.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;

public class BleDataSyncEndConstructor extends ProtocolBase {
    byte[] header = new byte[]{0x00, 0x00, 0x00, 0x03};
    byte[] len = new byte[]{};
    byte[] flag = new byte[]{0x00};
    byte[] cmd = new byte[]{0x00, 0x77};
    public byte[] rawData;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public BleDataSyncEndConstructor() {
        // The length counts only flag and cmd, 1 + 2 = 3 bytes, and excludes the header.
        byte[] lenByte = Utils.hexStringToBytes(getLength(flag.length + cmd.length));
        rawData = byteMergerAll(header, lenByte, flag, cmd);
    }
}
