// Stand-in for QMUI's QMUICommonListItemView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

/**
 * A settings row: optional icon, a title with a detail text beside it (HORIZONTAL) or under it (VERTICAL),
 * a red "new" dot, and an accessory at the end (none, a chevron, a switch, or the caller's views).
 */
public class QMUICommonListItemView extends QMUILinearLayout {
    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    public static final int ACCESSORY_TYPE_SWITCH = 2;
    public static final int ACCESSORY_TYPE_CUSTOM = 3;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final ImageView mImageView;
    private final LinearLayout mTextContainer;
    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final View mNewTipView;
    private final LinearLayout mAccessoryView;
    private SwitchCompat mSwitch;
    private int mAccessoryType = ACCESSORY_TYPE_NONE;
    private int mItemOrientation = HORIZONTAL;

    public QMUICommonListItemView(Context context) { this(context, null); }
    public QMUICommonListItemView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUICommonListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(56));
        mImageView = new ImageView(context);
        mImageView.setVisibility(GONE);
        LayoutParams ilp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ilp.rightMargin = dp(12);
        addView(mImageView, ilp);
        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTextContainer.setGravity(Gravity.CENTER_VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setSingleLine(true);
        mTextContainer.addView(mTextView);
        mNewTipView = new View(context);
        mNewTipView.setBackground(newDot());
        mNewTipView.setVisibility(GONE);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(dp(6), dp(6));
        nlp.leftMargin = dp(4);
        mTextContainer.addView(mNewTipView, nlp);
        mDetailTextView = new TextView(context);
        mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDetailTextView.setTextColor(0xFF888888);
        mDetailTextView.setVisibility(GONE);
        mTextContainer.addView(mDetailTextView);
        addView(mTextContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mAccessoryView = new LinearLayout(context);
        mAccessoryView.setGravity(Gravity.CENTER_VERTICAL);
        mAccessoryView.setVisibility(GONE);
        addView(mAccessoryView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyItemOrientation();
    }

    private int dp(int v) { return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()); }

    private static Drawable newDot() {
        android.graphics.drawable.GradientDrawable d = new android.graphics.drawable.GradientDrawable();
        d.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        d.setColor(Color.RED);
        return d;
    }

    /** HORIZONTAL puts the detail text beside the title, VERTICAL under it. */
    @Override
    public void setOrientation(int orientation) {
        if (mTextContainer == null) { super.setOrientation(LinearLayout.HORIZONTAL); return; }
        mItemOrientation = orientation;
        applyItemOrientation();
    }

    public int getOrientation() { return mItemOrientation; }

    private void applyItemOrientation() {
        mTextContainer.setOrientation(mItemOrientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mTextContainer.setGravity(mItemOrientation == VERTICAL ? Gravity.START : Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                mItemOrientation == VERTICAL ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT,
                mItemOrientation == VERTICAL ? 0f : 1f);
        if (mItemOrientation == VERTICAL) dlp.topMargin = dp(4); else dlp.leftMargin = dp(12);
        mDetailTextView.setGravity(mItemOrientation == VERTICAL ? Gravity.START : Gravity.END);
        mDetailTextView.setLayoutParams(dlp);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setText(CharSequence text) { mTextView.setText(text); }
    public CharSequence getText() { return mTextView.getText(); }
    public TextView getTextView() { return mTextView; }

    public void setDetailText(CharSequence text) {
        mDetailTextView.setText(text);
        mDetailTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
    public CharSequence getDetailText() { return mDetailTextView.getText(); }
    public TextView getDetailTextView() { return mDetailTextView; }

    public void showNewTip(boolean show) { mNewTipView.setVisibility(show ? VISIBLE : GONE); }
    /**
     * In this stub the red dot and the new tip share one dot view, so either call shows or hides
     * both; QMUI's row keeps a separate red dot view and a "new" tip image.
     */
    public void showRedDot(boolean show) { showNewTip(show); }

    public int getAccessoryType() { return mAccessoryType; }

    public void setAccessoryType(int type) {
        mAccessoryType = type;
        mAccessoryView.removeAllViews();
        switch (type) {
            case ACCESSORY_TYPE_CHEVRON: {
                TextView chevron = new TextView(getContext());
                chevron.setText("\u203A");
                chevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                chevron.setTextColor(0xFF888888);
                mAccessoryView.addView(chevron);
                mAccessoryView.setVisibility(VISIBLE);
                break;
            }
            case ACCESSORY_TYPE_SWITCH: {
                if (mSwitch == null) {
                    mSwitch = new SwitchCompat(getContext());
                    // This stub makes the switch unclickable and toggles it from a row click (see
                    // setAccessoryType and setOnClickListener); QMUI's switch takes its own taps
                    // unless the caller disables that, and a row click leaves it alone.
                    mSwitch.setClickable(false);
                    mSwitch.setFocusable(false);
                }
                if (mSwitch.getParent() instanceof ViewGroup) ((ViewGroup) mSwitch.getParent()).removeView(mSwitch);
                mAccessoryView.addView(mSwitch);
                mAccessoryView.setVisibility(VISIBLE);
                super.setOnClickListener(v -> mSwitch.toggle());
                break;
            }
            case ACCESSORY_TYPE_CUSTOM:
                mAccessoryView.setVisibility(VISIBLE);
                break;
            default:
                mAccessoryView.setVisibility(GONE);
        }
    }

    public void addAccessoryCustomView(View view) {
        if (mAccessoryType == ACCESSORY_TYPE_CUSTOM) {
            mAccessoryView.addView(view);
            mAccessoryView.setVisibility(VISIBLE);
        }
    }

    public ViewGroup getAccessoryContainerView() { return mAccessoryView; }

    /** The switch of a switch row (made on first use). */
    public SwitchCompat getSwitch() {
        if (mSwitch == null) {
            mSwitch = new SwitchCompat(getContext());
            mSwitch.setClickable(false);
            mSwitch.setFocusable(false);
        }
        return mSwitch;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (mAccessoryType == ACCESSORY_TYPE_SWITCH && l != null) {
            super.setOnClickListener(v -> { getSwitch().toggle(); l.onClick(v); });
        } else {
            super.setOnClickListener(l);
        }
    }
}
