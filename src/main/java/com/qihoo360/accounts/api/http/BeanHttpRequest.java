/*
 * Fetches a response body as a string and has the subclass's IBeanParser turn it into an instance
 * of the class given at construction. Request exceptions propagate before any parsing happens.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;

public abstract class BeanHttpRequest<T> extends StringHttpRequest {
    private final Class<T> clazz;

    public BeanHttpRequest(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T requestBean() throws IOException, HttpRequestException {
        String data = super.requestString();// Throw exception to handle.
        return getBeanParser().parse(clazz, data);
    }

    protected abstract IBeanParser getBeanParser();

}
