/*
 * Exposes two native path-drawing routines from the hw_PenDraw library through public static
 * wrappers on a class that cannot be instantiated. The static initializer loads the library once,
 * when the class is first used. A load failure is only printed, so later calls to the native
 * methods would then throw UnsatisfiedLinkError.
 */
package android.hwpendraw;

import android.annotation.SuppressLint;

@SuppressLint("MissingNullability")
public class HwPenDraw {

    private HwPenDraw() {

    }

    static {
        try {
            System.loadLibrary("hw_PenDraw");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    enum HWOriginPosType {
        RightTop,
        LeftBottom
    }

    /**
     * Passes every argument unchanged to the native drawPath32.
     */
    public static void hwDrawPath32(int width, int height, int penWidth, int orign_pos_type, int[] path_points_index,
                                    float[] path_points, int[] path_colors) {
        drawPath32(width, height, penWidth, orign_pos_type, path_points_index, path_points, path_colors);
    }

    /**
     * Works like hwDrawPath32 but also passes defaultColor, and forwards to drawPath32Color.
     */
    public static void hwDrawPath32Color(int width, int height, int penWidth, int defaultColor, int orign_pos_type, int[] path_points_index,
                                         float[] path_points, int[] path_colors) {
        drawPath32Color(width, height, penWidth, defaultColor, orign_pos_type, path_points_index, path_points, path_colors);
    }

    private static native void drawPath32(int width, int height, int penWidth, int orign_pos_type, int[] path_points_index,
                                          float[] path_points, int[] path_colors);

    private static native void drawPath32Color(int width, int height, int penWidth, int defaultColor, int orign_pos_type,
                                               int[] path_points_index, float[] path_points, int[] path_colors);
}
