/*
 * Looks up the views of pay_book_detail_fragment, whose QMUIFrameLayout root holds three
 * PayDialogInformationItemView boxes, a close ImageView, the pay-related views and a WRTextView
 * for tips. Both inflate overloads end in bind. bind checks the eight ids in a fixed order and
 * builds the binding only when all are present, otherwise it throws naming the first missing id.
 * PayReviewDetailFragmentBinding looks up three of the same ids, pay_auto_pay_box,
 * pay_book_detail_button_container and pay_dialog_price_box, with the same view types.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pay.view.PayDialogAutoPayBox;
import com.tencent.calvaza.pay.view.PayDialogInformationItemView;
import com.tencent.calvaza.pay.view.PayDialogPriceItemView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.dialog.DialogActionContainer;

public final class PayBookDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final QMUIFrameLayout rootView;

  /**
   * The three information boxes share one type and differ only in the id each was found under.
   */
  @NonNull
  public final PayDialogInformationItemView bookAuthorBox;

  @NonNull
  public final PayDialogInformationItemView bookChapterBox;

  @NonNull
  public final PayDialogInformationItemView bookTitleBox;

  @NonNull
  public final ImageView close;

  /**
   * Expects the same view type and id as the payAutoPayBox field of
   * PayReviewDetailFragmentBinding.
   */
  @NonNull
  public final PayDialogAutoPayBox payAutoPayBox;

  @NonNull
  public final DialogActionContainer payBookDetailButtonContainer;

  @NonNull
  public final PayDialogPriceItemView payDialogPriceBox;

  @NonNull
  public final WRTextView payTipsTextview;

  /**
   * Private, so every instance comes from bind, with all eight views already checked for null.
   */
  private PayBookDetailFragmentBinding(@NonNull QMUIFrameLayout rootView,
      @NonNull PayDialogInformationItemView bookAuthorBox,
      @NonNull PayDialogInformationItemView bookChapterBox,
      @NonNull PayDialogInformationItemView bookTitleBox, @NonNull ImageView close,
      @NonNull PayDialogAutoPayBox payAutoPayBox,
      @NonNull DialogActionContainer payBookDetailButtonContainer,
      @NonNull PayDialogPriceItemView payDialogPriceBox, @NonNull WRTextView payTipsTextview) {
    this.rootView = rootView;
    this.bookAuthorBox = bookAuthorBox;
    this.bookChapterBox = bookChapterBox;
    this.bookTitleBox = bookTitleBox;
    this.close = close;
    this.payAutoPayBox = payAutoPayBox;
    this.payBookDetailButtonContainer = payBookDetailButtonContainer;
    this.payDialogPriceBox = payDialogPriceBox;
    this.payTipsTextview = payTipsTextview;
  }

  @Override
  @NonNull
  public QMUIFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayBookDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayBookDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout params. A true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.pay_book_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayBookDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is assigned before each break, because the code after the block reads it to build the
    // error message.
    missingId: {
      // Lookups run in a fixed order, so only the first missing view is reported even when several
      // are absent.
      PayDialogInformationItemView bookAuthorBox = ViewBindings.findChildViewById(rootView, R.id.book_author_box);
      if (bookAuthorBox == null) {
        id = R.id.book_author_box;
        break missingId;
      }

      PayDialogInformationItemView bookChapterBox = ViewBindings.findChildViewById(rootView, R.id.book_chapter_box);
      if (bookChapterBox == null) {
        id = R.id.book_chapter_box;
        break missingId;
      }

      PayDialogInformationItemView bookTitleBox = ViewBindings.findChildViewById(rootView, R.id.book_title_box);
      if (bookTitleBox == null) {
        id = R.id.book_title_box;
        break missingId;
      }

      ImageView close = ViewBindings.findChildViewById(rootView, R.id.close);
      if (close == null) {
        id = R.id.close;
        break missingId;
      }

      PayDialogAutoPayBox payAutoPayBox = ViewBindings.findChildViewById(rootView, R.id.pay_auto_pay_box);
      if (payAutoPayBox == null) {
        id = R.id.pay_auto_pay_box;
        break missingId;
      }

      // This id also appears in the review detail layout; both bindings expect a
      // DialogActionContainer under it.
      DialogActionContainer payBookDetailButtonContainer = ViewBindings.findChildViewById(rootView, R.id.pay_book_detail_button_container);
      if (payBookDetailButtonContainer == null) {
        id = R.id.pay_book_detail_button_container;
        break missingId;
      }

      PayDialogPriceItemView payDialogPriceBox = ViewBindings.findChildViewById(rootView, R.id.pay_dialog_price_box);
      if (payDialogPriceBox == null) {
        id = R.id.pay_dialog_price_box;
        break missingId;
      }

      WRTextView payTipsTextview = ViewBindings.findChildViewById(rootView, R.id.pay_tips_textview);
      if (payTipsTextview == null) {
        id = R.id.pay_tips_textview;
        break missingId;
      }

      // The cast expects a QMUIFrameLayout root; any other root type throws ClassCastException
      // after all lookups pass.
      return new PayBookDetailFragmentBinding((QMUIFrameLayout) rootView, bookAuthorBox,
          bookChapterBox, bookTitleBox, close, payAutoPayBox, payBookDetailButtonContainer,
          payDialogPriceBox, payTipsTextview);
    }
    // Example: if close and pay_tips_textview are both missing, the message names only close,
    // because the search stops at the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
