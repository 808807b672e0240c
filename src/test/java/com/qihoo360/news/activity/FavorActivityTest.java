/*
 * Checks the favourites screen. Sixteen articles are favoured under a Weibo login, and
 * FavorActivity, opened from the personal centre, must list fifteen of them and load the sixteenth
 * when scrolled to the end. It must delete two selected rows both on the server and in the list,
 * and open an article from a row once out of manage mode.
 */
package com.qihoo360.news.activity;

import static com.qihoo360.news.CommentsHarness.text;
import static com.qihoo360.news.CommentsHarness.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** My favourites (FavorActivity, from the personal centre): list, page, delete the selected, open one. */
@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest {

    @Test
    public void listsPagesDeletesAndOpensFavourites() {
        final Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        // Ids 1002 to 1017 give sixteen favourites, one more than the first page holds.
        for (int nid = 1002; nid <= 1017; nid++) {
            CommentsHarness.favour(CommentsHarness.news(servers, String.valueOf(nid)));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavorActivity screen = CommentsHarness.open(main, R.id.pc_favor, FavorActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.news_list);
        CommentsHarness.waitForRows(list, 15 + 1);
        // The newest favourite, 1017, is listed first; the deletion below relies on this order.
        assertEquals("新型电池技术让手机续航翻倍", text(list.getChildAt(0).findViewById(R.id.news_title)));

        // the list comes to rest on its last row: the next page
        list.setSelection(15);
        CommentsHarness.layout(list);
        // The idle scroll state is delivered to the screen's listener by hand; with the last row
        // in view, it fetches the next page.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        CommentsHarness.waitForRows(list, 16 + 1);

        // select the first two and delete them
        list.setSelection(0);
        CommentsHarness.layout(list);
        screen.findViewById(R.id.btn_favor_manage).performClick();
        // In manage mode, taps on rows 0 and 1 select favourites 1017 and 1016 instead of opening
        // them.
        list.getChildAt(0).findViewById(R.id.news_list_item).performClick();
        list.getChildAt(1).findViewById(R.id.news_list_item).performClick();
        assertEquals("已选2项", text(screen.findViewById(R.id.tv_favor_counts)));
        screen.findViewById(R.id.rl_del_favor).performClick();
        CommentsHarness.confirm();
        Harness.waitUntil("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                // Sixteen minus two leaves fourteen favourites on the server.
                return servers.news.favorites(1, CommentsHarness.WEIBO_UID).size() == 14;
            }
        });
        List<String> left = servers.news.favorites(1, CommentsHarness.WEIBO_UID);
        assertFalse(left.contains(url("1017")) || left.contains(url("1016")));
        CommentsHarness.waitForRows(list, 14 + 1);

        // a row opens the article
        screen.findViewById(R.id.btn_back_edit).performClick();
        // Out of edit mode, row 0 is now 1015, and a tap on it opens the article.
        assertEquals("暴雨过后市民自发清理街道积水", text(list.getChildAt(0).findViewById(R.id.news_title)));
        list.getChildAt(0).findViewById(R.id.news_list_item).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(News_Web_Activity.class.getName(), opened.getComponent().getClassName());
        // The started Intent carries the News item as a serializable extra.
        assertEquals(url("1015"), ((News) opened.getSerializableExtra("news")).getU());
    }
}
