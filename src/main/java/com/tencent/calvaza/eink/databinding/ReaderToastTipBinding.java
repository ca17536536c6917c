/*
 * Binds the image and text views of the reader_toast_tip layout. inflate attaches the layout's
 * views to a required parent and binds against it, so the parent becomes the root. bind can also
 * wrap any existing view that holds both IDs, and throws naming the first one it cannot find.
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
import com.tencent.calvaza.ui.base.WRTextView;

import java.util.Objects;

public final class ReaderToastTipBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView readerToastImage;

  @NonNull
  public final WRTextView readerToastText;

  private ReaderToastTipBinding(@NonNull View rootView,
      @NonNull AppCompatImageView readerToastImage, @NonNull WRTextView readerToastText) {
    this.rootView = rootView;
    this.readerToastImage = readerToastImage;
    this.readerToastText = readerToastText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderToastTipBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // The order of checks decides which ID is reported: the image is checked first, so if both
    // views are absent the exception names reader_toast_image's resource.
    missingId: {
      id = R.id.reader_toast_image;
      AppCompatImageView readerToastImage = ViewBindings.findChildViewById(rootView, id);
      if (readerToastImage == null) {
        break missingId;
      }

      id = R.id.reader_toast_text;
      WRTextView readerToastText = ViewBindings.findChildViewById(rootView, id);
      if (readerToastText == null) {
        break missingId;
      }

      return new ReaderToastTipBinding(rootView, readerToastImage, readerToastText);
    }
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ReaderToastTipBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Passing the parent as root attaches the inflated views at once, which is why bind is called
    // on the parent rather than on the inflater's return value.
    inflater.inflate(R.layout.reader_toast_tip, parent);
    return bind(parent);
  }
}
