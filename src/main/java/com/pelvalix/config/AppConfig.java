package com.pelvalix.config;

/**
 * 编译时的应用配置
 */
public class AppConfig {
    /**
     * 运行环境
     */
    public static RunEnvironment RUN_ENVIRONMENT = RunEnvironment.DEFAULT;

    /**
     * 退出时是否要输入激活码
     */
    public static boolean EXIT_VERIFY = true;
}
