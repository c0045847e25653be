/*
 * Builds the app part of the report body as a map with keys sdkVersion and appId;
 * GizWifiConfigLogReportTest reads appInfo.appId back from the body.
 */
package com.gizwits.gizwifisdk.log;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {
    private String sdkVersion;
    private String appId;

    public AppInfo(String sdkVersion, String appId) {
        this.sdkVersion = sdkVersion;
        this.appId = appId;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sdkVersion", sdkVersion);
        map.put("appId", appId);
        return map;
    }
}
