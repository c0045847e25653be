/*
 * Collects the timeline of one Wi-Fi configuration run and posts it as a single JSON event over
 * HTTPS. A run starts with initDataWithProductKey, which clears earlier state and records the
 * target settings. updateDevice may attach the device being configured, and appendEventWithLog
 * stamps and stores each step. When a success, cancel or fail event arrives, report builds the
 * payload from the stored logs plus phone, app and user info, sends it asynchronously with OkHttp,
 * and clears the run. One shared instance from getInstance holds this state between calls.
 */
package com.gizwits.gizwifisdk.log;

import com.gizwits.gizwifisdk.api.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GizWifiConfigLogReport {
    private AppInfo appInfo;
    private MobileInfo mobileInfo;
    private List<GizWifiConfigLog> logs = new ArrayList<>();

    private String productKey;
    private int mode;
    private int timeout;
    private boolean isBind;
    private String ssid;
    private GizReportDevice device;

    private boolean isSuccess;

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * logs and run settings.
     */
    private static GizWifiConfigLogReport instance;

    public GizWifiConfigLogReport() {
        getEnv();
    }

    public static GizWifiConfigLogReport getInstance() {
        if (instance == null) {
            instance = new GizWifiConfigLogReport();
        }
        return instance;
    }

    /**
     * Resets only per-run data. ssid, mode, timeout, isBind and the environment info stay until
     * initDataWithProductKey overwrites them.
     */
    public void clean() {
        this.logs.clear();
        this.productKey = null;
        this.device = null;
        this.isSuccess = false;
    }

    public void getEnv() {
        this.mobileInfo = new MobileInfo();
        this.appInfo = new AppInfo("26.290312180", Utils.getAppId());
    }

    public void updateDevice(GizReportDevice device){
        this.device = device;
        this.productKey = device.getProductKey();
    }

    public void report() {
        try {
            // A null productKey throws here instead of returning, and the catch below swallows it,
            // so nothing is sent and the logs are kept.
            if (productKey.isEmpty()) {
                SDKLog.d("GizWifiConfigLogReport not found pk, ignot");
                return;
            }
            if (logs.size() == 0) {
                SDKLog.d("GizWifiConfigLogReport not found logs, ignot");
                return;
            }
            // The run must begin with START_WIFI_CONFIG. Every early return in this method skips
            // clean, so the stored logs stay for the next call.
            if (logs.get(0).name != TWifiConfigEventType.START_WIFI_CONFIG) {
                SDKLog.d("GizWifiConfigLogReport Illegal format, ignot");
                return;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("origin", "APP");
            info.put("mobileInfo", this.mobileInfo.toMap());
            info.put("appInfo", this.appInfo.toMap());
            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put("uid", Utils.getUid());
            info.put("userInfo", userInfo);
            info.put("eventID", UUID.randomUUID().toString());
            info.put("eventType", "ConfigNetWorkDetail");
            Map<String, Object> monitorTarget = new HashMap<>();
            monitorTarget.put("ssid", ssid);
            monitorTarget.put("mode", mode);
            monitorTarget.put("timeout", timeout);
            monitorTarget.put("isBind", isBind);
            info.put("monitorTarget", monitorTarget);
            Map<String, Object> eventDetail = new HashMap<>();
            eventDetail.put("success", isSuccess);

            List<Map<String, Object>> processDetails = new ArrayList<>();
            for (GizWifiConfigLog log : logs) {
                processDetails.add(log.toMap());
            }
            eventDetail.put("processDetails", processDetails);
            info.put("eventDetail", eventDetail);

            info.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            info.put("timeStamp", System.currentTimeMillis() / 1000);

            String json = new JSONObject(info).toString();

            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url("https://" + Utils.getUrl() + "/v2/products/" + productKey + "/devices/dist-net")
                    .post(body)
                    .addHeader("X-Gizwits-Application-Id", Utils.getAppId())
                    .addHeader("X-Gizwits-Application-token", Utils.getToken())
                    .addHeader("Content-Type", "application/json")
                    .build();
            SDKLog.d("GizWifiConfigLogReport body" + new JSONArray(processDetails));
            // enqueue returns at once and the callbacks run later on an OkHttp thread. A failed
            // request is dropped without logging.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        SDKLog.d("GizWifiConfigLogReport success" + response.body().string());
                    } else {
                        SDKLog.d("GizWifiConfigLogReport fail");
                        response.close();
                    }
                }
            });
            // Runs before any response arrives. The body was already serialized into json, so
            // clearing the logs does not alter the request.
            clean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must come before the first appendEventWithLog of a run, because report needs a non-empty
     * productKey and START_WIFI_CONFIG as the first stored log.
     */
    public void initDataWithProductKey(String productKey, String ssid, int mode, int timeout, boolean isBind){
        clean();
        this.productKey = productKey;
        this.ssid = ssid;
        this.mode = mode;
        this.timeout = timeout;
        this.isBind = isBind;
    }

    public void appendEventWithLog(GizWifiConfigLog log) {
        try {
            log.setTimestamp(System.currentTimeMillis() / 1000);
            // Success, cancel and fail each end a run. They take the device description as their
            // message when a device is known, and they trigger report.
            boolean isTerminal =
                    log.getName() == TWifiConfigEventType.WIFI_CONFIG_SUCCESS ||
                            log.getName() == TWifiConfigEventType.WIFI_CONFIG_CANCEL ||
                            log.getName() == TWifiConfigEventType.WIFI_CONFIG_FAIL;
            if (isTerminal && this.device != null) {
                log.setMessage(device.toString());
            }
            logs.add(log);
            // Set before report runs, so the success field reflects this event. Cancel and fail
            // leave it false.
            if (log.getName() == TWifiConfigEventType.WIFI_CONFIG_SUCCESS) {
                isSuccess = true;
            }
            if (isTerminal) {
                report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
