package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/** What the subscription tests share: the login as the app keeps it, screens opened as the app opens them, list rows. */
final class Subs {
    /** The Weibo user of the sample data. */
    static final String WB_UID = "1888800001";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Subs() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Weibo login as the login screen stores it, with a token good for an hour or one that ran out. */
    static void loginWeibo(boolean tokenValid) {
        SharePreferenceUtil.saveUserInfo4wb(context(), "{\"id\":" + WB_UID
                + ",\"name\":\"微博读者\",\"screen_name\":\"微博读者\",\"gender\":\"f\"}");
        // The expiry is absolute epoch milliseconds. It is now plus 3600000 (one hour), or now
        // minus 60000, a minute already past.
        SharePreferenceUtil.saveAccessToken4wb(context(), "wb-token-" + WB_UID,
                System.currentTimeMillis() + (tokenValid ? 3600000L : -60000L), WB_UID);
    }

    /** Installs the Weibo client, whose sign-in screen the SDK's SSO starts. */
    static void installWeiboClient() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.sina.weibo";
        info.activityInfo.name = "com.sina.weibo.SSOActivity";
        // Makes the SSO authorize Intent for com.sina.weibo resolve, so the client counts as
        // installed.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(SsoHandler.ACTION_SSO_AUTHORIZE).setPackage("com.sina.weibo"), info);
    }

    /** The Weibo client's answer to the SSO screen the activity started: signed in as the sample user, or not. */
    static void answerWeiboSso(Activity activity, boolean signIn) {
        // Consumes the next activity started for a result, which must be the SSO screen.
        ShadowActivity.IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SsoHandler.ACTION_SSO_AUTHORIZE, sso.intent.getAction());
        // expires_in is given in seconds, as a string.
        Intent answer = new Intent().putExtra("uid", WB_UID).putExtra("access_token", "wb-token-new")
                .putExtra("expires_in", "3600");
        // A cancelled sign-in returns no data Intent.
        shadowOf(activity).receiveResult(sso.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                signIn ? answer : null);
    }

    /** Starts the app, presses the subscriptions button of the main screen and builds the screen it starts. */
    static MySubsActivity openMySubs() {
        return openMySubs(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MySubsActivity openMySubs(MainActivity main) {
        main.findViewById(R.id.right_btn).performClick();
        // Consumes the Intent the main screen started, so a second call needs a second start.
        return follow(main, MySubsActivity.class);
    }

    /** From my subscriptions' add button to the subscription centre, once it shows the server's categories. */
    static SubCenterActivity openSubCenter(MySubsActivity subs) {
        subs.findViewById(R.id.btn_sub_add).performClick();
        SubCenterActivity center = follow(subs, SubCenterActivity.class);
        final ListView classes = (ListView) center.findViewById(R.id.classes_list);
        Harness.waitFor("the server's categories", new Callable<Boolean>() {
            public Boolean call() {
                // The list must equal all four names in this order. It fails while the server's
                // answer is pending.
                return column(classes, R.id.channel_title).equals(Arrays.asList("推荐", "新闻资讯", "科技数码", "生活体育"));
            }
        });
        return center;
    }

    /** Chooses a category of the subscription centre (or its tab) and waits for its accounts. */
    static ListView choose(View center, int category, final String... names) {
        ((ListView) center.findViewById(R.id.classes_list)).getChildAt(category).performClick();
        // Category is a child index among the laid-out rows, so 0 is the first category on screen.
        final ListView accounts = (ListView) center.findViewById(R.id.subs_list);
        Harness.waitFor("the accounts " + Arrays.asList(names), new Callable<Boolean>() {
            public Boolean call() {
                return column(accounts, R.id.tv_sub_name).equals(Arrays.asList(names));
            }
        });
        return accounts;
    }

    /** Waits for a toast. */
    static void toast(final String text) {
        Harness.waitFor("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts. Waiting twice for the same text passes at once on
                // the earlier toast.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Builds the activity that `from` started last, with the Intent it sent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The Intent of the activity that `from` started last, which must be of this type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // Each call consumes one started Intent from the shadow's queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the views with this id in the shown rows of a list. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // Only rows laid out as children are read, not every adapter item. The tall test screens
        // keep all rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Hidden rows are skipped here. row() below matches them too.
            if (v instanceof TextView && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The shown row of a list whose view with this id shows this text, or null. */
    static View row(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The drawable resource an image view shows. */
    static int image(View view) {
        // The resource id the drawable was loaded from. It is compared with the subscribe and
        // cancel backgrounds.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The subscription button of an account's row: on = it shows "unsubscribe". */
    static Callable<Boolean> button(final ListView list, final String name, final boolean on) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View row = row(list, R.id.tv_sub_name, name);
                // Yields false while the row is not shown yet, so it can be polled or called once.
                return row != null && image(row.findViewById(R.id.btn_subscribe))
                        == (on ? R.drawable.subscribe_cancel_bg : R.drawable.subscribe_add_bg);
            }
        };
    }
}
