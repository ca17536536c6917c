/*
 * Binds the title, flexbox and reload views of a recommendation card to its fields. It also wires
 * the reload view to onReloadClick through a debouncing click listener. unbind clears the fields
 * and detaches that listener, and may succeed only once.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.tencent.calvaza.eink.R;

public class TimelineUserRecommendItemView_ViewBinding implements Unbinder {
  private TimelineUserRecommendItemView target;

  private View reloadButtonView;

  @UiThread
  public TimelineUserRecommendItemView_ViewBinding(TimelineUserRecommendItemView target) {
    this(target, target);
  }

  @UiThread
  public TimelineUserRecommendItemView_ViewBinding(TimelineUserRecommendItemView target,
      View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'mTitleView'", TextView.class);
    target.mFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.recommend_container, "field 'mFlexboxLayout'", FlexboxLayout.class);
    view = Utils.findRequiredView(source, R.id.recommend_reload, "field 'mReloadButton' and method 'onReloadClick'");
    target.mReloadButton = view;
    // Kept separately so unbind can still detach the listener after the target's fields are
    // nulled.
    reloadButtonView = view;
    // The debouncing listener guards against repeated clicks in quick succession before it calls
    // onReloadClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReloadClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineUserRecommendItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mFlexboxLayout = null;
    target.mReloadButton = null;

    // Removing the listener drops the click closure, which still holds the target.
    reloadButtonView.setOnClickListener(null);
    reloadButtonView = null;
  }
}
