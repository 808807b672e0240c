/*
 * Checks logging out from the general settings screen, once after a 360 login and once after a
 * Weibo login. Each test starts the servers, logs in through LoginSteps, then calls logout. That
 * helper walks from the personal centre into settings, confirms the logout dialog and hands the
 * closed settings screen's result back to the main screen. Each test then checks that what the
 * login stored is gone: the saved user info, plus the SSO account for 360 or the token's session
 * for Weibo.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.ManagerLoginAccount;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsLogoutTest {

    /**
     * Builds a condition for Harness.waitFor that is true once the SSO service holds exactly the
     * given number of accounts under the app's package string, for example 1 after login and 0
     * once logout has detached it.
     */
    static Callable<Boolean> ssoHolds(final IQihooAccountManager sso, final int accounts) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sso.getAccounts("com.qihoo360.news_shell_MetroExpress", null).length == accounts;
            }
        };
    }

    /** Opens the settings from the personal centre and logs out there. */
    static GeneralSettingsActivity logout(ActivityController<MainActivity> main) {
        LoginSteps.clickInCenter(main.get(), R.id.pc_setting);
        GeneralSettingsActivity settings = LoginSteps.follow(main.get(), GeneralSettingsActivity.class).get();
        View row = settings.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // Clicking the logout row only asks for confirmation. Pressing the dialog's positive
        // button is what logs out, which the toast and the row turning GONE then show.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(settings.getString(R.string.logouted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.getVisibility());
        settings.finish();
        // The finished settings screen's result is handed back to the main screen by hand, and
        // pause/resume lets the main screen refresh into its logged-out state.
        LoginSteps.back(main.get(), settings);
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.pull_refresh_view_no_login).getVisibility());
        return settings;
    }

    @Test
    public void logout360() {
        Harness.startServers();
        IQihooAccountManager sso = LoginSteps.ssoService();
        ActivityController<MainActivity> main = LoginSteps.main();
        LoginSteps.login360(main, "xinwen_reader", "reader123");
        // The account reaches the SSO service asynchronously, so the test waits on the condition
        // instead of asserting at once.
        Harness.waitFor("the account in the SSO service", ssoHolds(sso, 1));

        GeneralSettingsActivity settings = logout(main);
        assertNull(SharePreferenceUtil.getUserInfo4Qihoo(settings));
        assertNull(ManagerLoginAccount.get(settings));
        Harness.waitFor("the account detached from the SSO service", ssoHolds(sso, 0));
    }

    @Test
    public void logoutWeibo() {
        Harness.startServers();
        ActivityController<MainActivity> main = LoginSteps.main();
        LoginSteps.loginWeibo(main);
        assertEquals("微博读者", ((TextView) main.get().findViewById(R.id.tv_sina_name)).getText().toString());

        GeneralSettingsActivity settings = logout(main);
        assertNull(SharePreferenceUtil.getUserInfo4wb(settings));
        assertFalse(SharePreferenceUtil.getAccessToken4wb(settings).isSessionValid());
    }
}
