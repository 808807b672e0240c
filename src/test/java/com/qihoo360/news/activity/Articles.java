package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.News;

/** The way to an article as a reader takes it: the channel list, a tap on a row, the page the activity fills. */
public final class Articles {

    public static final String INDEX = "file:///android_asset/index.html";

    private Articles() {
    }

    /** Starts the app on a device with an SD card and waits for the recommend list. */
    public static MainActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(main, 0, "");
        return main;
    }

    /** Shows tab `tab` (channel id `channel`) with a tap on it and waits for its news list. */
    public static ListView list(final MainActivity main, int tab, String channel) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.main_viewpager);
        if (pages.getCurrentItem() != tab) {
            ((ViewGroup) main.findViewById(R.id.action_bar_list)).getChildAt(tab).performClick();
        }
        final String tag = "android:switcher:" + R.id.main_viewpager + ":" + channel.hashCode();
        final ListView[] list = new ListView[1];
        Harness.waitFor("channel " + channel, new Callable<Boolean>() {
            public Boolean call() {
                Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                Fragment page = pager.getChildFragmentManager().findFragmentByTag(tag);
                list[0] = page == null || page.getView() == null ? null
                        : (ListView) page.getView().findViewById(R.id.news_list);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 2;
            }
        });
        return list[0];
    }

    /** Taps the row titled `title` in a channel list and gives the Intent the adapter started. */
    public static Intent tap(MainActivity main, final ListView list, final String title) {
        final View[] row = new View[1];
        Harness.waitFor("row " + title, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View t = list.getChildAt(i).findViewById(R.id.news_title);
                    if (t instanceof TextView && ((TextView) t).getText().toString().endsWith(title)) {
                        row[0] = t;
                    }
                }
                for (int i = 0; row[0] == null && i < list.getAdapter().getCount(); i++) {
                    if (title.equals(title(list.getAdapter(), i))) {
                        list.setSelection(i);
                    }
                }
                return row[0] != null;
            }
        });
        View v = row[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("a screen opens for " + title, intent);
        return intent;
    }

    private static String title(ListAdapter adapter, int position) {
        try {
            Object item = adapter.getItem(position);
            return item instanceof News ? ((News) item).getT() : null;
        } catch (IndexOutOfBoundsException e) {
            return null; // the footer row of some adapters
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the article titled `title` from channel tab `tab` (channel id `channel`) and lets its page load. */
    public static News_Web_Activity article(MainActivity main, int tab, String channel, String title) {
        News_Web_Activity article = open(News_Web_Activity.class, tap(main, list(main, tab, channel), title));
        pageLoaded(article);
        return article;
    }

    /** The page's JavaScript interface (news360), whose methods a test calls as the page would. */
    static News_Web_Activity.MyJavascriptInterface page(Activity activity) {
        return (News_Web_Activity.MyJavascriptInterface) shadowOf(webView(activity)).getJavascriptInterface("news360");
    }

    /** The view of the popup shown last (the article's menu). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    public static List<String> loaded(Activity activity) {
        PageWebView shadow = Shadow.extract(webView(activity));
        return new ArrayList<String>(shadow.loaded);
    }

    /** Waits until the activity loads the page, then reports it loaded as the WebView does. */
    public static void pageLoaded(final Activity activity) {
        Harness.waitFor("the page", new Callable<Boolean>() {
            public Boolean call() {
                return loaded(activity).contains(INDEX);
            }
        });
        WebView web = webView(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, INDEX);
    }

    /** The javascript: call to a NewsRender function, once the activity made it. */
    public static String call(final Activity activity, final String function) {
        final String start = "javascript:NewsRender." + function + "(";
        final String[] found = new String[1];
        Harness.waitFor(function, new Callable<Boolean>() {
            public Boolean call() {
                for (String url : loaded(activity)) {
                    if (url.startsWith(start)) {
                        found[0] = url;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
