/*
 * Posts a request to delete the comments named by fids, identifying the caller by whichever
 * account is stored, and passes the parsed Result to the listener. A stored wbUser is used first,
 * then a stored qihooUser. With neither, the request is sent with tp 0 and the device guid as uid.
 * Any exception is printed and gives a null result. Both cancel paths also report null.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除评论
 */
public class DeleteDynamicsTask extends BaseTask<Void,Void,Result<Object>> {

        private Context context;
        private String fids;
        private UriUtil.OnNetRequestListener<Result<Object>> onNetRequestListener;
        public DeleteDynamicsTask( Context context,String fids, UriUtil.OnNetRequestListener<Result<Object>> onNetRequestListener){
            this.context=context;
            this.fids=fids;
            this.onNetRequestListener=onNetRequestListener;
        }

        @Override
        protected Result<Object> doInBackground(Void... params) {
            Result<Object> host=null;
            try {
                URI uri=UriUtil.getDeleteCmtsUri(context, fids);
                long startTime=System.currentTimeMillis();
                List<String> cookies=new ArrayList<String>();
                ArrayList<NameValuePair> parameters=new ArrayList<NameValuePair>();
                User wbUser= SharePreferenceUtil.getUserInfo4wb(context);
	            // Defaults for when no account is stored: tp 0 and the guid. The branches below
	            // overwrite them.
	            String tp="0";
	            String uid=UriUtil.getGuid(context);
                if(wbUser==null){
                    LoginUser qihooUser= SharePreferenceUtil.getUserInfo4Qihoo(context);
                    if(qihooUser!=null){
                        tp="4";
                        // The account's Q and T values go out as cookies, each only when
                        // non-empty.
                        uid=qihooUser.getQid();
                        if(!TextUtils.isEmpty(qihooUser.getQ())){
                            cookies.add("Q="+qihooUser.getQ());
                        }
                        if(!TextUtils.isEmpty(qihooUser.getT())){
                            cookies.add("T="+qihooUser.getT());
                        }
                    }
                }else{
	                tp="1";
	                Oauth2AccessToken accessToken= SharePreferenceUtil.getAccessToken4wb(context);
	                // Without a saved token, tp stays 1 but uid keeps the guid and no t parameter
	                // is sent.
	                if(accessToken!=null){
	                    parameters.add(new BasicNameValuePair("t",accessToken.getToken()));
	                    uid=accessToken.getUid();
	                }
                }
	            // These are added after the branches so tp and uid carry the values chosen there.
	            // t, when present, comes first in the list.
	            parameters.add(new BasicNameValuePair("tp",tp));
                parameters.add(new BasicNameValuePair("uid",uid));
                parameters.add(new BasicNameValuePair("fids",fids));
                String response= HttpUtil.doPostRequestWithCookie(uri, parameters, cookies);
                // Logs the URI with its start and end times, so the request duration can be read
                // from the log.
                LogUtil.debugLog("DeleteDynamicsTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
                Gson gson=new Gson();
                Type type=new TypeToken<Result<Object>>(){}.getType();
                // If parsing throws, the catch leaves host null, and that null is returned.
                host= (Result<Object>) gson.fromJson(response,type);

            }catch (Exception e){
                e.printStackTrace();
            }

            return host;
        }

        @Override
        protected void onPostExecute(Result<Object> aVoid) {
            super.onPostExecute(aVoid);
            if(onNetRequestListener!=null){
                onNetRequestListener.onNetRequest(aVoid);
            }
        }

        /**
         * Both cancel overloads send null, so the listener cannot tell a cancel from a failed
         * request.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(onNetRequestListener!=null){
                onNetRequestListener.onNetRequest(null);
            }
        }

        @TargetApi(11)
        @Override
        protected void onCancelled(Result<Object> aVoid) {
            super.onCancelled(aVoid);
            if(onNetRequestListener!=null){
                onNetRequestListener.onNetRequest(null);
            }
        }

    }
