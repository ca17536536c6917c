package com.tencent.calvaza.ui.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.Property;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs circular reveals for the children of a RevealViewGroup: while a child is being revealed,
 * transform() clips its drawing to a circle around the reveal centre whose radius the animator
 * moves from the start to the end radius. A parent calls transform() around each child's draw.
 */
public class ViewRevealManager {
    private final Map<View, RevealValues> mTargets = new HashMap<>();
    private final Path mClipPath = new Path();

    /** Whether reveals here need this manager's animator (not the platform's). Plain: no. */
    protected boolean hasCustomerRevealAnimator() {
        return false;
    }

    /** An animator that moves the reveal's radius; the child clips while it runs. */
    protected ObjectAnimator createAnimator(final RevealValues values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(values, RevealValues.REVEAL, values.startRadius, values.endRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                values.clip = true;
                mTargets.put(values.target, values);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                values.clip = false;
                mTargets.remove(values.target);
                values.target.invalidate();
            }
        });
        return animator;
    }

    /** Clips [canvas] to [child]'s reveal circle while a reveal of it runs. */
    public boolean transform(Canvas canvas, View child) {
        RevealValues values = mTargets.get(child);
        if (values == null || !values.clip) {
            return false;
        }
        mClipPath.reset();
        mClipPath.addCircle(child.getX() + values.centerX, child.getY() + values.centerY,
                values.radius, Path.Direction.CW);
        canvas.clipPath(mClipPath, Region.Op.INTERSECT);
        return true;
    }

    /** One reveal: its view, centre (in the view), radii and the current radius. */
    public static final class RevealValues {
        static final Property<RevealValues, Float> REVEAL = new Property<RevealValues, Float>(Float.class, "radius") {
            @Override
            public Float get(RevealValues object) {
                return object.radius;
            }

            @Override
            public void set(RevealValues object, Float value) {
                object.radius = value;
                object.target.invalidate();
            }
        };

        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        boolean clip;
        float radius;
        final View target;

        public RevealValues(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.radius = startRadius;
        }

        public View target() {
            return target;
        }
    }

    /** Puts the revealed view on [layerType] for the reveal, and back on its own type after. */
    public static class ChangeViewLayerTypeAdapter extends AnimatorListenerAdapter {
        private final RevealValues mValues;
        private final int mFeaturedLayerType;
        private final int mOriginalLayerType;

        public ChangeViewLayerTypeAdapter(RevealValues values, int layerType) {
            mValues = values;
            mFeaturedLayerType = layerType;
            mOriginalLayerType = values.target.getLayerType();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mValues.target.setLayerType(mFeaturedLayerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mValues.target.setLayerType(mOriginalLayerType, null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mValues.target.setLayerType(mOriginalLayerType, null);
        }
    }
}
