package com.qihoo360.accounts.api.http;

/**
 * Turns a server response string into an object of type cls.
 */
public interface IBeanParser {

    /**
     * 解析来自于服务器的返回字符串
     * 
     * @param result 服务器返回的加密字符串
     * @return 需要返回的对象
     */
    public <T> T parse(final Class<T> cls, final String result);
}
