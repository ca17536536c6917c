/*
 * Moves the histogram view's indicator one cell width to the right each time an attached animation
 * ends or repeats, by writing straight to the view's mIndicatorFramesX field.
 */
package com.tencent.calvaza.audio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AudioHistogramIndicatorListener extends AnimatorListenerAdapter {
    final AudioHistogramView histogramView;

    AudioHistogramIndicatorListener(AudioHistogramView audioHistogramView) {
        this.histogramView = audioHistogramView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The step is read from getCellWidth() on each call, so a cell width that changes between
        // animation cycles changes the step.
        this.histogramView.mIndicatorFramesX = this.histogramView.mIndicatorFramesX + this.histogramView.getCellWidth();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // A repeating animator never calls onAnimationEnd between cycles, so this advances the
        // indicator once per cycle.
        this.histogramView.mIndicatorFramesX = this.histogramView.mIndicatorFramesX + this.histogramView.getCellWidth();
    }
}
