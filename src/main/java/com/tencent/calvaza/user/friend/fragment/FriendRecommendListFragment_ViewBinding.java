/*
 * Binds the fragment's top bar and list view fields to the views with matching ids in the inflated
 * layout, and clears both fields on unbind. The constructor fails if either view is missing or has
 * another type. A second unbind throws IllegalStateException because the target has already been
 * cleared.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBar;

public class FriendRecommendListFragment_ViewBinding implements Unbinder {
  private FriendRecommendListFragment target;

  @UiThread
  public FriendRecommendListFragment_ViewBinding(FriendRecommendListFragment target,
      View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.friend_recommend_list_view, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendRecommendListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mListView = null;
  }
}
