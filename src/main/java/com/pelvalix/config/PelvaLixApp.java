/*
 * Application subclass that, when created, keeps itself as the static context and initialises the
 * utility library and the downloader; getAppContext returns null until onCreate has run.
 */
package com.pelvalix.config;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.FileDownloader;

public class PelvaLixApp extends Application {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;
        Utils.init(this);
        FileDownloader.setup(this);
    }
}
