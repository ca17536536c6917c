/*
 * Binds a reader overlay, rooted at a RelativeLayout, to four children of distinct custom view
 * types: a ReaderQuickJumpButton, a ReaderProgressToastTextView, a ReaderToastView and a
 * ReaderWriteReviewTv. Both inflate overloads build the tree and attach it only when asked, then
 * hand the root to bind. bind checks the children one by one in field order, throws a
 * NullPointerException naming the first id that is absent, and otherwise casts the root and
 * returns a binding that holds all five views.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderProgressToastTextView;
import com.tencent.calvaza.reader.container.view.ReaderQuickJumpButton;
import com.tencent.calvaza.reader.container.view.ReaderToastView;
import com.tencent.calvaza.reader.container.view.ReaderWriteReviewTv;

public final class ReaderActionButtonContainerBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which returns it as a RelativeLayout so callers can use
   * RelativeLayout methods without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ReaderQuickJumpButton readerBottomQuickJumpButton;

  @NonNull
  public final ReaderProgressToastTextView readerPageToast;

  @NonNull
  public final ReaderToastView readerToastTip;

  @NonNull
  public final ReaderWriteReviewTv readerWriteReview;

  private ReaderActionButtonContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull ReaderQuickJumpButton readerBottomQuickJumpButton,
      @NonNull ReaderProgressToastTextView readerPageToast,
      @NonNull ReaderToastView readerToastTip,
      @NonNull ReaderWriteReviewTv readerWriteReview) {
    this.rootView = rootView;
    this.readerBottomQuickJumpButton = readerBottomQuickJumpButton;
    this.readerPageToast = readerPageToast;
    this.readerToastTip = readerToastTip;
    this.readerWriteReview = readerWriteReview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderActionButtonContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned overlay is detached and has no container
    // layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderActionButtonContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false lets parent supply the root's layout params,
    // and attaching is left to the flag below.
    View root = inflater.inflate(R.layout.reader_action_button_container, parent, false);
    if (attachToParent) {
      // A true flag requires a non-null parent, since addView is called on it with no check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderActionButtonContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break jumps to the throw after the block; because id is assigned just before each lookup,
    // the error always names the view that failed, e.g. reader_toast_tip when the first two
    // lookups succeed.
    missingId: {
      id = R.id.reader_bottom_quick_jump_button;
      ReaderQuickJumpButton readerBottomQuickJumpButton = ViewBindings.findChildViewById(rootView, id);
      if (readerBottomQuickJumpButton == null) {
        break missingId;
      }

      id = R.id.reader_page_toast;
      ReaderProgressToastTextView readerPageToast = ViewBindings.findChildViewById(rootView, id);
      if (readerPageToast == null) {
        break missingId;
      }

      id = R.id.reader_toast_tip;
      ReaderToastView readerToastTip = ViewBindings.findChildViewById(rootView, id);
      if (readerToastTip == null) {
        break missingId;
      }

      id = R.id.reader_write_review;
      ReaderWriteReviewTv readerWriteReview = ViewBindings.findChildViewById(rootView, id);
      if (readerWriteReview == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all four lookups pass; a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new ReaderActionButtonContainerBinding((RelativeLayout) rootView,
          readerBottomQuickJumpButton, readerPageToast, readerToastTip, readerWriteReview);
    }
    // Turns the numeric id into its package:type/entry resource name so the exception text is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
