/*
 * Wraps the views of the webview_explorer layout in one object, so callers reach the progress bar,
 * top bar and web view container through fields instead of repeated lookups. Either inflate
 * overload builds the view tree and hands it to bind. bind resolves each child by id and throws an
 * exception naming the first one that is absent. bind can also be called alone on a tree that is
 * already inflated. rootView and webviewExplorerWrap end up as the same object.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBarLayout;

public final class WebviewExplorerBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout rootView;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TopBarLayout topbar;

  @NonNull
  public final QMUIWebViewContainer webviewContainer;

  /**
   * Same object as rootView: bind casts the root instead of searching for it, because the id
   * lookup only covers the root's children and their subtrees.
   */
  @NonNull
  public final QMUIWindowInsetLayout webviewExplorerWrap;

  private WebviewExplorerBinding(@NonNull QMUIWindowInsetLayout rootView,
      @NonNull ProgressBar progressbar, @NonNull TopBarLayout topbar,
      @NonNull QMUIWebViewContainer webviewContainer,
      @NonNull QMUIWindowInsetLayout webviewExplorerWrap) {
    this.rootView = rootView;
    this.progressbar = progressbar;
    this.topbar = topbar;
    this.webviewContainer = webviewContainer;
    this.webviewExplorerWrap = webviewExplorerWrap;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with false lets the parent supply layout params, while the
    // attach is done here with addView. Passing true with a null parent therefore fails at
    // addView.
    View root = inflater.inflate(R.layout.webview_explorer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewExplorerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBarLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.webview_container;
      QMUIWebViewContainer webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      // This cast is reached only after all three lookups succeed. A missing view is reported
      // before a root of the wrong type, which throws ClassCastException here.
      QMUIWindowInsetLayout webviewExplorerWrap = (QMUIWindowInsetLayout) rootView;

      return new WebviewExplorerBinding((QMUIWindowInsetLayout) rootView, progressbar, topbar,
          webviewContainer, webviewExplorerWrap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
