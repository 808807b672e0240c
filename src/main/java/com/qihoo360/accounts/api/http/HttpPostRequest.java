/*
 * Sends a form-encoded HTTP POST through a new DefaultHttpClient on each attempt and hands a 200
 * response body to the inherited receiver. Every failure becomes an HttpRequestException with a
 * numeric code. The timeouts, uri, receiver, header helpers and https flag come from the parent
 * class, so callers set those and the parameter list before calling execute. execute makes one
 * attempt. For an https uri it makes one more, unless the first attempt failed with a connect
 * timeout (20103) or a read timeout (20104).
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * POST 方式 http 请求
 */
public class HttpPostRequest extends HttpGetRequest {

    private static final String TAG = "ACCOUNT.HttpPostRequest";

    /**
     * Null means the request is sent with no body. setPostParameters keeps the caller's list
     * reference as given.
     */
    private List<NameValuePair> mPostParameters = null;

    public HttpPostRequest() {
        super();
    }

    public HttpPostRequest(final List<String> paramHeaders) {
        super(paramHeaders);
    }

    @Override
    public void execute() throws HttpRequestException {
        try {
            handleTransData();
        } catch (HttpRequestException e) {
            final int errorCode = e.getErrorCode();
            // https 请求失败且不是连接超时或读取超时时，重试一次
            if (!mIsHttpsConnection || errorCode == 20103
                    || errorCode == 20104) {
                throw e;
            } else {
                // The second attempt is not wrapped in a try, so its exception reaches the caller
                // unchanged.
                handleTransData();
            }
        }
    }

    public void setPostParameters(final List<NameValuePair> parameter) {
        mPostParameters = parameter;
    }

    private void handleTransData() throws HttpRequestException {
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            // A proxy is applied only when the shared proxy host is non-null and its port is
            // non-zero; otherwise the client connects directly.
            if (CoreConstant.PROXY_IP != null && CoreConstant.PROXY_PORT != 0) {
                final HttpHost proxy = new HttpHost(CoreConstant.PROXY_IP, CoreConstant.PROXY_PORT);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);

            final HttpPost httpPost = new HttpPost(uri);
            setHttpHeaders(httpPost);
            if (mPostParameters != null) {
                // Pairs are encoded as application/x-www-form-urlencoded in UTF-8, so a value of a
                // b is sent as a+b.
                httpPost.setEntity(new UrlEncodedFormEntity(mPostParameters, "utf-8"));
            }

            final HttpResponse httpResponse = httpClient.execute(httpPost);
            setResponseHeaders(httpResponse);

            final StatusLine status = httpResponse.getStatusLine();
            final int statusCode = status.getStatusCode();
            // Only 200 counts as success. Any other status, such as 404, is thrown with the status
            // itself as the error code, so callers see HTTP statuses and 2010x codes in the same
            // field.
            if (statusCode == HttpStatus.SC_OK) {
                // Cookies are taken from the client here, while it is still open; the finally
                // block shuts down its connection manager afterwards.
                setResponseCookie(httpClient);
                try {
                    receiver.onReceive(httpResponse.getEntity());
                } catch (IOException e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    throw new HttpRequestException(20102, IHttpRequest.DECODE_EXCE_MSG, e);
                }
            } else {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "Invalid server response: " + statusCode);
                }
                throw new HttpRequestException(statusCode, IHttpRequest.RESPONSE_EXCE_MSG);
            }
        } catch (final HttpRequestException e) {
            throw e;
        } catch (final ClientProtocolException e) {
            throw new HttpRequestException(20101, IHttpRequest.PROTOCOL_EXCE_MSG, e);
        } catch (final ConnectTimeoutException e) {
            throw new HttpRequestException(20103, IHttpRequest.PROTOCOL_EXCE_MSG, e);
        } catch (final SocketTimeoutException e) {
            throw new HttpRequestException(20104, IHttpRequest.PROTOCOL_EXCE_MSG, e);
        } catch (final Exception e) {
            throw new HttpRequestException(20107, IHttpRequest.UNKNOWN_EXCE_MSG, e);
        } finally {
            // Each attempt builds its own client, so shutting it down here releases that attempt's
            // connections whether it succeeded or threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
