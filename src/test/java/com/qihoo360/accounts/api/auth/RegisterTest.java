/*
 * Drives the email registration, activation-mail and nickname-change request classes against the
 * passport server started by Harness. Each request gets the main looper and the same Heard, and
 * each test reads its answers from heard in the order the requests were made. It then checks the
 * server side: the stored account, the recorded request parameters, and whether the returned Q and
 * T values map back to the account's qid.
 */
package com.qihoo360.accounts.api.auth;

import static com.qihoo360.accounts.api.auth.Heard.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.news.Harness;

import replacement.Passport;
import replacement.Servers;

/** EmailRegister, SendActiveEmail and ModifyNickname against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh Heard per test instance, since JUnit builds a new instance for every test method, so
     * answers never leak between tests.
     */
    private final Heard heard = new Heard();

    @Test
    public void emailRegisterSignsTheNewAccountIn() {
        Servers servers = Harness.startServers();
        // With the last two arguments null the plain register path runs; the server records
        // is_need_active as "0" for it, checked below.
        new EmailRegister(app, KEY, Looper.getMainLooper(), heard).register("new@mail.example", "secret1", null, null);
        UserTokenInfo info = (UserTokenInfo) heard.next();

        Passport.Account account = servers.passport.account("new@mail.example");
        assertEquals(account.qid, info.qid);
        assertEquals("new@mail.example", info.mLoginEmail);
        // Q and T must resolve on the server to the new qid, which shows the account was signed in
        // and not only created.
        assertEquals(account.qid, servers.passport.qidFor(info.q, info.t));
        // The server keeps the MD5 of the password rather than the password itself.
        assertEquals(MD5Util.getMD5code("secret1"), account.password);
        assertEquals("0", servers.requests("passport.360.cn/CommonAccount.register").get(0).get("is_need_active"));

        // A second registration of the same address must come back as the server's
        // duplicate-account error instead of signing in again.
        new EmailRegister(app, KEY, Looper.getMainLooper(), heard).register("new@mail.example", "secret1", null, null);
        assertEquals("error 10000 1037 账号已存在", heard.next());
    }

    @Test
    public void registerNeedingActivationThenResendTheMail() {
        Servers servers = Harness.startServers();
        EmailRegister reg = new EmailRegister(app, KEY, Looper.getMainLooper(), heard);
        // A captcha token the server never issued is refused before any account is made.
        reg.registerNeedActiveEmail("fresh@qq.example", "secret1", "abcd", "no-such-captcha");
        assertEquals("wrong captcha 5011", heard.next());
        // Fetching a captcha makes the server issue one: lastCaptcha() gives its answer and
        // captcha.sc the token paired with it.
        new Captcha(app, KEY, Looper.getMainLooper(), heard).getCaptcha();
        CaptchaData captcha = (CaptchaData) heard.next();
        reg.registerNeedActiveEmail("fresh@qq.example", "secret1", servers.passport.lastCaptcha(), captcha.sc);
        assertEquals("activate at http://mail.qq.example", heard.next());
        // On the activation path the account stays inactive until the mailed link is used.
        assertFalse(servers.passport.account("fresh@qq.example").active);

        new SendActiveEmail(app, KEY, Looper.getMainLooper(), heard).request("fresh@qq.example", "http://news.test/hi");
        assertEquals("sent", heard.next());
        assertEquals("http://news.test/hi",
                servers.requests("passport.360.cn/CommonAccount.sendActiveEmail").get(0).get("destUrl"));
        // Asking for a mail to an address with no account yields the server's no-such-account
        // error.
        new SendActiveEmail(app, KEY, Looper.getMainLooper(), heard).request("nobody@qq.example", "");
        assertEquals("error 10000 1036 账号不存在", heard.next());
    }

    @Test
    public void modifyNicknameOfTheSignedInUser() {
        Servers servers = Harness.startServers();
        // A second account already owns the nickname tried later, so taking it must fail.
        servers.passport.addAccount("other_reader", "pw", "夜读者");
        new Login(app, KEY, Looper.getMainLooper(), heard).login("xinwen_reader", "reader123", null, null);
        UserTokenInfo info = (UserTokenInfo) heard.next();

        // The spaces around the nickname are gone in the stored account, as the next assertion
        // shows.
        new ModifyNickname(app, KEY, Looper.getMainLooper(), heard).request(info.q, info.t, " 新闻迷 ");
        assertEquals("done", heard.next());
        assertEquals("新闻迷", servers.passport.account("xinwen_reader").nickname);
        new ModifyNickname(app, KEY, Looper.getMainLooper(), heard).request(info.q, info.t, "夜读者");
        assertEquals("error 10000 260 昵称已被占用", heard.next());
        // Q and T values the server never issued are treated as an expired session.
        new ModifyNickname(app, KEY, Looper.getMainLooper(), heard).request("u0", "s0", "路人");
        assertEquals("error 10000 1042 登录状态已失效，请重新登录", heard.next());
    }
}
