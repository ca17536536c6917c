/*
 * Builds circular-reveal animators for a view whose parent is a RevealViewGroup. It returns the
 * platform animator unless the parent's manager has its own reveal animator; otherwise the manager
 * builds one from the reveal values.
 */
package com.tencent.calvaza.ui.reveal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimationUtils {
    /**
     * Set to true in the static block, so the platform branch depends only on the manager.
     */
    private static final boolean LOLLIPOP_PLUS;

    /**
     * Defaults the layer type to software.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return createCircularReveal(view, centerX, centerY, startRadius, endRadius,
                View.LAYER_TYPE_SOFTWARE);
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius, int layerType) {
        // Throws IllegalArgumentException when the view is detached or sits in any other
        // container, because the manager can only be reached through the parent.
        if (!(view.getParent() instanceof RevealViewGroup)) {
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");
        }
        RevealViewGroup parent = (RevealViewGroup) view.getParent();
        ViewRevealManager viewRevealManager = parent.getViewRevealManager();
        if (!viewRevealManager.hasCustomerRevealAnimator() && LOLLIPOP_PLUS) {
            return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                    startRadius, endRadius);
        }

        ViewRevealManager.RevealValues values = new ViewRevealManager.RevealValues(view, centerX, centerY,
                startRadius, endRadius);
        ObjectAnimator animator = viewRevealManager.createAnimator(values);
        // A listener carrying the values and the requested layer type is added only when that type
        // differs from the view's current one.
        if (layerType != view.getLayerType()) {
            animator.addListener(new ViewRevealManager.ChangeViewLayerTypeAdapter(values, layerType));
        }
        return animator;
    }

    static {
        LOLLIPOP_PLUS = true;

    }
}
