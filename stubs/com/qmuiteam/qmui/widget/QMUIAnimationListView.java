// Stand-in for QMUI's QMUIAnimationListView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView (the animated data changes of the original are plain notifications here). */
public class QMUIAnimationListView extends ListView {
    public QMUIAnimationListView(Context context) { super(context); }
    public QMUIAnimationListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIAnimationListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public QMUIAnimationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /** Changes the list's data through its adapter; the list is told of the change afterwards. */
    public interface Manipulator<T extends ListAdapter> {
        void manipulate(T adapter);
    }

    private int mAnimationManipulateDurationLimit = 0;
    private float mOffsetDurationUnit = 0.5f;
    private boolean mOpenChangeDisappearAnimation = false;

    /** The longest an animated change may take, in ms (0: no limit). */
    public void setAnimationManipulateDurationLimit(int limit) {
        mAnimationManipulateDurationLimit = limit;
    }

    public int getAnimationManipulateDurationLimit() {
        return mAnimationManipulateDurationLimit;
    }

    /** Milliseconds an offset animation takes per pixel moved. */
    public void setOffsetDurationUnit(float unit) {
        mOffsetDurationUnit = unit;
    }

    public float getOffsetDurationUnit() {
        return mOffsetDurationUnit;
    }

    /** Whether rows that change also fade out before they move. */
    public void setOpenChangeDisappearAnimation(boolean open) {
        mOpenChangeDisappearAnimation = open;
    }

    public boolean isOpenChangeDisappearAnimation() {
        return mOpenChangeDisappearAnimation;
    }

    /** The adapter the caller set, unwrapped from the header/footer wrapper. */
    public ListAdapter getRealAdapter() {
        return realAdapter();
    }

    /**
     * Fades the view in (show) or out over duration ms; with resetOnEnd the view is made fully
     * opaque again once done (for a row that goes away and may be reused).
     */
    protected Animator alphaObjectAnimator(final View view, boolean show, int duration, boolean resetOnEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, show ? 0f : 1f, show ? 1f : 0f);
        animator.setDuration(duration);
        if (resetOnEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setAlpha(1f);
                }
            });
        }
        return animator;
    }

    /**
     * Moves the view from start to end (offsets of its top in pixels, end being where it is laid
     * out), taking getOffsetDurationUnit() ms per pixel.
     */
    protected Animator getOffsetAnimator(View view, int start, int end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, start - end, 0f);
        animator.setDuration((long) (Math.abs(end - start) * mOffsetDurationUnit));
        return animator;
    }

    /** The animation of a row that came in: it fades in. */
    protected Animator getAddAnimator(View childView, int delta, int position, int added, int itemSpaceCount) {
        return alphaObjectAnimator(childView, true, 150, false);
    }

    /** The animation of a row that goes away: it fades out. */
    protected Animator getDeleteAnimator(View childView) {
        return alphaObjectAnimator(childView, false, 150, true);
    }

    /** How long changed rows take to fade out before they move. */
    protected long getChangeDisappearDuration() {
        return 150;
    }

    /** The adapter the caller set, unwrapped from the header/footer wrapper. */
    private ListAdapter realAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Runs the change on the adapter, then notifies it (the original animates the rows that
     * changed; here the list is redrawn at once).
     */
    @SuppressWarnings("unchecked")
    public <T extends ListAdapter> void manipulate(Manipulator<T> manipulator) {
        manipulateWithoutAnimation(manipulator);
    }

    /** Runs the change on the adapter and notifies it, with no animation. */
    @SuppressWarnings("unchecked")
    public <T extends ListAdapter> void manipulateWithoutAnimation(Manipulator<T> manipulator) {
        ListAdapter adapter = realAdapter();
        if (adapter == null) {
            return;
        }
        manipulator.manipulate((T) adapter);
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
