/*
 * Shows a tooltip view pinned to the bottom centre of a reader container with a page bitmap.
 * Tapping the tooltip opens a share dialog for that bitmap. The tooltip is built once on the first
 * show and reused after that. Each show refreshes its text, click handler, bottom margin and
 * bitmap, and can schedule a delayed hide. The gesture returned by getGestureDetector sends taps
 * inside the visible tooltip to it and hides it on a touch-down outside it. The view's tag holds
 * the time of the latest show, so a delayed hide only acts for the show that scheduled it.
 */
package com.tencent.calvaza.reader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qmuiteam.qmui.d.f;
import com.qmuiteam.qmui.d.r;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.container.view.ReaderSharePageToolTipView;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.ui.BaseSharePictureDialog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import moai.concurrent.Threads;

public class ShareScreenShot {
    /**
     * Null until the first successful show. It is then reused, and it stays in the parent it was
     * first added to even if later calls pass a different baseView.
     */
    ReaderSharePageToolTipView mSharePageTipView;
    private ReaderGestureDetector.ReaderGesture mGesture = new ReaderGestureDetector.ReaderGesture() {
        // Every hit test overwrites this one rect, so its contents only mean something during a
        // single call.
        private Rect mCacheRect = new Rect();
        // Consumes the tap only when the tooltip is visible and the point lies within it.
        // performClick then runs the listener most recently set by showSharePageTipView.
        public boolean onClick(MotionEvent event) {
            if (mSharePageTipView == null || mSharePageTipView.getVisibility() != View.VISIBLE
                    || !isViewContainersPoint(mSharePageTipView, (int)event.getX(), (int)event.getY())) {
                return false;
            }
            return mSharePageTipView.performClick();
        }

        // Starts the hide on a press outside the visible tooltip, but always returns the default
        // handling's result, so the event is not consumed here.
        public boolean onTouchStart(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && mSharePageTipView != null && mSharePageTipView.getVisibility() == View.VISIBLE
                    && !isViewContainersPoint(mSharePageTipView, (int) event.getX(), (int) event.getY())) {
                hideShareFlyLeafToolTip();
            }
            return super.onTouchStart(event);
        }

        // Compares x and y with the view's bounds in window coordinates, so callers must pass
        // points in that space. Example: a 200x80 view at window (100, 900) matches x from 100 to
        // 299 and y from 900 to 979, because Rect.contains excludes the right and bottom edges.
        private boolean isViewContainersPoint(View view, int x, int y) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            this.mCacheRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            return this.mCacheRect.contains(x, y);
        }
    };

    public void showSharePageTipView(final ViewGroup baseView, PageViewActionDelegate delegate,
                                     final Bitmap bitmap, String tips, long hideDelay) {
        // A null bitmap leaves everything unchanged, including any tooltip already showing.
        if (bitmap == null) {
            return;
        }
        final Context context = baseView.getContext();
        if (mSharePageTipView == null) {
            mSharePageTipView = new ReaderSharePageToolTipView(context);
            ViewGroup.LayoutParams params = null;
            // Only RelativeLayout and FrameLayout parents are supported. Both use wrap-content
            // size (-2), anchored bottom and centred horizontally.
            if ((baseView instanceof RelativeLayout)) {
                params = new RelativeLayout.LayoutParams(-2, -2);
                ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else if ((baseView instanceof FrameLayout)) {
                params = new FrameLayout.LayoutParams(-2, -2);
                ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                throw new IllegalArgumentException("base view not support");
            }
            mSharePageTipView.setLayoutParams(params);
            baseView.addView(mSharePageTipView);
        }
        mSharePageTipView.setTips(tips);
        // Replaced on every call, so a click always shares the bitmap and uses the delegate from
        // the latest show.
        mSharePageTipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OsslogCollect.logReport(OsslogDefine.ReaderAction.READER_SHARE_SCREEN_SHOT);
                ShareScreenShot.this.hideShareFlyLeafToolTip();
                ShareBitmapDialog dialog = new ShareBitmapDialog(context, bitmap);
                dialog.setOnShareListener(new ShareBitmapDialog.OnShare() {
                    @Override
                    public void onShare(BaseSharePictureDialog.ShareItem item) {

                    }
                });
                // Hides the status bar again once the share dialog closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (delegate != null) {
                            delegate.hideStatusBar();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Without a delegate the margin is left as it was. The cast works because both layout
        // param types built above extend MarginLayoutParams.
        if (delegate != null) {
            int bottomMargin = f.t(context, 24);
            ViewGroup.MarginLayoutParams shareFlyLeafLP = (ViewGroup.MarginLayoutParams) mSharePageTipView
                    .getLayoutParams();
            // With the action bar shown, the margin is f.N(context) plus the toolbar_height_higher
            // dimension plus half of f.t(context, 24). Otherwise the status bar is hidden and the
            // full f.t(context, 24) is used.
            if (delegate.isActionBarShow()) {
                shareFlyLeafLP.bottomMargin = f
                        .N(context) + context.getResources().getDimensionPixelSize(R.dimen.toolbar_height_higher)
                        + bottomMargin / 2;
            } else {
                delegate.hideStatusBar();
                shareFlyLeafLP.bottomMargin = bottomMargin;
            }
        }
        mSharePageTipView.setBitmap(bitmap);
        mSharePageTipView.setVisibility(View.VISIBLE);
        ThemeManager.getInstance().applyTheme(mSharePageTipView);
        if (delegate != null) {
            delegate.notifyPageChanged();
        }
        if (hideDelay > 0L) {
            // This timestamp marks this particular show. A later show or a hide replaces or clears
            // it, which cancels this delayed hide.
            long startTime = System.currentTimeMillis();
            mSharePageTipView.setTag(Long.valueOf(startTime));
            Threads.runOnMainThread(new Runnable() {
                private long mStartTime = startTime;
                public void run() {
                    // only hide if the tip hasn't been shown again or hidden since this task was posted
                    if (mSharePageTipView == null || mSharePageTipView.getVisibility() != View.VISIBLE || mSharePageTipView.getTag() == null
                            || ((Long) mSharePageTipView.getTag()).longValue() != this.mStartTime) {
                        return;
                    }
                    mSharePageTipView.setVisibility(View.GONE);
                }
            }, hideDelay);
        }
    }

    /**
     * Clears the tag first, so any pending delayed hide finds no tag and returns. It then passes
     * 240 and a listener to r.b, and only acts while the tooltip is visible.
     */
    final void hideShareFlyLeafToolTip() {
        ReaderSharePageToolTipView shareFlyLeafToolTip = mSharePageTipView;
        if (shareFlyLeafToolTip != null) {
            int visibility = shareFlyLeafToolTip.getVisibility();
            if (visibility == View.VISIBLE) {
                mSharePageTipView.setTag(null);
                r.b(mSharePageTipView, 240, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Restores alpha to 1 after hiding, so the next show starts fully opaque.
                        mSharePageTipView.setVisibility(View.GONE);
                        mSharePageTipView.setAlpha(1.0F);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }, true);
            }
        }
    }

    /**
     * Each call builds a new detector, but all of them share the same gesture and tooltip.
     */
    public ReaderGestureDetector getGestureDetector(Context context) {
        ReaderGestureDetector readerGestureDetector = new ReaderGestureDetector(context, "ShareScreenShot");
        readerGestureDetector.setReaderGesture(mGesture);
        return readerGestureDetector;
    }
}
