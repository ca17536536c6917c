/*
 * Binds the friend_recommend_list_item_switch layout, which exposes no child views; the binding
 * only wraps the RelativeLayout root. inflate creates the tree detached, optionally adds it to a
 * parent, and passes the root to bind.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

import java.util.Objects;

public final class FriendRecommendListItemSwitchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FriendRecommendListItemSwitchBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendRecommendListItemSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendRecommendListItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root; attachToParent true then requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.friend_recommend_list_item_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendRecommendListItemSwitchBinding bind(@NonNull View rootView) {
    // With no child ids to look up, this check and the cast below are the only validation: a null
    // view throws with message rootView, and a root that is not a RelativeLayout throws
    // ClassCastException.
    Objects.requireNonNull(rootView, "rootView");

    return new FriendRecommendListItemSwitchBinding((RelativeLayout) rootView);
  }
}
