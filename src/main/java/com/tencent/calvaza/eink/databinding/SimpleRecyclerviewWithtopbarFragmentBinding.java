/*
 * Groups the views of the simple_recyclerview_withtopbar_fragment layout: a FrameLayout root
 * holding a bottom bar, an empty view, a recycler view and a top bar. The root is also exposed as
 * bookChapterListPage. inflate creates the layout and passes it to bind. bind checks the four
 * children in field order and builds the object only when all are present; otherwise it throws
 * naming the first absent id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class SimpleRecyclerviewWithtopbarFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself under a second name; it is the same object that getRoot() returns.
   */
  @NonNull
  public final FrameLayout bookChapterListPage;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EmptyView emptyView;

  /**
   * Declared as the plain RecyclerView type, so callers get only RecyclerView's API through this
   * field unless they cast.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TopBar topbar;

  private SimpleRecyclerviewWithtopbarFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bookChapterListPage, @NonNull BottomBar bottomBar,
      @NonNull EmptyView emptyView, @NonNull RecyclerView recyclerView, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.bookChapterListPage = bookChapterListPage;
    this.bottomBar = bottomBar;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleRecyclerviewWithtopbarFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleRecyclerviewWithtopbarFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, comes back for bind; the attach
    // step follows by hand.
    View root = inflater.inflate(R.layout.simple_recyclerview_withtopbar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleRecyclerviewWithtopbarFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // A cast, not a lookup: a non-FrameLayout root fails with ClassCastException before any id
      // is assigned, so the error path below never sees id unset.
      FrameLayout bookChapterListPage = (FrameLayout) rootView;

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
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Checked last, so a root that lacks both the recycler view and the top bar reports only
      // "recyclerView".
      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      return new SimpleRecyclerviewWithtopbarFragmentBinding((FrameLayout) rootView,
          bookChapterListPage, bottomBar, emptyView, recyclerView, topbar);
    }
    // Every break follows an assignment to id, which is what lets this use of id compile and makes
    // it name the absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
