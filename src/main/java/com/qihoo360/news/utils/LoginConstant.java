/*
 * Holds compile-time constants for account requests: an endpoint host and path, a caller tag,
 * method names, request parameter keys, account type codes and stored-field names. Because they
 * are static final primitives and strings, javac copies their values into every class that uses
 * them, so changing one means recompiling those callers.
 */
package com.qihoo360.news.utils;

public class LoginConstant {
    public static final String LOGIN_URL = "passport.example";
    public static final String LOGIN_PATH = "api.php";
    public static final String FROM = "mpc_so_news_and";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String CRYPT_KEY = "YOUR_CRYPT_KEY";
    /**
     * Method names are qualified as Class.method strings; callers pass them as they are, so any
     * edit to a value changes what is sent.
     */
    public static final String METHOD_REGISTER = "CommonAccount.register";
    public static final String METHOD_LOGIN = "UserIntf.login";
    public static final String METHOD_CHANGE_NICKNAME = "UserIntf.modifyNickName";
    public static final String METHOD_CHANGE_PHOTO = "UserIntf.modifyUserHeadShot";
    public static final String METHOD_MODIFY = "CommonAccount.modifyUserCustomInfo";
    
    /**
     * Each key is a literal lowercase string, apart from KEY_USER_NAME below; editing a value
     * changes every lookup that uses that constant.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_MID = "mid";
    public static final String KEY_SIG = "sig";
    public static final String KEY_FROM = "from";
    public static final String KEY_METHOD = "method";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_FIELDS = "fields";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_VT_GUID = "vt_guid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_SMSCODE = "smscode";
    public static final String KEY_FIELDS_DATA = "fields_data";
    public static final String KEY_IS_KEEP_ALIVE = "is_keep_alive";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_HEAD_TYPE = "head_type";
    public static final String KEY_IGNORE_CAPTCHA = "ignore_captcha";
    public static final String KEY_RES_MODE = "res_mode";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_CONDITION = "condition";
    public static final String KEY_UC = "uc";
    public static final String KEY_SC = "sc";
    /**
     * An int, not a string, unlike the keys around it.
     */
    public static final int DEFAULT_ALIVE = 1;
    public static final String Q = "q";
    public static final String T = "t";
    public static final String KEY_V = "v";
    
    /**
     * The two flags occupy separate bytes (0x00FF and 0xFF00), so they can be combined with | and
     * told apart with &.
     */
    public static final int VALUE_ADD_ACCOUNT_LOGIN = 0xFF;
    public static final int VALUE_ADD_ACCOUNT_REGISTER = 0xFF00;
    
    /**
     * Type codes are strings holding 1, 2 and 4, which are distinct powers of two.
     */
    public static final String TYPE_EMAIL = "1";
    public static final String TYPE_PHONE_NUMBER = "2";
    public static final String TYPE_USERNAME = "4";
    
    public static final String File_NAME = "account";
    public static final String IS_LOGIN = "is_login";
    public static final String USER_NAME = "user_name";
    public static final String HEAD_URL = "head_url";
    
    /**
     * Camel-cased, unlike USER_NAME above, so the two keys never collide.
     */
    public static final String KEY_USER_NAME="userName";
    
    public static final String QID="qid";
    /**
     * Two int codes, 0 and 1, separate a login outcome from a logout one.
     */
    public static final int TYPE_LOGIN_SUCCESS=0;
    public static final int TYPE_LOGOUT_SUCCESS=1;
    
    /**
     * As a compile-time constant, code guarded by if (DEBUG) stays in; setting it to false lets
     * the compiler drop those branches.
     */
    public static final boolean DEBUG=true;

}
