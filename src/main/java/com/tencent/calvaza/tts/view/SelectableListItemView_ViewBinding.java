/*
 * Wires the two annotated view fields of SelectableListItemView to the views with ids name and
 * check_mark, and clears them again on unbind.
 */
package com.tencent.calvaza.tts.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class SelectableListItemView_ViewBinding implements Unbinder {
  private SelectableListItemView target;

  @UiThread
  public SelectableListItemView_ViewBinding(SelectableListItemView target) {
    this(target, target);
  }

  @UiThread
  public SelectableListItemView_ViewBinding(SelectableListItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or of another type, naming the field
    // in the message.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTitleView'", TextView.class);
    target.mCheckImageView = Utils.findRequiredViewAsType(source, R.id.check_mark, "field 'mCheckImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectableListItemView target = this.target;
    // A second unbind throws, since the target reference is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCheckImageView = null;
  }
}
