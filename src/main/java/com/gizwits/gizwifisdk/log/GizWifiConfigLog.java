/*
 * One named event of a configuration attempt, with a message and a timestamp, turned by toMap()
 * into one entry of the report's processDetails list.
 */
package com.gizwits.gizwifisdk.log;

import java.util.HashMap;
import java.util.Map;

/**
 * One event of a Wi-Fi configuration attempt.
 */
public class GizWifiConfigLog {
    /**
     * Package-private, so other classes in the log package can read it directly.
     */
    TWifiConfigEventType name;
    private String message;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;

    public GizWifiConfigLog(TWifiConfigEventType name) {
        // Defaults the message to an empty string.
        this(name, "");
    }

    public GizWifiConfigLog(TWifiConfigEventType name, String message) {
        this.name = name;
        this.message = message;
    }

    public TWifiConfigEventType getName() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Puts both the enum name and its code, so WIFI_CONFIG_SUCCESS gives name
        // "WIFI_CONFIG_SUCCESS" and code 1013.
        map.put("name", name.name());
        map.put("code", name.getValue());
        map.put("message", message);
        map.put("timestamp", timestamp);
        return map;
    }
}
