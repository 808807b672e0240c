/*
 * Lists installed apps that can share plain text, restricted to a fixed whitelist, or opens the
 * system chooser directly. getShareAppList asks getShareApps for every activity handling
 * ACTION_SEND text/plain and takes the whitelist from getDefaultApps. For each whitelist entry it
 * copies every resolved activity whose class name starts with that entry's prefix into a new
 * AppInfo, carrying the resolved package, class and icon plus the whitelist's display name.
 * Results follow whitelist order, not resolver order.
 */
package com.qihoo360.news.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.activity.wxapi.WxUtil;
import com.qihoo360.news.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Each entry pairs an activity class-name prefix with a display name; list order becomes the
     * order of the share list.
     */
    private static ArrayList<AppInfo> getDefaultApps() {

        ArrayList<AppInfo> APPS  ;
        APPS = new ArrayList<AppInfo>();
        AppInfo weibo= new AppInfo("com.sina.weibo.EditActivity","微博");
        AppInfo weixin= new AppInfo("com.tencent.mm.ui.tools.ShareImgUI","微信");
        AppInfo mms= new AppInfo("com.android.mms","短信");
        AppInfo email= new AppInfo("com.android.email","电子邮箱");
        AppInfo qzone= new AppInfo("com.qzone","QQ空间");
        AppInfo mobileqq= new AppInfo("com.tencent.mobileqq.activity.JumpActivity","手机QQ");
        AppInfo pcQQ= new AppInfo("com.tencent.mobileqq.activity.qfileJumpActivity","PC版QQ");
        AppInfo wblog= new AppInfo("com.tencent.WBlog","腾讯微博");
        AppInfo renren= new AppInfo("com.renren.mobile.android","人人");
        AppInfo line= new AppInfo("jp.naver.line.android","连我");
        AppInfo yixin= new AppInfo("im.yixin.activity.share.ShareToSessionActivity","易信");
        AppInfo yixinCircle= new AppInfo("im.yixin.activity.share.ShareToSnsActivity","易信朋友圈");
        AppInfo fection= new AppInfo("cn.com.fection","飞信");
        AppInfo laiwang= new AppInfo("com.alibaba.android.babylon.biz.im","来往");
        AppInfo laiwangStatus= new AppInfo("com.alibaba.android.babylon.biz.home","来往动态");
        AppInfo momo= new AppInfo("com.immomo.momo","陌陌");
        AppInfo evernote= new AppInfo("com.evernote","印象笔记");
        AppInfo xueqiu= new AppInfo("com.xueqiu.android.view","雪球");
        AppInfo xueqiuChat= new AppInfo("com.xueqiu.android.message","雪球聊天");
         AppInfo bluetooth = new AppInfo("com.android.bluetooth","蓝牙");
        // Weibo and WeChat are offered through the system share only when WbUtil or WxUtil report
        // no key or app id.
        if(!WbUtil.hasWbAppKey()){
            APPS.add(weibo);
        }
        if(!WxUtil.hasWxAppId()){
            APPS.add(weixin);
        }
        APPS.add(mms);
        APPS.add(email);
        APPS.add(qzone); 
        APPS.add(mobileqq);
        APPS.add(pcQQ);
        APPS.add(wblog);
        APPS.add(renren);
        APPS.add(line); 
        APPS.add(yixin);
        APPS.add(yixinCircle);
        APPS.add(fection);
        APPS.add(laiwang);
        APPS.add(laiwangStatus);
        APPS.add(momo);
        APPS.add(evernote);
        APPS.add(xueqiu);
        APPS.add(xueqiuChat);
        APPS.add(bluetooth);
        return APPS;
    }

    /**
     * Returns null when no PackageManager is available, and an empty list when nothing handles the
     * intent.
     */
    private static List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = null;
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pManager = context.getPackageManager();
        if(pManager != null){
            mApps = pManager.queryIntentActivities(intent, 0);
        }
        return mApps;

    }

    
    public static List<AppInfo> getShareAppList(Context context){
        List<AppInfo> shareAppInfos= new ArrayList<AppInfo>();
        PackageManager packageManager = context.getPackageManager();
        ArrayList<ResolveInfo> resolveInfos= (ArrayList<ResolveInfo>) getShareApps(context);
        // A null query result yields null rather than an empty list, so callers must check for
        // both.
        if(resolveInfos==null){
            shareAppInfos=null;
        }else{
            ArrayList<AppInfo> apps = getDefaultApps();
            // Outer loop over the whitelist: one resolved activity that matches several prefixes
            // would be added once per match.
            for (AppInfo app : apps) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if(resolveInfo.activityInfo != null 
                            && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName) 
                            && !TextUtils.isEmpty(resolveInfo.activityInfo.name)){
                        Log.d("AppInfo", resolveInfo.activityInfo.name);
                        // Matching is by prefix on the activity class name, not the package; for
                        // example the prefix com.android.mms matches
                        // com.android.mms.ui.ComposeMessageActivity.
                        if (resolveInfo.activityInfo.name.startsWith(app.getAppLauncherClassName())) {
        
                            AppInfo appInfo = new AppInfo();
                            appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
                            appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
                            appInfo.setAppName(app.getAppName());
                            Drawable drawable = resolveInfo.loadIcon(packageManager);
                            // Entries whose icon fails to load are dropped entirely.
                            if (drawable != null) {
                                appInfo.setAppIcon(drawable);
                                shareAppInfos.add(appInfo);
                            }
        
                        }
                    }
                }
            }
        }
        return shareAppInfos;
    }
    
    /**
     * 启动系统分享Activity
     */
    public static void startSystemShareActivity(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
