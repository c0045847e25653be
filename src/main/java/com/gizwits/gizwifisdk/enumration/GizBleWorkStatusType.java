/*
 * Two BLE work states with int codes 0 and 1, and a lookup from the code.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizBleWorkStatusType {
    OnBording(0),
    Normal(1);

    private final int value;
    GizBleWorkStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * An unknown value returns OnBording.
     */
    public static GizBleWorkStatusType valueOf(int value) {
        for (GizBleWorkStatusType e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return OnBording;
    }
}
