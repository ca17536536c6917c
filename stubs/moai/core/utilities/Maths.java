// Stand-in for the moai framework's Maths (the maker's, not served): written from the project's callers.
package moai.core.utilities;

import android.view.MotionEvent;

import java.util.Collection;
import java.util.Random;

/** Interval and number helpers used by the reader and the payment screens. */
public final class Maths {
    private static final Random RANDOM = new Random();

    private Maths() {
    }

    /** Whether [a1, a2] and [b1, b2] overlap; the overlap goes to out[0], out[1]. */
    public static boolean intersection(int a1, int a2, int b1, int b2, int[] out) {
        int start = Math.max(a1, b1);
        int end = Math.min(a2, b2);
        if (start > end) {
            return false;
        }
        if (out != null && out.length >= 2) {
            out[0] = start;
            out[1] = end;
        }
        return true;
    }

    /** Whether [a1, a2] and [b1, b2] overlap or touch; their union goes to out[0], out[1]. */
    public static boolean union(int a1, int a2, int b1, int b2, int[] out) {
        if (Math.max(a1, b1) > Math.min(a2, b2) + 1) {
            return false;
        }
        if (out != null && out.length >= 2) {
            out[0] = Math.min(a1, b1);
            out[1] = Math.max(a2, b2);
        }
        return true;
    }

    /** Whether x lies in [start, end]. */
    public static boolean in(int start, int end, int x) {
        return x >= start && x <= end;
    }

    /** Whether the text is a range "start-end" of two numbers. */
    public static boolean isRange(String range) {
        return range != null && range.matches("^\\d+-\\d+$");
    }

    /** A random number in [0, bound). */
    public static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** Rounded to two decimals (half up). */
    public static double round2(double value) {
        return new java.math.BigDecimal(Double.toString(value)).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static double round2(float value) {
        return round2(Double.parseDouble(Float.toString(value)));
    }

    public static double avg(Collection<? extends Number> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Number n : values) {
            sum += n.doubleValue();
        }
        return sum / values.size();
    }

    /** The straight-line distance between (x1, y1) and (x2, y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** The distance between the first two pointers of the event (0 with one pointer). */
    public static float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
