package com.tencent.calvaza.book.fragment;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfig;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.membercardservice.model.watcher.MemberCardWatcher;
import com.tencent.calvaza.model.customize.ShortTimeRead;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.fragment.MemberShipPresenterKt;
import com.tencent.calvaza.pay.model.InviteLockEvent;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.extra.BookmarkActionImpl;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.BookReferenceViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;
import com.tencent.calvaza.storage.BookStorage;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType;
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher;
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.WRLog;
import java.util.List;
import java.util.Set;
import kotlin.ranges.IntRange;
import moai.core.utilities.string.StringExtention;

import rx.Observable;
import rx.functions.Action1;

/**
 * Reader screen for one book. It registers as many watchers, and every book-scoped callback
 * compares the incoming bookId with mBookId, so events for other books are ignored.
 */
public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher,
        ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher,
        BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher,
        FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher, TTSReaderWatcher {
    protected final ReaderStorage storage;
    protected int mQuoteChapterUid;
    protected final Book mBook;  //书的信息
    protected String mBookId;
    protected ReadConfigInterface mConfig;  //阅读界面相关控制配置开关
    protected BaseReaderLayout mReaderLayout;  //阅读界面底层View
    protected String mQuoteReviewId;
    private final BookService bookService;                     //包装了去各个数据源拿实体的方法
    private final ChapterService chapterService;
    private final BookExtra mBookExtra;  //书籍的背景等杂项信息
    private final BookPosition mBookPosition;  //书的阅读进度信息
    private String mQuoteRange;
    private BookContentInfo mSearchInfo;
    private String mQuoteVid;
    /**
     * Integer.MIN_VALUE means "no chapter recorded yet". The main constructor asserts in debug
     * builds that a real chapterUid never takes this value.
     */
    private int mChapterUidWhereAddShelf = Integer.MIN_VALUE;
    private BookmarkActionImpl mBookmarkAction;
    private ContentSearch mContentSearch;  //搜索的session和UI协调者
    private BookReferenceViewModel mBookReferenceViewModel;
    private BestBookMarkViewModel mBestBookMarkViewModel;
    private AutoRead mAutoRead;  //自动阅读整个session和UI统一协调者
    private ChapterSegmenter mChapterSegmenter;  //断句的提供者
    private InviteLockEvent mInviteLockEvent;
    private WRReaderCursor mReaderCursor;
    private TranslateViewModel mTranslateViewModel;

    private boolean restoreProgress = true;
    private boolean downloadRestoreProgress = true;
    /**
     * Same MIN_VALUE "none yet" marker as mChapterUidWhereAddShelf.
     */
    private int lastCheckReaderTipsChapterUid = Integer.MIN_VALUE;
    private int lastCheckChapterChangeUid = Integer.MIN_VALUE;
    private boolean mIsMemberShipValid = false;
    /**
     * Null until a highlight is recorded, and read together with lastHighlightChapterUid.
     */
    private IntRange lastHighlight = null;
    private int lastHighlightChapterUid = Integer.MIN_VALUE;
    private boolean mIsEnTypeface = false;
    private boolean mIsTypefaceLoad = false;
    private int lastCheckChangeChapterUid = Integer.MIN_VALUE;
    private MemberCardWatcher mMemberCardWatcher = () -> {
        afterMemberCardChanged();
    };

    private TimeRefreshWatcher mTimeRefreshWatcher = new TimeRefreshWatcher() {
        @Override
        public void refreshTime() {
            mReaderLayout.updateTime();
        }
    };

    private TopStatusShowWatcher mTopStatusShowWatcher = new TopStatusShowWatcher() {
        @Override
        public void hideAllItem() {

        }

        @Override
        public void setItemShow(@NonNull List<? extends TopStatusItemType> items, boolean show) {

        }

        @Override
        public void showAllItem() {

        }

        @Override
        public void showTopStatus(boolean showDivider, boolean animate) {

        }

        @Override
        public void updateDivider() {

        }

        @Override
        public void showTopStatusDivider(boolean show) {

        }

        @Override
        public void showCharging() {
            mReaderLayout.updateTime();
        }
    };

    /**
     * Keeps cached pay state in the cursor in step with chapter fetches. Every callback does
     * nothing while mReaderCursor is still null.
     */
    private BookChapterGetWatcher mBookChapterGetWatcher = new BookChapterGetWatcher() {

        @Override
        public void onBookGet(@NonNull String bookId) {
            if (mBookId.equals(bookId)) {
                if (mReaderCursor != null) {   //清理全部章节的付费信息
                    mReaderCursor.clearAllPagePayInfo();
                }
            }
        }

        @Override
        public void onChapterGet(@NonNull String bookId, @NonNull int[] chapterUids) {
            if (mBookId.equals(bookId)) {
                if (mReaderCursor != null) {
                    mReaderCursor.clearChapterNeedPayInfo(chapterUids);  //清理指定章节的付费信息
                    boolean changed = false;
                    // Marks fetched chapters as paid in the cursor's batch. An uid the cursor has
                    // no chapter for is skipped.
                    for (int chapterUid : chapterUids) {
                        Chapter chapter = mReaderCursor.getChapterBatch(chapterUid);
                        if (chapter != null && !chapter.getPaid()) {
                            chapter.setPaid(true);
                            changed = true;
                        }
                    }
                    // Relayout only when at least one chapter actually flipped to paid. The pay
                    // info above is cleared either way.
                    if (changed) {
                        relayout(false);  //清理付费信息后重新布局
                    }
                }
            }
        }

        @Override
        public void onChapterUnlock(@NonNull String bookId, int chapterUid) {
            if (mBookId.equals(bookId)) {
                if (mReaderCursor != null) {
                    // An unlock always relayouts, even when the chapter was already unlocked.
                    mReaderCursor.clearChapterNeedPayInfo(chapterUid);
                    relayout(false);
                }
            }
        }

        @Override
        public void onShortTimeReadMayExpired(@NonNull String bookId) {
            if (mBookId.equals(bookId)) {
                WRLog.log(Log.INFO, getTAG(), "onShortTimeReadMayExpired bookId:" + bookId);
                relayout(false);
            }
        }

        @Override
        public void onSyncReaderStatueInReader(@NonNull String bookId, boolean needRefresh, boolean isLocal) {
            if (mBookId.equals(bookId)) {
                syncReadStatus("reader", 1, null, true);
            }
        }
    };

    private boolean currentIsInShelf = false;

    /**
     * An uid that is not a real chapter is treated as a virtual page. If no such page exists or it
     * cannot be jumped to, the position falls back to the first uid, and the entry character
     * offset is 0.
     */
    public BookFragment(String bookId, int chapterUid) {
        this(bookId, chapterUid, 0, new ReadConfig(), BookStorage.INSTANCE);
        if (!WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            VirtualPage page = VirtualPage.Companion.uid(chapterUid);
            if (page == null || !page.canJump()) {
                mBookPosition.jumpToFirstUid();
            }
            WRLog.log(Log.INFO, getTAG(), "bookId:" + bookId + " chapterUid:" + chapterUid + " canJump:" + (page != null && page.canJump()));
        }
    }

    public BookFragment(String bookId, int chapterUid, int charPos) {
        this(bookId, chapterUid, charPos, new ReadConfig(), BookStorage.INSTANCE);
    }

    /**
     * Opens the book quoting a review. Type 21 takes the quote vid from the first liker, asking
     * for one like starting at 0. Any other type takes it from the author. If there is no review,
     * no liker or no author, mQuoteVid stays null.
     */
    public BookFragment(String bookId, int chapterUid, int charPos, String mQuoteReviewId, ReadConfigInterface readConfigInterface) {
        this(bookId, chapterUid, charPos, readConfigInterface, BookStorage.INSTANCE);
        this.mQuoteReviewId = mQuoteReviewId;
        if (!StringExtention.isBlank(mQuoteReviewId)) {
            Review reviewWithoutRelated = SingleReviewServiceKt.singleReviewService().getReviewWithoutRelated(mQuoteReviewId);
            if (reviewWithoutRelated != null) {
                if (reviewWithoutRelated.getType() == 21) {
                    List<User> likesByReviewId = SingleReviewServiceKt.singleReviewService().getLikesByReviewId(reviewWithoutRelated.getId(), 1, 0);
                    if (likesByReviewId.size() > 0) {
                        this.mQuoteVid = likesByReviewId.get(0).getUserVid();
                    }
                } else {
                    User author = reviewWithoutRelated.getAuthor();
                    if (author != null) {
                        this.mQuoteVid = author.getUserVid();
                    }
                }
                this.mQuoteRange = reviewWithoutRelated.getRange();
            }
        }
        // After this constructor mQuoteRange is never null. A blank id, a missing review or a null
        // range all end as "".
        if (this.mQuoteRange == null) {
            this.mQuoteRange = "";
        }
        WRLog.log(Log.INFO, getTAG(), "reviewId:" + this.mQuoteReviewId + ", mQuoteRange:" + this.mQuoteRange + ", mQuoteVid:" + this.mQuoteVid);
    }

    /**
     * Unlike the review-id constructor, this one stores mQuoteRange as given, so it can be null.
     */
    public BookFragment(String bookId, String mQuoteRange, int chapterUid, int charPos, ReadConfigInterface readConfigInterface) {
        this(bookId, chapterUid, charPos, readConfigInterface, BookStorage.INSTANCE);
        this.mQuoteRange = mQuoteRange;
    }

    public BookFragment(String bookId, int chapterUid, String mQuoteRange, String mQuoteVid, int charPos) {
        // Takes its read config from bookService().getOnlyReadConfig() rather than a fresh
        // ReadConfig.
        this(bookId, chapterUid, charPos, BookServiceKt.bookService().getOnlyReadConfig(), BookStorage.INSTANCE);
        this.mQuoteRange = mQuoteRange;
        this.mQuoteVid = mQuoteVid;
    }

    /**
     * Constructor that all the others delegate to. mBook and mBookExtra start empty and are filled
     * later in place by updateBookInfo, so their references never change for the fragment's life.
     */
    public BookFragment(String bookId, int realChapterUid, int charPos, ReadConfigInterface readConfigInterface, ReaderStorage readerStorage) {
        ValidateHelper.assertInDebug("cannot chapterUid undefined, bookId: " + bookId, realChapterUid != Integer.MIN_VALUE);
        this.mBookId = bookId;
        this.mBookPosition = new BookPosition(realChapterUid, charPos);

        this.mQuoteChapterUid = realChapterUid;

        this.storage = readerStorage;

        this.bookService = BookServiceKt.bookService();
        this.chapterService = ChapterServiceKt.chapterService();

        WRLog.log(Log.INFO, getTAG(), "BookFragment: bookId:" + bookId + ", chapterUid:" + realChapterUid + ", charPos:" + charPos + ", emphaisRange:");

        this.mConfig = readConfigInterface;
        this.mBook = new Book();
        this.mBookExtra = new BookExtra();

        // Set in the constructor so the theme mode is already chosen before onCreateView builds
        // any view.
        ThemeManager.getInstance().setReaderType(getThemeType());  //设置阅读器当前是哪种主题模式

        WRLog.log(Log.INFO, getTAG(), String.format("start reading bookId:%s, title:%s", this.mBookId, this.mBook.getTitle()));

        // The flag is kept here and also pushed into mConfig, so code holding only the config sees
        // the same decision.
        this.restoreProgress = mBookPosition.needRestoreProgress();  //是否需要恢复阅读进度
        this.mConfig.setNeedRestoreProgress(restoreProgress);

        // downloadRestoreProgress stays true only for virtual or undefined uids.
        if (WRReaderCursorImpl.isRealChapterUid(realChapterUid)) {     //若不是通过章节跳转进入阅读，则一定需要从网络获取进度
            this.downloadRestoreProgress = false;
        }
    }

    /**
     * Order matters. The typeface is set before the layout is built, the layout before actions,
     * progress and segmenter, and the first page turn before the default and extra data are
     * loaded.
     */
    @Override
    protected View onCreateView() {
        System.currentTimeMillis();
        setTextTypeAndSize(FontTypeManager.getInstance().getCurrentIsEn());
        initReaderLayout();
        initAction();
        initProgressReporter();
        initSegmenter();
        initReadingInfo();
        syncReadStatus("reader", 1, null, false);
        // Balance sync runs in the background, and any error is turned into an empty stream, so a
        // failure never reaches this screen.
        PayServiceKt.payService().syncAccountBalance(0).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
        checkPageSize(getResources().getConfiguration().orientation);
        BookContentInfo searchInfo = this.mSearchInfo;
        // A pending search result wins over the stored reading position.
        if (searchInfo != null) {
            turnToSearchInfo(searchInfo);
        } else {
            turnToChapterAtPositionAndInvalidate(this.mBookPosition, false);
        }
        loadDefault();
        loadExtra();
        System.currentTimeMillis();
        return this.mReaderLayout;
    }

    /**
     * With a null book only the ids are filled in, and no layout or font work runs. z asks for a
     * refresh of translation status and data.
     */
    private void updateBookInfo(Book book, BookExtra bookExtra, boolean z) {
        WRLog.log(Log.INFO, getTAG(), String.format("updateBookInfo book[%s],bookExtra[%s],refresh[%s]", new Object[]{Boolean.valueOf(book == null), Boolean.valueOf(bookExtra == null), Boolean.valueOf(z)}));
        if (book == null) {
            this.mBook.setBookId(this.mBookId);
            this.mBookExtra.setBookId(this.mBookId);
            return;
        }
        String bookId = book.getBookId();
        boolean canShortTimeRead = MemberShipPresenterKt.canShortTimeRead(book.getShortTimeRead());
        // Must be computed before cloneFrom. It compares the new short-time-read eligibility with
        // the old one, and after the clone both sides would be equal, so it would always be false.
        boolean z2 = canShortTimeRead != MemberShipPresenterKt.canShortTimeRead(this.mBook.getShortTimeRead());
        this.mBook.cloneFrom(book);
        this.mBookExtra.setBookId(bookId);
        MemberShipPresenterKt.registerExpireTimer(this.mBook);
        if (bookExtra != null) {
            this.mBookExtra.cloneFrom(bookExtra);
        }
        boolean isEnLanguage = BooksKt.isEnLanguage(this.mBook.getLanguage());
        // The font is switched only when the language differs from the typeface in use, which
        // avoids resetting text size on every update.
        if (isEnLanguage != this.mIsEnTypeface) {
            FontTypeManager.getInstance().setCurrentIsEn(isEnLanguage);
            setTextTypeAndSize(isEnLanguage);
        }   //根据是英文书修改字体
        // mTranslateViewModel must already exist whenever this is called with z set to true.
        if (z) {
            this.mTranslateViewModel.clearTranslateStatus();
            this.mTranslateViewModel.fetchTranslateStatus();
        }
        WRLog.log(Log.INFO, getTAG(), "isEn:" + isEnLanguage + " otherType:" + book.getOtherType());
        this.mIsTypefaceLoad = true;
        // If eligibility did not change, or there is no layout yet, only a plain data refresh is
        // done, and only when z is set.
        if (!z2 || this.mReaderLayout == null) {
            if (z) {
                requestDataSetChange(null);
            }
        } else {
            // Captured as a final local so the posted runnable sees the state from this update,
            // even if mBook changes before it runs.
            final ShortTimeRead shortTimeRead = this.mBook.getShortTimeRead();
            if (shortTimeRead != null) {
                WRLog.log(Log.INFO, getTAG(), "updateBookInfo shortTimeRead active:" + shortTimeRead.getActive() + " expireTime:" + shortTimeRead.getExpireTime());
            }
            // Posted to the layout's queue, so the banner, pay info and relayout change after the
            // current UI work finishes.
            this.mReaderLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!MemberShipPresenterKt.canShortTimeRead(shortTimeRead) && BookFragment.this.mReaderLayout.isRemindViewShown(ReaderTopBannerType.ShorTimeRead)) {
                        BookFragment.this.mReaderLayout.hideRemindView();
                    }
                    if (BookFragment.this.mReaderCursor != null) {
                        BookFragment.this.mReaderCursor.clearAllPagePayInfo();
                    }
                    BookFragment.this.relayout(false);
                }
            });
        }
    }

    /**
     * -1001 is the value requestDataSetChange treats as "no concrete chapter, ask the page
     * container".
     */
    private void reloadCursor(boolean z) {
        reloadCursor(z, -1001);
    }

    /**
     * Only the first matching bookId matters. One refresh of the visible chapters is scheduled,
     * then the loop stops. A null or empty set does nothing.
     */
    @Override
    public void updateReview(final @NonNull Set<String> set, @NonNull final List<String> list, final boolean z) {
        if (set != null && !set.isEmpty()) {
            for (String bookId : set) {
                if (StringExtention.equals(bookId, this.mBookId)) {
                    // 刷新当前可见的章节
                    runOnVisibleUids(new Action1<Integer>() {
                        public void call(Integer num) {
                            BookFragment.this.requestDataSetChange(null, num.intValue(), false);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * For i == -1001 the page container supplies each uid and this method runs again with it. So
     * action1 and the notify only ever see a concrete uid unless the container hands back -1001.
     */
    private void requestDataSetChange(@Nullable final Action1<Integer> action1, int i, boolean z) {
        if (i == -1001) {
            getPageContainer().requestDataSetChange(new Action1<Integer>() {
                public void call(Integer num) {
                    BookFragment.this.requestDataSetChange(action1, num.intValue(), false);
                }
            });
            return;
        }
        // action1 runs before the container is notified, so its changes are part of the same
        // refresh.
        if (action1 != null) {
            action1.call(Integer.valueOf(i));
        }
        getPageContainer().notifyDataSetChanged(VirtualPage.Companion.addHeaderPageIfNeeded(this.mReaderCursor, i, this.mConfig));
    }
}
