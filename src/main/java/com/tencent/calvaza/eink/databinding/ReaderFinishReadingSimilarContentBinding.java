/*
 * Binds a layout whose views are inflated straight into a container the caller supplies, and
 * exposes the FlexboxLayout found among that container's children. inflate adds the layout to
 * parent and then binds parent itself, so parent becomes the root that getRoot returns. bind can
 * also be called on its own with a container that already holds these views.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.tencent.calvaza.eink.R;

import java.util.Objects;

public final class ReaderFinishReadingSimilarContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FlexboxLayout readerFinishReadingSimilarBooks;

  private ReaderFinishReadingSimilarContentBinding(@NonNull View rootView,
      @NonNull FlexboxLayout readerFinishReadingSimilarBooks) {
    this.rootView = rootView;
    this.readerFinishReadingSimilarBooks = readerFinishReadingSimilarBooks;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFinishReadingSimilarContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID to id before searching. A null result breaks out of this block
    // with id still naming the missing view, and the code after the block reports that view.
    missingId: {
      id = R.id.reader_finish_reading_similar_books;
      FlexboxLayout readerFinishReadingSimilarBooks = ViewBindings.findChildViewById(rootView, id);
      if (readerFinishReadingSimilarBooks == null) {
        break missingId;
      }

      return new ReaderFinishReadingSimilarContentBinding(rootView, readerFinishReadingSimilarBooks
          );
    }
    // This line runs only after a break. getResourceName turns the numeric ID into a readable
    // package:type/entry name, so the exception names the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderFinishReadingSimilarContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout's views are added directly into it, and it is then the
    // view that bind searches and that getRoot returns.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.reader_finish_reading_similar_content, parent);
    return ReaderFinishReadingSimilarContentBinding.bind(parent);
  }
}
