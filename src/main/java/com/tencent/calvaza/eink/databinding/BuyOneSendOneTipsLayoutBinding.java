/*
 * Binds the buy-one-send-one tips layout, whose root is the reader's tips view, to typed
 * references for an up arrow, an image, a text view and a wrapping linear layout. The inflate
 * overloads build the layout and optionally attach it to a parent. bind is the single place where
 * the four children are located and checked. Any missing child stops construction with an
 * exception naming its id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderBuyOneSendOneTipsView;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BuyOneSendOneTipsLayoutBinding implements ViewBinding {
  /**
   * Stored as the tips view type, so whatever getRoot returns can be used as that view directly.
   */
  @NonNull
  private final ReaderBuyOneSendOneTipsView rootView;

  @NonNull
  public final ImageView arrowUp;

  @NonNull
  public final AppCompatImageView buyOneSendOneImageview;

  @NonNull
  public final WRTextView buyOneSendOneTextview;

  /**
   * The field name follows the layout's wraper id as written; bind looks it up by R.id.wraper.
   */
  @NonNull
  public final QMUILinearLayout wraper;

  private BuyOneSendOneTipsLayoutBinding(@NonNull ReaderBuyOneSendOneTipsView rootView,
      @NonNull ImageView arrowUp, @NonNull AppCompatImageView buyOneSendOneImageview,
      @NonNull WRTextView buyOneSendOneTextview, @NonNull QMUILinearLayout wraper) {
    this.rootView = rootView;
    this.arrowUp = arrowUp;
    this.buyOneSendOneImageview = buyOneSendOneImageview;
    this.buyOneSendOneTextview = buyOneSendOneTextview;
    this.wraper = wraper;
  }

  @Override
  @NonNull
  public ReaderBuyOneSendOneTipsView getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyOneSendOneTipsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyOneSendOneTipsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent's layout params apply to the root without attaching it. attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.buy_one_send_one_tips_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyOneSendOneTipsLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Order is arrow_up, buy_one_send_one_imageview, buy_one_send_one_textview, wraper. With the
    // image missing, arrow_up succeeds and the exception names buy_one_send_one_imageview.
    missingId: {
      id = R.id.arrow_up;
      ImageView arrowUp = ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }

      id = R.id.buy_one_send_one_imageview;
      AppCompatImageView buyOneSendOneImageview = ViewBindings.findChildViewById(rootView, id);
      if (buyOneSendOneImageview == null) {
        break missingId;
      }

      id = R.id.buy_one_send_one_textview;
      WRTextView buyOneSendOneTextview = ViewBindings.findChildViewById(rootView, id);
      if (buyOneSendOneTextview == null) {
        break missingId;
      }

      id = R.id.wraper;
      QMUILinearLayout wraper = ViewBindings.findChildViewById(rootView, id);
      if (wraper == null) {
        break missingId;
      }

      // The cast enforces that the root is the tips view. Binding any other view type throws
      // ClassCastException after all lookups pass.
      return new BuyOneSendOneTipsLayoutBinding((ReaderBuyOneSendOneTipsView) rootView, arrowUp,
          buyOneSendOneImageview, buyOneSendOneTextview, wraper);
    }
    // id still holds the failed lookup when control leaves the labeled block, which is why it is
    // declared outside it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
