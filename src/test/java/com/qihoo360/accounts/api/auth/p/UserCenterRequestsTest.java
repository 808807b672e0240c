/*
 * Sends the user-centre request helpers through the library's async wrappers, using anonymous
 * subclasses that push each answer or failure code into the shared Heard. post and signIn read
 * answers.next() right after execute, so the tests run one request at a time. signIn logs the
 * sample user in and returns the Q and T cookies the wrapper captured. The user-info, generic RPC
 * and avatar upload tests pass those cookies on; the password test needs none.
 */
package com.qihoo360.accounts.api.auth.p;

import static com.qihoo360.accounts.api.auth.Heard.KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import android.app.Application;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.Heard;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.http.p.AsyncUploadFileRequestWrapper;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.news.Harness;

import replacement.Servers;

/** The request helpers that have no wrapper class, sent through the library's own request wrappers. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRequestsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard answers = new Heard();

    /** Posts through AsyncStringPostRequestWrapper; the decrypted answer ("error <code>" on failure). */
    private String post(IHttpPostHelper helper) {
        // Both callbacks feed the same queue, so the caller gets either the answer string or an
        // "error <code>" string from one next().
        new AsyncStringPostRequestWrapper(app, helper) {
            protected void dataArrival(String data) {
                answers.add(data);
            }

            public void exceptionCaught(int code) {
                answers.add("error " + code);
            }
        }.execute();
        return (String) answers.next();
    }

    /** Signs the sample user in through the same wrapper; the Q and T cookies it got. */
    @SuppressWarnings("unchecked")
    private Map<String, String> signIn(Servers servers) {
        // The login answer itself is dropped; only getCookie(), the cookies the wrapper collected
        // from the response, is queued.
        new AsyncStringPostRequestWrapper(app, new UserCenterLogin(app, KEY, null, "xinwen_reader", "reader123", false, "s")) {
            protected void dataArrival(String data) {
                answers.add(getCookie());
            }

            public void exceptionCaught(int code) {
                answers.add("error " + code);
            }
        }.execute();
        Map<String, String> cookie = (Map<String, String>) answers.next();
        // The cookies must resolve on the server to the sample account's qid before any test
        // relies on them.
        assertEquals("20140001", servers.passport.qidFor(cookie.get("Q"), cookie.get("T")));
        return cookie;
    }

    @Test
    public void userInfoWithTheSessionCookies() throws Exception {
        Servers servers = Harness.startServers();
        Map<String, String> cookie = signIn(servers);
        // The set names the fields asked for, and HEAD_48X48 reaches the server as head_type "s",
        // checked below.
        String answer = post(new UserCenterUpdate(app, KEY, cookie.get("Q"), cookie.get("T"),
                new HashSet<String>(Arrays.asList("nickname", "head_pic")), UserCenterUpdate.HEAD_48X48));

        JSONObject user = new JSONObject(answer).getJSONObject("user");
        assertEquals("20140001", user.getString("qid"));
        assertEquals("爱看新闻", user.getString("nickname"));
        assertEquals("s", servers.requests("passport.360.cn/CommonAccount.getUserInfo").get(0).get("head_type"));
        // Unknown Q and T still give a JSON answer carrying an errno, not an "error" string, so
        // the failure is reported inside the body.
        assertEquals(1042, new JSONObject(post(new UserCenterUpdate(app, KEY, "u0", "s0", null, ""))).getInt("errno"));
    }

    @Test
    public void changePasswordWithTheOldOne() {
        Servers servers = Harness.startServers();
        GeneralInfo result = new GeneralInfo();
        // A wrong old password gives a nonzero errno. The right one gives 0, and the server then
        // stores the MD5 of the new password.
        result.from(post(new UserCenterModifyPwd(app, KEY, "xinwen_reader", "wrong", "newpass1")));
        assertEquals(5009, result.errno);
        result.from(post(new UserCenterModifyPwd(app, KEY, "xinwen_reader", "reader123", "newpass1")));
        assertEquals(0, result.errno);
        assertEquals(MD5Util.getMD5code("newpass1"), servers.passport.account("xinwen_reader").password);
    }

    @Test
    public void genericCallWithCookies() {
        Servers servers = Harness.startServers();
        Map<String, String> cookie = signIn(servers);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("qid", "20140001"));
        // fields_data is a JSON object inside a string, and the sign field set here shows up on
        // the account.
        params.add(new BasicNameValuePair("fields_data", "{\"sign\":\"周末读报\"}"));

        RpcResponseInfo info = new RpcResponseInfo();
        info.from(post(new UserCenterRpc(app, KEY, "CommonAccount.modifyUserCustomInfo", params, cookie)));
        assertEquals(0, info.errno);
        assertEquals("周末读报", servers.passport.account("xinwen_reader").sign);
        // The same call without cookies is treated as signed out, with the session errno and its
        // message.
        info.from(post(new UserCenterRpc(app, KEY, "CommonAccount.modifyUserCustomInfo", params, null)));
        assertEquals(1042, info.errno);
        assertEquals("登录状态已失效，请重新登录", info.errmsg);
    }

    @Test
    public void avatarUploadAsMultipart() throws Exception {
        Servers servers = Harness.startServers();
        Map<String, String> cookie = signIn(servers);
        // Twelve bytes that begin with the PNG signature, enough to compare byte for byte with
        // what the server serves back.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};
        // The upload wrapper gets the cookies twice: directly and inside the UserCenterRpc that
        // names the method.
        new AsyncUploadFileRequestWrapper(app, cookie, new DataInputStream(new ByteArrayInputStream(png)), "png",
                new UserCenterRpc(app, KEY, "UserIntf.modifyUserHeadShot", null, cookie)) {
            protected void dataArrival(String data) {
                answers.add(data);
            }

            public void exceptionCaught(int code) {
                answers.add("error " + code);
            }
        }.execute();

        // With RESPONSE_STRING and key name head_shot, getString() yields that field of the
        // answer, here the URL of the stored picture.
        RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
        info.setReponseInfoKeyName("head_shot");
        info.from((String) answers.next());
        assertEquals(0, info.errno);
        assertEquals(servers.passport.account("xinwen_reader").headPic, info.getString());
        // The returned URL is fetched like any other, and the served bytes must equal the uploaded
        // ones.
        InputStream in = new URL(info.getString()).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            served.write(b);
        }
        in.close();
        assertArrayEquals(png, served.toByteArray());
    }
}
