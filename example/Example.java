/*
 * Runs the SDK's pieces one after another inside a single Robolectric test and prints each result.
 * It parses a BLE advertisement, builds three offline-data command frames, parses one offline
 * record, and sends a Wi-Fi configuration report through GizWifiConfigLogReport to a CloudStandIn.
 * It then opens NFCConfigActivity so it writes to a TagStandIn, and reads an NDEF text record. The
 * product key and MAC parsed from the advertisement feed the report. The static Utils settings and
 * the MessageHandler handler must be set before the steps that read them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.api.MessageHandler;
import com.gizwits.gizwifisdk.api.Utils;
import com.gizwits.gizwifisdk.api.nfc.NFCConfigActivity;
import com.gizwits.gizwifisdk.log.GizReportDevice;
import com.gizwits.gizwifisdk.log.GizWifiConfigLog;
import com.gizwits.gizwifisdk.log.GizWifiConfigLogReport;
import com.gizwits.gizwifisdk.log.TWifiConfigEventType;
import com.gizwits.gizwifisdk.protocol.BleConfigParse;
import com.gizwits.gizwifisdk.protocol.BleDataDeleteConstructor;
import com.gizwits.gizwifisdk.protocol.BleDataSyncEndConstructor;
import com.gizwits.gizwifisdk.protocol.OfflineBleDataParse;
import com.gizwits.gizwifisdk.protocol.QueryBleDataConstructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CloudStandIn;
import standin.TagStandIn;

/**
 * The SDK's jobs one after another, run under Robolectric (Android's host here) with the
 * stand-ins of stubs/: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The hex follows the layout that ProtocolTest.newLayout builds: 1B FF 06, the MAC, 10,
        // the product key, 01, status 0D, 00. ProtocolTest shows status 0D giving Normal with
        // needAuth, hasLog and 5G all true.
        BleConfigParse ble = new BleConfigParse(Utils.hexStringToBytes(
                "1BFF06A1B2C3D4E5F6106F3074FE43894547A4F1314BD7E3AE0B010D00"), null);
        System.out.println("BLE advertisement: success=" + ble.getSuccess() + " mac=" + ble.getMac()
                + " productKey=" + ble.getProductKey() + " workStatus=" + ble.getWorkStatus()
                + " needAuth=" + ble.getNeedAuth() + " hasLog=" + ble.getHasLog() + " 5G=" + ble.getSupport5GConfig());

        // Each frame is header 00000003, len, flag 00, cmd, content; ProtocolTest expects query 5
        // as 00000003 05 00 0073 0005, where len 5 counts flag, cmd and the two-byte index.
        System.out.println("query 5:      " + Utils.bytesToHexString(new QueryBleDataConstructor(5).getRawData(), " "));
        System.out.println("delete 5:     " + Utils.bytesToHexString(new BleDataDeleteConstructor(5).getRawData(), " "));
        System.out.println("end of sync:  " + Utils.bytesToHexString(new BleDataSyncEndConstructor().getRawData(), " "));

        // Split as ProtocolTest reads it: header, len 0F, flag 00, cmd 0074, index 0002, five-byte
        // timestamp 0065123456, length 0003, payload 01 02 FF; 15 = 1 + 2 + 2 + 5 + 2 + 3.
        OfflineBleDataParse record = new OfflineBleDataParse(Utils.hexStringToBytes("000000030F0000740002006512345600030102FF"));
        System.out.println("offline record: index=" + record.getIndex() + " timestamp=" + record.getTimestamp()
                + " payload=" + Utils.bytesToHexString(record.getPayload(), " "));

        CloudStandIn cloud = new CloudStandIn("example-app", "example-token");
        // The report reads these static settings, so they must be set before any event is
        // appended; the app id and token match what the CloudStandIn was built with.
        Utils.setAppId("example-app");
        Utils.setToken("example-token");
        Utils.setUid("example-user");
        Utils.setUrl(cloud.host());
        GizWifiConfigLogReport report = GizWifiConfigLogReport.getInstance();
        // GizWifiConfigLogReport is a shared instance, so this starts a fresh batch.
        // GizWifiConfigLogReportTest shows a batch is sent only when it holds START_WIFI_CONFIG
        // and has a product key.
        report.initDataWithProductKey(ble.getProductKey(), "Home", 1, 60, true);
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.START_WIFI_CONFIG));
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.DISCOVER_DEVICE_SUCCESS));
        // Set before the success event so that event's message carries the device;
        // GizWifiConfigLogReportTest finds the MAC in the WIFI_CONFIG_SUCCESS step.
        report.updateDevice(new GizReportDevice(ble.getProductKey(), ble.getMac()));
        report.appendEventWithLog(new GizWifiConfigLog(TWifiConfigEventType.WIFI_CONFIG_SUCCESS));
        // Waits up to 10000 ms for the report to arrive; with no report, takeReport returns null,
        // so the next line would throw.
        CloudStandIn.Report taken = cloud.takeReport(10000);
        System.out.println("cloud took a report for " + taken.productKey + ": " + taken.body.getJSONObject("eventDetail"));
        cloud.stop();

        Context context = RuntimeEnvironment.getApplication();
        // Installed before the activity starts so its messages are heard; NFCConfigActivityTest
        // sees what 10 with GIZ_CONFIG_ACTIVE and GIZ_CONFIG_SEND_SUCCESS, and what 5 with a JSON
        // error.
        MessageHandler.getSingleInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("handler got what " + msg.what + ": " + msg.obj);
            }
        });
        // Without the NFC feature and an enabled adapter, the activity finishes at once and
        // reports error 8501, as withoutNfcReportsNotSupported shows.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        // setup() takes the activity through create, start and resume, so it is waiting for a tag
        // before the next intent arrives.
        ActivityController<NFCConfigActivity> screen = Robolectric.buildActivity(NFCConfigActivity.class,
                new Intent(context, NFCConfigActivity.class).putExtra("ssid", "Home").putExtra("pwd", "12345678")
                        .putExtra("ip", "192.168.1.5").putExtra("sn", 7).putExtra("timeout", 60000L)).setup();
        TagStandIn tag = new TagStandIn();
        // Delivers the tag to the running activity through onNewIntent, which starts the write to
        // the tag.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        // Runs the queued main-looper work so the write's handler messages are printed before the
        // pages are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are 4 bytes, so 0x60 through 0x6A is 11 pages, 44 bytes: the 43-byte frame that
        // writesWifiSettingsToTag expects for "Home", rounded up to whole pages.
        for (int page = 0x60; page <= 0x6A; page++) {
            System.out.println("tag page " + Integer.toHexString(page) + ": " + Utils.bytesToHexString(tag.page(page), " "));
        }

        Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("zh", "客厅灯"))});
        // readNfcTag is static and needs no activity; it returns the text of a text record, and
        // null for a URI record or an intent without NDEF messages.
        System.out.println("NDEF text: " + NFCConfigActivity.readNfcTag(ndef));
    }
}
