/*
 * Drives the article page's share panel end to end under Robolectric. Each test starts the
 * replacement servers, registers target apps in the shadow package manager with install, opens an
 * article and taps 分享. panel waits until the grid shows the expected targets, and choose clicks
 * one. The test then checks the Intent the article started, or the toast it showed, the share
 * record the server received and the copy kept in the local database. install has to run before a
 * target is chosen: the same WeChat item only toasts until com.tencent.mm is registered.
 */
package com.qihoo360.news.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.Articles;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.PageWebView;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.model.News;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class SharePopupWindowTest {

    private static final String ARTICLE = "国务院部署进一步做好稳增长工作";
    private static final String ARTICLE_URL = "http://jk.news.test/a/1001.html";

    @Test
    public void sharesArticleToWeibo() {
        Servers servers = Harness.startServers();
        install("com.sina.weibo", "com.sina.weibo.EditActivity", "com.sina.weibo.action.SHARE");
        install("com.android.mms", "com.android.mms.ui.ComposeMessageActivity", Intent.ACTION_SEND);
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        Articles.call(article, "relate");
        // The panel lists five targets in this order even though no WeChat package is registered
        // in this test, so the positions used below index into this list.
        GridView apps = panel(article, 5);
        assertEquals("[新浪微博, 微信好友, 微信朋友圈, 短信, 更多]", Harness.texts(apps).toString());

        choose(apps, 0);
        Intent weibo = shadowOf(article).getNextStartedActivity();
        assertEquals("com.sina.weibo.action.SHARE", weibo.getAction());
        // The assertion message is the shared text itself, so a failure shows what was actually
        // sent.
        assertTrue(weibo.getStringExtra("text"), weibo.getStringExtra("text").startsWith("【" + ARTICLE + "】 " + ARTICLE_URL));
        // The share is also reported to the service: the first share/add request must carry the
        // article URL.
        assertEquals(ARTICLE_URL, shareRecord(servers).get("url"));
        // A local copy is stored as well, under channelID share, and its first row must be this
        // article.
        List<News> shared = new NewsDao<News>(article).query(News.class, "channelID", "share", 0, 10, "_id");
        assertEquals(ARTICLE_URL, shared.get(0).getU());
    }

    @Test
    public void sharesToWeChatAndSystemTargets() {
        Servers servers = Harness.startServers();
        install("com.android.mms", "com.android.mms.ui.ComposeMessageActivity", Intent.ACTION_SEND);
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        // Position 1 is 微信好友; with no com.tencent.mm package registered yet, choosing it ends in a
        // toast rather than a started Intent.
        choose(panel(article, 5), 1);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.action.SEND_MESSAGE");
        // Position 2 is 微信朋友圈, so the request's scene is 1, the WXSceneTimeline value of
        // SendMessageToWX.Req.
        choose(panel(article, 5), 2);
        Intent weixin = shadowOf(article).getNextStartedActivity();
        assertEquals("com.tencent.mm.action.SEND_MESSAGE", weixin.getAction());
        assertEquals("【" + ARTICLE + "】", weixin.getStringExtra("title"));
        assertEquals(ARTICLE_URL, weixin.getStringExtra("url"));
        assertEquals(1, weixin.getIntExtra("scene", -1));

        choose(panel(article, 5), 3);
        Intent sms = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("com.android.mms.ui.ComposeMessageActivity", sms.getComponent().getClassName());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).contains(ARTICLE_URL));
        // Only waits for a share/add request to arrive; its parameters are not checked here.
        shareRecord(servers);
    }

    /** Registers an app with one activity taking the action, as an installed client. */
    private static void install(String pkg, String activity, String action) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Every registered package gets the same versionCode, which the Weibo stub hands back from
        // getWeiboAppSupportAPI.
        info.versionCode = 10351;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // An implicit ACTION_SEND carrying a text/plain type only matches a filter that has
            // the DEFAULT category and this data type. addDataType declares a checked exception,
            // which is rethrown unchecked because the type here is a fixed literal.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Taps 分享 in the article and waits for the panel to list `count` targets. */
    private static GridView panel(Activity article, final int count) {
        article.findViewById(R.id.share_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final GridView apps = (GridView) dialog.findViewById(R.id.gv_apps);
        Harness.waitFor(count + " share targets", new Callable<Boolean>() {
            public Boolean call() {
                // Both counts are awaited because the adapter can already hold count items before
                // the grid has laid out its children, and choose needs getChildAt(position) to
                // return a view.
                return apps.getAdapter().getCount() == count && apps.getChildCount() == count;
            }
        });
        return apps;
    }

    private static void choose(GridView apps, int position) {
        // The position also serves as the item id.
        apps.performItemClick(apps.getChildAt(position), position, position);
    }

    private static Map<String, String> shareRecord(final Servers servers) {
        Harness.waitFor("the share record", new Callable<Boolean>() {
            public Boolean call() {
                return !servers.requests("jk.news.test/index.php?ro=share&ra=add").isEmpty();
            }
        });
        return servers.requests("jk.news.test/index.php?ro=share&ra=add").get(0);
    }
}
