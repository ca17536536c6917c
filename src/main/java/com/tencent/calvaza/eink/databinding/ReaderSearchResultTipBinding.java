/*
 * Binds the reader_search_result_tip layout, rooted at a QMUILinearLayout, to its close icon and
 * search text view. The inflate overloads inflate detached, attach to the parent only on request,
 * then call bind. bind either finds both ids or throws naming the first missing one.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;

public final class ReaderSearchResultTipBinding implements ViewBinding {
  @NonNull
  private final QMUILinearLayout rootView;

  @NonNull
  public final AppCompatImageView readerCloseIcon;

  @NonNull
  public final TextView readerSearchText;

  private ReaderSearchResultTipBinding(@NonNull QMUILinearLayout rootView,
      @NonNull AppCompatImageView readerCloseIcon, @NonNull TextView readerSearchText) {
    this.rootView = rootView;
    this.readerCloseIcon = readerCloseIcon;
    this.readerSearchText = readerSearchText;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderSearchResultTipBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderSearchResultTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens by hand on the next line, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.reader_search_result_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderSearchResultTipBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // reader_close_icon is checked first, so if both views are absent the message names it, not
    // reader_search_text.
    missingId: {
      id = R.id.reader_close_icon;
      AppCompatImageView readerCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (readerCloseIcon == null) {
        break missingId;
      }

      id = R.id.reader_search_text;
      TextView readerSearchText = ViewBindings.findChildViewById(rootView, id);
      if (readerSearchText == null) {
        break missingId;
      }

      // The cast to QMUILinearLayout throws ClassCastException if bind is handed a root of another
      // type.
      return new ReaderSearchResultTipBinding((QMUILinearLayout) rootView, readerCloseIcon,
          readerSearchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
