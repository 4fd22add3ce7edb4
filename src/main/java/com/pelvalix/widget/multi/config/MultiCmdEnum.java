/*
 * Multi-screen commands, each sent as a lowercase string code; getByCode turns a received code
 * back into its constant.
 */
package com.pelvalix.widget.multi.config;

/**
 * 多屏互动的命令
 */
public enum MultiCmdEnum {
    PLAY("play"),
    HEART("heart"),
    DOWNLOAD("download"),
    DELETE("delete"),
    STOP("stop");

    private final String code;

    MultiCmdEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知的命令返回 null
     */
    public static MultiCmdEnum getByCode(String code) {
        for (MultiCmdEnum cmd : values()) {
            // equals is called on the constant's own code, so a null or unknown argument matches
            // nothing and the method returns null.
            if (cmd.code.equals(code)) {
                return cmd;
            }
        }
        return null;
    }
}
