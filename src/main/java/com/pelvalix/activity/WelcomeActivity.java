/*
 * Opens WebControlActivity and finishes at once, so this screen does not stay in the back stack.
 */
package com.pelvalix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动页：打开主界面后关闭
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebControlActivity.start(this);
        finish();
    }
}
