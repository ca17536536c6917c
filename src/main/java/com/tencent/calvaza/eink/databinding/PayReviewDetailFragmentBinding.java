/*
 * Looks up the views of pay_review_detail_fragment, whose QMUIFrameLayout root holds two
 * PayDialogInformationItemView boxes, an auto-pay box, a button container, a price box and a
 * WRTextView. Both inflate overloads end in bind. bind checks the six ids in a fixed order and
 * builds the binding only when all are present, otherwise it throws naming the first missing id.
 * Three ids and their view types match those in PayBookDetailFragmentBinding. The two information
 * boxes and the tips view use ids of their own.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class PayReviewDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final QMUIFrameLayout rootView;

  /**
   * Same id and type as in PayBookDetailFragmentBinding, so code handling this view can work with
   * either binding's field.
   */
  @NonNull
  public final PayDialogAutoPayBox payAutoPayBox;

  @NonNull
  public final DialogActionContainer payBookDetailButtonContainer;

  /**
   * The two information boxes share one type and differ only by the id each was found under.
   */
  @NonNull
  public final PayDialogInformationItemView payDialogLectureAuthorBox;

  @NonNull
  public final PayDialogInformationItemView payDialogLectureTitleBox;

  @NonNull
  public final PayDialogPriceItemView payDialogPriceBox;

  @NonNull
  public final WRTextView tryListenEndTips;

  /**
   * Private, so every instance comes from bind after all six views were found.
   */
  private PayReviewDetailFragmentBinding(@NonNull QMUIFrameLayout rootView,
      @NonNull PayDialogAutoPayBox payAutoPayBox,
      @NonNull DialogActionContainer payBookDetailButtonContainer,
      @NonNull PayDialogInformationItemView payDialogLectureAuthorBox,
      @NonNull PayDialogInformationItemView payDialogLectureTitleBox,
      @NonNull PayDialogPriceItemView payDialogPriceBox, @NonNull WRTextView tryListenEndTips) {
    this.rootView = rootView;
    this.payAutoPayBox = payAutoPayBox;
    this.payBookDetailButtonContainer = payBookDetailButtonContainer;
    this.payDialogLectureAuthorBox = payDialogLectureAuthorBox;
    this.payDialogLectureTitleBox = payDialogLectureTitleBox;
    this.payDialogPriceBox = payDialogPriceBox;
    this.tryListenEndTips = tryListenEndTips;
  }

  @Override
  @NonNull
  public QMUIFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayReviewDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayReviewDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, and addView attaches only when requested. A true attachToParent
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.pay_review_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayReviewDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // The labeled block collects every lookup failure into one exit, with id holding the missing
    // view's id.
    missingId: {
      // The shared views are checked first, so a missing pay_auto_pay_box is reported before any
      // view specific to this layout.
      PayDialogAutoPayBox payAutoPayBox = ViewBindings.findChildViewById(rootView, R.id.pay_auto_pay_box);
      if (payAutoPayBox == null) {
        id = R.id.pay_auto_pay_box;
        break missingId;
      }

      DialogActionContainer payBookDetailButtonContainer = ViewBindings.findChildViewById(rootView, R.id.pay_book_detail_button_container);
      if (payBookDetailButtonContainer == null) {
        id = R.id.pay_book_detail_button_container;
        break missingId;
      }

      // The information box lookups run after the button container lookup, so a missing container
      // is reported ahead of them.
      PayDialogInformationItemView payDialogLectureAuthorBox = ViewBindings.findChildViewById(rootView, R.id.pay_dialog_lecture_author_box);
      if (payDialogLectureAuthorBox == null) {
        id = R.id.pay_dialog_lecture_author_box;
        break missingId;
      }

      PayDialogInformationItemView payDialogLectureTitleBox = ViewBindings.findChildViewById(rootView, R.id.pay_dialog_lecture_title_box);
      if (payDialogLectureTitleBox == null) {
        id = R.id.pay_dialog_lecture_title_box;
        break missingId;
      }

      PayDialogPriceItemView payDialogPriceBox = ViewBindings.findChildViewById(rootView, R.id.pay_dialog_price_box);
      if (payDialogPriceBox == null) {
        id = R.id.pay_dialog_price_box;
        break missingId;
      }

      // The last check: when try_listen_end_tips is absent, the error names it only after the five
      // earlier views were found.
      WRTextView tryListenEndTips = ViewBindings.findChildViewById(rootView, R.id.try_listen_end_tips);
      if (tryListenEndTips == null) {
        id = R.id.try_listen_end_tips;
        break missingId;
      }

      // The cast expects a QMUIFrameLayout root; any other root type throws ClassCastException.
      return new PayReviewDetailFragmentBinding((QMUIFrameLayout) rootView, payAutoPayBox,
          payBookDetailButtonContainer, payDialogLectureAuthorBox, payDialogLectureTitleBox,
          payDialogPriceBox, tryListenEndTips);
    }
    // Example: if pay_dialog_lecture_title_box is missing, the message ends with its resource name
    // in the form package:id/pay_dialog_lecture_title_box.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
