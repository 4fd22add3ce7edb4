/*
 * Shared multi-screen constants: the multicast group and port, the master screen's HTTP port, and
 * the broadcast action, category and extra key that carry received multicast messages onward;
 * screenType is mutable static state.
 */
package com.pelvalix.widget.multi.config;

/**
 * 多屏互动配置
 */
public class MultiConfig {
    /**
     * 组播组和端口
     */
    public static final String MULTICAST_HOST = "239.255.10.10";
    public static final int MULTICAST_PORT = 39100;
    /**
     * 主屏 HttpServer 的端口
     */
    public static final int HTTP_PORT = 9000;

    /**
     * 收到的组播消息以此广播转给主页面
     */
    public static final String ACTION_MULTICAST = "ACTION_MULTICAST";
    public static final String CMD_MULTICAST_CATEGORY = "CMD_MULTICAST_CATEGORY";
    public static final String DATA_MULTICAST = "DATA_MULTICAST";

    /**
     * 本机在多屏中的角色，如 "child"
     */
    public static String screenType;
}
