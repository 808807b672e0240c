/*
 * Sets up a GET request from an IHttpHelper for the AsyncStringHttpRequest base class, which
 * reaches it through getHttpService. The URI and Cookie header are fixed in the constructor. Each
 * response string is passed through the helper's decryption step in resultDataProcess. The
 * response cookies are then read back through getCookie.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.Map;

public abstract class AsyncStringGetRequestWrapper extends AsyncStringHttpRequest {
    /**
     * The field initializer runs before the constructor body, so the request already exists when
     * initialize uses it.
     */
    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;
    private static final String TAG = "ACCOUNT.AsyncStringGetRequestWrapper";

    public AsyncStringGetRequestWrapper(Context context, IHttpHelper httpHelper) {
        // Passes a null caller cookie; the helper decides what header that produces.
        this(context, null, httpHelper);
    }

    public AsyncStringGetRequestWrapper(Context context, Map<String, String> cookie, IHttpHelper httpHelper) {
        mHelper = httpHelper;
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mGetRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "GET URI=" + uri);
        }
        mGetRequest.setUri(uri);
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
    }

    public Map<String, String> getCookie() {
        return mGetRequest.getResponseCookie();
    }

    @Override
    protected String resultDataProcess(String input) {
        String deCryptResult = mHelper.deCryptResult(input);
        return deCryptResult;
    }
}
