/*
 * Binds and clears BlacklistFragment's top bar, list and empty view. The constructor finds each
 * required view by id in the fragment's content view and assigns the matching field. unbind nulls
 * the target reference before clearing those fields, so a second call throws IllegalStateException
 * and the fragment keeps no views after teardown.
 */
package com.tencent.calvaza.user.blacklist.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.ObservableListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public class BlacklistFragment_ViewBinding implements Unbinder {
  private BlacklistFragment target;

  @UiThread
  public BlacklistFragment_ViewBinding(BlacklistFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ObservableListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
