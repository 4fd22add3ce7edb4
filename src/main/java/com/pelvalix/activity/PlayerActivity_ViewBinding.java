/*
 * Fills PlayerActivity's single view field, flRoot, from the layout and clears it on unbind. The
 * one-argument constructor searches the window's decor view, and findRequiredViewAsType fails if
 * fl_root is missing or is not a FrameLayout. Because target is cleared first, a second unbind
 * throws.
 */
package com.pelvalix.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvalix.R;

public class PlayerActivity_ViewBinding implements Unbinder
{
    private PlayerActivity target;

    public PlayerActivity_ViewBinding(PlayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
        this.target = target;

        target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PlayerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.flRoot = null;
    }
}
