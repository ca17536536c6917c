/*
 * Binds the bonus_fragment layout: a FrameLayout root holding a grouped list view inside a scroll
 * view, plus a top bar and a bottom bar. inflate creates the detached tree and optionally attaches
 * it, then passes it to bind. bind looks up each required child by id, throws on the first one
 * absent, and builds an instance whose developPage field is the root itself.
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

import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class BonusFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final QMUIGroupListView bonusFunctionListview;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Refers to the same FrameLayout that getRoot() returns, not to a child found by id.
   */
  @NonNull
  public final FrameLayout developPage;

  @NonNull
  public final QMUIObservableScrollView scroller;

  @NonNull
  public final TopBar topbar;

  private BonusFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull QMUIGroupListView bonusFunctionListview, @NonNull BottomBar bottomBar,
      @NonNull FrameLayout developPage, @NonNull QMUIObservableScrollView scroller,
      @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.bonusFunctionListview = bonusFunctionListview;
    this.bottomBar = bottomBar;
    this.developPage = developPage;
    this.scroller = scroller;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BonusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the view detached; the caller adds getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BonusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the inflated FrameLayout, which bind casts for
    // both the root and developPage.
    View root = inflater.inflate(R.layout.bonus_fragment, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonusFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.bonus_function_listview;
      QMUIGroupListView bonusFunctionListview = ViewBindings.findChildViewById(rootView, id);
      if (bonusFunctionListview == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The cast runs after the list and bottom bar lookups but before scroller and topbar. A
      // non-FrameLayout root missing only topbar therefore throws ClassCastException here rather
      // than the missing-view exception.
      FrameLayout developPage = (FrameLayout) rootView;

      id = R.id.scroller;
      QMUIObservableScrollView scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      return new BonusFragmentBinding((FrameLayout) rootView, bonusFunctionListview, bottomBar,
          developPage, scroller, topbar);
    }
    // Turns the failed id into its resource name, so a missing scroll view gives a message ending
    // in id/scroller.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
