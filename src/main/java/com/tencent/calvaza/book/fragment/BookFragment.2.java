package com.tencent.calvaza.book.fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import com.google.common.base.Strings;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.util.AccountManagerKt;
import com.tencent.calvaza.accountservice.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.appservice.domain.InfiniteConsumeLogItem;
import com.tencent.calvaza.appservice.model.AppServiceKt;
import com.tencent.calvaza.book.QuickJumpRecord;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapter.domain.LoadingProgress;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo;
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.fragment.MemberShipPresenterKt;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData;
import com.tencent.calvaza.reader.container.viewmodel.BookReferenceViewModel;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.UnderlineViewModel;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.rxutil.TransformerOnce;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.CommonKotlinExpandKt;
import com.tencent.calvaza.util.WRLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import moai.core.utilities.structure.Size;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {

    protected BaseReaderLayout mReaderLayout;
    protected ReadConfigInterface mConfig;

    private boolean restoreProgress = true;
    private boolean downloadRestoreProgress = true;

    private QuickJumpRecord mQuickJumpRecord;

    private ReviewViewModel mReviewViewModel;
    private MyReviewViewModel mMyReviewViewModel;
    private UnderlineViewModel mUnderlineViewModel;
    private BookReferenceViewModel mBookReferenceViewModel;
    private TranslateViewModel mTranslateViewModel;

    private boolean firstReadThisBook = true;
    private Set<Integer> preloadNextChapterSet = new HashSet<>();
    private final Set<Integer> preloadTypeSettingChapterSet = new HashSet<>();

    protected String mBookId;
    // 记录上一次已经判断的章节
    private int lastCheckReaderTipsChapterUid = Integer.MIN_VALUE;
    private MemberShipReceiveFragment memberShipDialog;

    private final BookPosition mBookPosition;
    protected final ReaderStorage storage;

    private int lastCheckChapterChangeUid = Integer.MIN_VALUE;

    private WRReaderCursor mReaderCursor;
    private Set<Integer> mConsumeReported = Collections.synchronizedSet(new HashSet<Integer>());
    private boolean alreadyShowShortTimeRead = false;
    private int lastCheckChangeChapterUid = Integer.MIN_VALUE;
    protected final Book mBook;
    private final BookExtra mBookExtra;

    private void chapterChanged(int uid) {
        // This uid is recorded even when the chapter is not found, while lastCheckChangeChapterUid
        // below only tracks chapters that exist. Translate status is also reset in both cases.
        lastCheckChapterChangeUid = uid;
        mTranslateViewModel.clearTranslateStatus();
        mTranslateViewModel.fetchTranslateStatus();
        mReaderLayout.notifyActionFrameIconChanged();

        Chapter chapter = mReaderCursor.getChapter(uid);
        if (chapter == null) {
            return;
        }
        lastCheckChangeChapterUid = uid;
        checkReportMembershipUsed(chapter);
        checkReaderTopTips(chapter);
        mReviewViewModel.chapterChange();
        mReviewViewModel.syncChapterReviewList(uid);
        mMyReviewViewModel.chapterChange();
        mMyReviewViewModel.refreshChapterData(uid);
        checkPreloadNextChapter(uid);
        mBookReferenceViewModel.syncChapterReference(uid);
        mUnderlineViewModel.chapterChange();
        mUnderlineViewModel.refreshUnderlines(uid);
    }

    /**
     * 检查需要加载这个章节
     */
    private boolean checkLoadChapter(int uid) {
        // The uid must be -1 or a real chapter uid, otherwise this throws. -1 is resolved through
        // getChapterBatch, and loading proceeds if it resolves to nothing.
        if (uid != -1 && !WRReaderCursorImpl.isRealChapterUid(uid)) {
            throw new IllegalArgumentException(String.format("checkLoadChapter bookId[%s], uid[%d]", mBookId, uid));
        }
        if (uid == -1) {
            Chapter chapter = mReaderCursor.getChapterBatch(uid);
            if (chapter == null) {
                return true;
            }
            uid = chapter.getChapterUid();
        }

        if (WRReaderCursorImpl.isRealChapterUid(uid)) {
            BookProgressInfo progressInfo = storage.getLastRead(mBookId);
            // Returns true once for a book with no stored progress and then clears the flag. Later
            // calls go through the download, pay and failure checks below.
            if (firstReadThisBook && progressInfo == null) {
                firstReadThisBook = false;
                return true;
            }

            if (!mReaderCursor.isChapterNeedDownload(uid)) {
                WRLog.log(Log.DEBUG, getTAG(), "checkLoadChapter downloaded bookId[%s], uid[%d]", mBookId, uid);
                return false;
            }

            // 付费章节
            int countOfChapterFailedToLoad = mReaderCursor.getCountOfChapterFailedToLoad(uid);
            // A paid chapter is skipped only while it has never failed to load. Once it has
            // failed, it falls through to the retry limit.
            if (countOfChapterFailedToLoad == 0 && (mReaderCursor.getChapterNeedPayInfo(uid) != null || mReaderCursor.isChapterNeedPay(uid))) {
                return false;
            }

            // 已经下载失败三次及以上
            if (countOfChapterFailedToLoad >= 3) {
                WRLog.log(Log.DEBUG, getTAG(), "checkLoadChapter exceed bookId[%s], uid[%d]", mBookId, uid);
                return false;
            }

            // 本地存储失败
            if (mReaderCursor.getChapterFileFailed(uid) > 0) {
                WRLog.log(Log.DEBUG, getTAG(), "checkLoadChapter chapter file exception bookId[%s], uid[%d]", mBookId, uid);
                return false;
            }
        }

        return true;
    }

    private void checkNeedRecoverUid(Action0 action0) {
        // Position recovery and the callback run only while the cursor has no chapters.
        if (mReaderCursor.chapters().size() == 0) {
            mBookPosition.checkRecoverPosition();
            if (action0 != null) {
                action0.call();
            }
        }
    }

    private void checkPageSize(final int widthInDp) {
        final Size maxPageSize = mReaderLayout.getPageContainer().getPageSizeWithoutMargin();
        WRLog.log(Log.INFO, getTAG(), "updatePageSize " + widthInDp + " width: " + maxPageSize.getWidth() + " height:" +
                maxPageSize.getHeight());
        // Page size, style and layout are refreshed only when storage reports that the stored
        // width or height changed.
        if (storage.updatePageWidthHeight(widthInDp, maxPageSize)) {
            final ReaderSettingInterface setting = storage.getSetting();
            mReaderLayout.getPageContainer().updatePageSize(setting.getPageWidth(), setting.getPageHeight());
            onStyleChange(true);

            mReaderLayout.screenChange();
        }
    }

    private void checkPreloadNextChapter(int uid) {
        if (BookHelper.INSTANCE.isTrailPaperBook(mBook)) {
            return;
        }
        if (mReaderCursor == null || mReaderCursor.chapters().size() == 0) {
            return;
        }

        int nextUid = mReaderCursor.nextChapterUid(uid);
        if (!WRReaderCursorImpl.isRealChapterUid(nextUid)) {
            return;
        }

        // The next uid is recorded before the index and balance checks. So a chapter skipped for
        // low balance is not tried again by this fragment.
        if (preloadNextChapterSet.contains(nextUid)) {
            return;
        } else {
            preloadNextChapterSet.add(nextUid);
        }

        WRLog.log(Log.INFO, getTAG(), "checkPreloadNextChapter:" + nextUid + " currentUid:" + uid);
        // 当前章节索引未就绪
        if (!mReaderCursor.isChapterIndexReady(uid)) {
            Chapter currentChapter = mReaderCursor.getChapterBatch(uid);
            Chapter nextChapter = mReaderCursor.getChapterBatch(nextUid);
            if (currentChapter == null || nextChapter == null) {
                return;
            }
            // 如果余额不足，不预加载下一章
            if (ServiceHolder.INSTANCE.getBookHelper().isAutoBuy(mBook) && !currentChapter.getPaid() && AccountManagerKt
                    .availableBalance(AccountManager.Companion.getInstance(), mBook) < currentChapter.getPrice() + nextChapter.getPrice()) {
                return;
            }
            preloadNextChapter(nextUid, false);
        } else {
            preloadNextChapter(nextUid, true);
        }
    }

    private void checkReaderTopTips(Chapter chapter) {
        if (getReaderTips() == null || chapter == null || BookHelper.INSTANCE.isTrailPaperBook(mBook)) {
            return;
        }
        // 已经展示过提示则不再展示
        boolean hasShownSomething = mReaderLayout.isRemindViewShown();

        lastCheckReaderTipsChapterUid = chapter.getChapterUid();
        boolean needPay = mReaderCursor.isNeedPayChapter(mBook, chapter.getChapterUid());
        boolean canFreeReading = MemberShipPresenter.canBookFreeReading(mBook, mBookExtra);
        boolean showTimeRead = MemberShipPresenterKt.canShortTimeRead(mBook.getShortTimeRead());
        boolean canFreeReadingWithOutShortRead = canFreeReading;
        if (canFreeReading) {
            // Checks free reading again on a copy with shortTimeRead cleared. This tells whether
            // free reading holds without the short-time read, and mBook itself is left untouched.
            Book tmp = new Book();
            tmp.cloneFrom(mBook);
            tmp.setShortTimeRead(null);
            canFreeReadingWithOutShortRead = MemberShipPresenter.canBookFreeReading(tmp, mBookExtra);
        }
        boolean tempMember = MemberCardSummaryExpandKt.isTempMemberCard(AccountManager.getInstance().getMemberCardSummary());

        WRLog.log(Log.DEBUG, getTAG(), "checkReaderTopTips" +
                " canFreeReading:" + canFreeReading +
                " canFreeReadingWithOutShortRead:" + canFreeReadingWithOutShortRead +
                " showTimeRead:" + showTimeRead +
                " tempMember:" + tempMember +
                " isNeedPayChapter:" + needPay +
                " hasShownSomething:" + hasShownSomething);

        // The membership banner is shown at most once per book, because membershipUsed is saved to
        // the book extra.
        if (!hasShownSomething &&
                canFreeReadingWithOutShortRead &&
                !tempMember &&
                MemberShipPresenter.isMemberCardVaild() &&
                needPay &&
                !BookHelper.INSTANCE.isSoldOut(mBook) && !mBookExtra.getMembershipUsed()) {

            mReaderLayout.showRemindView(ReaderTopBannerRenderData.Companion.createMemberShipRenderData());

            mBookExtra.setMembershipUsed(true);
            BookServiceKt.bookService().saveBookExtraAsync(mBookExtra);
            hasShownSomething = true;
        }

        // The short-time banner is shown at most once per fragment, and only if nothing else was
        // shown in this call or was already on screen.
        if (!hasShownSomething && showTimeRead
                && (tempMember || !canFreeReadingWithOutShortRead)
                && !alreadyShowShortTimeRead
                && !BookHelper.INSTANCE.isPaid(mBook)
                && !BookHelper.INSTANCE.isSoldOut(mBook)) {
            alreadyShowShortTimeRead = true;
            mReaderLayout.showRemindView(ReaderTopBannerRenderData.Companion.createShorTimeReadData(mBook.getShortTimeRead()));
        }
    }

    private void checkReportMembershipUsed(Chapter chapter) {
        if (!MemberShipPresenter.canBookFreeReading(mBook, mBookExtra)) return;
        if (MemberCardSummaryExpandKt.giftMemberCardValid(AccountManager.getInstance().getMemberCardSummary())) return;
        if (!mReaderCursor.isNeedPayChapter(mBook, chapter.getChapterUid())) return;
        if (mConsumeReported.contains(chapter.getChapterUid())) return;
        if (BookHelper.INSTANCE.isLimitedFree(mBook)) return;

        // The price is scaled by 100 and rounded, so 1.99 gives 199. Buy-unit books report the
        // whole-book price, other books the chapter price.
        final int cost = BookHelper.INSTANCE.isBuyUnitBook(mBook) ?
                Math.round(mBook.getPrice() * 100) : Math.round(chapter.getPrice() * 100);
        AppServiceKt.appService().consumeReport(new InfiniteConsumeLogItem(
                new InfiniteConsumeLogItem.Message(
                        new InfiniteConsumeLogItem.BookConsumeInfo(mBookId, chapter.getChapterUid(), cost, mBook.getPayType()), null))
        );
        // The uid is marked once the report has been issued, so each chapter is reported at most
        // once per fragment, whatever the outcome of the call.
        mConsumeReported.add(chapter.getChapterUid());
    }

    private void clearScreenOn() {

        getTAG();

        if (ModuleContext.INSTANCE.isEinkLauncher()) {
            // E-ink launchers get a screen-off timeout of 5 * 60 * 1000 = 300000 ms instead of the
            // window flag.
            SFB.INSTANCE.getSystemHelper().setScreenOffTimeout(5 * 60 * 1000);
        } else {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private boolean checkRequestProgress() {
        BookProgressInfo progressInfo = storage.getLastRead(mBookId);
        // Progress is requested only when there is no stored progress, both restore flags are
        // still set and the config asks for it.
        return restoreProgress && progressInfo == null && downloadRestoreProgress && mConfig.getNeedRestoreProgress();
    }

    private void checkShowQuickJump() {
        // Quick jump is never offered in read-only mode.
        if (mConfig.isOnlyRead()) {
            return;
        }
        int[] uids = getPageContainer().getVisiblePages();
        if (uids != null) {
            mReaderLayout.checkShowQuickJump(mQuickJumpRecord, uids, mBookId);
        }
    }

    private void checkToAutoBuyFreeChapters() {
        // Runs on the background scheduler, and errors are dropped by resuming with an empty
        // stream.
        Observable.fromCallable(() -> loadAutoBuyCandidate())
                .filter(c -> isAutoBuyNeeded(c))
                .flatMap(c -> buyFreeChapters(c))
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .subscribe();
    }

    private boolean checkTypeSetting(int uid) {
        if (mReaderCursor.isChapterNeedTypeSetting(uid)) {
            reTypeSettingChapters(new int[]{uid}, false);
            return true;
        }
        return false;
    }

    /**
     * 检查是否需要分析下一章
     */
    private void checkTypeSettingNextChapter(int uid) {
        if (mReaderCursor == null || mReaderCursor.chapters().isEmpty()) {
            return;
        }

        int nextUid = mReaderCursor.nextChapterUid(uid);
        if (!WRReaderCursorImpl.isRealChapterUid(nextUid)) {
            return;
        }

        // The uid is recorded before the index check, so a next chapter whose index was not ready
        // is not checked again.
        if (preloadTypeSettingChapterSet.contains(nextUid)) {
            return;
        } else {
            preloadTypeSettingChapterSet.add(nextUid);
        }

        if (mReaderCursor.isChapterIndexReady(nextUid)) {
            checkTypeSetting(nextUid);
        }
    }

    private void dismissMemberShipDialog() {
        if (memberShipDialog != null) {
            memberShipDialog.dismiss();
            memberShipDialog = null;
        }
    }

    private void doDownload(Observable<LoadingProgress> downloadCompute, final int uid, final String[] content) {
        // The key combines this fragment's hash code with the uid as text: hash 12345 and uid 7
        // give "123457".
        downloadCompute.compose(new TransformerOnce<LoadingProgress>(hashCode() + String.valueOf(uid)))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> onDownloadStart(uid))
                .subscribe(r -> {
                    onDownloadProgress(uid, r);
                }, r -> {
                    onDownloadError(uid, r);
                }, () -> {
                    onDownloadComplete(uid, content);
                });

    }

    private void downloadChapter(int chapterUid) {
        if (chapterUid != -1 && !WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            throw new IllegalArgumentException(String.format("downloadChapter bookId[%s], uid[%d]", mBookId, chapterUid));
        }
        // 第二项取决于章节列表是否为空
        int[] uid = new int[]{chapterUid, CommonKotlinExpandKt.isEmpty(mReaderCursor.chapters()) ? -2147483647 : Integer.MIN_VALUE};
        // 需要加载但是没有的chapterUid的章节内容
        final String[] content = new String[]{null};
        WRLog.log(Log.INFO, getTAG(), "downloadChapter: chatper size:" + CommonKotlinExpandKt.sizeOrZero(mReaderCursor.chapters())
                + ", chapterUid:" + uid[0] + ", quote:" + mConfig.isOnlyRead());
        // Clearing this here means the first-read shortcut in checkLoadChapter cannot return true
        // after an explicit download has started.
        firstReadThisBook = false;
        final Observable<LoadingProgress> downloadCompute = loadBookInfo()
                .flatMap(this::loadChapterBatchForDownload)
                .flatMap(chapters -> loadChaptersForDownload(uid, chapters))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(progress -> reportDownloadProgress(uid, progress))
                .flatMap(progressInfo -> downloadChapterStrings(uid, content, progressInfo));
        doDownload(downloadCompute, uid[0], content);
    }

    private int getChapterUid(final BasePageContainer.PageInfo pageInfo) {
        if (getPageContainer().isScrolling()) {
            // Integer.MIN_VALUE means no chapter while the page container scrolls, so callers must
            // not treat it as a real uid.
            return Integer.MIN_VALUE;
        }
        return mReaderCursor.getChapterUidByPage(pageInfo.getPage());
    }

    private int getCurrentChapterUid() {
        return getChapterUid(mReaderLayout.getPageContainer().getMutablePageInfo());
    }

    /**
     * Collects short text samples from the visible pages of one chapter. Sentences are trimmed,
     * and those of 5 characters or fewer are skipped. A sentence joins the previous entry unless
     * that entry ended its paragraph. The result has at most 3 entries and at most 100 characters
     * in total.
     */
    private List<String> getExcludeTranslateContent(int chapterUid) {
        List<View> viewList = getPageContainer().getViewFromCurrent();
        List<String> result = new ArrayList<>();
        boolean lastEnded = false;
        // 同一段的句子合并为一项，最多3项，总长度不超过100字，只取长度大于5的句子
        int totalLen = 0;
        int maxSize = 100;
        int maxCount = 3;
        for (View view : viewList) {
            if (!(view instanceof PageView)) continue;
            PageView pageView = (PageView) view;
            // Scanning stops at the first page from another chapter, so pages after it are never
            // sampled.
            if (pageView.getChapterUid() != chapterUid) break;
            List<Pair<String, Boolean>> excludeTranslateList = pageView.getTextExcludeTranslate();
            for (Pair<String, Boolean> pair : excludeTranslateList) {
                // This break leaves only the inner loop. Later pages still run the outer loop, but
                // each stops at once here when the budget is used up.
                if (totalLen >= maxSize || result.size() >= maxCount) {
                    break;
                }
                String string = pair.getFirst().trim();
                if (!Strings.isNullOrEmpty(string) && string.length() > 5) {
                    boolean isEnded = pair.getSecond();
                    // Takes only what fits in the remaining budget. For example, a 60-character
                    // open sentence followed by a 50-character one gives 100 - 60 = 40 copied
                    // characters. Both go into a single 100-character entry, and the total then
                    // reaches the limit.
                    int copiedSize = Math.min(maxSize - totalLen, string.length());
                    totalLen += copiedSize;
                    if (lastEnded || result.size() <= 0) {
                        result.add(string.substring(0, copiedSize));
                    } else {
                        result.set(result.size() - 1, result.get(result.size() - 1) + string.substring(0, copiedSize));
                    }
                    lastEnded = isEnded;
                }
            }
        }
        return result;
    }

}
