/*
 * Checks the subscription search screen, reached from My Subs while logged in with Weibo and
 * following two accounts on the server. The nine hot-account slots must list
 * MySubsActivityTest.RECOMMENDED in order. Typing a keyword alone sends one search and lists the
 * matches, marking the followed ones. The search button then clears the keyword and shows the hot
 * accounts again, and a hot account opens its own page, shown as followed.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.Subscribe;

import replacement.Servers;

/**
 * The qualifiers give a 360dp by 1600dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchSubsActivityTest {
    /**
     * The nine hot-slot ids in display order. Names are read in this order and compared with the
     * recommended list as a whole.
     */
    private static final int[] HOT = {R.id.hotSub0, R.id.hotSub1, R.id.hotSub2, R.id.hotSub3, R.id.hotSub4,
            R.id.hotSub5, R.id.hotSub6, R.id.hotSub7, R.id.hotSub8};
    /**
     * The path prefix of the search request, used to read the keyword sent and to count searches.
     */
    private static final String SEARCH = "jk.news.test/index.php?ro=subscribe&ra=s";

    @Test
    public void hotAccountsAndAKeywordSearchShowingWhatTheWeiboUserFollows() throws Exception {
        Servers servers = Harness.startServers();
        Subs.loginWeibo(true);
        // Both subscriptions are made on the server before My Subs opens, so the search results
        // and account pages can show them as followed.
        servers.news.subscribe(1, Subs.WB_UID, "kejixun");
        servers.news.subscribe(1, Subs.WB_UID, "renmin");
        MySubsActivity subs = Subs.openMySubs();
        subs.findViewById(R.id.right_btn).performClick();
        final SearchSubsActivity search = Subs.follow(subs, SearchSubsActivity.class);
        final View hot = search.findViewById(R.id.hotSubsRecommend);
        Harness.waitFor("the hot accounts", new Callable<Boolean>() {
            public Boolean call() {
                return hot.getVisibility() == View.VISIBLE;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int id : HOT) {
            names.add(((TextView) search.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList(MySubsActivityTest.RECOMMENDED), names);

        EditText keyword = (EditText) search.findViewById(R.id.searchSub);
        final ListView list = (ListView) search.findViewById(R.id.subs_list);
        // Setting the text alone starts the search, with no button press. The request's q
        // parameter carries the keyword.
        keyword.setText("科技");
        Harness.waitFor("the accounts found", new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE
                        && Subs.column(list, R.id.tv_sub_name).equals(Arrays.asList("科技讯"));
            }
        });
        assertEquals("科技", servers.requests(SEARCH).get(0).get("q"));
        Harness.waitFor("科技讯 shown as followed", Subs.button(list, "科技讯", true));

        // Pressing btnSearch here clears rather than searches: the keyword empties, the list
        // hides, the hot accounts return, and the search count stays at 1.
        search.findViewById(R.id.btnSearch).performClick();
        Harness.settle();
        assertEquals("", keyword.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(1, servers.requests(SEARCH).size());

        // hotSub1 is the second hot slot. Its page receives the Subscribe as the "sub" extra and
        // waits until the follow button shows the sub_cancel drawable.
        search.findViewById(R.id.hotSub1).performClick();
        SpecificSubActivity page = Subs.follow(search, SpecificSubActivity.class);
        assertEquals("人民日报", ((Subscribe) page.getIntent().getSerializableExtra("sub")).getName());
        final View follow = page.findViewById(R.id.btn_sub);
        Harness.waitFor("the account's page showing it as followed", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.image(follow) == R.drawable.sub_cancel;
            }
        });
    }
}
