/*
 * Binds the profile_book_inventory_layout layout, a FrameLayout root with an EmptyView, a
 * WRListView and a TopBar, to typed fields. inflate creates the tree and passes its root to bind.
 * bind looks up the three children by id and returns the binding only if all are present;
 * otherwise it throws NullPointerException naming the first missing id.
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
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class ProfileBookInventoryLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final WRListView listview;

  @NonNull
  public final TopBar topbar;

  private ProfileBookInventoryLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyView emptyView, @NonNull WRListView listview, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.listview = listview;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileBookInventoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileBookInventoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params at this step. The root is attached
    // afterwards and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_book_inventory_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBookInventoryLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.listview;
      WRListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      // If empty_view and listview are found but topbar is not, id now holds R.id.topbar, and the
      // break leaves it for the message below.
      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new ProfileBookInventoryLayoutBinding((FrameLayout) rootView, emptyView, listview,
          topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
