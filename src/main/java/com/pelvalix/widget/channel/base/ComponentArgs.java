/*
 * Carries the layout parameters a component view is created with.
 */
package com.pelvalix.widget.channel.base;

import android.view.ViewGroup;

/**
 * 组件的位置和大小
 */
public class ComponentArgs {
    public ViewGroup.LayoutParams layoutParams;
}
