/*
 * Runs at most one ManualOffLineManager at a time inside a started service. The first start that
 * is not a stop request builds the manager from the channels whose ids are saved, and the listener
 * turns each manager callback into a broadcast. Both completion and interruption go through
 * finish(), which broadcasts completion, drops the manager so a later start can begin again, and
 * stops the service. A start that arrives while a manager runs is ignored unless it asks to stop.
 */
package com.qihoo360.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.ManualOffLineManager;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloads the offline channels (SharePreferenceUtil.getOfflineChannels) with ManualOffLineManager and reports by
 * broadcast: ACTION_SET_MAX_PROGRESS (max, title), ACTION_PROGRESS (progress, title), ACTION_FINISH.
 * Int extra type = 1 stops the download.
 */
public class OffLineService extends Service {

    public static final String ACTION_SET_MAX_PROGRESS = "ACTION_SET_MAX_PROGRESS";
    public static final String ACTION_PROGRESS = "ACTION_PROGRESS";
    public static final String ACTION_FINISH = "ACTION_FINISH";

    /**
     * Set when a download starts and cleared only in finish(); onStartCommand uses it to tell a
     * new start from a repeated one.
     */
    private ManualOffLineManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("type", 0) == 1) {
            if (manager != null) {
                // The service is not stopped here; it stops in finish() once the manager reports
                // onFinish or onInterrupt.
                manager.interrupt(true);
            } else {
                // Nothing is running, so a stop request simply ends the service.
                stopSelf();
            }
        } else if (manager == null) {
            manager = new ManualOffLineManager(getApplicationContext(), getOfflineChannels(), offLineListener);
            manager.start();
        }
        // The system does not restart the service if its process is killed, so an interrupted
        // download stays stopped.
        return START_NOT_STICKY;
    }

    private ArrayList<Channel> getOfflineChannels() {
        // The saved setting holds ids joined by ';', e.g. "a;c" gives ["a","c"]. The result keeps
        // the order of BaseUtil.getChannels, not the saved order, and an empty setting splits to
        // [""], which matches only a channel whose id is empty.
        List<String> ids = Arrays.asList(SharePreferenceUtil.getOfflineChannels(this).split(";"));
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Channel channel : BaseUtil.getChannels()) {
            if (ids.contains(channel.getId())) {
                channels.add(channel);
            }
        }
        return channels;
    }

    private void finish() {
        sendBroadcast(new Intent(ACTION_FINISH));
        // Clearing the manager lets the next onStartCommand create a fresh one.
        manager = null;
        stopSelf();
    }

    private ManualOffLineManager.OffLineListener offLineListener = new ManualOffLineManager.OffLineListener() {

        @Override
        public void setMaxProgress(String text, int maxProgress) {
            sendBroadcast(new Intent(ACTION_SET_MAX_PROGRESS).putExtra("max", maxProgress).putExtra("title", text));
        }

        @Override
        public void onProgressListener(String text, int progress) {
            sendBroadcast(new Intent(ACTION_PROGRESS).putExtra("progress", progress).putExtra("title", text));
        }

        @Override
        public void onFinish(int maxSum, int progressSum) {
            finish();
        }

        @Override
        public void onInterrupt(int maxSum, int progressSum) {
            finish();
        }
    };
}
