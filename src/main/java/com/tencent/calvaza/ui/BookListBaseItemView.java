/*
 * A list row that inflates a cover, title, author and a lazily inflated intro into itself and
 * fills them from a Book. Each constructor creates the subscription holder and then runs init,
 * which inflates getLayoutRes and calls initViews to look up the child views; subclasses can
 * override either hook. render clears earlier subscriptions, hands the holder to the cover view
 * for image loading and then fills the text views. recycle clears the holder again, so work
 * started for one book stops when the row is reused.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BookListBaseItemView extends RelativeLayout implements Recyclable {
    /**
     * Holds every subscription this row starts, through bindObservable and the cover loader;
     * render and recycle clear it, which unsubscribes them but keeps the holder usable.
     */
    protected final CompositeSubscription mSubscription;
    protected WRTextView mBookAuthorView;
    protected BookCoverView mBookCoverView;
    public WRTextView mBookIntroView;
    protected ViewStub mBookIntroViewStub;
    protected WRTextView mBookTitleView;
    protected LinearLayout mInfoWrap;

    public BookListBaseItemView(Context context) {
        super(context);
        // Set before init so it is already non-null while the overridable getLayoutRes and
        // initViews run; subclass fields are not yet initialized at that point.
        this.mSubscription = new CompositeSubscription();
        init();
    }

    public BookListBaseItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mSubscription = new CompositeSubscription();
        init();
    }

    public BookListBaseItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.mSubscription = new CompositeSubscription();
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        initViews();
    }

    protected <T> void bindObservable(Observable<T> observable, Subscriber<T> subscriber) {
        this.mSubscription.add(observable.subscribe(subscriber));
    }

    protected int getLayoutRes() {
        return com.tencent.calvaza.eink.R.layout.book_list_item_base_content;
    }

    /**
     * Inflates the intro stub once; later calls see mBookIntroView set and do nothing, which
     * matters because a ViewStub can only be inflated once. Throws when initViews found no stub in
     * the layout.
     */
    public void inflateIntroTextViewIfNeed() {
        if (this.mBookIntroView == null) {
            ViewStub viewStub = this.mBookIntroViewStub;
            if (viewStub == null) {
                throw new RuntimeException("init introTextViewStub first!");
            }
            this.mBookIntroView = (WRTextView) viewStub.inflate();
        }
    }

    protected void initViews() {
        setPadding(getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_horizontal_padding), getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_bookItem_padding_vertical), getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_horizontal_padding), getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_bookItem_padding_vertical));
        setBackgroundResource(com.tencent.calvaza.eink.R.drawable.eink_s_bookstore_list_divider_bg_color);
        // The lookups and casts assume the layout from getLayoutRes contains these IDs with these
        // types; a subclass layout without them leaves the fields null or fails the cast.
        this.mInfoWrap = (LinearLayout) findViewById(com.tencent.calvaza.eink.R.id.book_list_base_book_info_wrapper);
        this.mBookCoverView = (BookCoverView) findViewById(com.tencent.calvaza.eink.R.id.book_list_base_book_cover);
        this.mBookTitleView = (WRTextView) findViewById(com.tencent.calvaza.eink.R.id.book_list_base_book_title);
        this.mBookAuthorView = (WRTextView) findViewById(com.tencent.calvaza.eink.R.id.book_list_base_book_author);
        this.mBookIntroViewStub = (ViewStub) findViewById(com.tencent.calvaza.eink.R.id.book_list_base_book_intro_viewStub);
    }

    @Override
    public void recycle() {
        this.mSubscription.clear();
        this.mBookCoverView.recycle();
    }

    public void render(Book book, ImageFetcher imageFetcher) {
        // Clearing first stops any cover load still pending for the book this row showed before.
        this.mSubscription.clear();
        this.mBookCoverView.renderArticleOrNormalCover(book, imageFetcher, this.mSubscription);
        renderViewsExceptCover(book);
    }

    protected void renderViewsExceptCover(Book book) {
        String str;
        this.mBookTitleView.setText(book.getTitle());
        WRTextView wRTextView = this.mBookAuthorView;
        if (book.getAuthor() != null) {
            // The author is trimmed; a null author stays null and clears the text.
            str = book.getAuthor().trim();
        } else {
            str = null;
        }
        wRTextView.setText(str);
        BookCoverView bookCoverView = this.mBookCoverView;
        BookHelper bookHelper = BookHelper.INSTANCE;
        bookCoverView.showPresellIcon(bookHelper.isPreSell(book), false);
        String bookIntroInBookList = bookHelper.getBookIntroInBookList(book);
        // Rendering always inflates the intro, so after the first render mBookIntroView is
        // non-null.
        inflateIntroTextViewIfNeed();
        WRTextView wRTextView2 = this.mBookIntroView;
        wRTextView2.setText(bookIntroInBookList);
    }

    public void setIntroVerticalCenter() {
        LinearLayout linearLayout = this.mInfoWrap;
        // The cast requires mInfoWrap to sit directly in a RelativeLayout; the top margin is
        // zeroed so it does not push the centered block down.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        // Drop parent-top alignment and center vertically in the parent instead
        layoutParams.addRule(10, 0);
        layoutParams.addRule(15, -1);
        // Setting the params again is what makes the view request a new layout with the changed
        // rules.
        this.mInfoWrap.setLayoutParams(layoutParams);
    }

    protected <T> void bindObservable(Observable<T> observable, Action1<T> action1) {
        this.mSubscription.add(observable.subscribe(action1));
    }
}
