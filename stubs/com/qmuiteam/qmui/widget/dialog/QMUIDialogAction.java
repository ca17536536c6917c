// Stand-in for QMUI's QMUIDialogAction (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** One button of a dialog's action bar: text, optional icon, a prop (positive, neutral, negative) and its click listener. */
public class QMUIDialogAction {
    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    /** Called with the dialog and the action's index in its bar. */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    // The same listener under the short names some callers use.
    public interface a extends ActionListener {}
    public interface a_2 extends ActionListener {}
    public interface b extends ActionListener {}
    public interface b_2 extends ActionListener {}

    private CharSequence mStr;
    private int mIconRes;
    private int mActionProp = ACTION_PROP_NEUTRAL;
    private ActionListener mOnClickListener;
    private TextView mButton;
    private boolean mIsEnabled = true;

    public QMUIDialogAction(Context context, int strRes) { this(context.getResources().getString(strRes)); }
    public QMUIDialogAction(Context context, int strRes, ActionListener listener) { this(context.getResources().getString(strRes), listener); }
    public QMUIDialogAction(Context context, int iconRes, int strRes, int prop, ActionListener listener) {
        this(context.getResources().getString(strRes), listener);
        mIconRes = iconRes;
        mActionProp = prop;
    }
    public QMUIDialogAction(CharSequence str) { this(str, null); }
    public QMUIDialogAction(CharSequence str, ActionListener listener) { mStr = str; mOnClickListener = listener; }

    public QMUIDialogAction prop(int actionProp) { mActionProp = actionProp; return this; }
    public QMUIDialogAction iconRes(int iconRes) { mIconRes = iconRes; return this; }
    public QMUIDialogAction onClick(ActionListener listener) { mOnClickListener = listener; return this; }

    public int getActionProp() { return mActionProp; }
    public CharSequence getText() { return mStr; }
    public TextView getButton() { return mButton; }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        if (mButton != null) mButton.setEnabled(enabled);
    }

    public boolean isEnabled() { return mIsEnabled; }

    /** Calls the listener as a click on the button at [index] would. */
    public void performClick(QMUIDialog dialog, int index) {
        if (mIsEnabled && mOnClickListener != null) mOnClickListener.onClick(dialog, index);
    }

    /** Builds the button for [dialog]; a click calls the listener with the dialog and [index]. */
    public TextView buildActionView(final QMUIDialog dialog, final int index, boolean changeAlpha) {
        Context context = dialog.getContext();
        TextView button = new TextView(context);
        button.setText(mStr);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setTextColor(mActionProp == ACTION_PROP_NEGATIVE ? Color.RED : Color.BLACK);
        if (mIconRes != 0) button.setCompoundDrawablesWithIntrinsicBounds(mIconRes, 0, 0, 0);
        button.setClickable(true);
        button.setEnabled(mIsEnabled);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mIsEnabled && mOnClickListener != null) mOnClickListener.onClick(dialog, index);
            }
        });
        mButton = button;
        return button;
    }
}
