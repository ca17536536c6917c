package com.tencent.calvaza.reader.domain;

/**
 * Where a touch point falls against the text of a page: on a character (INNER), beside the text
 * to the left or right, elsewhere outside it, or nowhere on the page (NONE).
 */
public enum PositionType {
    NONE,
    INNER,
    OUTSIDE,
    OUTSIDE_LEFT,
    OUTSIDE_RIGHT
}
