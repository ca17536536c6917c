/*
 * Wraps one group row of the chapter purchase list, holding a WRIndeterminateCheckBox, an arrow
 * AppCompatImageView and three text views under a LinearLayout root. Rows are created by inflating
 * book_chapter_buy_list_group_item or by handing an existing row to bind. bind resolves all five
 * children by id before the constructor runs, so a constructed binding never holds a null field.
 * The child ids chapter_buy_item_check_box and chapter_name are also used by the child-row
 * binding, so both row kinds expose a checkbox and a name field under the same ids.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pay.view.WRIndeterminateCheckBox;

public final class BookChapterBuyListGroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WRIndeterminateCheckBox chapterBuyItemCheckBox;

  @NonNull
  public final AppCompatImageView chapterGroupItemArrow;

  @NonNull
  public final TextView chapterName;

  @NonNull
  public final TextView chaptersBuy;

  @NonNull
  public final TextView chaptersTip;

  private BookChapterBuyListGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull WRIndeterminateCheckBox chapterBuyItemCheckBox,
      @NonNull AppCompatImageView chapterGroupItemArrow, @NonNull TextView chapterName,
      @NonNull TextView chaptersBuy, @NonNull TextView chaptersTip) {
    this.rootView = rootView;
    this.chapterBuyItemCheckBox = chapterBuyItemCheckBox;
    this.chapterGroupItemArrow = chapterGroupItemArrow;
    this.chapterName = chapterName;
    this.chaptersBuy = chaptersBuy;
    this.chaptersTip = chaptersTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookChapterBuyListGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached, and the root is added afterwards only when attachToParent is
   * true. That path needs a non-null parent, otherwise addView throws NullPointerException.
   */
  @NonNull
  public static BookChapterBuyListGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_chapter_buy_list_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookChapterBuyListGroupItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Five lookups run in order, and a null from any of them breaks out with id left at that
    // child's id. For example, a row whose layout has no chapters_tip passes the first four
    // checks, then fails with a message ending in id/chapters_tip.
    missingId: {
      id = R.id.chapter_buy_item_check_box;
      WRIndeterminateCheckBox chapterBuyItemCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (chapterBuyItemCheckBox == null) {
        break missingId;
      }

      id = R.id.chapter_group_item_arrow;
      AppCompatImageView chapterGroupItemArrow = ViewBindings.findChildViewById(rootView, id);
      if (chapterGroupItemArrow == null) {
        break missingId;
      }

      id = R.id.chapter_name;
      TextView chapterName = ViewBindings.findChildViewById(rootView, id);
      if (chapterName == null) {
        break missingId;
      }

      id = R.id.chapters_buy;
      TextView chaptersBuy = ViewBindings.findChildViewById(rootView, id);
      if (chaptersBuy == null) {
        break missingId;
      }

      id = R.id.chapters_tip;
      TextView chaptersTip = ViewBindings.findChildViewById(rootView, id);
      if (chaptersTip == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout fails with
      // ClassCastException after every child lookup has succeeded.
      return new BookChapterBuyListGroupItemBinding((LinearLayout) rootView, chapterBuyItemCheckBox,
          chapterGroupItemArrow, chapterName, chaptersBuy, chaptersTip);
    }
    // Only a break reaches this point, and id is never reassigned after the failing lookup, so the
    // reported name always matches the child that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
