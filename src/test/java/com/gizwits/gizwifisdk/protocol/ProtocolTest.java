/*
 * Checks the protocol parsers and builders against hand-built hex frames: BLE advertisements in
 * two layouts with a key filter, offline-data command frames, an offline record, seven-bit len
 * groups, and enum lookups by code. hex() strips spaces so the fields can be written apart.
 */
package com.gizwits.gizwifisdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.api.Utils;
import com.gizwits.gizwifisdk.enumration.GizBleWorkStatusType;
import com.gizwits.gizwifisdk.enumration.GizConfigureProcess;
import com.gizwits.gizwifisdk.log.TWifiConfigEventType;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProtocolTest {
    /**
     * Uppercase on purpose: the parser is expected to return the key in lowercase.
     */
    private static final String PK = "0123456789ABCDEF0123456789ABCDEF";
    private static final String MAC = "A1B2C3D4E5F6";

    private static byte[] hex(String hex) {
        return Utils.hexStringToBytes(hex.replace(" ", ""));
    }

    /** A 0xFF block in the new layout: length-prefixed MAC, key and status fields. */
    private static byte[] newLayout(String status) {
        return hex("1B FF 06" + MAC + "10" + PK + "01" + status + "00");
    }

    @Test
    public void readsNewLayoutAdvertisement() {
        // A null filter accepts any key. Status 0D turns all three flags on with Normal; 02 leaves
        // them off with OnBording.
        BleConfigParse parse = new BleConfigParse(newLayout("0D"), null);
        assertTrue(parse.getSuccess());
        assertEquals(MAC, parse.getMac());
        assertEquals(PK.toLowerCase(), parse.getProductKey());
        assertEquals(GizBleWorkStatusType.Normal, parse.getWorkStatus());
        assertTrue(parse.getNeedAuth());
        assertTrue(parse.getHasLog());
        assertTrue(parse.getSupport5GConfig());

        // A filter holding the lowercase key accepts it, so matching uses the lowercased key.
        parse = new BleConfigParse(newLayout("02"), Collections.singletonList(PK.toLowerCase()));
        assertTrue(parse.getSuccess());
        assertEquals(GizBleWorkStatusType.OnBording, parse.getWorkStatus());
        assertFalse(parse.getNeedAuth());
        assertFalse(parse.getHasLog());
        assertFalse(parse.getSupport5GConfig());
    }

    @Test
    public void readsOldLayoutAdvertisement() {
        // Each block starts with a count of the bytes after it: 07 covers FF and the six MAC
        // bytes, 11 (17) covers FF and the 16 key bytes, and 02 covers FF and the status byte 01,
        // which gives Normal.
        BleConfigParse parse = new BleConfigParse(hex("07 FF" + MAC + "11 FF" + PK + "02 FF 01 00"), null);
        assertTrue(parse.getSuccess());
        assertEquals(MAC, parse.getMac());
        assertEquals(PK.toLowerCase(), parse.getProductKey());
        assertEquals(GizBleWorkStatusType.Normal, parse.getWorkStatus());

        // An 8-byte MAC carries a verification code: 15 hex characters are kept.
        parse = new BleConfigParse(hex("09 FF" + MAC + "0A0B 11 FF" + PK + "00"), null);
        assertTrue(parse.getSuccess());
        assertEquals(MAC + "0A0", parse.getMac());
    }

    @Test
    public void keyOutsideFilterOrBrokenRecordFails() {
        // Any key missing from a non-null filter makes the parse fail.
        assertFalse(new BleConfigParse(newLayout("00"), Arrays.asList("other")).getSuccess());
        // Cut off after the MAC, the record fails as a whole and reports no MAC.
        BleConfigParse parse = new BleConfigParse(hex("1B FF 06" + MAC), null);
        assertFalse(parse.getSuccess());
        assertNull(parse.getMac());
    }

    @Test
    public void buildsOfflineDataCommands() {
        // len 05 counts flag 00, the two cmd bytes and the two-byte index; the sync-end frame has
        // no index, so its len is 03.
        assertArrayEquals(hex("00000003 05 00 0073 0005"), new QueryBleDataConstructor(5).getRawData());
        assertArrayEquals(hex("00000003 05 00 0075 0005"), new BleDataDeleteConstructor(5).getRawData());
        assertArrayEquals(hex("00000003 03 00 0077"), new BleDataSyncEndConstructor().getRawData());
        // 0x10102 keeps only its low two bytes, 01 02, in the frame.
        assertArrayEquals(hex("00000003 05 00 0073 0102"), new QueryBleDataConstructor(0x10102).getRawData());
    }

    @Test
    public void readsOfflineDataRecord() {
        // len 0F = 15 = flag 1 + cmd 2 + index 2 + timestamp 5 + length 2 + payload 3.
        OfflineBleDataParse parse = new OfflineBleDataParse(hex("00000003 0F 00 0074 0002 0065123456 0003 AABBCC"));
        assertEquals(2, parse.getIndex());
        assertEquals(new BigInteger("0065123456", 16), parse.getTimestamp());
        assertArrayEquals(hex("AABBCC"), parse.getPayload());

        // A declared length past the end is cut to what is there.
        parse = new OfflineBleDataParse(hex("00000003 0F 00 0074 0002 FF65123456 0100 AABBCC"));
        assertArrayEquals(hex("AABBCC"), parse.getPayload());
        // The timestamp stays positive even with the high byte FF, so a BigInteger holds all five
        // bytes.
        assertEquals(new BigInteger("FF65123456", 16), parse.getTimestamp());
    }

    @Test
    public void lengthOver127TakesSevenBitGroups() {
        ProtocolBase base = new ProtocolBase();
        assertEquals("7F", base.getLength(127));
        assertEquals("CA01", base.getLength(202));
        // 190 is 00BE in the record's length field, and 1 + 2 + 2 + 5 + 2 + 190 = 202 matches the
        // len; setting the last byte to 0x55 shows the payload is read to its end.
        byte[] payload = new byte[190];
        payload[189] = 0x55;
        byte[] frame = base.byteMergerAll(hex("00000003"), hex(base.getLength(202)), hex("00 0074 0001 0000000001 00BE"), payload);
        assertArrayEquals(payload, new OfflineBleDataParse(frame).getPayload());
    }

    @Test
    public void turnsCodesIntoEnums() {
        assertEquals(GizConfigureProcess.GIZ_CONFIG_SEND_SUCCESS, GizConfigureProcess.fromValue(1004));
        assertEquals(GizConfigureProcess.EVENT_CLOUD_CONNECTED, GizConfigureProcess.fromValue(0x0A));
        assertEquals(GizConfigureProcess.GIZ_CONFIG_ACTIVE, GizConfigureProcess.fromValue(9999));
        assertEquals(TWifiConfigEventType.WIFI_CONFIG_SUCCESS, TWifiConfigEventType.fromValue(1013));
        assertEquals(TWifiConfigEventType.EVENT_PACKAGE_FORMATE_ERROR, TWifiConfigEventType.fromValue(9999));
    }
}
