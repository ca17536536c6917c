/*
 * Binds a layout whose root is itself a WRQQFaceView and binds no child views, so bind only checks
 * for null and casts the root. inflate feeds the inflated root into bind the same way the other
 * bindings do.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class ChatItemTextViewBinding implements ViewBinding {
  @NonNull
  private final WRQQFaceView rootView;

  private ChatItemTextViewBinding(@NonNull WRQQFaceView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public WRQQFaceView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemTextViewBinding bind(@NonNull View rootView) {
    // An explicit check is needed here, because unlike the other bindings there is no child lookup
    // that would fail first on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new ChatItemTextViewBinding((WRQQFaceView) rootView);
  }
}
