/*
 * Tests the login list screen in four cases: a full Weibo login, that login's no-client and cancel
 * branches, the personal-centre views that lead to the list while logged out, and picking a 360
 * account that another app shared through the SSO service. LoginSteps follows the screens one by
 * one: it builds each started activity from its Intent and hands each finished screen's result
 * back by hand. Server state seeded before login is checked afterwards, such as a device favourite
 * that ends up under the Weibo user.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
public class LoginListActivityTest {

    @Test
    public void weiboLogin() {
        // The servers are kept so the test can seed a favourite before login and later read both
        // the Weibo API requests and the Weibo uid's favourites.
        final Servers servers = Harness.startServers();
        String guid = UriUtil.getGuid(RuntimeEnvironment.getApplication());
        // Favourites the first news URL of the channel list under this device's guid, so the
        // centre shows a count of 1 before anyone logs in.
        final String url = servers.news.channelNews("", "").get(0).get("u").getAsString();
        servers.news.addFavorite(0, guid, url);
        LoginSteps.installWeibo();
        final ActivityController<MainActivity> main = LoginSteps.main();
        final TextView favorites = (TextView) main.get().findViewById(R.id.tv_mycollection_count);
        // The favourite count arrives asynchronously, so the test waits for it to read "1".
        Harness.waitFor("the device's favourite counted", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(favorites.getText().toString());
            }
        });
        LoginSteps.clickInCenter(main.get(), R.id.btn_login_now);
        LoginListActivity list = LoginSteps.follow(main.get(), LoginListActivity.class).get();

        LoginSteps.click(list, R.id.activity_login_list_weibo);
        // With the client installed, the list starts an Intent aimed at the Weibo package. The
        // test plays the client by returning a uid, a token and an expiry as the result.
        Intent sso = shadowOf(list).getNextStartedActivity();
        assertEquals("com.sina.weibo", sso.getPackage());
        shadowOf(list).receiveResult(sso, Activity.RESULT_OK, new Intent().putExtra("uid", "1888800001")
                .putExtra("access_token", "2.00wbtoken").putExtra("expires_in", "86400"));
        // The sync question appears asynchronously, so the test waits until a dialog is actually
        // showing before reading its title.
        Harness.waitFor("the sync question", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.dialog_hint_syn),
                ((TextView) question.findViewById(R.id.dialog_title)).getText().toString());
        // Accepting the sync lets the list finish. Its result then goes back to the main screen,
        // and pause/resume refreshes the centre.
        question.findViewById(R.id.dialog_positive).performClick();
        Harness.waitFor("login list closes", LoginSteps.finishing(list));
        LoginSteps.back(main.get(), list);
        main.pause().resume();

        final TextView name = (TextView) main.get().findViewById(R.id.tv_sina_name);
        final ImageView head = (ImageView) main.get().findViewById(R.id.iv_login_head);
        // The avatar loads asynchronously. Once it is a BitmapDrawable, its width of 180 and the
        // name can be checked.
        Harness.waitFor("the avatar", new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("微博读者", name.getText().toString());
        assertEquals(180, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        // The user lookup sent to the Weibo API must carry the token the client returned, which
        // shows the result's extras reached that request.
        assertEquals("2.00wbtoken", servers.requests("api.weibo.com/2/users/show.json").get(0).get("access_token"));
        // The outcome of the sync: the URL favourited by the device now belongs to Weibo uid
        // 1888800001 on the news server.
        Harness.waitFor("the favourite synced to the Weibo user", new Callable<Boolean>() {
            public Boolean call() {
                return servers.news.favorites(1, "1888800001").contains(url);
            }
        });
    }

    @Test
    public void weiboLoginBranches() {
        Harness.startServers();
        ActivityController<MainActivity> main = LoginSteps.main();
        LoginSteps.clickInCenter(main.get(), R.id.btn_login_now);
        LoginListActivity list = LoginSteps.follow(main.get(), LoginListActivity.class).get();
        LoginSteps.click(list, R.id.activity_login_list_weibo);
        // Without the Weibo client installed, clicking shows the login_err toast.
        assertEquals("no Weibo client", list.getString(R.string.login_err), ShadowToast.getTextOfLatestToast());

        LoginSteps.installWeibo();
        LoginSteps.click(list, R.id.activity_login_list_weibo);
        // With the client installed, a cancelled result shows login_cancel and leaves the list
        // open for another try.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(list.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    @Test
    public void personalCentreEntryPointsWhenLoggedOut() {
        Harness.startServers();
        MainActivity main = LoginSteps.main().get();
        // Each of these four centre views must start LoginListActivity while nobody is logged in.
        // getNextStartedActivity takes each Intent off the queue, so every loop round checks the
        // Intent from its own click.
        for (int id : new int[] {R.id.btn_login_now, R.id.iv_login_head, R.id.pc_comment, R.id.pc_share}) {
            LoginSteps.clickInCenter(main, id);
            assertEquals(LoginListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pick360AccountFromSso() throws Exception {
        Harness.startServers();
        // Binding goes to the app's own AccountService, so the account attached below is the one
        // the picker lists.
        IQihooAccountManager sso = LoginSteps.ssoService();
        // another 360 app on the phone (its login) shares the account through the app's SSO service
        sso.attachAccount(new QihooAccount("xinwen_reader", "20140001", "uQ360", "sT360", "xinwen_reader", "爱看新闻",
                "reader@mail.example", "", false), "com.qihoo360.mobilesafe", null);

        ActivityController<MainActivity> main = LoginSteps.main();
        LoginSteps.clickInCenter(main.get(), R.id.btn_login_now);
        LoginListActivity list = LoginSteps.follow(main.get(), LoginListActivity.class).get();
        Harness.settle();
        LoginSteps.click(list, R.id.activity_login_list_qihoo);
        CustomSelectAccountsActivity picker = LoginSteps.follow(list, CustomSelectAccountsActivity.class).get();
        // In the first round, backing out of the picker hands a result to the list, and that
        // result must not count as a login.
        picker.onBackPressed();
        LoginSteps.back(list, picker);
        assertFalse("a cancelled pick is no login", list.isFinishing());

        LoginSteps.click(list, R.id.activity_login_list_qihoo);
        picker = LoginSteps.follow(list, CustomSelectAccountsActivity.class).get();
        ListView accounts = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(1, accounts.getCount());
        // The adapter builds the first row so its text can be read and the row then clicked as a
        // user would.
        View row = accounts.getAdapter().getView(0, null, accounts);
        assertEquals("xinwen_reader", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        accounts.performItemClick(row, 0, 0);
        LoginSteps.back(list, picker);
        // Choosing the account finishes the list. After its result reaches the main screen, the
        // centre shows the account's nickname and the stored user holds the qid, q and t of the
        // attached account.
        assertTrue(list.isFinishing());
        LoginSteps.back(main.get(), list);
        main.pause().resume();

        assertEquals("爱看新闻", ((TextView) main.get().findViewById(R.id.tv_sina_name)).getText().toString());
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(list);
        assertEquals("20140001 uQ360 sT360", user.getQid() + " " + user.getQ() + " " + user.getT());
    }
}
