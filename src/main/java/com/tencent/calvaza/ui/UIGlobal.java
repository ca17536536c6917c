package com.tencent.calvaza.ui;

public class UIGlobal {
    /**
     * This is non-final, so any write changes the value seen by every later reader.
     */
    public static int sShadowElevation = 7 * 2;
    public static float sShadowAlpha = 0.25f;
    /**
     * Whether elevated items (e.g. lecture item cards) draw their shadow outline round instead of
     * as a rectangle; like the values above, any write applies to every later reader.
     */
    public static boolean sElevationCircle = false;
}
