package com.tencent.calvaza.book.fragment;
import android.util.Log;

import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.account.AppSettingManager;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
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
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.ArrayUtils;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.OnceInRunning;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;

public class BookFragment extends BaseBookFragment
        implements ReviewWatcher,
        BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher,
        QuickJumpWatcher,
        FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher,
        ProgressReportNotify,
        ReaderWatcher,
        ReviewPluginWatcher,
        ThemeChangeWatcher,
        OfflineDownloadWatcher,
        ReviewAddWatcher,
        OfflineWatcher,
        BookAuthorFlyleafWatcher,
        MemberShipPresenter.MemberShipViewInf,
        BookChapterUpdateWatcher,
        AddShelfWatcher,
        FullScreenAction,
        PopCurrentFragmentWatcher,
        NetworkChangedWatcher,
        BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher,
        TTSReaderWatcher {
    protected final ReaderStorage storage;

    protected final Book mBook;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    protected BaseReaderLayout mReaderLayout;
    protected ReadConfigInterface mConfig;
    private WRReaderCursor mReaderCursor;
    private ProgressReportStrategy progressReporter;
    private AutoRead mAutoRead;

    private void initProgressReporter() {
        progressReporter = new ProgressReportStrategy(mConfig, mReaderCursor, mActionHandler, mReaderLayout, mAutoRead);
    }

    private void initPageAdapter() {
        final ReaderSettingInterface setting = storage.getSetting();
        mReaderLayout.getPageContainer().initAdapter(
                mReaderCursor, setting.getPageWidth(), setting.getPageHeight(), mConfig,
                new BasePageContainer.OnPageInfoChanged() {
                    private int oldChapterIdx = Integer.MIN_VALUE;
                    private Set<Integer> unloadChapterUid = new HashSet<>();
                    private ScreenGCCounter mGCCounter = new ScreenGCCounter();

                    // Starts a download or a re-typesetting for the chapter and returns true only
                    // if one of them was started. A chapter is handled at most once per
                    // consecutive call, since anything listed in mOldChapterUids is skipped.
                    private boolean checkChapterLoad(final int chapterUid) {
                        boolean isNeedDownLoadMe = getReaderCursor().isChapterNeedDownload(chapterUid);
                        boolean isChapterNeedTypeSetting = getReaderCursor().isChapterNeedTypeSetting(chapterUid) &&
                                checkChapterCanReTypeSetting(chapterUid);

                        boolean hasAddUnLoadUidCheck = false;
                        getTAG();
                        // Integer.MIN_VALUE + 1 and virtual page uids are never loaded.
                        if (chapterUid != -2147483647 && !mOldChapterUids.contains(chapterUid) && !VirtualPage.Companion.isVirtualUid(chapterUid)) {
                            WRLog.log(Log.INFO, getTAG(), "onPageInfoChanged isChapterNeedDownload:" + isNeedDownLoadMe + " isChapterNeedTypeSetting:" + isChapterNeedTypeSetting + " chapterUid:" + chapterUid);
                            if (isNeedDownLoadMe) {
                                if (checkLoadChapter(chapterUid)) {
                                    downloadChapter(chapterUid);
                                    hasAddUnLoadUidCheck = true;
                                }
                            } else if (isChapterNeedTypeSetting) {
                                callReTypeSettingWithVisibleCheck(chapterUid);
                                hasAddUnLoadUidCheck = true;
                            }

                            // The segmenter only drops the first chapter from the previous call's
                            // list.
                            if (mOldChapterUids.size() > 0) {
                                getChapterSegmenter().unloadChapter(mOldChapterUids.get(0));
                            }
                            // Recorded so that onChapterChanged can fire once the chapter becomes
                            // ready.
                            unloadChapterUid.add(chapterUid);
                        }

                        // A chapter that was pending and now needs neither download nor type
                        // setting is removed from the pending set; onChapterChanged fires unless
                        // it was already the last chapter checked for a change.
                        if ((!isNeedDownLoadMe && !isChapterNeedTypeSetting && unloadChapterUid.contains(chapterUid))) {
                            unloadChapterUid.remove(chapterUid);
                            if (mLastCheckChapterChangeUid != chapterUid) {
                                onChapterChanged(chapterUid);
                            }
                        } else {
                            // Top tips and next-chapter type setting are checked at most once per
                            // chapter in a row.
                            if (mLastCheckReaderTipsChapterUid != chapterUid) {
                                checkReaderTopTips(getReaderCursor().getChapterBatch(chapterUid));
                                checkTypeSettingNextChapter(chapterUid);
                            }
                        }
                        return hasAddUnLoadUidCheck;
                    }

                    // The book is relaid out only on the change from free reading to not free; the
                    // current state is stored on every call.
                    private void checkMemberShipExpired() {
                        Boolean canFreeReadNow = MemberShipPresenter.Companion.canBookFreeReading(mBook, getBookExtra());
                        if (mIsMemberShipValid && !canFreeReadNow) {
                            // 之前免费，现在到期后不能免费
                            ((WRBookReaderCursor) getReaderCursor()).updateBookPayInfo(mBook);
                            relayout(false);
                        }
                        mIsMemberShipValid = canFreeReadNow;
                    }

                    @Override
                    public void onPageInfoChanged(boolean userAction) {
                        // Page indexes are read before any of the early-return checks so the
                        // full-screen page info at the end uses the range seen on entry.
                        int firstPage = getPageContainer().getFirstPage();
                        int lastPage = getPageContainer().getLastPage();

                        int uiPageNumCache = mReaderLayout.getPageContainer().getMutablePageInfo().getPage();
                        int chapterUid = getBookPosition().getChapterUid();
                        mReaderLayout.pageInfoChanged(uiPageNumCache);

                        // Only fires for an empty cursor sitting on the cover or on chapter -1,
                        // and only when addHeaderPageIfNeeded reports 1; segmenting, progress
                        // recording and the chapter load checks below are all skipped in that
                        // case.
                        if ((getReaderCursor().pageCount() == 0 &&
                                (chapterUid == VirtualPage.BOOK_COVER.chapterUid() || chapterUid == -1)
                                && VirtualPage.Companion.addHeaderPageIfNeeded(getReaderCursor(), uiPageNumCache, mConfig) == 1)
                        ) {
                            //书籍未更新时的文档占位
                            WRLog.log(Log.INFO, getTAG(), "scrollToLoading Page When not download");
                            getBookPosition().convertFormPos(-2, 0);
                            return;
                        }

                        int visiableDataChapterUid = getReaderCursor().getChapterUidByPage(uiPageNumCache);
                        int firstDataChapterUid = mReaderLayout.getPageContainer().getFirstChapterUid();
                        int lastDataChapterUid = mReaderLayout.getPageContainer().getLastChapterUid();
                        // The visible chapter is always segmented; in multi-page layouts the first
                        // shown chapter can differ, so it is segmented too, but only once when
                        // both are the same.
                        getChapterSegmenter().segment(visiableDataChapterUid);
                        if (firstDataChapterUid != visiableDataChapterUid) {
                            getChapterSegmenter().segment(firstDataChapterUid);
                        }
                        WRLog.log(Log.INFO, getTAG(), String.format("onPageInfoChanged: uid[%d,%d],page[%d],oldUid[%s],userAction=[%d]",
                                chapterUid, visiableDataChapterUid, uiPageNumCache, ArrayUtils.printArray(mOldChapterUids),userAction?1:0));
                        // When first and last shown chapters are the same, the status lookup is
                        // reused rather than repeated.
                        VirtualPage lastVirtualPage = getReaderCursor().getChapterStatus(lastDataChapterUid);
                        VirtualPage firstVirtualPage = (firstDataChapterUid == lastDataChapterUid ? lastVirtualPage : getReaderCursor().getChapterStatus(firstDataChapterUid));
                        VirtualPage visualVirtualPage = getReaderCursor().getChapterStatus(visiableDataChapterUid);
                        mReaderLayout.showTime(VirtualPage.READ == visualVirtualPage || VirtualPage.BOOK_INTRODUCTION == visualVirtualPage);
                        //不是书封面页 去掉盒子抽屉的拖动效果
                        if (firstVirtualPage == VirtualPage.BOOK_COVER) {
                            SFB.INSTANCE.getSystemHelper().setSwipeFromLeftEnable(true);
                        } else {
                            SFB.INSTANCE.getSystemHelper().setSwipeFromLeftEnable(false);
                        }

                        // Pay progress is only recorded for a user-driven position in a real
                        // chapter that cannot be read yet, with the last shown chapter on a pay,
                        // error or loading page.
                        if (ServiceHolder.bookHelper.isBuyUnitBook(mBook)
                                && !ServiceHolder.bookHelper.isOnlyTrailPaperBook(mBook)
                                && WRReaderCursorImpl.isRealChapterUid(getBookPosition().getChapterUid())
                                && mConfig.getNeedReportProgress()
                                && getBookPosition().getUserActionPos()
                                && !getReaderCursor().isChapterCanRead(getBookPosition().getChapterUid())
                                && (lastVirtualPage == VirtualPage.PAY
                                || lastVirtualPage == VirtualPage.ERROR
                                || lastVirtualPage == VirtualPage.LOADING)
                                ) {
                            progressReporter.recordPayProgress(getBookPosition());
                        }
                        if (userAction) {
                            mTurnPageUserAction = true;
                            getBookPosition().resetSupportPos();
                            // The pending jump position is kept while the last chapter is still on
                            // an error, loading or pay page or the visible chapter still needs
                            // type setting; in every other case a user page turn clears it.
                            if (visiableDataChapterUid != getBookPosition().getChapterUid() && getReaderCursor().isChapterCanRead(lastDataChapterUid)) {
                                getBookPosition().resetJumpPos();
                            } else if (lastVirtualPage == VirtualPage.ERROR
                                    || lastVirtualPage == VirtualPage.LOADING
                                    || lastVirtualPage == VirtualPage.PAY
                                    || getReaderCursor().isChapterNeedTypeSetting(visiableDataChapterUid)) {

                            } else {
                                getBookPosition().resetJumpPos();
                            }
                            mReaderLayout.displayProgressSyncing(false);
                        }
                        callShowReadProgressAlarm();
                        pageInfoChanged(firstDataChapterUid);
                        // Virtual pages such as the cover or loading placeholders never overwrite
                        // the saved reading position.
                        if (WRReaderCursorImpl.isRealChapterUid(visiableDataChapterUid)) {
                            getBookPosition().recordReadingPosition(visiableDataChapterUid,
                                    getReaderCursor().getCharPosInPage(uiPageNumCache),
                                    mReaderLayout.getPageContainer().getFirstVisiblePageViewOffset());
                        }
                        checkNeedRecoverUid(() -> relayout(false));

                        // oldChapterIdx starts at Integer.MIN_VALUE, so on the first call no
                        // ordinary sequence can satisfy the back-step check below.
                        int lastIdx = oldChapterIdx;
                        ChapterIndexInterface chapterIndex = getReaderCursor().getChapterIndex(visiableDataChapterUid);
                        // A user step back into the previous chapter is detected by sequence. For
                        // example, coming from sequence 7 into an unready readable chapter with
                        // sequence 6 marks a jump to that chapter's last page.
                        if (!mOldChapterUids.contains(visiableDataChapterUid) &&
                                userAction && chapterIndex != null && !chapterIndex.isReady() &&
                                chapterIndex.getSequence() + 1 == lastIdx &&
                                getReaderCursor().isChapterCanRead(visiableDataChapterUid)) {
                            getBookPosition().markJumpToChapterLastPage(visiableDataChapterUid);
                        }

                        if (chapterIndex != null) {
                            oldChapterIdx = chapterIndex.getSequence();
                        }

                        // This must run before mOldChapterUids is cleared: checkChapterLoad skips
                        // any chapter whose load was already started on the previous call, which
                        // stops repeated download or type-setting requests while paging inside the
                        // same chapter.
                        boolean hasAddUid = checkChapterLoad(visiableDataChapterUid);

                        // After the clear the list holds only the chapters whose load this call
                        // started, so the next call can skip them.
                        mOldChapterUids.clear();
                        if (mReaderLayout.getPageContainer().getShowMultiPage()) {
                            boolean notLoadFirstDataUid = WRReaderCursorImpl.isRealChapterUid(firstDataChapterUid)
                                    && firstDataChapterUid != visiableDataChapterUid;
                            if (notLoadFirstDataUid && checkChapterLoad(firstDataChapterUid)) {
                                mOldChapterUids.add(firstDataChapterUid);
                            }
                        }
                        if (hasAddUid) {
                            mOldChapterUids.add(visiableDataChapterUid);
                        }

                        int[] visibleRealChapters = getPageContainer().getVisibleRealChapters();
                        if (visibleRealChapters != null && visibleRealChapters.length > 0) {
                            // With two visible real chapters the second one is reported as the end
                            // chapter; maxPageId is lastPage in both cases.
                            Integer maxChapterId = visibleRealChapters[0];
                            Integer maxPageId = lastPage;
                            if (visibleRealChapters.length >= 2) {
                                maxChapterId = visibleRealChapters[1];
                                maxPageId = lastPage;
                            }
                            // A single shown page passes null for the end chapter, page and
                            // status.
                            if (firstPage == maxPageId) {
                                mReaderLayout.turnPageForFull(visibleRealChapters[0], firstPage, firstVirtualPage, null, null, null);
                            } else {
                                mReaderLayout.turnPageForFull(visibleRealChapters[0], firstPage, firstVirtualPage, maxChapterId, maxPageId, lastVirtualPage);
                            }
                        } else {
                            mReaderLayout.turnPageForFull(null, null, null, null, null, null);
                        }
                    }

                    @Override
                    public void onPageNumberChanged(boolean userAction) {
                        // Any page number change clears the chapter remembered for the
                        // add-to-shelf prompt.
                        mChapterUidWhereAddShelf = Integer.MIN_VALUE;

                        final int pageNum = mReaderLayout.getPageContainer().getMutablePageInfo().getPage();
                        int chapterUid = getReaderCursor().getChapterUidByPage(pageNum);
                        int realChapterUid = getReaderCursor().getChapterUidByPage(pageNum);
                        ChapterIndexInterface chapterIndex = getReaderCursor().getChapterIndex(chapterUid);
                        int idx = chapterIndex == null ? -1 : chapterIndex.getSequence();
                        boolean isDoublePageLayout = getPageContainer().isDoublePageLayout();

                        getTAG();
                        String.format("onPageNumberChanged: uid[%d,%d],page[%d],oldUids[%s] userAction[%s] doublePage[%s]",
                                getBookPosition().getChapterUid(), realChapterUid, pageNum,
                                ArrayUtils.printArray(mOldChapterUids), userAction,
                                isDoublePageLayout);

                        progressReporter.turnPage(pageNum, isDoublePageLayout);
                        // The quick-jump record and its prompt are only updated while visible
                        // pages exist.
                        if (getPageContainer().getVisiblePages() != null) {
                            getQuickJumpRecord().turnPage(
                                    pageNum, realChapterUid, idx,
                                    getReaderCursor().getCharPosInPage(pageNum),
                                    isDoublePageLayout, userAction);
                            checkShowQuickJump();
                        }

                        final PageView currentPageView = mReaderLayout.getPageContainer().getCurrentPageView();
                        if (currentPageView != null) {
                            mGCCounter.turnPage(pageNum, currentPageView.getPage(), currentPageView);
                        }

                        // Runs only on page number 4 and only for horizontal layouts. The stored
                        // count is read off the calling thread through fromCallable, and values of
                        // 3 or more are dropped by the filter.
                        if (pageNum == 4 && !getReaderCursor().isLayoutVertically()) {
                            bindObservable(
                                    Observable.fromCallable(() -> AppSettingManager.Companion.getInstance().getAppGotoFifthPageCount())
                                            .filter(count -> count < 3)
                                            .compose(new OnceInRunning<>(String.valueOf(this.hashCode())))
                                            .doOnCompleted(() -> {
                                                AppSettingManager.Companion settingCompanion = AppSettingManager.Companion;
                                                settingCompanion.getInstance().setAppGotoFifthPageCount(
                                                        settingCompanion.getInstance().getAppGotoFifthPageCount() + 1);
                                            })
                                    ,
                                    ignore -> {
                                    });
                        }

                        if (getSearchChapterUid() != Integer.MIN_VALUE) {
                            int highlightPage = getReaderCursor()
                                    .getPageWithChapterAtPosition(new BookPosition(getSearchChapterUid(), getSearchTipCharPos()));
                            // Search mode ends once the current data page is 5 or more pages from
                            // the search hit. For example, a hit on page 10 keeps search mode on
                            // page 14 but ends it on page 15.
                            if (Math.abs(mReaderLayout.getPageContainer().getCurrentDataPage() - highlightPage) >= 5) {
                                mActionHandler.exitSearchMode();
                            }
                        }
                        // Runs on every page number change, so the end of free reading shows up on
                        // the next page turn.
                        checkMemberShipExpired();
                    }
                });
    }

}
