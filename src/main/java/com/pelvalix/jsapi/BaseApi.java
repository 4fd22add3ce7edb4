/*
 * Base class whose release hook does nothing unless a subclass overrides it.
 */
package com.pelvalix.jsapi;

/**
 * 外设驱动接口的基类，页面关闭时 release
 */
public abstract class BaseApi {

    public void release() {
    }
}
