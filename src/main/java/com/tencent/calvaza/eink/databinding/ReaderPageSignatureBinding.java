/*
 * Binds the reader_page_signature layout, whose root is a QMUILinearLayout, to fields for two bold
 * text views, the scroll view and the root itself. Either inflate overload creates the layout
 * without attaching it, adds it to the parent only on request, and hands the new root to bind.
 * bind resolves ids in order and throws with the name of the first missing one. The padding
 * container field is the root view itself rather than a looked-up child.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView;

public final class ReaderPageSignatureBinding implements ViewBinding {
  @NonNull
  private final QMUILinearLayout rootView;

  @NonNull
  public final SiYuanSongTiBoldTextView coverPageBookAuthor;

  @NonNull
  public final SiYuanSongTiBoldTextView coverPageBookTitle;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final QMUILinearLayout pageSignaturePaddingContainer;

  @NonNull
  public final ScrollView readerSignatureScrollView;

  private ReaderPageSignatureBinding(@NonNull QMUILinearLayout rootView,
      @NonNull SiYuanSongTiBoldTextView coverPageBookAuthor,
      @NonNull SiYuanSongTiBoldTextView coverPageBookTitle,
      @NonNull QMUILinearLayout pageSignaturePaddingContainer,
      @NonNull ScrollView readerSignatureScrollView) {
    this.rootView = rootView;
    this.coverPageBookAuthor = coverPageBookAuthor;
    this.coverPageBookTitle = coverPageBookTitle;
    this.pageSignaturePaddingContainer = pageSignaturePaddingContainer;
    this.readerSignatureScrollView = readerSignatureScrollView;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderPageSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderPageSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent only supplies layout params and the view stays unattached.
    // It is added on the next line only when requested, so a true flag needs a non-null parent
    // because addView is called on it.
    View root = inflater.inflate(R.layout.reader_page_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderPageSignatureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cover_page_book_author;
      SiYuanSongTiBoldTextView coverPageBookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (coverPageBookAuthor == null) {
        break missingId;
      }

      id = R.id.cover_page_book_title;
      SiYuanSongTiBoldTextView coverPageBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (coverPageBookTitle == null) {
        break missingId;
      }

      // No lookup or null check here: the root itself serves as this field, and the cast throws
      // ClassCastException if bind is handed a view of another type.
      QMUILinearLayout pageSignaturePaddingContainer = (QMUILinearLayout) rootView;

      // Checked last, so if this and either text view are both missing, the message names the text
      // view instead.
      id = R.id.reader_signature_scrollView;
      ScrollView readerSignatureScrollView = ViewBindings.findChildViewById(rootView, id);
      if (readerSignatureScrollView == null) {
        break missingId;
      }

      return new ReaderPageSignatureBinding((QMUILinearLayout) rootView, coverPageBookAuthor,
          coverPageBookTitle, pageSignaturePaddingContainer, readerSignatureScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
