/*
 * Downloads the resource at one URL into a file under the app's SD directory and reports the saved
 * path, or null, to a listener. The file name is the MD5 code of the URL plus the URL's text from
 * its last dot, so a repeat download of one URL writes to the same file name. All file and network
 * work happens in the background step. The listener is called from the post-execute hook and from
 * both cancel hooks, and it gets null when the download threw or the task was cancelled.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.os.Build;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class DownloadTask extends BaseTask<Void, Void, String> {

    private String url;
    private UriUtil.OnNetRequestListener<String> onNetRequestListener;

    public DownloadTask(String currentUrl, UriUtil.OnNetRequestListener<String> onNetRequestListener) {
        this.url = currentUrl;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected String doInBackground(Void... params) {

        OutputStream fos = null;
        String filePath = null;
        try {
            String type = url.substring(url.lastIndexOf("."));
            String imgName = BaseUtil.getMD5code(url)+ type;
            filePath = Constants.SD_APP_DIR + imgName;
            // The file is opened before the request is sent, so the file already exists by the
            // time the request runs.
            fos = new FileOutputStream(filePath);
            HttpEntity httpEntity = HttpUtil.exeRequest(url);
            // Streams the response body straight into the file; any failure here skips the return
            // and falls through to the null result.
            httpEntity.writeTo(fos);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the stream is released after the
            // return value is chosen.
            if (fos != null) {
                try {
                    fos.close();
                    fos.flush();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.onNetRequestListener != null) {
            // result is the saved file path, or null when any step threw.
            this.onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }

    }

}
