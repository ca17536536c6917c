/*
 * Runs the closing animation for a GlobalActionFragment once the fragment posts it after a delay.
 * A circular reveal on the fragment's reveal view shrinks to the button point, while an alpha fade
 * plays alongside it. The fragment supplies the view and the center, and the callback decides what
 * happens after the close.
 */
package com.tencent.calvaza.lecture.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.qmuiteam.qmui.d.f;
import com.tencent.calvaza.ui.reveal.ViewAnimationUtils;
import com.tencent.calvaza.util.WRInterpolator;

// Plays the closing circular reveal with a fade and runs onEnd once the reveal finishes
class GlobalActionFragment$2 implements Runnable {
    final GlobalActionFragment fragment;
    final Runnable onEnd;

    GlobalActionFragment$2(GlobalActionFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.onEnd = runnable;
    }

    @Override
    public void run() {
        int[] revealCenter = this.fragment.getRevealCenter();
        // The radius goes from the screen diagonal to 0, so the visible circle collapses onto the
        // same center that the enter reveal grew from.
        Animator animator = ViewAnimationUtils.createCircularReveal(this.fragment.getRevealView(), revealCenter[0], revealCenter[1], (float)Math.hypot(f.getScreenWidth(this.fragment.getActivity()), f.getScreenHeight(this.fragment.getActivity())), 0.0f);
        animator.setDuration(300L);
        animator.setInterpolator(WRInterpolator.Companion.iOSKeyboardShow());
        animator.addListener(new Animator.AnimatorListener(){

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                // Only the end callback does any work, so the pop logic inside onEnd runs after
                // the reveal completes.
                onEnd.run();
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
        // The fade keeps ObjectAnimator's default 300 ms duration, which matches the reveal above.
        // Alpha stops at 0.4, so the view never fully disappears.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.fragment.getRevealView(), "alpha", new float[]{1.0f, 0.4f});
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators start together, and neither is delayed behind the other.
        animatorSet.playTogether(new Animator[]{animator, objectAnimator});
        animatorSet.start();
    }

}
