/*
 * Global mutable flags read by other classes before they log; enableDebug turns all three on, and
 * nothing here turns them off again.
 */
package com.qihoo360.accounts.base.env;

/**
 * 帐号模块的调试与日志开关
 */
public class BuildEnv {

    public static boolean DEBUG = false;

    public static boolean LOGD_ENABLED = false;

    public static boolean LOGE_ENABLED = false;

    public static void enableDebug() {
        DEBUG = true;
        LOGD_ENABLED = true;
        LOGE_ENABLED = true;
    }
}
