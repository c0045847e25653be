/*
 * Names each step logged during Wi-Fi configuration with a numeric code: 1000 to 1018 for app-side
 * steps such as discovery, connection, sending and binding, and 0x01 to 0x0B for device events.
 * GizWifiConfigLogReport treats WIFI_CONFIG_SUCCESS, WIFI_CONFIG_CANCEL and WIFI_CONFIG_FAIL as
 * the end of a run.
 */
package com.gizwits.gizwifisdk.log;

public enum TWifiConfigEventType {
    START_WIFI_CONFIG(1000),
    WIFI_CONFIG_RECV_SUCCESS(1001),
    START_DISCOVER_DEVICE(1002),
    DISCOVER_DEVICE_FAIL(1003),
    DISCOVER_DEVICE_SUCCESS(1004),
    START_CONNECT_DEVICE(1005),
    CONNECT_DEVICE_SUCCESS(1006),
    CONNECT_DEVICE_FAIL(1007),
    START_SEND_WIFI_CONFIG(1008),
    START_SEND_WIFI_CONFIG_SUCCESS(1009),
    START_SEND_WIFI_CONFIG_FAIL(1010),
    START_SEARCH_RANDOM_CODE(1011),
    START_SEARCH_RANDOM_CODE_SUCCESS(1012),
    WIFI_CONFIG_SUCCESS(1013),
    WIFI_CONFIG_CANCEL(1014),
    WIFI_CONFIG_FAIL(1015),
    START_BIND_DEVICE(1016),
    BIND_DEVICE_SUCCESS(1017),
    BIND_DEVICE_FAIL(1018),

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
    TWifiConfigEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static TWifiConfigEventType fromValue(int value) {
        for (TWifiConfigEventType e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        // An unknown code maps to EVENT_PACKAGE_FORMATE_ERROR, so a bad value shows up as a format
        // error instead of null.
        return EVENT_PACKAGE_FORMATE_ERROR;
    }
}
