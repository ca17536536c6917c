/*
 * Binds and unbinds the seven view fields of TimelineReviewRecommendItemView, in the ButterKnife
 * binding format. Construction looks each field up by resource id under a source view. unbind
 * nulls them again and may be called only once per instance.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.audio.view.AudioMessageLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.WRTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public class TimelineReviewRecommendItemView_ViewBinding implements Unbinder {
    private TimelineReviewRecommendItemView target;

    @UiThread
    public TimelineReviewRecommendItemView_ViewBinding(TimelineReviewRecommendItemView target) {
        // The item view is both target and source, because its layout is inflated into itself.
        this(target, target);
    }

    @UiThread
    public TimelineReviewRecommendItemView_ViewBinding(TimelineReviewRecommendItemView target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has a
        // different type. All seven views are therefore required in the layout.
        target.mRepostTv = Utils.findRequiredViewAsType(source, R.id.timeline_item_repost, "field 'mRepostTv'", WRTextView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.timeline_item_title, "field 'mTitleTv'", WRQQFaceView.class);
        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.timeline_item_content, "field 'mContentTv'", WRQQFaceView.class);
        target.mAudioMessageLayout = Utils.findRequiredViewAsType(source, R.id.timeline_item_audio, "field 'mAudioMessageLayout'", AudioMessageLayout.class);
        target.mBookCoverView = Utils.findRequiredViewAsType(source, R.id.timeline_book_cover_view, "field 'mBookCoverView'", BookCoverView.class);
        target.mInfoTv = Utils.findRequiredViewAsType(source, R.id.timeline_item_info, "field 'mInfoTv'", WRTextView.class);
        target.mOperatorView = Utils.findRequiredViewAsType(source, R.id.timeline_item_operator, "field 'mOperatorView'", WRTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimelineReviewRecommendItemView target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks this binding as used, so any later unbind
        // reaches the exception above.
        this.target = null;

        // Nulling the fields drops the item view's references to its child views.
        target.mRepostTv = null;
        target.mTitleTv = null;
        target.mContentTv = null;
        target.mAudioMessageLayout = null;
        target.mBookCoverView = null;
        target.mInfoTv = null;
        target.mOperatorView = null;
    }
}
