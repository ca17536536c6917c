/*
 * Draws a list section header: a white FrameLayout with a bottom-aligned gray label, a fixed
 * measured height and, in check mode, a checkbox icon shown as the label's right compound
 * drawable. When the header is not first, onMeasure adds mSectionAddonTopWhenNotFirst to the
 * height and dispatchDraw draws a black line at that y, so setFirst and
 * setSectionAddonTopWhenNotFirst both relayout and redraw. Every flag setter stores its value and
 * calls updateCompoundDrawables, which picks the icon from all current flags.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.tencent.calvaza.font.TextTools;

import java.util.Objects;

public class ListSectionView extends FrameLayout {
    private TextView mTextView;
    private boolean mIsFirst = true;
    private Paint mPaint;
    private int mSectionAddonTopWhenNotFirst;

    private Drawable mCheckedDrawable;
    private Drawable mCheckNormalDrawable;
    private Drawable mCheckDisableDrawable;
    private boolean mOpenCheck = false;
    private boolean mIsChecked = false;
    private Drawable mPartCheckedDrawable;
    private boolean mPartChecked = false;

    /**
     * Only this constructor can turn check mode on at creation; the attribute constructor leaves
     * mOpenCheck false.
     */
    public ListSectionView(Context context, boolean useForDialog) {
        this(context, null);
        setOpenCheck(useForDialog);
    }

    public ListSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.color.config_color_white);
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal);
        // Top padding is zero because the label sits at the bottom; the bottom padding lifts the
        // label off the lower edge.
        setPadding(paddingHorizontal, 0, paddingHorizontal, getResources().getDimensionPixelSize(R.dimen.list_section_padding_bottom));

        mTextView = new TextView(context);
        mTextView.setTextColor(QMUIResHelper.getAttrColor(context, R.attr.qmui_config_color_gray_1));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextTools.setTextStyle(4, mTextView);
        LayoutParams textViewTextParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewTextParam.gravity = Gravity.BOTTOM;
        addView(mTextView, textViewTextParam);

        // Default extra height for headers that are not first: 16dp, which is 48px on a density-3
        // screen.
        mSectionAddonTopWhenNotFirst = QMUIDisplayHelper.dp2px(context, 16);

        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.black));
        mPaint.setStyle(Paint.Style.FILL);

        //check
        mCheckedDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_muti_checked);
        // setCompoundDrawables uses each drawable's own bounds, so every icon gets its intrinsic
        // size here; with empty bounds the icon would not show.
        mCheckedDrawable.setBounds(0, 0, mCheckedDrawable.getIntrinsicWidth(), mCheckedDrawable.getIntrinsicHeight());
        mCheckNormalDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_muti_normal);
        mCheckNormalDrawable.setBounds(0, 0, mCheckNormalDrawable.getIntrinsicWidth(), mCheckNormalDrawable.getIntrinsicHeight());

        Drawable drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_muti_checked);
        Objects.requireNonNull(drawable);
        // A separately loaded, mutated copy of the checked icon is dimmed to alpha 127 of 255, so
        // the change does not reach mCheckedDrawable through shared drawable state.
        mCheckDisableDrawable = drawable.mutate();
        mCheckDisableDrawable.setAlpha(127);
        mCheckDisableDrawable.setBounds(0, 0, mCheckDisableDrawable.getIntrinsicWidth(), mCheckDisableDrawable.getIntrinsicHeight());

        mPartCheckedDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dialog_checkbox_indeterminate);
        mPartCheckedDrawable.setBounds(0, 0, mPartCheckedDrawable.getIntrinsicWidth(), mPartCheckedDrawable.getIntrinsicHeight());


    }

    /**
     * Icon priority: no icon when check mode is off, the dimmed icon whenever the view is
     * disabled, then checked, then partly checked, then normal.
     */
    private void updateCompoundDrawables() {
        if (!mOpenCheck) {
            mTextView.setCompoundDrawables(null,null, null, null);
            return;
        }

        if (!isEnabled()) {

            mTextView.setCompoundDrawables(null,null, mCheckDisableDrawable, null);

        } else {
            if(!mIsChecked) {
                mTextView.setCompoundDrawables(null,null, mCheckNormalDrawable, null);
                // Replaces the normal icon set just above, so the part-checked flag only shows
                // while the header is unchecked, and checked wins over it.
                if (mPartChecked) {
                    mTextView.setCompoundDrawables(null,null, mPartCheckedDrawable, null);
                }
            } else {
                mTextView.setCompoundDrawables(null,null, mCheckedDrawable, null);
            }
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mIsFirst) {
            // Drawn after the children so it sits on top, spanning the full width at y equal to
            // the extra top height, with the paint's default hairline stroke.
            canvas.drawLine(0, mSectionAddonTopWhenNotFirst, getWidth(), mSectionAddonTopWhenNotFirst, mPaint);
        }

    }

    public boolean getChecked() {
        return mIsChecked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sectionHeight = getResources().getDimensionPixelOffset(R.dimen.list_section_common_height);
        if(!mIsFirst) {
            sectionHeight = sectionHeight+ mSectionAddonTopWhenNotFirst;
        }
        // The parent's height spec is replaced by an exact height, so the content never changes
        // it: a 120px common height plus a 48px addon measures a non-first header at 168px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(sectionHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChecked(boolean check) {
        mIsChecked = check;
        updateCompoundDrawables();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateCompoundDrawables();
    }

    public void setFirst(boolean first) {
        mIsFirst = first;
        // The height depends on mIsFirst, so a layout is requested, and the line may appear or
        // vanish, so the view is redrawn.
        requestLayout();
        invalidate();
    }

    public void setOpenCheck(boolean openCheck) {
        mOpenCheck = openCheck;
        updateCompoundDrawables();
    }

    public void setPartChecked(boolean partChecked) {
        mPartChecked = partChecked;
        updateCompoundDrawables();
    }

    public void setSectionAddonTopWhenNotFirst(int topWhenNotFirst) {
        mSectionAddonTopWhenNotFirst = topWhenNotFirst;
        requestLayout();
        invalidate();
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    /** The getters of the flags and text above (Kotlin callers use them as properties). */
    public boolean isFirst() {
        return mIsFirst;
    }

    public boolean getPartChecked() {
        return mPartChecked;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }
}
