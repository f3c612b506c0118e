/*
 * Screen for pairing one barcode with two NFC tag readings and submitting the three values
 * together. Tapping rlStart turns on foreground dispatch and starts a pulsing icon. The next tag
 * comes back to this same activity through onNewIntent; its text is written into the first empty
 * RFID field, then the pulse stops and dispatch is turned off, so each tap reads at most one tag.
 * The barcode comes from a camera scan via the scan service, and doSubmit checks that all three
 * fields are filled before posting them and clears them once the success dialog is confirmed.
 */
package com.galdarix.smart.manufacture;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.OnClick;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.antui.basic.AUToast;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.http.ZhiZaoApiResult;
import com.galdarix.smart.manufacture.read.NdefMessageParser;
import com.galdarix.smart.manufacture.read.ParsedNdefRecord;
import com.galdarix.smart.manufacture.utils.DialogUtil;
import com.galdarix.smart.manufacture.utils.NFCUtils;

import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.List;

public class ScanNFCActivity extends BaseAppToolbarActivity {
    EditText etBarCode;
    EditText etRFIDOne;
    EditText etRFIDTwo;
    FrameLayout flSubmit;
    FrameLayout flHistory;
    private ImageView ivStartScanRF;
    RelativeLayout rlStart;
    ImageView ivScan;
    /**
     * Null on devices without NFC; onNewIntent and the rlStart click check it before use.
     */
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * Created on the first rlStart tap; while it is running a tag read is pending, and
     * setNFCMsgView cancels it once a tag arrives.
     */
    private AnimatorSet mAnimatorSet;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_nfc;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        etBarCode = findViewById(R.id.etBarCode);
        etRFIDOne = findViewById(R.id.etRFIDOne);
        etRFIDTwo = findViewById(R.id.etRFIDTwo);
        flSubmit = findViewById(R.id.flSubmit);
        flHistory = findViewById(R.id.flHistory);
        ivStartScanRF = findViewById(R.id.ivStartScanRF);
        rlStart = findViewById(R.id.rlStart);
        ivScan = findViewById(R.id.ivScan);
        setToolbarTitle(R.string.rfid_title);
        initNFCAdapter();
    }

    private void initNFCAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //创建PendingIntent对象，当检测到一个Tag标签就会执行当前的PendingIntent
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Only warns here; the adapter stays null and a later rlStart tap shows has_no_nfc instead
        // of starting a read.
        if (mNfcAdapter == null) {
            Toast.makeText(this, "nfc is not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("onResume: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent: ");
        // Replaces the stored intent so the getIntent() call below returns the tag intent, not the
        // one that launched the screen.
        setIntent(intent);
        if (mNfcAdapter != null) {//如果该设备有NFC功能
            if (mNfcAdapter.isEnabled()) {//是否开启了NFC功能
                resolveIntent(getIntent());
            } else {
                Toast.makeText(this, "请打开nfc功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 解析NFC对象
     */
    private void resolveIntent(Intent intent) {
        //1.获取NdefMessage对象
        NdefMessage[] msgs = NFCUtils.getNdefMsg(intent);
        // Null when NFCUtils finds no NDEF messages in the intent; nothing is filled in.
        if (msgs == null) {
            Toast.makeText(this, "非NFC启动", Toast.LENGTH_SHORT).show();
        } else {
            setNFCMsgView(msgs);
        }
    }

    private void setNFCMsgView(NdefMessage[] msgs) {
        // Empty input leaves the fields, animation and dispatch state untouched.
        if (msgs == null || msgs.length == 0) return;

        StringBuilder builder = new StringBuilder();
        //2.得到当前时间
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        //3.转换成一个Record结构
        List<ParsedNdefRecord> records = NdefMessageParser.parse(msgs[0]);
        final int size = records.size();
        for (int i = 0; i < size; i++) {
            ParsedNdefRecord record = records.get(i);
            //4.获得每个Record的内容
            String str = record.getViewText();
            builder.append(str + "\n");
        }
        LogUtils.d("NFC: " + builder.toString());
        // Fills RFID one first, then RFID two; when both already hold text the reading is only
        // logged, but the icon, animation and dispatch are still reset below.
        if (etRFIDOne != null && TextUtils.isEmpty(etRFIDOne.getText().toString())) {
            etRFIDOne.setText(builder.toString().trim());
        } else if (etRFIDTwo != null && TextUtils.isEmpty(etRFIDTwo.getText().toString())) {
            etRFIDTwo.setText(builder.toString().trim());
        }
        ivStartScanRF.setImageResource(R.drawable.ic_rfid_off);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            // Cancelling stops the pulse at whatever scale it had reached, so the scale is set
            // back to 1 explicitly.
            ivStartScanRF.setScaleX(1);
            ivStartScanRF.setScaleY(1);
        }
        try {
            // Stops further tags from being delivered until rlStart is tapped again; any exception
            // from this call is printed and ignored.
            mNfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.flSubmit,R.id.flHistory, R.id.rlStart, R.id.ivScan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flSubmit:
                doSubmit();
                break;
            case R.id.flHistory:
                Intent intent = new Intent(this, RFIDHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.rlStart:
                // A running pulse means a read is already pending, so repeated taps do not restart
                // the animation or re-enable dispatch.
                if (mAnimatorSet != null && mAnimatorSet.isRunning()) return;
                if (mNfcAdapter != null) {
                    if (mNfcAdapter.isEnabled()) {
                        ivStartScanRF.setImageResource(R.drawable.ic_rfid_on);
                        startAnim();
                        // Null intent filters and tech lists mean any discovered tag is dispatched
                        // to mPendingIntent.
                        mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
                    } else {
                        Toast.makeText(this, "请打开nfc功能", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.showShort(R.string.has_no_nfc);
                }
                break;
            case R.id.ivScan:
                scan();
                break;
        }
    }

    private void doSubmit() {
        // All values are trimmed, so a field holding only spaces counts as empty and stops the
        // submit.
        final String barCode = etBarCode.getText().toString().trim();
        final String rfidOne = etRFIDOne.getText().toString().trim();
        final String rfidTwo = etRFIDTwo.getText().toString().trim();
        if (TextUtils.isEmpty(barCode)) {
            showToast(R.string.barcode_is_null);
            return;
        }
        if (TextUtils.isEmpty(rfidOne)) {
            showToast(R.string.rfid_one_is_null);
            return;
        }
        if (TextUtils.isEmpty(rfidTwo)) {
            showToast(R.string.rfid_two_is_null);
            return;
        }
        showProgressDialog();
        // Both the success and error consumers dismiss the progress dialog before reporting, so it
        // closes whichever way the request ends.
        HttpServiceManager.getInstance().submitRfids(barCode,rfidOne,rfidTwo).subscribe(new Consumer<ZhiZaoApiResult<Object>>() {
            @Override
            public void accept(ZhiZaoApiResult<Object> objectZhiZaoApiResult) throws Exception {
                dismissProgressDialog();
                if (objectZhiZaoApiResult.isSuccess()) {
                    // The fields are cleared only when the dialog button is tapped, not when the
                    // response arrives.
                    DialogUtil.showOneButtonDialog(ScanNFCActivity.this, R.string.submit_success, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etBarCode.setText("");
                            etRFIDOne.setText("");
                            etRFIDTwo.setText("");
                        }
                    });
                } else {
                    // A false result shows the server message in the submit_failure format; a
                    // thrown error shows the exception message the same way.
                    showToast(String.format(getString(R.string.submit_failure),objectZhiZaoApiResult.getMsg()));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                showToast(String.format(getString(R.string.submit_failure),throwable.getMessage()));
            }
        });
    }

    private void startAnim() {
        mAnimatorSet = new AnimatorSet();
        // Scales the icon between 0.8 and 1.2 on both axes, reversing direction each cycle and
        // repeating until cancelled.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(ivStartScanRF, "scaleX", 0.8f, 1.2f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(ivStartScanRF, "scaleY", 0.8f, 1.2f);
        objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
        // The duration set on the AnimatorSet applies to both child animators, so each half-cycle
        // takes 1000 ms.
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.play(objectAnimatorX).with(objectAnimatorY);
        mAnimatorSet.start();
    }

    public void scan() {
        // The scan service is looked up from the framework's micro-application context by its
        // interface name.
        ScanService scanService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ScanService.class.getName());
        ScanRequest request = new ScanRequest();
        request.setScanType(ScanRequest.ScanType.QRCODE);
        request.setTitleText("扫码");
        request.setViewText("");
        request.setOpenTorchText("打开手电筒");
        request.setCloseTorchText("关闭手电筒");
        scanService.scan(ScanNFCActivity.this, request, new ScanCallback() {

            @Override
            public void onScanResult(boolean isProcessed, final Intent result) {
                if (!isProcessed) {
                    //取消啦
                    return;
                }
                //扫码结果
                ScanNFCActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The whole data Uri is converted to a string and used as the barcode; a
                        // missing result or Uri shows a failure toast instead.
                        if (result != null && result.getData() != null) {
                            String code = result.getData().toString();
                            etBarCode.setText(code);
                        } else {
                            AUToast.showSuperToast(ScanNFCActivity.this, R.mipmap.ic_launcher, "扫码失败");
                        }
                    }
                });
            }
        });
    }

}
