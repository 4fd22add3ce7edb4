/*
 * Exposes the device's current IPv4 address through the utility library's network helper.
 */
package com.base.util;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * 本机在网卡上的 IPv4 地址（不含回环），没有网络时为空串
     */
    public static String getClientIP() {
        return NetworkUtils.getIPAddress(true);
    }
}
