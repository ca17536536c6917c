/*
 * LinearLayoutManager for page-by-page lists. It predicts where a fling lands by turning velocity
 * into a spline distance and dividing by the first visible item's size. It can also find the item
 * covering the center of the view, and it smooth-scrolls with a scroller that moves at a quarter
 * of the default speed and aligns the target to the start edge. The distance model reads mPpi,
 * mPhysicalCoeff and mFlingFriction, which the constructors set first.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager implements IPagerLayoutManager {
    private Context mContext;
    private static final float INFLEXION = 0.13F;
    private static float DECELERATION_RATE = (float)(Math.log(0.78D) / Math.log(0.9D));
    private float mPpi;
    private float mPhysicalCoeff;
    private float mFlingFriction;
    private static final int USE_SUPER_CALCULATE_DT_TO_FIT = -2147483648;

    public PagerLayoutManager(Context context) {
        super(context);
        this.mFlingFriction = ViewConfiguration.getScrollFriction();
        this.init(context);
    }

    public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.mFlingFriction = ViewConfiguration.getScrollFriction();
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Density times 160 gives pixels per inch; mPpi must be set before computeDeceleration
        // runs on the next line.
        this.mPpi = context.getResources().getDisplayMetrics().density * 160.0F;
        this.mPhysicalCoeff = this.computeDeceleration(0.84F);
    }

    private float computeDeceleration(float friction) {
        return this.mPpi * 386.0878F * friction;
    }

    public int getPositionForVelocity(int velocityX, int velocityY) {
        if(this.getChildCount() == 0) {
            return 0;
        } else {
            int firstVisiblePos = this.findFirstVisibleItemPosition();
            View firstVisibleView = this.findViewByPosition(firstVisiblePos);
            if(firstVisibleView == null) {
                return 0;
            } else {
                // Orientation 0 is horizontal, using the x velocity and the item's decorated
                // width; otherwise the y velocity and decorated height are used.
                return this.getOrientation() == 0?this.calcPosForVelocity(velocityX, this.getDecoratedMeasuredWidth(firstVisibleView), firstVisiblePos):this.calcPosForVelocity(velocityY, this.getDecoratedMeasuredHeight(firstVisibleView), firstVisiblePos);
            }
        }
    }

    private int calcPosForVelocity(int velocity, int childSize, int currPos) {
        double dist = this.getSplineFlingDistance(velocity);
        // Items travelled, as a fraction: with currPos 3, size 500 and distance 1200, ret is 2.4,
        // giving 6 for a positive velocity and 1 for a negative one. Only the low end is clamped,
        // at 0, and a zero velocity yields currPos + 1.
        double ret = dist / (double)childSize;
        if(velocity < 0) {
            return Math.max(currPos - (int)ret, 0);
        }
        return (int)((double)currPos + ret + 1.0D);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        PagerLayoutManager.MyLinearSmoothScroller scroller = new PagerLayoutManager.MyLinearSmoothScroller(this.mContext);
        scroller.setTargetPosition(position);
        this.startSmoothScroll(scroller);
    }

    private double getSplineDeceleration(float velocity) {
        // Uses the magnitude of the velocity, so the caller handles direction.
        return Math.log(Math.abs(velocity) * 0.13F / (this.mFlingFriction * this.mPhysicalCoeff));
    }

    private double getSplineFlingDistance(float velocity) {
        double l = this.getSplineDeceleration(velocity);
        double decelMinusOne = (double)DECELERATION_RATE - 1.0D;
        // Distance is friction × coefficient × exp(rate / (rate − 1) × l); rate / (rate − 1) is
        // positive here, so a velocity of 0 makes l negative infinity and the distance 0.
        return (double)(this.mFlingFriction * this.mPhysicalCoeff) * Math.exp((double)DECELERATION_RATE / decelMinusOne * l);
    }

    /**
     * Returns the adapter position of the first child, in child order, whose decorated bounds
     * include the view's center on the scroll axis, or 0 when none does; bounds are inclusive, so
     * a shared edge goes to the earlier child.
     */
    public int getFixScrollPos() {
        int childCount = this.getChildCount();
        if(childCount == 0) {
            return 0;
        } else {
            for(int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                int index = this.getPosition(child);
                if(this.getOrientation() == 0 && this.isChildContainParentCenterX(child)) {
                    return index;
                }

                if(this.getOrientation() == 1 && this.isChildContainParentCenterY(child)) {
                    return index;
                }
            }

            return 0;
        }
    }

    private boolean isChildContainParentCenterX(View childView) {
        int parentCenterX = this.getWidth() / 2;
        int childLeft = this.getDecoratedLeft(childView);
        int childRight = this.getDecoratedRight(childView);
        return parentCenterX >= childLeft && parentCenterX <= childRight;
    }

    private boolean isChildContainParentCenterY(View childView) {
        int parentCenterY = this.getHeight() / 2;
        int childTop = this.getDecoratedTop(childView);
        int childBottom = this.getDecoratedBottom(childView);
        return parentCenterY >= childTop && parentCenterY <= childBottom;
    }

    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Lays out extra content of twice the view's width beyond the visible area, in either
        // orientation.
        return this.getWidth() * 2;
    }

    protected int calculateDtToFit(int targetPos, int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPref) {
        // Always returns the Integer.MIN_VALUE sentinel, so MyLinearSmoothScroller falls back to
        // the superclass alignment; a subclass can return a real offset for targetPos instead.
        return -2147483648;
    }

    class MyLinearSmoothScroller extends LinearSmoothScroller {
        public MyLinearSmoothScroller(Context context) {
            super(context);
        }

        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            int destination = PagerLayoutManager.this.calculateDtToFit(this.getTargetPosition(), viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            return destination != -2147483648?destination:super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }

        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // A time per pixel four times larger makes the scroll four times slower than the
            // default.
            return super.calculateSpeedPerPixel(displayMetrics) * 4.0F;
        }

        public PointF computeScrollVectorForPosition(int targetPosition) {
            return PagerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        protected int getHorizontalSnapPreference() {
            // -1 is SNAP_TO_START, so the target item lines up with the start edge.
            return -1;
        }

        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
