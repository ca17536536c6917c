/*
 * Describes a rectangular layout region: its position, its size limits, its padding, its margins,
 * and hit tests for a point, for containing a rectangle and for colliding with one.
 */
package com.tencent.calvaza.reader.domain;

public interface Box {
    boolean contain(int x, int y);

    boolean contain(int x1, int y1, int x2, int y2);

    boolean isCollsion(int x1, int y1, int x2, int y2);

    int getContentWidth();

    int getContentHeight();

    int getPaddingLeft();

    int getPaddingRight();

    int getPaddingTop();

    int getPaddingBottom();

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getMarginBottom();

    int getHeight();

    int getWidth();

    int getX();

    int getY();

    int getMaxWidth();

    int getMaxHeight();

}
