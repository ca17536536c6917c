// Stand-in for the moai framework's scroller ScreenScrollerListener (the maker's, not served): written from the project's callers.
package moai.scroller;

/** The view a {@link ScreenScroller} moves: it hears the scroll's life and redraws. */
public interface ScreenScrollerListener {
    ScreenScroller getScreenScroller();

    /** A drag began. */
    void onScrollStart();

    /** A fling (or animated scroll) began. */
    void onFlingStart();

    /** A touch stopped a running fling. */
    void onFlingIntercepted();

    /** Scrolling stopped on screen {@code screen}; {@code isAnimation}: it came from the user. */
    void onScrollFinish(int screen, boolean isAnimation);

    /** The screen under the scroll position changed. */
    void onScreenChanged(int screen, int from);

    /** A drag hit the first or the last screen. */
    void onScrollAtEnd();

    /** The scroll position moved from {@code oldScroll} to {@code newScroll}. */
    void onScrollChanged(int newScroll, int oldScroll, boolean isAnimation);

    /** Redraw (a View's invalidate()). */
    void invalidate();
}
