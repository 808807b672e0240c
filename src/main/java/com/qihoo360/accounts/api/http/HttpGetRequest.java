/*
 * Sends an HTTP GET with Apache HttpClient and hands a 200 response body to an
 * IHttpResponseReceiver. Callers set the URI, the receiver and any headers, then call execute.
 * execute runs handleTransData and, for https URIs, runs it once more after any failure except a
 * connect or socket timeout. Each attempt builds a fresh client with an optional proxy and both
 * timeouts. It records selected response headers, records the client's cookies on a 200 response,
 * and maps every failure to an HttpRequestException code.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpGetRequest implements IHttpRequest {

    private static final String TAG = "ACCOUNT.HttpGetRequest";

    /**
     * Set through setUri, which also decides whether execute may retry.
     */
    protected URI uri;
    protected IHttpResponseReceiver receiver;

    /**
     * Both timeouts are in milliseconds, 20 seconds each by default, and apply to every attempt.
     */
    protected int connTimeout = 20 * 1000;
    protected int soTimeout = 20 * 1000;

    /**
     * Request headers added by addHttpHeader; this stays null until the first non-null value is
     * added.
     */
    private Map<String, String> httpHeaders;
    /**
     * Filled by setResponseHeaders and never cleared here, so values from a failed first attempt
     * remain unless the retry writes the same name.
     */
    private Map<String, String> responseHeaders;
    private Map<String, String> responseCookie;
    private String encoding = "UTF-8";

    /**
     * Names of the response headers to record; when this is null, only "errno" is recorded.
     */
    private List<String> paramHeaders = null;

    protected boolean mIsHttpsConnection = false;

    public HttpGetRequest() {
    }

    public HttpGetRequest(List<String> paramHeaders) {
        this.paramHeaders = paramHeaders;
    }

    @Override
    public void execute() throws HttpRequestException {
        try {
            handleTransData();
        } catch ( HttpRequestException e ) {
            // Example: an https request answered with status 500 fails with code 500. That is not
            // a timeout, so handleTransData runs again, and a failure this time propagates
            // directly.
            int errorCode = e.getErrorCode();
            // On an https failure other than a timeout, retry once
            if ( !mIsHttpsConnection || errorCode == 20103 || errorCode == 20104 ) {
                throw e;
            } else {
                handleTransData();
            }
        }
    }

    /**
     * Requires uri and receiver to be set before it runs.
     */
    private void handleTransData() throws HttpRequestException {
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            // A proxy is used only when a proxy address is set and its port is non-zero.
            if ((CoreConstant.PROXY_IP != null) && (CoreConstant.PROXY_PORT != 0)) {
                HttpHost httpHost = new HttpHost(CoreConstant.PROXY_IP, CoreConstant.PROXY_PORT);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "Uri:" + uri.toString());
            }
            HttpGet request = new HttpGet(uri);
            setHttpHeaders(request);
            try {
                // Throw IOException to handle.
                HttpResponse response = httpClient.execute(request);
                // Headers are recorded before the status check, so they are kept for non-200
                // responses too.
                setResponseHeaders(response);
                int statusCode = response.getStatusLine().getStatusCode();
                if (200 == statusCode) {
                    // Cookies are collected only on a 200 response, and before the body is read.
                    setResponseCookie(httpClient);
                    try {
                        receiver.onReceive(response.getEntity());
                    } catch (IOException e) {
                        if (BuildEnv.LOGE_ENABLED) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        throw new HttpRequestException(20102, "receive response data exception", e);
                    }
                } else {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "Invalid server response: " + statusCode);
                    }
                    // The HTTP status itself becomes the error code, such as 404 or 500, so
                    // callers see status codes and the 201xx codes in the same field.
                    throw new HttpRequestException(statusCode, "server response exception");
                }
            } catch (HttpRequestException e) {
                throw e;
            } catch (ClientProtocolException e) {
                throw new HttpRequestException(20101, "client protocol exception", e);
            } catch (ConnectTimeoutException e) {
                throw new HttpRequestException(20103, "client protocol exception", e);
            } catch (SocketTimeoutException e) {
                throw new HttpRequestException(20104, "client protocol exception", e);
            } catch (Exception e) {
                throw new HttpRequestException(20107, "unknow exception", e);
            }
        } finally {
            if (httpClient != null) {
                // A new client is created for each attempt, so shutting it down releases its
                // connections after every attempt, whether it succeeded or failed.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    protected void setHttpHeaders(HttpRequestBase request) {
        if (httpHeaders != null) {
            Set<java.util.Map.Entry<String, String>> entrySet = httpHeaders.entrySet();
            for (java.util.Map.Entry<String, String> entry : entrySet) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Rebuilds uri as plain http with the same host and path, dropping the port, query and
     * fragment. On a URISyntaxException, uri stays as it was.
     */
    protected void changeHttpUri() {
        try {
            String host = uri.getHost();
            String path = uri.getPath();
            URI newUri = URIUtils.createURI("http", host, -1, path, null, null);
            this.uri = newUri;
        } catch (URISyntaxException e) {
        }
    }

    public void addHttpHeader(String k, String v) {
        // A null value is ignored, and a repeated name replaces the earlier value because headers
        // are kept in a map.
        if (v != null) {
            if (httpHeaders == null) {
                httpHeaders = new HashMap<String, String>();
            }
            httpHeaders.put(k, v);
        }
    }

    public void clearHttpHeader() {
        if (httpHeaders != null) {
            httpHeaders.clear();
        }
    }

    public void setUri(URI uri) {
        String scheme = uri.getScheme();
        // Only the exact lowercase scheme "https" sets the flag; other schemes leave the flag as
        // it was.
        if ("https".equals(scheme)) {
            this.mIsHttpsConnection = true;
        }
        this.uri = uri;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    @Override
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setReceiver(IHttpResponseReceiver receiver) {
        this.receiver = receiver;
    }

    protected void setResponseCookie(HttpClient httpClient) {
        // The cast holds because handleTransData always creates a DefaultHttpClient.
        CookieStore cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            if (cookies != null) {
                if (responseCookie == null) {
                    responseCookie = new HashMap<String, String>();
                }
                // Cookies are keyed by name only, so when two cookies share a name but differ in
                // domain or path, the later one wins.
                for (Cookie cookie : cookies) {
                    responseCookie.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }

    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }

    protected void setResponseHeaders(HttpResponse response) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>();
        }
        if (paramHeaders != null) {
            for (String headKey : paramHeaders) {
                // getFirstHeader returns only the first occurrence of each name.
                Header hd = response.getFirstHeader(headKey);
                if (hd != null) {
                    responseHeaders.put(hd.getName(), hd.getValue());
                }
            }
        } else {
            Header hd = response.getFirstHeader("errno");
            if (hd != null) {
                responseHeaders.put(hd.getName(), hd.getValue());
            }
        }
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

}
