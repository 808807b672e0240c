/*
 * Shows the app version, opens the licence, privacy and experience pages, offers a manual update
 * check, and adds a night-mode overlay. onCreate first reads the version into mVersionName and
 * puts it in the label. It then routes each link through loadInWebView, which starts Web_Activity
 * with the page address and title. It also ties an UpdateChecker to the check button, so the
 * button label follows the checking state. onResume reapplies the overlay from the stored
 * night-mode preference each time the screen returns.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.UpdateChecker;

public class AboutActivity extends BaseActivity {

	private Button mCheckButton;
	/**
	 * Stays empty if the package lookup in initVersion fails, so the version label then shows
	 * nothing.
	 */
	private String mVersionName = "";

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		initVersion();
		((TextView) findViewById(R.id.version_name)).setText(mVersionName);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				((AboutActivity) v.getContext()).onBackPressed();

			}

		});

		findViewById(R.id.about_licence).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				loadInWebView(UriUtil.getAboutUrl(), getString(R.string.about_licence_label));

			}

		});

		findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				loadInWebView(UriUtil.getAboutPrivacyUrl(), getString(R.string.about_privacy_label));

			}

		});

		findViewById(R.id.about_experience).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				loadInWebView(UriUtil.getAboutExperienceUrl(), getString(R.string.about_experience_label));

			}

		});

		final UpdateChecker updateChecker = new UpdateChecker(this, false);

		// Swaps the button label between the ongoing and idle texts as the checker reports its
		// state. mCheckButton is assigned just below, before any click can start a check.
		updateChecker.setOnCheckStateChangeListener(new UpdateChecker.OnCheckStateChangeListener() {

			public void onCheckStateChange(boolean isChecking) {

				if (isChecking) {

					mCheckButton.setText(R.string.about_check_update_ongoing_label);

				} else {

					mCheckButton.setText(R.string.about_check_update_label);

				}

			}

		});

		mCheckButton = (Button) findViewById(R.id.about_check_update);

		mCheckButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Taps while a check is already running are ignored, and exceptions from
				// startCheck are only printed.
				if (!updateChecker.isChecking()) {

					try {

						updateChecker.startCheck();

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

			}

		});

		mengceng_night = findViewById(R.id.mengceng_night);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every resume, so a night-mode change made on another screen shows when the user
		// returns here.
		switchNightMode();

	}

	private View mengceng_night;

	private void switchNightMode() {

		boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());

		if (isNightMode)

		{

			mengceng_night.setVisibility(View.VISIBLE);

		}

		else

		{

			mengceng_night.setVisibility(View.INVISIBLE);

		}

	}

	private void initVersion() {

		// Replaced by the package manager's result. On NameNotFoundException, mVersionName keeps
		// its previous value.
		PackageInfo packageInfo = new PackageInfo();

		try {

			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			mVersionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

	}

	private void loadInWebView(String uri, String title) {

		// The page address goes under the "url" extra and the label under "title".
		Intent intent = new Intent(this, Web_Activity.class);

		Bundle bundle = new Bundle();

		bundle.putString("url", uri);

		bundle.putString("title", title);

		intent.putExtras(bundle);

		startActivity(intent);

	}

}
