/*
 * Groups the views of the simple_recyclerview_fragment layout: a ConstraintLayout root holding a
 * bottom bar, an empty view and a recycler view. The root is exposed twice, through getRoot() and
 * as bookChapterListPage, and both return the same object. inflate builds the layout without
 * attaching it, adds it to parent when asked, and passes it to bind. bind checks the three
 * children and throws on the first one that is absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public final class SimpleRecyclerviewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView; bind takes it from the root itself rather than from an id lookup,
   * so it can never be missing.
   */
  @NonNull
  public final ConstraintLayout bookChapterListPage;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final WRRecyclerView recyclerView;

  /**
   * Private; every argument reaches it only after bind has checked it for null.
   */
  private SimpleRecyclerviewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bookChapterListPage, @NonNull BottomBar bottomBar,
      @NonNull EmptyView emptyView, @NonNull WRRecyclerView recyclerView) {
    this.rootView = rootView;
    this.bookChapterListPage = bookChapterListPage;
    this.bottomBar = bottomBar;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleRecyclerviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleRecyclerviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root that bind expects rather
    // than parent.
    View root = inflater.inflate(R.layout.simple_recyclerview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleRecyclerviewFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The root is cast rather than looked up, so id is not set yet. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any child check, instead of
      // reaching the error path.
      ConstraintLayout bookChapterListPage = (ConstraintLayout) rootView;

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.emptyView;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      WRRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new SimpleRecyclerviewFragmentBinding((ConstraintLayout) rootView,
          bookChapterListPage, bottomBar, emptyView, recyclerView);
    }
    // id still holds the last id tried; if the bottom bar exists but the empty view does not, the
    // message ends in "<package>:id/emptyView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
