/*
 * Downloads an update APK on a background thread, shows its progress in a status-bar notification,
 * then opens the system installer. The constructor fixes where the file is saved and creates the
 * Handler. confirmUpdate shows a dialog, and its positive button builds the notification and
 * starts the download thread. The worker thread never touches views: it writes the shared progress
 * field and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR, and the Handler redraws or replaces the
 * notification. showDownloadNotification sets up the manager and views before it starts the
 * thread, so the Handler always finds them ready.
 */
package com.qihoo360.news.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.NotificationActivity;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;

/**
 * apk更新  
 * 使用说明：
 * 先new一个Helper   然后调用它的confirmUpdate()方法
 */
public class UpdateApkHelper {
	
	/**
	 * Message codes the download thread posts to mHandler; each one picks a branch of
	 * handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	
	/**
	 * Maximum of the notification progress bar; progress is a percentage, so it fits this range.
	 */
	private static final int PROGRESS_MAX = 100;
	
	/** 上下文环境*/
    private Activity mActivity;
	/** 提示信息*/
	private UpdateInfo updateInfo; 
	/** 保存apk的文件夹*/
	private String mSavePath = Constants.SD_APP_DIR + "apk/";
	/** 保存下载的apk  的文件名   */
	private String mSaveFileName = "NewsReader_0.0.1.apk";
	/** 通知栏*/
	private NotificationManager mNotifyManager;
	/** 进度条与通知*/
	private Notification mdownloadNotification;
	/**
	 * Content view of the current notification; it is rebuilt with another layout when the
	 * download ends or fails.
	 */
	private RemoteViews mdownloadRemoteView;
	
	/**
	 * Target of a tap on the notification: NotificationActivity while downloading, the installer
	 * once complete; the failure notification reuses whatever was set last.
	 */
	private PendingIntent mPendingIntent;
	
	/** 下载进度*/
	private int progress;
	/** 用于下载的线程*/
	private Thread downLoadThread;
	/** 取消下载*/
	private boolean interceptFlag = false;
	
	/** 通知栏使用的唯一标识  */
	private int UPDATE_ID = 0;
	
	/**
	 * Summary texts written into the notification; public and non-final, so other code can replace
	 * them.
	 */
	public static String STR_DOWNLOAD_COMPLETE = "下载完成";
	public static String STR_DOWNLOAD_ERR = "下载失败";
	public static String STR_DOWNLOADING = "正在下载";
	
	/** 通知栏更新界面工作 */
	private Handler mHandler;
	
	/**
	 * info must be non-null because its getters are called directly. A non-empty save path is
	 * appended to the external storage root, e.g. "/x/" gives root + "/x/". The Handler binds to
	 * the looper of the constructing thread, so build this on the UI thread.
	 */
	public UpdateApkHelper(Activity activity,UpdateInfo info ) {
        this.mActivity = activity;
		this.updateInfo = info;
		if(!TextUtils.isEmpty(info.getSaveFileName())){
			mSaveFileName = info.getSaveFileName();
		}
		if(!TextUtils.isEmpty(info.getSavePath())){
			mSavePath =  Environment.getExternalStorageDirectory().getPath() + info.getSavePath();
		}
		mHandler = new Handler() {
	        
			@Override
			public void handleMessage(Message msg) {
				
				// "HH:mm" clock text written into the time field of the rebuilt notifications.
				long currTime=System.currentTimeMillis();
				SimpleDateFormat simpleDateFormat= new SimpleDateFormat("HH:mm",Locale.getDefault());
				String time=simpleDateFormat.format(currTime);
	        	//设置通知栏界面
	        	switch (msg.what) {
	               
	            case DOWN_UPDATE:
	            	// Reads progress written by the download thread and re-posts the same object
	            	// under UPDATE_ID, which updates the existing entry.
	            	mdownloadRemoteView.setProgressBar(R.id.progress_download, PROGRESS_MAX, progress, false);
	            	mNotifyManager.notify(UPDATE_ID,mdownloadNotification);
	                break;
	            case DOWN_OVER:
	            	//安装文件
	            	File apkfile = new File(mSavePath + mSaveFileName);
	            	// If the file is missing, nothing is shown and nothing is installed.
	            	if(apkfile.exists())
	            	{
	    				mdownloadRemoteView = new RemoteViews(mActivity.getPackageName(), R.layout.notification_view);
	    				mdownloadRemoteView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
	    				mdownloadRemoteView.setTextViewText(R.id.title, mActivity.getResources().getString(R.string.app_name));
	    				mdownloadRemoteView.setTextViewText(R.id.summarise, STR_DOWNLOAD_COMPLETE);
	    				mdownloadRemoteView.setTextViewText(R.id.time, time);
	    				
		  				// 构造一个Intent打开Activity 必不可少，下载之后会使用到的安装程序
	    				Intent intent = new Intent(Intent.ACTION_VIEW);
		  				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  				intent.setDataAndType(Uri.parse("file://"+apkfile.getAbsolutePath()), "application/vnd.android.package-archive");
		  				mPendingIntent = PendingIntent.getActivity(mActivity, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	    				
	    				
	    				//系统的 Notification
						mdownloadNotification = new Notification(R.drawable.ic_launcher,STR_DOWNLOAD_COMPLETE,System.currentTimeMillis());
						// Auto-cancel removes the entry once it is tapped.
						mdownloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    				mdownloadNotification.contentIntent = mPendingIntent;
	    				mdownloadNotification.contentView = mdownloadRemoteView;
						// Same UPDATE_ID, so the completion notification replaces the progress
						// one.
						mNotifyManager.notify(UPDATE_ID , mdownloadNotification);
	    				
	    				
		    			//直接安装
		    			installApk();
	            	}
	            	
	                break;
	                
	            // The notification uses notification_view, not the progress layout; its tap target
	            // stays the NotificationActivity intent set when the download started.
	            case DOWN_ERROR:
	            	//首先最后一次更新通知栏
	            	mdownloadRemoteView = new RemoteViews(mActivity.getPackageName(), R.layout.notification_view);
    				mdownloadRemoteView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
    				mdownloadRemoteView.setTextViewText(R.id.title, mActivity.getResources().getString(R.string.app_name));
    				mdownloadRemoteView.setTextViewText(R.id.summarise, STR_DOWNLOAD_ERR);
    				mdownloadRemoteView.setTextViewText(R.id.time, time);
        				
    				//系统的 Notification
					mdownloadNotification = new Notification(R.drawable.ic_launcher,STR_DOWNLOAD_ERR,System.currentTimeMillis());
					mdownloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    				mdownloadNotification.contentView = mdownloadRemoteView;
    				mdownloadNotification.contentIntent = mPendingIntent;
					mNotifyManager.notify(UPDATE_ID , mdownloadNotification);
    				
	            	// Removes the partial file left by the failed download.
	            	deleteErrApk();
	            	ToastHelper.getInstance(activity).toast(R.string.down_err);
	            	break;
	            }
	        }
	    };
	    
	}
	
	/**
	 * 检测软件更新
	 */
	public void confirmUpdate() {
		showNoticeDialog();
	}


	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// Returns silently when the activity is closing or there is no info.
		if(mActivity.isFinishing() || updateInfo == null){
			return;
		}
		// 构造对话框，主要是部分UI
		
		
		final Dialog dialog = new Dialog(mActivity,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_update);
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText(updateInfo.getTitle());
		// Joins the update lines with newlines, then drops the last one: ["a","b"] gives "a\nb\n",
		// then "a\nb". A null or empty array leaves empty text.
		StringBuilder content = new StringBuilder();
		String[] contents = updateInfo.getUpdateContent();
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				content.append(contents[i]).append("\n");
			}
		}
		if(content.length() > 0){
			content.deleteCharAt(content.length() - 1);
		}
		((TextView)dialog.findViewById(R.id.dialog_content)).setText(content);
		dialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without mounted storage a toast is shown and no download starts, so the thread's
				// internal-storage branch runs only if storage is unmounted after this check.
				if(!BaseUtil.isMounted() ){
					ToastHelper.getInstance(mActivity).toast(R.string.sdcard_err);
				}else{
					showDownloadNotification();
				}
			}
		});
		
		dialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A tap on the overlay dismisses the dialog, like the negative button.
		dialog.findViewById(R.id.overlay_dialog).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Checked again so a dialog is never shown on an activity that is finishing.
		if(!mActivity.isFinishing()){
			dialog.show();
		}
		
	}


	/**
     * 显示下载通知栏
     */
    private void showDownloadNotification(){
    	// Nothing is set up or downloaded once the activity is finishing.
    	if(mActivity.isFinishing()){
    		return;
    	}
		// 获取通知管理器对象
    	mNotifyManager =(NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//系统的 Notification
    	mdownloadNotification = new Notification(R.drawable.ic_launcher,STR_DOWNLOADING,System.currentTimeMillis());
    	mdownloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    	
    	//进度条的remoteView对象
    	mdownloadRemoteView = new RemoteViews(mActivity.getPackageName(), R.layout.notification_download);
    	mdownloadRemoteView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
    	mdownloadRemoteView.setTextViewText(R.id.title, mActivity.getResources().getString(R.string.app_name));
    	mdownloadRemoteView.setTextViewText(R.id.summarise, STR_DOWNLOADING);
    	
		long currTime=System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("HH:mm",Locale.getDefault());
		String time=simpleDateFormat.format(currTime);
		mdownloadRemoteView.setTextViewText(R.id.time, time);
    	
    	mdownloadNotification.contentView = mdownloadRemoteView;
    	//设置通知栏按钮事件   
    	
    	Intent intent = new Intent(mActivity,NotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A tap during the download opens NotificationActivity; CLEAR_TOP closes any activities
		// above an existing instance in its task.
		mPendingIntent = PendingIntent.getActivity(mActivity, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	mdownloadNotification.contentIntent = mPendingIntent;
    	
    	// Called last, so the manager, notification and views the Handler uses exist before the
    	// thread can post.
    	downloadApk();
    }

	/**
	 * 下载apk
	 */

	private void downloadApk() {
		// Runs the blocking network and file work off the UI thread.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件的线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// A null entity counts as failure; exceptions thrown below reach the catch, which
				// also posts DOWN_ERROR.
				HttpEntity entity = HttpUtil.exeRequest(updateInfo.getApkURL());
				if(entity == null ){
	                mHandler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
                // Total size, used as the divisor of the percentage.
                long length = entity.getContentLength();
                is = entity.getContent();
                //保存文件
                if (BaseUtil.isMounted()) {
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String apkFile = mSavePath + mSaveFileName;
                    File ApkFile = new File(apkFile);
                    
                    fos = new FileOutputStream(ApkFile);
                     
                } else {
                    // mSavePath is rewritten because DOWN_OVER, installApk and deleteErrApk all
                    // build the path as mSavePath + mSaveFileName and must find the internal file.
                    mSavePath = mActivity.getFilesDir() + File.separator;
                    fos = mActivity.openFileOutput(mSaveFileName, Context.MODE_PRIVATE);
                }
                
                // count is the bytes read so far; increment is the next percentage at which a
                // redraw is posted.
                int count = 0;
                int increment = 0;
                byte[] buf = new byte[1024];
                 
                do {
                    int numread = is.read(buf);
                    // At end of stream read returns -1, and that is added to count before the loop
                    // exits.
                    count += numread;
                    //显示百分比
                    progress = (int) (count * 100L / length);
                    //更新进度
                    if (progress >= increment) {
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        increment = progress + 2;
                    }
                     
                    // End of stream posts DOWN_OVER and breaks before writing, so the -1 is never
                    // passed to write.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);

            } catch (Exception e) {
                // Any failure, including an I/O error midway, posts DOWN_ERROR, which deletes the
                // partial file.
                mHandler.sendEmptyMessage(DOWN_ERROR);
                e.printStackTrace();
            }finally{
            	
            	// Both streams are closed on every path; a failed close also posts DOWN_ERROR.
            	try {
            		if(fos != null){
            			fos.close();
            		}
            		if(is != null){
            			is.close();
            		}
				} catch (IOException e) {
	                mHandler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				}
            }

        }
    };

    /**
	 * 删除文件夹下报错的apk
	 */
	private void deleteErrApk() {
		// Uses the same path formula as the writer, so it follows the internal-storage fallback
		// too.
		File apkfile = new File(mSavePath + mSaveFileName);
		if(apkfile.exists() && apkfile.isFile()){
			apkfile.delete();
		}
	}

    /**
     * 安装apk
     * 
     */
    private void installApk() {
    	
    	// Returns without starting the installer when the file is gone.
    	File apkfile = new File(mSavePath + mSaveFileName);
        if (!apkfile.exists()) {
            return;
        }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
      intent.setDataAndType(Uri.parse("file://"+apkfile.getAbsolutePath()), "application/vnd.android.package-archive");
      
      // Starting from the application context relies on the NEW_TASK flag set above.
      mActivity.getApplicationContext().startActivity(intent);
         
    }
 
}
