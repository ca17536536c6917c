/*
 * Bottom-sheet grid item that drops to 60% opacity while pressed and otherwise shows a
 * configurable resting opacity.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView;

public class BottomSheetGridItemView extends QMUIBottomSheetItemView {

    private float mNormalAlpha = 1.0f;

    public BottomSheetGridItemView(Context context) {
        super(context);
    }

    public BottomSheetGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // On release the resting alpha set through setNormalAlpha is restored.
        if (Build.VERSION.SDK_INT > 11) {
            setAlpha(pressed ? 0.6f : mNormalAlpha);
        }
    }

    /**
     * While pressed, the new value is only stored and takes effect when the press ends.
     */
    public void setNormalAlpha(float normalAlpha) {
        mNormalAlpha = normalAlpha;
        if (!isPressed()) {
            setAlpha(mNormalAlpha);
        }
    }
}
