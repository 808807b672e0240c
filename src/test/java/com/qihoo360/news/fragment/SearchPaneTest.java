/*
 * Robolectric tests of the main screen's search pane against the replacement servers: suggestions
 * while typing, the search history and clearing it, the hot keywords and their refresh, and the
 * web and news search buttons. Each test starts the servers, builds a MainScreen, and opens the
 * pane with the title bar's left button. Screens that the main screen launches are built by hand
 * from the Intent that MainScreen.next returns. Server-side effects are checked through the
 * requests the servers record and through the page fetched at the loaded URL.
 */
package com.qihoo360.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MobileSearchActivity;
import com.qihoo360.news.activity.MobileWebActivity;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchPaneTest {

    /**
     * The nine hot-keyword slots, in display order.
     */
    private static final int[] KEYWORDS = {R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5,
            R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9};

    /** The search pane of the main screen, opened with the title bar's left button. */
    private static View openPane(MainScreen main) {
        main.activity.findViewById(R.id.left_btn).performClick();
        // The root view of the search field is returned, so later lookups search the whole window.
        return main.activity.findViewById(R.id.search_content).getRootView();
    }

    /**
     * Texts of all slots in slot order; callers use the list both as a count and as a set.
     */
    private static List<String> keywords(View pane) {
        List<String> out = new ArrayList<String>();
        for (int id : KEYWORDS) {
            out.addAll(Harness.texts(pane.findViewById(id)));
        }
        return out;
    }

    /** The results screen the main screen opens next. */
    private static MobileWebActivity results(MainScreen main) {
        // Builds the results screen from the Intent MainScreen.next returns for the main activity,
        // as if it had been started.
        return Robolectric.buildActivity(MobileWebActivity.class, MainScreen.next(main.activity)).setup().get();
    }

    private static void search(View pane, String word, int button) {
        ((EditText) pane.findViewById(R.id.search_content)).setText(word);
        pane.findViewById(button).performClick();
    }

    @Test
    public void suggestionsWhileTyping() {
        Servers servers = Harness.startServers();
        MainScreen main = new MainScreen();
        View pane = openPane(main);
        ((EditText) pane.findViewById(R.id.search_content)).setText("地铁");
        final ListView list = (ListView) pane.findViewById(R.id.search_list);
        // Suggestions come from the server, so the test waits until the list is visible and has
        // rows.
        Harness.waitFor("the suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
            }
        });
        assertEquals(Arrays.asList("地铁新线", "北京地铁新线开通试运营 沿线居民出行更便捷"), MainScreen.rows(list, R.id.search_key));
        // The suggestion request is recorded under host plus path, and the typed text arrives as
        // its word parameter.
        assertEquals("地铁", servers.requests("sug.so.360.cn/suggest/word").get(0).get("word"));

        // Clicking the first suggestion starts MobileWebActivity with that suggestion as its
        // keywords extra.
        list.getChildAt(0).performClick();
        Intent intent = MainScreen.next(main.activity);
        assertEquals(MobileWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("地铁新线", intent.getStringExtra("keywords"));
    }

    @Test
    public void historyAndClearingIt() {
        Harness.startServers();
        MainScreen main = new MainScreen();
        View pane = openPane(main);
        // Each search is followed by building its results screen, so the history holds both words.
        search(pane, "高考录取", R.id.btn_web_search);
        results(main);
        search(pane, "暑运", R.id.btn_news_search);
        MobileWebActivity results = results(main);

        // Clicking the results title opens the search screen with the current word in its field.
        results.findViewById(R.id.title).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        MobileSearchActivity searchScreen = Robolectric.buildActivity(MobileSearchActivity.class, intent).setup().get();
        assertEquals("暑运", ((TextView) searchScreen.findViewById(R.id.search_content)).getText().toString());
        // Once the field is cleared, the list shows the history newest first, which is why 暑运
        // comes before 高考录取.
        searchScreen.findViewById(R.id.clear).performClick();
        Harness.settle();
        ListView list = (ListView) searchScreen.findViewById(R.id.search_list);
        assertEquals(Arrays.asList("暑运", "高考录取"), MainScreen.rows(list, R.id.search_key));

        View clearHistory = list.findViewById(R.id.clear_history);
        // The clear-history row is the last position in the adapter.
        assertEquals(list.getAdapter().getCount() - 1, list.getPositionForView(clearHistory));
        clearHistory.performClick();
        assertEquals(0, list.getAdapter().getCount());
        // After clearing, the stored search keys are null rather than an empty value.
        assertNull(SharePreferenceUtil.getSearchKeys(searchScreen));
    }

    @Test
    public void hotKeywordsAndTheirRefresh() {
        Servers servers = Harness.startServers();
        MainScreen main = new MainScreen();
        final View pane = openPane(main);
        Harness.waitFor("the hot keywords", new Callable<Boolean>() {
            public Boolean call() {
                return keywords(pane).size() == 8;
            }
        });
        // The comparison uses sets, so the order of the eight keywords does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("地铁新线", "暑运", "高考录取", "超导材料", "智能手机", "马拉松", "暴雨",
                "流星雨")), new HashSet<String>(keywords(pane)));

        // Adds a ninth keyword on the server, so a refresh should fill all nine slots.
        servers.news.addKeyword("台风", 99);
        pane.findViewById(R.id.refresh_btn).performClick();
        Harness.waitFor("the refreshed keywords", new Callable<Boolean>() {
            public Boolean call() {
                return keywords(pane).size() == 9;
            }
        });
        assertTrue(keywords(pane).contains("台风"));

        TextView first = (TextView) pane.findViewById(R.id.tv_num1);
        first.performClick();
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(first.getText().toString(), intent.getStringExtra("keywords"));
        // A hot keyword search is marked by the from extra "newsapp_hot".
        assertEquals("newsapp_hot", intent.getStringExtra("from"));
    }

    @Test
    public void webAndNewsSearchOpenTheResultsPage() throws Exception {
        Harness.startServers();
        MainScreen main = new MainScreen();
        View pane = openPane(main);
        // The expected URL prefixes, in the same order as buttons.
        String[] pages = {"https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q=地铁新线",
                "https://m.news.so.com/ns?src=newsapp&pn=1&app=1&offset=0&q=地铁新线"};
        int[] buttons = {R.id.btn_web_search, R.id.btn_news_search};
        for (int i = 0; i < 2; i++) {
            search(pane, "地铁新线", buttons[i]);
            MobileWebActivity results = results(main);
            assertEquals("地铁新线", ((TextView) results.findViewById(R.id.search_content)).getText().toString());
            String url = shadowOf(MainScreen.webView(results.findViewById(R.id.container))).getLastLoadedUrl();
            // The URL must continue with "&uid=" after the expected prefix; the uid value itself
            // is not checked.
            assertTrue(url, url.startsWith(pages[i] + "&uid="));
            // Fetches the loaded page from the replacement server, which must return the matching
            // news title.
            assertTrue(MainScreen.fetch(url).contains("北京地铁新线开通试运营 沿线居民出行更便捷"));
        }
    }
}
