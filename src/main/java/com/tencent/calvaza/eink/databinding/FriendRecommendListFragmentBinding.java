/*
 * Binds the friend_recommend_list_fragment layout: a LinearLayout root holding a list view and a
 * top bar. inflate builds a detached tree and hands its root to bind. bind looks up the list and
 * then the top bar, and throws naming whichever id it fails to find first.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class FriendRecommendListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView friendRecommendListView;

  @NonNull
  public final TopBar topbar;

  private FriendRecommendListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView friendRecommendListView, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.friendRecommendListView = friendRecommendListView;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendRecommendListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the result is detached and its root carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRecommendListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout's root for bind; an attachToParent of true then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.friend_recommend_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRecommendListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.friend_recommend_list_view;
      ListView friendRecommendListView = ViewBindings.findChildViewById(rootView, id);
      if (friendRecommendListView == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups pass; a root of another type
      // throws ClassCastException here.
      return new FriendRecommendListFragmentBinding((LinearLayout) rootView, friendRecommendListView, topbar);
    }
    // For example, a layout without the top bar resolves the id to a name ending in id/topbar, and
    // the exception message carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
