package com.qihoo360.news.fragment;

import static org.robolectric.Shadows.shadowOf;

import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

/** The main screen as the tests of its tabs and panes use it: tabs, the pages and their rows, waiting. */
public final class MainScreen {
    /**
     * Each MainScreen builds and sets up a new MainActivity, so creating two means two starts.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Waits until the tabs that the start fetched from the news service (its web channel wc) are stored. */
    public void awaitChannelList() {
        Harness.waitFor("the channel list", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the stored "dChannels" JSON holds the key "wc".
                return SharePreferenceUtil.getJson(activity, "dChannels").contains("\"wc\"");
            }
        });
    }

    /** Taps the tab with this title and waits until its page's list holds more than this many rows. */
    View openTab(String title, final int rows) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.action_bar_list);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // A tab matches only if one of its texts equals the title exactly. The first match
            // wins.
            if (Harness.texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
                final int index = i;
                Harness.waitFor("page " + title, new Callable<Boolean>() {
                    public Boolean call() {
                        ListView list = list(page(index));
                        // The wait is for more than rows entries, so 0 means at least one.
                        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > rows;
                    }
                });
                return page(index);
            }
        }
        throw new AssertionError("no tab " + title + " in " + Harness.texts(tabs));
    }

    /** The view of the page of the tab at this index, if made. */
    View page(int index) {
        MainFrgment main = (MainFrgment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The index must follow the order of the checked channels, which is the tab order. An
        // index past the end throws.
        String id = BaseUtil.getCheckedChannels(activity).get(index).getId();
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && id.equals(((BaseFragment) f).getChannelId())) {
                return f.getView();
            }
        }
        // Null until the fragment for this channel exists with a view.
        return null;
    }

    static ListView list(View page) {
        return page == null ? null : (ListView) page.findViewById(R.id.news_list);
    }

    /** Texts of the list's rows under the view with this id, in order (each row made by the list's adapter). */
    static ArrayList<String> rows(ListView list, int id) {
        ArrayList<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes a fresh row for every position, so rows off screen count
            // too, unlike row() below.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(id) != null) {
                out.addAll(Harness.texts(row.findViewById(id)));
            }
        }
        return out;
    }

    /** The shown row of the list whose view with this id reads text. */
    static View row(ListView list, int id, String text) {
        // Only rows laid out as children are searched, so a row scrolled away is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && Harness.texts(v).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The titles of the first n news items. */
    static List<String> titles(List<JsonObject> news, int n) {
        List<String> out = new ArrayList<String>();
        // Fewer items than n gives them all; for example, 12 items with n = 20 gives 12 titles.
        for (JsonObject o : news.subList(0, Math.min(n, news.size()))) {
            out.add(o.get("t").getAsString());
        }
        return out;
    }

    /** The activity a screen starts next (some start it after a short delay). */
    static Intent next(final Activity activity) {
        final Intent[] started = new Intent[1];
        Harness.waitFor("a screen started", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so the found one is kept in started.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first search in child order. The first web view found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The page at a URL as a web view gets it. */
    public static String fetch(String url) throws Exception {
        // toASCIIString percent-encodes non-ASCII characters such as a Chinese query before URL
        // opens the stream.
        Scanner in = new Scanner(new URL(URI.create(url).toASCIIString()).openStream(), "UTF-8");
        try {
            // The "\A" delimiter reads the whole body as one token. An empty body makes next()
            // throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

}
