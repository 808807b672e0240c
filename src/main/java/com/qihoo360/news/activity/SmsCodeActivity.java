/*
 * Drives the SMS verification step of account registration, using the username as the phone
 * number. It starts a 120-second countdown before the resend button can be used, and listens for
 * incoming SMS so the code can be filled in and submitted automatically. Both a manual tap on next
 * and an auto-read code go through register(), whose listener saves the returned user as JSON and
 * closes the page with RESULT_OK. Resend requests go through a separate listener that restarts the
 * countdown only when the server reports success. The SMS receiver is registered in onCreate and
 * must be unregistered in onDestroy.
 */
package com.qihoo360.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.AccountResponseBean;
import com.qihoo360.news.model.LoginResponseBean;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.RegisterQihooAccountTask;
import com.qihoo360.news.task.SmsTask;
import com.qihoo360.news.utils.DialogHelper;

/**
 * 短信验证码页面
 */
public class SmsCodeActivity extends BaseActivity implements View.OnClickListener, DialogHelper.OnDialogClickListener {

    /**
     * Action string matched in the receiver so that other broadcasts delivered to it are ignored.
     */
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Overlay view shown only while night mode is on.
     */
    private View mengban;
    /**
     * Passed as the phone number to both the SMS task and the register task, and shown in
     * phone_num.
     */
    private String username;
    private String password;
    private EditText sms_code;

    // 重发短信按钮
    private Button resend_sms_code_btn;
    // 倒计时
    private CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
        // Converts remaining milliseconds to whole seconds by integer division, e.g. 119500 ms
        // shows as 119.
        public void onTick(long millisUntilFinished) {
            int time = (int) (millisUntilFinished / 1000);
            resend_sms_code_btn.setText(time + " 秒后重新发送");
        }

        // After the full 120 s the button is re-enabled; until then repeated resend taps are
        // impossible.
        public void onFinish() {
            resend_sms_code_btn.setEnabled(true);
            resend_sms_code_btn.setText(R.string.re_send_sms);
        }
    };

    private TextView phone_num;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_code_activity);


        // Both extras come from the launching intent and may be null if the caller did not supply
        // them.
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        mengban = findViewById(R.id.mengban);
        resend_sms_code_btn = (Button) findViewById(R.id.resend_sms_code_btn);
        resend_sms_code_btn.setOnClickListener(SmsCodeActivity.this);
        // Starts disabled so the user waits out the countdown before the first resend.
        resend_sms_code_btn.setEnabled(false);
        // 开始倒计时
        countDownTimer.start();
        phone_num = (TextView) findViewById(R.id.phone_num);
        phone_num.setText(username);
        sms_code = (EditText) findViewById(R.id.sms_code);

        // 监听收到的短信，自动填入验证码
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        // A high priority lets this receiver see the ordered SMS broadcast before lower-priority
        // receivers.
        filter.setPriority(1000);
        // Only broadcasters holding BROADCAST_SMS can deliver to this receiver.
        registerReceiver(smsBroadcastReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a mode change made on another page is applied when returning.
        switchNightMode(SharePreferenceUtil.isNightmMode(SmsCodeActivity.this.getApplicationContext()));
    }

    private void switchNightMode(boolean isNightMode) {
        if (isNightMode) {
            mengban.setVisibility(View.VISIBLE);
        } else {
            mengban.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; the receiver is also an inner object
        // holding this activity.
        unregisterReceiver(smsBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (SMS_RECEIVED_ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // 获取pdu这个字段值
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // One SmsMessage per PDU; a long message arrives split across several PDUs.
                    SmsMessage[] msg = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    for (SmsMessage currMsg : msg) {
                        String phone_num = currMsg.getDisplayOriginatingAddress();
                        String content = currMsg.getDisplayMessageBody();

                        // 截取验证码：取提示语前面的6个字符
                        if (content != null) {
                            int len = content.length();
                            // Only messages from this one fixed sender address are parsed; all
                            // others are ignored.
                            if ("106901332201".equals(phone_num)) {
                                int end = content.indexOf("是您本次身份校验码");
                                // The code is taken as the 6 characters right before the phrase,
                                // e.g. in "abc123456" followed by the phrase, end is 9, start is 3
                                // and the code is "123456".
                                int start = end - 6;
                                if (start >= 0 && end != -1 && end < len
                                        && start < end) {
                                    String code = content.substring(start, end);
                                    sms_code.setText(code);
                                    // Submits immediately, so a received code registers without
                                    // the user tapping next.
                                    register();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Created once and reused, so repeated back presses share one dialog.
        if(dialogHelper == null) {
            dialogHelper = new DialogHelper(SmsCodeActivity.this);
            dialogHelper.setDialogTitle("提示");
            dialogHelper.setDialogContent("验证码短信可能有延迟，返回将重新开始");
        }
        if(!dialogHelper.isDialogShowing()) { // dialog没有显示才显示。
            dialogHelper.showDialog(SmsCodeActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.resend_sms_code_btn) {
            // The countdown is not restarted here; the SMS listener restarts it only after a
            // successful response.
            new SmsTask(SmsCodeActivity.this, username, onSmsNetRequestListener).exe();
        } else if (id == R.id.next) {
            register();
        }
    }

    /**
     * 用短信验证码注册账号
     */
    private void register() {
        // Trimmed so a code of only spaces counts as empty and triggers the hint instead of a
        // request.
        String code = sms_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), R.string.sms_code_hint, Toast.LENGTH_SHORT).show();
        } else {
            // 发送注册请求
            new RegisterQihooAccountTask(SmsCodeActivity.this,
                    username, password, code, onRegisterNetRequestListener).exe();
        }
    }

    // 发送短信结果监听器
    private UriUtil.OnNetRequestListener<AccountResponseBean> onSmsNetRequestListener = new UriUtil.OnNetRequestListener<AccountResponseBean>() {
        @Override
        public void onNetRequest(AccountResponseBean result) {

            if (result != null) {

                String errno = result.getErrno();
                String errmsg = result.getErrmsg();

                // An errno of "0" means the code was sent; any other value shows the server's
                // message.
                if ("0".equals(errno)) {
                    // 开始倒计时
                    resend_sms_code_btn.setEnabled(false);
                    countDownTimer.start();
                } else {
                    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result is treated as a network failure.
                Toast.makeText(getApplicationContext(), R.string.net_err, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 注册结果监听器
    private UriUtil.OnNetRequestListener<LoginResponseBean> onRegisterNetRequestListener = new UriUtil.OnNetRequestListener<LoginResponseBean>() {
        @Override
        public void onNetRequest(LoginResponseBean result) {

            if (result != null) {

                String errno = result.getErrno();
                String errmsg = result.getErrmsg();
                // Only errno "0" saves the user and closes the page; otherwise the user stays to
                // retry.
                if ("0".equals(errno)) {
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    // 保存用户信息
                    LoginUser user = result.getData();
                    // The user object is stored as a JSON string through the preference helper.
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    SharePreferenceUtil.saveUserInfo4Qihoo(getApplicationContext(), userJson);

                    // 注册成功
                    setResult(RESULT_OK);
                    // 关闭
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.net_err, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 对话框确认后关闭页面
    public void onOkPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED rather than
        // RESULT_OK.
        finish();
    }

    /**
     * Cancel takes no action here, so the user stays on this page.
     */
    public void onCancelPressed() {
    }
}
