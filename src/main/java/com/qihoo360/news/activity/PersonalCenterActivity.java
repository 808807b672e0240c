package com.qihoo360.news.activity;

import android.view.View;

/**
 * 个人中心 Activity
 */
public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Click handler that ignores every click; the class has no other members.
	 */
	@Override
	public void onClick(View v) {
	}

}
