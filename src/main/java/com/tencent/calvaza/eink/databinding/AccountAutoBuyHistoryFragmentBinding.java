/*
 * Holds typed references to the views of the account_auto_buy_history_fragment layout. The inflate
 * methods create the layout and pass its root to bind, which finds each required child by id. If a
 * child is absent, bind fails with a NullPointerException naming it. The instance keeps the root
 * FrameLayout, and that same reference is also exposed as autopayHistoryPage.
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
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class AccountAutoBuyHistoryFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyView autoBuyHistoryEmptyView;

  @NonNull
  public final RecyclerView autoBuyHistoryListview;

  /**
   * The same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final FrameLayout autopayHistoryPage;

  @NonNull
  public final TopBar topbar;

  private AccountAutoBuyHistoryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyView autoBuyHistoryEmptyView, @NonNull RecyclerView autoBuyHistoryListview,
      @NonNull FrameLayout autopayHistoryPage, @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.autoBuyHistoryEmptyView = autoBuyHistoryEmptyView;
    this.autoBuyHistoryListview = autoBuyHistoryListview;
    this.autopayHistoryPage = autopayHistoryPage;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountAutoBuyHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountAutoBuyHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without adding the view; adding
    // happens below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.account_auto_buy_history_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountAutoBuyHistoryFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the last id tried names the missing view.
    int id;
    missingId: {
      id = R.id.auto_buy_history_empty_view;
      EmptyView autoBuyHistoryEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (autoBuyHistoryEmptyView == null) {
        break missingId;
      }

      id = R.id.auto_buy_history_listview;
      RecyclerView autoBuyHistoryListview = ViewBindings.findChildViewById(rootView, id);
      if (autoBuyHistoryListview == null) {
        break missingId;
      }

      // The root itself plays this role, so a root that is not a FrameLayout fails with
      // ClassCastException rather than the missing-view error.
      FrameLayout autopayHistoryPage = (FrameLayout) rootView;

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      return new AccountAutoBuyHistoryFragmentBinding((FrameLayout) rootView,
          autoBuyHistoryEmptyView, autoBuyHistoryListview, autopayHistoryPage, topbar);
    }
    // Here id holds the child that was not found, for example R.id.topbar when only the top bar is
    // absent, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
