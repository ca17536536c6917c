/*
 * Binds the fragment's four view fields by looking up each required id in the source view, and
 * clears them again on unbind. The ids used here must match those in the fragment's @BindView
 * annotations, including which R class each one comes from.
 */
package com.tencent.calvaza.book.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.WRTextView;

public class BookRemindDialogFragment_ViewBinding implements Unbinder {
  private BookRemindDialogFragment target;

  @UiThread
  public BookRemindDialogFragment_ViewBinding(BookRemindDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has the wrong type; the quoted field
    // name is used in that failure message.
    target.mBookCoverView = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'mBookCoverView'", BookCoverView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitleTv'", WRTextView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDescTv'", WRTextView.class);
    target.mActionContainer = Utils.findRequiredViewAsType(source, butterknife.R.id.actions, "field 'mActionContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookRemindDialogFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookCoverView = null;
    target.mTitleTv = null;
    target.mDescTv = null;
    target.mActionContainer = null;
  }
}
