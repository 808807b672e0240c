/*
 * Shared contract for request classes: negative error-code constants, the fixed messages attached
 * to thrown HttpRequestExceptions, setters for the read timeout and the response receiver, and the
 * execute call.
 */
package com.qihoo360.accounts.api.http;

import java.io.IOException;

/**
 * 进行http请求的请求
 * 
 */
public interface IHttpRequest {

    // 网络被中断 或未能结束问题，异常等
    public static final int NET_EXCE_CODE = -1;

    // 客户端协议异常
    public static final int PROTOCOL_EXCE_CODE = -3;

    // 应答解密异常
    public static final int DECODE_EXCE_CODE = -2;

    // 数据加密异常
    public static final int ENCODE_EXCE_CODE = -4;

    // 未知问题异常
    public static final int UNKNOWN_EXCE_CODE = -5;

    /**
     * HttpPostRequest pairs these messages with its own 2010x codes, not with the negative codes
     * above.
     */
    public static final String DECODE_EXCE_MSG = "receive response data exception";

    public static final String ENCODE_EXCE_MSG = "sned request data exception";

    public static final String PROTOCOL_EXCE_MSG = "client protocol exception";

    public static final String UNKNOWN_EXCE_MSG = "unknow exception";

    public static final String RESPONSE_EXCE_MSG = "server response exception";

    void setSoTimeout(final int soTimeout);

    void setReceiver(final IHttpResponseReceiver receiver);

    void execute() throws IOException, HttpRequestException;

    /**
     * 获得服务器通信编码
     * 
     * @return 服务器通信编码
     */
    String getEncoding();
}
