/*
 * Callbacks a component receives when its page pauses, resumes or is destroyed.
 */
package com.pelvalix.widget.channel.base;

/**
 * 组件随节目页面暂停、恢复、销毁
 */
public interface LifeCycle {
    void onComponentPause();

    void onComponentResume();

    void onComponentDestroy();
}
