/*
 * Base for activities that tracks time in the foreground. onResume marks the app as running and
 * notes a start time, and onPause adds the elapsed time to a stored total. onStop reports that
 * total through TongjiTask once no activity is running. The shared flag works because a newly
 * resumed activity sets it true before the previous one reaches onStop.
 */
package com.qihoo360.news.activity;

import android.support.v4.app.FragmentActivity;

import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.TongjiTask;

public class BaseActivity extends FragmentActivity {

	private long startTime;

	@Override
	protected void onResume() {
		SharePreferenceUtil.saveIsAppRunning(this, true);
		startTime = System.currentTimeMillis();
		ImageLoad.getInstence().setScrolling(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SharePreferenceUtil.saveIsAppRunning(this, false);
		
        long dTime = (System.currentTimeMillis()-startTime);
        long rTime = SharePreferenceUtil.getAppRunningTime(this);
        long appRunningTime = dTime + rTime;
        SharePreferenceUtil.saveAppRunningTime(this, appRunningTime);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// A false flag means no activity resumed after this one paused, for example when the app
		// went to the background.
		boolean isAppRunning = SharePreferenceUtil.isAppRunning(this);
		if(!isAppRunning)
		{
			String tag = "D565D8B822899494";
			long rTime = SharePreferenceUtil.getAppRunningTime(this);
			// Caps the report at one hour: 90 minutes accumulated (5,400,000 ms) is sent as
			// 3,600,000. The stored total is reset to 0 either way.
			if(rTime > 60 * 60 *1000)
				rTime = 60 * 60 *1000;
			SharePreferenceUtil.saveAppRunningTime(this, 0);
			String duration = String.valueOf(rTime);
			new TongjiTask(this,tag,null,duration,null).exe();
		}
		super.onStop();
	}
	
}
