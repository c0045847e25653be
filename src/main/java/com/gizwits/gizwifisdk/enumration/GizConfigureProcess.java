/*
 * Maps Wi-Fi configuration progress codes to constants: 1000 to 1005 for app-side steps and 0x01
 * to 0x0B for device-reported events. The two ranges do not overlap, so each code resolves to
 * exactly one constant.
 */
package com.gizwits.gizwifisdk.enumration;

public enum  GizConfigureProcess {
    GIZ_CONFIG_ACTIVE(1000),
    GIZ_CONFIG_DISCOVER_SUCCESS(1001),
    GIZ_CONFIG_CONNECT_SUCCESS(1002),
    GIZ_CONFIG_CONNECT_FAILED(1003),
    GIZ_CONFIG_SEND_SUCCESS(1004),
    GIZ_CONFIG_SEND_FAILED(1005),

    EVENT_INVALID_ONBOARDING_PKG(0x01),
    EVENT_CONNECTING_ROUTER(0x02),
    EVENT_CONNECT_ROUTER_FAILED(0x03),
    EVENT_REGISTERING(0x04),  // 2.向服务器注册设备
    EVENT_REGISTER_FAILED(0x05),
    EVENT_PROVISIONING(0x06),  // 3.通过App获取provison数据
    EVENT_PROVISION_FAILED(0x07),
    EVENT_CONNECTING_M2M(0x08),  //  4.设备连接移动网络服务
    EVENT_CONNECT_M2M_FAILED(0x09),
    EVENT_CLOUD_CONNECTED(0x0A),  // 5.完成配网
    EVENT_PACKAGE_FORMATE_ERROR(0x0B);
    
    private final int value;
    GizConfigureProcess(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static GizConfigureProcess fromValue(int value) {
        for (GizConfigureProcess e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        // Any code not listed falls back to GIZ_CONFIG_ACTIVE rather than null, so a caller cannot
        // tell an unknown code from a real 1000.
        return GIZ_CONFIG_ACTIVE;
    }
}
