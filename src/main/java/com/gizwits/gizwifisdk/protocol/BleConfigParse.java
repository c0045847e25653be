/*
 * Extracts a device's MAC, product key and status flags from a BLE advertisement scan record. The
 * constructor splits the record into length-prefixed segments and joins the bodies of every
 * segment whose type byte is 0xFF. The joined length picks the parser: 22 to 24 bytes go to
 * oldParseAdv over the raw segments, and more than 24 go to parseAdv over the joined bytes. The
 * result counts as a success only when both a MAC and a product key were found.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;
import com.gizwits.gizwifisdk.enumration.GizBleWorkStatusType;

import java.util.ArrayList;
import java.util.List;

public class BleConfigParse extends ProtocolBase {
    private String productKey;
    private boolean success = false;

    private boolean hasLog = false;
    private boolean support5GConfig = false;
    private GizBleWorkStatusType workStatus = GizBleWorkStatusType.OnBording;
    private boolean needAuth = true;
    private String mac;
    private List<String> filterPkList;

    public BleConfigParse(byte[] scanRecord, List<String> filterPkList) {
        //Null fault tolerance
        if (scanRecord == null) {
            return;
        }
        this.filterPkList = filterPkList;
        byte[] rawData = new byte[]{};
        List<byte[]> segments = new ArrayList<byte[]>();
        List<String> segmentStrings = new ArrayList<String>();
        //Splitting data segments; running past the end aborts parsing
        try {
            int cursor = 0;
            while (true) {
                //The first byte is the length
                int dataLen = scanRecord[cursor];
                // 校验数据是否有效
                if (dataLen == 0){
                    break;
                }
                byte[] segment = new byte[dataLen];
                System.arraycopy(scanRecord, cursor + 1, segment, 0, dataLen);
                segments.add(segment);
                // Find 0xFF Data segment
                if ((segment[0] & 0xFF) == 0xFF) {
                    byte[] newSegment = new byte[segment.length - 1];
                    System.arraycopy(segment, 1, newSegment, 0, segment.length - 1);
                    rawData = byteMergerAll(rawData, newSegment);
                }
                cursor += (dataLen + 1);
                segmentStrings.add(bytesToHexString(segment, ""));
            }
        } catch (Exception e) {
            // Reading past the end of the record without meeting a zero length lands here and
            // returns before any field is set, so success stays false.
            return;
        }

        // Old protocol
        if (rawData.length >= 22 && rawData.length <= 24) {
            oldParseAdv(segments);
        }

        //New Protocol
        if (rawData.length > 24) {
            parseAdv(rawData);
        }

        //mac not null and productkey not null, success
        if (this.mac != null && this.productKey != null) {
            this.success = true;
        }
    }

    /**
     * Reads the joined 0xFF bodies as a second run of segments, each a length byte followed by
     * that many data bytes with no type byte. It picks fields by segment length, and later
     * segments overwrite earlier ones.
     */
    private void parseAdv(byte[] advData) {
        if ( advData == null) {
            return;
        }
        if (advData.length == 0){
            return;
        }
        int dataCursor = 0;
        while (dataCursor <= advData.length - 1) {
            //The first byte is the length
            int dataLen = advData[dataCursor];

            // Stops on a zero or negative length, or on a segment that would run past the end, and
            // keeps whatever was parsed so far.
            if (dataLen <= 0 || (advData.length < (dataCursor + dataLen + 1))) {
                break;
            }

            byte[] segment = new byte[dataLen];
            System.arraycopy(advData, dataCursor + 1, segment, 0, dataLen);

            //Device MAC
            if (dataLen >= 6 && dataLen <= 8) {
                String macString = bytesToHexString(segment, "");
                // An 8-byte MAC segment gives 16 hex characters, and the last one is cut, leaving
                // 15. A 6-byte segment keeps all 12.
                if (macString.length() == 16) {
                    //mac adds random verification code
                    macString = macString.substring(0, 15);
                }
                this.mac = macString;
            }

            //Product key
            if (dataLen == 16) {
                String pkString = bytesToHexString(segment, "").toLowerCase();
                if (isMatchPk(pkString)) {
                    this.productKey = pkString;
                }
            }

            // 设备工作状态
            if (dataLen == 1) {
                // Bit 0 is the work status, a clear bit 1 means auth is needed, bit 2 flags a log
                // and bit 3 flags 5G config. Example: 0x0D gives status 1, needAuth true, hasLog
                // true and support5GConfig true.
                this.workStatus = GizBleWorkStatusType.valueOf(segment[0] & 0x01);
                this.needAuth = ((segment[0] >> 1) & 0x01) == 0;
                this.hasLog = ((segment[0] >> 2) & 0x01) == 1;

                this.support5GConfig = ((segment[0] >> 3) & 0x01) == 1;
            }


            dataCursor = dataCursor + dataLen + 1;
        }
    }

    /**
     * A null or empty filter accepts any key. Otherwise the key must appear in the list exactly,
     * and since callers pass lowercase hex, list entries must be lowercase to match.
     */
    private boolean isMatchPk(String pkString) {
        if (this.filterPkList == null || this.filterPkList.size() == 0) {
            return true;
        }
        if (this.filterPkList.contains(pkString)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the raw segments, which still start with their type byte, and reads only 0xFF ones,
     * chosen by total length: 7 holds a 6-byte MAC, 9 an 8-byte MAC cut to 15 hex characters, 17 a
     * product key, 25 a MAC followed by a product key, and 2 a work status byte.
     */
    private void oldParseAdv(List<byte[]> segments) {
        // 查找0xff标识的段 并解析
        for (int i = 0; i < segments.size(); i++) {
            byte[] segment = segments.get(i);
            if (segment.length == 0) {
                continue;
            }
            if ((segment[0] & 0xff) == 0xff && (segment.length == 7 || segment.length == 9)) {
                if (segment.length == 7) {
                    byte[] newSegment = new byte[6];
                    System.arraycopy(segment, 1, newSegment, 0, newSegment.length);
                    this.mac = Utils.bytesToHexString(newSegment, "");
                } else if (segment.length == 9) {
                    // 9 bytes = type byte + 8-byte MAC with its verification code.
                    byte[] newSegment = new byte[8];
                    System.arraycopy(segment, 1, newSegment, 0, newSegment.length);
                    String macString = Utils.bytesToHexString(newSegment, "");
                    //mac adds random verification code
                    this.mac = macString.substring(0, 15);
                }
            }

            if ((segment[0] & 0xff) == 0xff && segment.length == 17) {
                byte[] newSegment = new byte[16];
                System.arraycopy(segment, 1, newSegment, 0, newSegment.length);
                String pk = Utils.bytesToHexString(newSegment, "").toLowerCase();
                if (isMatchPk(pk)) {
                    this.productKey = pk;
                }
            }

            if ((segment[0] & 0xff) == 0xff && segment.length == 25) {
                byte[] macSegment = new byte[8];
                System.arraycopy(segment, 1, macSegment, 0, macSegment.length);
                String macString = Utils.bytesToHexString(macSegment, "");
                //mac adds random verification code
                this.mac = macString.substring(0, 15);

                byte[] pkSegment = new byte[16];
                System.arraycopy(segment, 9, pkSegment, 0, pkSegment.length);
                String pk = Utils.bytesToHexString(pkSegment, "").toLowerCase();
                if (isMatchPk(pk)) {
                    this.productKey = pk;
                }
            }

            if ((segment[0] & 0xff) == 0xff && segment.length == 2) {
                this.workStatus = GizBleWorkStatusType.valueOf(segment[1] & 0xff);
            }
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getMac() {
        return mac;
    }

    public boolean getHasLog() {
        return hasLog;
    }

    public boolean getSupport5GConfig() {
        return support5GConfig;
    }

    public GizBleWorkStatusType getWorkStatus() {
        return workStatus;
    }

    public boolean getNeedAuth() {
        return needAuth;
    }
}
