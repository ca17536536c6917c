// Stand-in for QMUI's QMUIRoundButton (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;

/** A button on a pill-shaped QMUIRoundButtonDrawable that fades while pressed or disabled. */
public class QMUIRoundButton extends QMUIAlphaButton {
    public QMUIRoundButton(Context context) { this(context, null); }
    public QMUIRoundButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub ignores attrs and always draws a transparent fill with a black stroke of at
        // least 1 pixel, unlike QMUI, which reads fill, border and radius from XML attributes.
        QMUIRoundButtonDrawable bg = new QMUIRoundButtonDrawable();
        bg.setBgData(ColorStateList.valueOf(Color.TRANSPARENT));
        bg.setStrokeData(Math.max(1, (int) context.getResources().getDisplayMetrics().density), ColorStateList.valueOf(Color.BLACK));
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setChangeAlphaWhenPress(true);
    }

    public void setBgData(ColorStateList colors) { if (getBackground() instanceof a_2) ((a_2) getBackground()).setBgData(colors); }
    public void setStrokeData(int width, ColorStateList colors) { if (getBackground() instanceof a_2) ((a_2) getBackground()).setStrokeData(width, colors); }
    public void setStrokeColors(ColorStateList colors) { if (getBackground() instanceof a_2) { a_2 d = (a_2) getBackground(); d.setStrokeData(d.getStrokeWidth(), colors); } }
}
