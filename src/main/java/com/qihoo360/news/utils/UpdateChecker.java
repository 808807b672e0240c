/*
 * Asks the server for update info and, when it reports a newer version code, hands it to
 * UpdateApkHelper to prompt for download. startCheck sets the checking state and fires two tasks.
 * The callback then decides what to do and clears the state, and the listener hears both changes.
 * Auto mode stays silent when up to date or on failure, and it skips the prompt on mobile data.
 * Manual mode always prompts and otherwise shows a toast.
 */
package com.qihoo360.news.utils;

import android.app.Activity;

import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.UpdateInfo;
import com.qihoo360.news.task.GetInterestsTask;
import com.qihoo360.news.task.GetUpdateInfoTask;

import java.util.Calendar;

public class UpdateChecker {
	private Activity mActivity;
	private boolean mIsChecking=false;
	private boolean mIsAuto=true; // false表示toast
	private OnCheckStateChangeListener mOnCheckStateChangeListener;
	private long requestTime;
	public UpdateChecker(Activity activity, boolean auto){
		mActivity=activity;
		mIsAuto=auto;
	}
	public void setChecking(boolean isChecking){
		this.mIsChecking=isChecking;
		if(mOnCheckStateChangeListener!=null){
			mOnCheckStateChangeListener.onCheckStateChange(isChecking);
		}
	}
	public boolean isChecking(){
		return mIsChecking;
	}
	public void startCheck(){
		setChecking(true);
		new GetInterestsTask(mActivity).exe();
		new GetUpdateInfoTask(mActivity, onNetRequestListener).exe();
	}
	private UriUtil.OnNetRequestListener<UpdateInfo> onNetRequestListener = new UriUtil.OnNetRequestListener<UpdateInfo>() {
		@Override
		public void onNetRequest(UpdateInfo info){
			if(info!=null){
				// Set only on a non-null response, so isRequested reflects successful responses
				// only.
				requestTime = System.currentTimeMillis();
				int versionCode = BaseUtil.getVersionCode(mActivity);
				// A local version code of 0 or less never prompts and falls to the "newest
				// version" branch.
				if(versionCode>0 && info.getVersionCode()>versionCode){
					if(!BaseUtil.isNetTypeMobile(mActivity)||!mIsAuto){
						UpdateApkHelper updateApk = new UpdateApkHelper(
								mActivity, info);
						updateApk.confirmUpdate();
					}
				} else {
					if (!mIsAuto) {
						ToastHelper.getInstance(mActivity).toast(
								R.string.update_newest_version);
					}
				}
			} else {
				if (!mIsAuto) {
					ToastHelper.getInstance(mActivity).toast(R.string.net_err);
				}
			}
			setChecking(false);
		}
	};
	public void setOnCheckStateChangeListener(OnCheckStateChangeListener l){
		mOnCheckStateChangeListener=l;
	}
	public boolean isRequested(){
		// Compares the DAY_OF_YEAR of now and of the last response; before any response it returns
		// false.
		if(requestTime!=0){
			Calendar calendar=Calendar.getInstance();
			int cDay=calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTimeInMillis(requestTime);
			int rDay=calendar.get(Calendar.DAY_OF_YEAR);
			if(cDay==rDay){
				return true;
			}
		}
		return false;
	}
	public interface OnCheckStateChangeListener{
		public void onCheckStateChange(boolean isChecking);
	}
}
