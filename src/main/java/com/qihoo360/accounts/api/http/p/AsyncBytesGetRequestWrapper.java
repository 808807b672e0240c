/*
 * Builds one GET request from an IHttpHelper and exposes it to the AsyncBytesHttpRequest base
 * class through the getHttpService override. The constructor sets the URI and the Cookie header
 * once, before the request can run. After the request completes, getCookie and getResponseHeaders
 * read what the server sent back from that same request object. The class stays abstract, so
 * subclasses supply whatever the base class leaves open.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncBytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public abstract class AsyncBytesGetRequestWrapper extends AsyncBytesHttpRequest {
    private final HttpGetRequest mGetRequest;
    private final IHttpHelper mHelper;
    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    public AsyncBytesGetRequestWrapper(Context context, IHttpHelper httpHelper) {
        // Passes null for both the caller cookie and the extra param headers.
        this(context, null, httpHelper, null);
    }

    public AsyncBytesGetRequestWrapper(Context context, Map<String, String> cookie, IHttpHelper httpHelper, ArrayList<String> paramHeaders) {
        // The request must exist before initialize runs, because initialize writes into it;
        // paramHeaders goes to HttpGetRequest as given.
        mGetRequest = new HttpGetRequest(paramHeaders);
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
        // The helper turns the caller's cookie map into the header value, and that map may be
        // null.
        mGetRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
    }

    public Map<String, String> getCookie() {
        // This holds response data only once the request has completed.
        return mGetRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders(){
        return mGetRequest.getResponseHeaders();
    }

}
