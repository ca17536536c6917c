/*
 * Holds typed references to every required view of the book_chapter_buy_fragment layout: a TopBar,
 * an ExpandableListViewWithFixedHeader, a WRButton, a bottom QMUILinearLayout, a discount
 * container, and several text views. Callers either inflate the layout, which is detached by
 * default, or pass an already inflated root to bind, which resolves each child by id and builds
 * the binding in one step. The root must be a LinearLayout. It is exposed both through getRoot and
 * as chapterpayPage, so those two always refer to the same object.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pay.view.ExpandableListViewWithFixedHeader;
import com.tencent.calvaza.ui.base.LineThroughTextView;
import com.tencent.calvaza.ui.base.WRButton;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class BookChapterBuyFragmentBinding implements ViewBinding {
  /**
   * Holds the same reference as chapterpayPage, because bind casts the supplied root to
   * LinearLayout for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final QMUILinearLayout bottomBar;

  @NonNull
  public final WRTextView buyAllChapterDiscount;

  @NonNull
  public final LinearLayout buyAllChapterDiscountContainer;

  @NonNull
  public final WRButton chapterBuyConfirm;

  @NonNull
  public final ExpandableListViewWithFixedHeader chapterListView;

  @NonNull
  public final TextView chapterSelectedCountTv;

  @NonNull
  public final TextView chapterSelectedPriceTitle;

  @NonNull
  public final LineThroughTextView chapterSeletedPriceAll;

  /**
   * Not looked up by id; bind stores the root view itself here.
   */
  @NonNull
  public final LinearLayout chapterpayPage;

  @NonNull
  public final TopBar topbar;

  private BookChapterBuyFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull QMUILinearLayout bottomBar, @NonNull WRTextView buyAllChapterDiscount,
      @NonNull LinearLayout buyAllChapterDiscountContainer, @NonNull WRButton chapterBuyConfirm,
      @NonNull ExpandableListViewWithFixedHeader chapterListView,
      @NonNull TextView chapterSelectedCountTv, @NonNull TextView chapterSelectedPriceTitle,
      @NonNull LineThroughTextView chapterSeletedPriceAll, @NonNull LinearLayout chapterpayPage,
      @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.buyAllChapterDiscount = buyAllChapterDiscount;
    this.buyAllChapterDiscountContainer = buyAllChapterDiscountContainer;
    this.chapterBuyConfirm = chapterBuyConfirm;
    this.chapterListView = chapterListView;
    this.chapterSelectedCountTv = chapterSelectedCountTv;
    this.chapterSelectedPriceTitle = chapterSelectedPriceTitle;
    this.chapterSeletedPriceAll = chapterSeletedPriceAll;
    this.chapterpayPage = chapterpayPage;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root is attached nowhere and its layout params are
   * not resolved against any container.
   */
  @NonNull
  public static BookChapterBuyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the root is added by hand only when requested,
   * so parent can still supply layout params without the view being attached. If attachToParent is
   * true and parent is null, the call throws NullPointerException at addView.
   */
  @NonNull
  public static BookChapterBuyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_chapter_buy_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookChapterBuyFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // The lookups run in the listed order, and the first null breaks out with id still set to that
    // child's id. For example, if bottom_bar exists but buy_all_chapter_discount does not, the
    // error names buy_all_chapter_discount and the seven later lookups never run.
    missingId: {
      id = R.id.bottom_bar;
      QMUILinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.buy_all_chapter_discount;
      WRTextView buyAllChapterDiscount = ViewBindings.findChildViewById(rootView, id);
      if (buyAllChapterDiscount == null) {
        break missingId;
      }

      id = R.id.buy_all_chapter_discount_container;
      LinearLayout buyAllChapterDiscountContainer = ViewBindings.findChildViewById(rootView, id);
      if (buyAllChapterDiscountContainer == null) {
        break missingId;
      }

      id = R.id.chapter_buy_confirm;
      WRButton chapterBuyConfirm = ViewBindings.findChildViewById(rootView, id);
      if (chapterBuyConfirm == null) {
        break missingId;
      }

      id = R.id.chapter_list_view;
      ExpandableListViewWithFixedHeader chapterListView = ViewBindings.findChildViewById(rootView, id);
      if (chapterListView == null) {
        break missingId;
      }

      id = R.id.chapter_selected_count_tv;
      TextView chapterSelectedCountTv = ViewBindings.findChildViewById(rootView, id);
      if (chapterSelectedCountTv == null) {
        break missingId;
      }

      id = R.id.chapter_selected_price_title;
      TextView chapterSelectedPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (chapterSelectedPriceTitle == null) {
        break missingId;
      }

      id = R.id.chapter_seleted_price_all;
      LineThroughTextView chapterSeletedPriceAll = ViewBindings.findChildViewById(rootView, id);
      if (chapterSeletedPriceAll == null) {
        break missingId;
      }

      // The root itself fills this slot. The cast throws ClassCastException if the root is not a
      // LinearLayout, and that happens before topbar is checked.
      LinearLayout chapterpayPage = (LinearLayout) rootView;

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The same cast root is passed again as the first argument, which is why rootView and
      // chapterpayPage are one object.
      return new BookChapterBuyFragmentBinding((LinearLayout) rootView, bottomBar,
          buyAllChapterDiscount, buyAllChapterDiscountContainer, chapterBuyConfirm, chapterListView,
          chapterSelectedCountTv, chapterSelectedPriceTitle, chapterSeletedPriceAll, chapterpayPage,
          topbar);
    }
    // Reached only by a break from the block above, so id names the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
