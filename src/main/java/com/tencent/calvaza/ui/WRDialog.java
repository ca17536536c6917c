/*
 * QMUIDialog subclass that only passes its constructors through. It also nests a menu text item
 * whose text uses the config_color_red color resource.
 */
package com.tencent.calvaza.ui;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

public class WRDialog
extends QMUIDialog {
    public WRDialog(Context context) {
        super(context);
    }

    public WRDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class RedTextItemView
    extends QMUIDialogMenuItemView.TextItemView {
        public RedTextItemView(Context context) {
            super(context);
            this.initRedStyle();
        }

        public RedTextItemView(Context context, CharSequence charSequence) {
            super(context, charSequence);
            this.initRedStyle();
        }

        /**
         * Runs after the parent constructor in both constructors, so it replaces any text color
         * the parent set.
         */
        private void initRedStyle() {
            this.mTextView.setTextColor(androidx.core.content.a.a(this.mTextView.getContext(), R.color.config_color_red));
        }
    }
}
