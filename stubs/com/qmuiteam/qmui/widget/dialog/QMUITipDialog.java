// Stand-in for QMUI's QMUITipDialog and its Builder (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark, rounded box in the middle of the screen showing a loading spinner or a status mark above an
 * optional tip word. Not cancelable unless the caller says so.
 */
public class QMUITipDialog extends QMUIBaseDialog {
    /**
     * Theme 0 leaves the dialog on the context's default theme in this stub; QMUI's one-argument
     * constructor passes its own tip dialog style.
     */
    public QMUITipDialog(Context context) { this(context, 0); }

    public QMUITipDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /** Builds a tip dialog. Short names kept by the callers: a/dV/dX = setIconType, a/L/N = setTipWord, a()/tD/tH/uh = create. */
    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        private final Context mContext;
        private int mIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) { mContext = context; }

        public Builder setIconType(int iconType) { mIconType = iconType; return this; }
        public Builder setTipWord(CharSequence tipWord) { mTipWord = tipWord; return this; }

        public Builder a(int iconType) { return setIconType(iconType); }
        public Builder dV(int iconType) { return setIconType(iconType); }
        public Builder dX(int iconType) { return setIconType(iconType); }
        public Builder a(CharSequence tipWord) { return setTipWord(tipWord); }
        public Builder L(CharSequence tipWord) { return setTipWord(tipWord); }
        public Builder N(CharSequence tipWord) { return setTipWord(tipWord); }

        public QMUITipDialog a() { return create(); }
        public QMUITipDialog tD() { return create(); }
        public QMUITipDialog tH() { return create(); }
        public QMUITipDialog uh() { return create(); }

        public QMUITipDialog create() { return create(false); }

        public QMUITipDialog create(boolean cancelable) {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            Context context = dialog.getContext();
            float d = context.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (20 * d);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth((int) (120 * d));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6000000);
            bg.setCornerRadius(12 * d);
            box.setBackground(bg);
            if (mIconType == ICON_TYPE_LOADING) {
                ProgressBar bar = new ProgressBar(context);
                bar.setIndeterminate(true);
                int size = (int) (32 * d);
                box.addView(bar, new LinearLayout.LayoutParams(size, size));
            } else if (mIconType == ICON_TYPE_SUCCESS || mIconType == ICON_TYPE_FAIL || mIconType == ICON_TYPE_INFO) {
                TextView mark = new TextView(context);
                // This stub draws success, fail and info as text glyphs and loading as a plain
                // ProgressBar; QMUI shows icon images and its own loading view.
                mark.setText(mIconType == ICON_TYPE_SUCCESS ? "\u2713" : mIconType == ICON_TYPE_FAIL ? "\u2715" : "!");
                mark.setTextColor(Color.WHITE);
                mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                mark.setGravity(Gravity.CENTER);
                box.addView(mark, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mTipWord != null && mTipWord.length() > 0) {
                TextView tip = new TextView(context);
                tip.setText(mTipWord);
                tip.setTextColor(Color.WHITE);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tip.setGravity(Gravity.CENTER);
                tip.setMaxLines(2);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (mIconType != ICON_TYPE_NOTHING) lp.topMargin = (int) (12 * d);
                box.addView(tip, lp);
            }
            dialog.setContentView(box);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
