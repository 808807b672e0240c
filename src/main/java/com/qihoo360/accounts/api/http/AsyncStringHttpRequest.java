/*
 * String counterpart of AsyncBytesHttpRequest. The background step runs a StringHttpRequest with
 * the subclass's service. On the UI thread, a success passes through resultDataProcess before
 * reaching dataArrival, while a failure sends its code to exceptionCaught.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncStringHttpRequest extends AsyncTask<Void, Integer, AsyncStringHttpRequest.Result> {

    public static final int SUCC = 1;
    public static final int ERR = 0;

    public static class Result {
        public String data;
        public int code = SUCC;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initialize();
    }

    protected void initialize() {
    }

    @Override
    protected Result doInBackground(Void... p) {
        Result result = new Result();
        try {
            result.data = new StringHttpRequest() {
                @Override
                public IHttpRequest getHttpService() {
                    return AsyncStringHttpRequest.this.getHttpService();
                }

            }.requestString();// Throw exception to handle.
        } catch (IOException e) {
            result.code = ERR;
        } catch (HttpRequestException e) {
            result.code = e.getErrorCode();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... p) {
        super.onProgressUpdate(p);
    }

    @Override
    protected void onPostExecute(Result r) {
        super.onPostExecute(r);
        if (r.code == SUCC) {
            // The processed text replaces r.data, so subclasses can override resultDataProcess to
            // transform the body; the default returns it unchanged.
            r.data = resultDataProcess(r.data);
            dataArrival(r.data);
        } else {
            exceptionCaught(r.code);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public abstract IHttpRequest getHttpService();

    public abstract void exceptionCaught(int errorCode);

    protected String resultDataProcess(String res) {
        return res;
    }

    protected abstract void dataArrival(String res);

}
