package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

/**
 * The type Comment list empty item binding.
 */
public final class CommentListEmptyItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private CommentListEmptyItemBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  /**
   * Inflate comment list empty item binding.
   *
   * @param inflater the inflater
   * @return the comment list empty item binding
   */
  @NonNull
  public static CommentListEmptyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate comment list empty item binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the comment list empty item binding
   */
  @NonNull
  public static CommentListEmptyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the text view itself is returned and bound, never the parent.
    View root = inflater.inflate(R.layout.comment_list_empty_item, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind comment list empty item binding.
   *
   * @param rootView the root view
   * @return the comment list empty item binding
   */
  @NonNull
  public static CommentListEmptyItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must itself be an AppCompatTextView. Any other view type makes this cast throw
    // ClassCastException.
    return new CommentListEmptyItemBinding((AppCompatTextView) rootView);
  }
}
