/*
 * Wraps the comment_list_title_item layout, whose root is itself an AppCompatTextView, so the
 * binding's root and its single field are the same view object.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class CommentListTitleItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView commentListTitleItemTv;

  private CommentListTitleItemBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView commentListTitleItemTv) {
    this.rootView = rootView;
    this.commentListTitleItemTv = commentListTitleItemTv;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentListTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentListTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand, so bind receives the text view itself rather
    // than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.comment_list_title_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentListTitleItemBinding bind(@NonNull View rootView) {
    // This explicit check is needed because @NonNull is only an annotation and is not enforced at
    // runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens, because the text view is the root; the root is cast and reused as
    // the field, and a root of any other type throws ClassCastException.
    AppCompatTextView commentListTitleItemTv = (AppCompatTextView) rootView;

    return new CommentListTitleItemBinding((AppCompatTextView) rootView, commentListTitleItemTv);
  }
}
