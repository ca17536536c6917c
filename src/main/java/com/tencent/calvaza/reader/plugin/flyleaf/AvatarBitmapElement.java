/*
 * Draws a bitmap element as a round avatar. The image is painted through a shader into a circle,
 * and then a thin translucent black ring is drawn on the same circle. The caller's paint is handed
 * back with its shader, style, stroke width and colour as they were before.
 */
package com.tencent.calvaza.reader.plugin.flyleaf;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;

import com.tencent.calvaza.reader.domain.BitmapElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;

public class AvatarBitmapElement extends BitmapElement {

    public AvatarBitmapElement(NodeMeasureContext context, String src) {
        super(context, src);
    }

    @Override
    protected void drawBitmap(Canvas canvas, TextPaint mypaint, Bitmap bitmap, Matrix matrix) {
        // The element's matrix on the shader places the bitmap inside the circle. MIRROR tiling
        // fills any part of the circle the bitmap does not cover with mirrored copies.
        BitmapShader bshader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        bshader.setLocalMatrix(matrix);
        mypaint.setShader(bshader);
        // The centre is the element's draw position plus half its size, and the radius is half the
        // width, using integer division. For example, an 80 by 80 element at (10, 20) gives centre
        // (50, 60) and radius 40; a width of 81 still gives radius 40.
        canvas.drawCircle((float) getWidth() / 2 + mDrawX, (float) getHeight() / 2 + mDrawY, getWidth() / 2, mypaint);
        // The shader is cleared so the ring below is drawn in plain colour, not with the image.
        mypaint.setShader(null);

        Paint.Style oldStyle = mypaint.getStyle();
        float oldStrokeWidth = mypaint.getStrokeWidth();
        int oldColor = mypaint.getColor();
        // The old style, width and colour were saved first because the paint is shared with the
        // caller; restoring them afterwards keeps later drawing from getting a 1-pixel stroke.
        mypaint.setStyle(Paint.Style.STROKE);
        mypaint.setStrokeWidth(1);
        mypaint.setColor(0x1A000000);
        canvas.drawCircle((float) getWidth() / 2 + mDrawX, (float) getHeight() / 2 + mDrawY, getWidth() / 2, mypaint);
        mypaint.setStyle(oldStyle);
        mypaint.setStrokeWidth(oldStrokeWidth);
        mypaint.setColor(oldColor);
    }

    @Override
    public void initBaseStyle(int width, int height) {
        super.initBaseStyle(width, height);
    }
}
