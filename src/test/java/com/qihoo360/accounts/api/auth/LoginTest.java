package com.qihoo360.accounts.api.auth;

import static com.qihoo360.accounts.api.auth.Heard.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.news.Harness;

import replacement.Servers;

/** Login.login and Captcha.getCaptcha against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    private Object login(String user, String password, String sc, String uc) {
        new Login(app, KEY, Looper.getMainLooper(), heard).login(user, password, sc, uc);
        return heard.next();
    }

    private CaptchaData captcha() {
        new Captcha(app, KEY, Looper.getMainLooper(), heard).getCaptcha();
        return (CaptchaData) heard.next();
    }

    @Test
    public void loginGivesTokenWithTheSessionCookies() {
        Servers servers = Harness.startServers();
        UserTokenInfo info = (UserTokenInfo) login("xinwen_reader", "reader123", null, null);

        assertEquals("20140001", info.qid);
        assertEquals("爱看新闻", info.mNickname);
        assertEquals("13800138000", info.mSecPhoneNumber);
        assertEquals("20140001", servers.passport.qidFor(info.q, info.t));
        assertEquals(MD5Util.getMD5code("reader123"),
                servers.requests("passport.360.cn/UserIntf.login").get(0).get("password"));
    }

    @Test
    public void wrongPasswordThenCaptchaNeededThenWrongCaptcha() {
        Servers servers = Harness.startServers();
        assertEquals("error 10000 5009 用户名或密码错误", login("xinwen_reader", "guess1", null, null));
        login("xinwen_reader", "guess2", null, null);
        assertEquals("need captcha", login("xinwen_reader", "reader123", null, null));

        CaptchaData captcha = captcha();
        assertEquals((byte) 0x89, captcha.bytes[0]);
        assertEquals('P', captcha.bytes[1]);
        assertEquals("wrong captcha", login("xinwen_reader", "reader123", captcha.sc, servers.passport.lastCaptcha() + "x"));
        captcha = captcha();
        UserTokenInfo info = (UserTokenInfo) login("xinwen_reader", "reader123", captcha.sc, servers.passport.lastCaptcha());
        assertEquals("20140001", info.qid);
    }

    @Test
    public void inactiveEmailAccountIsAskedToActivate() {
        Servers servers = Harness.startServers();
        servers.passport.account("reader@mail.example").active = false;
        assertEquals("activate reader@mail.example http://mail.example", login("reader@mail.example", "reader123", null, null));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void hostWithoutThePassportGivesTheHttpStatus() {
        Servers servers = Harness.startServers();
        CoreConstant.TEST_HOST = "dd.news.test";
        try {
            assertEquals("error 10001 404 null", login("xinwen_reader", "reader123", null, null));
            new Captcha(app, KEY, Looper.getMainLooper(), heard).getCaptcha();
            assertEquals("error 404", heard.next());
        } finally {
            CoreConstant.TEST_HOST = null;
        }
        // each asked over https, then once more over plain http
        assertEquals(4, servers.requests("dd.news.test/api.php").size());
    }
}
