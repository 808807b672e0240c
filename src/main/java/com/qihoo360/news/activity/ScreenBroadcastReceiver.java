package com.qihoo360.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.news.service.MessengerService;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

/** On screen on, starts the push connection again if the user receives push news (it may have dropped meanwhile). */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && SharePreferenceUtil.isReceivePushMsg(context)) {
            Intent service = new Intent(context, MessengerService.class);
            service.setAction(MessengerService.ACTION_OPEN_PUSH_NEWS);
            context.startService(service);
        }
    }
}
