/*
 * Binds the tooltip view's picture and tip text by id, assigning them straight into the target's
 * package-visible fields. unbind() clears them again.
 */
package com.tencent.calvaza.reader.container.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class ReaderSharePageToolTipView_ViewBinding implements Unbinder {
  private ReaderSharePageToolTipView target;

  @UiThread
  public ReaderSharePageToolTipView_ViewBinding(ReaderSharePageToolTipView target) {
    // Uses the target itself as the view to search, so the ids must be inside the target's own
    // hierarchy.
    this(target, target);
  }

  @UiThread
  public ReaderSharePageToolTipView_ViewBinding(ReaderSharePageToolTipView target, View source) {
    this.target = target;

    // Fails at once with the quoted field name if the id is missing or has the wrong type.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.picture, "field 'mImageView'", ImageView.class);
    target.mTipTextView = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'mTipTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReaderSharePageToolTipView target = this.target;
    // A second unbind() throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTipTextView = null;
  }
}
