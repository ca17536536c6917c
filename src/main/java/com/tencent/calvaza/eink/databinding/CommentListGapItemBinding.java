package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

/**
 * The type Comment list gap item binding.
 */
public final class CommentListGapItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CommentListGapItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflate comment list gap item binding.
   *
   * @param inflater the inflater
   * @return the comment list gap item binding
   */
  @NonNull
  public static CommentListGapItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate comment list gap item binding.
   *
   * @param inflater the inflater
   * @param parent the parent
   * @param attachToParent the attach to parent
   * @return the comment list gap item binding
   */
  @NonNull
  public static CommentListGapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is the gap view, not the parent.
    View root = inflater.inflate(R.layout.comment_list_gap_item, parent, false);
    // Attaching needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind comment list gap item binding.
   *
   * @param rootView the root view
   * @return the comment list gap item binding
   */
  @NonNull
  public static CommentListGapItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No children are looked up, so any non-null view is accepted as the root.
    return new CommentListGapItemBinding(rootView);
  }
}
