/*
 * ButterKnife binding for ShareScreenShotBottomView. The constructor finds each view by id under a
 * root view and stores it in the matching field of the target, and unbind sets those fields back
 * to null. The one-argument constructor uses the target itself as the root.
 */
package com.tencent.calvaza.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShareScreenShotBottomView_ViewBinding
implements Unbinder {
    /**
     * Kept only so that unbind can reach the fields. It becomes null after unbind.
     */
    private ShareScreenShotBottomView target;

    @UiThread
    public ShareScreenShotBottomView_ViewBinding(ShareScreenShotBottomView shareScreenShotBottomView) {
        this(shareScreenShotBottomView, shareScreenShotBottomView);
    }

    @UiThread
    public ShareScreenShotBottomView_ViewBinding(ShareScreenShotBottomView shareScreenShotBottomView, View view) {
        this.target = shareScreenShotBottomView;
        shareScreenShotBottomView.mBookCoverView = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_cover, "field 'mBookCoverView'", BookCoverView.class);
        shareScreenShotBottomView.mBookCoverMaskView = Utils.findRequiredView(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_cover_mask, "field 'mBookCoverMaskView'");
        shareScreenShotBottomView.mBookCoverContainerView = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_cover_container, "field 'mBookCoverContainerView'", FrameLayout.class);
        shareScreenShotBottomView.mLine1View = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_line1, "field 'mLine1View'", WRTypeFaceSiYuanSongTiTextView.class);
        shareScreenShotBottomView.mLine2View = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_line2, "field 'mLine2View'", WRTypeFaceSiYuanSongTiTextView.class);
        shareScreenShotBottomView.mQRImageView = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_qr, "field 'mQRImageView'", ImageView.class);
        shareScreenShotBottomView.mBottomContainer = Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_container, "field 'mBottomContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareScreenShotBottomView shareScreenShotBottomView = this.target;
        if (shareScreenShotBottomView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        shareScreenShotBottomView.mBookCoverView = null;
        shareScreenShotBottomView.mBookCoverMaskView = null;
        shareScreenShotBottomView.mBookCoverContainerView = null;
        shareScreenShotBottomView.mLine1View = null;
        shareScreenShotBottomView.mLine2View = null;
        shareScreenShotBottomView.mQRImageView = null;
        shareScreenShotBottomView.mBottomContainer = null;
    }
}
