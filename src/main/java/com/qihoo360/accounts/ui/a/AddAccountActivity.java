/*
 * Drives one account screen that swaps among three panels (login, register, SMS code) in one
 * layout. It checks input locally, then hands each request to a Login, EmailRegister,
 * DownSmsRegister or UpSmsRegister object, which reports back through the listener fields at the
 * bottom. Every network step first raises a progress dialog through showDoingDialog. The listeners
 * then close it, show an error dialog, open an image-captcha dialog that re-enters doLogin or
 * registerEmail with the captcha values, or pass the token to the abstract success handlers. Each
 * dialog opener calls closeDialogs first, so at most one tracked dialog is live at a time.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.UpSmsRegister;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.news.utils.LoginConstant;

import org.json.JSONObject;

/**
 * 360 帐号的登录/注册界面(手机号下行或上行短信注册、邮箱注册), 成功后交给子类处理
 */
public abstract class AddAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Values of add_mobile_type. Down-SMS first requests a code for the typed phone and then
     * submits it from the SMS panel. Up-SMS hides the phone field and passes only the password.
     */
    private static final int REGISTER_MOBILE_DOWN_SMS = 1;
    private static final int REGISTER_MOBILE_UP_SMS = 2;

    /**
     * Tells the captcha dialog's confirm button whether to retry doLogin or registerEmail.
     */
    private static final int CAPTCHA_FOR_LOGIN = 1;
    private static final int CAPTCHA_FOR_EMAIL_REGISTER = 2;

    /**
     * Inclusive bounds checked only in doRegister; login accepts any non-empty password. A
     * 5-character password is rejected as too short and a 21-character one as too long.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * Built once in onCreate and shared by every API object and captcha request.
     */
    private ClientAuthKey mAuthKey;
    /**
     * Shows the phone/email switch; without it, registration stays on the phone path.
     */
    private boolean mEmailEnabled;
    /**
     * Selects registerNeedActiveEmail over register for email sign-up.
     */
    private boolean mEmailNeedActive;
    private int mMobileType;
    /**
     * Decides the first panel and reverses the back-navigation order in goBack.
     */
    private boolean mStartWithRegister;
    /**
     * Current register mode, flipped by the switch; it starts false, so the phone path is the
     * default.
     */
    private boolean mRegByEmail;

    private View mLoginView;
    private View mRegisterView;
    private View mSmsCodeView;
    private View mRegPhoneLayout;
    private EditText mLoginAccount;
    private EditText mLoginPassword;
    private EditText mRegAccount;
    private EditText mRegPassword;
    private EditText mSmsCode;
    private TextView mSmsCodeTip;
    private TextView mRegSwitch;
    private View mLoginBtn;
    private View mToRegisterBtn;
    private View mRegisterBtn;
    private View mToLoginBtn;
    private View mSmsCommitBtn;
    private View mSmsResendBtn;
    private View mLoginBack;
    private View mRegisterBack;
    private View mSmsCodeBack;

    /**
     * Created lazily on first use and reused afterwards; the two SMS registrars are destroyed in
     * onDestroy if they exist.
     */
    private Login mLogin;
    private EmailRegister mEmailRegister;
    private DownSmsRegister mDownSmsRegister;
    private UpSmsRegister mUpSmsRegister;

    /**
     * Each field holds at most one live dialog; closeDialogs dismisses all three and nulls them.
     */
    private Dialog mDoingDialog;
    private Dialog mErrorDialog;
    private Dialog mCaptchaDialog;
    private ImageView mCaptchaImage;
    /**
     * Session value of the captcha image now shown. It is null while a new image loads, and the
     * confirm button refuses input while it is null.
     */
    private String mCaptchaSc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihoo_accounts_add_account_activity);

        // Parameters from the subclass hook come first. A null or empty bundle falls back to the
        // intent extras, and a final empty Bundle lets every lookup below return its default.
        Bundle param = getInitParam();
        if (param == null || param.isEmpty()) {
            param = getIntent().getExtras();
        }
        if (param == null) {
            param = new Bundle();
        }
        // Without client_auth_from, the key from QihooServiceController is used; otherwise all
        // three parts come from the bundle.
        String from = param.getString("client_auth_from");
        if (TextUtils.isEmpty(from)) {
            mAuthKey = new ClientAuthKey(QihooServiceController.getAuthKeyFrom(),
                    QihooServiceController.getAuthKeySignKey(), QihooServiceController.getAuthKeyCryptKey());
        } else {
            mAuthKey = new ClientAuthKey(from, param.getString("client_auth_sign_key"),
                    param.getString("client_auth_crypt_key"));
        }
        mEmailEnabled = param.getBoolean("add_email", false);
        mEmailNeedActive = param.getBoolean("add_email_type", false);
        mMobileType = param.getInt("add_mobile_type", REGISTER_MOBILE_DOWN_SMS);
        // Starts on register only when the login bit is clear and the register bit is set. With
        // both bits set, or neither, login comes first.
        int addType = param.getInt("add_type", LoginConstant.VALUE_ADD_ACCOUNT_LOGIN);
        mStartWithRegister = (addType & LoginConstant.VALUE_ADD_ACCOUNT_LOGIN) == 0
                && (addType & LoginConstant.VALUE_ADD_ACCOUNT_REGISTER) != 0;

        // The option fields must be read before this, since initViews sets the switch visibility
        // and register mode from them.
        initViews(param.getString("init_user"));
        showView(mStartWithRegister ? mRegisterView : mLoginView);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps dialogs from outliving the window.
        closeDialogs();
        if (mDownSmsRegister != null) {
            mDownSmsRegister.destroy();
        }
        if (mUpSmsRegister != null) {
            mUpSmsRegister.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews. The three title back
        // buttons share goBack with the hardware back key.
        if (v == mLoginBtn) {
            // Null captcha values mean a plain attempt; the captcha dialog calls doLogin again
            // with real ones.
            doLogin(null, null);
        } else if (v == mToRegisterBtn) {
            showView(mRegisterView);
        } else if (v == mRegisterBtn) {
            doRegister();
        } else if (v == mToLoginBtn) {
            showView(mLoginView);
        } else if (v == mRegSwitch) {
            mRegByEmail = !mRegByEmail;
            updateRegisterMode();
        } else if (v == mSmsCommitBtn) {
            commitSmsCode();
        } else if (v == mSmsResendBtn) {
            // The SMS panel only appears after mDownSmsRegister was created and reported success,
            // so it is non-null here. The old request is destroyed before a new one is sent.
            mDownSmsRegister.destroy();
            requestSmsCode(R.string.qihoo_accounts_dialog_doing_send_again);
        } else if (v == mLoginBack || v == mRegisterBack || v == mSmsCodeBack) {
            goBack();
        }
    }

    /**
     * Closes dialogs before finish so none stays attached to the closing window.
     */
    protected void onFinished() {
        closeDialogs();
        finish();
    }

    protected void closeDialogs() {
        dismiss(mDoingDialog);
        dismiss(mErrorDialog);
        dismiss(mCaptchaDialog);
        mDoingDialog = null;
        mErrorDialog = null;
        mCaptchaDialog = null;
    }

    /**
     * Replaces whatever dialog is open, and shows nothing once the activity is finishing.
     */
    protected void showCustomDialog(String title, String msg) {
        closeDialogs();
        if (isFinishing()) {
            return;
        }
        mErrorDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.qihoo_accounts_dialog_error_btn_confirm, null).show();
    }

    /**
     * Hook for subclasses to supply parameters. The default returns the intent extras, which
     * onCreate also uses as the fallback.
     */
    protected Bundle getInitParam() {
        return getIntent().getExtras();
    }

    /**
     * Called from the login listener after the progress dialog is closed; the subclass decides
     * what follows.
     */
    public abstract void handleLoginSuccess(UserTokenInfo info);

    public abstract void handleRegisterSuccess(UserTokenInfo info);

    /**
     * Each input is the android.R.id.edit child of a wrapper layout. Every button gets this
     * activity as its click listener through getButton.
     */
    private void initViews(String initUser) {
        mLoginView = findViewById(R.id.qihoo_accounts_login);
        mRegisterView = findViewById(R.id.qihoo_accounts_register);
        mSmsCodeView = findViewById(R.id.qihoo_accounts_register_down_sms_captcha_layout);

        mLoginBack = initTitle(mLoginView, R.string.qihoo_accounts_login_top_title);
        mRegisterBack = initTitle(mRegisterView, R.string.qihoo_accounts_register_top_title);
        mSmsCodeBack = initTitle(mSmsCodeView, R.string.qihoo_accounts_register_top_title);

        mLoginAccount = getInput(mLoginView, R.id.qihoo_accounts_login_account_layout);
        mLoginPassword = getInput(mLoginView, R.id.qihoo_accounts_login_psw_layout);
        mLoginBtn = getButton(mLoginView, android.R.id.button1);
        mToRegisterBtn = getButton(mLoginView, android.R.id.button2);

        mRegPhoneLayout = mRegisterView.findViewById(R.id.qihoo_accounts_reg_down_sms_phone_layout);
        // The same field serves phone and email; updateRegisterMode swaps its hint and input type.
        mRegAccount = getInput(mRegisterView, R.id.qihoo_accounts_reg_down_sms_phone_layout);
        mRegPassword = getInput(mRegisterView, R.id.qihoo_accounts_reg_down_sms_psw_layout);
        mRegisterBtn = getButton(mRegisterView, android.R.id.button1);
        mToLoginBtn = getButton(mRegisterView, android.R.id.button2);
        mRegSwitch = (TextView) getButton(mRegisterView, android.R.id.button3);
        mRegSwitch.setVisibility(mEmailEnabled ? View.VISIBLE : View.GONE);

        mSmsCodeTip = (TextView) mSmsCodeView.findViewById(android.R.id.text1);
        mSmsCode = getInput(mSmsCodeView, R.id.qihoo_accounts_reg_down_sms_captcha_layout);
        mSmsCommitBtn = getButton(mSmsCodeView, android.R.id.button1);
        mSmsResendBtn = getButton(mSmsCodeView, android.R.id.button2);

        // Prefills the login account only; the register fields start empty.
        if (!TextUtils.isEmpty(initUser)) {
            mLoginAccount.setText(initUser);
        }
        updateRegisterMode();
    }

    private View initTitle(View parent, int titleId) {
        ((TextView) parent.findViewById(R.id.qihoo_accounts_top_title)).setText(titleId);
        return getButton(parent, R.id.qihoo_accounts_top_back);
    }

    private EditText getInput(View parent, int layoutId) {
        return (EditText) parent.findViewById(layoutId).findViewById(android.R.id.edit);
    }

    private View getButton(View parent, int id) {
        View v = parent.findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    /**
     * Exactly one panel is visible after each call, which goBack relies on when it reads
     * visibility.
     */
    private void showView(View view) {
        mLoginView.setVisibility(view == mLoginView ? View.VISIBLE : View.GONE);
        mRegisterView.setVisibility(view == mRegisterView ? View.VISIBLE : View.GONE);
        mSmsCodeView.setVisibility(view == mSmsCodeView ? View.VISIBLE : View.GONE);
    }

    /**
     * Back always leads from the SMS panel to register. Otherwise it visits the other start panel
     * once and then exits. Started on login: register, then login, then finish. Started on
     * register: login, then register, then finish.
     */
    private void goBack() {
        if (mSmsCodeView.getVisibility() == View.VISIBLE) {
            showView(mRegisterView);
        } else if (mRegisterView.getVisibility() == View.VISIBLE && !mStartWithRegister) {
            showView(mLoginView);
        } else if (mLoginView.getVisibility() == View.VISIBLE && mStartWithRegister) {
            showView(mRegisterView);
        } else {
            onFinished();
        }
    }

    /**
     * Runs at start and on each switch. In phone mode with up-SMS the account row is hidden,
     * matching doRegister, which skips the phone check in that case.
     */
    private void updateRegisterMode() {
        if (mRegByEmail) {
            mRegAccount.setHint(R.string.qihoo_accounts_register_email_account_hint);
            mRegAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mRegSwitch.setText(R.string.qihoo_accounts_register_phone);
        } else {
            mRegAccount.setHint(R.string.qihoo_accounts_register_down_sms_account_hint);
            mRegAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            mRegSwitch.setText(R.string.qihoo_accounts_register_email);
        }
        boolean needAccount = mRegByEmail || mMobileType != REGISTER_MOBILE_UP_SMS;
        mRegPhoneLayout.setVisibility(needAccount ? View.VISIBLE : View.GONE);
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes any earlier dialog first, so the progress dialog is the only one tracked; listener
     * callbacks remove it.
     */
    private void showDoingDialog(int msgId) {
        closeDialogs();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(msgId));
        dialog.show();
        mDoingDialog = dialog;
    }

    /**
     * The user name is trimmed but the password is kept as typed, so spaces count as password
     * characters.
     */
    private void doLogin(String sc, String uc) {
        String user = mLoginAccount.getText().toString().trim();
        String password = mLoginPassword.getText().toString();
        if (TextUtils.isEmpty(user)) {
            toast(R.string.qihoo_accounts_valid_login_error_empty_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.qihoo_accounts_valid_password_error_null);
            return;
        }
        showDoingDialog(R.string.qihoo_accounts_dialog_doing_login);
        // Created once and reused, so a retry with captcha values goes to the same Login object.
        if (mLogin == null) {
            mLogin = new Login(this, mAuthKey, getMainLooper(), mLoginListener);
        }
        mLogin.login(user, password, sc, uc);
    }

    /**
     * Checks run in order: account (skipped in up-SMS phone mode), then password presence, then
     * length. The first failure shows a toast and sends nothing.
     */
    private void doRegister() {
        String account = mRegAccount.getText().toString().trim();
        String password = mRegPassword.getText().toString();
        if (mRegByEmail) {
            if (TextUtils.isEmpty(account)) {
                toast(R.string.qihoo_accounts_valid_email_error_null);
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                toast(R.string.qihoo_accounts_valid_email_error_no_email);
                return;
            }
        } else if (mMobileType != REGISTER_MOBILE_UP_SMS) {
            if (TextUtils.isEmpty(account)) {
                toast(R.string.qihoo_accounts_valid_phone_error_null);
                return;
            }
            // Needs exactly 11 digits with a leading 1; a 10-digit entry or one with a plus sign
            // fails.
            if (!account.matches("1\\d{10}")) {
                toast(R.string.qihoo_accounts_valid_phone_error_no_number);
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.qihoo_accounts_valid_password_error_null);
            return;
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            toast(R.string.qihoo_accounts_valid_password_error_length_short);
            return;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            toast(R.string.qihoo_accounts_valid_password_error_length_long);
            return;
        }

        // Email goes through registerEmail, and up-SMS sends only the password. Down-SMS requests
        // a code first and moves to the SMS panel on success.
        if (mRegByEmail) {
            registerEmail(null, null);
        } else if (mMobileType == REGISTER_MOBILE_UP_SMS) {
            showDoingDialog(R.string.qihoo_accounts_dialog_doing_register);
            if (mUpSmsRegister == null) {
                mUpSmsRegister = new UpSmsRegister(this, mAuthKey, mUpSmsListener);
            }
            mUpSmsRegister.register(password);
        } else {
            if (mDownSmsRegister == null) {
                mDownSmsRegister = new DownSmsRegister(this, mAuthKey, mDownSmsListener);
            }
            requestSmsCode(R.string.qihoo_accounts_dialog_doing_send);
        }
    }

    /**
     * Serves both the first send and a resend, and rereads both register fields each time.
     */
    private void requestSmsCode(int msgId) {
        showDoingDialog(msgId);
        mDownSmsRegister.register(mRegAccount.getText().toString().trim(), mRegPassword.getText().toString());
    }

    /**
     * Submits only the code to the DownSmsRegister that made the request; the phone and password
     * are not passed again here.
     */
    private void commitSmsCode() {
        String code = mSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(R.string.qihoo_accounts_register_down_sms_captcha_hint);
            return;
        }
        showDoingDialog(R.string.qihoo_accounts_dialog_doing_register);
        mDownSmsRegister.register(code);
    }

    /**
     * sc and uc are the captcha pair, null on the first try. The EmailRegister calls below take uc
     * before sc.
     */
    private void registerEmail(String sc, String uc) {
        showDoingDialog(R.string.qihoo_accounts_dialog_doing_register);
        if (mEmailRegister == null) {
            mEmailRegister = new EmailRegister(this, mAuthKey, getMainLooper(), mEmailListener);
        }
        String mail = mRegAccount.getText().toString().trim();
        String password = mRegPassword.getText().toString();
        if (mEmailNeedActive) {
            mEmailRegister.registerNeedActiveEmail(mail, password, uc, sc);
        } else {
            mEmailRegister.register(mail, password, uc, sc);
        }
    }

    /**
     * Builds a dialog with the captcha image above an input; tapping the image loads a new one.
     * Confirm rejects an empty entry or an image not yet loaded. Otherwise it retries the action
     * chosen by captchaFor with mCaptchaSc and the typed text.
     */
    private void showCaptchaDialog(final int captchaFor) {
        closeDialogs();
        if (isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCaptchaImage = new ImageView(this);
        mCaptchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        final EditText input = new EditText(this);
        input.setHint(R.string.qihoo_accounts_image_captcha_hint);
        layout.addView(mCaptchaImage);
        layout.addView(input);
        mCaptchaDialog = new AlertDialog.Builder(this).setTitle(R.string.qihoo_accounts_image_captcha_hint)
                .setView(layout)
                .setPositiveButton(R.string.qihoo_accounts_dialog_error_btn_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String uc = input.getText().toString().trim();
                                if (TextUtils.isEmpty(uc) || TextUtils.isEmpty(mCaptchaSc)) {
                                    toast(R.string.qihoo_accounts_image_captcha_null);
                                } else if (captchaFor == CAPTCHA_FOR_LOGIN) {
                                    doLogin(mCaptchaSc, uc);
                                } else {
                                    registerEmail(mCaptchaSc, uc);
                                }
                            }
                        })
                .setNegativeButton(R.string.qihoo_accounts_dialog_error_btn_cancel, null).show();
        // The image is fetched only after the dialog exists; until it arrives, mCaptchaSc stays
        // null.
        loadCaptcha();
    }

    /**
     * Clears mCaptchaSc first, so an old value is not paired with a new image. On success the
     * session value and decoded bitmap are set together; on error only a toast appears.
     */
    private void loadCaptcha() {
        mCaptchaSc = null;
        new Captcha(this, mAuthKey, getMainLooper(), new ICaptchaListener() {

            @Override
            public void onCaptchaSuccess(CaptchaData data) {
                mCaptchaSc = data.sc;
                mCaptchaImage.setImageBitmap(BitmapFactory.decodeByteArray(data.bytes, 0, data.bytes.length));
            }

            @Override
            public void onCaptchaError(int errorCode) {
                toast(R.string.qihoo_accounts_image_captcha_error);
            }
        }).getCaptcha();
    }

    /**
     * Type 10000 uses the server message, or the default text plus the code in brackets if it is
     * empty. Type 20016 has a fixed text, and a set of listed codes map to fixed strings. Anything
     * else gets the HTTP-error text for type 10001, or the default text, with the code appended.
     * Example: type 10001, code 404 gives the HTTP-error string followed by (404).
     */
    private String getErrorMessage(int errorType, int errorCode, String errorMsg) {
        if (errorType == 10000) {
            if (!TextUtils.isEmpty(errorMsg)) {
                return errorMsg;
            }
            return getString(R.string.qihoo_accounts_dialog_error_message_default) + "(" + errorCode + ")";
        }
        if (errorType == 20016) {
            return getString(R.string.qihoo_accounts_dialog_error_empty_captcha);
        }
        // Codes are checked before type 10001, so a listed code wins even under that type.
        int resId;
        if (errorCode == 20100) {
            resId = R.string.qihoo_accounts_dialog_error_no_network;
        } else if (errorCode == 20012) {
            resId = R.string.qihoo_accounts_dialog_error_out_of_valid_time;
        } else if (errorCode == 20017) {
            resId = R.string.qihoo_accounts_dialog_error_ssl_exception;
        } else if (errorCode == 20102) {
            resId = R.string.qihoo_accounts_dialog_error_trans_data;
        } else if (errorCode == 20103) {
            resId = R.string.qihoo_accounts_dialog_error_connect_timeout;
        } else if (errorCode == 20104) {
            resId = R.string.qihoo_accounts_dialog_error_trans_timeout;
        } else if (errorCode == 20001 || errorCode == 20002) {
            resId = R.string.qihoo_accounts_dialog_error_bad_data;
        } else if (errorCode == 20003) {
            resId = R.string.qihoo_accounts_dialog_error_no_captcha;
        } else if (errorCode == 20005) {
            resId = R.string.qihoo_accounts_dialog_error_up_reg_cannot_send;
        } else if (errorType == 10001) {
            return getString(R.string.qihoo_accounts_dialog_error_http_error) + "(" + errorCode + ")";
        } else {
            return getString(R.string.qihoo_accounts_dialog_error_message_default) + "(" + errorCode + ")";
        }
        return getString(resId);
    }

    private void showLoginError(int errorType, int errorCode, String errorMsg) {
        showCustomDialog(getString(R.string.qihoo_accounts_dialog_error_login_title),
                getErrorMessage(errorType, errorCode, errorMsg));
    }

    private void showRegisterError(int errorType, int errorCode, String errorMsg) {
        showCustomDialog(getString(R.string.qihoo_accounts_dialog_error_reg_title),
                getErrorMessage(errorType, errorCode, errorMsg));
    }

    /**
     * Receives the results of every doLogin call. Captcha demands reopen the captcha dialog in
     * login mode, which calls doLogin again with sc and uc.
     */
    private final ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            // The progress dialog is gone before the subclass acts.
            closeDialogs();
            handleLoginSuccess(info);
        }

        @Override
        public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail) {
            // showCustomDialog also closes the progress dialog as part of replacing it.
            showLoginError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onLoginNeedEmailActive(String loginEmail, String mailHostUrl) {
            // Only a dialog naming the address is shown; mailHostUrl is not used.
            showCustomDialog(getString(R.string.qihoo_accounts_dialog_error_active_title),
                    getString(R.string.qihoo_accounts_login_error_active_email, loginEmail));
        }

        @Override
        public void onRegNeedCaptcha() {
            showCaptchaDialog(CAPTCHA_FOR_LOGIN);
        }

        @Override
        public void onRegWrongCaptcha() {
            toast(R.string.qihoo_accounts_login_error_captcha);
            showCaptchaDialog(CAPTCHA_FOR_LOGIN);
        }
    };

    /**
     * Success comes in two forms. A token is passed on like a login. A mail host URL moves the
     * typed email to the login panel with an activation tip.
     */
    private final IEmailRegisterListener mEmailListener = new IEmailRegisterListener() {

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            closeDialogs();
            handleRegisterSuccess(info);
        }

        @Override
        public void onRegSuccess(String mailHostUrl) {
            // Copies the registered address into the login field so the user can sign in after
            // activating.
            String mail = mRegAccount.getText().toString().trim();
            mLoginAccount.setText(mail);
            showView(mLoginView);
            showCustomDialog(getString(R.string.qihoo_accounts_dialog_error_active_title),
                    getString(R.string.qihoo_accounts_register_email_active_tips, mail));
        }

        @Override
        public void onRegError(int errorType, int errorCode, String errorMessage) {
            showRegisterError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onRegNeedCaptcha() {
            showCaptchaDialog(CAPTCHA_FOR_EMAIL_REGISTER);
        }

        @Override
        public void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage) {
            toast(R.string.qihoo_accounts_image_captcha_error);
            showCaptchaDialog(CAPTCHA_FOR_EMAIL_REGISTER);
        }
    };

    /**
     * Drives the two-step phone flow: request success opens the SMS panel, and the same listener
     * then receives the outcome of commitSmsCode.
     */
    private final IDownSmsRegListener mDownSmsListener = new IDownSmsRegListener() {

        @Override
        public void onSMSRequestSuccess(boolean requestSmsOnly) {
            closeDialogs();
            // Shows which number the code went to and clears any code from an earlier attempt.
            mSmsCodeTip.setText(getString(R.string.qihoo_accounts_register_down_sms_captcha_your_phone,
                    mRegAccount.getText().toString().trim()));
            mSmsCode.setText("");
            showView(mSmsCodeView);
        }

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            closeDialogs();
            handleRegisterSuccess(info);
        }

        @Override
        public void onRegError(int errorType, int errorCode, String errorMessage) {
            showRegisterError(errorType, errorCode, errorMessage);
        }

        @Override
        public void onRegNeedCaptcha() {
            // This path opens no captcha dialog; only a toast follows the closed progress dialog.
            closeDialogs();
            toast(R.string.qihoo_accounts_dialog_error_commit_captcha_message_default);
        }

        @Override
        public void onRegWaitSmsTimtout() {
            toast(R.string.qihoo_accounts_dialog_error_no_captcha);
        }
    };

    /**
     * Only success and error arrive here; the mobile argument of an error is not shown.
     */
    private final IUpSmsRegListener mUpSmsListener = new IUpSmsRegListener() {

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            closeDialogs();
            handleRegisterSuccess(info);
        }

        @Override
        public void onRegError(int errorType, int errorCode, String errorMessage, String mobile) {
            showRegisterError(errorType, errorCode, errorMessage);
        }
    };
}
