package com.qihoo360.mobilesafe.dual;

/**
 * 宿主应用交给双卡模块的工具接口(本应用不提供实现)
 */
public interface IHostAppUtils {
}
