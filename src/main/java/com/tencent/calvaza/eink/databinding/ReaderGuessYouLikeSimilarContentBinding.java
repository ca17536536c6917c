/*
 * Binds a layout whose views are inflated straight into a container, and exposes a FlexboxLayout
 * and a ThemeTextView found among its children. inflate attaches the layout to parent and then
 * binds parent itself, so the binding's root is the caller's container. bind throws a
 * NullPointerException naming the first of the two views that is missing.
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
import com.tencent.calvaza.reader.container.themeview.ThemeTextView;

import java.util.Objects;

public final class ReaderGuessYouLikeSimilarContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FlexboxLayout readerRecommendSectionBooks;

  @NonNull
  public final ThemeTextView readerRecommendSectionTitle;

  private ReaderGuessYouLikeSimilarContentBinding(@NonNull View rootView,
      @NonNull FlexboxLayout readerRecommendSectionBooks,
      @NonNull ThemeTextView readerRecommendSectionTitle) {
    this.rootView = rootView;
    this.readerRecommendSectionBooks = readerRecommendSectionBooks;
    this.readerRecommendSectionTitle = readerRecommendSectionTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderGuessYouLikeSimilarContentBinding bind(@NonNull View rootView) {
    int id;
    // The FlexboxLayout is looked up before the title, so if both are absent the message names
    // reader_recommend_section_books.
    missingId: {
      id = R.id.reader_recommend_section_books;
      FlexboxLayout readerRecommendSectionBooks = ViewBindings.findChildViewById(rootView, id);
      if (readerRecommendSectionBooks == null) {
        break missingId;
      }

      id = R.id.reader_recommend_section_title;
      ThemeTextView readerRecommendSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (readerRecommendSectionTitle == null) {
        break missingId;
      }

      return new ReaderGuessYouLikeSimilarContentBinding(rootView, readerRecommendSectionBooks,
          readerRecommendSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderGuessYouLikeSimilarContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory because the layout's views are added directly into it. It then becomes
    // the view that bind searches and that getRoot returns.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.reader_guess_you_like_similar_content, parent);
    // Binding parent instead of the inflated result works because inflate with a non-null root
    // attaches the views and returns that root.
    return ReaderGuessYouLikeSimilarContentBinding.bind(parent);
  }
}
