/*
 * Collapses the on-screen rows of a ListView whose adapter positions are given, shrinking each
 * row's height over 200 ms, then runs an optional callback once. A shared counter tracks rows
 * still animating. Only the callback of the last row to finish re-enables the list and calls the
 * caller's runnable. Positions that are off screen get no animation. If no listed row is visible,
 * the callback runs at once and the list is never disabled.
 */
package com.tencent.calvaza.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import java.util.Collection;

public class ListViewRemoveItemAnimator {
    static final String TAG = ListViewRemoveItemAnimator.class.getSimpleName();

    public static void animateRemoval(ListView listview, Collection<Integer> positionsToRemove, Runnable finishRunnable) {
        int headCount = listview.getHeaderViewsCount();
        int firstVisible = listview.getFirstVisiblePosition();
        // Despite the name, this is the number of on-screen children, which the loop walks by
        // child index.
        int lastVisible = listview.getChildCount();
        // A one-element array, so the anonymous classes below can share and change the count.
        int[] mNeedAnimationCount = new int[]{0};
        int i;
        for (i = 0; i < lastVisible; i++) {
            // Maps child index to adapter position without headers. With firstVisible=5 and one
            // header, child 2 is position (2+5)-1=6.
            if (positionsToRemove.contains(Integer.valueOf((i + firstVisible) - headCount))) {
                mNeedAnimationCount[0] = mNeedAnimationCount[0] + 1;
                final View child = listview.getChildAt(i);
                // The height is captured before the animation so every frame scales from the
                // original size.
                final int mMeasuredHeight = child.getMeasuredHeight();
                Animation a = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int height = (int) (((float) mMeasuredHeight) * (1.0f - interpolatedTime));
                        if (height > 0) {
                            ViewGroup.LayoutParams lp = child.getLayoutParams();
                            lp.height = height;
                            child.setLayoutParams(lp);
                            return;
                        }
                        ViewGroup.LayoutParams lp = child.getLayoutParams();
                        // The final frames clamp the row to 1 pixel, never 0.
                        lp.height = 1;
                        child.setLayoutParams(lp);
                    }
                };
                final Runnable internalFinishRunnable = new Runnable() {
                    public void run() {
                        child.setTag(null);
                        mNeedAnimationCount[0] = mNeedAnimationCount[0] - 1;
                        // Only the row that brings the count to zero triggers the callback and
                        // re-enables the list.
                        if (mNeedAnimationCount[0] == 0) {
                            if (finishRunnable != null) {
                                finishRunnable.run();
                            }
                            listview.setEnabled(true);
                        }
                    }
                };
                a.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        internalFinishRunnable.run();
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                a.setDuration(200);
                // setAnimation only schedules the animation; the invalidate below makes it start
                // drawing.
                child.setAnimation(a);
            }
        }
        if (mNeedAnimationCount[0] > 0) {
            listview.invalidate();
            // The list stays disabled until the last row's animation ends.
            listview.setEnabled(false);
        } else if (finishRunnable != null) {
            finishRunnable.run();
        }
    }
}
