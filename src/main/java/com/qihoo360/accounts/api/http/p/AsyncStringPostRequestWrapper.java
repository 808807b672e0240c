/*
 * Sets up a POST request for the AsyncStringHttpRequest base class from an IHttpPostHelper. The
 * helper supplies the URI, the Cookie header value and the encrypted body parameters, all applied
 * once in the constructor through initialize. Response text passes through the helper's decryption
 * in resultDataProcess. The cookies and headers returned by the server can then be read from the
 * same request object.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.AsyncStringHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class AsyncStringPostRequestWrapper extends AsyncStringHttpRequest {
    private final HttpPostRequest mPostRequest;
    private final IHttpPostHelper mHelper;
    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper httpHelper) {
        // Passes a null caller cookie and uses the constructor that takes no param headers.
        this(context, null, httpHelper);
    }

    public AsyncStringPostRequestWrapper(Context context, Map<String, String> cookie, IHttpPostHelper httpHelper) {
        // Same as the four-argument form except that HttpPostRequest is built without param
        // headers.
        mPostRequest = new HttpPostRequest();
        mHelper = httpHelper;
        initialize(cookie);
    }

    public AsyncStringPostRequestWrapper(Context context, Map<String, String> cookie, IHttpPostHelper httpHelper, List<String> paramHeaders) {
        // The paramHeaders list is passed straight to HttpPostRequest; the setup after that
        // matches the other constructor.
        mPostRequest = new HttpPostRequest(paramHeaders);
        mHelper = httpHelper;
        initialize(cookie);
    }

    @Override
    public IHttpRequest getHttpService() {
        return mPostRequest;
    }

    private void initialize(Map<String, String> cookie) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "POST URI=" + uri);
        }
        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie(cookie));
        // The encrypted parameters are taken once, at construction, and become the POST body.
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders() {
        return mPostRequest.getResponseHeaders();
    }

    @Override
    protected String resultDataProcess(String input) {
        String deCryptResult = mHelper.deCryptResult(input);
        return deCryptResult;
    }
}
