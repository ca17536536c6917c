/*
 * Binds the contents of the book_cover_content layout after inflating them directly into a
 * caller's container, which then serves as the root, so getRoot returns that container. Two
 * children are WRTextViews and one is an ImageView. The other five are ViewStubs, kept as stub
 * references so callers can inflate those pieces only when they are needed. bind checks all eight
 * ids in a fixed order and fails on the first one missing, so a returned binding has every field
 * set.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookCoverContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WRTextView bookCoverFinished;

  @NonNull
  public final ImageView bookCoverImageview;

  /**
   * Inflating a ViewStub replaces it in the hierarchy and can happen only once. Afterwards this
   * field, like the other stub fields, still points at the detached stub and not at the content
   * that took its place.
   */
  @NonNull
  public final ViewStub bookCoverMask;

  @NonNull
  public final ViewStub bookCoverPrivacy;

  @NonNull
  public final ViewStub bookCoverPromptNew;

  @NonNull
  public final ViewStub bookCoverTop;

  @NonNull
  public final WRTextView bookCoverTrial;

  @NonNull
  public final ViewStub bookCoverUnreadDot;

  private BookCoverContentBinding(@NonNull View rootView, @NonNull WRTextView bookCoverFinished,
      @NonNull ImageView bookCoverImageview, @NonNull ViewStub bookCoverMask,
      @NonNull ViewStub bookCoverPrivacy, @NonNull ViewStub bookCoverPromptNew,
      @NonNull ViewStub bookCoverTop, @NonNull WRTextView bookCoverTrial,
      @NonNull ViewStub bookCoverUnreadDot) {
    this.rootView = rootView;
    this.bookCoverFinished = bookCoverFinished;
    this.bookCoverImageview = bookCoverImageview;
    this.bookCoverMask = bookCoverMask;
    this.bookCoverPrivacy = bookCoverPrivacy;
    this.bookCoverPromptNew = bookCoverPromptNew;
    this.bookCoverTop = bookCoverTop;
    this.bookCoverTrial = bookCoverTrial;
    this.bookCoverUnreadDot = bookCoverUnreadDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A null parent is rejected with a NullPointerException whose message is "parent". The layout's
   * views are added to parent on every call, and parent, not a new view, is what gets bound.
   */
  @NonNull
  public static BookCoverContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.book_cover_content, parent);
    return bind(parent);
  }

  @NonNull
  public static BookCoverContentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Eight lookups share one exit, and id keeps the last id tried. For example, if the first
    // three are found but book_cover_privacy is absent, the message ends with
    // id/book_cover_privacy and the remaining four are skipped.
    missingId: {
      id = R.id.book_cover_finished;
      WRTextView bookCoverFinished = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverFinished == null) {
        break missingId;
      }

      id = R.id.book_cover_imageview;
      ImageView bookCoverImageview = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverImageview == null) {
        break missingId;
      }

      // Stubs are found like any other child. bind therefore has to run while they are still in
      // place, because an inflated stub has left the hierarchy and its id may no longer resolve to
      // a ViewStub.
      id = R.id.book_cover_mask;
      ViewStub bookCoverMask = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverMask == null) {
        break missingId;
      }

      id = R.id.book_cover_privacy;
      ViewStub bookCoverPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverPrivacy == null) {
        break missingId;
      }

      id = R.id.book_cover_prompt_new;
      ViewStub bookCoverPromptNew = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverPromptNew == null) {
        break missingId;
      }

      id = R.id.book_cover_top;
      ViewStub bookCoverTop = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverTop == null) {
        break missingId;
      }

      id = R.id.book_cover_trial;
      WRTextView bookCoverTrial = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverTrial == null) {
        break missingId;
      }

      id = R.id.book_cover_unread_dot;
      ViewStub bookCoverUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverUnreadDot == null) {
        break missingId;
      }

      // No cast is applied to the root, so any View that contains all eight children is accepted.
      return new BookCoverContentBinding(rootView, bookCoverFinished, bookCoverImageview,
          bookCoverMask, bookCoverPrivacy, bookCoverPromptNew, bookCoverTop, bookCoverTrial,
          bookCoverUnreadDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
