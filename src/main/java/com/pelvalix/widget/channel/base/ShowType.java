/*
 * Display modes for images and video; only FIT_XY is defined.
 */
package com.pelvalix.widget.channel.base;

/**
 * 图片和视频的显示方式
 */
public enum ShowType {
    FIT_XY
}
