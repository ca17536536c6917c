/*
 * Binds ReaderFootBar's two view fields with ButterKnife. The constructor looks each one up by id
 * under source and stores it in the target, and unbind nulls both fields.
 */
package com.tencent.calvaza.reader.container.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class ReaderFootBar_ViewBinding implements Unbinder {
  private ReaderFootBar target;

  @UiThread
  public ReaderFootBar_ViewBinding(ReaderFootBar target) {
    // Uses the footer itself as the root to search.
    this(target, target);
  }

  @UiThread
  public ReaderFootBar_ViewBinding(ReaderFootBar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error.
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.pull_exit_description, "field 'mDescTv'", TextView.class);
    target.mArrowIv = Utils.findRequiredViewAsType(source, R.id.pull_exit_arrow, "field 'mArrowIv'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReaderFootBar target = this.target;
    // target is cleared before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescTv = null;
    target.mArrowIv = null;
  }
}
