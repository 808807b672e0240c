/*
 * Drives one full start of the main screen under Robolectric's native graphics on a 360×640dp
 * xhdpi display, and reports its state as text and as an image. The single test runs in a fixed
 * order. It starts the servers on a fresh install, builds the activity through its whole
 * lifecycle, then polls the main looper until the news list has at least three items. Only after a
 * settle pass does it read tabs, titles and pixels, since anything read earlier could still be
 * empty.
 */
package com.qihoo360.news;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.widget.ActionBar;

/**
 * The start: `mvn test -Dtest=Launch` starts the replacement servers on their sample data and the app from its
 * launcher activity as Robolectric's Android host starts it, waits for the first channel, prints what the screen
 * shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so any request the activity makes during setup()
        // reaches a running server.
        Harness.startServers();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.main_viewpager).findViewById(R.id.news_list);
        Harness.waitUntil("the first channel", new Callable<Boolean>() {
            public Boolean call() {
                // A set adapter is not enough; the wait goes on until the adapter reports at least
                // three items.
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        Harness.settle();

        ActionBar tabs = (ActionBar) activity.findViewById(R.id.action_bar);
        System.out.println("Tabs: " + Harness.texts(tabs));
        ArrayList<String> titles = new ArrayList<String>();
        // Only the list's child views are walked, which are the rows laid out on screen, not every
        // adapter item; rows without a news_title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title != null) {
                titles.addAll(Harness.texts(title));
            }
        }
        System.out.println("News shown:");
        for (String title : titles) {
            System.out.println("  " + title);
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. At xhdpi (density 2), a 360×640dp
        // screen is 720×1280 pixels, which bounds it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; under Maven that is the project
        // root, where target/ exists.
        File png = new File("target/launch.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
