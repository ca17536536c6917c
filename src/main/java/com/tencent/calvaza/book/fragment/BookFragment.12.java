package com.tencent.calvaza.book.fragment;
import android.app.Application;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import com.google.common.collect.Lists;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.book.QuickJumpRecord;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterService;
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
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForChapterFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.calvaza.payservice.domain.AutoBuyType;
import com.tencent.calvaza.payservice.domain.InfiniteResult;
import com.tencent.calvaza.payservice.model.PayService;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.pageview.recommendpage.LastPageViewModel;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.NoteViewModel;
import com.tencent.calvaza.reader.container.viewmodel.RecommendViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.UnderlineViewModel;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import kotlin.ranges.IntRange;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * This is the reading fragment. It receives review, pay, font, theme, offline, TTS and network
 * callbacks through the watcher interfaces it implements.
 */
public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher,
        FontChangeWatcher, FontTypeManager.PaintStyleWatcher,
        ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher,
        ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher,
        BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher,
        FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher,
        BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher{

    protected String mBookId;
    protected BaseReaderLayout mReaderLayout;
    private WRReaderCursor mReaderCursor;
    private BookContentInfo mSearchInfo;
    private QuickJumpRecord mQuickJumpRecord;

    private InfiniteResult mInfiniteResult;

    protected final Book mBook;

    /**
     * The request id is built from this instance's hash code, so replies to a review added here
     * can be matched to this fragment.
     */
    private final String REQUEST_ID_ADD_BOOK_COMMENT_REVIEW = hashCode() + "_ADD_BOOK_COMMENT_REVIEW";



    /**
     * Integer.MIN_VALUE means no chapter has been recorded yet.
     */
    private int mChapterUidWhereAddShelf = Integer.MIN_VALUE;

    private ProgressReportStrategy progressReporter;

    private boolean currentRetypeSetting = false;

    private boolean showProgressTipsOnce = false;
    private String mQuoteBestMarkId;

    private LastPageViewModel mLastPageViewModel;
    private VirtualPageViewModel mVirtualPageViewModel;

    private TranslateViewModel mTranslateViewModel;

    private ReviewViewModel mReviewViewModel;

    private MyReviewViewModel mMyReviewViewModel;

    private RecommendViewModel mRecommendViewModel;

    private UnderlineViewModel mUnderlineViewModel;

    private NoteViewModel mNoteViewModel;

    private ReaderTipsViewModel mReaderTipsViewModel;

    private final ChapterService chapterService;

    private final BookService bookService;

    private WRDataFuture<Boolean> inMyShelf;

    private boolean mAutoLockScreen;

    private boolean mTurnPageUserAction = false;

    private boolean isChapterListLoaded = false;

    /**
     * This holds chapter uids; it is emptied after a whole-book purchase.
     */
    private Set<Integer> preloadNextChapterSet = new HashSet<>();

    // 已经提前进行重排的章节
    private final Set<Integer> preloadTypeSettingChapterSet = new HashSet<>();

    private List<Integer> oldChapterUids = Lists.newArrayList();

    /**
     * Integer.MIN_VALUE means no chapter has had its reader tips checked yet.
     */
    private int lastCheckReaderTipsChapterUid = Integer.MIN_VALUE;

    /**
     * -1 means there is no search hit position to show.
     */
    private int mSearchTipCharPos = -1;
    /**
     * Integer.MIN_VALUE means no search chapter is set.
     */
    private int mSearchChapterUid = Integer.MIN_VALUE;

    private boolean mIsMemberShipValid = false;

    private IntRange lastHighlight = null;
    /**
     * Integer.MIN_VALUE pairs with a null lastHighlight and means nothing is highlighted.
     */
    private int lastHighlightChapterUid = Integer.MIN_VALUE;

    private boolean callPopBackStack = false;
    private BookFrom bookFrom;

    // 供内部类访问私有成员的静态方法
    static LastPageViewModel getLastPageViewModel(BookFragment userData) {
        return userData.mLastPageViewModel;
    }

    static boolean checkArrayContainValue(BookFragment userData, int[] is, int i) {
        return userData.isArrayContainValue(is, i);
    }

    static MyReviewViewModel getMyReviewViewModel(BookFragment userData) {
        return userData.mMyReviewViewModel;
    }

    static boolean checkBookInMyShelf(BookFragment userData) {
        return userData.isBookInMyShelf();
    }

    static NoteViewModel getNoteViewModel(BookFragment userData) {
        return userData.mNoteViewModel;
    }

    static boolean checkChapterCanReTypeSetting(BookFragment userData, int i) {
        return userData.isChapterCanReTypeSetting(i);
    }

    static QuickJumpRecord getQuickJumpRecord(BookFragment userData) {
        return userData.mQuickJumpRecord;
    }

    static boolean checkUnPaidUnitSoldOutBook(BookFragment userData) {
        return userData.isUnPaidUnitSoldOutBook();
    }

    static String getQuoteBestMarkId2(BookFragment userData) {
        return userData.mQuoteBestMarkId;
    }

    static void callKeepScreenOn(BookFragment userData) {
        userData.keepScreenOn();
    }

    static WRReaderCursor getReaderCursor2(BookFragment userData) {
        return userData.mReaderCursor;
    }

    static void callOnBuyBookSuccess(BookFragment userData) {
        userData.onBuyBookSuccess();
    }

    private void onBuyBookSuccess() {
    }

    static ReaderTipsViewModel getReaderTipsViewModel2(BookFragment userData) {
        return userData.mReaderTipsViewModel;
    }

    static void callOnMemberShipFreeObtainBookSuccess(BookFragment userData) {
        userData.onMemberShipFreeObtainBookSuccess();
    }

    static RecommendViewModel getRecommendViewModel(BookFragment userData) {
        return userData.mRecommendViewModel;
    }

    static void callOnMemberShipReceiveSuccess(BookFragment userData) {
        userData.onMemberShipReceiveSuccess();
    }

    static ReviewViewModel getReviewViewModel(BookFragment userData) {
        return userData.mReviewViewModel;
    }

    static void callPageInfoChanged(BookFragment userData, int i) {
        userData.pageInfoChanged(i);
    }

    static int getSearchChapterUid(BookFragment userData) {
        return userData.mSearchChapterUid;
    }

    static void callReTypeSettingWithVisibleCheck(BookFragment userData, int i) {
        userData.reTypeSettingWithVisibleCheck(i);
    }

    static BookContentInfo getSearchInfo(BookFragment userData) {
        return userData.mSearchInfo;
    }

    static void callReceiveMemberCardFromBookFoot(BookFragment userData, BookFoot bookFoot) {
        userData.receiveMemberCardFromBookFoot(bookFoot);
    }

    static int getSearchTipCharPos(BookFragment userData) {
        return userData.mSearchTipCharPos;
    }

    static void callReloadCursor(BookFragment userData, boolean z) {
        userData.reloadCursor(z);
    }

    static TranslateViewModel getTranslateViewModel(BookFragment userData) {
        return userData.mTranslateViewModel;
    }

    static void callRequestDataSetChange(BookFragment userData, Action1 action1) {
        userData.requestDataSetChange(action1);
    }

    static boolean isTurnPageUserAction(BookFragment userData) {
        return userData.mTurnPageUserAction;
    }

    static void callRunOnVisibleUids(BookFragment userData, Action1 action1) {
        userData.runOnVisibleUids(action1);
    }

    static UnderlineViewModel getUnderlineViewModel(BookFragment userData) {
        return userData.mUnderlineViewModel;
    }

    static void callShowReadProgressAlarm(BookFragment userData) {
        userData.showReadProgressAlarm();
    }

    static VirtualPageViewModel getVirtualPageViewModel2(BookFragment userData) {
        return userData.mVirtualPageViewModel;
    }

    static void callSyncReadStatus(BookFragment userData, String str, int i, Action1 action1, boolean z) {
        userData.syncReadStatus(str, i, action1, z);
    }

    /**
     * This returns the field itself, not a copy, so changes made by callers change this fragment's
     * state.
     */
    static List getOldChapterUids(BookFragment userData) {
        return userData.oldChapterUids;
    }

    static void callTryRecoverFromPreviousPayRecord(BookFragment userData) {
        userData.tryRecoverFromPreviousPayRecord();
    }

    /**
     * This returns the live set; clearing it clears the fragment's preload record.
     */
    static Set getPreloadNextChapterSet(BookFragment userData) {
        return userData.preloadNextChapterSet;
    }

    static void callTurnToBestMarkLine(BookFragment userData, RangedBestMarkContent rangedBestMarkContent) {
        userData.turnToBestMarkLine(rangedBestMarkContent);
    }

    /**
     * This returns the live set of chapters already typeset ahead of time.
     */
    static Set getPreloadTypeSettingChapterSet(BookFragment userData) {
        return userData.preloadTypeSettingChapterSet;
    }

    static void callUpdateBookInfo(BookFragment userData, Book book, BookExtra bookExtra, boolean z) {
        userData.updateBookInfo(book, bookExtra, z);
    }

    static ProgressReportStrategy getProgressReporter(BookFragment userData) {
        return userData.progressReporter;
    }

    static void callUpdateBookInfoFlag(BookFragment userData, boolean z) {
        userData.updateBookInfo(z);
    }

    static boolean isShowProgressTipsOnce(BookFragment userData) {
        return userData.showProgressTipsOnce;
    }

    /**
     * The future replaces any earlier shelf check; isBookInMyShelf reads whichever was set last.
     */
    static void setInMyShelf(BookFragment userData, WRDataFuture wRDataFuture) {
        userData.inMyShelf = wRDataFuture;
    }

    static void setChapterListLoaded(BookFragment userData, boolean z) {
        userData.isChapterListLoaded = z;
    }

    static void setLastCheckReaderTipsChapterUid(BookFragment userData, int i) {
        userData.lastCheckReaderTipsChapterUid = i;
    }

    static void setLastHighlight(BookFragment userData, IntRange intRange) {
        userData.lastHighlight = intRange;
    }

    static void setLastHighlightChapterUid(BookFragment userData, int i) {
        userData.lastHighlightChapterUid = i;
    }

    static void setAutoLockScreen(BookFragment userData, boolean z) {
        userData.mAutoLockScreen = z;
    }

    static void setChapterUidWhereAddShelf(BookFragment userData, int i) {
        userData.mChapterUidWhereAddShelf = i;
    }

    static void setInfiniteResult(BookFragment userData, InfiniteResult infiniteResult) {
        userData.mInfiniteResult = infiniteResult;
    }

    static String getRequestIdAddBookCommentReview(BookFragment userData) {
        return userData.REQUEST_ID_ADD_BOOK_COMMENT_REVIEW;
    }

    static void setIsMemberShipValid(BookFragment userData, boolean z) {
        userData.mIsMemberShipValid = z;
    }

    static BookFrom getBookFrom(BookFragment userData) {
        return userData.bookFrom;
    }

    static void setQuoteBestMarkId2(BookFragment userData, String str) {
        userData.mQuoteBestMarkId = str;
    }

    static BookService getBookService(BookFragment userData) {
        return userData.bookService;
    }

    static void setSearchChapterUid(BookFragment userData, int i) {
        userData.mSearchChapterUid = i;
    }

    static boolean isCallPopBackStack(BookFragment userData) {
        return userData.callPopBackStack;
    }

    static void setSearchInfo2(BookFragment userData, BookContentInfo bookContentInfo) {
        userData.mSearchInfo = bookContentInfo;
    }

    static ChapterService getChapterService(BookFragment userData) {
        return userData.chapterService;
    }

    static void setSearchTipCharPos(BookFragment fragment, int searchtipcharpos) {
        fragment.mSearchTipCharPos = searchtipcharpos;
    }

    static boolean isCurrentRetypeSetting(BookFragment userData) {
        return userData.currentRetypeSetting;
    }

    static void setTurnPageUserAction(BookFragment userData, boolean z) {
        userData.mTurnPageUserAction = z;
    }

    static boolean isChapterListReady(BookFragment userData) {
        return userData.isChapterListLoaded;
    }

    static void setShowProgressTipsOnce(BookFragment userData, boolean z) {
        userData.showProgressTipsOnce = z;
    }

    /**
     * This is a no-op here; subclasses override it to react to shelf changes.
     */
    protected void onInShelfStateChanged(boolean z) {
    }

    /**
     * Shelf removals are ignored by this fragment.
     */
    @Override
    public void onRemoveShelf(@NonNull List<String> list, @NonNull List<String> list2) {
    }

    /**
     * A failed review add is ignored here, so no error is shown from this callback.
     */
    @Override
    public void networkReviewAddFailed(@NotNull String key, @org.jetbrains.annotations.Nullable String errMsg) {
    }

    /**
     * 阅读页操作
     */
    public class ReaderActionHandler extends PageViewActionDelegate {

        private boolean isBuyDialogShowing = false;

        /**
         * When the map is non-empty it must carry a Boolean under "isautopay"; a missing key fails
         * when it is unboxed. A null or empty map skips all book and cursor updates, but the
         * layout refresh and chapter downloads below still run.
         */
        private void _payChapterFragment(final int[] chapterUids, final HashMap<String, Object> hashMap) {
            if (hashMap != null && !hashMap.isEmpty()) {
                int isAutoPay = ((Boolean) hashMap.get("isautopay")).booleanValue() ? 1 : 0;
                // With auto-pay on, pay info is cleared for every page; otherwise only the listed
                // chapters lose their need-pay state.
                if (isAutoPay != 0) {
                    getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
                } else {
                    for (int chapterUid : chapterUids) {
                        getReaderCursor2(BookFragment.this).clearChapterNeedPayInfo(chapterUid);
                    }
                }

                for (int chapterUid : chapterUids) {
                    getReaderCursor2(BookFragment.this).clearWxExpiredAutoBuyFailedToLoad(chapterUid);
                }
                // The Boolean is stored as 1 or 0. The book is saved before the cursor is updated,
                // so both see the same pay flag.
                mBook.setIsAutoPay(isAutoPay);
                BookServiceKt.bookService().saveBook(mBook);
                if (getReaderCursor2(BookFragment.this) instanceof WRBookReaderCursor) {
                    ((WRBookReaderCursor) getReaderCursor2(BookFragment.this)).updateBookPayInfo(mBook);
                }
                getReaderCursor2(BookFragment.this).clearChapterInfo();
                Watchers.of(ReadingStateWatcher.class).onPay(mBookId);
            }

            // The old chapter list and the jump-to-last-page state are reset before the layout
            // refresh, so the refresh does not reuse them.
            oldChapterUids.clear();
            getBookPosition(BookFragment.this).resetJumpToChapterLastPage();
            mReaderLayout.notifyDataSetChanged();
            WRLog.log(3, getTAG(), "payChapterFragment onBuySuccess:" + getPageContainer().getFirstChapterUid());
            // Only chapters that pass the load check are downloaded again; the others are left to
            // the normal load path.
            for (int chapterUid : chapterUids) {
                if (BookFragment.invokeCheckLoadChapter(BookFragment.this, chapterUid)) {
                    BookFragment.invokeDownloadChapter(BookFragment.this, chapterUid);
                }
            }
        }

        private void _payBookFragment() {
            // The paid flag is saved before the page pay info is cleared and the layout is redone,
            // so the new layout sees the book as paid.
            mBook.setPaid(true);
            BookServiceKt.bookService().saveBook(mBook);
            getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
            if (getReaderCursor2(BookFragment.this) instanceof WRBookReaderCursor) {
                ((WRBookReaderCursor) getReaderCursor2(BookFragment.this)).updateBookPayInfo(mBook);
            }
            callTryRecoverFromPreviousPayRecord(BookFragment.this);
            relayout(false);
            Watchers.of(ReadingStateWatcher.class).onPay(mBookId);
            // The record of chapters already preloaded is cleared, so every chapter can be
            // preloaded again once the book is paid.
            getPreloadNextChapterSet(BookFragment.this).clear();
        }

        private void _payBuyBookOrChapters(final int[] chapterUids) {
            // Only the given chapters lose their need-pay state. The result handler then runs once
            // for each chapter uid that is currently visible.
            getReaderCursor2(BookFragment.this).clearChapterNeedPayInfo(chapterUids);
            mReaderLayout.notifyDataSetChanged();
            callRunOnVisibleUids(BookFragment.this,
                    (Action1<Integer>) integer -> handlePayBuyBookOrChaptersResult(integer));
        }

        private void _askToPayChapters(final Book book, final int[] chapterUids, final float f, final int i, final boolean z) {
            BookBuyDetailForChapterFragment bookBuyDetailForChapterFragment = new BookBuyDetailForChapterFragment(book, chapterUids, f, i, z, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW);
            // Invite-unlock is offered only for a single chapter, and only when the invite event
            // allows it for this book.
            bookBuyDetailForChapterFragment.setCanInviteUnlock(chapterUids.length == 1 && getInviteLockEvent(BookFragment.this).isBookCanInviteLock(mBookId));
            bindObservable(bookBuyDetailForChapterFragment.show(getBaseFragmentActivity()), chapterBuyResult -> handleAskToPayChaptersResult(chapterUids, chapterBuyResult));
        }

        private void buyChapter(final int i, final boolean z, final boolean isRetype) {
            // An unknown chapter uid ends the purchase silently, with no request and no callback.
            Chapter chapterBatch = getReaderCursor2(BookFragment.this).getChapterBatch(i);
            if (chapterBatch == null) {
                return;
            }
            boolean isBookHasMemberCardDiscount = MemberShipPresenter.Companion.isBookHasMemberCardDiscount(mBook);
            float price = chapterBatch.getPrice();
            // A member card discount replaces the chapter price. It does not stack with it.
            if (isBookHasMemberCardDiscount) {
                price = UIUtil.priceDiscount(chapterBatch.getPrice(), mBook.getMcardDiscount());
            }

            // Auto-buy is on if the caller asked for it or the book is already set to auto-buy.
            // This picks type_set; otherwise type_re_set is sent.
            boolean z2 = z || ServiceHolder.INSTANCE.getBookHelper().isAutoBuy(mBook);

            PayService service = PayServiceKt.payService();
            Application sharedContext = WRApplicationContext.sharedContext();
            String str = mBookId;
            AutoBuyType autoBuyType = z2 ? AutoBuyType.type_set : AutoBuyType.type_re_set;
            // The request runs on the background scheduler and the result is handled on the main
            // thread. bindToLifecycle drops delivery once the fragment's lifecycle ends. Errors
            // are only logged, so the reader gets no result callback on failure.
            service.handleBuyChapters(sharedContext, str, autoBuyType, String.valueOf(i), price,
                            MemberCardSummaryExpandKt.memberCardValid(AccountManager.getInstance().getMemberCardSummary()))
                    .subscribeOn(WRSchedulers.background())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(payResult ->
                            handleBuyChapterResult(isRetype, z, z2, i, payResult)
                    , throwable -> BookFragment.logBuyChapterError(throwable));
        }

        /**
         * 通过路径查找章节id
         */
        private int findChapterByXHtmlFile(final String path) {
            // Only the file name is compared; the directory part of the path is dropped.
            File file = new File(path);

            final SparseArray<Chapter> chapterArray = getReaderCursor2(BookFragment.this).getChapterBatchs();
            // SparseArray keys are visited in ascending order, so the first chapter whose file
            // list contains the name as a substring wins.
            for (int i = 0; i < chapterArray.size(); i++) {
                Chapter chapter = chapterArray.get(chapterArray.keyAt(i));
                if (chapter.getFiles() != null) {
                    for (String s : chapter.getFiles()) {
                        if (s.contains(file.getName())) {
                            return chapter.getChapterUid();
                        }
                    }
                }
            }
            // Integer.MIN_VALUE means no chapter matched. It is the same "none" sentinel the
            // fragment's chapter-uid fields use.
            return Integer.MIN_VALUE;
        }

        /**
         * 修正 epub 中的链接:
         * 1. 去掉 ad:// 前缀, 必要时补上 http://
         * 2. 微信授权链接改为其 redirect_uri
         *
         * @param url 原链接
         * @return 修正之后的链接
         */
        private String fixEpubAnchor(String url) {
            StringBuilder sb = new StringBuilder();
            // Scheme, host and path are checked on a lowercased copy, so these checks ignore case.
            String lowerCaseUrl = url.toLowerCase();
            Uri uri = Uri.parse(lowerCaseUrl);
            // 去掉 ad:// 前缀
            if ("ad".equals(uri.getScheme())) {
                String s = url.replaceFirst("ad://", "");
                if (!s.contains("http://") && !s.contains("https://")) {
                    sb.append("http://");
                }
                sb.append(s);
                return sb.toString();
            }
            if ("open.weixin.qq.com".equals(uri.getHost())
                    && "/connect/oauth2/authorize".equals(uri.getPath())) {
                // Returns null when the authorize link has no redirect_uri parameter.
                return uri.getQueryParameter("redirect_uri");
            }
            // Any other link is returned unchanged.
            return url;
        }

        private final int getPageContainerRealScrollY() {
            return getPageContainer().getScrollY();
        }
    }
}
