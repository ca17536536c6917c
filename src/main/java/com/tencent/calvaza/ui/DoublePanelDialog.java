/*
 * Shows a bottom-anchored dialog made of a padded content container and a bottom panel supplied by
 * a subclass. On show it fades the container in and slides the panel up from below, and on dismiss
 * it reverses both. onCreate inflates the layout, reads the views, then calls the subclass's
 * getBottomPanelView and finally init, so every view field is set before subclass setup runs.
 * dismiss is final and goes through animateDismiss. When the views exist, the real Dialog
 * dismissal and the onDismiss hook run only after the fade-out ends, and mIsAnimating makes
 * further dismiss calls return while it plays.
 */
package com.tencent.calvaza.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.qmuiteam.qmui.d.f;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.sharepicture.SharePictureContentContainer;

public abstract class DoublePanelDialog extends Dialog {
    public RelativeLayout mContainer;
    protected ViewGroup mBaseView;
    public SharePictureContentContainer mContentContainer;
    protected View mBottomPanelView;
    /**
     * Set when the fade-out starts and cleared when it ends; dismiss returns early while it is
     * true.
     */
    boolean mIsAnimating = false;
    private static final String TAG = "DoublePanelDialog";
    /**
     * Duration in milliseconds shared by all four fade and slide animations.
     */
    private static final int mAnimationDuration = 180;

    protected DoublePanelDialog(Context context) {
        super(context, R.style.share_picture_dialog_theme);
    }

    protected abstract View getBottomPanelView();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogStyle();
        setContentView(R.layout.share_picture_dialog);
        mBaseView = (ViewGroup) findViewById(R.id.share_picture_dialog);
        mContainer = (RelativeLayout) findViewById(R.id.box);
        // Padding comes from four overridable getters; here they all return the same dimension, so
        // a subclass can change any one side alone.
        mContainer.setPadding(getContainerPaddingLeft(),
                getContainerPaddingTop(),
                getContainerPaddingRight(),
                getContainerPaddingBottom());
        mContentContainer = (SharePictureContentContainer) findViewById(R.id.share_picture_content_container);
        // The subclass's panel is appended to the base view after the layout's own children, and
        // init runs last so subclasses can already use mContainer, mContentContainer and
        // mBottomPanelView.
        mBottomPanelView = getBottomPanelView();
        mBaseView.addView(mBottomPanelView);
        init();
    }

    private void initDialogStyle() {
        // The back key can cancel the dialog, but touches outside its window do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int screenWidth = f.getScreenWidth(getContext());
        int screenHeight = f.getScreenHeight(getContext());
        // Width is the smaller of the two values read above, so in landscape the dialog is as wide
        // as the screen is tall; e.g. 1920 and 1080 give 1080. Height fills the screen and gravity
        // keeps the window at the bottom centre.
        params.width = screenWidth >= screenHeight ? screenHeight : screenWidth;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public View getContentView() {
        return mBaseView;
    }

    private void animateShow() {
        // The views exist only after onCreate, so nothing is animated before that.
        if (mContainer == null || mBottomPanelView == null) {
            return;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(mAnimationDuration);
        // setFillAfter keeps the end state once the animation stops.
        alphaAnimation.setFillAfter(true);
        mContainer.startAnimation(alphaAnimation);

        // The panel starts one full panel height below its place (Y delta 1.0 of its own height)
        // and slides to 0.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(mAnimationDuration);
        animation.setFillAfter(true);
        mBottomPanelView.startAnimation(animation);
    }

    private void animateDismiss() {
        // With no views there is nothing to animate, so the dialog is dismissed and onDismiss is
        // called at once.
        if (mContainer == null || mBottomPanelView == null) {
            super.dismiss();
            onDismiss();
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(mAnimationDuration);
        alphaAnimation.setFillAfter(true);
        // Only the fade drives completion; the slide has the same duration and starts with it, so
        // both finish together.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                // superDismiss reaches Dialog.dismiss directly; calling dismiss here would start
                // another fade-out.
                superDismiss();
                onDismiss();
            }
        });
        mContainer.startAnimation(alphaAnimation);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(mAnimationDuration);
        animation.setFillAfter(true);
        mBottomPanelView.startAnimation(animation);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views that animateShow checks are in
        // place.
        super.show();
        animateShow();
    }

    protected int getContainerPaddingLeft() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.share_picture_content_margin_horizontal);
    }

    protected int getContainerPaddingTop() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.share_picture_content_margin_horizontal);
    }

    protected int getContainerPaddingRight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.share_picture_content_margin_horizontal);
    }

    protected int getContainerPaddingBottom() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.share_picture_content_margin_horizontal);
    }

    /**
     * Shows the dialog without animation and with the bottom panel hidden; showShareBtnPanel
     * reveals the panel later.
     */
    public void showSharePanel(){
        super.show();
        mBottomPanelView.setVisibility(View.GONE);
    }

    /**
     * Needs onCreate to have run, or mBottomPanelView is null; makes the panel visible and replays
     * both show animations.
     */
    public void showShareBtnPanel(){
        mBottomPanelView.setVisibility(View.VISIBLE);
        animateShow();
    }

    @Override
    public final void dismiss() {
        // A dismiss that arrives during the fade-out is dropped, so Dialog.dismiss and onDismiss
        // run once per fade.
        if (mIsAnimating) {
            return;
        }
        animateDismiss();
    }

    private void superDismiss(){
        super.dismiss();
    }

    /**
     * Hook called right after the dialog is really dismissed, from either branch of
     * animateDismiss.
     */
    protected void onDismiss() {

    }

    /**
     * Only valid after onCreate, which sets mContainer.
     */
    protected void setDialogBackground(Drawable background) {
        mContainer.setBackground(background);
    }
}
