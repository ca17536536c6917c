package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

/**
 * The type Comment list divider item binding.
 */
public final class CommentListDividerItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CommentListDividerItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflate comment list divider item binding.
   *
   * @param inflater the inflater
   * @return the comment list divider item binding
   */
  @NonNull
  public static CommentListDividerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate comment list divider item binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the comment list divider item binding
   */
  @NonNull
  public static CommentListDividerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the item view itself is returned. Attaching is left to addView below.
    View root = inflater.inflate(R.layout.comment_list_divider_item, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind comment list divider item binding.
   *
   * @param rootView the root view
   * @return the comment list divider item binding
   */
  @NonNull
  public static CommentListDividerItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected here with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No children are looked up, so any non-null view is accepted as the root.
    return new CommentListDividerItemBinding(rootView);
  }
}
