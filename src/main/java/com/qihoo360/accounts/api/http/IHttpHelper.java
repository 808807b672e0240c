package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.Map;

public interface IHttpHelper {

    /**
     * 返回请求的服务器地址
     * 
     * @return URI
     */
    public URI getUri();

    /**
     * 解密服务端返回的字符串对象
     * 
     * @param result 需要被解密的字符串
     * @return 解密后得到的结果
     */
    public String deCryptResult(String result);

    /**
     * Returns the cookie string for a request, built from the given map.
     */
    public String getCookie(Map<String, String> mHeader);
}
