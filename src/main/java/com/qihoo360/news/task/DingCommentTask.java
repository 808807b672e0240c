/*
 * Sends a ding for the comment cid as a GET request and passes the parsed Result to the listener.
 * Any request or parse error is printed and gives null. Cancellation also notifies the listener.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;

import java.lang.reflect.Type;
import java.net.URI;

public class DingCommentTask extends BaseTask<Void,Void,Result<Object>> {

        private Context context;
        private String cid;
        private UriUtil.OnNetRequestListener<Result<Object>> onNetRequestListener;

        public DingCommentTask( Context context,String cid, UriUtil.OnNetRequestListener<Result<Object>> onNetRequestListener){
            this.context=context;
            this.cid=cid;
            this.onNetRequestListener=onNetRequestListener;
        }

        @Override
        protected Result<Object> doInBackground(Void... params) {
            Result<Object> host=null;
            try {
                URI uri=UriUtil.dingCommentUri(context,cid);
                String response= HttpUtil.doGetRequest(uri);
                Gson gson=new Gson();
                Type type=new TypeToken<Result<Object>>(){}.getType();
                // host stays null when the request or parsing throws, so the listener must handle
                // null.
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
         * The no-argument cancel path always reports null.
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
                // Forwards whatever result this overload receives, unlike onCancelled(), which
                // always sends null.
                onNetRequestListener.onNetRequest(aVoid);
            }
        }

    }
