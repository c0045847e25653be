/*
 * Runs an NFC provisioning screen. On creation it reads the Wi-Fi ssid, password, ip, bssid,
 * serial number and timeout from the launching Intent, builds a bottom-aligned view, and sets up
 * foreground dispatch so that tag intents come back to onNewIntent. When a tag arrives with
 * ACTION_TAG_DISCOVERED, it connects through techRequest. startConfig then packs the fields into
 * one tagged byte buffer, splits it into page-write frames in commandList, and transceive sends
 * them one by one. Progress goes to the shared MessageHandler handler as what 10 messages, and the
 * final outcome goes as a what 5 JSON message from callBack. A delayed message 101 closes the
 * screen on timeout, and onDestroy reports a stop unless the write succeeded or the timeout fired.
 */
package com.gizwits.gizwifisdk.api.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.MessageHandler;
import com.gizwits.gizwifisdk.enumration.GizConfigureProcess;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be started with an Intent carrying ssid, pwd, ip, bssid, sn and timeout extras; any of
 * them may be absent, which gives null strings, serial 0 and timeout 0.
 */
public class NFCConfigActivity extends Activity {
    /**
     * Null on devices without NFC; onCreate then reports GIZ_SDK_NOT_SUPPORT_NFC and finishes
     * before onResume can use it.
     */
    NfcAdapter adapter;
    PendingIntent mPendingIntent;
    IntentFilter[] mIntentFilter;

    // NFC技术连接请求
    private TagTechnologyRequest techRequest = null;
    // 发送数据字节集合
    private List<byte[]> commandList = new ArrayList<byte[]>();

    /**
     * Wi-Fi fields from the launching Intent; ip is rewritten by formatIP to three-digit segments
     * before use.
     */
    String ssid, pwd, bssid, ip;
    /**
     * Delay in ms before message 101 closes the screen; a missing extra gives 0, so the message is
     * delivered as soon as the queue reaches it.
     */
    long timeout;
    /**
     * Serial echoed back as sn in every callBack result, so the receiver can match the result to
     * its request.
     */
    int configSN;
    TextView tv_tip;
    TextView tv_tip2;

    NFCCancelButton btn_cancel;
    NFCTouchView view;
    NFCBgLinearlayout linearLayout;


    private static final String Iso15693IOS = "iso15693";
    private static final String FelicaIOS = "felica";
    private static final String MifareIOS = "mifare";

    private static final String NdefType = "Ndef";
    /**
     * These string constants share names with android.nfc.tech classes. In expressions such as
     * techType.equals(NfcA) the name means the constant, while in casts such as (NfcA) tech it
     * means the class.
     */
    private static final String NfcA = "NfcA";
    private static final String NfcV = "NfcV";
    private static final String NfcB = "NfcB";
    private static final String NfcF = "NfcF";
    private static final String IsoDep = "IsoDep";
    private static final String MifareClassic= "MifareClassic";
    private static final String MifareUltralight= "MifareUltralight";


    /**
     * isWriteSuccess and isTimeout decide in onDestroy whether a GIZ_SDK_ONBOARDING_STOPPED result
     * still has to be sent.
     */
    boolean isWriteSuccess = false;
    boolean isTimeout = false;


    //十六进制转换使用，不需要清理
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();


    protected String formatIP(String strIP) {

        String[] ipWlan = strIP.split("\\.");
        StringBuilder resultStr = new StringBuilder();

        for (int j = 0; j < ipWlan.length; j++) {
            String sectionStr = String.format("%03d", Integer.parseInt(ipWlan[j]));
            resultStr.append(sectionStr);
            if (j < ipWlan.length - 1) {
                resultStr.append(".");
            }
        }
        return resultStr.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView runs first so the views exist even when the method goes on to finish for lack
        // of NFC.
        initView();

        adapter = NfcAdapter.getDefaultAdapter(this);
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        ip = getIntent().getStringExtra("ip");

        //IP每段补足三位
        if (!TextUtils.isEmpty(ip)) {
            ip = formatIP(ip);
        }


        bssid = getIntent().getStringExtra("bssid");
        configSN = getIntent().getIntExtra("sn", 0);
        timeout = getIntent().getLongExtra("timeout", 0);


        SDKLog.e("nfcconfig:" + ssid + " " + ip + " " + bssid);

        // A disabled adapter is treated like a missing one and ends the screen with the
        // not-supported code.
        if (adapter != null && adapter.isEnabled()) {
            updateConfigProcess(GizConfigureProcess.GIZ_CONFIG_ACTIVE);

            Intent it = new Intent(this, getClass());
            // FLAG_ACTIVITY_SINGLE_TOP 用来避免多次开启activity
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_MUTABLE lets the system fill the tag extras into this intent when it delivers a
            // discovered tag.
            mPendingIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_MUTABLE);
            // filter for 3 ways
            IntentFilter ndefIntent = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            IntentFilter tagIntent = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter techIntent = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

            try {
                // * is a wildcard for types only in Android :-)
                ndefIntent.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {

                e.printStackTrace();
            }

            mIntentFilter = new IntentFilter[]{ndefIntent, tagIntent, techIntent};

            ArrayList<String> techLists = new ArrayList<String>();
            techLists.add(MifareIOS);
            techLists.add(NfcA);
            techLists.add(NdefType);

            // Technology names handed to TagTechnologyRequest; onNewIntent connects with it, and
            // transceive picks its cast from the getTechType result.
            techRequest = new TagTechnologyRequest(techLists);


            // Starts the timeout. The handler below finishes on any message, and onDestroy removes
            // 101 if the screen closes first.
            handler.sendEmptyMessageDelayed(101, timeout);


        } else {

            // finish here leads to onDestroy, where both flags are still false, so a
            // GIZ_SDK_ONBOARDING_STOPPED result is sent after this one.
            callBack(GizWifiErrorCode.GIZ_SDK_NOT_SUPPORT_NFC);
            finish();
        }

    }

    /**
     * Builds the whole layout in code: a transparent RelativeLayout holds a vertical
     * NFCBgLinearlayout with a title, the NFCTouchView, a hint and a cancel button. It then sizes
     * the window to full width and pins it to the bottom.
     */
    public void initView() {


        RelativeLayout totalLayout = new RelativeLayout(this);
        totalLayout.setBackgroundColor(getColor(android.R.color.transparent));

        linearLayout = new NFCBgLinearlayout(this);

        linearLayout.setPadding(100, 100, 100, 100);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getColor(android.R.color.transparent));

        totalLayout.setPadding(20, 0, 20, 0);
        totalLayout.addView(linearLayout);
        // getLayoutParams is non-null and of the parent's type only because addView ran first and
        // assigned default params; the same order holds for view and btn_cancel below.
        RelativeLayout.LayoutParams linearLayoutLP = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        linearLayoutLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        linearLayoutLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        linearLayout.setLayoutParams(linearLayoutLP);
        setContentView(totalLayout);


        //已准备好扫描Text
        tv_tip = new TextView(this);
        tv_tip.setText("已准备好扫描");
        tv_tip.setGravity(Gravity.CENTER);
        tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        tv_tip.setTextColor(getColor(android.R.color.darker_gray));
        linearLayout.addView(tv_tip);


        //View
        view = new NFCTouchView(this);
        linearLayout.addView(view);
        LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        viewLayoutParams.height = getDp(110);
        viewLayoutParams.width = getDp(110);
        viewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        viewLayoutParams.topMargin = getDp(50);

        view.setBackgroundColor(getColor(android.R.color.transparent));
        view.setLayoutParams(viewLayoutParams);


        //请靠近标签Text
        tv_tip2 = new TextView(this);
        tv_tip2.setText("请靠近标签，建议停留3s以上");
        tv_tip2.setGravity(Gravity.CENTER);
        tv_tip2.setPadding(0, getDp(50), 0, 0);
        tv_tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_tip2.setTextColor(getColor(android.R.color.black));
        linearLayout.addView(tv_tip2);


        //取消按钮
        btn_cancel = new NFCCancelButton(this);
        linearLayout.addView(btn_cancel);
        btn_cancel.setText("取消");
        btn_cancel.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams cancelButtonLP = (LinearLayout.LayoutParams) btn_cancel.getLayoutParams();
        cancelButtonLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        cancelButtonLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        cancelButtonLP.topMargin = getDp(50);
        btn_cancel.setLayoutParams(cancelButtonLP);


        btn_cancel.setTextColor(getColor(android.R.color.black));
        btn_cancel.setBackgroundColor(getColor(android.R.color.transparent));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the user leaves both flags false, so onDestroy reports
                // GIZ_SDK_ONBOARDING_STOPPED.
                finish();
            }
        });

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//setLayout最终控制Dialog大小
        getWindow().setGravity(Gravity.BOTTOM);//从底部显示


    }

    /**
     * Converts dp to whole pixels for the current screen, e.g. 110 dp at density 2.0 gives 220.
     */
    public int getDp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }


    /**
     * Activity状态管理.
     */
    @Override
    protected void onResume() {
        super.onResume();


        // While the activity is resumed, foreground dispatch routes matching tag intents to it,
        // and mPendingIntent brings them back through onNewIntent.
        adapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilter, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is released before the activity leaves the foreground, pairing with the call in
        // onResume.
        adapter.disableForegroundDispatch(this);
    }

    /**
     * 获得Tag标签，发现标签时通过intent触发
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // readNfcTag only decodes NDEF text and feeds the log here; the write below does not
        // depend on it.
        String tagText = readNfcTag(intent);
        String action = intent.getAction();
        if (!TextUtils.isEmpty(tagText)) {
            Log.e("getTag", tagText + " " + action);
        } else {
            Log.e("getTag", "error " + action);
        }

        //获取TAG
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        //获取NDEF方式
        if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            Ndef ndef = Ndef.get(detectedTag);

            //原始方式获取数据
            Parcelable[] message = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        } else if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            if (Arrays.asList(detectedTag.getTechList()).contains(Ndef.class.getName())) {
                Ndef ndef = Ndef.get(detectedTag);
            }
        } else if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            for (int i = 0; i < detectedTag.getTechList().length; i++) {
                Log.e("getTag", "getTag " + detectedTag.getTechList()[i]);
            }
            // The connect result is only logged, and startConfig runs regardless of it.
            Log.e("getTag", "connectResult:" + techRequest.connect(detectedTag));

            // The whole write chain runs synchronously inside startConfig, so close releases the
            // tag only after every frame was sent or one failed.
            startConfig(ssid, pwd, ip, bssid);
            techRequest.close();
        }
    }

    /**
     * Encodes each char of the string itself. ASCII stays one byte, and every other char takes a
     * three-byte form, e.g. U+4E2D gives E4 B8 AD. The buffer is sized for the worst case of 3
     * bytes per char and trimmed to the k bytes used.
     */
    public static byte[] getUTF8BytesFromGBKString(String gbkStr) {
        int n = gbkStr.length();
        byte[] utfBytes = new byte[3 * n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int m = gbkStr.charAt(i);
            if (m < 128 && m >= 0) {
                utfBytes[k++] = (byte) m;
                continue;
            }
            utfBytes[k++] = (byte) (0xe0 | (m >> 12));
            utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
            utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
        }
        if (k < utfBytes.length) {
            byte[] tmp = new byte[k];
            System.arraycopy(utfBytes, 0, tmp, 0, k);
            return tmp;
        }
        return utfBytes;
    }

    public void startConfig(String ssid, String pwd, String ip, String bssid) {

        //转UTF-8数据
        byte[] utf8_ssid_datas = new byte[0];

        byte[] pwd_datas = new byte[0];

        byte[] ip_datas = new byte[0];
        byte[] bssid_datas = new byte[0];


        try {


            boolean isContainChinese = false;
            if (!TextUtils.isEmpty(ssid)) {
                isContainChinese = isContainChinese(ssid);

                // For an SSID with Chinese characters, the bytes sent are the ASCII text of its
                // GBK percent-encoding, so each such character becomes two %XX groups, six bytes;
                // other SSIDs go as plain UTF-8.
                String gbkSsid = URLEncoder.encode(ssid, "GBK");
                if (isContainChinese) {
                    utf8_ssid_datas = gbkSsid.getBytes("UTF-8");
                } else {
                    utf8_ssid_datas = ssid.getBytes("UTF-8");
                }
            }

            if (!TextUtils.isEmpty(pwd)) {
                pwd_datas = pwd.getBytes("UTF-8");// transfer it to utf-8
            }

            if (!TextUtils.isEmpty(ip)) {
                ip_datas = ip.getBytes("UTF-8");
            }

            // BSSID bytes are filled only when the SSID has Chinese characters; otherwise
            // bssid_datas stays empty. Each colon-separated part needs at least two hex digits,
            // and the first two form one byte, e.g. 0a becomes 0x0A.
            if (!TextUtils.isEmpty(bssid) && bssid.contains(":")&&isContainChinese) {
                String[] split = bssid.toUpperCase().split(":");
                int bssidLength = split.length;
                bssid_datas = new byte[bssidLength];
                for (int i = 0; i < bssidLength; i++) {
                    bssid_datas[i] = (byte) ((charToByte(split[i].charAt(0)) << 4) | charToByte(split[i].charAt(1)));

                }
            }


            // The header takes 4 bytes, then come five tag-plus-length pairs, the three data
            // fields and the bssid bytes, plus two more bytes that neither branch below writes, so
            // they stay zero.
            int length = 4 + 2 + utf8_ssid_datas.length + 2 + pwd_datas.length + 2 + ip_datas.length + 2 + bssid_datas.length + 2 + 2;
            byte[] total_value_byte = new byte[length];

            total_value_byte[0] = (byte) (0x01);
            total_value_byte[1] = (byte) (0x01);

            //协议头 0x55 0xAA
            total_value_byte[2] = (byte) (0x55);
            total_value_byte[3] = (byte) (0xAA);

            //SSID
            total_value_byte[4] = "s".getBytes("UTF-8")[0];
            // Each length is stored in a single byte, so only its low eight bits survive; a
            // 300-byte field would record 44.
            total_value_byte[5] = (byte) (utf8_ssid_datas.length & 0xff);

            //total_value_byte的 6 位开始赋值utf8_ssid_datas.length位
            System.arraycopy(utf8_ssid_datas, 0, total_value_byte, 6, utf8_ssid_datas.length);
            //pwd
            int pwdStartIndex = utf8_ssid_datas.length + 6;
            total_value_byte[pwdStartIndex] = "p".getBytes("UTF-8")[0];
            total_value_byte[pwdStartIndex + 1] = (byte) (pwd_datas.length & 0xff);

            System.arraycopy(pwd_datas, 0, total_value_byte, pwdStartIndex + 2, pwd_datas.length);

            //IP
            int ipStartIndex = pwdStartIndex + 2 + pwd_datas.length;
            total_value_byte[ipStartIndex] = "i".getBytes("UTF-8")[0];
            total_value_byte[ipStartIndex + 1] = (byte) (ip_datas.length & 0xff);
            System.arraycopy(ip_datas, 0, total_value_byte, ipStartIndex + 2, ip_datas.length);

            //bssid
            int bssidStartIndex = ipStartIndex + 2 + ip_datas.length;
            int bssidNullStartIndex;
            // With a Chinese SSID the layout is b, length, bssid bytes, x, 0. Otherwise it is b,
            // 0, x and a length that is 0 because bssid_datas is empty there. Both branches write
            // four bytes plus the bssid bytes, matching the length formula.
            if (isContainChinese) {
                total_value_byte[bssidStartIndex] = "b".getBytes("UTF-8")[0];
                total_value_byte[bssidStartIndex + 1] = (byte) (bssid_datas.length & 0xff);
                System.arraycopy(bssid_datas, 0, total_value_byte, bssidStartIndex + 2, bssid_datas.length);
                bssidNullStartIndex = bssidStartIndex + 2 + bssid_datas.length;

                total_value_byte[bssidNullStartIndex] = "x".getBytes("UTF-8")[0];
                total_value_byte[bssidNullStartIndex + 1] = 0;
            } else {
                total_value_byte[bssidStartIndex] = "b".getBytes("UTF-8")[0];
                total_value_byte[bssidStartIndex + 1] = 0;

                total_value_byte[bssidStartIndex + 2] = "x".getBytes("UTF-8")[0];
                total_value_byte[bssidStartIndex + 3] = (byte) (bssid_datas.length & 0xff);
                System.arraycopy(bssid_datas, 0, total_value_byte, bssidStartIndex + 4, bssid_datas.length);
            }


            Log.e("commond:", "length " + length);


            //计算字节数相对4整除之后的整数和余数
            commandList.clear();
            // The list is cleared first so that a repeated tap rebuilds it instead of appending.
            // Each frame is six bytes: 0xA2, a page number counting up from 0x60, and four payload
            // bytes. A partial last chunk is padded with zeros, so 43 bytes fill pages 0x60 to
            // 0x6A.
            int section = length / 4;
            int remainder = length % 4;
            for (int i = 0; i < section; i++) {
                byte[] value = new byte[6];
                value[0] = (byte) (0xA2);//命令头
                value[1] = (byte) (0x60 + i);//对应页号
                System.arraycopy(total_value_byte, i * 4, value, 2, 4);

                commandList.add(value);
            }

            if (remainder != 0) {
                byte[] value = new byte[6];
                value[0] = (byte) (0xA2);//命令头
                value[1] = (byte) (0x60 + section);//对应页号
                System.arraycopy(total_value_byte, section * 4, value, 2, remainder);

                commandList.add(value);
            }


            //可能内容太大了，这里直接一条条发出去，写入
            transceive(0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends commandList[index] and, after each reply, recurses with index + 1, so frames go
     * strictly in order and the recursion depth equals the frame count; synchronized on the
     * activity is reentrant, so nested calls do not block. Past the last frame it reports
     * GIZ_CONFIG_SEND_SUCCESS, sets isWriteSuccess, shows the success state and finishes after one
     * second. Any exception ends the chain with GIZ_CONFIG_SEND_FAILED and a retry hint; a new tap
     * rebuilds the frames and restarts at 0.
     */
    public void transceive(final int index) {
        if (index >= commandList.size()) {
            updateConfigProcess(GizConfigureProcess.GIZ_CONFIG_SEND_SUCCESS);


            isWriteSuccess = true;

            btn_cancel.setVisibility(View.INVISIBLE);
            tv_tip.setVisibility(View.INVISIBLE);
            view.setLike();


            tv_tip2.setText("操作成功");


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);

            return;
        }
        byte[] command = commandList.get(index);
        byte[] result = new byte[0];
        synchronized (NFCConfigActivity.this) {

            if (techRequest != null) {
                try {
                    String techType = techRequest.getTechType();
                    TagTechnology tech = techRequest.getTechHandle();
                    // A tech type matching none of these names leaves result empty, and the chain
                    // still moves on to the next frame.
                    if (techType.equals(NfcA)) {
                        result = ((NfcA) tech).transceive(command);
                    } else if (techType.equals(NfcB)) {
                        result = ((NfcB) tech).transceive(command);
                    } else if (techType.equals(NfcF)) {
                        result = ((NfcF) tech).transceive(command);
                    } else if (techType.equals(NfcV)) {
                        result = ((NfcV) tech).transceive(command);
                    } else if (techType.equals(IsoDep)) {
                        result = ((IsoDep) tech).transceive(command);
                    } else if (techType.equals(MifareClassic)) {
                        result = ((MifareClassic) tech).transceive(command);
                    } else if (techType.equals(MifareUltralight)) {
                        result = ((MifareUltralight) tech).transceive(command);
                    }

                    Log.e("getTag", bytesToHex(result));

                    transceive(index + 1);

                } catch (Exception e) {
                    updateConfigProcess(GizConfigureProcess.GIZ_CONFIG_SEND_FAILED);
                    isWriteSuccess = false;
                    tv_tip2.setText("写入失败,请重新靠近标签");
                }

            }
        }

    }


    /**
     * True when any character falls in U+4E00 to U+9FA5, e.g. 家Wi; an empty string gives false,
     * and startConfig only calls it for non-empty SSIDs.
     */
    public static boolean isContainChinese(String str) {

        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        if (p.matcher(str).find()) {
            return true;
        }
        return false;
    }


    /**
     * 获取当前Intent所包含的NFC标签信息.
     *
     * @param intent Intent
     * @return String
     */
    public static String readNfcTag(Intent intent) {
        NdefMessage[] messages = null;
        String info = null;
        // Only an ACTION_NDEF_DISCOVERED intent is decoded; any other action, a missing message
        // array or a parse failure returns null.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            //获取标签中的所有数据
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                messages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    messages[i] = (NdefMessage) rawMsgs[i];
                }
            }
            // 处理读取到的NFC数据，解析失败时返回null
            if (messages != null) {
                try {
                    // Only the first record of the first message is read; an empty array throws
                    // here and the catch turns it into null.
                    info = parseTextRecord(messages[0].getRecords()[0]);
                } catch (Exception e) {
                }
            }
        }
        return info;
    }

    /**
     * 当NdefRecord中数据为文本数据类型时，解析该NdefRecord.
     *
     * @param record NdefRecord
     * @return String
     */
    private static String parseTextRecord(NdefRecord record) {
        /**
         * 判断数据是否为NDEF格式
         */
        //判断TNF
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        //判断可变的长度的类型
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        // Example: status byte 0x02 means UTF-8 with a two-byte language code, so the text starts
        // at payload offset 3.
        try {
            //获得字节数组，然后进行分析
            byte[] payload = record.getPayload();
            //下面开始NDEF文本数据第一个字节，状态字节
            //判断文本是基于UTF-8还是UTF-16的，取第一个字节"位与"上16进制的80，16进制的80也就是最高位是1，其他位都是0，所以进行"位与"运算后就会保留最高位
            String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
            //3F最高两位是0，其余六位是1，所以进行"位与"运算后获得的结果是状态字节中的后六位，也就是语言编码的长度
            int languageCodeLength = payload[0] & 0x3f;
            //下面开始NDEF文本数据第二个字节，语言编码
            //获得语言编码
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            //下面开始NDEF文本数据后面的字节，解析出文本值
            String text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
            return text;
        } catch (Exception e) {
            // Any decoding or bounds error becomes IllegalArgumentException, which readNfcTag
            // catches.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Gives two upper-case hex digits per byte, e.g. {0x0A, 0xFF} gives 0AFF; & 0xFF keeps
     * negative bytes in 0 to 255 before indexing hexArray.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Maps an upper-case hex digit to its value 0 to 15; startConfig upper-cases the BSSID first
     * because lower-case letters are not in the lookup string.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // 超时后关闭页面
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            // The only message sent to this handler is 101 from onCreate, and any message is
            // treated as the timeout; isTimeout keeps onDestroy from sending a stopped result.
            isTimeout = true;
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so the handler does not call finish after the activity is
        // destroyed.
        handler.removeMessages(101);
        if (!isWriteSuccess && !isTimeout) {
            callBack(GizWifiErrorCode.GIZ_SDK_ONBOARDING_STOPPED);
        }
    }


    /**
     * Posts the outcome as message what 5, whose obj is a JSON string with errorCode, sn set to
     * configSN and cmd 1012; when MessageHandler has no handler the result is dropped.
     */
    public void callBack(GizWifiErrorCode code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", code.getResult());
            jsonObject.put("sn", configSN);
            jsonObject.put("cmd", 1012);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message resultMsg = new Message();
        resultMsg.what = 5;
        resultMsg.obj = jsonObject.toString();

        Handler handler = MessageHandler.getSingleInstance().getHandler();
        if (handler != null) {
            handler.sendMessage(resultMsg);
        }
    }


    /**
     * Posts a progress step as message what 10 with the GizConfigureProcess in obj; it is dropped
     * when no handler is registered.
     */
    private void updateConfigProcess(GizConfigureProcess process) {

        Message msg = new Message();
        msg.what = 10;
        msg.obj = process;

        Handler handler = MessageHandler.getSingleInstance().getHandler();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
