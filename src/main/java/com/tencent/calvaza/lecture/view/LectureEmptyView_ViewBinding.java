/*
 * Fills the three bound fields of LectureEmptyView by looking up each id in source, and clears
 * them again on unbind. The one-argument constructor uses the view itself as source, whereas
 * LectureEmptyView's ButterKnife.bind call passes its inflated content.
 */
package com.tencent.calvaza.lecture.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class LectureEmptyView_ViewBinding implements Unbinder {
  private LectureEmptyView target;

  @UiThread
  public LectureEmptyView_ViewBinding(LectureEmptyView target) {
    this(target, target);
  }

  @UiThread
  public LectureEmptyView_ViewBinding(LectureEmptyView target, View source) {
    this.target = target;

    // Throws if an id is missing from source or its view is not of the requested type.
    target.mLectureEmptyIconButton = Utils.findRequiredViewAsType(source, R.id.lecture_empty_icon, "field 'mLectureEmptyIconButton'", AppCompatImageView.class);
    target.mLectureEmptyTitleTV = Utils.findRequiredViewAsType(source, R.id.lecture_empty_title, "field 'mLectureEmptyTitleTV'", TextView.class);
    target.mLectureEmptyActionTV = Utils.findRequiredViewAsType(source, R.id.lecture_empty_action, "field 'mLectureEmptyActionTV'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this implementation.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the bound fields be cleared on the view after the binding drops its own
    // reference, and a second call throws.
    LectureEmptyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLectureEmptyIconButton = null;
    target.mLectureEmptyTitleTV = null;
    target.mLectureEmptyActionTV = null;
  }
}
