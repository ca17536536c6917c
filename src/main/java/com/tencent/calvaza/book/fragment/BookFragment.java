package com.tencent.calvaza.book.fragment;

import android.content.Intent;
import android.util.Log;
import com.google.common.collect.Lists;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.CalvazaFragmentInjectImpl;
import com.tencent.calvaza.book.OnceInReader;
import com.tencent.calvaza.book.QuickJumpRecord;
import com.tencent.calvaza.book.domain.TranslateHelper;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfig;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReadingStateWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.ds.player.ReactNativePlayerService;
import com.tencent.calvaza.membercardservice.model.watcher.MemberCardWatcher;
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.InviteLockEvent;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.calvaza.payservice.domain.InfiniteResult;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.extra.BookmarkActionImpl;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.recommendpage.LastPageViewModel;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.BookReferenceViewModel;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.NoteViewModel;
import com.tencent.calvaza.reader.container.viewmodel.RecommendViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.UnderlineViewModel;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.BookStorage;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher;
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class BookFragment extends BaseBookFragment implements ReviewWatcher,
        BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher,
        ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher,
        OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf,
        BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher,
        NetworkChangedWatcher, BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher, TTSReaderWatcher {

    private static final int RETRY_LOAD_COUNT = 3;
    public static final int FOLLOW_READER_FONT_OFFSET = 3;
    public static final int REQUEST_CODE_REVIEW_DETAIL = 1;
    public static final int REQUEST_CODE_CHAPTERS_PAY = 2;
    public static final int REQUEST_CODE_HOT_UNDERLINE = 3;
    /**
     * Both request ids include hashCode so each fragment instance gets its own ids.
     */
    protected final String REQUEST_ID_ADD_REVIEW = hashCode() + "_ADD_REVIEW";
    private final String REQUEST_ID_ADD_BOOK_COMMENT_REVIEW = hashCode() + "_ADD_BOOK_COMMENT_REVIEW";
    protected String mBookId;
    protected final ReaderStorage storage;
    protected String mQuoteReviewId;
    private String mQuoteRange;
    private String mQuoteVid;
    protected int mQuoteChapterUid;
    private String mQuoteBestMarkId;
    private final BookExtra mBookExtra;
    private final AtomicBoolean mIsInit = new AtomicBoolean(false);
    private BookFrom bookFrom;
    private boolean chapterListChanged = false;
    protected final Book mBook;
    protected ReadConfigInterface mConfig;
    private WRReaderCursor mReaderCursor;
    private MemberShipPresenter mMemberShipPresenter;
    private UnderlineViewModel mUnderlineViewModel;
    private MyReviewViewModel mMyReviewViewModel;
    private ReviewViewModel mReviewViewModel;
    private TranslateViewModel mTranslateViewModel;
    private RecommendViewModel mRecommendViewModel;
    private VirtualPageViewModel mVirtualPageViewModel;
    private BestBookMarkViewModel mBestBookMarkViewModel;
    private BookReferenceViewModel mBookReferenceViewModel;
    private ReaderTipsViewModel mReaderTipsViewModel;

    protected BaseReaderLayout mReaderLayout;
    private NoteViewModel mNoteViewModel;
    private InviteLockEvent mInviteLockEvent;
    private LastPageViewModel mLastPageViewModel;
    /**
     * Integer.MIN_VALUE marks "no chapter yet" in this and the other chapter uid fields below.
     */
    private int mChapterUidWhereAddShelf = Integer.MIN_VALUE;
    private boolean currentIsInShelf;
    private boolean restoreProgress = true;
    private boolean downloadRestoreProgress = true;
    private boolean currentRetypeSetting = false;
    private boolean showProgressTipsOnce = false;
    private boolean mTurnPageUserAction = false;
    private boolean firstReadThisBook = true;
    private boolean isChapterListLoaded = false;
    private boolean mShowBestBookMarkLine = false;
    private Set<Integer> preloadNextChapterSet = new HashSet<>();// 需要预加载下一章的章节集合
    private final Set<Integer> preloadTypeSettingChapterSet = new HashSet<>();
    protected boolean mVolumeKeyIntercept;
    private BookmarkActionImpl mBookmarkAction;
    private List<Integer> oldChapterUids = Lists.newArrayList();
    private int lastCheckReaderTipsChapterUid = Integer.MIN_VALUE;
    private int lastCheckChapterChangeUid = Integer.MIN_VALUE;
    /**
     * -1 means there is no search tip position.
     */
    private int mSearchTipCharPos = -1;
    private int mSearchChapterUid = Integer.MIN_VALUE;
    private OnceInReader mOnceInReader = new OnceInReader<>(this.hashCode());
    private QuickJumpRecord mQuickJumpRecord;
    private QMUITipDialog mTipDialog;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    private ProgressReportStrategy progressReporter;
    private WRDataFuture<Boolean> inMyShelf;
    private boolean mIsMemberShipValid = false;
    private MemberShipReceiveFragment memberShipDialog;
    private BookContentInfo mSearchInfo;
    /**
     * The set synchronizes single calls on itself; iterating it still needs a manual lock on the
     * set.
     */
    private Set<Integer> mConsumeReported = Collections.synchronizedSet(new HashSet<>());
    /**
     * Reading time is counted from when the fragment is constructed.
     */
    private long mReadingTime = System.currentTimeMillis();
    private final PublishSubject<Long> mClearScreenOn = PublishSubject.create();
    private boolean mAutoLockScreen;
    private IntRange lastHighlight = null;
    private int lastHighlightChapterUid = Integer.MIN_VALUE;
    private AutoRead mAutoRead;
    private ContentSearch mContentSearch;
    private ChapterSegmenter mChapterSegmenter;
    private InfiniteResult mInfiniteResult;
    private final BookPosition mBookPosition;
    private boolean isAfterDataSourceInited = false;
    private boolean callPopBackStack = false;
    private boolean mIsEnTypeface = false;
    private boolean mIsTypefaceLoad = false;
    private boolean stopTranslate = false;
    private Subscription translateSubscribe = null;
    private boolean alreadyShowShortTimeRead = false;
    private int lastCheckChangeChapterUid = Integer.MIN_VALUE;
    public boolean isJumpFromPlayer = false;

    private final BookService bookService;
    private final ChapterService chapterService;
    private CalvazaFragmentInjectImpl impl = new CalvazaFragmentInjectImpl() {
        @Override
        public void clickGotoWifi() {
            Intent intent = CalvaZaFragmentActivity.Companion.createIntentForWifiSetting(requireContext());
            startActivity(intent);
        }

        @Override
        public void clickTime() {
            Intent intent = CalvaZaFragmentActivity.Companion.createIntentForTimeSetting(requireContext());
            startActivity(intent);
        }

        @Override
        public boolean canDragBack(@NotNull Function0<Boolean> checkCanDragBack) {
            return false;
        }

        @Override
        public boolean isForcePortrait() {
            // A vertical layout forces portrait in addition to the inherited rule.
            return super.isForcePortrait() || mConfig.isLayoutVertically();
        }

        @Override
        public int getCurrentBrowsingPage() {
            return 1;
        }

        @Override
        public void kickOut() {
            // A clone of the position is saved and reported before super.kickOut runs, so later
            // changes to the live position do not alter what was saved.
            getProgressReporter(BookFragment.this).saveLastReadAndReport(getBookPosition(BookFragment.this).clone());
            super.kickOut();
        }
    };
    private MemberCardWatcher mMemberCardWatcher;
    private TimeRefreshWatcher mTimeRefreshWatcher;
    private TopStatusShowWatcher mTopStatusShowWatcher;
    private BookChapterGetWatcher mBookChapterGetWatcher;

    public BookFragment(String bookId) {
        // Delegates to the full constructor with a fresh ReadConfig and the shared BookStorage
        // instance.
        this(bookId, -2147483646, -2147483646, new ReadConfig(), BookStorage.INSTANCE);
    }

    /**
     * The translate status is cleared before it is fetched, so the result reflects the new
     * membership.
     */
    private void afterMemberCardChanged() {
        afterPaid();
        mTranslateViewModel.clearTranslateStatus();
        mTranslateViewModel.fetchTranslateStatus();
        if (MemberShipPresenter.Companion.canBookFreeObtain(mBook)) {
            getMemberShipPresenter().freeObtainBook(mBook.getBookId(), true);
        }
    }

    /**
     * Pay info and chapter info are cleared before the pay record is recovered and the layout is
     * redone, so relayout sees the new pay state. Clearing preloadNextChapterSet lets chapters be
     * preloaded again after payment.
     */
    private void afterPaid() {
        mReaderCursor.clearAllPagePayInfo();
        if (mReaderCursor instanceof WRBookReaderCursor) {
            ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
        }

        mReaderCursor.clearChapterInfo();

        tryRecoverFromPreviousPayRecord();
        relayout(false);
        Watchers.of(ReadingStateWatcher.class).onPay(mBookId);
        preloadNextChapterSet.clear();
    }

    /**
     * The flag stays true for 3 seconds and is then reset on the background scheduler. Calls made
     * while it is true do not restart the timer.
     */
    private void autoSetCallPopBackStack() {
        if (!callPopBackStack) {
            callPopBackStack = true;
            Observable.just(Unit.INSTANCE).delay(3, TimeUnit.SECONDS)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe(unit -> {
                        callPopBackStack = false;
                    });
        }
    }

    private final BasePageContainer.OnRequestDataSetChanged mOnRequestDataSetChanged = new BasePageContainer.OnRequestDataSetChanged() {
        @Override
        public void onRequestDataSetChanged(int oldPage) {
            WRLog.log(Log.INFO, getTAG(), "onRequestDataSetChanged bookId[%s] oldPage[%d], pos[%s]",
                    mBookId, oldPage, getBookPosition(BookFragment.this).toString());

            // A value of -1001 skips position recovery entirely.
            if (oldPage != -1001) {
                // This is read before recoverPos, which may set the chapter uid. Integer.MIN_VALUE
                // means no chapter had been chosen yet.
                final boolean isNewBook = getBookPosition(BookFragment.this).getChapterUid() == Integer.MIN_VALUE;
                getBookPosition(BookFragment.this).recoverPos(getReaderCursor2(BookFragment.this), oldPage,
                        getReaderCursor2(BookFragment.this).isLayoutVertically());
                // This handles a new book that recovered to a real chapter but still has no
                // character position (-1). If that chapter is the current reading uid, the saved
                // reading position is restored; otherwise reading starts at character 0.
                if (isNewBook && WRReaderCursorImpl.isRealChapterUid(
                        getBookPosition(BookFragment.this).getChapterUid()) &&
                        getBookPosition(BookFragment.this).getCharPos() == -1) {
                    WRLog.log(Log.INFO, getTAG(), "onRequestDataSetChanged recover from current reading uid:[%s] reading:[%s]",
                            getBookPosition(BookFragment.this).toString(),
                            getBookPosition(BookFragment.this).getCurrentReadingUid());
                    if (getBookPosition(BookFragment.this).getChapterUid() ==
                            getBookPosition(BookFragment.this).getCurrentReadingUid()) {
                        getBookPosition(BookFragment.this).checkRecoverPosition();
                    } else {
                        getBookPosition(BookFragment.this).setCharPos(0);
                    }
                }
            }
            // Both mode names are read around callReloadCursor because the reload can change the
            // translate mode being shown. Comparing preMode with curMode is how every later step
            // detects a switch, so the two reads must stay on either side of the reload.
            final String preMode = TranslateHelper.INSTANCE.showingTranslateMode(mBook).name();
            callReloadCursor(BookFragment.this,false);
            final String curMode = TranslateHelper.INSTANCE.showingTranslateMode(mBook).name();
            getTranslateViewModel(BookFragment.this).checkCurrentTranslate();
            boolean isInTradition = false;
            Pair<Integer, Integer> targetTtsPlayPos = null;
            // The TTS playing position is only used when the reader came from the player and the
            // mode actually switched. The chapter index is looked up with the chapter uid as it
            // was before the position is overwritten below. The flag is cleared so a later data
            // change does not jump to the player again.
            if (isJumpFromPlayer && !preMode.equals(curMode)) {
                targetTtsPlayPos = ReactNativePlayerService.INSTANCE.getTtsPlayingPos(mBookId, getReaderCursor2(BookFragment.this).getChapterIndex(
                        getBookPosition(BookFragment.this).getChapterUid()
                ));
                isJumpFromPlayer = false;
            }
            // With no chapters there is nothing to anchor or turn to, so the method returns here.
            // isJumpFromPlayer has already been cleared by this point.
            if (getReaderCursor2(BookFragment.this).chapters().size() == 0) {
                return;
            }
            getBookPosition(BookFragment.this).checkRecoverAnchor(getReaderCursor2(BookFragment.this));
            // A player position wins over the translate adjustment. The two tradition branches
            // only handle a switch between TRADITION_HIDE_TRANSLATE and TRADITION_SHOW_TRANSLATE;
            // the boolean passed is true when the translation becomes visible.
            if (targetTtsPlayPos != null) {
                getBookPosition(BookFragment.this).setChapterUid(targetTtsPlayPos.getFirst());
                getBookPosition(BookFragment.this).setCharPos(targetTtsPlayPos.getSecond());
            } else if (TranslateMode.TRADITION_HIDE_TRANSLATE.name().equals(preMode) && TranslateMode.TRADITION_SHOW_TRANSLATE.name().equals(curMode)) {
                getBookPosition(BookFragment.this).resetCharPosTranslateChange(getReaderCursor2(BookFragment.this), true);
                isInTradition = true;
            } else if (TranslateMode.TRADITION_SHOW_TRANSLATE.name().equals(preMode) && TranslateMode.TRADITION_HIDE_TRANSLATE.name().equals(curMode)) {
                getBookPosition(BookFragment.this).resetCharPosTranslateChange(getReaderCursor2(BookFragment.this), false);
                isInTradition = true;
            }
            getBookPosition(BookFragment.this).resetJumpToChapterLastPage();
            mReaderLayout.chapterInfoLoadFinish();

            // The debug assertion expects a non-negative page index or a virtual page.
            final int page = turnToChapterAtPosition(getBookPosition(BookFragment.this));
            ValidateHelper.assertInDebug(String.format("onRequestDataSetChanged bookId[%s], mPos[%s], page[%d], oldPage[%d]",
                    mBookId, getBookPosition(BookFragment.this), page, oldPage),
                    page >= 0 || VirtualPage.isVirtualViewPage(page));
            // The failed-load and auto-buy-failed marks are cleared for the chapter now on screen,
            // so it can be loaded again after this refresh.
            int uid = getReaderCursor2(BookFragment.this).getChapterUidByPage(page);
            getReaderCursor2(BookFragment.this).clearChapterFailedToLoad(uid);
            getReaderCursor2(BookFragment.this).clearWxExpiredAutoBuyFailedToLoad(uid);
            WRLog.log(Log.INFO, getTAG(), String.format("onRequestDataSetChanged bookId[%s], mPos[%s], page[%d,%d], uid1[%d]",
                    mBookId, getBookPosition(BookFragment.this), page, oldPage, getReaderCursor2(BookFragment.this).getChapterUidByPage(page)));

            WRLog.log(Log.INFO, getTAG(), "onRequestDataSetChanged notifypage[%d->%d]", oldPage, page);

            // The header page may be prepended, so the page passed here can differ from the page
            // computed above.
            mReaderLayout.getPageContainer().notifyDataSetChanged(VirtualPage.addHeaderPageIfNeeded(getReaderCursor2(BookFragment.this), page, mConfig));

            // A chapter-change notice is sent only when uid differs from the last checked uid, to
            // avoid repeating it for the same chapter. The tradition branches are only reached
            // when the mode names differ, so such a switch also goes through the check in the
            // block below.
            if (isInTradition && getLastCheckChangeChapterUid(BookFragment.this) != uid) {
                BookFragment.invokeChapterChanged(BookFragment.this, uid);
            }
            mReaderLayout.notifyDataSetChanged();

            if (!preMode.equals(curMode)) {
                if (getLastCheckChangeChapterUid(BookFragment.this) != uid) {
                    BookFragment.invokeChapterChanged(BookFragment.this, uid);
                }
                // This is posted so the first page is read after the layout has applied the
                // data-set change above.
                mReaderLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int firstPage = getPageContainer().getFirstPage();
                        final int firstPageChapterUid = getReaderCursor2(BookFragment.this).getChapterUidByPage(firstPage);
                        BookFragment.callPageInfoChanged(BookFragment.this, firstPageChapterUid);
                    }
                });

            }

            getReviewViewModel(BookFragment.this).notifyPageChanged();
            getMyReviewViewModel(BookFragment.this).notifyPageChanged();
            getUnderlineViewModel(BookFragment.this).notifyPageChanged();

            int curChapterUid = getBookPosition(BookFragment.this).getChapterUid();
            // resetJumpPos runs only in this case: a set chapter (neither Integer.MIN_VALUE nor
            // -1), an unchanged page, and a chapter that is typeset, readable and not in ERROR,
            // LOADING or PAY status. In every other case the pending jump position is left as it
            // is.
            if (curChapterUid != Integer.MIN_VALUE
                    && curChapterUid != -1
                    && oldPage == page
                    && !getReaderCursor2(BookFragment.this).isChapterNeedTypeSetting(curChapterUid)
                    && getReaderCursor2(BookFragment.this).isChapterCanRead(curChapterUid)) {
                VirtualPage page1 = getReaderCursor2(BookFragment.this).getChapterStatus(curChapterUid);
                if (page1 != VirtualPage.ERROR &&
                        page1 != VirtualPage.LOADING &&
                        page1 != VirtualPage.PAY &&
                        !getReaderCursor2(BookFragment.this).isChapterNeedTypeSetting(curChapterUid)) {
                    getBookPosition(BookFragment.this).resetJumpPos();
                }
            }
        }
    };
}
