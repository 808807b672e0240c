/*
 * Sends a request through the IHttpRequest from getHttpService and returns the body as bytes.
 * request installs an inner receiver and runs execute synchronously. The receiver copies the
 * entity's stream into the response field, which request then returns.
 */
package com.qihoo360.accounts.api.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public abstract class BytesHttpRequest {

    private IHttpRequest httpService;
    private byte[] response = null;

    public abstract IHttpRequest getHttpService();

    public byte[] request() throws IOException, HttpRequestException {
        httpService = getHttpService();
        // Must come before execute, because the service hands the entity to whichever receiver it
        // holds.
        httpService.setReceiver(new BytesHttpResponseReceiver());
        httpService.execute();// Throw exception to handle.
        return response;
    }

    private class BytesHttpResponseReceiver implements IHttpResponseReceiver {

        @Override
        public void onReceive(HttpEntity entity) throws IOException {
            InputStream is = entity.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                // Copies up to 1024 bytes per read until read returns -1 at the end of the stream.
                for (int readLength = 0; (readLength = is.read(buffer)) != -1;) {
                    bos.write(buffer, 0, readLength);
                }
                response = bos.toByteArray();
            } catch (OutOfMemoryError e) {
            }
        }
    }

}
