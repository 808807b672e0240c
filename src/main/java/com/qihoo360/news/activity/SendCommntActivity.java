/*
 * Lets the user write a comment on a News item taken from the intent, and optionally repost it to
 * Weibo. When a Weibo user is stored, sending goes through checkWeiboToken, which first authorizes
 * through SsoHandler if the stored token is missing or no longer valid. Otherwise it calls
 * SendCommentTask directly for the account in mQihooUser, or opens login if there is neither.
 * onNetRequestListener handles the reply: on success it may repost with ShareToSinaWeiboTask,
 * builds a local Comment, returns it through setResult and finishes. afterTextChanged keeps the
 * remaining-count view and the send button in step with the text.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Comment;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.User;
import com.qihoo360.news.model.WeiboResult;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.SendCommentTask;
import com.qihoo360.news.task.ShareToSinaWeiboTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendCommntActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

	private EditText content;
	private TextView num;
	private String shortUrl;
	private News news;
	private String replyCid;
	private LoginUser mQihooUser;
	private User mWeiboUser;
	/**
	 * Holds the caller tag from the "from" extra; only FROM_DYNAMIC makes onCreate read fid and
	 * fp, which otherwise stay null and -1 but are still passed to every SendCommentTask.
	 */
	private int from;
	public static final int FROM_DYNAMIC=1;
	private String fid;
	private int fp=-1;
	
	private SsoHandler mSsoHandler;

	private CheckBox isZhuanfa;
	
	private View mengceng_night;

	private Button right_btn;
	
	/**
	 * Shows the share-success toast when the repost task reports back.
	 */
	private UriUtil.OnNetRequestListener<WeiboResult> onNetWeiboRequestListener = new UriUtil.OnNetRequestListener<WeiboResult>() {
		@Override
		public void onNetRequest(final WeiboResult res) {
			ToastHelper.getInstance(SendCommntActivity.this).toast(R.string.share_ok);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_comment);
		mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html", "all");
		mSsoHandler = new SsoHandler(this, mWeibo);
		Intent intent = getIntent();
		String text = intent.getStringExtra("text");
		shortUrl = intent.getStringExtra("shortUrl");
		replyCid = intent.getStringExtra("replyCid");
		news = (News) intent.getSerializableExtra("news");
		from=intent.getIntExtra("from", -1);
		if(from==FROM_DYNAMIC){
			fid=intent.getStringExtra("fid");
			fp=intent.getIntExtra("fp", -1);
		}
		// Without a News item the screen closes and view setup is skipped, since every send path
		// reads news.
		if (news == null) {
			finish();
		} else {
			// The link used in the repost falls back to the news item's own getU value when no
			// short URL was supplied.
			if (TextUtils.isEmpty(shortUrl)) {
				shortUrl = news.getU();
			}

			mengceng_night = findViewById(R.id.mengceng_night);
			findViewById(R.id.left_btn).setOnClickListener(this);
			right_btn = (Button) findViewById(R.id.right_btn);
			right_btn.setOnClickListener(this);

			findViewById(R.id.zhuanfa_zone).setOnClickListener(this);

			num = (TextView) findViewById(R.id.num);
			content = (EditText) findViewById(R.id.content);
			content.addTextChangedListener(this);

			mQihooUser = SharePreferenceUtil.getUserInfo4Qihoo(getApplicationContext());
			mWeiboUser = SharePreferenceUtil.getUserInfo4wb(getApplicationContext());
			isZhuanfa = (CheckBox) findViewById(R.id.isZhuanfa);
			isZhuanfa.setOnCheckedChangeListener(this);
			// With no stored Weibo user the repost box is unchecked; its listener acts only on
			// checking, so this starts no authorization.
			if (mWeiboUser == null) {
				isZhuanfa.setChecked(false);
			}

			if (!TextUtils.isEmpty(text)) {
				content.setText(text);
				// setText runs afterTextChanged, so the counter and send button reflect the
				// prefilled text before the cursor moves to the start.
				content.setSelection(0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchNightMode();
	}

	private void switchNightMode() {
		boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
		if (isNightMode) {
			mengceng_night.setVisibility(View.VISIBLE);
		} else {
			mengceng_night.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.left_btn) {
			finish();
		} else if (viewId == R.id.right_btn) {
			// A stored Weibo user takes priority: checkWeiboToken(true) sends now if the token is
			// valid, or after authorization otherwise. The text is trimmed before it is sent.
			if (mWeiboUser != null) {
				checkWeiboToken(true);
			} else if (mQihooUser != null) {
				String text = content.getText().toString().trim();
				new SendCommentTask(this, news.getNid(), news.getU(), text, replyCid,news.getN_t(), from,
						fid, fp, onNetRequestListener).exe();
			} else {
				BaseUtil.goLoginActivity(this);
			}
		} else if (viewId == R.id.zhuanfa_zone) {
			// Tapping the surrounding zone toggles the box, which fires onCheckedChanged just as a
			// direct tap would.
			isZhuanfa.performClick();
		}
	}

	/**
	 * Builds the attribution suffix for the repost, adding the app name only when that string
	 * resource is non-empty.
	 */
	private String getNewsFrom() {
		String newsFrom = "（分享自";
		String appNameString = getResources().getString(R.string.app_name);
		if (!TextUtils.isEmpty(appNameString)) {
			newsFrom += appNameString;
		}
		newsFrom += "）。";
		return newsFrom;
	}

	/**
	 * The counter shows 140 minus the trimmed length, limited to the range 0 to 140; this class
	 * does not block text longer than that.
	 */
	private static final int MAX_EDIT_LENGTH = 140;

	private UriUtil.OnNetRequestListener<Result<String[]>> onNetRequestListener = new UriUtil.OnNetRequestListener<Result<String[]>>() {

		@Override
		public void onNetRequest(final Result<String[]> result) {
			if (result != null && result.getStatus() == 0) {
				// The repost runs only after the comment succeeds and only with a valid stored
				// token, and otherwise it is skipped. For text "good", title T and link U, the
				// status is "good //【T】 U （分享自" plus the app name plus "）。".
				if (isZhuanfa.isChecked()) {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					String shareContent = content.getText().toString() + " //【" + news.getT() + "】 " + shortUrl + " "
							+ getNewsFrom();
					params.add(new BasicNameValuePair("status", shareContent));
					Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(SendCommntActivity.this);
					if (accessToken != null && accessToken.isSessionValid()) {
						params.add(new BasicNameValuePair("access_token", accessToken.getToken()));
						new ShareToSinaWeiboTask(params, onNetWeiboRequestListener).exe();
					}
				}

				// The Comment is built locally with zero diggs, the untrimmed text, the current
				// user's name and avatar and the current time; the first returned id, if there is
				// one, becomes its cid.
				ToastHelper.getInstance(SendCommntActivity.this).toast(R.string.pinglun_suc);
				Comment comment = new Comment();
				comment.setDigg("0");
				comment.setDiggok(1);
				comment.setContent(content.getText().toString());
				String name = "";
				String head = "";
				if (mWeiboUser != null) {
					name = mWeiboUser.getName();
					head = mWeiboUser.getAvatar_large();
				} else if (mQihooUser != null) {
					name = mQihooUser.getNickname();
					// An empty nickname falls back to the username.
					if (TextUtils.isEmpty(name)) {
						name = mQihooUser.getUsername();
					}
					head = mQihooUser.getHead_pic();
				}
				String time = BaseUtil.formatToFormatTime(System.currentTimeMillis());
				comment.setHead(head);
				comment.setName(name);
				comment.setPdate(time);
				String[] cids = result.getData();
				if (cids != null && cids.length > 0) {
					String cid = cids[0];
					comment.setCid(cid);
				}
				comment.setUid(UriUtil.getGuid(getApplicationContext()));
				Intent data = new Intent();
				data.putExtra("data", comment);
				setResult(RESULT_OK, data);
				finish();
			} else if (result != null && result.getStatus() == 103) {
				BaseUtil.goLoginActivity(SendCommntActivity.this);
			} else {
				ToastHelper.getInstance(SendCommntActivity.this).toast(R.string.pinglun_fail);
			}
		}

	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For 150 characters, n is 140 - 150 = -10, which is raised to 0; whitespace-only text
		// trims to length 0, so the counter shows 140 and the send button is disabled.
		int len = 0;
		try {
			String text = s.toString().trim();
			if (text != null) {
				len = text.length();
			}
			int n = MAX_EDIT_LENGTH - len;
			if (n > MAX_EDIT_LENGTH)
				n = MAX_EDIT_LENGTH;
			if (n < 0)
				n = 0;
			num.setText(String.valueOf(n));
			if (len == 0) {
				right_btn.setEnabled(false);
			} else {
				right_btn.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微博授权回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// After a result with request code 103, the stored users are read again so the next send
		// uses them; mQihooUser is reloaded only when no Weibo user is stored.
		if (requestCode == 103) {
			mWeiboUser = SharePreferenceUtil.getUserInfo4wb(getApplicationContext());
			if (mWeiboUser == null) {
				mQihooUser = SharePreferenceUtil.getUserInfo4Qihoo(getApplicationContext());
			}
		}
	}

	/**
	 * Set in onCreate before mSsoHandler is built around it.
	 */
	private WeiboAuth mWeibo;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box only verifies or obtains a token, without sending anything; unchecking
		// it does nothing.
		if (isChecked) {
			checkWeiboToken(false);
		}
	}

	private void checkWeiboToken(boolean needCmt) {
		Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(this);
		// A missing token is replaced with a new empty one before the validity check.
		if (accessToken == null) {
			accessToken = new Oauth2AccessToken();
		}
		if (accessToken == null || !accessToken.isSessionValid()) {
			mSsoHandler.authorize(new AuthDialogListener(needCmt), null);
		} else {
			if (needCmt) {
				String text = content.getText().toString().trim();
				new SendCommentTask(this, news.getNid(), news.getU(), text, replyCid, news.getN_t(), from,
						fid, fp, onNetRequestListener).exe();
			}
		}
	}

	/**
	 * Receives the Weibo authorization outcome; needSendCmt says whether to send the comment once
	 * a token is saved, and it is false for the no-argument constructor and for checks started by
	 * the checkbox.
	 */
	class AuthDialogListener implements WeiboAuthListener{
		private boolean needSendCmt = false;

		public AuthDialogListener() {
			super();
		}
		
		public AuthDialogListener(boolean needCmt) {
			needSendCmt = needCmt;
		}

		@Override
		public void onComplete(Bundle values) {
			// A valid token is saved with its expiry and uid so later checks and the repost can
			// read it back; an invalid one saves nothing and sends nothing.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				// 保存token
				SharePreferenceUtil.saveAccessToken4wb(SendCommntActivity.this, accessToken.getToken(),
						accessToken.getExpiresTime(), accessToken.getUid());
				// 发送评论
				if (needSendCmt) {
					String text = content.getText().toString().trim();
					new SendCommentTask(SendCommntActivity.this, news.getNid(), news.getU(), text, replyCid,
							news.getN_t(), from, fid, fp, onNetRequestListener).exe();
				}
			}
		}

		@Override
		public void onCancel() {
			// Cancel and error both uncheck the repost box, so no repost is tried without a token;
			// unchecking does not call checkWeiboToken again.
			isZhuanfa.setChecked(false);
			ToastHelper.getInstance(SendCommntActivity.this).toast(R.string.login_cancel);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			isZhuanfa.setChecked(false);
			ToastHelper.getInstance(SendCommntActivity.this).toast(R.string.login_err);
		}
	}
}
