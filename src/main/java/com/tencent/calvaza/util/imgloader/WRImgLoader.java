package com.tencent.calvaza.util.imgloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.base.Strings;
import com.tencent.moai.diamond.Diamond;
import com.tencent.moai.diamond.request.RequestBuilder;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.comic.storage.ComicPageUrl;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.parseutil.ComicUrls;

/**
 * The loader ImageFetcher of this package builds its requests with (it is a Diamond RequestQueue, so
 * the requests are Diamond ones, sized by this package's Covers.Size): the cover and avatar URLs of
 * the Glide loader (imgloader.WRImgLoader.coverUrl / replaceAvatar), as ui.imgloader.DiamondImgLoader
 * asks for them, at the size asked for. An empty URL still gives a request, which
 * then fails and leaves the target's placeholder.
 */
public final class WRImgLoader {
    private static final WRImgLoader sInstance = new WRImgLoader();

    private WRImgLoader() {
    }

    public static WRImgLoader getInstance() {
        return sInstance;
    }

    private static RequestBuilder<Bitmap> load(Context context, String url) {
        return Diamond.from(context != null ? context : WRApplicationContext.sharedContext()).load(url);
    }

    private static RequestBuilder<Bitmap> load(Context context, String url, Covers.Size size) {
        return load(context, url).setSize(size.width(), size.height());
    }

    /** Empties the loader's disk cache (the Diamond engine's cache folder). */
    public void clearDiskCache(Context context) {
        Diamond.from(context != null ? context : WRApplicationContext.sharedContext()).getEngine().getDiskCache().clear();
    }

    /** Bytes the loader's disk cache holds now. */
    public long sizeOfDiskCache(Context context) {
        return Diamond.from(context != null ? context : WRApplicationContext.sharedContext()).getEngine().getDiskCache().size();
    }

    public RequestBuilder<Bitmap> getCover(Context context, String url, Covers.Size size) {
        if (Strings.isNullOrEmpty(url)) {
            return load(context, url);
        }
        return load(context, com.tencent.calvaza.imgloader.WRImgLoader.coverUrl(url), size);
    }

    public RequestBuilder<Bitmap> getAvatar(Context context, String url) {
        return getAvatarOfUrl(context, url, Covers.Size.Avatar);
    }

    public RequestBuilder<Bitmap> getAvatar(Context context, User user) {
        return getAvatar(context, user, Covers.Size.Avatar);
    }

    public RequestBuilder<Bitmap> getAvatar(Context context, User user, Covers.Size size) {
        return getAvatarOfUrl(context, user != null ? user.getAvatar() : null, size);
    }

    private RequestBuilder<Bitmap> getAvatarOfUrl(Context context, String url, Covers.Size size) {
        String avatarUrl = Strings.isNullOrEmpty(url) ? url : com.tencent.calvaza.imgloader.WRImgLoader.INSTANCE.getReplaceAvatar().invoke(url);
        return load(context, avatarUrl, size);
    }

    /**
     * Page {@code index} of the chapter's preview (ComicUrls.getPreview), at its own size.
     */
    public RequestBuilder<Bitmap> getComic(Context context, String bookId, int chapterUid, int index) {
        return load(context, ComicUrls.INSTANCE.getPreview(bookId, chapterUid, index));
    }

    /**
     * Height comes before width, as in ImageFetcher.getComicPage. The page url keys its request by
     * book and chapter as well.
     */
    public RequestBuilder<Bitmap> getComicPage(Context context, ComicPageUrl comicPageUrl, int height, int width) {
        return com.tencent.calvaza.imgloader.WRImgLoader.getInstance().getComicPage(context != null ? context : WRApplicationContext.sharedContext(), comicPageUrl, width, height);
    }

    public RequestBuilder<Bitmap> getOriginal(Context context, String url) {
        return load(context, Strings.isNullOrEmpty(url) ? url : Covers.prepareCoverUrl(url));
    }

    public RequestBuilder<Bitmap> getCalvaZaCover(Context context, String url, Covers.Size size) {
        return Strings.isNullOrEmpty(url) ? load(context, url) : load(context, url, size);
    }
}
