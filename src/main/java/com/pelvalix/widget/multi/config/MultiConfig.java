package com.pelvalix.widget.multi.config;

/**
 * 多屏互动配置（TODO: issue 3 fills it in）
 */
public class MultiConfig {
    /**
     * 本机在多屏中的角色，如 "child"
     */
    public static String screenType;
}
