/*
 * Binds the finish_reading_similar_book_view layout to a cover view and two text views. inflate
 * adds the layout into the given parent and binds that parent, so the binding's root is the
 * caller's container. bind on any other view searches its children for the three ids in a fixed
 * order and throws for the first one that is absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

import java.util.Objects;

public final class FinishReadingSimilarBookViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView similarBookItemCover;

  @NonNull
  public final TextView similarBookItemName;

  @NonNull
  public final TextView similarBookItemTitle;

  private FinishReadingSimilarBookViewBinding(@NonNull View rootView,
      @NonNull BookCoverView similarBookItemCover, @NonNull TextView similarBookItemName,
      @NonNull TextView similarBookItemTitle) {
    this.rootView = rootView;
    this.similarBookItemCover = similarBookItemCover;
    this.similarBookItemName = similarBookItemName;
    this.similarBookItemTitle = similarBookItemTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FinishReadingSimilarBookViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the message parent before anything is inflated, because parent is used both as
    // the inflation target and as the root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.finish_reading_similar_book_view, parent);
    // The returned binding wraps parent, so getRoot gives back the container that was passed in,
    // not a view created here.
    return bind(parent);
  }

  @NonNull
  public static FinishReadingSimilarBookViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.similar_book_item_cover;
      BookCoverView similarBookItemCover = ViewBindings.findChildViewById(rootView, id);
      if (similarBookItemCover == null) {
        break missingId;
      }

      id = R.id.similar_book_item_name;
      TextView similarBookItemName = ViewBindings.findChildViewById(rootView, id);
      if (similarBookItemName == null) {
        break missingId;
      }

      id = R.id.similar_book_item_title;
      TextView similarBookItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (similarBookItemTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. rootView is stored as a plain View without
      // any cast, so any view type is accepted as the root.
      return new FinishReadingSimilarBookViewBinding(rootView, similarBookItemCover,
          similarBookItemName, similarBookItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
