/*
 * Uploads a data stream as a POST through an Android AsyncTask and reports the outcome through two
 * abstract callbacks. The constructor takes the URI, the cookie, the encrypted parameters, the
 * stream and the file type from the caller and the helper, and stores them on one
 * HttpUploadFileRequest. doInBackground runs that request off the UI thread and packs the outcome
 * into a Result. onPostExecute then runs on the UI thread: it decrypts the data and calls
 * dataArrival on success, or calls exceptionCaught with the error code.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.HttpUploadFileRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

public abstract class AsyncUploadFileRequestWrapper extends AsyncTask<Void, Integer, AsyncUploadFileRequestWrapper.Result> {
    private final HttpUploadFileRequest mPostRequest = new HttpUploadFileRequest();
    private final IHttpPostHelper mHelper;
    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";

    public AsyncUploadFileRequestWrapper(Context context, Map<String, String> cookie, DataInputStream dis, String type, IHttpPostHelper httpHelper) {
        mHelper = httpHelper;
        initialize(cookie, dis, type);
    }

    private void initialize(Map<String, String> cookie, DataInputStream dis, String type) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "POST URI=" + uri);
        }
        mPostRequest.setUri(uri);
        // Here the cookie goes through setRequestCookie instead of an explicit Cookie header, as
        // the other wrappers use.
        mPostRequest.setRequestCookie(mHelper.getCookie(cookie));
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
        // The stream is handed to the request as given; reading and closing it happen inside
        // HttpUploadFileRequest.
        mPostRequest.setDataInputStream(dis);
        mPostRequest.setFileType(type);
    }

    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    @Override
    protected Result doInBackground(Void... params) {
        // Result.code starts as SUCC, so the result counts as a success unless an
        // HttpRequestException replaces the code.
        Result result = new Result();
        try {
            result.data = mPostRequest.execute();
        } catch (HttpRequestException e) {
            // On failure, data stays null and code carries the exception's error code. Other
            // exceptions are not caught here.
            result.code = e.getErrorCode();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Decryption runs only on the success path, so exceptionCaught never sees a half-processed
        // result.
        if (result.code == SUCC) {
            result.data = mHelper.deCryptResult(result.data);
            dataArrival(result.data);
        } else {
            exceptionCaught(result.code);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Called on the UI thread with the code taken from the failed request.
     */
    public abstract void exceptionCaught(int code);

    /**
     * Receives the response text after the helper's decryption step.
     */
    protected abstract void dataArrival(String result);

    public static final int ERR = 0;
    public static final int SUCC = 1;

    public static class Result {
        public String data;
        /**
         * Defaults to SUCC, which has the value 1; ERR has the value 0.
         */
        public int code = SUCC;
    }

}
