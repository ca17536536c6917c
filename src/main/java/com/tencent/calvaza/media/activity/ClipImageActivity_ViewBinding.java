/*
 * Fills the three annotated view fields of ClipImageActivity by id and later clears them. The
 * one-argument constructor searches the activity's decor view, and each lookup throws if a view is
 * missing or has the wrong type. unbind nulls the fields and its own target, so a second call
 * throws IllegalStateException.
 */
package com.tencent.calvaza.media.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.view.ClipImage.ClipImageLayout;

@SuppressWarnings("JavaDoc")
public class ClipImageActivity_ViewBinding implements Unbinder {
  private ClipImageActivity target;

  @UiThread
  public ClipImageActivity_ViewBinding(ClipImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClipImageActivity_ViewBinding(ClipImageActivity target, View source) {
    this.target = target;

    target.mClipImageLayout = Utils.findRequiredViewAsType(source, R.id.clip_image_layout, "field 'mClipImageLayout'", ClipImageLayout.class);
    target.mCancelTextView = Utils.findRequiredViewAsType(source, R.id.clip_image_cancel, "field 'mCancelTextView'", TextView.class);
    target.mFinishTextView = Utils.findRequiredViewAsType(source, R.id.clip_image_finish, "field 'mFinishTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClipImageLayout = null;
    target.mCancelTextView = null;
    target.mFinishTextView = null;
  }
}
