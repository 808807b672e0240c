/*
 * Reports a dislike for the item at url, tagged with nt, through a GET request, and logs how long
 * the request took. The raw response string is the task's result, or null on any error.
 * onPostExecute only calls the parent, so no caller receives the response from this class.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;

public class Dislike_Task extends BaseTask<Void,Void,String> {

    private Context context;
    private String url;
    private String nt;
    public Dislike_Task(Context context,String url,String nt){
        this.context = context;
        this.url=url;
        this.nt=nt;
    }
    private long startTime;
    @Override
    protected String doInBackground(Void... params) {
        try{
            URI uri = UriUtil.getDislikeUri(context,url,nt);

            // Set just before the request, so the logged duration covers only the network call.
            startTime = System.currentTimeMillis();
            String response= HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("Dislike_Task",uri.toURL().toString(),startTime,System.currentTimeMillis());
            return response;

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        super.onPostExecute(aVoid);
    }
}
