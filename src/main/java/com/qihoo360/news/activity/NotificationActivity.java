/*
 * Closes itself as soon as it is created, showing nothing.
 */
package com.qihoo360.news.activity;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
