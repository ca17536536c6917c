// Stand-in for QMUI's QMUIDialogBlockBuilder (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** A dialog with a block of text as content and actions below it. */
public class QMUIDialogBlockBuilder extends QMUIDialogBuilder<QMUIDialogBlockBuilder> {
    private CharSequence mContent;

    public QMUIDialogBlockBuilder(Context context) { super(context); }

    public QMUIDialogBlockBuilder setContent(CharSequence content) { mContent = content; return this; }
    public QMUIDialogBlockBuilder setContent(int resId) { return setContent(getBaseContext().getResources().getString(resId)); }

    @Override
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        if (mContent == null) return null;
        TextView tv = new TextView(context);
        tv.setText(mContent);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(context, 24);
        tv.setPadding(pad, dp(context, 12), pad, pad);
        return tv;
    }
}
