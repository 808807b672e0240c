/*
 * Exercises push news end to end: the settings switch starts MessengerService with an open or a
 * close action, the service registers with the fake push server under the device guid, and a
 * pushed item becomes one notification. Robolectric only records started-service intents, so the
 * test feeds each one to a ServiceController itself, in the order the settings produced them. A
 * repeated push is acknowledged but not notified again, and switching off makes the service leave
 * the server and stop itself.
 */
package com.qihoo360.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.google.gson.JsonObject;
import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.GeneralSettingsActivity;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

/** Push news (settings → 接收推送): the service keeps a connection to the push server and notifies pushed news. */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void pushOnAndOff() throws Exception {
        final Servers s = Harness.startServers();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GeneralSettingsActivity settings = Device.openSettings(main);
        CheckBox ring = (CheckBox) settings.findViewById(R.id.receive_push_ring_switch);
        CheckBox vibrate = (CheckBox) settings.findViewById(R.id.receive_push_viberate_switch);

        // off: ring and vibrate go off with it; on again: the service is asked to open the push connection
        settings.findViewById(R.id.receive_push_notifications).performClick();
        assertFalse(ring.isEnabled() || ring.isChecked() || vibrate.isChecked());
        assertEquals(MessengerService.ACTION_CLOSE_PUSH_NEWS, shadowOf(app).getNextStartedService().getAction());
        settings.findViewById(R.id.receive_push_notifications).performClick();
        settings.findViewById(R.id.receive_push_viberate).performClick();
        // With vibrate on and ring off, the notification defaults below must be vibrate only.
        assertTrue(vibrate.isChecked() && !ring.isChecked());
        // Started-service intents are taken in order; the close one was consumed above, so this is
        // the open one.
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals(MessengerService.ACTION_OPEN_PUSH_NEWS, open.getAction());

        ServiceController<MessengerService> service = Robolectric.buildService(MessengerService.class, open).create()
                .startCommand(0, 1);
        String guid = UriUtil.getGuid(app);
        // The service must register its guid with the push server within the given time before
        // anything is sent.
        assertTrue(s.push.awaitClient(guid, 10000));

        JsonObject item = s.news.channelNews("domestic", "").get(0);
        final String url = item.get("u").getAsString();
        s.push.send(guid, item.toString());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Harness.waitUntil("the push notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == 1;
            }
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(item.get("t").getAsString(), shadowOf(n).getContentTitle().toString());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
        Intent read = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(url, ((News) read.getSerializableExtra("news")).getU());
        // The url recorded in the push queue is what keeps the same item from being notified
        // twice.
        assertTrue(SharePreferenceUtil.getPushMsgQueue(app).contains(url));
        assertTrue(s.push.awaitAcks(guid, 1, 10000));
        // the same news again: acknowledged, but already in the queue, so not notified twice
        s.push.send(guid, item.toString());
        assertTrue(s.push.awaitAcks(guid, 2, 10000));
        // Pending work is let finish before counting, so a late second notification would still be
        // seen.
        Harness.settle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // switched off in the settings: the service disconnects
        settings.findViewById(R.id.receive_push_notifications).performClick();
        // The close intent from the third click goes to the same service instance with start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Harness.waitUntil("the push client to leave", new Callable<Boolean>() {
            public Boolean call() {
                return s.push.clients().isEmpty();
            }
        });
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
