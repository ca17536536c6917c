/*
 * Binds the article_list_fragment layout, whose root is a QMUIConstraintLayout holding a
 * RecyclerView list, a bottom bar, an empty-state view and a top bar. inflate creates the layout
 * detached and attaches it to parent only on request, then bind finds the four children by id in a
 * fixed order. The first child not found ends binding with a NullPointerException naming its
 * resource; otherwise all four are stored with the root.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBarLayout;

public final class ArticleListFragmentBinding implements ViewBinding {
  @NonNull
  private final QMUIConstraintLayout rootView;

  @NonNull
  public final RecyclerView articleListView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final TopBarLayout topbar;

  private ArticleListFragmentBinding(@NonNull QMUIConstraintLayout rootView,
      @NonNull RecyclerView articleListView, @NonNull BottomBar bottomBar,
      @NonNull EmptyView emptyView, @NonNull TopBarLayout topbar) {
    this.rootView = rootView;
    this.articleListView = articleListView;
    this.bottomBar = bottomBar;
    this.emptyView = emptyView;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public QMUIConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so attaching happens only through addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.article_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleListFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the last id tried names the missing view.
    int id;
    missingId: {
      id = R.id.article_listView;
      RecyclerView articleListView = ViewBindings.findChildViewById(rootView, id);
      if (articleListView == null) {
        break missingId;
      }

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

      // The top bar here is a TopBarLayout, unlike the TopBar that the auto-buy history layout
      // finds under the same R.id.topbar.
      id = R.id.topbar;
      TopBarLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The root must be a QMUIConstraintLayout, or this cast throws ClassCastException.
      return new ArticleListFragmentBinding((QMUIConstraintLayout) rootView, articleListView,
          bottomBar, emptyView, topbar);
    }
    // For example, if articleListView and bottomBar are found but emptyView is not, id is
    // R.id.empty_view and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
