package com.base.util;

/**
 * 网络工具（TODO: issue 3 fills it in）
 */
public class NetUtils {

    public static String getClientIP() {
        return null;
    }
}
