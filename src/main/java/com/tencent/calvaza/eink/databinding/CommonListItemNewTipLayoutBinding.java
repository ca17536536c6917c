/*
 * Wraps the common_list_item_new_tip_layout layout, which is a single ImageView root, and exposes
 * it only through getRoot, with no named child fields.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class CommonListItemNewTipLayoutBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private CommonListItemNewTipLayoutBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonListItemNewTipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonListItemNewTipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand, so bind gets the ImageView itself rather than
    // the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.common_list_item_new_tip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonListItemNewTipLayoutBinding bind(@NonNull View rootView) {
    // This explicit check is needed because @NonNull is only an annotation and is not enforced at
    // runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only check on the layout: a root that is not an ImageView throws
    // ClassCastException.
    return new CommonListItemNewTipLayoutBinding((ImageView) rootView);
  }
}
