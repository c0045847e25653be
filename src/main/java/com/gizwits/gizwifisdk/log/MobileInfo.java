/*
 * Captures the phone model and Android release from Build and returns them in a map, with "os"
 * fixed to "Android".
 */
package com.gizwits.gizwifisdk.log;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's model and OS version.
 */
public class MobileInfo {
    /**
     * Read once when the object is built.
     */
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("model", model);
        map.put("os", "Android");
        map.put("osVersion", osVersion);
        return map;
    }
}
