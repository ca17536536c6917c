/*
 * Binds list_combine_editor_layout, whose root is an ApplyWindowInsetsRelativeLayout holding an
 * empty view, a list, a main frame container, a top bar and an included toolbar section. The
 * included section is not exposed as a raw view: bind wraps it in its own DetailToolbarBinding, so
 * callers reach it through that nested binding. inflate creates the tree, optionally attaches it,
 * and passes the root to bind, which requires every listed child.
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
import com.tencent.calvaza.review.detail.view.ApplyWindowInsetsRelativeLayout;
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBarLayout;

public final class ListCombineEditorLayoutBinding implements ViewBinding {
  @NonNull
  private final ApplyWindowInsetsRelativeLayout rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final WRListView listview;

  @NonNull
  public final FrameLayout mainContainer;

  /**
   * Nested binding built with the view whose ID is toolbar_and_editor_container as its root.
   */
  @NonNull
  public final DetailToolbarBinding toolbarAndEditorContainer;

  @NonNull
  public final TopBarLayout topbar;

  private ListCombineEditorLayoutBinding(@NonNull ApplyWindowInsetsRelativeLayout rootView,
      @NonNull EmptyView emptyView, @NonNull WRListView listview,
      @NonNull FrameLayout mainContainer,
      @NonNull DetailToolbarBinding toolbarAndEditorContainer, @NonNull TopBarLayout topbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.listview = listview;
    this.mainContainer = mainContainer;
    this.toolbarAndEditorContainer = toolbarAndEditorContainer;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public ApplyWindowInsetsRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCombineEditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCombineEditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout parameters; the view is added below
    // only when attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.list_combine_editor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCombineEditorLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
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

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_and_editor_container;
      // Fetched as a plain View because it is only used as the root handed to
      // DetailToolbarBinding.bind.
      View toolbarAndEditorContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAndEditorContainer == null) {
        break missingId;
      }
      // The nested bind runs before topbar is checked, so if the top bar is missing, its result is
      // discarded and the error names R.id.topbar.
      DetailToolbarBinding binding_toolbarAndEditorContainer = DetailToolbarBinding.bind(toolbarAndEditorContainer);

      id = R.id.topbar;
      TopBarLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not an ApplyWindowInsetsRelativeLayout.
      return new ListCombineEditorLayoutBinding((ApplyWindowInsetsRelativeLayout) rootView,
          emptyView, listview, mainContainer, binding_toolbarAndEditorContainer, topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
