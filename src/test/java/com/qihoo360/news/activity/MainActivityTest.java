/*
 * Robolectric tests that start MainActivity on a fresh install against the replacement servers.
 * The first waits for the news list to load, then checks that the channel tabs follow the CHANNELS
 * meta-data and that the visible titles match the news the server holds. The second drags the
 * DragView slowly to open and close the left and right panes. slowDrag runs the looper and draws
 * the window after each drag, so every check sees the screen as it stands once that work has run.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonObject;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.widget.DragView;

import replacement.Servers;

/** The start: the application and the main screen come up and show the first channel from the news server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /** Each test is a fresh install. */
    @Before
    public void freshDatabase() {
        Harness.freshInstall();
    }

    @Test
    public void startShowsTheChannelTabsAndTheRecommendedNews() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The news list is looked up inside the view pager, so it is the first news_list found
        // there.
        final ListView list = (ListView) activity.findViewById(R.id.main_viewpager).findViewById(R.id.news_list);
        // The list is filled from the server in the background; more than two rows means the first
        // channel has arrived.
        Harness.waitUntil("the first channel", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        Harness.settle();

        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());

        String channels = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("CHANNELS");
        List<String> tabs = Harness.texts(activity.findViewById(R.id.action_bar_list));
        // The CHANNELS value has one comma-separated name per tab, so these eleven names need
        // eleven entries.
        assertEquals(channels.split(",").length, tabs.size());
        assertEquals(Arrays.asList("推荐", "榜单", "北京", "段子", "图集", "专题", "国内", "国际", "社会", "体育", "科技头条"),
                tabs);

        // The server's items keep their order, and field "t" is the title.
        List<JsonObject> news = servers.news.channelNews("", "");
        int row = 0;
        // Only children that are on screen are checked, and rows without a news_title view are
        // skipped without advancing row; endsWith allows for text shown before the title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title != null) {
                String shown = ((TextView) title).getText().toString();
                assertTrue(shown, shown.endsWith(news.get(row++).get("t").getAsString()));
            }
        }
        // At least three titled rows must have matched, so the loop cannot pass with nothing
        // checked.
        assertTrue(row > 2);
    }

    /** Drags the main view along the title bar and holds the finger still before lifting it; then the screen is drawn. */
    private static void slowDrag(DragView view, int from, int to) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, from, 40, 0));
        // Moves in steps of at most 20 px, 16 ms apart; from 50 to 320 that is 13 steps of 20 and
        // one of 10, landing exactly on to, so the loop ends. If from equals to, there are no
        // moves.
        for (int x = from; x != to; ) {
            x += Math.max(-20, Math.min(20, to - x));
            t += 16;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        // Five more moves at the same point, 100 ms apart, keep the finger still for 500 ms before
        // the lift.
        for (int i = 0; i < 5; i++) {
            t += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, to, 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, to, 40, 0));
        // Advancing the main looper one second lets the work posted by the drag run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = view.getRootView();
        // Draws the root view once into a bitmap of its own size.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void slowDragsOpenAndCloseTheSidePanes() {
        Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DragView drag = (DragView) activity.findViewById(R.id.dragview);
        int width = drag.getWidth();

        // With a width of 720, this drags from 50 to 590, which opens the left pane.
        slowDrag(drag, 50, 50 + width * 3 / 4);
        assertTrue(drag.isMainViewOpened());
        assertFalse(drag.isMainViewOpenedRight());
        // A drag back of only 160 px.
        slowDrag(drag, width - 100, width - 260);
        assertTrue("a short drag back leaves the pane open", drag.isMainViewOpened());
        slowDrag(drag, width - 100, 50);
        assertFalse(drag.isMainViewOpened());

        // Starts near the right edge and goes three quarters of the width to the left (670 to 130
        // at width 720), which opens the right pane.
        slowDrag(drag, width - 50, width / 4 - 50);
        assertTrue(drag.isMainViewOpenedRight());
        slowDrag(drag, 100, 260);
        assertTrue("a short drag back leaves the pane open", drag.isMainViewOpenedRight());
        slowDrag(drag, 100, width - 50);
        assertFalse(drag.isMainViewOpened());
    }
}
