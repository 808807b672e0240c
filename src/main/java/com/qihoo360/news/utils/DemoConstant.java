/*
 * Compile-time constants for the 360 account screens; readers inline them, so a change needs those
 * readers recompiled.
 */
package com.qihoo360.news.utils;

/**
 * 360 帐号登录/注册界面的初始参数
 */
public class DemoConstant {

    public static final boolean ACCOUNT_REGISTER_EMAIL_ACTIVE = false;

    public static final boolean ACCOUNT_REGISTER_NEED_EMAIL = true;

    public static final int ACCOUNT_REGISTER_MOBILE_TYPE = 1;
}
