package com.tencent.calvaza.reader.domain;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public interface NodeInterface {

    void onMeasure(TextPaint tp);

    /**
     * measure the view as much as possible by the max size
     */
    void measure();

    /**
     * Receives the rectangle chosen by layout. A CharElement that is not displayed takes zero
     * size.
     */
    void onLayout(Rect measure, List<Box> left);

    /**
     * layout the view into the measure
     *
     * @param maxWidht  max measure UI_UNIT
     * @param maxHeight max measure UI_UNIT
     * @param left      remove the boxes has been occupied
     */
    long layout(int maxWidht, int maxHeight, int x, int y, List<Box> left);

    void drawContent(Canvas canvas, TextPaint tp, DrawInfo drawInfo);

    void drawBackground(Canvas canvas);

    /**
     * fill the view in ViewGroup Layout.
     */
    void drawView(ViewGroup root, DrawInfo drawInfo);

    void releaseView(ViewGroup root);

    PositionType coordinate2Position(int x, int y, Node.PositionInfo pos);

    int nextUiPosInChar(int uiOffsetInChar);

    int previousUiPosInChar(int uiOffsetInChar);

    char getCharacter(int uiOffsetInChar);

    boolean drawSelectionBackground(Canvas canvas, int start, int end);

    void drawForeground(Canvas canvas);

    void getLineRect(int start, int end, ArrayList<Rect> result);

    /**
     * Returns null when nothing tappable is at the point. CharElement ignores the coordinates and
     * checks only its own reference or href.
     */
    HitResult getHitResult(int x, int y);

    boolean position2Coordinate(int uiPosInChar, Rect rect);

    /**
     * The parameters come in top, left, right, bottom order, unlike Rect.
     */
    void setHitRect(int top, int left, int right, int bottom);
}
