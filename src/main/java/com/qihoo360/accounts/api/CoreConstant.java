/*
 * Holds shared constants for the accounts API: an enum of response value kinds, a header name, the
 * default charset, user-facing error message strings and user-center error codes. It also holds
 * four mutable static fields for proxy and test-host settings, which start unset (null or 0) until
 * code assigns them at runtime.
 */
package com.qihoo360.accounts.api;

public class CoreConstant {

    //定义返回值的类型
    public enum ResponseDataType {
        /**
         * The four kinds a returned value can be treated as: int, boolean, string or JSON object.
         */
        RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT
    }

    public static final String HTTP_HAEDER_COOKIE = "Cookie";

    /**
     * These flags are strings rather than booleans: "0" for no action and "1" for action needed.
     */
    public static final String LOGINEMAILEMAIL_NEED_ACTION_NO = "0";
    public static final String LOGINEMAILEMAIL_NEED_ACTION_YES = "1";

    /**
     * 默认的字符编码集
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 设置证书过期 返回消息
     */
    public static final String DEFAULT_SSL_ERRORMSG = "证书错误(手机当前时间错误，请调整手机时间)";

    /**
     * 设置网络异常 返回消息
     */
    public static final String DEFAULT_NETWOKR_ERRORMSG = "网络异常，连接服务器时出错";

    /**
     * 设置无效参数 返回消息
     */
    public static final String DEFAULT_INVALID_PARAMETER_ERRORMSG = "无效的参数";

    /**
     * 设置通用异常 返回消息
     */
    public static final String DEFAULT_UNKOWN_ERRORMSG = "请求异常";

    /**
     * Parameter names are kept as one-letter strings and used exactly as written.
     */
    public static final String PARAM_Q = "Q";

    public static final String PARAM_T = "T";

    /**
     * 代理服务器地址
     */
    public static String PROXY_IP = null;

    /**
     * 代理服务器端口
     */
    public static int PROXY_PORT = 0;

    /**
     * 测试地址前缀
     */
    public static String TEST_PROTOCOL = null;

    /**
     * 测试的HOST
     */
    public static String TEST_HOST = null;

    /**
     * UC错误码（没有激活的用户）
     */
    public static final int UC_ERROR_LOGIN_EMAIL_NO_ACTIVE = 20000;

    /**
     * UC错误码（没有验证邮箱的用户）
     */
    public static final int UC_ERROR_LOGIN_EMAIL_NO_VERIFIED = 20005;
    /**
     * 需要验证码
     */
    public static final int UC_ERROR_CODE_NEED_CAPTCH = 5010;
    /**
     * 验证码出错
     */
    public static final int UC_ERROR_CODE_CAPTCH_ERROR = 5011;

}
