/*
 * Binds a dialog-style layout, rooted at a LinearLayout, to three children: a WRQQFaceView, a
 * DialogActionContainer and a QMUIAlphaTextView. Either inflate overload builds the tree, attaches
 * it only if asked, and passes the root to bind. bind finds the three children in that order and
 * throws a NullPointerException naming the first missing id. If all are present, it casts the root
 * and returns the binding.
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

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.dialog.DialogActionContainer;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class RandomGiftShareCallbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WRQQFaceView callbackNumber;

  /**
   * bind requires the layout to contain a view with the id pay_book_detail_button_container, which
   * is found in second place.
   */
  @NonNull
  public final DialogActionContainer payBookDetailButtonContainer;

  @NonNull
  public final QMUIAlphaTextView sureBtn;

  private RandomGiftShareCallbackBinding(@NonNull LinearLayout rootView,
      @NonNull WRQQFaceView callbackNumber,
      @NonNull DialogActionContainer payBookDetailButtonContainer,
      @NonNull QMUIAlphaTextView sureBtn) {
    this.rootView = rootView;
    this.callbackNumber = callbackNumber;
    this.payBookDetailButtonContainer = payBookDetailButtonContainer;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RandomGiftShareCallbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root is detached and has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RandomGiftShareCallbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent but leaves
    // attaching to the flag below.
    View root = inflater.inflate(R.layout.random_gift_share_callback, parent, false);
    // When the flag is true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RandomGiftShareCallbackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break leaves the block early, so the lookups that follow it never run.
    missingId: {
      id = R.id.callback_number;
      WRQQFaceView callbackNumber = ViewBindings.findChildViewById(rootView, id);
      if (callbackNumber == null) {
        break missingId;
      }

      id = R.id.pay_book_detail_button_container;
      DialogActionContainer payBookDetailButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (payBookDetailButtonContainer == null) {
        break missingId;
      }

      id = R.id.sure_btn;
      QMUIAlphaTextView sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only after all three lookups succeed, and a root of
      // another type throws ClassCastException.
      return new RandomGiftShareCallbackBinding((LinearLayout) rootView, callbackNumber,
          payBookDetailButtonContainer, sureBtn);
    }
    // The message carries the resource name of the one id that failed, not a list of all absent
    // views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
