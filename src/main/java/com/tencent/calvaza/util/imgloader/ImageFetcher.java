/*
 * Queues image loads for book covers, avatars, comic pages and plain urls. Each method asks the
 * WRImgLoader singleton for a RequestBuilder using the context stored at construction. Where
 * needed it adjusts the builder with setSize or setTransformation, then hands it with a target to
 * the inherited fetchRequest and returns that call's Subscription. ImageView overloads wrap the
 * view in a plain ImageViewTarget.
 */
package com.tencent.calvaza.util.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.moai.diamond.decoder.transformer.TransformStyle;
import com.tencent.moai.diamond.request.RequestBuilder;
import com.tencent.moai.diamond.request.RequestQueue;
import com.tencent.moai.diamond.target.ImageViewTarget;
import com.tencent.moai.diamond.target.Target;
import com.tencent.calvaza.comic.storage.ComicPageUrl;
import com.tencent.calvaza.model.domain.User;

import rx.Scheduler;
import rx.Subscription;

public class ImageFetcher extends RequestQueue {
    /**
     * Passed to every WRImgLoader builder call and held for the fetcher's lifetime.
     */
    private final Context mContext;

    public ImageFetcher(Context context) {
        // Passes a null notify scheduler up to RequestQueue.
        this(context, null);
    }

    public ImageFetcher(Context context, Scheduler notifyScheduler) {
        super(notifyScheduler);
        this.mContext = context;
    }

    public ImageFetcher(Context context, int threadCount) {
        this(context, threadCount, null);
    }

    /**
     * threadCount and notifyScheduler go straight to RequestQueue; this class adds only the
     * context.
     */
    public ImageFetcher(Context context, int threadCount, Scheduler notifyScheduler) {
        super(threadCount, notifyScheduler);
        this.mContext = context;
    }

    public Subscription getCover(String bookId, Covers.Size imageSize, ImageView imageView) {
        // Wraps the view in a plain ImageViewTarget, not a CoverTarget, so no cover placeholders
        // are set here.
        return getCover(bookId, imageSize, new ImageViewTarget(imageView));
    }

    public Subscription getCover(String bookId, Covers.Size imageSize, Target target) {
        return fetchRequest(WRImgLoader.getInstance().getCover(this.mContext, bookId, imageSize), target);
    }

    public Subscription getAvatar(String avatarSource, ImageView imageView) {
        return getAvatar(avatarSource, new ImageViewTarget(imageView));
    }

    public Subscription getAvatar(String avatarSource, Target target) {
        return fetchRequest(WRImgLoader.getInstance().getAvatar(this.mContext, avatarSource), target);
    }

    public Subscription getAvatar(String avatarSource, int sizeInPixel, Target target) {
        // One pixel value serves as both width and height, which gives a square request.
        return fetchRequest(WRImgLoader.getInstance().getAvatar(this.mContext, avatarSource).setSize(sizeInPixel, sizeInPixel), target);
    }

    public Subscription getAvatar(User user, Target target) {
        return fetchRequest(WRImgLoader.getInstance().getAvatar(this.mContext, user), target);
    }

    public Subscription getAvatar(User user, Covers.Size size, Target target) {
        return fetchRequest(WRImgLoader.getInstance().getAvatar(this.mContext, user, size), target);
    }

    public Subscription getAvatar(User user, int sizeInPixel, Target target) {
        // Same square sizing as the avatarSource form, with the builder taken from the User.
        return fetchRequest(WRImgLoader.getInstance().getAvatar(this.mContext, user).setSize(sizeInPixel, sizeInPixel), target);
    }

    public Subscription getComic(String bookId, int chapterUid, int index, Target imageViewTarget) {
        return fetchRequest(WRImgLoader.getInstance().getComic(this.mContext, bookId, chapterUid, index), imageViewTarget);
    }

    /**
     * Takes height before width, in the same order as WRImgLoader.getComicPage. The transform is
     * set on the builder before it is queued.
     */
    public Subscription getComicPage(ComicPageUrl comicPageUrl, int height, int width, Target imageViewTarget, TransformStyle transformStyle) {
        RequestBuilder<Bitmap> requestBuilder = WRImgLoader.getInstance().getComicPage(this.mContext, comicPageUrl, height, width);
        requestBuilder.setTransformation(transformStyle);
        return fetchRequest(requestBuilder, imageViewTarget);
    }

    public Subscription getOriginal(String url, Target target) {
        return fetchRequest(WRImgLoader.getInstance().getOriginal(this.mContext, url), target);
    }

    /**
     * Sized to a Covers.Size, unlike getOriginal, which passes only the url.
     */
    public Subscription getCalvaZaCover(String url, Covers.Size size, Target imageViewTarget) {
        return fetchRequest(WRImgLoader.getInstance().getCalvaZaCover(this.mContext, url, size), imageViewTarget);
    }
}
