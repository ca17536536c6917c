/*
 * Binds the reader_rest_remind_view layout, rooted at a ReaderRemindView, to three image views and
 * two text views. The inflate overloads create the layout without attaching it, add it to the
 * parent only when asked, and hand the root to bind. bind looks up all five ids in a fixed order
 * inside one labelled block, so a single exit point reports whichever id failed. On success every
 * field is non-null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderRemindView;

public final class ReaderRestRemindViewBinding implements ViewBinding {
  @NonNull
  private final ReaderRemindView rootView;

  @NonNull
  public final AppCompatImageView imageFirstLineView;

  @NonNull
  public final AppCompatImageView imageFirstSecondView;

  /**
   * Declared as a plain ImageView, unlike the two AppCompatImageView fields, and looked up with
   * that type.
   */
  @NonNull
  public final ImageView imageOneView;

  @NonNull
  public final TextView textFirstLineView;

  @NonNull
  public final TextView textSecondLineView;

  private ReaderRestRemindViewBinding(@NonNull ReaderRemindView rootView,
      @NonNull AppCompatImageView imageFirstLineView,
      @NonNull AppCompatImageView imageFirstSecondView, @NonNull ImageView imageOneView,
      @NonNull TextView textFirstLineView, @NonNull TextView textSecondLineView) {
    this.rootView = rootView;
    this.imageFirstLineView = imageFirstLineView;
    this.imageFirstSecondView = imageFirstSecondView;
    this.imageOneView = imageOneView;
    this.textFirstLineView = textFirstLineView;
    this.textSecondLineView = textSecondLineView;
  }

  @Override
  @NonNull
  public ReaderRemindView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderRestRemindViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderRestRemindViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the manual addView below means a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.reader_rest_remind_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderRestRemindViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each null check breaks out with id still set to the view just sought. For example, if only
    // text_second_line_view is missing, the four earlier lookups succeed and the message names
    // text_second_line_view.
    missingId: {
      id = R.id.image_first_line_view;
      AppCompatImageView imageFirstLineView = ViewBindings.findChildViewById(rootView, id);
      if (imageFirstLineView == null) {
        break missingId;
      }

      id = R.id.image_first_second_view;
      AppCompatImageView imageFirstSecondView = ViewBindings.findChildViewById(rootView, id);
      if (imageFirstSecondView == null) {
        break missingId;
      }

      id = R.id.image_one_view;
      ImageView imageOneView = ViewBindings.findChildViewById(rootView, id);
      if (imageOneView == null) {
        break missingId;
      }

      id = R.id.text_first_line_view;
      TextView textFirstLineView = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLineView == null) {
        break missingId;
      }

      id = R.id.text_second_line_view;
      TextView textSecondLineView = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLineView == null) {
        break missingId;
      }

      // The cast requires the root to be a ReaderRemindView, or a ClassCastException is thrown
      // even though every child was found.
      return new ReaderRestRemindViewBinding((ReaderRemindView) rootView, imageFirstLineView,
          imageFirstSecondView, imageOneView, textFirstLineView, textSecondLineView);
    }
    // Converts the int id into its package:id/entry name, which becomes the end of the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
