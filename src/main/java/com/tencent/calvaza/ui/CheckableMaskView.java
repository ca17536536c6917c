/*
 * Shows a fixed mask background on a plain View and reports its checked flag as the platform
 * checked drawable state, so a state-aware background can change with it. setChecked stores the
 * flag and refreshes the drawable state, which leads back into onCreateDrawableState to add
 * state_checked.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIViewHelper;

public class CheckableMaskView  extends View  implements Checkable {

    public CheckableMaskView(final Context context) {
        super(context);
        init(context);
    }

    public CheckableMaskView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckableMaskView(final Context context, final AttributeSet attrs,
                                   final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // Keeps the view's padding, which replacing the background could otherwise reset.
        QMUIViewHelper.setBackgroundKeepingPadding(this, ContextCompat.getDrawable(context, R.drawable.checkable_mask_bg));
    }

    // ------------------ Checkable impl ------------------ //

    private boolean mIsChecked;

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Asks for room for the extra checked state, because mergeDrawableStates writes into that
        // spare space and the array would otherwise be too short.
        final int[] drawableState =
                super.onCreateDrawableState(extraSpace
                        + CHECKED_STATE_SET.length);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    @Override
    public void setChecked(final boolean checked) {
        mIsChecked = checked;
        // Makes the view rebuild its drawable state now, so the background switches without
        // waiting for another state change.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
