/*
 * Exercises the 360 account login and registration screens against the replacement passport server
 * through the LoginSteps helpers. One test logs in with the form and checks the shown nickname,
 * the stored user token and the account in the SSO service. Another checks that empty fields are
 * refused locally and that a wrong password brings the server's error dialog. The third registers
 * by phone with an SMS code and steps back through the screens to the main one.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
public class CustomAddAccountsForSsoActivityTest {

    @Test
    public void loginWithForm() throws Exception {
        final Servers servers = Harness.startServers();
        final ActivityController<MainActivity> main = LoginSteps.main();
        final IQihooAccountManager sso = LoginSteps.ssoService();
        LoginSteps.login360(main, "xinwen_reader", "reader123");

        final TextView name = (TextView) main.get().findViewById(R.id.tv_sina_name);
        assertEquals("爱看新闻", name.getText().toString());
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(RuntimeEnvironment.getApplication());
        // The stored q and t token pair must resolve on the passport server to the qid of the
        // account that logged in.
        assertEquals("20140001", servers.passport.qidFor(user.getQ(), user.getT()));
        Harness.waitFor("the account in the SSO service", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                QihooAccount[] accounts = sso.getAccounts(RuntimeEnvironment.getApplication().getPackageName(), null);
                // Exactly one account must show up in the SSO service, with that qid and owned by
                // this package.
                return accounts.length == 1 && accounts[0].mQID.equals("20140001") && accounts[0].mOwned;
            }
        });
    }

    @Test
    public void formRefusesEmptyFieldsAndShowsWrongPassword() {
        Servers servers = Harness.startServers();
        LoginSteps.ssoService();
        CustomAddAccountsForSsoActivity form = LoginSteps.openForm(LoginSteps.main(), new LoginListActivity[1]);

        LoginSteps.submit(form, "", "reader123");
        assertEquals(form.getString(R.string.qihoo_accounts_valid_login_error_empty_username), ShadowToast.getTextOfLatestToast());
        LoginSteps.submit(form, "xinwen_reader", "");
        assertEquals(form.getString(R.string.qihoo_accounts_valid_password_error_null), ShadowToast.getTextOfLatestToast());
        // Neither empty field reaches the server: no login request has been recorded.
        assertTrue(servers.requests("passport.360.cn/UserIntf.login").isEmpty());

        LoginSteps.submit(form, "xinwen_reader", "wrong-password");
        Harness.waitFor("the error dialog", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so a progress dialog is skipped and the wait
                // ends only on the message dialog.
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the form stays open and no user is stored.
        assertFalse(form.isFinishing());
        assertNull(SharePreferenceUtil.getUserInfo4Qihoo(form));
    }

    @Test
    public void registerByPhone() {
        final Servers servers = Harness.startServers();
        LoginSteps.ssoService();
        ActivityController<MainActivity> main = LoginSteps.main();
        LoginListActivity[] list = new LoginListActivity[1];
        CustomAddAccountsForSsoActivity form = LoginSteps.openForm(main, list);
        // The second button of the login view leads to the register view that the next lines fill
        // in.
        form.findViewById(R.id.qihoo_accounts_login).findViewById(android.R.id.button2).performClick();
        View register = form.findViewById(R.id.qihoo_accounts_register);
        LoginSteps.input(register, R.id.qihoo_accounts_reg_down_sms_phone_layout).setText("13912345678");
        LoginSteps.input(register, R.id.qihoo_accounts_reg_down_sms_psw_layout).setText("secret88");
        register.findViewById(android.R.id.button1).performClick();
        Harness.waitFor("the SMS code step", LoginSteps.shown(
                form.findViewById(R.id.qihoo_accounts_register_down_sms_captcha_layout)));

        // The incoming SMS carries the code the passport server issued for that number, and the
        // form finishes registration from it without any typing.
        LoginSteps.deliverSms("1069013360", "验证码" + servers.passport.smsCode("13912345678") + "，请勿告诉他人【360】");
        Harness.waitFor("registered", LoginSteps.finishing(form));
        // The form and then the login list are closed so the main screen is on top again.
        LoginSteps.back(list[0], form);
        LoginSteps.back(main.get(), list[0]);
        // Pausing and resuming main lets it show the newly stored user.
        main.pause().resume();
        String qid = servers.passport.account("13912345678").qid;
        // With no nickname entered, the expected name is 360U followed by the new account's qid.
        assertEquals("360U" + qid, ((TextView) main.get().findViewById(R.id.tv_sina_name)).getText().toString());
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(form);
        assertEquals(qid, servers.passport.qidFor(user.getQ(), user.getT()));
    }
}
