/*
 * Tests channel management, the screen the main screen's "+" button starts for a result, by
 * driving its two grids with touches and item clicks. The screen's result is then handed back to
 * the main screen. main and screen are shared by open and close, so each test creates MainScreen
 * and calls open before close. close returns the tab titles the main screen shows afterwards.
 * Channels are found by title through the grid's adapter, and the looper is idled after each
 * gesture so posted work runs.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.fragment.MainScreen;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.widget.MoveableGridView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscribeActivityTest {

    /**
     * The main screen's tabs at the start of each test; after channel management closes, 世界杯 also
     * appears at the end.
     */
    private static final List<String> TABS = tabs("推荐 榜单 北京 段子 图集 专题 国内 国际 社会 体育 科技头条");

    private MainScreen main;
    private ActivityController<SubscribeActivity> screen;

    /**
     * Splits on single spaces, so no title here may contain one.
     */
    private static List<String> tabs(String titles) {
        return Arrays.asList(titles.split(" "));
    }

    /** Opens channel management with the main screen's "+" button, once the start's channel list is stored. */
    private SubscribeActivity open() {
        main.awaitChannelList();
        main.activity.findViewById(R.id.channel_add).performClick();
        // The intent the main screen started for a result builds the screen, so it gets the same
        // extras.
        Intent intent = shadowOf(main.activity).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Leaves channel management with Back and hands its result to the main screen. */
    private List<String> close() {
        SubscribeActivity s = screen.get();
        // Keeps pressing Back until the screen finishes, however many presses its state needs.
        while (!s.isFinishing()) {
            s.onBackPressed();
        }
        screen.pause().stop().destroy();
        // The result goes back under the intent that started the screen, so the main screen can
        // match it to its request.
        shadowOf(main.activity).receiveResult(s.getIntent(), shadowOf(s).getResultCode(),
                shadowOf(s).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return Harness.texts(main.activity.findViewById(R.id.action_bar_list));
    }

    /**
     * Callers also pass this index to getChildAt, which picks the right view only while the grid's
     * first shown item is item 0; a missing title fails the test.
     */
    private static int position(AdapterView<?> grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((Channel) grid.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no channel " + title);
    }

    private static void touch(View view, int action, View at, float dx) {
        long now = SystemClock.uptimeMillis();
        // The event lands on the centre of at, using its left and top inside its parent, shifted
        // sideways by dx pixels.
        MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f + dx,
                at.getTop() + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long press on a channel of the upper grid: edit mode, in which a tap moves it down. */
    private static void longPress(SubscribeActivity s, String title) {
        GridView grid = (GridView) s.findViewById(R.id.added_channels);
        View at = grid.getChildAt(position(grid, title));
        touch(grid, MotionEvent.ACTION_DOWN, at, 0);
        // Holding for a second passes the long-press delay before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_UP, at, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(SubscribeActivity s, int gridId, String title) {
        GridView grid = (GridView) s.findViewById(gridId);
        int p = position(grid, title);
        grid.performItemClick(grid.getChildAt(p), p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAChannel() {
        Harness.startServers();
        main = new MainScreen();
        assertEquals(TABS, Harness.texts(main.activity.findViewById(R.id.action_bar_list)));
        SubscribeActivity s = open();
        // The long press puts the upper grid in edit mode, so the next tap moves 国际 to the lower
        // grid.
        longPress(s, "国际");
        tap(s, R.id.added_channels, "国际");
        assertEquals(Arrays.asList("国际"), Harness.texts(s.findViewById(R.id.unadded_channels)));
        assertEquals(tabs("推荐 榜单 北京 段子 图集 专题 国内 社会 体育 科技头条 世界杯"), close());
    }

    @Test
    public void addAChannelFromTheLowerGrid() {
        Harness.startServers();
        main = new MainScreen();
        SubscribeActivity s = open();
        longPress(s, "国际");
        tap(s, R.id.added_channels, "国际");
        // Still in edit mode, a second tap moves 社会 down as well.
        tap(s, R.id.added_channels, "社会");
        close();

        s = open();
        // The lower grid keeps the order of removal; a tap there puts 社会 back at the end of the
        // tabs.
        assertEquals(Arrays.asList("国际", "社会"), Harness.texts(s.findViewById(R.id.unadded_channels)));
        tap(s, R.id.unadded_channels, "社会");
        assertEquals(Arrays.asList("国际"), Harness.texts(s.findViewById(R.id.unadded_channels)));
        assertEquals(tabs("推荐 榜单 北京 段子 图集 专题 国内 体育 科技头条 世界杯 社会"), close());
    }

    @Test
    public void reorderByDrag() {
        Harness.startServers();
        main = new MainScreen();
        SubscribeActivity s = open();
        MoveableGridView moveable = (MoveableGridView) s.findViewById(R.id.moveable_added_channels);
        GridView grid = moveable.getGridView();
        View from = grid.getChildAt(position(grid, "国内"));
        View to = grid.getChildAt(position(grid, "段子"));
        // Press on 国内 and hold a second to start a drag, nudge 10 pixels, drag onto 段子 and let go;
        // 国内 ends at index 3, just before 段子.
        touch(moveable, MotionEvent.ACTION_DOWN, from, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(moveable, MotionEvent.ACTION_MOVE, from, 10);
        touch(moveable, MotionEvent.ACTION_MOVE, to, 0);
        touch(moveable, MotionEvent.ACTION_UP, to, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tabs("推荐 榜单 北京 国内 段子 图集 专题 国际 社会 体育 科技头条 世界杯"), close());
    }

    @Test
    public void firstTwoChannelsStayAndATapOpensTheChannel() {
        Harness.startServers();
        main = new MainScreen();
        SubscribeActivity s = open();
        longPress(s, "国内");
        // In edit mode, taps on the first two channels move nothing, so the lower grid stays
        // empty.
        tap(s, R.id.added_channels, "推荐");
        tap(s, R.id.added_channels, "榜单");
        assertEquals(0, Harness.texts(s.findViewById(R.id.unadded_channels)).size());
        // Leaving edit mode makes a tap open the channel: 体育 is at index 9 of the closing tabs (国际
        // 7, 社会 8, 体育 9), which becomes the pager's current item.
        s.findViewById(R.id.edit_ok).performClick();
        tap(s, R.id.added_channels, "体育");
        assertEquals(tabs("推荐 榜单 北京 段子 图集 专题 国内 国际 社会 体育 科技头条 世界杯"), close());
        assertEquals(9, ((ViewPager) main.activity.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
