/*
 * Finds the activity's four views by id and assigns them to its fields, failing at once if any
 * required view is missing or has the wrong type. unbind sets them back to null.
 */
package com.pelvalix.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvalix.R;

public class WebControlActivity_ViewBinding implements Unbinder {
  private WebControlActivity target;

  /**
   * Uses the window's decor view as the source, so the content view must already be set.
   */
  public WebControlActivity_ViewBinding(WebControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebControlActivity_ViewBinding(WebControlActivity target, View source) {
    this.target = target;

    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", FrameLayout.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.llTipLeft = Utils.findRequiredViewAsType(source, R.id.ll_tip_left, "field 'llTipLeft'", LinearLayout.class);
    target.llTipBottom = Utils.findRequiredViewAsType(source, R.id.ll_tip_bottom, "field 'llTipBottom'", LinearLayout.class);
  }

  /**
   * A second call throws, because the first call clears the target.
   */
  @Override
  public void unbind() {
    WebControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRoot = null;
    target.ivBackground = null;
    target.llTipLeft = null;
    target.llTipBottom = null;
  }
}
