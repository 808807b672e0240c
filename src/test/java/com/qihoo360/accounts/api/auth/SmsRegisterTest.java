/*
 * Exercises both SMS registration flows against Harness's servers. In the down flow, receiveSms
 * delivers the code as an incoming SMS broadcast. The register class must take the code only from
 * the expected sender and finish registration itself; other messages must never lead to a register
 * request. In the up flow, the shadow SmsManager captures the outgoing message. The test then
 * reports its send result through the sent PendingIntent. advanceUntil moves the main looper's
 * clock while the class polls the server, which sees the uplink SMS only when the test hands it
 * over.
 */
package com.qihoo360.accounts.api.auth;

import static com.qihoo360.accounts.api.auth.Heard.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.MultiSimUtil;
import com.qihoo360.news.Harness;

import replacement.Passport;
import replacement.Servers;

/** DownSmsRegister (code by SMS to the phone) and UpSmsRegister (SMS from the phone) against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsRegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    /** The SMS_RECEIVED broadcast with an SMS-DELIVER PDU (3GPP TS 23.040) as the radio builds it, text in UCS-2. */
    private void receiveSms(String sender, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) sender.length(), (byte) 0x81}); // no SMSC, SMS-DELIVER, sender
        // Digits are packed two per byte with the nibbles swapped, and an odd count is padded with
        // F so the loop always reads a pair. For example, "10086" becomes "10086F", written as
        // 0x01, 0x80, 0xF6.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(new byte[] {0x00, 0x08, 0x41, 0x60, 0x01, 0x21, 0x43, 0x65, 0x23}); // PID, UCS-2, time stamp
        // UTF-16BE gives the big-endian UCS-2 the header announces, and the length byte written
        // next is this byte count, two per character for these texts.
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(body.length);
        pdu.write(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The extras follow the platform broadcast: an array of raw PDUs and the format name that
        // SmsMessage.createFromPdu takes.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
    }

    /** Lets the clock run a second at a time (the up-SMS poll waits 5 s between requests) until the condition holds. */
    private static void advanceUntil(String what, final Callable<Boolean> condition) {
        Harness.waitUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check first moves the paused main looper one second and runs what became
                // due, so a 5 s poll interval needs about five checks before the next request
                // appears.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return condition.call();
            }
        });
    }

    @Test
    public void downSmsRegisterReadsTheCodeFromTheSms() throws Exception {
        Servers servers = Harness.startServers();
        DownSmsRegister reg = new DownSmsRegister(app, KEY, heard);
        reg.register("13900139000", "secret1");
        assertEquals("sms requested", heard.next());

        // The server chose the code when the SMS was requested; reading it lets the test write the
        // message the phone would receive.
        String code = servers.passport.smsCode("13900139000");
        receiveSms("1069013360", "【360】验证码" + code + "，10分钟内有效。");
        UserTokenInfo info = (UserTokenInfo) heard.next();

        Passport.Account account = servers.passport.account("13900139000");
        assertEquals(account.qid, info.qid);
        assertEquals(account.qid, servers.passport.qidFor(info.q, info.t));
        assertEquals(MD5Util.getMD5code("secret1"), account.password);
        // The register request carries exactly the code from the message text, so it was parsed
        // out of the SMS.
        assertEquals(code, servers.requests("passport.360.cn/CommonAccount.register").get(0).get("smscode"));
        reg.destroy();
    }

    @Test
    public void downSmsRegisterWaitsOnlyForItsSender() throws Exception {
        Servers servers = Harness.startServers();
        DownSmsRegister reg = new DownSmsRegister(app, KEY, heard);
        reg.register("13800138000", "secret1");
        // A number that is already registered fails at the SMS request step, so no message is
        // awaited for it.
        assertEquals("error 10000 1037 该手机号已注册", heard.next());

        reg.register("13900139000", "secret1");
        assertEquals("sms requested", heard.next());
        // Right code but wrong sender: no answer and no register request follow from this message.
        receiveSms("10086", "您的验证码" + servers.passport.smsCode("13900139000"));
        // Expected sender but no code in the text: this produces the error read next, yet the wait
        // still runs on to a timeout.
        receiveSms("1069013360", "验证码稍后发送");
        assertEquals("error 10002 20003 null", heard.next());
        // Thirty seconds of looper time let the receiver's wait run out, which is answered with
        // "timeout".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("timeout", heard.next());
        // No register request went out at any point, neither for the foreign sender's code nor
        // after the timeout.
        assertTrue(servers.requests("passport.360.cn/CommonAccount.register").isEmpty());
        reg.destroy();
    }

    @Test
    public void upSmsRegisterSendsTheSmsThenPollsUntilRegistered() throws Exception {
        final Servers servers = Harness.startServers();
        UpSmsRegister reg = new UpSmsRegister(app, KEY, heard);
        reg.register("secret1");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690133603", sms.getDestinationAddress());
        // The SMS text is fields joined by "##": the password's MD5 first, a value that later
        // polls send as randcode second, and a fixed marker third.
        String[] parts = sms.getText().split("##");
        assertEquals(MD5Util.getMD5code("secret1"), parts[0]);
        assertEquals("CLIENT_AUTH_FROM", parts[2]);

        // Reporting RESULT_OK through the sent PendingIntent plays the radio's part and lets the
        // flow go on to polling.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        advanceUntil("the first poll", new Callable<Boolean>() {
            public Boolean call() {
                return servers.requests("passport.360.cn/CommonAccount.checkSmsReg").size() == 1;
            }
        });
        // The server learns the phone number only from this uplink SMS, so the first poll came
        // before the account existed.
        servers.passport.receiveUpSms("13912345678", sms.getText());
        advanceUntil("the registration", new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        UserTokenInfo info = (UserTokenInfo) heard.next();

        Passport.Account account = servers.passport.account("13912345678");
        assertEquals("13912345678", info.u);
        assertEquals(account.qid, servers.passport.qidFor(info.q, info.t));
        assertEquals(MD5Util.getMD5code("secret1"), account.password);
        List<Map<String, String>> polls = servers.requests("passport.360.cn/CommonAccount.checkSmsReg");
        // Two polls had been made by the time the answer arrived: the one before the uplink SMS
        // and the one that found the account.
        assertEquals(2, polls.size());
        assertEquals(parts[1], polls.get(1).get("randcode"));
        reg.destroy();
    }

    @Test
    public void upSmsOnAChosenSimThatFailsToSend() throws Exception {
        Harness.startServers();
        UpSmsRegister reg = new UpSmsRegister(app, KEY, heard);
        // Robolectric's default telephony reports a single SIM, so the chosen SIM_1 still sends
        // through the default SmsManager, as checked next.
        assertFalse(reg.isMultiSimCard());
        reg.register("secret1", MultiSimUtil.SimNo.SIM_1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690133603", sms.getDestinationAddress());
        // A radio-off failure from the sent intent comes back through heard as an error.
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        assertEquals("error 10002 20005", heard.next());
        reg.destroy();
    }
}
