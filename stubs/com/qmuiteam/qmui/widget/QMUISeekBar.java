// Stand-in for QMUI's QMUISeekBar (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** A slider that also draws a tick for each step (drawTick), in the normal colour before the progress and the progress colour after. */
public class QMUISeekBar extends QMUISlider {
    public QMUISeekBar(Context context) { this(context, null); }
    public QMUISeekBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUISeekBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected final void onDrawTick(Canvas canvas, int currentTickCount, int totalTickCount, int left, int right, float y,
                                    Paint paint, int barNormalColor, int barProgressColor) {
        drawTick(canvas, currentTickCount, totalTickCount, left, right, y, paint, barNormalColor, barProgressColor);
    }

    protected void drawTick(Canvas canvas, int currentTickCount, int totalTickCount, int left, int right, float y,
                            Paint paint, int barNormalColor, int barProgressColor) {
        if (totalTickCount <= 0 || totalTickCount > 50) return;
        float step = (right - left) / (float) totalTickCount;
        float half = getBarHeight();
        for (int i = 0; i <= totalTickCount; i++) {
            paint.setColor(i <= currentTickCount ? barProgressColor : barNormalColor);
            float x = left + i * step;
            canvas.drawRect(x - half / 4f, y - half, x + half / 4f, y + half, paint);
        }
    }
}
