/*
 * Builds absolute storage paths once, when the class loads, from the external storage directory.
 * Each directory ends in a slash so that file names can be appended directly. It also holds file
 * URLs for pages bundled in the APK assets.
 */
package com.pelvalix.constant;

import android.os.Environment;

/**
 * 路径常量：目录以 "/" 结尾
 */
public class PathConstants {
    public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelvalix/";
    public static final String PATH_DOWNLOAD = PATH_ROOT + "download/";
    public static final String PATH_APP = PATH_ROOT + "app/";
    public static final String PATH_CODE = PATH_ROOT + "code/";
    public static final String PATH_LOG = PATH_ROOT + "log/";
    public static final String PATH_H5_APP_LOG = PATH_LOG + "h5app/";
    public static final String PATH_POSTER_DATA = PATH_ROOT + "poster/";

    // 下载的控制页面，没有时用 assets 中自带的
    public static final String PATH_WEB = PATH_ROOT + "web/";
    public static final String PATH_INDEX_FILE = PATH_WEB + "index.html";
    public static final String PATH_INDEX = "file://" + PATH_INDEX_FILE;
    public static final String PATH_ASSETS_INDEX = "file:///android_asset/web/index.html";

    public static final String PATH_COVER = "file:///android_asset/cover/cover.html";
    public static final String PATH_POSTER_HTML = "file:///android_asset/poster/poster.html";

    public static final String PATH_HOSTS = "/system/etc/hosts";
}
