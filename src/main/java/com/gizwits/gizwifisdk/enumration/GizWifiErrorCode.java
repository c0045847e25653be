/*
 * Error codes carried as ints: NFCConfigActivityTest sees 8500 when the screen is cancelled and
 * 8501 when NFC is off.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_ONBOARDING_STOPPED(8500),
    GIZ_SDK_NOT_SUPPORT_NFC(8501);

    private final int result;
    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return this.result;
    }
}
