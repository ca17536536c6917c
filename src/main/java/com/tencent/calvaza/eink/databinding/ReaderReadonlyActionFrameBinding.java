/*
 * Binds the reader_readonly_action_frame layout, whose root is a ReaderReadOnlyActionFrame, to a
 * text view, two ReaderReadOnlyActionButton children and a FrameLayout. The inflate overloads
 * create the layout detached, attach it only when attachToParent is true, then delegate to bind.
 * bind checks bookname_textview, reader_back_button, reader_book_info_button and
 * reader_book_info_button_container in that order and throws on the first one missing. Callers
 * therefore get either all four views or an exception.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderReadOnlyActionButton;
import com.tencent.calvaza.reader.container.view.ReaderReadOnlyActionFrame;

public final class ReaderReadonlyActionFrameBinding implements ViewBinding {
  /**
   * Typed as the layout's root class so getRoot() returns it without a cast at the call site.
   */
  @NonNull
  private final ReaderReadOnlyActionFrame rootView;

  @NonNull
  public final TextView booknameTextview;

  @NonNull
  public final ReaderReadOnlyActionButton readerBackButton;

  @NonNull
  public final ReaderReadOnlyActionButton readerBookInfoButton;

  @NonNull
  public final FrameLayout readerBookInfoButtonContainer;

  private ReaderReadonlyActionFrameBinding(@NonNull ReaderReadOnlyActionFrame rootView,
      @NonNull TextView booknameTextview, @NonNull ReaderReadOnlyActionButton readerBackButton,
      @NonNull ReaderReadOnlyActionButton readerBookInfoButton,
      @NonNull FrameLayout readerBookInfoButtonContainer) {
    this.rootView = rootView;
    this.booknameTextview = booknameTextview;
    this.readerBackButton = readerBackButton;
    this.readerBookInfoButton = readerBookInfoButton;
    this.readerBookInfoButtonContainer = readerBookInfoButtonContainer;
  }

  @Override
  @NonNull
  public ReaderReadOnlyActionFrame getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderReadonlyActionFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderReadonlyActionFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only informs layout params here. Adding to it happens below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.reader_readonly_action_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderReadonlyActionFrameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // If reader_back_button is absent, id still holds its value when the break runs, and the
    // checks for the info button and its container are never made.
    missingId: {
      id = R.id.bookname_textview;
      TextView booknameTextview = ViewBindings.findChildViewById(rootView, id);
      if (booknameTextview == null) {
        break missingId;
      }

      id = R.id.reader_back_button;
      ReaderReadOnlyActionButton readerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (readerBackButton == null) {
        break missingId;
      }

      id = R.id.reader_book_info_button;
      ReaderReadOnlyActionButton readerBookInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (readerBookInfoButton == null) {
        break missingId;
      }

      id = R.id.reader_book_info_button_container;
      FrameLayout readerBookInfoButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerBookInfoButtonContainer == null) {
        break missingId;
      }

      // All four children were found. The root is cast to ReaderReadOnlyActionFrame, which throws
      // ClassCastException for a root of any other type.
      return new ReaderReadonlyActionFrameBinding((ReaderReadOnlyActionFrame) rootView,
          booknameTextview, readerBackButton, readerBookInfoButton, readerBookInfoButtonContainer);
    }
    // Builds the message from the package:id/entry name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
