/*
 * Base builder for dialogs of a subclass type T whose create() always passes the WRSpecDialog
 * style to the base create(int).
 */
package com.tencent.calvaza.ui.dialog;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder;
import com.tencent.calvaza.ui.R;

public abstract class WRSpecDialogBulder<T extends WRSpecDialogBulder>
        extends QMUIDialogBuilder<T> {

    public WRSpecDialogBulder(final Context context) {
        super(context);
    }

    @Override
    public QMUIDialog create() {
        return super.create(R.style.WRSpecDialog);
    }
}
