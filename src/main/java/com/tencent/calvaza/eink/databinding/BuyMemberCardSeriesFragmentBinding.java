/*
 * Binds the member-card purchase screen, a linear layout holding a top bar and a web view, to
 * typed references. The inflate overloads create the layout, optionally attach it to a parent, and
 * pass it to bind. bind looks up the two children in order and builds the binding only when both
 * exist.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.webview.WRWebView;

public final class BuyMemberCardSeriesFragmentBinding implements ViewBinding {
  /**
   * The root keeps its linear layout type through getRoot, so callers can use layout methods on it
   * without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TopBar topbar;

  @NonNull
  public final WRWebView webViewBtnBuyMemberCard;

  private BuyMemberCardSeriesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TopBar topbar, @NonNull WRWebView webViewBtnBuyMemberCard) {
    this.rootView = rootView;
    this.topbar = topbar;
    this.webViewBtnBuyMemberCard = webViewBtnBuyMemberCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyMemberCardSeriesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyMemberCardSeriesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false in the inflater so that an absent parent and a present one go through
    // the same bind path. The later addView needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.buy_member_card_series_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyMemberCardSeriesFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // With only two children, there are two failure cases. If topbar is missing, id is
    // R.id.topbar. If topbar is found but the web view is not, id is
    // R.id.webView_btn_buy_member_card.
    missingId: {
      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.webView_btn_buy_member_card;
      WRWebView webViewBtnBuyMemberCard = ViewBindings.findChildViewById(rootView, id);
      if (webViewBtnBuyMemberCard == null) {
        break missingId;
      }

      // A root that is not a linear layout throws ClassCastException here, even when both children
      // are present.
      return new BuyMemberCardSeriesFragmentBinding((LinearLayout) rootView, topbar,
          webViewBtnBuyMemberCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
