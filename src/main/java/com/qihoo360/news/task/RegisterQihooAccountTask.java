/*
 * Registers an account with a GET request. The four-argument constructor picks type "2" and sends
 * an SMS code; the three-argument one picks type "1" with an empty code. A progress dialog shows
 * while the task runs. If the first reply does not parse, one more request is sent with the URI
 * flag set to false. On success the Q and T values from the response are stored with the user data
 * before the listener gets the result and the dialog is closed.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.LoginResponseBean;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.lang.reflect.Type;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * @Description 注册奇虎帐号类
 */
public class RegisterQihooAccountTask extends BaseTask<Void, Void, LoginResponseBean> {

    private Activity context;
    private OnNetRequestListener<LoginResponseBean> onNetRequestListener;
    private ProgressDialog dialog;
    private String account;
    private String password;
    private String smscode;
    private String type;

    public RegisterQihooAccountTask(Activity context, String account, String password, String smscode, OnNetRequestListener<LoginResponseBean> listener) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.smscode = smscode;
        // Type "2" goes with an SMS code; the other constructor uses "1" and an empty code.
        this.type = "2";
        this.onNetRequestListener = listener;
    }

    public RegisterQihooAccountTask(Activity context, String account, String password, OnNetRequestListener<LoginResponseBean> listener) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.smscode = "";
        this.type = "1";
        this.onNetRequestListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown for a finishing Activity, so every dismiss below checks dialog for
        // null first.
        if (!context.isFinishing()) {
            dialog = ProgressDialog.show(context, "", "正在注册...");
        }
        super.onPreExecute();
    }

    @Override
    protected LoginResponseBean doInBackground(Void... params) {

        LoginResponseBean data = null;
        try {
            URI uri = UriUtil.getQihooRegisterUri(context, account, password, smscode, type, true);
            HttpResponse response = HttpUtil.doGetRequestWithCookieResponse(uri);
            // A null response leaves res null, which parses to null data and so leads to the
            // second attempt.
            String res = response == null ? null : EntityUtils.toString(response.getEntity());
            Gson gson = new Gson();
            Type beanType = new TypeToken<LoginResponseBean>() {
            }.getType();
            data = gson.fromJson(res, beanType);
            if (data == null) {
                // Same parameters as before, only the last flag changes to false. A null URI skips
                // the retry and leaves data null.
                URI uri1 = UriUtil.getQihooRegisterUri(context, account, password, smscode, type, false);
                if (uri1 != null) {
                    response = HttpUtil.doGetRequestWithCookieResponse(uri1);
                    // A null response here throws inside the try, and the catch turns that into a
                    // null result.
                    res = EntityUtils.toString(response.getEntity());
                    data = gson.fromJson(res, beanType);
                }
            }
            if (data != null && data.getData() != null) {
                // Q and T are read from whichever response produced data: the second one if the
                // retry ran.
                String q = BaseUtil.retrieveQFromResponse(response);
                String t = BaseUtil.retrieveTFromResponse(response);
                data.getData().setQ(q);
                data.getData().setT(t);
                // The stored user data now carries Q and T, which OperateSubscribeTask and
                // PostShareTagTask read later as cookies.
                SharePreferenceUtil.saveUserInfo4Qihoo(context, gson.toJson(data.getData()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Clears data so that a failure after parsing, for example while saving, still reports
            // null.
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(LoginResponseBean result) {
        super.onPostExecute(result);
        // The listener is called before the dialog is dismissed.
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Matches the one-argument cancel callback: it reports null and closes the dialog like the
     * overload above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(LoginResponseBean result) {
        super.onCancelled(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
