/*
 * Holds typed references to the buy image and the current and old price texts of a book's purchase
 * view. inflate attaches the layout's views to the caller's parent and binds that parent as the
 * root. bind resolves the three children by id in a fixed order and throws naming the first one it
 * cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.LineThroughTextView;

import java.util.Objects;

public final class BookInformationBuyViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView buyImage;

  @NonNull
  public final LineThroughTextView buyInfoOldPrice;

  @NonNull
  public final LineThroughTextView buyInfoPrice;

  private BookInformationBuyViewBinding(@NonNull View rootView,
      @NonNull AppCompatImageView buyImage, @NonNull LineThroughTextView buyInfoOldPrice,
      @NonNull LineThroughTextView buyInfoPrice) {
    this.rootView = rootView;
    this.buyImage = buyImage;
    this.buyInfoOldPrice = buyInfoOldPrice;
    this.buyInfoPrice = buyInfoPrice;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInformationBuyViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id holds the id of the lookup in progress, so if the image and old price are found but the
    // current price is not, the message is built from R.id.buy_info_price.
    missingId: {
      id = R.id.buy_image;
      AppCompatImageView buyImage = ViewBindings.findChildViewById(rootView, id);
      if (buyImage == null) {
        break missingId;
      }

      id = R.id.buy_info_old_price;
      LineThroughTextView buyInfoOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (buyInfoOldPrice == null) {
        break missingId;
      }

      id = R.id.buy_info_price;
      LineThroughTextView buyInfoPrice = ViewBindings.findChildViewById(rootView, id);
      if (buyInfoPrice == null) {
        break missingId;
      }

      return new BookInformationBuyViewBinding(rootView, buyImage, buyInfoOldPrice, buyInfoPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BookInformationBuyViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // A non-null parent makes this call attach the views, so bind below searches the parent rather
    // than a returned view.
    inflater.inflate(R.layout.book_information_buy_view, parent);
    return BookInformationBuyViewBinding.bind(parent);
  }
}
