/*
 * Draws a video's poster image like any bitmap element, then centres a play icon over it; a tap
 * anywhere on the element is reported as a video hit carrying the video source.
 */
package com.tencent.calvaza.reader.plugin.qqreader;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.domain.BitmapElement;
import com.tencent.calvaza.reader.domain.DrawInfo;
import com.tencent.calvaza.reader.domain.HitResult;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;

public class QRVideoElement extends BitmapElement {
    /**
     * Loaded once when the class initialises and shared by every instance, which is why each draw
     * sets its bounds just before drawing it.
     */
    private static final Drawable mVideoPlayIcon = ContextCompat.getDrawable(WRApplicationContext.sharedContext(), R.drawable.icon_reader_video_play);

    public QRVideoElement(NodeMeasureContext context, String src) {
        super(context, src);
    }

    @Override
    public void drawContent(Canvas canvas, TextPaint paint, DrawInfo drawInfo) {
        super.drawContent(canvas, paint, drawInfo);

        // The poster is already drawn by super at this point; only the icon is skipped for a
        // zero-sized or hidden element.
        if (mWidth == 0 || mHeight == 0 || isNotDisplay()) {
            return;
        }
        Drawable icon = mVideoPlayIcon;

        int originW = icon.getIntrinsicWidth();
        int originH = icon.getIntrinsicHeight();

        // Centres the icon: for a width of 300 and an icon 64 wide, left is (300 - 64) / 2 = 118.
        // An icon larger than the element gives a negative offset and overhangs it.
        int left = (getWidth() - originW) / 2;
        int top = (getHeight() - originH) / 2;

        icon.setBounds(x + left, y + top, x + left + originW, y + top + originH);
        icon.draw(canvas);
    }

    @Override
    public HitResult getHitResult(int x, int y) {
        // The x and y parameters hide the fields and are not used. The styles are moved to this
        // element's character before the VIDEO value is read, so the hit carries this element's
        // own src.
        styles.moveTo(posInChar(), 1);
        return new HitResult(HitResult.HitType.VIDEO, styles.get(CSS.Special.VIDEO), posInChar());
    }
}
