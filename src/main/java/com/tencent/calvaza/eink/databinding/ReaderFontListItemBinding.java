/*
 * Binds a row whose root is a QMUIConstraintLayout and gives typed access to five children: a
 * Barrier, two WRTextViews, an AppCompatImageView and a QMUIProgressBar. inflate builds the row
 * from its layout and passes the root to bind. bind finds each child by ID and returns a binding
 * that holds all five, or throws a NullPointerException naming the first child it could not find.
 * Code that already has the row view can call bind directly.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class ReaderFontListItemBinding implements ViewBinding {
  @NonNull
  private final QMUIConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final WRTextView fontListDesc;

  @NonNull
  public final WRTextView fontListName;

  @NonNull
  public final AppCompatImageView fontListNameImg;

  @NonNull
  public final QMUIProgressBar fontListProgress;

  private ReaderFontListItemBinding(@NonNull QMUIConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull WRTextView fontListDesc, @NonNull WRTextView fontListName,
      @NonNull AppCompatImageView fontListNameImg, @NonNull QMUIProgressBar fontListProgress) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.fontListDesc = fontListDesc;
    this.fontListName = fontListName;
    this.fontListNameImg = fontListNameImg;
    this.fontListProgress = fontListProgress;
  }

  @Override
  @NonNull
  public QMUIConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFontListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path. The checks run in
    // field order, so if barrier is present and font_list_desc is absent, id holds
    // R.id.font_list_desc when the block exits and the message names that view.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.font_list_desc;
      WRTextView fontListDesc = ViewBindings.findChildViewById(rootView, id);
      if (fontListDesc == null) {
        break missingId;
      }

      id = R.id.font_list_name;
      WRTextView fontListName = ViewBindings.findChildViewById(rootView, id);
      if (fontListName == null) {
        break missingId;
      }

      id = R.id.font_list_name_img;
      AppCompatImageView fontListNameImg = ViewBindings.findChildViewById(rootView, id);
      if (fontListNameImg == null) {
        break missingId;
      }

      id = R.id.font_list_progress;
      QMUIProgressBar fontListProgress = ViewBindings.findChildViewById(rootView, id);
      if (fontListProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a
      // QMUIConstraintLayout, even when all five children were found.
      return new ReaderFontListItemBinding((QMUIConstraintLayout) rootView, barrier, fontListDesc,
          fontListName, fontListNameImg, fontListProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderFontListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFontListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when the row is not attached, so the inflater can build the root's
    // layout params from it; any attaching is then done by hand. If attachToParent is true, parent
    // must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.reader_font_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
