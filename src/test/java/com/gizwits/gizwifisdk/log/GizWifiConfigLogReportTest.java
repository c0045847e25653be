/*
 * Checks that GizWifiConfigLogReport sends one JSON report to a CloudStandIn for a finished
 * attempt and none for an incomplete one. Each test sets the static Utils settings to match the
 * cloud's credentials, builds a batch through initDataWithProductKey and appendEventWithLog, and
 * takes the report with a timeout. The report is a shared instance, so every test starts its own
 * batch.
 */
package com.gizwits.gizwifisdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.api.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class GizWifiConfigLogReportTest {
    /**
     * A 32-character lowercase hex key; the report is expected to carry it back unchanged as
     * productKey.
     */
    private static final String PK = "6f3074fe43894547a4f1314bd7e3ae0b";
    private CloudStandIn cloud;
    private GizWifiConfigLogReport report;

    /**
     * Runs before each test: a new cloud on a fresh host, and settings pointing at it, so no test
     * sends to another test's server.
     */
    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn("app-1", "token-1");
        Utils.setAppId("app-1");
        Utils.setToken("token-1");
        Utils.setUid("user-1");
        Utils.setUrl(cloud.host());
        report = GizWifiConfigLogReport.getInstance();
    }

    /**
     * Stops the server after every test, even a failing one, so the next test can start its own.
     */
    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    /**
     * Starts a fresh batch and appends one log per event, using the event's name as its message so
     * each step can be told apart.
     */
    private void attempt(TWifiConfigEventType... events) {
        report.initDataWithProductKey(PK, "Home", 1, 60, true);
        for (TWifiConfigEventType event : events) {
            report.appendEventWithLog(new GizWifiConfigLog(event, event.name()));
        }
    }

    /**
     * Four steps are expected because the success event counts as a step; a second takeReport
     * returning null within 500 ms shows the batch is sent only once.
     */
    @Test
    public void successfulAttemptIsReportedOnce() throws Exception {
        attempt(TWifiConfigEventType.START_WIFI_CONFIG, TWifiConfigEventType.START_DISCOVER_DEVICE,
                TWifiConfigEventType.DISCOVER_DEVICE_SUCCESS);
        report.updateDevice(new GizReportDevice(PK, "A1B2C3D4E5F6"));
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.WIFI_CONFIG_SUCCESS));

        CloudStandIn.Report taken = cloud.takeReport(5000);
        assertEquals(PK, taken.productKey);
        assertEquals("ConfigNetWorkDetail", taken.body.getString("eventType"));
        assertEquals("user-1", taken.body.getJSONObject("userInfo").getString("uid"));
        assertEquals("app-1", taken.body.getJSONObject("appInfo").getString("appId"));
        assertEquals("Home", taken.body.getJSONObject("monitorTarget").getString("ssid"));
        JSONObject detail = taken.body.getJSONObject("eventDetail");
        assertTrue(detail.getBoolean("success"));
        JSONArray steps = detail.getJSONArray("processDetails");
        assertEquals(4, steps.length());
        assertEquals("START_WIFI_CONFIG", steps.getJSONObject(0).getString("name"));
        assertEquals("DISCOVER_DEVICE_SUCCESS", steps.getJSONObject(2).getString("name"));
        assertEquals("WIFI_CONFIG_SUCCESS", steps.getJSONObject(3).getString("name"));
        assertTrue(steps.getJSONObject(3).getString("message").contains("A1B2C3D4E5F6"));
        assertNull(cloud.takeReport(500));
    }

    @Test
    public void failedAttemptReportsNoSuccess() throws Exception {
        // WIFI_CONFIG_FAIL also ends the attempt, so a report still arrives, with success false.
        attempt(TWifiConfigEventType.START_WIFI_CONFIG, TWifiConfigEventType.WIFI_CONFIG_FAIL);
        assertFalse(cloud.takeReport(5000).body.getJSONObject("eventDetail").getBoolean("success"));
    }

    @Test
    public void batchWithoutStartOrKeyIsNotSent() throws Exception {
        // The first batch has no START_WIFI_CONFIG and the second has a null product key; no
        // report within 1000 ms shows neither was sent.
        attempt(TWifiConfigEventType.START_DISCOVER_DEVICE, TWifiConfigEventType.WIFI_CONFIG_SUCCESS);
        report.initDataWithProductKey(null, "Home", 1, 60, true);
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.START_WIFI_CONFIG));
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.WIFI_CONFIG_CANCEL));
        assertNull(cloud.takeReport(1000));
    }
}
