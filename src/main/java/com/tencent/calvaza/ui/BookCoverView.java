/*
 * A book cover widget that inflates its own layout with a cover image and several optional badges
 * (trial, finished, new, presell, privacy, unread dot). It can also lay a play/pause icon over the
 * centre. Callers pick one of the render methods to fill the cover. renderArticleOrNormalCover
 * sends article and video books through an asynchronous fetch of an MPCover, which is drawn by a
 * reused MPCoverDrawable. Other books go to renderCover, which loads an image URL through the
 * ImageFetcher. Pending loads are added to a CompositeSubscription that the caller owns, and
 * recycle clears that composite together with the image and the cached MPCover. Measuring keeps
 * the view at the fixed cover aspect ratio whenever only one dimension is exact.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookReview;
import com.tencent.calvaza.model.domain.MPCover;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.officialarticle.model.OfficialArticleService;
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.imgloader.CoverTarget;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.util.WRLog;

import d.c.b.a.m;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BookCoverView extends RelativeLayout implements Recyclable {
    protected static final String TAG = "BookCoverView";
    private ImageView mBookCoverImageView;
    private ViewStub mPromptNew;
    private WRTextView mTrialIcon;
    private WRTextView mFinishedIcon;
    private ViewStub mPresellIcon;
    private ViewStub mPrivacyIcon;
    private ImageView mCenterIconView;
    /**
     * Run whenever an MPCoverDrawable installed by renderMPCover asks to be redrawn. It is read at
     * the moment of each call, so a later setter call still takes effect; when null, the request
     * is dropped.
     */
    private Runnable mOnMpCoverRequestInvalidate;
    /**
     * Size class handed to the ImageFetcher by both renderCover overloads; it defaults to Middle.
     */
    private Covers.Size mCoverSize = Covers.Size.Middle;
    private boolean mCoverEnableFadeIn = false;
    /**
     * The caller's composite from the most recent render call; each render call replaces it.
     * recycle clears it, which cancels every subscription in it, including ones other views may
     * have added.
     */
    private CompositeSubscription mCurSubscription = null;
    private View mUnreadDot;
    /**
     * The last article/video cover fetched for this view. If the next book has the same book id,
     * the cover is redrawn from it without a new request; recycle resets it to null.
     */
    @Nullable
    private MPCover lastMPCover = null;

    /**
     * Size remembered by the two-argument showCenterIcon and reused by the one-argument form. The
     * icon's on-screen size is set in onLayout, not from this value.
     */
    private int mCenterIconSize = CENTER_ICON_SIZE_MEDIUM;

    @Deprecated
    public static final int CENTER_ICON_SIZE_SMALL = 0;
    @Deprecated
    public static final int CENTER_ICON_SIZE_MEDIUM = 1;
    @Deprecated
    public static final int CENTER_ICON_SIZE_NORMAL = 2;
    @Deprecated
    public static final int CENTER_ICON_SIZE_LARGE = 3;

    @IntDef({CENTER_ICON_SIZE_SMALL, CENTER_ICON_SIZE_MEDIUM, CENTER_ICON_SIZE_NORMAL,
            CENTER_ICON_SIZE_LARGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IconSize {

    }

    @IntDef({CENTER_ICON_SIZE_SMALL, CENTER_ICON_SIZE_MEDIUM, CENTER_ICON_SIZE_NORMAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CenterIconType {

    }

    /**
     * Type的有效取值
     */
    public static final int CENTER_ICON_TYPE_NONE = 0;
    public static final int CENTER_ICON_TYPE_LECTURE_PLAY = 1;
    public static final int CENTER_ICON_TYPE_LECTURE_PAUSE = 2;
    public static final int CENTER_ICON_TYPE_LOADING = 3;

    /**
     * Cover width divided by height, used by onMeasure. For example, an exact width of 200 gives a
     * height of (int)(200 / 0.6948052) = 287, and an exact height of 288 gives a width of 200.
     */
    public static final float RATIO_WIDTH_HEIGHT = 0.6948052f;

    public BookCoverView(Context context) {
        super(context);
        init(context);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before init, so the inflated children do not exist yet.
        initResources(context, attrs);
        init(context);
    }

    public BookCoverView(Context context, int defStyleAttr) {
        super(context);
        init(context);
    }

    /**
     * Inflates the cover layout into this view and caches its children. The presell, privacy and
     * new-prompt badges are ViewStubs, so they are only inflated the first time showView makes
     * them visible.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.book_cover_content, this, true);
        // Lets children draw beyond this view's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);

        mBookCoverImageView = (ImageView) findViewById(R.id.book_cover_imageview);
        mPromptNew = (ViewStub) findViewById(R.id.book_cover_prompt_new);
        mPrivacyIcon = (ViewStub) findViewById(R.id.book_cover_privacy);
        mTrialIcon = (WRTextView) findViewById(R.id.book_cover_trial);
        mPresellIcon = (ViewStub) findViewById(R.id.book_cover_presell);
        mFinishedIcon = (WRTextView) findViewById(R.id.book_cover_finished);
        mUnreadDot = findViewById(R.id.book_cover_unread_dot);
    }

    private void initResources(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BookCoverView);
        a.recycle();
    }

    @Deprecated
    private int switchIconSize(@CenterIconType int type, int small, int medium, int normal, int large) {
        switch (type) {
            case CENTER_ICON_SIZE_SMALL: {
                return small;
            }

            case CENTER_ICON_SIZE_MEDIUM: {
                return medium;
            }

            case CENTER_ICON_SIZE_LARGE: {
                return large;
            }

            default:
                return normal;
        }
    }

    public int getCenterIconSize() {
        return mCenterIconSize;
    }

    /** Shows the icon for the given type at the size last set (medium until one is given). */
    public void showCenterIcon(@CenterIconType int type) {
        showCenterIcon(type, mCenterIconSize);
    }

    @Deprecated
    public void showCenterIcon(@CenterIconType int type, @IconSize int iconSize) {
        mCenterIconSize = iconSize;
        int resId = 0;
        String contentDescription = null;

        switch (type) {
            case CENTER_ICON_TYPE_LECTURE_PLAY: {
                resId = R.drawable.icon_lecture_book_cover_play;
                contentDescription = getResources().getString(R.string.bookshelf_type_lecture);
                break;
            }

            case CENTER_ICON_TYPE_LECTURE_PAUSE: {
                resId = R.drawable.icon_lecture_book_cover_pause;
                contentDescription = "暂停";
                break;
            }

            case CENTER_ICON_TYPE_LOADING: {
                resId = R.drawable.icon_lecture_book_cover_play;
                contentDescription = getResources().getString(R.string.bookshelf_type_lecture);
                break;
            }
        }

        // The icon view is created lazily and only for a type other than NONE, so asking for NONE
        // before any icon exists adds no view.
        if (mCenterIconView == null && type != CENTER_ICON_TYPE_NONE) {
            mCenterIconView = new ImageView(getContext());
            addView(mCenterIconView);
        }

        if (mCenterIconView != null) {
            if (resId != 0) {
                mCenterIconView.setBackgroundDrawable(null);
                mCenterIconView.setImageResource(resId);
                mCenterIconView.setContentDescription(contentDescription);
                mCenterIconView.setVisibility(View.VISIBLE);
            } else {
                // Hides the icon for NONE or any type without a drawable; the view stays attached
                // so it can be shown again.
                mCenterIconView.setBackgroundDrawable(null);
                mCenterIconView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Places a visible centre icon as a square 40% of the width, centred in both directions.
        // For example, at 100x144: size 40, left 30, top 52, right 70, bottom 92.
        if (mCenterIconView != null && mCenterIconView.getVisibility() != GONE) {
            final int newSize = (int) (getWidth() * 0.4);
            final int hSize = (getWidth() - newSize) / 2;
            final int vSize = (getHeight() - newSize) / 2;
            mCenterIconView.layout(hSize, vSize, (getWidth() + newSize) / 2, (getHeight() + newSize) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // If only the width is exact and positive, the height is derived from RATIO_WIDTH_HEIGHT
        // and forced exact; the mirror branch derives the width from an exact height. If both or
        // neither are exact, the specs pass through unchanged.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0 && heightMode != MeasureSpec.EXACTLY) {
            heightSize = (int) (widthSize / RATIO_WIDTH_HEIGHT);
            heightMode = MeasureSpec.EXACTLY;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0 && widthMode != MeasureSpec.EXACTLY) {
            widthSize = (int) (heightSize * RATIO_WIDTH_HEIGHT);
            widthMode = MeasureSpec.EXACTLY;
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void recycle() {
        // Clears the image and the MPCover cache so a reused view cannot show the previous book's
        // cover.
        mBookCoverImageView.setImageDrawable(null);
        lastMPCover = null;
        if (mCurSubscription != null) {
            WRLog.log(Log.DEBUG, TAG, "has subscriptions: " + mCurSubscription.hasSubscriptions() + " view: " + hashCode());
            mCurSubscription.clear();
        }
    }

    public void renderArticleOrNormalCover(final Book book, final ImageFetcher imageFetcher, @Nullable final CompositeSubscription subscription) {
        mCurSubscription = subscription;
        // Article and video books go through the MPCover path; all other books go through the
        // import check or plain image loading.
        if (BookHelper.INSTANCE.isMPArticleBook(book) || BookHelper.INSTANCE.isPenguinVideo(book)) {
            final Book curBook = book;
            // Cache hit: the same book id as the last fetched cover, so it is redrawn at once
            // without a network call.
            if (lastMPCover != null && lastMPCover.getBookId() != null && lastMPCover.getBookId().equals(book.getBookId())) {
                renderMPCover(lastMPCover, imageFetcher, book.getType());
                WRLog.log(Log.DEBUG, TAG, "renderMpCover1, book: " + book.getTitle() + " view: " + hashCode());
            } else {
                // Shows the default cover while the fetch runs, so the previous book's image is
                // not left visible.
                resetBookCover();
                Subscription articleCoverSubscription = WRKotlinService.of(OfficialArticleService.class).getMpOrVideoCover(book.getBookId(), BookHelper.INSTANCE.isPenguinVideo(book))
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MPCover>() {
                            @Override
                            public void call(@Nullable MPCover cover) {
                                // A null cover leaves the default cover in place and does not
                                // update the cache.
                                if (cover != null) {
                                    lastMPCover = cover;
                                    renderMPCover(cover, imageFetcher, book.getType());
                                    WRLog.log(Log.DEBUG, TAG, "renderMpCover2, book: " + book.getTitle() + " view: " + hashCode());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                WRLog.log(Log.ERROR, TAG, "getArticleCover[" + curBook.getBookId() + "] error: " + throwable);
                                WRLog.log(Log.DEBUG, TAG, "renderCover1, book: " + book.getTitle() + " view: " + hashCode());
                                // On a fetch error, falls back to loading the book's ordinary
                                // cover URL.
                                renderCover(book, imageFetcher, subscription);
                            }
                        });
                // Adding the fetch to the caller's composite lets recycle, or the caller, cancel
                // it before a late result draws onto a reused view.
                if (subscription != null) {
                    subscription.add(articleCoverSubscription);
                }
            }
        } else {
            // An imported book with the stock imported cover is drawn as an MPCover built from its
            // picture, title and id, with type 0. Any other imported book loads its cover image
            // normally.
            if (BookHelper.INSTANCE.isImportBook(book.getBookId()) && isDefaultImportBookCover(book.getCover())) {
                MPCover defaultCover = new MPCover();
                defaultCover.setPic(book.getCover());
                defaultCover.setTitle(book.getTitle());
                defaultCover.setBookId(book.getBookId());
                renderMPCover(defaultCover, imageFetcher, 0);
            } else {
                renderCover(book, imageFetcher, subscription);
            }
        }
    }

    public void renderCover(Book book, ImageFetcher imageFetcher, @Nullable CompositeSubscription subscription) {
        mCurSubscription = subscription;
        // Starts a load only when m.a is false for the cover string. The load targets the cover
        // ImageView with the current size and fade-in setting, and is tracked only if a composite
        // was given.
        if (!m.a(book.getCover())) {
            Subscription coverSubscription = imageFetcher.getCover(book.getCover(),
                    mCoverSize, new CoverTarget(getCoverView()).enableFadeIn(mCoverEnableFadeIn));
            if (mCurSubscription != null) {
                mCurSubscription.add(coverSubscription);
            }
        }
    }

    public void renderCover(BookReview review, ImageFetcher imageFetcher, @Nullable CompositeSubscription subscription) {
        mCurSubscription = subscription;
        // Same flow as the Book overload, using the review's cover string.
        if (!m.a(review.getCover())) {
            Subscription coverSubscription = imageFetcher.getCover(review.getCover(),
                    mCoverSize, new CoverTarget(getCoverView()).enableFadeIn(mCoverEnableFadeIn));
            if (mCurSubscription != null) {
                mCurSubscription.add(coverSubscription);
            }
        }
    }

    public void renderMPCover(MPCover mpCover, ImageFetcher imageFetcher, int type) {
        // When m.a holds for avatar, title and pic, a static placeholder is set instead. Type 7
        // gets the plain book placeholder and every other type gets the article placeholder.
        if (m.a(mpCover.getAvatar()) && m.a(mpCover.getTitle()) && m.a(mpCover.getPic())) {
            if (type == 7) {
                getCoverView().setImageDrawable(Drawables.cover());
            } else {
                getCoverView().setImageDrawable(Drawables.mpCover());
            }
            return;
        }
        Drawable drawable = getCoverView().getDrawable();
        MPCoverDrawable mpCoverDrawable;
        // Reuses an MPCoverDrawable already on the image view, so rebinding does not allocate a
        // new drawable or callback.
        if (drawable instanceof MPCoverDrawable) {
            mpCoverDrawable = (MPCoverDrawable) drawable;
        } else {
            mpCoverDrawable = new MPCoverDrawable(getContext());
            // The drawable's redraw requests are forwarded to mOnMpCoverRequestInvalidate.
            // Returning null is accepted as Unit by the Kotlin callback.
            mpCoverDrawable.setOnNeedInvalidate(new Function1<MPCoverDrawable, Unit>() {
                @Override
                public Unit invoke(MPCoverDrawable mpCoverDrawable) {
                    if (mOnMpCoverRequestInvalidate != null) {
                        mOnMpCoverRequestInvalidate.run();
                    }
                    return null;
                }
            });
            getCoverView().setImageDrawable(mpCoverDrawable);
        }
        mpCoverDrawable.render(mpCover, imageFetcher);
    }

    public void resetBookCover() {
        mBookCoverImageView.setImageDrawable(Drawables.cover());
    }

    public void setBookCover(Drawable drawable) {
        mBookCoverImageView.setImageDrawable(drawable);
    }
    public void setBookCover(Bitmap bitmap) {
        mBookCoverImageView.setImageBitmap(bitmap);
    }

    public ImageView getCoverView() {
        return mBookCoverImageView;
    }

    /**
     * Showing a ViewStub inflates it. A view is hidden only if it is currently VISIBLE, so an
     * INVISIBLE view is left as it is.
     */
    private static void showView(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    public void showTrailIcon(boolean showVideoIcon) {
        showView(mTrialIcon, showVideoIcon);
    }

    public void showPromptNewIcon(boolean showTag, boolean showInside) {
        showView(mPromptNew, showTag);
    }

    public void showFinishedIcon(boolean showTag, boolean showInside) {
        showView(mFinishedIcon, showTag);
    }

    public void showPresellIcon(boolean showTag, boolean showInside) {
        showView(mPresellIcon, showTag);
        // The presell icon view exists only once the stub has been inflated, which is why it is
        // looked up after showView.
        if (showTag && showInside) {
            AppCompatImageView presellIcon = (AppCompatImageView) findViewById(R.id.book_cover_presell_icon);
            presellIcon.setImageResource(R.drawable.icon_bookshelf_presale_small);
        }

    }

    public void showPrivacyIcon(boolean showTag, boolean showInside) {
        showView(mPrivacyIcon, showTag);
        // Resizes the inflated privacy icon to 24 via e_2.a, only when shown inside.
        if (showTag && showInside) {
            final AppCompatImageView privacyIcon = (AppCompatImageView) findViewById(R.id.book_cover_privacy_icon);
            ViewGroup.LayoutParams params = privacyIcon.getLayoutParams();
            params.height = e_2.a(this.getContext(), 24);
            params.width = e_2.a(this.getContext(), 24);
        }
    }

    public void showPrivacyIcon(boolean showTag) {
        showView(mPrivacyIcon, showTag);
    }

    public void showUnreadDot(boolean showUnreadDot) {
        showView(mUnreadDot, showUnreadDot);
    }

    public void setChecked(boolean checked) {
        this.setSelected(checked);
    }

    public Covers.Size getCoverSize() {
        return mCoverSize;
    }

    public void setCoverSize(Covers.Size coverSize) {
        mCoverSize = coverSize;
    }

    public void setCoverEnableFadeIn(boolean enable) {
        mCoverEnableFadeIn = enable;
    }

    /**
     * Besides the normal enabled state, can fade the cover image to 0.3 alpha while disabled and
     * back to full alpha when enabled.
     */
    public void setEnabled(boolean enabled, boolean changeAlpha) {
        super.setEnabled(enabled);
        if (changeAlpha) {
            mBookCoverImageView.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    public Runnable getOnMpCoverRequestInvalidate() {
        return mOnMpCoverRequestInvalidate;
    }

    public void setOnMpCoverRequestInvalidate(Runnable onMpCoverRequestInvalidate) {
        mOnMpCoverRequestInvalidate = onMpCoverRequestInvalidate;
    }
    /**
     * Checks the cover URL against the stock imported-cover prefix; a null cover returns false.
     */
    private boolean isDefaultImportBookCover(String cover) {
        return cover != null && cover.startsWith("https://assets.example/app/assets/bookcover/book_cover_default_imported_");
    }
}
