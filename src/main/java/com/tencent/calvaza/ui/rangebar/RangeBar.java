/*
 * Adapts a listener typed to this subclass to the base bar's listener interface. Each forwarded
 * call passes RangeBar.this as the bar, so listeners get this class's type. The constructors only
 * pass through to the base.
 */
package com.tencent.calvaza.ui.rangebar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The tick range bar under the reader settings' package name: the same bar as
 * com.tencent.calvaza.ui.RangeBar, whose listener here hears this class.
 */
public class RangeBar extends com.tencent.calvaza.ui.RangeBar {

    /** As com.tencent.calvaza.ui.RangeBar's listener, for this bar. */
    public interface OnRangeBarChangeListener {
        /**
         * By default the bar is enabled, so a listener overrides this only to turn handling off;
         * the wrapper forwards it unchanged.
         */
        default boolean isEnable() {
            return true;
        }

        void onStartIndexChangeTouch(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean hitThumb);

        void onStopIndexChangeTouch(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        void onIndexChange(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean fromUser);
    }

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRangeBarChangeListener(@Nullable final OnRangeBarChangeListener listener) {
        if (listener == null) {
            // Null clears the listener on the base bar, with no wrapper made.
            super.setOnRangeBarChangeListener((com.tencent.calvaza.ui.RangeBar.OnRangeBarChangeListener) null);
            return;
        }
        // Each call makes a new wrapper, and the base bar holds only that wrapper.
        super.setOnRangeBarChangeListener(new com.tencent.calvaza.ui.RangeBar.OnRangeBarChangeListener() {
            @Override
            public boolean isEnable() {
                return listener.isEnable();
            }

            @Override
            public void onStartIndexChangeTouch(com.tencent.calvaza.ui.RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean hitThumb) {
                // The base's rangeBar argument is dropped in favour of RangeBar.this, and the
                // thumb indices pass through unchanged.
                listener.onStartIndexChangeTouch(RangeBar.this, leftThumbIndex, rightThumbIndex, hitThumb);
            }

            @Override
            public void onStopIndexChangeTouch(com.tencent.calvaza.ui.RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                listener.onStopIndexChangeTouch(RangeBar.this, leftThumbIndex, rightThumbIndex);
            }

            @Override
            public void onIndexChange(com.tencent.calvaza.ui.RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean fromUser) {
                listener.onIndexChange(RangeBar.this, leftThumbIndex, rightThumbIndex, fromUser);
            }
        });
    }
}
