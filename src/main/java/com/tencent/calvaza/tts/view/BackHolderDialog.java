/*
 * A bottom sheet whose back press is decided by an optional listener. The sheet runs the default
 * back handling only when the listener returns false.
 */
package com.tencent.calvaza.tts.view;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

public class BackHolderDialog extends QMUIBottomSheet {
    public BackHolderDialog(Context context) {
        super(context);
    }

    public interface OnBackPressListener {
        boolean onBackPressed();
    }

    private OnBackPressListener mOnBackPressListener;

    @Override
    public void onBackPressed() {
        // Without a listener the back press is held back.
        boolean isIntercepted = true;
        if (mOnBackPressListener != null) {
            // A true return means the listener consumed the press, and the sheet stays as it is.
            isIntercepted = mOnBackPressListener.onBackPressed();
        }
        if (!isIntercepted) {
            super.onBackPressed();
        }
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener){
        this.mOnBackPressListener = onBackPressListener;
    }
}
