/*
 * Binds the view fields shared by write-review fragments from a source view: the title input, the
 * title toolbar button and the secret checkbox. The class is left non-final so that a subclass
 * binding can call this constructor first and chain to its unbind.
 */
package com.tencent.calvaza.review.write.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.view.SecretCheckbox;
import com.tencent.calvaza.ui.base.WREditText;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public class BaseWriteReviewFragment_ViewBinding implements Unbinder {
  private BaseWriteReviewFragment target;

  @UiThread
  public BaseWriteReviewFragment_ViewBinding(BaseWriteReviewFragment target, View source) {
    this.target = target;

    target.mReviewTitle = Utils.findRequiredViewAsType(source, R.id.book_review_title, "field 'mReviewTitle'", WREditText.class);
    target.mTitleButton = Utils.findRequiredViewAsType(source, R.id.write_review_toolbar_title, "field 'mTitleButton'", WRImageButton.class);
    target.mSecretTextView = Utils.findRequiredViewAsType(source, R.id.write_review_secret, "field 'mSecretTextView'", SecretCheckbox.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BaseWriteReviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReviewTitle = null;
    target.mTitleButton = null;
    target.mSecretTextView = null;
  }
}
