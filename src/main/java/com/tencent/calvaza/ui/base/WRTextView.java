/*
 * Text view that applies a text style from XML, can press every touchable span together with the
 * view, and draws a rounded border through a QMUILayoutHelper. Every constructor ends in the
 * three-argument one, which builds the helper before init reads attributes, so the radius and
 * border setters find it.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannedString;
import android.util.AttributeSet;

import com.qmuiteam.qmui.layout.QMUILayoutHelper;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.tencent.calvaza.font.TextTools;
import com.tencent.calvaza.ui.R;

public class WRTextView extends QMUISpanTouchFixTextView implements iWRTextViewManager {
    /**
     * When true, onSetPressed passes the pressed state to each QMUITouchableSpan in the text. Set
     * from XML in init.
     */
    public Boolean pressSpannableStringAutomatically = false;
    private void init(Context context,AttributeSet attrs, int defStyle){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRTextView, defStyle, 0);
        // Defaults to 1 when the attribute is absent. It is applied after recycle, since only the
        // int is kept.
        int customTextStyle = a.getInt(R.styleable.WRTextView_textStyle, 1);
        pressSpannableStringAutomatically = a.getBoolean(R.styleable.WRTextView_pressSpannableStringAutomatically, false);
        a.recycle();
        this.setTextStyle(customTextStyle);

    }
    @Override
    protected void onSetPressed(boolean pressed) {
        super.onSetPressed(pressed);

        if(pressSpannableStringAutomatically){
            CharSequence c = getText();

            // Only SpannedString text is handled. Other text types, such as SpannableString, leave
            // their spans unpressed.
            if (c instanceof SpannedString) {
                SpannedString spannedString = ((SpannedString) c);
                QMUITouchableSpan[] spans = spannedString.getSpans(0, c.length(), QMUITouchableSpan.class);

                for (int i = 0; i < spans.length; i++) {
                    spans[i].setPressed(pressed);
                }

            }

        }
    }

    public WRTextView(Context context) {
        this(context, null);
    }

    public WRTextView(Context context, AttributeSet attrs) {
        // WRTextViewStyle is the default style attribute, so a theme can supply defaults.
        this(context, attrs, R.attr.WRTextViewStyle);
    }

    public WRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutHelper = new QMUILayoutHelper(context, attrs, defStyle, this);
        init(context, attrs, defStyle);
    }

    // Corner radius and border, as the callers set them on buttons and tags made of this view:
    // the radius clips the view, the border is drawn along its (rounded) edge.
    private QMUILayoutHelper mLayoutHelper;

    public void setRadius(int radius) {
        mLayoutHelper.setRadius(radius);
    }

    public int getRadius() {
        return mLayoutHelper.getRadius();
    }

    public void setBorderColor(int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
    }

    public int getBorderColor() {
        return mLayoutHelper.getBorderColor();
    }

    public void setBorderWidth(int borderWidth) {
        mLayoutHelper.setBorderWidth(borderWidth);
    }

    public int getBorderWidth() {
        return mLayoutHelper.getBorderWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mLayoutHelper != null) {
            // Drawn after the content, so the border lies over it.
            mLayoutHelper.dispatchRoundBorderDraw(canvas);
        }
    }

    @Override
    public void setTextStyle(int textStyle) {
        // Delegates to TextTools. The XML value from init takes the same path as later calls.
        TextTools.setTextStyle(textStyle, this);
    }

}
