/*
 * Runs a byte-returning HTTP request on an AsyncTask. onPreExecute calls the initialize hook on
 * the UI thread, and doInBackground runs a BytesHttpRequest against the subclass's getHttpService.
 * onPostExecute then passes either the bytes to dataArrival or an error code to exceptionCaught,
 * both on the UI thread.
 */
package com.qihoo360.accounts.api.http;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class AsyncBytesHttpRequest extends AsyncTask<Void, Integer, AsyncBytesHttpRequest.Result> {
    public static final int SUCC = 1;
    public static final int ERR = 0;

    public static class Result {
        public byte[] data;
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
            result.data = new BytesHttpRequest() {

                @Override
                public IHttpRequest getHttpService() {
                    return AsyncBytesHttpRequest.this.getHttpService();
                }

            }.request();// Throw exception to handle.
        } catch (IOException e) {
            result.code = ERR;
        } catch (HttpRequestException e) {
            result.code = e.getErrorCode();
        } catch (Exception e) {
            result.code = ERR;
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
        // Result.code starts at SUCC, so it stays SUCC only when request returned without
        // throwing.
        if (r.code == SUCC) {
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

    protected abstract void dataArrival(byte[] res);
}
