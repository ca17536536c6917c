/*
 * Binds the detail_toolbar layout, whose QMUIFrameLayout root contains a ChatEditor, a
 * LinearLayout box, and a ReviewDetailOperatorToolbar. Callers inflate the layout or bind an
 * existing view, then reach the three views through final fields. bind looks them up in the order
 * chat_editor, chat_editor_box, toolbar, and throws on the first one that is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.chat.view.ChatEditor;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.detail.view.ReviewDetailOperatorToolbar;

public final class DetailToolbarBinding implements ViewBinding {
  @NonNull
  private final QMUIFrameLayout rootView;

  @NonNull
  public final ChatEditor chatEditor;

  @NonNull
  public final LinearLayout chatEditorBox;

  @NonNull
  public final ReviewDetailOperatorToolbar toolbar;

  private DetailToolbarBinding(@NonNull QMUIFrameLayout rootView, @NonNull ChatEditor chatEditor,
      @NonNull LinearLayout chatEditorBox, @NonNull ReviewDetailOperatorToolbar toolbar) {
    this.rootView = rootView;
    this.chatEditor = chatEditor;
    this.chatEditorBox = chatEditorBox;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public QMUIFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the QMUIFrameLayout root; parent is still passed so the
    // root's layout attributes become LayoutParams of the parent's type.
    View root = inflater.inflate(R.layout.detail_toolbar, parent, false);
    // Adding the view by hand keeps the returned root correct; attachToParent true requires a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Labeled block: any failed lookup jumps past the constructor call to the throw, with id still
    // set to the id that was not found.
    missingId: {
      id = R.id.chat_editor;
      ChatEditor chatEditor = ViewBindings.findChildViewById(rootView, id);
      if (chatEditor == null) {
        break missingId;
      }

      id = R.id.chat_editor_box;
      LinearLayout chatEditorBox = ViewBindings.findChildViewById(rootView, id);
      if (chatEditorBox == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ReviewDetailOperatorToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all three views were found; the cast throws ClassCastException if the
      // root is not a QMUIFrameLayout.
      return new DetailToolbarBinding((QMUIFrameLayout) rootView, chatEditor, chatEditorBox,
          toolbar);
    }
    // Turns the failed id into its resource name, so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
