/*
 * Runs a POST synchronously through the StringHttpRequest base class. The IHttpPostHelper supplies
 * the URI, the Cookie header value and the encrypted body parameters, all applied once in the
 * constructor. requestString lets the base class send the request and then passes the returned
 * text through the helper's decryption. The response cookies and headers are read from the same
 * request object once the call has completed.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public class SyncStringPostRequestWrapper extends StringHttpRequest {
    private final HttpPostRequest mPostRequest = new HttpPostRequest();
    private final IHttpPostHelper mHelper;
    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    public SyncStringPostRequestWrapper(Context context, IHttpPostHelper httpHelper) {
        // Passes a null caller cookie; the helper decides how that is rendered.
        this(context, null, httpHelper);
    }

    public SyncStringPostRequestWrapper(Context context, Map<String, String> cookie, IHttpPostHelper httpHelper) {
        mHelper = httpHelper;
        // The request field initializer has already run, so initialize can fill it in.
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "GET URI=" + uri);
        }
        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
        // The encrypted parameter set is fetched once here and becomes the POST body.
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    public Map<String, String> getCookie() {
        // Valid only after requestString has finished the call.
        return mPostRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders(){
        return mPostRequest.getResponseHeaders();
    }

    @Override
    public String requestString() throws IOException, HttpRequestException {
        // Errors from the base call propagate unchanged; only a successful response string is
        // decrypted.
        String ret = super.requestString();
        return mHelper.deCryptResult(ret);
    }
}
