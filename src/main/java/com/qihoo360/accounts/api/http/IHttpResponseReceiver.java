package com.qihoo360.accounts.api.http;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 接收处理 http 请求返回的数据实体
 */
public interface IHttpResponseReceiver {

    /**
     * 请求返回正确时回调此方法
     * 
     * @param httpEntity 返回的数据实体
     * @throws IOException 读取数据失败
     */
    void onReceive(HttpEntity httpEntity) throws IOException;
}
