// Stand-in for the maker's image loader ImageViewTarget (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.target;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.tencent.moai.diamond.resource.DataSource;

/**
 * Shows the result in an ImageView: the empty placeholder while loading, the bitmap (faded in when
 * asked and not from memory), the error placeholder when the load failed and onErrorAccept
 * agrees. The view is tagged with its latest target, so a reused view shows only its last load.
 * The view may be null (the subclass uses the bitmap itself).
 */
public class ImageViewTarget extends BaseTarget {

    private final ImageView view;
    private Drawable emptyPlaceHolder;
    private Drawable errorPlaceHolder;
    private boolean fadeIn;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public ImageViewTarget setEmptyPlaceHolder(Drawable drawable) {
        emptyPlaceHolder = drawable;
        return this;
    }

    public ImageViewTarget setErrorPlaceHolder(Drawable drawable) {
        errorPlaceHolder = drawable;
        return this;
    }

    public ImageViewTarget enableFadeIn(boolean enable) {
        fadeIn = enable;
        return this;
    }

    private boolean isCurrent() {
        return view == null || view.getTag(com.tencent.moai.diamond.target.ImageViewTarget.TAG_ID) == null
                || view.getTag(TAG_ID) == this;
    }

    /** The view tag key holding the view's latest target. */
    static final int TAG_ID = 0x7f0d1a3c;

    @Override
    public void onFetchStart() {
        if (view != null) {
            view.setTag(TAG_ID, this);
        }
        renderPlaceHolder(emptyPlaceHolder);
    }

    @Override
    public void onFetchSuccess(Bitmap bitmap, DataSource source) {
        if (isCurrent()) {
            renderBitmap(bitmap, source);
        }
    }

    @Override
    public void onFetchError(Throwable throwable) {
        if (isCurrent() && onErrorAccept(throwable)) {
            renderPlaceHolder(errorPlaceHolder != null ? errorPlaceHolder : emptyPlaceHolder);
        }
    }

    /** Whether the error placeholder should be shown for this error (true by default). */
    protected boolean onErrorAccept(Throwable throwable) {
        return true;
    }

    protected void renderBitmap(Bitmap bitmap, DataSource source) {
        if (view != null && fadeIn && source != DataSource.MEMORY_CACHE) {
            Drawable from = view.getDrawable() != null ? view.getDrawable() : new ColorDrawable(0);
            TransitionDrawable t = new TransitionDrawable(new Drawable[]{
                    from, new BitmapDrawable(view.getResources(), bitmap)});
            t.setCrossFadeEnabled(true);
            view.setImageDrawable(t);
            t.startTransition(200);
            return;
        }
        renderBitmap(view, bitmap);
    }

    protected void renderBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    protected void renderPlaceHolder(Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }
}
