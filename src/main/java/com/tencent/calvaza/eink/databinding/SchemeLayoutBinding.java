/*
 * Binds the bottom bar and empty view of the scheme_layout layout, whose root is a FrameLayout.
 * Both inflate overloads end in bind, which needs both views present and otherwise throws with the
 * resource name of the missing id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public final class SchemeLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EmptyView emptyView;

  private SchemeLayoutBinding(@NonNull FrameLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull EmptyView emptyView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchemeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchemeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only supplies layout params and bind receives the new
    // FrameLayout root.
    View root = inflater.inflate(R.layout.scheme_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchemeLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // Lookups search descendants, but the root itself must be a FrameLayout or this cast throws.
      return new SchemeLayoutBinding((FrameLayout) rootView, bottomBar, emptyView);
    }
    // If bottom_bar is absent, bind stops there and reports bottom_bar even when empty_view is
    // missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
