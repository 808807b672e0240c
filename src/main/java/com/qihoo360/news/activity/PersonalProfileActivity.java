/*
 * Lets a signed-in user edit their nickname, gender, signature and avatar, and sends each change
 * to the server through tasks. onCreate takes the user from the "user" extra and copies its
 * editable fields into a snapshot (preQihooUser). initView then fills the widgets. The text
 * watchers and the gender dialog write into qihooUser and show the ok button only while it differs
 * from the snapshot. Ok sends the nickname and profile requests, and the photo path runs capture
 * or pick, then crop, then upload. Each successful reply saves the user JSON, refreshes the
 * snapshot and sets isChanged, which makes onDestroy run AfterLoginTask.
 */
package com.qihoo360.news.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.model.AccountResponseBean;
import com.qihoo360.news.model.FieldsData;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.AfterLoginTask;
import com.qihoo360.news.task.GetChangeNickNameTask;
import com.qihoo360.news.task.GetChangePhotoTask;
import com.qihoo360.news.task.GetChangeProfileTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.TakePictrueUtils;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.DialogView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PersonalProfileActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Name of the scratch image that getPhotoFile deletes and recreates on every call, so capture
	 * and crop always start from an empty file.
	 */
	public static final String PHOTOFILE_NAME = "photo.jpg";
	/**
	 * Target file handed to the camera with request code 1; onActivityResult reads it back under
	 * that code.
	 */
	private File tempFile;
	/**
	 * Working copy of the user: watchers and gender clicks change it live, every task is sent with
	 * it, and it is saved to preferences after a success.
	 */
	private LoginUser qihooUser;
	private DialogView photoDialogView;
	private DialogView sexDialogView;
	private EditText edit_text_nick_name;
	private EditText edit_text_signature;
	ProgressDialog progressDialog;
	private TextView text_view_gender;
	private ImageView img_item_head;
	/**
	 * Most recent decoded picture from capture, gallery or crop; changePhoto uploads whatever is
	 * held here.
	 */
	private Bitmap bitmap;
	private View night_mode;
	/**
	 * Set only after a server reply with errno "0"; onDestroy reads it. It shares its name with
	 * the isChanged() method, which instead compares the pending edits.
	 */
	boolean isChanged = false;
	
	private View ok;
	/**
	 * Baseline of the last saved nickname, sex and sign, refreshed by initPreLogin after every
	 * success; the ok button and both submit methods compare against it.
	 */
	private LoginUser preQihooUser=new LoginUser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_profile);
		// A missing extra ends the activity before any view is touched.
		Serializable userObj = getIntent().getSerializableExtra("user");
		if (userObj == null) {
			finish();
			return;
		}
		if (userObj instanceof LoginUser) {
			qihooUser = (LoginUser) userObj;
			if(qihooUser!=null){
				initPreLogin();
			}
			if (qihooUser == null)
				finish();
		}
		initView();
	}

	/**
	 * A null nickname or sign leaves the snapshot's previous value in place rather than clearing
	 * it; the head picture is never copied, so avatar changes do not affect the ok button.
	 */
	private void initPreLogin() {
		
		if(qihooUser.getNickname()!=null){
			preQihooUser.setNickname(qihooUser.getNickname());
		}
		preQihooUser.setSex(qihooUser.getSex());
		if(qihooUser.getSign()!=null){
			preQihooUser.setSign(qihooUser.getSign());
		}
		
	}


	/**
	 * True if exactly one of the pair is null, or nickname or sign differ under isStringEqual, or
	 * sex differs; e.g. snapshot sign null and edited sign "" count as equal.
	 */
	private boolean isChanged(){
		return (qihooUser!=null&&preQihooUser==null)||(qihooUser==null&&preQihooUser!=null)
				||(qihooUser!=null&&preQihooUser!=null&&(!isStringEqual(qihooUser.getNickname(), preQihooUser.getNickname())
						||!isStringEqual(qihooUser.getSign(), preQihooUser.getSign())||qihooUser.getSex()!=preQihooUser.getSex()));
	}
	 
	/**
	 * Null and "" are treated as the same; otherwise the match is exact, so "Tom " and "Tom"
	 * differ.
	 */
	public boolean isStringEqual(String one,String two){
		return  (TextUtils.isEmpty(one)&&TextUtils.isEmpty(two))||((!TextUtils.isEmpty(one))&&(!TextUtils.isEmpty(two))&&one.equals(two));
	}

	/**
	 * Runs after each edit, so typing the original text back hides the button again.
	 */
	private void showOkButton() {
		if (isChanged()) {
			ok.setVisibility(View.VISIBLE);
		} else {
			ok.setVisibility(View.INVISIBLE);
		}

	}

	private void initView() {
	    night_mode=findViewById(R.id.night_mode);
		findViewById(R.id.lay_change_photo).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
		text_view_gender = (TextView) findViewById(R.id.text_view_gender);
		text_view_gender.setOnClickListener(this);
		edit_text_nick_name = (EditText) findViewById(R.id.edit_text_nick_name);
		// Every keystroke writes the whole field into qihooUser before the comparison.
		edit_text_nick_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String nickName = s.toString();
				qihooUser.setNickname(nickName);
				showOkButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit_text_signature = (EditText) findViewById(R.id.edit_text_signature);
		img_item_head = (ImageView) findViewById(R.id.img_item_head);
		setHeadBitmap(qihooUser.getHead_pic());
		// The watcher is already attached here, so this setText fires onTextChanged with the same
		// nickname; the button stays hidden because it equals the snapshot.
		edit_text_nick_name.setText(qihooUser.getNickname());
		// Code 1 and code 2 get their own labels and any other code gets the default label;
		// changeProfile parses these exact labels back into codes.
		String gender = "未知";
		if (qihooUser.getSex() == 1) {
			gender = "男";
		} else if (qihooUser.getSex() == 2) {
			gender = "女";
		}
		text_view_gender.setText(gender);
		// Set before its watcher is attached, so loading the signature triggers no callback.
		edit_text_signature.setText(qihooUser.getSign());
		edit_text_signature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				qihooUser.setSign(s.toString());
				showOkButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setHeadBitmap(String pic_url) {
		img_item_head.setTag(pic_url);
		ImageLoad instence = ImageLoad.getInstence();
		instence.loadBitmap(this, pic_url, new ImageCallback(img_item_head),
				1, true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_gender:
			// Built once and reused; getSexDialogView routes the dialog's rows back to this
			// onClick.
			if (sexDialogView == null) {
				sexDialogView = new DialogView(this, getSexDialogView());
			}
			sexDialogView.setGravity(Gravity.CENTER);
			sexDialogView.showDialog();
			break;
		// These rows live inside the sex dialog, which is why the dialog is assumed to exist here.
		case R.id.lay_sex_male:
			text_view_gender.setText("男");
			qihooUser.setSex(1);
			sexDialogView.disMissDialog();
			showOkButton();
			break;
		case R.id.lay_sex_female:
			text_view_gender.setText("女");
			qihooUser.setSex(2);
			sexDialogView.disMissDialog();
			showOkButton();
			break;
		// Both requests are attempted; each checks its own field against the snapshot.
		case R.id.ok:
			chage();
			break;
			
		case R.id.lay_change_photo:
			if (photoDialogView == null) {
				photoDialogView = new DialogView(this, getPhotoDialogView());
				photoDialogView.setGravity(Gravity.CENTER);
			}
			photoDialogView.showDialog();
			break;
		case R.id.back:
			finish();
			break;
		// Request code 1: a fresh temp file becomes the camera's output.
		case R.id.lay_camera_pictrue:
			photoDialogView.disMissDialog();
			tempFile = getPhotoFile(getApplicationContext());
			startActivityForResult(TakePictrueUtils.getTakePickIntent(tempFile),
					1);
			break;
		// Request code 2: pick any image from external media.
		case R.id.lay_gallery_pictrue:
			photoDialogView.disMissDialog();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
			break;
		}
	}
	
	/**
	 * A validation failure in one part returns only from that part, so a rejected nickname does
	 * not stop the profile request.
	 */
	private void chage() {
		changeNickName();
		
		changeProfile();
	}

	private void changeProfile() {
		FieldsData fieldsData = new FieldsData();
		// Sex is read back from the label text, not from qihooUser; a label outside the three
		// known ones aborts with a toast.
		String sex = text_view_gender.getText().toString();
		if (sex.trim().equals("男")) {
			fieldsData.setSex(1);
		} else if (sex.trim().equals("女")) {
			fieldsData.setSex(2);
		}else if (sex.trim().equals("未知")){
			fieldsData.setSex(0);
		}else{
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_sex);
			return;
		}
		String sign= edit_text_signature.getText().toString();
		if(TextUtils.isEmpty(sign)){
			sign="";
		}
		// Signatures longer than 200 characters are refused before anything is sent.
		if(sign.length()>200){
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_sign);
			return;
		}
		fieldsData.setSign(sign);
		// Sends only when sex or sign differs from the snapshot; with snapshot sign null,
		// "".equals(null) is false, so an empty sign is still sent.
		if(fieldsData.getSex()!=preQihooUser.getSex()||!fieldsData.getSign().equals(preQihooUser.getSign())){
			Gson gson = new Gson();
			String json = gson.toJson(fieldsData);
			// qihooUser is updated before the task is built so the request carries the new values.
			qihooUser.setSex(fieldsData.getSex());
			qihooUser.setSign(fieldsData.getSign());
			GetChangeProfileTask changeProfileTask =
					new GetChangeProfileTask(getApplicationContext(), qihooUser, json,
							new UriUtil.OnNetRequestListener<AccountResponseBean>() {

								@Override
								public void onNetRequest(
										AccountResponseBean t) {
									dissmissProgress();
									if(t!=null){
										// Errno "1042" goes to login; "0" saves, hides ok and
										// refreshes the snapshot; "60000" and anything else show
										// error toasts. A null reply only dismisses the progress.
										if(t.getErrno().equals("1042")){
											BaseUtil.goLoginActivity(PersonalProfileActivity.this);
									
									}else if(t.getErrno().equals("0")){
										isChanged=true;
										ToastHelper.getInstance(getApplicationContext()).toast(R.string.succ_change);
										SharePreferenceUtil.saveUserInfo4Qihoo(getApplicationContext(), BaseUtil.toJson(qihooUser));
										hideOkButton();
										initPreLogin();
									}else if(t.getErrno().equals("60000")){
										ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_change_too_much);
									}else{
										ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_change);
									}
								}

							}
							}
							);
			// The callback dismisses this progress dialog and hides the keyboard.
			showProgress();
			changeProfileTask.exe();
		}
		
	}

	private void hideOkButton() {
		ok.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Held in a field so the reply callback stores the same text that was validated.
	 */
	private String nickName="";
	private void changeNickName() {
		nickName = edit_text_nick_name.getText().toString();
		// The trimmed text is compared with the snapshot; an unchanged name sends nothing.
		if(!nickName.trim().equals(preQihooUser.getNickname())){
			if(BaseUtil.isConSpeCharacters(nickName)){
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_nickname_special);
				return;
			}
			
			// Names starting with "360U" are refused.
			if(nickName.startsWith("360U")){
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_nickname_start);
				return;
			}
			try {
				// The limit counts GBK bytes: seven Chinese characters at two bytes each give 14
				// and pass, eight give 16 and fail; 14 ASCII letters pass. If GBK is unsupported,
				// the length check is skipped.
				byte[] bytes = nickName.getBytes("GBK");
				if(bytes.length>14){
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_nickname_length);
					return;
				}
			} catch (UnsupportedEncodingException e) {
				
				
			}
			qihooUser.setNickname(nickName);
			GetChangeNickNameTask changeNickNameTask = new GetChangeNickNameTask(getApplicationContext(), qihooUser, new UriUtil.OnNetRequestListener<AccountResponseBean>() {
				
				@Override
				public void onNetRequest(AccountResponseBean t) {
				    dissmissProgress();
					
					
					if(t!=null){
						if(t.getErrno().equals("0")){
							isChanged=true;
							ToastHelper.getInstance(getApplicationContext()).toast(R.string.succ_change);
							qihooUser.setNickname(nickName);
							SharePreferenceUtil.saveUserInfo4Qihoo(getApplicationContext(), BaseUtil.toJson(qihooUser));
							hideOkButton();
							initPreLogin();
						}else if(t.getErrno().equals("5016")||t.getErrno().equals("1042")){
							BaseUtil.goLoginActivity(PersonalProfileActivity.this);
						}else if(t.getErrno().equals("260")){
							ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_nickname_exit);
						}else if(t.getErrno().equals("60000")){
							ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_change_too_much);
						}else{
							ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_change);
						}
					}
				}
			});
			showProgress();
			changeNickNameTask.exe();
		}
	}
	/**
	 * Called only from onDestroy, after at least one successful change.
	 */
	private void updateQihooLogin() {
		AfterLoginTask afterLoginTask = new AfterLoginTask(getApplicationContext(),null,qihooUser);
		afterLoginTask.tagChanged();
		afterLoginTask.exe();
	}
	

	/**
	 * Inflates the photo dialog and wires its camera and gallery rows to onClick.
	 */
	private View getPhotoDialogView() {
		View dialog_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.layout_change_photo_dialog, null);
		dialog_view.findViewById(R.id.lay_camera_pictrue).setOnClickListener(
				this);
		dialog_view.findViewById(R.id.lay_gallery_pictrue).setOnClickListener(
				this);
		return dialog_view;
	}

	private View getSexDialogView() {
		View dialog_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.layout_change_sex_dialog, null);
		dialog_view.findViewById(R.id.lay_sex_male).setOnClickListener(this);
		dialog_view.findViewById(R.id.lay_sex_female).setOnClickListener(this);
		return dialog_view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result: if the temp file decodes, the bitmap is kept and a crop is started with
		// request code 3; otherwise nothing follows.
		case 1:
			if (tempFile != null && tempFile.exists()) {
				String path = tempFile.getAbsolutePath();
				Bitmap mBitmap = ImageToSdcard.getBitmapFromPath(path,
						1);
				if (mBitmap != null) {
					bitmap = mBitmap;
					Intent intent = TakePictrueUtils.getCropIntent(tempFile, 0,
							0);
					startActivityForResult(intent, 3);
				}
			}
			break;

		// Gallery result: the Uri is resolved to a file path through MediaColumns.DATA. The image
		// is copied into the scratch file so the crop works on the copy, falling back to the
		// original path if the copy fails.
		case 2:
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String path = cursor.getString(cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA));
							Bitmap mBitmap = ImageToSdcard.getBitmapFromPath(
									path, 1);
							cursor.close();
							if (mBitmap != null) {
								bitmap = mBitmap;
							} else {
								return;
							}
							File dFile = getPhotoFile(getApplicationContext());
							if (!BaseUtil.copyFile(new File(path), dFile)) {
								dFile = new File(path);
							}
							Intent intent = TakePictrueUtils.getCropIntent(
									dFile, 0, 0);
							startActivityForResult(intent, 3);

						}
					}
				}
			}
			break;
		// Crop result: an image found through the returned Uri replaces bitmap; otherwise the
		// bitmap from the earlier step stays. The upload runs only when resultCode is -1
		// (RESULT_OK).
		case 3:
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String path = cursor.getString(cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA));
							Bitmap mBitmap = ImageToSdcard.getBitmapFromPath(
									path, 1);
							cursor.close();
							if (mBitmap != null) {
								bitmap = mBitmap;
							}
						}

					}
				}
			}
			if (resultCode == -1) {
				changePhoto();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the held bitmap. On "0" a placeholder drawable is shown while the new URL from the
	 * reply is saved and then loaded.
	 */
	private void changePhoto() {
		GetChangePhotoTask changePhotoTask = new GetChangePhotoTask(
				getApplicationContext(), qihooUser, bitmap,
				new UriUtil.OnNetRequestListener<AccountResponseBean>() {

					@Override
					public void onNetRequest(AccountResponseBean t) {
						dissmissProgress();
						if(t==null){
							return;
						}
						
						if(t.getErrno().equals("60000")){
							ToastHelper.getInstance(getApplicationContext()).toast(R.string.erro_change_too_much);
						}else 
						if (t.getErrno().equals("5016")||t.getErrno().equals("1042")) {
							BaseUtil.goLoginActivity(PersonalProfileActivity.this);

						} else if (t.getErrno().equals("0")) {
							img_item_head.setImageResource(R.drawable.image_touxiang);
							isChanged=true;
							qihooUser.setHead_pic(t.getHead_shot());
							SharePreferenceUtil.saveUserInfo4Qihoo(getApplicationContext(), BaseUtil.toJson(qihooUser));
							setHeadBitmap(t.getHead_shot());
							ToastHelper.getInstance(getApplicationContext())
									.toast(R.string.success_change_photo);
							initPreLogin();
						} else {
							ToastHelper.getInstance(getApplicationContext())
							.toast(R.string.erro_change);
						}

					}
				});
		showProgress();
		changePhotoTask.exe();
	}

	/**
	 * The dialog is created once and reshown afterwards.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog
					.show(this, "", "正在上传");

		} else {
			progressDialog.show();
		}
	}

	private void dissmissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		hideSoft();
	}

	/**
	 * Uses Constants.SD_APP_DIR when BaseUtil.isMounted() is true, otherwise the app cache dir.
	 * Any old file is deleted and an empty one created; an IOException is only printed and the
	 * File is still returned.
	 */
	private File getPhotoFile(Context context) {
		File file = null;
		if (BaseUtil.isMounted()) {
			String path = Constants.SD_APP_DIR;
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			file = context.getCacheDir();
		}
		File phtoFile = new File(file, PHOTOFILE_NAME);
		if (phtoFile.exists()) {
			phtoFile.delete();
		}
		try {
			phtoFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return phtoFile;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		switchNightMode();
	}
	
	/**
	 * Shows or hides the overlay view on every resume, following the stored night-mode preference.
	 */
	private void switchNightMode(){
        boolean nightMode=SharePreferenceUtil.isNightmMode(getApplicationContext());
        if(nightMode){
           night_mode.setVisibility(View.VISIBLE);
        }else{
           night_mode.setVisibility(View.GONE);
        }
    }
	

	
	@Override
	protected void onDestroy() {
		if(isChanged){
			updateQihooLogin();
		}
		super.onDestroy();
	}
	
	/**
	 * Closes the keyboard for the whole window using the decor view's token.
	 */
	private void hideSoft(){
		 InputMethodManager imm = (InputMethodManager) getSystemService(
		 Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken(), 0);
	}
}
