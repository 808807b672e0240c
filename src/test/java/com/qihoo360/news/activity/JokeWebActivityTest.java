/*
 * Taps a joke in the "funny" channel list and checks the joke page it opens, with PageWebView
 * installed as a Robolectric shadow. The page's "article" call must return JSON holding the tapped
 * joke's title and text, and its "relate" call must name another joke's title.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class JokeWebActivityTest {

    @Test
    public void funnyItemOpensJokePage() {
        Harness.startServers();
        MainActivity main = Articles.start();
        Intent intent = Articles.tap(main, Articles.list(main, 3, "funny"), "迟到的理由");
        Joke_Web_Activity joke = Articles.open(Joke_Web_Activity.class, intent);
        Articles.pageLoaded(joke);
        String js = Articles.call(joke, "article");
        assertTrue(js, js.contains("\"title\":\"迟到的理由\""));
        assertTrue(js, js.contains("学生：“路上看到一块牌子写着‘学校前方，请慢行’。”"));
        js = Articles.call(joke, "relate");
        assertTrue(js, js.contains("\"title\":\"减肥计划\""));
    }
}
