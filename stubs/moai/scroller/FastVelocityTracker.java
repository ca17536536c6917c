// Stand-in for the moai framework's scroller FastVelocityTracker (the maker's, not served): written from the project's callers.
package moai.scroller;

import android.view.MotionEvent;

/**
 * Finger speed from the recent touch points (the last 100 ms, at most 20 points): a straight-line
 * fit of position against time on each axis. Unlike android's tracker it needs no recycling.
 */
public class FastVelocityTracker {

    private static final int MAX_POINTS = 20;
    private static final long HORIZON_MS = 100;

    private final float[] xs = new float[MAX_POINTS];
    private final float[] ys = new float[MAX_POINTS];
    private final long[] ts = new long[MAX_POINTS];
    private int count;
    private int head;
    private float xVelocity;
    private float yVelocity;

    public void clear() {
        count = 0;
        head = 0;
        xVelocity = 0;
        yVelocity = 0;
    }

    public void addMovement(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clear();
        }
        for (int h = 0; h < ev.getHistorySize(); h++) {
            add(ev.getHistoricalX(h), ev.getHistoricalY(h), ev.getHistoricalEventTime(h));
        }
        add(ev.getX(), ev.getY(), ev.getEventTime());
    }

    private void add(float x, float y, long t) {
        xs[head] = x;
        ys[head] = y;
        ts[head] = t;
        head = (head + 1) % MAX_POINTS;
        if (count < MAX_POINTS) {
            count++;
        }
    }

    /** Computes the speed in pixels per {@code units} milliseconds, capped at maxVelocity. */
    public void computeCurrentVelocity(int units, float maxVelocity) {
        xVelocity = 0;
        yVelocity = 0;
        if (count < 2) {
            return;
        }
        int newest = (head - 1 + MAX_POINTS) % MAX_POINTS;
        long tNewest = ts[newest];
        double st = 0, sx = 0, sy = 0, stt = 0, stx = 0, sty = 0;
        int n = 0;
        for (int i = 0; i < count; i++) {
            int idx = (newest - i + MAX_POINTS) % MAX_POINTS;
            long age = tNewest - ts[idx];
            if (age > HORIZON_MS) {
                break;
            }
            double t = -age;
            st += t;
            sx += xs[idx];
            sy += ys[idx];
            stt += t * t;
            stx += t * xs[idx];
            sty += t * ys[idx];
            n++;
        }
        if (n < 2) {
            return;
        }
        double den = n * stt - st * st;
        if (den == 0) {
            return;
        }
        double vx = (n * stx - st * sx) / den * units;
        double vy = (n * sty - st * sy) / den * units;
        xVelocity = (float) Math.max(-maxVelocity, Math.min(maxVelocity, vx));
        yVelocity = (float) Math.max(-maxVelocity, Math.min(maxVelocity, vy));
    }

    public void computeCurrentVelocity(int units) {
        computeCurrentVelocity(units, Float.MAX_VALUE);
    }

    public float getXVelocity() {
        return xVelocity;
    }

    public float getYVelocity() {
        return yVelocity;
    }
}
