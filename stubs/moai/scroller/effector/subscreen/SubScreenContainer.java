// Stand-in for the moai framework's scroller SubScreenContainer (the maker's, not served): written from the project's callers.
package moai.scroller.effector.subscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** What a {@link SubScreenEffector} draws from: each screen, drawn at the canvas origin. */
public interface SubScreenContainer {
    void drawScreen(Canvas canvas, int screen);

    void drawScreen(Canvas canvas, int screen, int count);

    /** A bitmap of the screen (or null), for effects that move pictures. */
    Bitmap getChildCache(int screen);
}
