/*
 * Presents a login screen with two routes, Weibo OAuth and a Qihoo account single sign-on service,
 * and finishes with RESULT_OK once either route succeeds. onCreate builds the Weibo SsoHandler and
 * binds QihooAccountManager, whose listener sets mAmReady as the service connects, drops or fails.
 * A Qihoo tap opens an account picker when the service lists existing accounts and otherwise the
 * add-account screen; both report back through onActivityResult. A Weibo tap authorizes, stores
 * the token, fetches the profile, then runs AfterLoginTask, after asking whether to sync local
 * data when that preference is set.
 */
package com.qihoo360.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.AfterLoginTask;
import com.qihoo360.news.task.GetUserInfoTask;
import com.qihoo360.news.utils.DemoConstant;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.ToastHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class LoginListActivity extends BaseActivity implements View.OnClickListener {
    public static final boolean LOGD_ENABLED = false;
    /**
     * Request codes that tell the two Qihoo child screens apart in onActivityResult; any other
     * code is only passed to the Weibo handler.
     */
    private static final int SELECT_ACCOUNT_REQUEST_CODE        = 1;
    private static final int LOGIN_WITH_QIHOO = 2;
    
    private View login_weibo;
    private View login_qihoo;
    private View night_mode;
    /**
     * Assigned in onCreate and used as the Context by the Weibo and profile listeners.
     */
    private Activity activity;
    private SsoHandler mSsoHandler;
    
    // 360 sso
    private QihooAccountManager mAm;
    /**
     * True only between onServiceConnected and a later disconnect or error; checked before every
     * account query.
     */
    private boolean mAmReady;
    /**
     * Filled by doCommandGetAccounts and handed whole to the picker screen as the "accounts"
     * extra.
     */
    private QihooAccount[] mQihooAccounts;
    /**
     * Reconnect budget: each disconnect decrements it and reconnects while it stays at or above
     * zero, so 3 allows three reconnects (3→2, 1, 0) and the fourth disconnect leaves it at -1
     * with no retry.
     */
    private int mAmRestart = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qihoo_login_list);

        login_weibo = findViewById(R.id.activity_login_list_weibo);
        // Without a Weibo app key the button is hidden, so loginWithWeibo cannot be reached.
        if(WbUtil.hasWbAppKey()){
            login_weibo.setVisibility(View.VISIBLE);
        }else{
            login_weibo.setVisibility(View.GONE);
        }
        login_qihoo = findViewById(R.id.activity_login_list_qihoo);
        night_mode = findViewById(R.id.night_mode);

        findViewById(R.id.btn_back).setOnClickListener(this);

        login_weibo.setOnClickListener(this);
        login_qihoo.setOnClickListener(this);
        
        initWeiboHandler();
        
        activity = this;
        
        // Binding starts here but mAmReady stays false until the listener reports a connection, so
        // a Qihoo tap before then skips the picker and opens the add-account screen.
        initSsoService();
    }
    
    /**
     * The three client strings given here are the same ones initIntent writes as client_auth
     * extras; changing one means changing both.
     */
    private void initSsoService() {
        // 初始化
        mAm = new QihooAccountManager(LoginListActivity.this, mAmListener,
                getMainLooper(), "CLIENT_AUTH_FROM",
                "CLIENT_SIGN_KEY", "CLIENT_CRYPT_KEY");
    }
    
    private void initWeiboHandler() {
        // The redirect URL and the "all" scope are sent with every authorization request made
        // through mSsoHandler.
        WeiboAuth mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(),
                "https://api.weibo.com/oauth2/default.html", "all");
        mSsoHandler = new SsoHandler(LoginListActivity.this, mWeibo);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so a night-mode change made on another screen shows on return.
        switchNightMode(SharePreferenceUtil.isNightmMode(getApplicationContext()));
    }
    
    private void switchNightMode(boolean isNightMode){
        if(isNightMode){
            night_mode.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE hides the overlay but keeps its layout space.
            night_mode.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_login_list_weibo) {
            loginWithWeibo(); 
        } else if (id == R.id.activity_login_list_qihoo) {
            loginWithQihoo();
        }else if(id == R.id.btn_back){
            finish();
        }
    }
    
    /**
     * 360帐号登录
     */
    private void loginWithQihoo() {
        String usrAccount = SharePreferenceUtil.getUsrAccount(getApplicationContext()); 
        // A null or empty stored account becomes "", so the init_user extra is never null.
        if(TextUtils.isEmpty(usrAccount)){
            usrAccount = "";
        }
        // View type 255 is the only value that enables the existing-account picker path below.
        doCommandCustomAddAccountsForSso(
                255, usrAccount);
    }
    
    /**
     * With the service ready and viewType 255, existing accounts open CustomSelectAccountsActivity
     * and the method returns early. Every other case (service not connected, no accounts, other
     * view types) falls through, after a toast where applicable, to
     * CustomAddAccountsForSsoActivity with the extras from initIntent.
     */
    private void doCommandCustomAddAccountsForSso(int viewType, String initUser) {
        if (!mAmReady) {
            Toast.makeText(LoginListActivity.this, "SSO未连接成功", Toast.LENGTH_LONG)
            .show();
        }

        if (mAmReady && viewType == 255) {
            // Refreshes mQihooAccounts from the service immediately before it is read.
            doCommandGetAccounts();
            if (mQihooAccounts.length > 0) {
                Intent intent = new Intent(LoginListActivity.this,
                        CustomSelectAccountsActivity.class);
                intent.putExtra("accounts", mQihooAccounts);
                startActivityForResult(intent, SELECT_ACCOUNT_REQUEST_CODE);
                return;
            } else {
                Toast.makeText(LoginListActivity.this, "当前没有已登录的360帐号！",
                        Toast.LENGTH_LONG).show();
            }
        }
        Intent intent = new Intent(LoginListActivity.this,
                CustomAddAccountsForSsoActivity.class);
        initIntent(intent, viewType, initUser);
        startActivityForResult(intent, LOGIN_WITH_QIHOO);
    }
    
    /**
     * Queries the service only when connected; otherwise mQihooAccounts keeps whatever it held
     * before.
     */
    private void doCommandGetAccounts() {
        if (!mAmReady) {
            Toast.makeText(LoginListActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
        } else {
            mQihooAccounts = mAm.getAccounts();
        }
    }
    
    
    /**
     * 新浪微博登录
     */
    private void loginWithWeibo() {
        // The SSO result comes back through onActivityResult, which forwards it to
        // authorizeCallBack and from there to AuthDialogListener.
        mSsoHandler.authorize(new AuthDialogListener(), null);
    }
    
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a parsed, unexpired token continues; any other result ends here with no toast.
            if (accessToken != null && accessToken.isSessionValid()) {
                // Token, expiry and uid are saved before the profile request, so they stay stored
                // even if that request fails.
                SharePreferenceUtil.saveAccessToken4wb(activity,
                        accessToken.getToken(),
                        accessToken.getExpiresTime(),
                        accessToken.getUid());
                
                // 获取用户详细信息
                new GetUserInfoTask(activity,
                    accessToken.getUid(), accessToken.getToken(), onGetWeiboInfoListener).exe();
            }
        }

        @Override
        public void onCancel() {
            ToastHelper.getInstance(activity).toast(R.string.login_cancel);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastHelper.getInstance(activity).toast( R.string.login_err);
        }
    }
    
    /**
     * Handles the Weibo profile result: null only shows an error toast, while a user leads to
     * AfterLoginTask and finishing with RESULT_OK, directly or after the sync dialog.
     */
    private UriUtil.OnNetRequestListener<User> onGetWeiboInfoListener = new UriUtil.OnNetRequestListener<User>() {

        @Override
        public void onNetRequest(final User user) {
            if (user != null) {
                /* 登陆成功的情况 */
                // 登陆成功消息反馈
                ToastHelper.getInstance(activity).toast( R.string.login_ok);
                // The getNeddSyn preference decides whether the user is asked about syncing local
                // data before finishing.
                if(!SharePreferenceUtil.getNeddSyn(activity)){
                    justFinish(user);
                }else{
                    // 询问是否需要同步本地数据        
                    DialogHelper dialog = new DialogHelper(LoginListActivity.this);
                    dialog.setDialogTitle(R.string.dialog_hint_syn);
                    dialog.setDialogContent(R.string.dialog_syn_content);
                    dialog.setDialogOkBtnText(R.string.dialog_syn_ok);
                    dialog.setDialogCancelBtnText(R.string.dialog_syn_ignore);
                    dialog.showDialog(new DialogHelper.OnDialogClickListener() {
                        @Override
                        public void onOkPressed() {
                            AfterLoginTask afterLoginTask = new AfterLoginTask(getApplicationContext(), user, null);
                            // tagSyn makes this run also sync local data; the cancel branch runs
                            // the same task without it.
                            afterLoginTask.tagSyn();
                            afterLoginTask.exe();
                            
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onCancelPressed() {
                            // 忽略同步，但是仍要同步服务器设置
                            new AfterLoginTask(getApplicationContext(), user, null).exe();
                            
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            } else {
                /* 登陆出错的情况*/
                ToastHelper.getInstance(activity).toast(R.string.login_err);
            }
        }

        /**
         * 如果不需要syn，登陆成功后的事
         */
        private void justFinish(final User user) {
            // The result is set before finish so the calling screen receives RESULT_OK.
            LoginListActivity.this.setResult(RESULT_OK);
            new AfterLoginTask(LoginListActivity.this.getApplicationContext(),
                    user, null).exe();
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Weibo handler first, since it needs it to complete SSO
        // authorization; request codes 1 and 2 are then handled below.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        switch (requestCode) {
        case SELECT_ACCOUNT_REQUEST_CODE:
            // The picker counts as success only on RESULT_OK.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        case LOGIN_WITH_QIHOO:
            // The add-account screen counts as success on any result except RESULT_CANCELED,
            // including custom result codes.
            if (resultCode != RESULT_CANCELED) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }
    
//  SSO 初始化回调
    private final IQihooAmListener mAmListener = new IQihooAmListener() {

        @Override
        public void onServiceConnected() {
            mAmReady = true;
        }

        @Override
        public void onServiceDisconnected() {
            mAmReady = false;

            String MSG = "SSO服务已断开";
            // Decrement happens before the check, so the budget is used up even by the disconnect
            // that finally stops retrying.
            mAmRestart--;
            if (mAmRestart >= 0) {
                MSG += " ... 重新尝试连接";
                mAm.reconnect();
            }
        }

        @Override
        public void onServiceError(int errorCode) {
            // Unlike a disconnect, an error neither reconnects nor uses up mAmRestart.
            mAmReady = false;

            String MSG = "连接sso服务失败: " + errorCode;
        }
    };
    
    /**
     * add_type and init_user come from the caller, the registration options come from
     * DemoConstant, and the client auth values repeat those given to QihooAccountManager.
     */
    private void initIntent(Intent intent, int viewType, String initUser) {
        intent.putExtra("add_type", viewType);
        intent.putExtra("init_user", initUser);
        intent.putExtra("add_email_type", DemoConstant.ACCOUNT_REGISTER_EMAIL_ACTIVE);
        intent.putExtra("add_email", DemoConstant.ACCOUNT_REGISTER_NEED_EMAIL);
        intent.putExtra("add_mobile_type", DemoConstant.ACCOUNT_REGISTER_MOBILE_TYPE);

        intent.putExtra("client_auth_from", "CLIENT_AUTH_FROM");
        intent.putExtra("client_auth_sign_key", "CLIENT_SIGN_KEY");
        intent.putExtra("client_auth_crypt_key", "CLIENT_CRYPT_KEY");
    }
}
