/*
 * Binds the base content of a book list item: the cover, title, author and rate views, their
 * containers, and a ViewStub for the intro. inflate adds the layout's views to the caller's parent
 * and binds against that parent, which becomes the root. bind can also be given any view that
 * already holds these ids. Lookups run in a fixed order, and the first missing id ends bind with a
 * NullPointerException carrying its resource name, so a returned binding has all eight fields
 * non-null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.rating.RateScoreView;

import java.util.Objects;

public final class BookListItemBaseContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WRTextView bookListBaseBookAuthor;

  @NonNull
  public final ConstraintLayout bookListBaseBookAuthorContainer;

  @NonNull
  public final BookCoverView bookListBaseBookCover;

  @NonNull
  public final LinearLayout bookListBaseBookInfoWrapper;

  /**
   * A ViewStub removes itself from the hierarchy when inflated. After that, this field still
   * points at the detached stub, and the inflated content is reached through the return value of
   * ViewStub.inflate instead.
   */
  @NonNull
  public final ViewStub bookListBaseBookIntroViewStub;

  @NonNull
  public final RateScoreView bookListBaseBookRate;

  @NonNull
  public final WRTextView bookListBaseBookTitle;

  @NonNull
  public final LinearLayout bookListBaseBookTitleContainer;

  /**
   * Private; only bind builds it, and each argument has already passed a null check there.
   */
  private BookListItemBaseContentBinding(@NonNull View rootView,
      @NonNull WRTextView bookListBaseBookAuthor,
      @NonNull ConstraintLayout bookListBaseBookAuthorContainer,
      @NonNull BookCoverView bookListBaseBookCover,
      @NonNull LinearLayout bookListBaseBookInfoWrapper,
      @NonNull ViewStub bookListBaseBookIntroViewStub,
      @NonNull RateScoreView bookListBaseBookRate, @NonNull WRTextView bookListBaseBookTitle,
      @NonNull LinearLayout bookListBaseBookTitleContainer) {
    this.rootView = rootView;
    this.bookListBaseBookAuthor = bookListBaseBookAuthor;
    this.bookListBaseBookAuthorContainer = bookListBaseBookAuthorContainer;
    this.bookListBaseBookCover = bookListBaseBookCover;
    this.bookListBaseBookInfoWrapper = bookListBaseBookInfoWrapper;
    this.bookListBaseBookIntroViewStub = bookListBaseBookIntroViewStub;
    this.bookListBaseBookRate = bookListBaseBookRate;
    this.bookListBaseBookTitle = bookListBaseBookTitle;
    this.bookListBaseBookTitleContainer = bookListBaseBookTitleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Needs a non-null parent because the layout's content goes straight into it and bind then
   * searches it. This makes parent the root that getRoot returns.
   */
  @NonNull
  public static BookListItemBaseContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // With a non-null root, the two-argument inflate attaches to parent and returns parent, which
    // bind already has, so the result is ignored.
    inflater.inflate(R.layout.book_list_item_base_content, parent);
    return bind(parent);
  }

  @NonNull
  public static BookListItemBaseContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.book_list_base_book_author;
      WRTextView bookListBaseBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookAuthor == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_author_container;
      ConstraintLayout bookListBaseBookAuthorContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookAuthorContainer == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_cover;
      BookCoverView bookListBaseBookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookCover == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_info_wrapper;
      LinearLayout bookListBaseBookInfoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookInfoWrapper == null) {
        break missingId;
      }

      // This lookup relies on the stub still being in the tree, which holds only until the stub is
      // inflated.
      id = R.id.book_list_base_book_intro_viewStub;
      ViewStub bookListBaseBookIntroViewStub = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookIntroViewStub == null) {
        break missingId;
      }

      // With the author, containers, cover and stub all present but the rate view absent, id holds
      // R.id.book_list_base_book_rate at the break, and that name is reported.
      id = R.id.book_list_base_book_rate;
      RateScoreView bookListBaseBookRate = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookRate == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_title;
      WRTextView bookListBaseBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookTitle == null) {
        break missingId;
      }

      id = R.id.book_list_base_book_title_container;
      LinearLayout bookListBaseBookTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookListBaseBookTitleContainer == null) {
        break missingId;
      }

      // All eight views are found by this point; rootView is passed on unchanged as a plain View.
      return new BookListItemBaseContentBinding(rootView, bookListBaseBookAuthor,
          bookListBaseBookAuthorContainer, bookListBaseBookCover, bookListBaseBookInfoWrapper,
          bookListBaseBookIntroViewStub, bookListBaseBookRate, bookListBaseBookTitle,
          bookListBaseBookTitleContainer);
    }
    // Only the break paths reach here, with id still set to the lookup that returned null.
    // getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
