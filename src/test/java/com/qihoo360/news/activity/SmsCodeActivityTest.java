/*
 * Drives the SMS code step of phone registration under Robolectric against the fake servers that
 * Harness.startServers returns. Each test builds the screen through open with the phone and
 * password extras. The tests move the main looper's clock past the resend countdown and feed
 * messages in through LoginSteps.deliverSms. They then check the code field, the toasts, the
 * passport server's records, the activity result and the Qihoo login stored by
 * SharePreferenceUtil. toast turns an expected toast text into a condition for Harness.waitFor.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Passport;
import replacement.Servers;

/** The SMS code step of registering by phone (nothing in the app starts it: built with the extras it reads). */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeActivityTest {

    /**
     * Passes the two extras the screen reads, "username" and "password", and runs Robolectric's
     * setup so the activity is created, started, resumed and visible before any view is touched.
     */
    static SmsCodeActivity open(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsCodeActivity.class)
                .putExtra("username", phone).putExtra("password", password);
        return Robolectric.buildActivity(SmsCodeActivity.class, intent).setup().get();
    }

    @Test
    public void registerByPhone() {
        final Servers servers = Harness.startServers();
        final SmsCodeActivity step = open("13912345678", "secret88");
        final Button resend = (Button) step.findViewById(R.id.resend_sms_code_btn);
        assertFalse(resend.isEnabled());
        // Moves the main looper's clock on by 121 seconds; the resend button, disabled while the
        // countdown runs, is enabled by then.
        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());

        resend.performClick();
        // Both conditions are needed: a code recorded for this phone by the passport server, and
        // the resend button disabled again because the press restarted the countdown.
        Harness.waitFor("the code sent and the countdown again", new Callable<Boolean>() {
            public Boolean call() {
                return servers.passport.smsCode("13912345678") != null && !resend.isEnabled();
            }
        });
        String code = servers.passport.smsCode("13912345678");
        // The code follows a bracketed prefix in the message body; the next assertion shows the
        // screen picked it out into the code field.
        LoginSteps.deliverSms("106901332201", "【360】" + code + "是您本次身份校验码，30分钟内有效");
        assertEquals(code, ((EditText) step.findViewById(R.id.sms_code)).getText().toString());
        Harness.waitFor("registered", LoginSteps.finishing(step));

        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        Passport.Account account = servers.passport.account("13912345678");
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(step);
        // The stored login must carry the qid of the account the passport server created for this
        // phone, and its Q and T values must resolve back to that same qid.
        assertEquals(account.qid, user.getQid());
        assertEquals(account.qid, servers.passport.qidFor(user.getQ(), user.getT()));
    }

    @Test
    public void codeAtTheStartOfTheSmsIsFilledIn() {
        Harness.startServers();
        SmsCodeActivity step = open("13912345678", "secret88");
        // Here the code opens the message body with no prefix before it.
        LoginSteps.deliverSms("106901332201", "123456是您本次身份校验码，30分钟内有效");
        assertEquals("123456", ((EditText) step.findViewById(R.id.sms_code)).getText().toString());
    }

    @Test
    public void codeStepRefusals() {
        final Servers servers = Harness.startServers();
        SmsCodeActivity step = open("13800138000", "secret88");
        EditText code = (EditText) step.findViewById(R.id.sms_code);
        // With the code field empty, next only shows the hint text as a toast.
        LoginSteps.click(step, R.id.next);
        assertEquals(step.getString(R.string.sms_code_hint), ShadowToast.getTextOfLatestToast());
        // A message from another sender with another prefix leaves the field empty, and no
        // register request reaches the passport server.
        LoginSteps.deliverSms("10086", "【移动】123456是您本次身份校验码");
        assertEquals("", code.getText().toString());
        assertTrue(servers.requests("passport.360.cn/CommonAccount.register").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        LoginSteps.click(step, R.id.resend_sms_code_btn);
        Harness.waitFor("the phone is taken", toast("该手机号已注册"));

        // A fresh screen for another phone: a code the server never sent is refused with a toast,
        // the screen stays open and no login is stored.
        step = open("13912345678", "secret88");
        code = (EditText) step.findViewById(R.id.sms_code);
        code.setText("000000");
        LoginSteps.click(step, R.id.next);
        Harness.waitFor("the wrong code refused", toast("短信验证码错误"));
        assertFalse(step.isFinishing());
        assertNull(SharePreferenceUtil.getUserInfo4Qihoo(step));
    }

    /**
     * Compares with equals on the expected text, so the condition stays false while no toast has
     * been shown.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
