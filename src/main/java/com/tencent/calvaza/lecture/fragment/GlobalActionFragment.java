/*
 * Base for full-screen fragments that open and close with a circular reveal anchored at a fixed
 * button position. Subclasses supply the root layout, the view to animate, and whether the close
 * should animate. Back presses and popBackStack both lead into one exit path. That path blocks
 * touches, finds an enclosing SwipeBackLayout and its fragment-manager listener through
 * reflection, and then posts GlobalActionFragment$2. That class runs the shrinking reveal and
 * finally pops, either through the listener or through the superclass.
 */
package com.tencent.calvaza.lecture.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import com.qmuiteam.qmui.arch.SwipeBackLayout;
import com.qmuiteam.qmui.d.f;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.fragment.ReviewShareFragment;
import com.tencent.calvaza.ui.WRRevealWindowInsetLayout;
import com.tencent.calvaza.ui.reveal.ViewAnimationUtils;
import com.tencent.calvaza.util.WRInterpolator;
import com.tencent.calvaza.util.WRUIUtil;

import java.lang.reflect.Field;
import java.util.List;

public abstract class GlobalActionFragment extends ReviewShareFragment {
    protected boolean mNeedEnterTransition = false;

    public GlobalActionFragment(boolean needEnterTransition){
        super();
        mNeedEnterTransition = needEnterTransition;
    }

    WRRevealWindowInsetLayout mBaseView;
    /**
     * This guard is set on the first exit and never reset, so repeated back presses during the
     * close start no second animation.
     */
    boolean mIsInExitAnim = false;

    @Override
    protected final View onCreateView() {
        mBaseView = initUi();
        // Making the root clickable stops its touches from passing through to the content
        // underneath.
        mBaseView.setClickable(true);
        if (mBaseView.getBackground() == null) {
            mBaseView.setBackgroundResource(R.color.config_color_transparent);
        }

        if (mNeedEnterTransition) {
            // The reveal waits until just before the first draw, when layout has given the reveal
            // view its size.
            WRUIUtil.doOnPreDraw(mBaseView, false, new Runnable() {
                @Override
                public void run() {
                    doEnterTransition();
                }
            });
        }

        return mBaseView;
    }

    protected abstract WRRevealWindowInsetLayout initUi();


    final int[] getRevealCenter(){
        // The center sits at the middle of the button: x = marginLeft + radius, so a left margin
        // of 20 px and a radius of 30 px give x = 50. The y value counts up from the screen bottom
        // by the bottom margin and the radius, after also subtracting f.M.
        int viewRadius = getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_radius_with_shadow);
        return  new int[]{
                getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginLeft) + viewRadius,
                f.getScreenHeight(getActivity()) - f.M(getActivity())
                        - getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginBottom)
                        - viewRadius};
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void doEnterTransition(){
        int beginRadius = getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_radius);
        int [] revealCenter = getRevealCenter();
        // The circle grows from the button radius to the screen diagonal, for example about 2203
        // px on a 1080x1920 screen. That radius reaches every corner wherever the center lies.
        Animator anim = ViewAnimationUtils.createCircularReveal(getRevealView(),
                revealCenter[0],
                revealCenter[1],
                beginRadius,
                (float) Math.hypot(f.getScreenWidth(getActivity()), f.getScreenHeight(getActivity())));
        anim.setDuration(700);
        anim.setInterpolator(WRInterpolator.Companion.iOSKeyboardShow());
        anim.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void doExitTransition(final Runnable onEnd){
        if (mIsInExitAnim) return;
        mIsInExitAnim = true;

        ViewParent parent = mBaseView.getParent();
        // Touches are disabled for the rest of the exit, so the content cannot be used while it is
        // closing.
        mBaseView.setDisableTouchEventDispatch(true);
        // Only the nearest SwipeBackLayout ancestor is handled, because the loop breaks after the
        // first match.
        while (parent != null) {
            if (parent instanceof SwipeBackLayout) {
                SwipeBackLayout swipeBackLayout = (SwipeBackLayout) parent;
                swipeBackLayout.c(new ColorDrawable(Color.TRANSPARENT), 1);

                // Look up the fragment manager's swipe listener so the pop can be driven through it
                try{
                    Field f = SwipeBackLayout.class.getDeclaredField("mListeners");
                    f.setAccessible(true);
                    List<SwipeBackLayout.c_2> listeners = (List<SwipeBackLayout.c_2>) f.get(swipeBackLayout);
                    if (listeners != null && listeners.size() > 0) {
                        for (SwipeBackLayout.c_2 c2 : listeners) {
                            if (c2.getClass().getName().contains("FragmentManager")) {
                                mSwipeListener = c2;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // If the reflection fails, the error is only printed, and mSwipeListener keeps
                    // whatever value it already had.
                    e.printStackTrace();
                }

                break;
            }
            parent = parent.getParent();
        }

        // When no listener was found, this step is skipped and the pop later falls back to the
        // superclass.
        if (mSwipeListener != null) {
            mSwipeListener.dN(1);
        }

        // The closing animation starts 200 ms after this call, on the main thread.
        runOnMainThread(new GlobalActionFragment$2(this, onEnd), 200);
    }

    SwipeBackLayout.c_2 mSwipeListener;

    @Override
    public final void popBackStack() {
        // This routes programmatic pops through the same transition logic as the back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (needExitTransition()){
            doExitTransition(new Runnable() {
                @Override
                public void run() {
                    // The end callback can arrive after the fragment has detached, so the pop is
                    // skipped in that case.
                    if (isAttachedToActivity()) {
                        doOnPopBack();
                        if (mSwipeListener != null){
                            // When a listener was found, the pop goes through it instead of the
                            // superclass back handling.
                            mSwipeListener.e(0, 1.0f);
                        } else {
                            GlobalActionFragment.super.onBackPressed();
                        }
                    }
                }
            });
        } else {
            // Without a transition, the hook runs and the pop happens at once.
            doOnPopBack();
            super.onBackPressed();
        }
    }

    /**
     * The hook runs just before the pop on both paths, and it does nothing unless a subclass
     * overrides it.
     */
    protected void doOnPopBack(){}

    protected abstract View getRevealView();

    protected abstract boolean needExitTransition();
}
