package com.gizwits.gizwifisdk.api.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.view.View;

import com.gizwits.gizwifisdk.R;
import com.gizwits.gizwifisdk.api.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.TagStandIn;

@RunWith(RobolectricTestRunner.class)
public class NFCConfigActivityTest {
    private final List<String> messages = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final TagStandIn tag = new TagStandIn();

    @Before
    public void setUp() {
        MessageHandler.getSingleInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + ":" + msg.obj);
            }
        });
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
    }

    private Intent extras(String ssid, String bssid) {
        return new Intent(context, NFCConfigActivity.class).putExtra("ssid", ssid).putExtra("pwd", "12345678")
                .putExtra("ip", "192.168.1.5").putExtra("bssid", bssid).putExtra("sn", 7).putExtra("timeout", 60000L);
    }

    private ActivityController<NFCConfigActivity> start(String ssid, String bssid) {
        return Robolectric.buildActivity(NFCConfigActivity.class, extras(ssid, bssid)).setup();
    }

    private void hold(ActivityController<NFCConfigActivity> controller) {
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] written(int bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int page = 0x60; out.size() < bytes; page++) {
            out.write(tag.page(page), 0, 4);
        }
        return Arrays.copyOf(out.toByteArray(), bytes);
    }

    /** The frame that the tag's pages from 0x60 on hold, up to the end of its last page. */
    private void assertWritten(String frame) {
        byte[] expected = Arrays.copyOf(frame.getBytes(StandardCharsets.ISO_8859_1), (frame.length() + 3) / 4 * 4);
        assertArrayEquals(expected, written(expected.length));
    }

    private void assertStopped(int errorCode) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = new JSONObject(messages.get(messages.size() - 1).substring(2));
        assertTrue(messages.get(messages.size() - 1).startsWith("5:"));
        assertEquals(errorCode, result.getInt("errorCode"));
        assertEquals(7, result.getInt("sn"));
        assertEquals(1012, result.getInt("cmd"));
    }

    @Test
    public void writesWifiSettingsToTag() {
        ActivityController<NFCConfigActivity> controller = start("Home", "a4:5e:60:01:02:03");
        NFCConfigActivity activity = controller.get();
        assertEquals("已准备好扫描", activity.tv_tip.getText().toString());
        assertEquals("请靠近标签，建议停留3s以上", activity.tv_tip2.getText().toString());
        assertEquals("取消", activity.btn_cancel.getText().toString());
        assertEquals(R.drawable.nfc_touch, shadowOf(activity.view.getPicture()).getCreatedFromResId());

        hold(controller);
        assertWritten("\u0001\u0001U\u00aas\u0004Homep\u000812345678i\u000f192.168.001.005b\u0000x\u0000\u0000\u0000");
        assertEquals(Arrays.asList("10:GIZ_CONFIG_ACTIVE", "10:GIZ_CONFIG_SEND_SUCCESS"), messages);
        assertEquals("操作成功", activity.tv_tip2.getText().toString());
        assertEquals(View.INVISIBLE, activity.btn_cancel.getVisibility());
        assertEquals(R.drawable.nfc_like, shadowOf(activity.view.getPicture()).getCreatedFromResId());

        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
    }

    @Test
    public void chineseSsidGoesAsGbkTextWithBssid() {
        hold(start("家Wi", "a4:5e:60:01:02:03"));
        assertWritten("\u0001\u0001U\u00aas\u0008%BC%D2Wip\u000812345678i\u000f192.168.001.005"
                + "b\u0006\u00a4\u005e\u0060\u0001\u0002\u0003x\u0000\u0000\u0000");
    }

    @Test
    public void writesWithoutIp() {
        Intent intent = extras("Home", "");
        intent.removeExtra("ip");
        hold(Robolectric.buildActivity(NFCConfigActivity.class, intent).setup());
        assertWritten("\u0001\u0001U\u00aas\u0004Homep\u000812345678i\u0000b\u0000x\u0000\u0000\u0000");
    }

    @Test
    public void lostTagFailsTheWrite() {
        ActivityController<NFCConfigActivity> controller = start("Home", "");
        tag.takeAwayAfter(3);
        hold(controller);
        assertArrayEquals(new byte[]{0x73, 0x04, 0x48, 0x6F}, tag.page(0x61));
        assertArrayEquals(new byte[4], tag.page(0x63));
        assertEquals(Arrays.asList("10:GIZ_CONFIG_ACTIVE", "10:GIZ_CONFIG_SEND_FAILED"), messages);
        assertEquals("写入失败,请重新靠近标签", controller.get().tv_tip2.getText().toString());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void cancelReportsStopped() throws Exception {
        ActivityController<NFCConfigActivity> controller = start("Home", "");
        controller.get().btn_cancel.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertStopped(8500);
    }

    @Test
    public void withoutNfcReportsNotSupported() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
        ActivityController<NFCConfigActivity> controller =
                Robolectric.buildActivity(NFCConfigActivity.class, extras("Home", "")).create();
        assertTrue(controller.get().isFinishing());
        assertStopped(8501);
    }

    @Test
    public void timeoutClosesWithoutResult() {
        ActivityController<NFCConfigActivity> controller = start("Home", "");
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("10:GIZ_CONFIG_ACTIVE"), messages);
    }

    @Test
    public void readsNdefTextTag() {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", "门锁 42"))});
        assertEquals("门锁 42", NFCConfigActivity.readNfcTag(intent));
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createUri("https://example.com"))});
        assertNull(NFCConfigActivity.readNfcTag(intent));
        assertNull(NFCConfigActivity.readNfcTag(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)));
    }
}
