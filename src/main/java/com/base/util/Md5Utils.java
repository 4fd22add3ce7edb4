/*
 * Returns the MD5 digest of a string as hexadecimal, forced to lowercase.
 */
package com.base.util;

import com.blankj.utilcode.util.EncryptUtils;

public class Md5Utils {

    /**
     * 字符串的 md5，32 位小写
     */
    public static String getMd5(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
