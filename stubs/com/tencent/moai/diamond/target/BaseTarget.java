// Stand-in for the maker's image loader target base (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;
import com.tencent.moai.diamond.resource.DataSource;

/**
 * A target of this loader that Glide can load into too: Glide's start, ready, failed and cleared
 * events come to the same onFetch* methods (a Glide result counts as REMOTE).
 */
public abstract class BaseTarget implements Target, com.bumptech.glide.request.target.Target<Bitmap> {

    private com.bumptech.glide.request.Request glideRequest;

    @Override
    public void onLoadStarted(Drawable placeholder) {
        onFetchStart();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        onFetchError(new RuntimeException("image load failed"));
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        onFetchSuccess(resource, DataSource.REMOTE);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        cb.onSizeReady(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
    }

    @Override
    public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {
    }

    @Override
    public void setRequest(com.bumptech.glide.request.Request request) {
        glideRequest = request;
    }

    @Override
    public com.bumptech.glide.request.Request getRequest() {
        return glideRequest;
    }

    /** Cancels the pending Glide load into this target, if any. */
    @Override
    public void clearResource() {
        com.bumptech.glide.request.Request request = glideRequest;
        if (request != null) {
            request.clear();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
