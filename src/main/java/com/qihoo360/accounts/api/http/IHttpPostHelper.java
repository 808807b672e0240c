package com.qihoo360.accounts.api.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The POST counterpart of IHttpHelper. A null from getCryptedParams means the parameters are not
 * encrypted.
 */
public interface IHttpPostHelper {

    /**
     * 如果需要加密，这里返回加密后的参数列表 否则为 null
     * 
     * @return 如果需要加密，这里返回加密后的参数列表 否则为 null
     */
    public List<NameValuePair> getCryptedParams();

    /**
     * 返回请求的服务器地址
     * 
     * @return URI
     */
    public URI getUri();

    /**
     * 解密服务端返回的字符串对象
     * 
     * @param cryptedResult 需要被解密的字符串
     * @return 解密后得到的结果
     */
    public String deCryptResult(String cryptedResult);

    public String getCookie(Map<String, String> mHeader);

}
