// Stand-in for the e-ink device firmware's HWSurfaceView (a device framework class, not served): written
// from the project's callers.
package android.eink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView whose pen strokes the panel draws directly ("fast ink"). The pen settings live on its
 * frame-buffer surface, getFbSurface().
 */
public class HWSurfaceView extends SurfaceView {

    private final FbSurface mFbSurface = new FbSurface();

    public HWSurfaceView(Context context) {
        super(context);
    }

    public HWSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FbSurface getFbSurface() {
        return mFbSurface;
    }

    /** The fast-ink pen settings of the surface; the panel draws with them. */
    public static class FbSurface {
        private int mPenType;
        private float mPenWidth;
        private int mPenColor;
        private int mPenTag;
        private int[] mToolTypes = new int[0];
        private boolean mLineMode;
        private IAhwTouchListener mTouchListener;

        public void setAhwPenType(int type) { mPenType = type; }
        public int getAhwPenType() { return mPenType; }

        public void setAhwPenWidth(float width) { mPenWidth = width; }
        public float getAhwPenWidth() { return mPenWidth; }

        public void setAhwPenColor(int color) { mPenColor = color; }
        public int getAhwPenColor() { return mPenColor; }

        /** A tag telling the strokes of one setup from those of the next. */
        public void setAhwPenTag(int tag) { mPenTag = tag; }
        public int getAhwPenTag() { return mPenTag; }

        /** The MotionEvent tool types (e.g. stylus, finger) the surface draws for. */
        public void setAhwToolTypes(int[] toolTypes) { mToolTypes = toolTypes != null ? toolTypes.clone() : new int[0]; }
        public int[] getAhwToolTypes() { return mToolTypes.clone(); }

        /** Straight-line mode: a stroke is drawn as the line from its first to its last point. */
        public void setAhwEnableLineMode(boolean enable) { mLineMode = enable; }
        public boolean isAhwEnableLineMode() { return mLineMode; }

        public void setAhwTouchListener(IAhwTouchListener listener) { mTouchListener = listener; }
        public IAhwTouchListener getAhwTouchListener() { return mTouchListener; }
    }
}
