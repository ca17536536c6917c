/*
 * Configures a WRListView for animated list changes: added children fade in and slide over at most
 * a 20dp distance, removed ones fade out, and the change-disappear duration is scaled from the
 * same distance. With a LineListComplexAdapter, spacer views, the first row of an item and later
 * rows of an item each get their own add animation.
 */
package com.tencent.calvaza.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIAnimationListView;
import com.tencent.calvaza.home.view.reviewitem.LineListComplexAdapter;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemSpaceView;
import com.tencent.calvaza.ui.base.WRListView;

public class ReviewAnimationListView extends WRListView {
    public static final int ANIMATION_MANIPULATE_DURATION_LIMIT = 800;
    private static final String TAG = "ReviewAnimationListView";
    private int mAddAnimationMaxDistance;

    public ReviewAnimationListView(Context context) {
        this(context, null);
    }

    public ReviewAnimationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewAnimationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the inherited duration limit to 800 and an offset duration unit of 0.35, which
        // getChangeDisappearDuration also uses.
        setAnimationManipulateDurationLimit(ANIMATION_MANIPULATE_DURATION_LIMIT);
        setOffsetDurationUnit(0.35f);
        setOpenChangeDisappearAnimation(true);
        // This pixel value also serves as the start delay in milliseconds: 20dp on a density-3
        // screen gives 60px and a 60 ms delay.
        mAddAnimationMaxDistance = QMUIDisplayHelper.dp2px(getContext(), 20);
    }

    @Override
    protected Animator getAddAnimator(View childView, int delta, int position, int added, int itemSpaceCount) {
        int maxLength = mAddAnimationMaxDistance;
        // Starts fully transparent so the child stays hidden during the set's start delay.
        childView.setAlpha(0f);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator objectAnimator = alphaObjectAnimator(childView, true, 100, false);
        animatorSet.play(objectAnimator);

        if(getRealAdapter() != null && getRealAdapter() instanceof LineListComplexAdapter) {
            LineListComplexAdapter complexAdapter = (LineListComplexAdapter) getRealAdapter();
            if(childView instanceof ReviewItemSpaceView) {
                // Spacer views get a second, longer fade delayed by the same amount, on top of the
                // set's own delay.
                final Animator childAlphaAnimator = alphaObjectAnimator(childView, true, 150, false);
                childAlphaAnimator.setStartDelay(maxLength);
                animatorSet.play(childAlphaAnimator);
            } else {
                int itemPosition = complexAdapter.getItemInfo(position).getPosForItemAdapter();
                if(itemPosition == 0) {
                    if(added != delta) {
                        // The slide starts no farther than the max distance from delta: with delta
                        // 200, added 50 and a max of 60, start is 140.
                        int start = Math.max(added, delta - mAddAnimationMaxDistance);
                        animatorSet.play(getOffsetAnimator(childView, start, delta));
                    }
                } else {
                    // Position minus the child's index within its item points at the item's first
                    // row; a later row slides only when that value exceeds itemSpaceCount.
                    int spaceDistance = position - itemPosition;
                    if(spaceDistance > itemSpaceCount) {
                        // offset relative to the first child view of the same item, limited to mAddAnimationMaxDistance
                        int start = Math.max((added + delta) - getChildAt(indexOfChild(childView) - itemPosition).getTop(), delta - mAddAnimationMaxDistance);
                        if(start != delta) {
                            animatorSet.play(getOffsetAnimator(childView, start, delta));
                        }
                    }
                }
            }
        } else {
            // Without the complex adapter, every child is handled like an item's first row.
            if(added != delta) {
                int start = Math.max(added, delta - mAddAnimationMaxDistance);
                animatorSet.play(getOffsetAnimator(childView, start, delta));
            }
        }

        animatorSet.setStartDelay(maxLength);
        return animatorSet;
    }

    @Override
    protected Animator getDeleteAnimator(View childView) {
        return alphaObjectAnimator(childView, false, 150, true);
    }

    @Override
    protected long getChangeDisappearDuration() {
        // A 60px max distance with a unit of 0.35 gives 60 × 0.35 × 1.2 = 25.2, truncated to 25.
        return (long) ((mAddAnimationMaxDistance * getOffsetDurationUnit()) * 1.2);
    }

    @Override
    public <T extends ListAdapter> void manipulate(QMUIAnimationListView.Manipulator<T> manipulator) {
        super.manipulate(manipulator);
    }
}
