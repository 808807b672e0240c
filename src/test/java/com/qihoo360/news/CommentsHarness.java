package com.qihoo360.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo360.news.activity.SendCommntActivity;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/** What the comment and personal-centre tests share: logins as the app keeps them, setup, the page's calls. */
public final class CommentsHarness {
    /** The Weibo user and 360 account of the sample data. */
    public static final String WEIBO_UID = "1888800001";
    public static final String WEIBO_TOKEN = "2.00comments-token";
    public static final String QIHOO_NAME = "xinwen_reader";

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in with Weibo as the app keeps it: the token, then the user the Weibo API gives. */
    public static void loginWeibo() {
        // The token expires 86400000 ms, that is 24 hours, from now.
        SharePreferenceUtil.saveAccessToken4wb(context(), WEIBO_TOKEN, System.currentTimeMillis() + 86400000L, WEIBO_UID);
        // The user JSON comes from the Weibo API on the test servers, as the app would fetch it.
        String user = HttpUtil.doGetRequest(UriUtil.getUserInfoUri(WEIBO_UID, WEIBO_TOKEN));
        SharePreferenceUtil.saveUserInfo4wb(context(), user);
    }

    /** Signs in with the 360 account as the app keeps it: the passport's user with its Q/T session. */
    public static String login360(Servers servers) {
        // The passport's user JSON carries the qid and the Q/T session the app stores.
        JsonObject user = servers.passport.signIn(QIHOO_NAME);
        SharePreferenceUtil.saveUserInfo4Qihoo(context(), user.toString());
        return user.get("qid").getAsString();
    }

    /** Posts a comment on a news item as the signed-in reader, the way the comment screen sends it; its cid. */
    public static String postComment(News news, String text) {
        ArrayList<String> cookies = new ArrayList<String>();
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(context());
        // Without a stored 360 user, the comment is sent with no Q/T cookies.
        if (user != null) {
            cookies.add("Q=" + user.getQ());
            cookies.add("T=" + user.getT());
        }
        String json = HttpUtil.doGetRequestWithCookie(UriUtil.sendCommentUri(context(), news.getNid(), news.getU(),
                text, "", news.getN_t(), -1, "", -1), cookies);
        // The new comment's cid is the first element of the "data" array.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data").get(0).getAsString();
    }

    /** The like count the server gives a comment of a news item now. */
    public static int likes(String nid, String cid) {
        // Only the first 50 comments in time order are searched; -1 means the cid was not among
        // them.
        String json = HttpUtil.doGetRequest(UriUtil.getCommentsUri(context(), nid, url(nid), "", "50", 0));
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("time")) {
            if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return e.getAsJsonObject().get("digg").getAsInt();
            }
        }
        return -1;
    }

    /** Waits until the server was asked for this many likes (cmtdigg) and the answers were handled. */
    public static void waitForLikes(final Servers servers, final int count) {
        Harness.waitUntil(count + " likes", new Callable<Boolean>() {
            public Boolean call() {
                // Needs exactly count requests; if more are sent the condition never holds and the
                // wait times out.
                return servers.requests("jk.news.test/cmtdigg").size() == count;
            }
        });
        // Lets the app handle the answers to those requests before the test checks the screen.
        Harness.settle();
    }

    /** Marks a news item as a favourite of the signed-in reader, as the article screens do. */
    public static void favour(News news) {
        ArrayList<String> ids = new ArrayList<String>();
        // Favourites are keyed by the MD5 of the news URL.
        ids.add(BaseUtil.getMD5code(news.getU()));
        HttpUtil.doGetRequest(UriUtil.getOpFavorUri(context(), ids, 1, news.getN_t()));
    }

    /** Keeps a news item on the phone as SharePopupWindow ("share") and MessengerService ("tongzhi") do. */
    public static void keep(News news, String channel, long time) {
        news.setTimeOder(time);
        news.setChannelID(channel);
        // The shown time is derived from the same time as the sort order.
        news.setP(BaseUtil.formatToFormatTime(time));
        new NewsDao<News>(context()).insert(news);
    }

    /** A news item as a channel list hands it to the article screens. */
    public static News news(Servers servers, String nid) {
        // Goes through Gson so the News object is filled the same way a channel list fills it.
        return new Gson().fromJson(servers.news.news(url(nid)).toString(), News.class);
    }

    public static String url(String nid) {
        return "http://jk.news.test/a/" + nid + ".html";
    }

    /** Runs the main looper message by message (its clock on to delayed ones) until the page is given prefix...; that URL. */
    public static String pageCall(WebView web, String prefix) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(web).getLastLoadedUrl();
        // The limit is 15 seconds of wall-clock time, independent of the looper clock.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            Duration next = looper.getNextScheduledTaskTime();
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (!next.isZero()) {
                ShadowSystemClock.advanceBy(next.minusMillis(SystemClock.uptimeMillis()));
            } else {
                try {
                    // Nothing is queued, so wait briefly in real time for background threads to
                    // post work.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            String now = shadowOf(web).getLastLoadedUrl();
            if (now != null && now != last) {
                last = now;
                // URLs without the prefix are remembered as seen but do not end the wait.
                if (now.startsWith(prefix)) {
                    return now;
                }
            }
        }
        fail("the page was not given " + prefix);
        // Never reached, because fail() throws; the return is only there for the compiler.
        return null;
    }

    /** The "data" of the JSON argument of a javascript:NewsRender.x(json) or x(json,1) call. */
    public static JsonObject data(String call) {
        // Takes the text between the first '(' and the last ')'; "x({...},1)" gives "{...},1" and
        // then "{...}".
        String json = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        return JsonParser.parseString(json.endsWith(",1") ? json.substring(0, json.length() - 2) : json)
                .getAsJsonObject().getAsJsonObject("data");
    }

    /** Builds an article screen with the Intent a list row sends. */
    public static <T extends Activity> T article(Class<T> screen, News news, String from) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(screen, new Intent().putExtra("news", news).putExtra("from", from)).setup().get();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits until the list holds this many rows, then lays it out. */
    public static void waitForRows(final ListView list, final int rows) {
        Harness.waitUntil(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        layout(list);
    }

    public static List<String> row(ListView list, int index) {
        return Harness.texts(list.getChildAt(index));
    }

    public static View personalCentre(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("personal_center_fragment").getView();
    }

    /** Taps an entry of the personal centre and builds the screen it starts, with the Intent it sends. */
    public static <T extends Activity> T open(FragmentActivity main, int id, Class<T> screen) {
        personalCentre(main).findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the tapped entry starts the expected screen before building it with the
        // Intent that was sent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the text before what the comment screen shows and taps send; its result once it closes. */
    public static Intent send(final SendCommntActivity screen, String text) {
        EditText content = (EditText) screen.findViewById(R.id.content);
        // The typed text goes before whatever the screen already shows in the field.
        content.setText(text + content.getText());
        screen.findViewById(R.id.right_btn).performClick();
        Harness.waitUntil("the comment to be sent", new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishes only after the comment has been sent and its result set.
                return screen.isFinishing();
            }
        });
        // The result must be RESULT_OK before the result Intent is returned.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    public static void layout(ListView list) {
        // A ListView creates child views only on layout; 720 by 4000 px makes room for the rows
        // that row() reads by child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }
}
