/*
 * Changes the nickname of a logged-in user and parses the JSON reply into an AccountResponseBean
 * for the listener. The request is a GET to a URI built with the new nickname and is authenticated
 * by Q and T cookies taken from the user. Nothing is sent when the user is null or the nickname is
 * empty. The listener gets the bean after a normal run, and null when the task is cancelled or the
 * request, the reply or the parsing fails.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.AccountResponseBean;
import com.qihoo360.news.model.LoginUser;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步修改昵称任务
 * 
 */
public class GetChangeNickNameTask extends
        BaseTask<Void, Void, AccountResponseBean> {
    private Context context;
    private UriUtil.OnNetRequestListener<AccountResponseBean> onNetRequestListener;
    private LoginUser qihooUser;

    public GetChangeNickNameTask(Context context,LoginUser qihooUser,
            UriUtil.OnNetRequestListener<AccountResponseBean> onNetRequestListener) {
        this.onNetRequestListener = onNetRequestListener;
        this.context = context;
        this.qihooUser = qihooUser;
    }

    @Override
    protected AccountResponseBean doInBackground(Void... params) {
        try {
            // Without a user or a nickname there is nothing to send, so the task falls through to
            // a null result.
            if(qihooUser!= null&&!TextUtils.isEmpty(qihooUser.getNickname())){
                URI changeNickNameUri = UriUtil.getChangeNickNameUri(context,qihooUser.getNickname());
                List<String> cookie=new ArrayList<String>();
                // Each cookie is added only when its value is non-empty; a user with just Q set
                // sends only "Q=...", and one with neither sends an empty list.
                if(!TextUtils.isEmpty(qihooUser.getQ())){
                    cookie.add("Q="+qihooUser.getQ());
                }
                if(!TextUtils.isEmpty(qihooUser.getT())){
                    cookie.add("T="+qihooUser.getT());
                }
                String result =HttpUtil.doGetRequestWithCookie(changeNickNameUri, cookie);
                // A null reply is passed on as null instead of being parsed.
                if(result==null){
                    return null;
                }else{
                    Gson gson = new Gson();
                    // Parse errors are caught below, so malformed JSON also yields null.
                    AccountResponseBean accountResponseBean = gson
                            .fromJson(result, AccountResponseBean.class);
                    return accountResponseBean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(AccountResponseBean result) {
        super.onPostExecute(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(AccountResponseBean result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }

    }

}
