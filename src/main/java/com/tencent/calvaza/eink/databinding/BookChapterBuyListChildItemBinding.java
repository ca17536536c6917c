/*
 * Wraps one child row of the chapter purchase list in an object with typed fields for its
 * WRIndeterminateCheckBox and three text views. A row comes either from inflating
 * book_chapter_buy_list_child_item, which is detached unless asked otherwise, or from passing an
 * existing row view to bind. bind only looks children up and never inflates anything. Every field
 * is non-null once construction succeeds, because bind throws instead of returning a partial
 * binding.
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

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pay.view.WRIndeterminateCheckBox;

public final class BookChapterBuyListChildItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chapterBuy;

  @NonNull
  public final WRIndeterminateCheckBox chapterBuyItemCheckBox;

  @NonNull
  public final TextView chapterName;

  @NonNull
  public final TextView chapterTip;

  private BookChapterBuyListChildItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chapterBuy, @NonNull WRIndeterminateCheckBox chapterBuyItemCheckBox,
      @NonNull TextView chapterName, @NonNull TextView chapterTip) {
    this.rootView = rootView;
    this.chapterBuy = chapterBuy;
    this.chapterBuyItemCheckBox = chapterBuyItemCheckBox;
    this.chapterName = chapterName;
    this.chapterTip = chapterTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookChapterBuyListChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly. When attachToParent is true, the root is added with addView
   * afterwards, and a null parent in that case throws NullPointerException.
   */
  @NonNull
  public static BookChapterBuyListChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_chapter_buy_list_child_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookChapterBuyListChildItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // The order is chapter_buy, the checkbox, chapter_name, then chapter_tip. If chapter_name is
    // missing, id still holds R.id.chapter_name at the break, so the error reports that name and
    // chapter_tip is never searched.
    missingId: {
      id = R.id.chapter_buy;
      TextView chapterBuy = ViewBindings.findChildViewById(rootView, id);
      if (chapterBuy == null) {
        break missingId;
      }

      id = R.id.chapter_buy_item_check_box;
      WRIndeterminateCheckBox chapterBuyItemCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (chapterBuyItemCheckBox == null) {
        break missingId;
      }

      id = R.id.chapter_name;
      TextView chapterName = ViewBindings.findChildViewById(rootView, id);
      if (chapterName == null) {
        break missingId;
      }

      id = R.id.chapter_tip;
      TextView chapterTip = ViewBindings.findChildViewById(rootView, id);
      if (chapterTip == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type throws ClassCastException here, but
      // only after all four children were found.
      return new BookChapterBuyListChildItemBinding((LinearLayout) rootView, chapterBuy,
          chapterBuyItemCheckBox, chapterName, chapterTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
