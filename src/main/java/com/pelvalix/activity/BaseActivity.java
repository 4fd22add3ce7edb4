/*
 * Fixes the setup order for activities and gives subclasses a main-thread handler. onCreate
 * records mActivity, then onPostCreate calls initView before initData, so views exist before data
 * fills them.
 */
package com.pelvalix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 页面基类：onCreate 之后依次调用 initView、initData；mHandler 的消息交给 handleMessage
 */
public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {
    protected Activity mActivity;
    /**
     * The activity is the handler's callback, so subclasses handle messages by overriding
     * handleMessage.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), this);

    protected abstract ViewGroup rootLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // 子类的 onCreate 已执行完（PlayerActivity 在其中绑定控件）
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 提示显示的位置，默认没有
     */
    protected View getLeftTipView() {
        return null;
    }

    protected View getBottomTipView() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall through to its own handleMessage.
        return false;
    }
}
