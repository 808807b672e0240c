/*
 * Wraps Apache HttpClient calls for GET, form POST, cookie-bearing requests and a multipart image
 * upload. Each call builds a new client with connect and read timeouts. Every String method goes
 * through execute, which returns the body only for a 2xx status with an entity and shuts the
 * client down afterwards. Public methods catch every exception, print it and return null, so
 * callers get null both for network errors and for non-2xx replies.
 */
package com.qihoo360.news.httpUtils;

import android.graphics.Bitmap;

import com.qihoo360.news.utils.BaseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/** Http requests of the news app (Apache HttpClient); bodies only for 2xx, else null. */
public class HttpUtil {
    /**
     * 20 * 1000 ms is 20 seconds, used for both connecting and waiting for data.
     */
    private static final int TIMEOUT = 20 * 1000;

    private static DefaultHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }

    private static boolean isOk(HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();
        // For example, 204 counts as success, while 304 or 404 do not.
        return code >= 200 && code < 300;
    }

    private static String execute(HttpUriRequest request) throws IOException {
        DefaultHttpClient client = getHttpClient();
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (isOk(response) && entity != null) {
                // EntityUtils.toString decodes with the charset the response declares, or
                // ISO-8859-1 when it names none.
                return EntityUtils.toString(entity);
            }
            return null;
        } finally {
            // Shutting down in finally frees the connection after the body is read, and also when
            // the request or the read throws. No client is reused between calls.
            client.getConnectionManager().shutdown();
        }
    }

    private static String getCookieHeader(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        if (cookies != null) {
            for (String cookie : cookies) {
                // Joins cookies with "; ", so ["a=1","b=2"] becomes "a=1; b=2". A null or empty
                // list gives an empty header value.
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie);
            }
        }
        return sb.toString();
    }

    public static String doGetRequest(URI uri) {
        try {
            return execute(new HttpGet(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doGetRequest(String url) {
        try {
            return execute(new HttpGet(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doGetRequestWithCookie(URI uri, List<String> cookies) {
        try {
            HttpGet get = new HttpGet(uri);
            get.setHeader("Cookie", getCookieHeader(cookies));
            return execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the String methods, this returns the raw response whatever its status and leaves its
     * client open, so the caller reads and releases the entity.
     */
    public static HttpResponse doGetRequestWithCookieResponse(URI uri) {
        try {
            return getHttpClient().execute(new HttpGet(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doPostRequest(URI uri, List<NameValuePair> params) {
        try {
            HttpPost post = new HttpPost(uri);
            // Parameters are form-url-encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String doPostRequestWithCookie(URI uri, List<NameValuePair> params, List<String> cookies) {
        try {
            HttpPost post = new HttpPost(uri);
            post.setHeader("Cookie", getCookieHeader(cookies));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends through doPostRequest; the scheme of uri decides whether the connection uses TLS.
     */
    public static String doPostWithHttps(URI uri, List<NameValuePair> params) {
        return doPostRequest(uri, params);
    }

    public static HttpEntity exeRequest(String url) {
        try {
            HttpResponse response = getHttpClient().execute(new HttpGet(url));
            // Returns the entity unread for a 2xx status. Its client stays open so the caller can
            // consume the stream.
            if (isOk(response)) {
                return response.getEntity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole body into memory. The finally shutdown runs only after toByteArray has
     * copied it, so the returned bytes stay valid.
     */
    public static byte[] getImage(String url) {
        DefaultHttpClient client = getHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            if (isOk(response) && entity != null) {
                return EntityUtils.toByteArray(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    public static String postFileWithCookie(String url, Bitmap bitmap, String cookie) {
        try {
            // The multipart/form-data body is built by hand in this order: the opening boundary
            // line, the part headers for field head_shot, the image bytes, then the closing
            // boundary with its trailing two dashes. The Content-Type header must name the same
            // boundary string.
            String boundary = "-----------------------news360";
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(("--" + boundary + "\r\n").getBytes());
            bos.write("Content-Disposition: form-data; name=\"head_shot\"; filename=\"image.jpg\"\r\n".getBytes());
            bos.write("Content-Type: image/jpeg\r\n\r\n".getBytes());
            bos.write(BaseUtil.bitmapToBytes(bitmap));
            bos.write(("\r\n--" + boundary + "--\r\n").getBytes());
            ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray());
            entity.setContentType("multipart/form-data; boundary=" + boundary);
            HttpPost post = new HttpPost(url);
            // Here the cookie arrives as one preformatted header value instead of being joined
            // from a list.
            post.setHeader("Cookie", cookie);
            post.setEntity(entity);
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
