/*
 * Uploads one image as a multipart/form-data POST over HttpURLConnection and returns the response
 * body as a UTF-8 string, collecting any Set-Cookie values into a map. Callers set the uri and the
 * image stream, and optionally timeouts, a request cookie, the file type and query parameters,
 * then call execute. exec opens the connection, fillImgFromData streams the image part, and then
 * the status and body are read. Failures map to the same error codes HttpPostRequest uses. execute
 * retries once for https uris unless the first failure was a connect or read timeout.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.api.util.DataTypeConverUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 *发送图片数据给服务端,与加密无关
 */
public class HttpUploadFileRequest {
    private static final String TAG = "ACCOUNT.HttpUploadFileRequest";

    /**
     * Source of the image bytes. It must be set before execute, because fillImgFromData reads it
     * to the end and closes it; a null stream fails with code 20107.
     */
    private DataInputStream mdis = null;

    // 图片的读取buffer大小
    private int mBufferSize = 1024;

    private String FORM_END = "\r\n";

    // 两个横杠
    String TWOHYPHENS = "--";

    // 为了界定字段的边界
    private String BOUNDARY = "-----------------------quc360";

    // 图片剪切保存到服务器后的文件名
    private String mNewName = "image.png";

    // 连接服务器的字段，mUploadName(上传字段) filename(参数)
    private String mUploadName = "head_shot";

    // 文件格式
    private String mFileType = "png";

    // 请求的uri
    protected URI uri;

    // 连接超时
    protected int connTimeout = 20 * 1000;

    // 读取超时
    protected int soTimeout = 30 * 1000;

    /**
     * A prebuilt query string, not a body: exec appends it to the uri after a '?'. It is built by
     * setPostParameters, and null means no query is added.
     */
    private String mPostParameters = null;

    /**
     * Set by setUri for https uris and read by execute to decide whether to retry.
     */
    protected boolean mIsHttpsConnection = false;

    /**
     * Sent verbatim as the Cookie header when non-null.
     */
    private String requestCookie;

    // 响应返回的 cookie
    private Map<String, String> responseCookie = new HashMap<String, String>();

    /**
     * Messages attached to the HttpRequestExceptions this class throws; the texts match the
     * constants in IHttpRequest.
     */
    String RESPONSE_EXCE_MSG = "server response exception";

    String DECODE_EXCE_MSG = "receive response data exception";

    String PROTOCOL_EXCE_MSG = "client protocol exception";

    String ENCODE_EXCE_MSG = "sned request data exception";

    String UNKNOWN_EXCE_MSG = "unknow exception";

    public String execute() throws HttpRequestException {
        String str = "";
        try {
            str = exec();
        } catch (HttpRequestException e) {
            final int errorCode = e.getErrorCode();
            if (!mIsHttpsConnection || errorCode == 20103
                    || errorCode == 20104) {
                throw e;
            } else {
                str = exec();
            }
        }
        return str;
    }

    private String exec() throws HttpRequestException {
        String res = "";
        HttpURLConnection httpCon = null;
        try {
            URL url = null;
            if (mPostParameters != null) {
                url = new URL(uri.toString() + "?" + mPostParameters);
            } else {
                url = new URL(uri.toString());
            }
            httpCon = (HttpURLConnection)url.openConnection();
            httpCon.setConnectTimeout(connTimeout);
            httpCon.setReadTimeout(soTimeout);
            httpCon.setDoInput(true);
            // Output must be enabled before fillImgFromData calls getOutputStream. Every request
            // property, the cookie included, must be set before that stream opens the connection.
            httpCon.setDoOutput(true);
            httpCon.setUseCaches(false);

            httpCon.setRequestMethod("POST");
            if (requestCookie != null) {
                httpCon.setRequestProperty("Cookie", requestCookie);
            }
            fillImgFromData(httpCon);

            // Reading the status completes the request body written by fillImgFromData.
            final int statusCode = httpCon.getResponseCode();

            if (statusCode != HttpStatus.SC_OK) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "Invalid server response: " + statusCode);
                }
                throw new HttpRequestException(statusCode, RESPONSE_EXCE_MSG);
            }

            InputStream is = null;
            try {
                is = httpCon.getInputStream();
            } catch (final IOException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
                throw new HttpRequestException(20102, DECODE_EXCE_MSG, e);
            }

            // Each Set-Cookie header is split at its first '=' and its first ';', so sid=abc;
            // path=/ stores sid mapped to abc, and a later header with the same name overwrites
            // it. A header without '=' makes substring throw, which surfaces as code 20107.
            if (responseCookie != null) {
                final List<String> retCookies = httpCon.getHeaderFields().get("set-cookie");
                if (retCookies != null) {
                    for (final String cookieString : retCookies) {
                        final String cookieName = cookieString.substring(0, cookieString.indexOf("="));
                        // cookie 没有属性时值一直到结尾
                        final int valueEnd = cookieString.indexOf(";") >= 0
                                ? cookieString.indexOf(";") : cookieString.length();
                        final String cookieValue =
                                cookieString.substring(cookieString.indexOf("=") + 1, valueEnd);
                        responseCookie.put(cookieName, cookieValue);
                    }
                }
            }
            res = DataTypeConverUtil.streamToString(is, "UTF-8");
            httpCon.disconnect();

        } catch (final HttpRequestException e) {
            throw e;
        } catch (final ClientProtocolException e) {
            throw new HttpRequestException(20101, PROTOCOL_EXCE_MSG, e);
        } catch (final ConnectTimeoutException e) {
            throw new HttpRequestException(20103, PROTOCOL_EXCE_MSG, e);
        } catch (final SocketTimeoutException e) {
            throw new HttpRequestException(20104, PROTOCOL_EXCE_MSG, e);
        } catch (final Exception e) {
            throw new HttpRequestException(20107, UNKNOWN_EXCE_MSG, e);
        } finally {
            // Runs on every path, so the connection is released after a failure too.
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
        return res;
    }

    /**
     * Writes one multipart part in this order: the opening boundary line, Content-Disposition with
     * the field name and file name, Content-Type image/ plus the file type, a blank line, the raw
     * bytes copied up to 1024 at a time, then CRLF and the closing boundary ending in '--'. The
     * header declares the boundary without the two leading hyphens that each delimiter line adds.
     */
    private void fillImgFromData(final HttpURLConnection httpCon) throws IOException {

        httpCon.setRequestProperty("Connection", "Keep-Alive");
        httpCon.setRequestProperty("Charset", "UTF-8");
        httpCon.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

        DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
        ds.writeBytes(TWOHYPHENS + BOUNDARY + FORM_END);
        ds.writeBytes("Content-Disposition: form-data; name=\"" + mUploadName + "\";filename=\"" + mNewName + "\""
                + FORM_END);
        ds.writeBytes("Content-Type: image/" + mFileType + FORM_END);
        ds.writeBytes(FORM_END);

        byte[] buffer = new byte[mBufferSize];
        int length = -1;

        while ((length = mdis.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
        }
        // 图片数据写完了加分隔符
        ds.writeBytes(FORM_END);
        ds.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + FORM_END);
        mdis.close();
        ds.flush();
    }

    /**
     * Rewrites uri to plain http on the default port, keeping the host and path but dropping any
     * query and fragment. If the URI cannot be built, uri is left unchanged.
     */
    protected void changeHttpUri() {
        try {
            final String host = uri.getHost();
            final String path = uri.getPath();
            final URI newUri = URIUtils.createURI("http", host, -1, path, null, null);
            uri = newUri;
        } catch (URISyntaxException e) {}
    }

    public void setFileType(final String type) {
        mFileType = type;
    }

    public void setDataInputStream(final DataInputStream dis) {
        mdis = dis;
    }

    /**
     * The https flag is only ever set here and never cleared, so once an https uri has been given,
     * the retry in execute stays enabled.
     */
    public void setUri(final URI uri) {
        final String scheme = uri.getScheme();
        if ("https".equals(scheme)) {
            mIsHttpsConnection = true;
        }
        this.uri = uri;
    }

    public void setConnTimeout(final int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void setSoTimeout(final int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setRequestCookie(String cookie) {
        requestCookie = cookie;
    }

    public Map<String, String> getResponseCookie() {
        return responseCookie;
    }

    /**
     * Only values are URL-encoded (a b becomes a+b); names go in as given. Because a HashMap is
     * used, a repeated name keeps its last value and pair order is not kept. The map is joined by
     * DataTypeConverUtil.mapToString with '=' and '&'. A null list throws NullPointerException,
     * since the catch handles only UnsupportedEncodingException.
     */
    public void setPostParameters(final List<NameValuePair> parameter) {

        String key = "";
        String value = "";
        final HashMap<String, String> hm = new HashMap<String, String>();
        try {
            for (int i = 0; i < parameter.size(); i++) {
                key = parameter.get(i).getValue();
                value = URLEncoder.encode(key, "UTF-8");
                hm.put(parameter.get(i).getName(), value);
            }
            mPostParameters = DataTypeConverUtil.mapToString(hm, "=", "&");
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }
}
