/*
 * Product key and MAC of one device, held for the report. updateDevice receives it before the
 * success event is appended.
 */
package com.gizwits.gizwifisdk.log;

/**
 * The device that a configuration attempt reached.
 */
public class GizReportDevice {
    private String productKey;
    private String mac;

    public GizReportDevice(String productKey, String mac) {
        this.productKey = productKey;
        this.mac = mac;
    }

    public String getProductKey() {
        return productKey;
    }

    @Override
    public String toString() {
        // Gives "productKey:<key>,mac:<mac>"; GizWifiConfigLogReportTest finds the MAC inside the
        // success step's message.
        return "productKey:" + productKey + ",mac:" + mac;
    }
}
