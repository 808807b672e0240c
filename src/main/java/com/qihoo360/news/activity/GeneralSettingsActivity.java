/*
 * Presents a settings screen whose check boxes take their first state from SharePreferenceUtil and
 * save each change through onCheckedChanged. Each row layout handles a click by flipping its own
 * check box, so a row click and a direct tap end in the same save. Turning push off sends a close
 * action to MessengerService and disables the ring and vibrate options; turning it on enables them
 * again. The cache label first shows the stored size, then a worker thread walks
 * Constants.SD_APP_DIR, saves the new total and posts the text to the handler, which updates the
 * view on the main thread. Logout is shown only while a stored user exists; confirming it clears
 * that user's stored data and, when an account is held, detaches it through an account manager.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.news.R;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.User;
import com.qihoo360.news.service.MessengerService;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.Clear_Cache_Task;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.ManagerLoginAccount;
import com.qihoo360.news.utils.ToastHelper;

import java.io.File;

public class GeneralSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private CheckBox no_images_without_wifi_switch;
	private CheckBox auto_offline_with_wifi_switch;
	private CheckBox is_receive_pushmsg_switch;
	private CheckBox is_receive_ring_switch;
	private CheckBox is_receive_viberate_switch;
	private TextView cache_size_desc;
	/**
	 * Mirrors the push switch: read from preferences in onCreate and updated in onCheckedChanged.
	 */
	private boolean isReceiveMsg = true;
	private TextView logout;
	private TextView about;
	private TextView feedback;
	private LinearLayout ll_clear_cache;
	private LinearLayout ll_receive_push;
	private LinearLayout ll_receive_push_ring;
	private LinearLayout ll_receive_push_viberate;
	private LinearLayout ll_no_images;
	private LinearLayout ll_auto_offline;
	private TextView offline_mgr;
	private View night_mode;

	/**
	 * Created while the activity is built on the main thread, so it delivers the size text posted
	 * by countFileSize's worker thread back to that thread, where the view may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (cache_size_desc != null) {
				cache_size_desc.setText(result);
			}
		}
	};
	private User mWeiboUser;
	private LoginUser mQihooUser;
	/**
	 * Last known cache total in bytes. It is read from preferences at start and overwritten by
	 * each count; onClick offers clearing only while it is above 0.
	 */
	private long cacheSize;


	/**
	 * While this stays false, the listener's error and disconnect callbacks build a message but
	 * show nothing.
	 */
	private boolean LOGD_ENABLED = false;
	private QihooAccount account;

	/**
	 * Passed to the account manager built in showLogoutDialog. Once its service connects, it
	 * detaches whatever the account field holds, so that field must be set before the manager is
	 * created.
	 */
	private final IQihooAmListener mAmListener = new IQihooAmListener() {

		@Override
		public void onServiceError(int errorCode) {
			String message = "连接sso服务失败: " + errorCode;

			if (LOGD_ENABLED) {
				Toast.makeText(GeneralSettingsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDisconnected() {
			String message = "SSO服务已断开";

			if (LOGD_ENABLED) {
				Toast.makeText(GeneralSettingsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceConnected() {
			mAm.detachAccount(account);
		}
	};
	private QihooAccountManager mAm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_settings);

		night_mode = findViewById(R.id.night_mode);

		no_images_without_wifi_switch = (CheckBox) findViewById(R.id.no_images_without_wifi_switch);
		// Each box is checked before its listener is attached, so restoring saved state does not
		// trigger a save or a service call.
		no_images_without_wifi_switch.setChecked(SharePreferenceUtil.is2G3GnoImage(this));
		no_images_without_wifi_switch.setOnCheckedChangeListener(this);

		auto_offline_with_wifi_switch = (CheckBox) findViewById(R.id.auto_offline_with_wifi_switch);
		auto_offline_with_wifi_switch.setChecked(SharePreferenceUtil.isAutoOfflineWithWify(this));
		auto_offline_with_wifi_switch.setOnCheckedChangeListener(this);

		// Read first because it decides below whether the ring and vibrate controls start enabled.
		isReceiveMsg = SharePreferenceUtil.isReceivePushMsg(this);
		is_receive_pushmsg_switch = (CheckBox) findViewById(R.id.receive_push_notifications_switch);
		is_receive_pushmsg_switch.setChecked(isReceiveMsg);
		is_receive_pushmsg_switch.setOnCheckedChangeListener(this);
		is_receive_ring_switch = (CheckBox) findViewById(R.id.receive_push_ring_switch);
		is_receive_ring_switch.setChecked(SharePreferenceUtil.isReceivePushWithRing(getApplicationContext()));
		is_receive_ring_switch.setOnCheckedChangeListener(this);
		is_receive_viberate_switch = (CheckBox) findViewById(R.id.receive_push_viberate_switch);
		is_receive_viberate_switch.setChecked(SharePreferenceUtil.isReceivePushWithViberate(getApplicationContext()));
		is_receive_viberate_switch.setOnCheckedChangeListener(this);

		logout = (TextView) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		about = (TextView) findViewById(R.id.about);
		about.setOnClickListener(this);
		feedback = (TextView) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		offline_mgr = (TextView) findViewById(R.id.tv_offline_mgr);
		offline_mgr.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		ll_clear_cache = (LinearLayout) findViewById(R.id.clear_cache);
		ll_clear_cache.setOnClickListener(this);
		ll_receive_push = (LinearLayout) findViewById(R.id.receive_push_notifications);
		ll_receive_push.setOnClickListener(this);
		ll_receive_push_ring = (LinearLayout) findViewById(R.id.receive_push_ring);
		ll_receive_push_ring.setOnClickListener(this);
		ll_receive_push_viberate = (LinearLayout) findViewById(R.id.receive_push_viberate);
		ll_receive_push_viberate.setOnClickListener(this);
		// Keeps ring and vibrate disabled while push is off, the same rule onCheckedChanged
		// applies when push is toggled.
		if (!isReceiveMsg) {
			is_receive_ring_switch.setEnabled(false);
			is_receive_viberate_switch.setEnabled(false);
			ll_receive_push_ring.setEnabled(false);
			ll_receive_push_viberate.setEnabled(false);
		} else {
			is_receive_ring_switch.setEnabled(true);
			is_receive_viberate_switch.setEnabled(true);
			ll_receive_push_ring.setEnabled(true);
			ll_receive_push_viberate.setEnabled(true);
		}
		ll_no_images = (LinearLayout) findViewById(R.id.no_images_without_wifi);
		ll_no_images.setOnClickListener(this);
		ll_auto_offline = (LinearLayout) findViewById(R.id.auto_offline_with_wifi);
		ll_auto_offline.setOnClickListener(this);


		cache_size_desc = (TextView) findViewById(R.id.cache_size_desc);// 开启子线程异步计算 用于缓存的sdcard 文件总大小的计算
		// Shows the last saved total at once, e.g. 0 shows the cleared text, until the fresh count
		// replaces it.
		cacheSize = SharePreferenceUtil.getCacheSize(getApplicationContext());
		String result = computeSize(cacheSize);
		cache_size_desc.setText(result);

		countFileSize();

		// A stored Weibo user takes precedence: mQihooUser is loaded only when there is none, so
		// it stays null in that case and logout then clears only the Weibo info.
		mWeiboUser = SharePreferenceUtil.getUserInfo4wb(getApplicationContext());
		if (mWeiboUser == null) {
			mQihooUser = SharePreferenceUtil.getUserInfo4Qihoo(getApplicationContext());
			if (mQihooUser == null) {
				logout.setVisibility(View.GONE);
			} else {
				logout.setVisibility(View.VISIBLE);
			}
		} else {
			logout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a new thread on each call, from onCreate and again after a cache clear, and stores
	 * the fresh total in both cacheSize and preferences before posting the label text.
	 */
	private void countFileSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String inPath = Constants.SD_APP_DIR;
				File file = new File(inPath);
				cacheSize = countFile(file);
				SharePreferenceUtil.saveCacheSize(getApplicationContext(), cacheSize);
				String result = computeSize(cacheSize);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 计算文件总大小
	 */
	private long countFile(File file) {
		// Sums byte lengths recursively. A file adds its length, and a directory adds the sums of
		// its children. A null argument, a missing path or a directory whose listing returns null
		// adds 0. For example, a folder with a 300-byte file and a subfolder holding a 2048-byte
		// file gives 2348.
		long size = 0;
		if (file == null)
			return size;
		if (file.exists()) {
			if (file.isFile()) {
				size += file.length();
			} else if (file.isDirectory()) {
				File[] listFiles = file.listFiles();
				if (listFiles != null) {
					for (File fileItem : listFiles) {
						size += countFile(fileItem);
					}
				}
			}
		}
		return size;
	}

	/**
	 * 转换为B KB MB
	 */
	private String computeSize(long cacheSize) {
		// The starting text remains only for a negative size, since the branches below cover 0 and
		// above. Division is whole-number: 1536 gives 1536/1024 = 1, shown as "1KB", and 3500000
		// gives 3500000/1048576 = 3, shown as "3MB".
		String result = "计算中...";
		if (cacheSize == 0) {
			result = "已清空";
		} else if (cacheSize > 0 && cacheSize < 1024) {
			result = cacheSize + "B";
		} else if (cacheSize >= 1024 && cacheSize < 1024 * 1024) {
			result = (cacheSize / 1024) + "KB";
		} else if (cacheSize >= 1024 * 1024) {
			result = (cacheSize / (1024 * 1024)) + "MB";
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so a night-mode change made on another screen shows when the
		// user returns here.
		switchNightMode();
	}

	private void switchNightMode() {
		boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
		if (isNightMode) {
			// The night_mode view is an overlay that is shown or hidden as a whole.
			night_mode.setVisibility(View.VISIBLE);
		} else {
			night_mode.setVisibility(View.GONE);
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Runs for taps on a box and for every setChecked call that changes its state, including
		// the row clicks in onClick and the unchecking below.
		int id = buttonView.getId();

		if (id == R.id.no_images_without_wifi_switch) {

			SharePreferenceUtil.saveIs2G3GnoImage(this, isChecked);

		} else if (id == R.id.auto_offline_with_wifi_switch) {

			SharePreferenceUtil.saveIsAutoOfflineWithWify(this, isChecked);

		} else if (id == R.id.receive_push_notifications_switch) {
			// The intent action tells MessengerService whether to open or close push.
			Intent intent = new Intent(getApplicationContext(), MessengerService.class);
			isReceiveMsg = isChecked;
			if (isChecked) {
				//开启推送
				intent.setAction("ACTION_OPEN_PUSH_NEWS");
				startService(intent);
				ll_receive_push_ring.setEnabled(true);
				ll_receive_push_viberate.setEnabled(true);
				is_receive_ring_switch.setEnabled(true);
				is_receive_viberate_switch.setEnabled(true);

			} else {
				//关闭推送
				intent.setAction("ACTION_CLOSE_PUSH_NEWS");
				startService(intent);
				ll_receive_push_ring.setEnabled(false);
				ll_receive_push_viberate.setEnabled(false);
				is_receive_ring_switch.setEnabled(false);
				// Unchecking ring and vibrate fires this method again for their ids, which saves
				// false for each. Turning push back on enables them but leaves them unchecked.
				is_receive_ring_switch.setChecked(false);
				is_receive_viberate_switch.setEnabled(false);
				is_receive_viberate_switch.setChecked(false);
			}
			// Saved after the service call and the control updates, whichever way the switch went.
			SharePreferenceUtil.saveIsReceivePushMsg(getApplicationContext(), isChecked);

		} else if (id == R.id.receive_push_ring_switch) {

			SharePreferenceUtil.saveIsReceivePushWithRing(getApplicationContext(), isChecked);

		} else if (id == R.id.receive_push_viberate_switch) {

			SharePreferenceUtil.saveIsReceivePushWithViberate(getApplicationContext(), isChecked);

		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.about) {
			startActivity(new Intent(GeneralSettingsActivity.this, AboutActivity.class));
		} else if (id == R.id.feedback) {
			startActivity(new Intent(GeneralSettingsActivity.this, FeedbackActivity.class));
		} else if (id == R.id.back) {
			finish();
		} else if (id == R.id.tv_offline_mgr) {
			startActivity(new Intent(GeneralSettingsActivity.this, OfflineManageActivity.class));
		} else if (id == R.id.clear_cache) {
			// With a total of 0, meaning cleared or nothing counted, the click does nothing and no
			// dialog opens.
			if (cacheSize > 0) {

				DialogHelper dialog = new DialogHelper(this);
				dialog.setDialogTitle(R.string.dialog_hint);
				dialog.setDialogContent(R.string.dialog_clear_content);
				dialog.showDialog(new DialogHelper.OnDialogClickListener() {

					@Override
					public void onOkPressed() {

						// When the task reports done through onClearDone, countFileSize recounts
						// the directory so the label and cacheSize show what remains.
						new Clear_Cache_Task(GeneralSettingsActivity.this, new Clear_Cache_Task.ClearCallback() {
							@Override
							public void onClearDone() {
								countFileSize();
							}
						}).exe(new String[0]);
					}

					@Override
					public void onCancelPressed() {

					}
				});
			}
		} else if (id == R.id.receive_push_notifications) {

			// Flipping the box instead of saving here routes the change through onCheckedChanged,
			// so the row and the box share one save path.
			boolean flag = is_receive_pushmsg_switch.isChecked();
			is_receive_pushmsg_switch.setChecked(!flag);

		} else if (id == R.id.receive_push_ring) {

			boolean flag = is_receive_ring_switch.isChecked();
			is_receive_ring_switch.setChecked(!flag);

		} else if (id == R.id.receive_push_viberate) {

			boolean flag = is_receive_viberate_switch.isChecked();
			is_receive_viberate_switch.setChecked(!flag);

		} else if (id == R.id.no_images_without_wifi) {

			boolean flag = no_images_without_wifi_switch.isChecked();
			no_images_without_wifi_switch.setChecked(!flag);

		} else if (id == R.id.auto_offline_with_wifi) {

			boolean flag = auto_offline_with_wifi_switch.isChecked();
			auto_offline_with_wifi_switch.setChecked(!flag);

		} else if (id == R.id.logout) {
			// Guards against a click when no user is held, since logout also clears both fields.
			if (mWeiboUser != null || mQihooUser != null) {
				showLogoutDialog();
			}
		}
	}

	/**
	 * Builds the confirm dialog. Only the OK branch changes anything, and cancel leaves all stored
	 * data as it was.
	 */
	private void showLogoutDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setDialogOkBtnText(R.string.dialog_logout);
		dialog.setDialogTitle(R.string.dialog_logout_title);
		dialog.setDialogContent(R.string.dialog_logout_content);
		dialog.showDialog(new DialogHelper.OnDialogClickListener() {

					@Override
					public void onOkPressed() {
						// Each user kind is cleared only if it was loaded, so with both fields set
						// both stores are wiped.
						if (mWeiboUser != null) {
							SharePreferenceUtil.clearSinaWeiboInfo(getApplicationContext());
						}
						if (mQihooUser != null) {
							SharePreferenceUtil.clearQihooInfo(getApplicationContext());

							//清空QihooAccountManager
							account = ManagerLoginAccount.get(GeneralSettingsActivity.this);
							if (account != null) {
								mAm = new QihooAccountManager(GeneralSettingsActivity.this, mAmListener, GeneralSettingsActivity.this.getMainLooper(),
										"YOUR_CLIENT_ID",
										"YOUR_SIGN_KEY",
										"YOUR_CRYPT_KEY");
								// Runs at once, while the detach waits until the manager's service
								// connects.
								ManagerLoginAccount.clear(getApplicationContext());
							}
						}
						// Nulling both users and hiding logout keeps the screen in step with the
						// cleared storage, so the guard in onClick blocks a repeat.
						mWeiboUser = null;
						mQihooUser = null;
						logout.setVisibility(View.GONE);
						ToastHelper.getInstance(getApplicationContext()).toast(R.string.logouted);
					}

					@Override
					public void onCancelPressed() {

					}
				}
			);
	}
}
