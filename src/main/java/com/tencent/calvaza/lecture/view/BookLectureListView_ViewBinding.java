/*
 * Wires click handling for two views inside a BookLectureListView. Each view is looked up in
 * source and forwards clicks to the matching target handler through a debouncing listener. The
 * views are kept in fields so unbind can detach the listeners, and unbind may succeed only once.
 */
package com.tencent.calvaza.lecture.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public final class BookLectureListView_ViewBinding implements Unbinder {
  private BookLectureListView target;

  private View view7f0902c6;

  private View view7f090193;

  @UiThread
  public BookLectureListView_ViewBinding(BookLectureListView target) {
    this(target, target);
  }

  @UiThread
  public BookLectureListView_ViewBinding(final BookLectureListView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and the description string names the handler in
    // that failure message.
    view = Utils.findRequiredView(source, R.id.maskView, "method 'onClickMaskView'");
    view7f0902c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMaskView(p0);
      }
    });
    // This id comes from the ui module's R class rather than the eink one.
    view = Utils.findRequiredView(source, com.tencent.calvaza.ui.R.id.container, "method 'onClickContainer'");
    view7f090193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContainer(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0902c6.setOnClickListener(null);
    view7f0902c6 = null;
    view7f090193.setOnClickListener(null);
    view7f090193 = null;
  }
}
