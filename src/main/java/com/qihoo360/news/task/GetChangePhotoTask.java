/*
 * Uploads a bitmap as the user's new profile photo and parses the JSON reply into an
 * AccountResponseBean for the listener. The upload URI is built from the context and head_type.
 * The user's Q and T values travel as one cookie string. The listener gets the bean after a normal
 * run, and null when the task is cancelled or the upload or parsing fails.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.gson.Gson;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.AccountResponseBean;
import com.qihoo360.news.model.LoginUser;

import java.net.URI;

/**
 * 异步修改头像任务
 * 
 */
public class GetChangePhotoTask extends
        BaseTask<Void, Void, AccountResponseBean> {
    private String head_type;
    private Context context;
    private UriUtil.OnNetRequestListener<AccountResponseBean> onNetRequestListener;
    private LoginUser qihooUser;
    private Bitmap bitmap;//图片

    public GetChangePhotoTask(Context context,LoginUser qihooUser,Bitmap bitmap,UriUtil.OnNetRequestListener<AccountResponseBean> onNetRequestListener) {
        this.onNetRequestListener = onNetRequestListener;
        this.context = context;
        this.qihooUser = qihooUser;
        this.bitmap = bitmap;
    }

    @Override
    protected AccountResponseBean doInBackground(Void... params) {
        try {
            // A null user skips the upload, and the task yields null.
            if(qihooUser!= null){
               
                URI changeNickNameUri = UriUtil.getChangePhotoUri(context,head_type);
                // Unlike the nickname task, the cookie here is one semicolon-ended string with
                // both parts always present, e.g. Q "a" and T "b" give "Q=a;T=b;".
                String cookie="";
                cookie+="Q="+qihooUser.getQ()+";";
                cookie+="T="+qihooUser.getT()+";";
                
                // Any exception from building the URI, posting the bitmap or parsing is caught
                // below and gives null.
                String result =HttpUtil.postFileWithCookie(changeNickNameUri.toString(), bitmap, cookie);
                if(result==null){
                    return null;
                }else{
                    Gson gson = new Gson();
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
