/*
 * Reports portrait only when the screen height strictly exceeds its width, so a square screen does
 * not count.
 */
package com.base.util;

import com.blankj.utilcode.util.ScreenUtils;

public class UIUtils {

    /**
     * 屏幕是否竖屏：高大于宽
     */
    public static boolean isLogicPortrait() {
        return ScreenUtils.getScreenHeight() > ScreenUtils.getScreenWidth();
    }
}
