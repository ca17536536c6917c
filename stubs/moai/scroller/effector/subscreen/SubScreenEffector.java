// Stand-in for the moai framework's scroller SubScreenEffector (the maker's, not served): written from the project's callers.
package moai.scroller.effector.subscreen;

import android.graphics.Canvas;

import moai.scroller.ScreenScroller;

/**
 * Draws the screens of a scroller while it moves. The plain effect slides them: the screens the
 * scroll position covers are drawn side by side, offset by the position. An effect may be set
 * ({@link #setEffoctor}); with none the slide is used and nothing is chosen at random.
 */
public class SubScreenEffector {

    /** A drawing effect: draws the screens for the scroller's current position. */
    public interface Effector {
        void onDraw(Canvas canvas, ScreenScroller scroller, SubScreenContainer container);

        /** Whether the effect itself moves the screen to an edge when the finger lifts. */
        boolean autoScrollToEdgeByDir();
    }

    private final ScreenScroller mScroller;
    private Effector mEffector;

    public SubScreenEffector(ScreenScroller scroller) {
        mScroller = scroller;
        scroller.setEffector(this);
    }

    public void setEffoctor(Effector effector) {
        mEffector = effector;
    }

    public Effector getEffector() {
        return mEffector;
    }

    /** Picks another effect for the next scroll; the plain slide has nothing to pick. */
    public void updateRandomEffect() {
    }

    public boolean autoScrollToEdgeByDir() {
        return mEffector != null && mEffector.autoScrollToEdgeByDir();
    }

    public void onDraw(Canvas canvas) {
        Object l = mScroller.getListener();
        if (!(l instanceof SubScreenContainer)) {
            return;
        }
        SubScreenContainer container = (SubScreenContainer) l;
        if (mEffector != null) {
            mEffector.onDraw(canvas, mScroller, container);
            return;
        }
        int size = mScroller.getScreenSize();
        if (size <= 0) {
            return;
        }
        int scroll = mScroller.getScroll();
        int first = (int) Math.floor(scroll / (double) size);
        int offset = scroll - first * size;
        boolean horizontal = mScroller.getOrientation() == ScreenScroller.HORIZONTAL;
        for (int i = 0; i < 2; i++) {
            int screen = first + i;
            if (screen < 0 || screen >= mScroller.getScreenCount()) {
                continue;
            }
            if (i == 1 && offset == 0) {
                break;
            }
            int save = canvas.save();
            int shift = i * size - offset;
            if (horizontal) {
                canvas.translate(shift, 0);
            } else {
                canvas.translate(0, shift);
            }
            container.drawScreen(canvas, screen);
            canvas.restoreToCount(save);
        }
    }
}
