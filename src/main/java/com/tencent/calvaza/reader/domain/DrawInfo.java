/*
 * Carries per-draw page state: content margins, a timeout, the page view, the bookmarks and a
 * callback for cached bitmaps and page refresh, plus one reusable stroke paint.
 */
package com.tencent.calvaza.reader.domain;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;

import com.tencent.calvaza.reader.container.pageview.BasePageView;

import java.util.List;

public class DrawInfo {

    public int contentLeftMargin = 0;
    public int contentRightMargin = 0;
    public int contentTopMargin = 0;
    public int contentBottomMargin = 0;

    public long drawTimeout = Long.MAX_VALUE;
    public boolean isTranslateLeftTopMargin = false;
    public BasePageView pageView = null;
    public List<Integer> bookmarks = null;
    public DrawCallBack drawCallBack = null;

    private TextPaint strokeLineTextPaint = null;

    public Paint unsafeTempPaint = null;

    public interface DrawCallBack {

        Bitmap getBitmapFromCache(String imgPath);

        void loadBitmapFinish(String imgPath, Bitmap bitmap, boolean needclear);

        void refreshPage();
    }

    /**
     * The first call copies the given paint. Later calls overwrite the same object with set(), so
     * each returned paint replaces the previous caller's settings. CharElement draws its strike
     * and underline lines with it.
     */
    public TextPaint getStrokeLineTextPaint(TextPaint paint, int lineWidth) {
        if (strokeLineTextPaint == null) {
            strokeLineTextPaint = new TextPaint(paint);
        } else {
            strokeLineTextPaint.set(paint);
        }
        strokeLineTextPaint.setStrokeWidth(lineWidth);

        return strokeLineTextPaint;
    }
}
