/*
 * Request queue that turns avatar, cover, comic and original-image lookups into subscriptions.
 * Each method obtains an IImgLoader from the static getLoader supplier and asks it for a request
 * builder using the stored context. It may then size or transform that builder, and passes it with
 * the target to the inherited fetchRequest. Overloads that take an ImageView first wrap it in a
 * plain ImageViewTarget.
 */
package com.tencent.calvaza.ui.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.moai.diamond.decoder.transformer.TransformStyle;
import com.tencent.moai.diamond.request.RequestBuilder;
import com.tencent.moai.diamond.request.RequestQueue;
import com.tencent.moai.diamond.target.ImageViewTarget;
import com.tencent.moai.diamond.target.Target;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.model.domain.User;

import kotlin.jvm.functions.Function0;

import rx.Scheduler;
import rx.Subscription;

public class ImageFetcher extends RequestQueue {
  private final Context mContext;

  /**
   * Must be assigned before any fetch method runs; it is invoked anew on every call, and an
   * unassigned supplier makes each call throw NullPointerException.
   */
  public static Function0<IImgLoader> getLoader;

  /**
   * Delegates with a null scheduler, leaving that case to RequestQueue.
   */
  public ImageFetcher(final Context context) {
    this(context, null);
  }

  public ImageFetcher(final Context context, final Scheduler scheduler) {
    super(scheduler);
    mContext = context;
  }

  public ImageFetcher(final Context context, final int threadCount) {
    this(context, threadCount, null);
  }

  public ImageFetcher(final Context context,
                         final int threadCount,
                         final Scheduler scheduler) {
    super(threadCount, scheduler);
    mContext = context;
  }

  public Subscription getAvatar(final String userVid, final ImageView view) {
    return getAvatar(userVid, new ImageViewTarget(view));
  }

  public Subscription getAvatar(final String userVid, final Target target) {
    return fetchRequest(getLoader.invoke().getAvatar(mContext, userVid), target);
  }

  /**
   * Requests a square size: a sizeDp of 40 sets both width and height to 40 on the builder.
   */
  public Subscription getAvatar(final String userVid, final int sizeDp, final Target target) {
    return fetchRequest(getLoader.invoke().getAvatar(mContext, userVid).setSize(sizeDp, sizeDp), target);
  }

  public Subscription getAvatar(final User user, final Target target) {
    return fetchRequest(getLoader.invoke().getAvatar(mContext, user), target);
  }

  public Subscription getCover(final String bookId, final Covers.Size size, final ImageView view) {
    return getCover(bookId, size, new ImageViewTarget(view));
  }

  public Subscription getCover(final String bookId, final Covers.Size size, final Target target) {
    return fetchRequest(getLoader.invoke().getCover(mContext, bookId, size), target);
  }

  public Subscription getCalvaZaCover(final String bookId, final Covers.Size size, final Target target) {
    return fetchRequest(getLoader.invoke().getCalvaZaCover(mContext, bookId, size), target);
  }

  public Subscription getComic(final String comicUrl, final int targetWidth,
                               final int targetHeight, final Target target) {
    return fetchRequest(getLoader.invoke().getComic(mContext, comicUrl, targetWidth, targetHeight), target);
  }

  /**
   * Sets the transformation on the caller's own builder, so a builder that is reused later still
   * carries this style.
   */
  public Subscription getComicPage(final RequestBuilder<Bitmap> builder,
                                   final Target target,
                                   final TransformStyle style) {
    builder.setTransformation(style);
    return fetchRequest(builder, target);
  }

  /**
   * Unlike the sizeDp overloads, the size enum goes to the loader itself instead of to setSize on
   * the builder.
   */
  public Subscription getAvatar(final User user, final Covers.Size size, final Target target) {
    return fetchRequest(getLoader.invoke().getAvatar(mContext, user, size), target);
  }

  /**
   * Same square sizing as the user-id overload, but the builder comes from the User-based loader
   * call.
   */
  public Subscription getAvatar(final User user, final int sizeDp, final Target target) {
    return fetchRequest(getLoader.invoke().getAvatar(mContext, user).setSize(sizeDp, sizeDp), target);
  }

  public Subscription getOriginal(final String url, final Target target) {
    return fetchRequest(getLoader.invoke().getOriginal(mContext, url), target);
  }

}
