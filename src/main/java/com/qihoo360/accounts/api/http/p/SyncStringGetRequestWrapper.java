/*
 * Runs a GET synchronously through the StringHttpRequest base class, which gets the request object
 * through getHttpService. The constructor sets the URI and the Cookie header using the
 * IHttpHelper. requestString lets the base class perform the call and then passes the text through
 * the helper's decryption step. The response cookies and headers can be read back afterwards.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpHelper;
import com.qihoo360.accounts.api.http.IHttpRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public class SyncStringGetRequestWrapper extends StringHttpRequest {
    private final HttpGetRequest mGetRequest = new HttpGetRequest();
    private final IHttpHelper mHelper;
    private static final String TAG = "ACCOUNT.SyncStringGetRequestWrapper";

    public SyncStringGetRequestWrapper(Context context, IHttpHelper httpHelper) {
        // Passes a null caller cookie; the helper turns that into the header value.
        this(context, null, httpHelper);
    }

    public SyncStringGetRequestWrapper(Context context, Map<String, String> cookie, IHttpHelper httpHelper) {
        mHelper = httpHelper;
        // The request field is already initialised by this point, so initialize can write the URI
        // and header into it.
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
        // Filled only after requestString has completed the call.
        return mGetRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders(){
        return mGetRequest.getResponseHeaders();
    }

    @Override
    public String requestString() throws IOException, HttpRequestException {
        // IOException and HttpRequestException from the base class propagate unchanged, and
        // decryption runs only when a string comes back.
        String ret = super.requestString();
        return mHelper.deCryptResult(ret);
    }
}
