/*
 * Draws a horizontal rule as a character element. Its width is the full maximum width it is given,
 * its height comes from the CSS height value, and it is drawn as one line at (x, y) with the text
 * paint.
 */
package com.tencent.calvaza.reader.plugin.hr;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.DrawInfo;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;

public class HrElement extends CharElement {

    public HrElement(NodeMeasureContext ctx){
        super(ctx,'-');
    }

    @Override
    public void drawContent(Canvas canvas, TextPaint tp, DrawInfo info) {
        canvas.drawLine(x,y,x+mWidth,y,tp);
    }

    @Override
    public float getBaseLine(){
       // The baseline sits below the top padding plus the rule height, e.g. padding 4 and height 2
       // give 6.
       return mHeight+mPaddingTop;
    }


    @Override
    public void initBaseStyle(int parentWidth, int parentHeight) {
        super.initBaseStyle(parentWidth, parentHeight);
        // The CSS height replaces whatever height the base style set up.
        mHeight= styles.getInt(CSS.BoxSize.HEIGHT);
    }

    @Override
    public void onMeasure(TextPaint paint) {
        initBaseStyle();
        mWidth= mMaxWidth;
    }

    @Override
    public int getContentHeight() {
        return mHeight;
    }
}
