// Stand-in for the maker's image loader BitmapTarget (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.moai.diamond.resource.DataSource;

/**
 * A target that takes the bitmap itself. Only the latest target bound to the same tag gets its
 * result ({@link #getTag()}: by default the target itself, so every load is delivered).
 */
public abstract class BitmapTarget extends BaseTarget {

    private static final java.util.Map<Object, BitmapTarget> BOUND =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Object, BitmapTarget>());

    private Drawable placeHolder;
    private Drawable errorPlaceHolder;

    public BitmapTarget setEmptyPlaceHolder(Drawable drawable) {
        placeHolder = drawable;
        return this;
    }

    public BitmapTarget setErrorPlaceHolder(Drawable drawable) {
        errorPlaceHolder = drawable;
        return this;
    }

    protected Object getTag() {
        return this;
    }

    private boolean isCurrent() {
        Object tag = getTag();
        return tag == null || BOUND.get(tag) == this;
    }

    /**
     * Detaches and returns the target that was bound to the same holder (e.g. the drawable the
     * result goes into), or null; none by default.
     */
    protected Target clearTaggedTarget() {
        return null;
    }

    /** Binds this target to its holder, so the next load into that holder finds it. */
    protected void taggedTarget(Target target) {
    }

    @Override
    public void onFetchStart() {
        // A previous load into the same holder is let go before this one takes the holder.
        Target previous = clearTaggedTarget();
        if (previous != null && previous != this) {
            previous.clearResource();
        }
        taggedTarget(this);
        Object tag = getTag();
        if (tag != null) {
            BOUND.put(tag, this);
        }
        renderPlaceHolder(placeHolder);
    }

    /** Also stops this target from taking results of its load. */
    @Override
    public void clearResource() {
        super.clearResource();
        Object tag = getTag();
        if (tag != null) {
            BOUND.remove(tag, this);
        }
    }

    @Override
    public void onFetchSuccess(Bitmap bitmap, DataSource source) {
        if (isCurrent()) {
            renderBitmap(bitmap);
        }
    }

    @Override
    public void onFetchError(Throwable throwable) {
        if (isCurrent() && onErrorAccept(throwable)) {
            renderPlaceHolder(errorPlaceHolder != null ? errorPlaceHolder : placeHolder);
        }
    }

    /** Whether the error placeholder should be shown for this error (true by default). */
    protected boolean onErrorAccept(Throwable throwable) {
        return true;
    }

    protected abstract void renderBitmap(Bitmap bitmap);

    protected abstract void renderPlaceHolder(Drawable drawable);
}
