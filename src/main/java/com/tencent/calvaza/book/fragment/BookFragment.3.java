package com.tencent.calvaza.book.fragment;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Strings;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.book.domain.ChapterNeedPayError;
import com.tencent.calvaza.book.domain.ReaderTips;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException;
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
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.InviteLockEvent;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.extra.BookmarkActionImpl;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.extra.ContentSearchImpl;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reportservice.model.ReportServiceKt;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher,
        OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher,
        MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction,
        PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher,
        TTSReaderWatcher {
    private AutoRead mAutoRead;
    private BookmarkActionImpl mBookmarkAction;
    private ContentSearch mContentSearch;
    private InviteLockEvent mInviteLockEvent;
    private MemberShipPresenter mMemberShipPresenter;
    private WRReaderCursor mReaderCursor;
    protected BaseReaderLayout mReaderLayout;
    private ReaderTipsViewModel mReaderTipsViewModel;
    /**
     * Starts true and is cleared only when chapter pay info is applied in handleNeedPayError.
     */
    private boolean restoreProgress = true;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    protected String mBookId;

    private CharPosition getFirstVisibleCharPos() {
        CharPosition charPosition;
        if (getPageContainer().isVerticalScroll()) {
            try {
                // A failure here is reported and then rebuilt from the first visible page, so the
                // caller always gets a position.
                charPosition = getPageContainer().findFirstCompletelyVisibleCharPos();
            } catch (Exception e) {
                WRCrashReport.INSTANCE.reportToRDM(e.getMessage());
                BasePageContainer.PageInfo pageInfo = getPageContainer().findFirstVisiblePageInfo();
                // Vertical scroll takes the first chapter in the container, while paged mode below
                // uses the current chapter.
                charPosition = new CharPosition(getPageContainer().getFirstChapterUid(),
                        getPageContainer().getCurrentPage(), pageInfo.getPage() != -1001 ?
                        mReaderCursor.pageInterval(pageInfo.getPage())[0] : -1);
            }
        } else {
            BasePageContainer.PageInfo pageInfo = getPageContainer().findFirstVisiblePageInfo();
            charPosition = new CharPosition(getCurrentChapterUid(), getPageContainer().getCurrentPage(),
                    pageInfo.getPage() != -1001 ? mReaderCursor.pageInterval(pageInfo.getPage())[0] : -1);
        }
        return charPosition;
    }

    private BookPosition getFirstVisiblePosition() {
        BasePageContainer.PageInfo pageInfo = mReaderLayout.getPageContainer().findFirstVisiblePageInfo();
        BookPosition bookPosition = new BookPosition();
        // When the page index is -1001, a default BookPosition comes back with no fields set.
        if (pageInfo.getPage() != -1001) {
            bookPosition.setChapterUid(mReaderCursor.getChapterUidByPage(pageInfo.getPage()));
            bookPosition.setCharPos(mReaderCursor.getCharPosInPage(pageInfo.getPage()));
            bookPosition.setPageOffset(mReaderLayout.getPageContainer().getFirstVisiblePageViewOffset());
        }
        return bookPosition;
    }

    /**
     * Created on first use and reused after that.
     */
    private MemberShipPresenter getMemberShipPresenter() {
        if (this.mMemberShipPresenter == null) {
            this.mMemberShipPresenter = new MemberShipPresenter(this);
        }
        return this.mMemberShipPresenter;
    }

    /**
     * The argument goes only to the error handler, so onGetProgressError can tell which call
     * failed.
     */
    private void getProgress(int i) {
        bindObservable(ReportServiceKt.reportService().getProgress(mBookId),
                new BookFragmentProgressCallback(this), (e) -> {
                    onGetProgressError(i, e);
                    return Unit.INSTANCE;
                });
    }

    /**
     * Null until the view model is set or before it has a value.
     */
    private ReaderTips getReaderTips() {
        ReaderTipsViewModel readerTipsViewModel = this.mReaderTipsViewModel;
        return readerTipsViewModel != null ? (ReaderTips) readerTipsViewModel.getIncentiveInfoLiveData().getValue() : null;
    }

    /**
     * Keeps only real chapter uids; returns null, never an empty array, when none are left or the
     * container reports none.
     */
    @Nullable
    private int[] getVisibleRealChapter() {
        int[] visibleChapterUids = getPageContainer().getVisibleChapters();
        if (visibleChapterUids == null) {
            return null;
        }
        List<Integer> arrayList = new ArrayList<>(visibleChapterUids.length);
        for (int i : visibleChapterUids) {
            if (WRReaderCursorImpl.isRealChapterUid(i)) {
                arrayList.add(i);
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        int[] iArr = new int[arrayList.size()];
        for (int i2 = 0; i2 < iArr.length; i2++) {
            iArr[i2] = arrayList.get(i2);
        }
        return iArr;
    }

    private void gotoBuyMemberShip() {
        PayServiceKt.payService().syncAccountBalance(1).
                subscribeOn(WRSchedulers.background()).
                compose(bindToLifecycle()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorResumeNext(Observable.just(0.0)).
                subscribe((it) -> {
                    onAccountBalanceSynced(it);
                });
    }

    /**
     * The current page view gets the key first, but only while the container is not scrolling;
     * while it scrolls, the key does nothing.
     */
    private void handleKeycodeDown() {
        PageView currentPageView = getPageContainer().getCurrentPageView();
        if (!mReaderLayout.getPageContainer().isScrolling() && currentPageView != null) {
            if (currentPageView.handleOnKeycodeDown()) {
                return;
            }
        }
        // Turning the page also closes any open settings table and the action bar; with the
        // catalog open, the catalog scrolls instead.
        if (!mReaderLayout.getPageContainer().isScrolling() && !mReaderLayout.isCatalogShow()) {
            mReaderLayout.getPageContainer().turnToNext(false);
            if (mReaderLayout.isIndentTableShow()) {
                mReaderLayout.handleIndentFirstLineChangeClick(false, false);
            }
            if (mReaderLayout.isAutoReadSettingTableShow()) {
                mReaderLayout.handleAutoReadSettingTableClick(false);
            }
            if (mReaderLayout.isFontTypeTableShow()) {
                mReaderLayout.handleMoreFontTypeTableClick(false, false);
            }
            if (mReaderLayout.isActionBarShow()) {
                mReaderLayout.hideActionBar();
            }
        } else if (!mReaderLayout.getPageContainer().isScrolling() && mReaderLayout.isCatalogShow()) {
            this.mReaderLayout.performScrollCatalog(true);
        }
    }

    /**
     * Mirrors handleKeycodeDown, turning back a page and scrolling the catalog the other way.
     */
    private void handleKeycodeUp() {
        PageView currentPageView = getPageContainer().getCurrentPageView();
        if ((mReaderLayout.getPageContainer().isScrolling() || currentPageView == null ||
                !currentPageView.handleOnKeycodeUp())) {
            if (!mReaderLayout.getPageContainer().isScrolling() && !mReaderLayout.isCatalogShow()) {
                mReaderLayout.getPageContainer().turnToPrevious(false);
                if (mReaderLayout.isIndentTableShow()) {
                    mReaderLayout.handleIndentFirstLineChangeClick(false, false);
                }
                if (mReaderLayout.isAutoReadSettingTableShow()) {
                    mReaderLayout.handleAutoReadSettingTableClick(false);
                }
                if (mReaderLayout.isFontTypeTableShow()) {
                    mReaderLayout.handleMoreFontTypeTableClick(false, false);
                }
                if (mReaderLayout.isActionBarShow()) {
                    mReaderLayout.hideActionBar();
                }
            } else if (!mReaderLayout.getPageContainer().isScrolling() && mReaderLayout.isCatalogShow()) {
                this.mReaderLayout.performScrollCatalog(false);
            }
        }
    }

    /**
     * Returns true only when the exception asks for a pay reset and the cursor holds that chapter
     * marked as paid.
     */
    private boolean handleNeedPayError(NeedPayException e) {
        HttpException cause = e.getCause();
        // With no JSON info the cursor is left as it is and only the reset check below runs.
        boolean nullOrEmpty = Strings.isNullOrEmpty(cause.getJsonInfo());
        boolean chapterWasPaid = false;
        if (!nullOrEmpty) {
            try {
                ChapterNeedPayError payError = JSON.parseObject(cause.getJsonInfo(), ChapterNeedPayError.class);
                if (payError.getInfo() != null) {
                    this.mReaderCursor.setChapterNeedPayInfo(e.getChapterUid(), payError.getInfo());
                    // Progress restore is switched off once pay info is attached to the chapter,
                    // and the page container is invalidated so its pages are rebuilt.
                    this.restoreProgress = false;
                    mReaderLayout.getPageContainer().notifyDataSetInvalidated();
                }
            } catch (Exception ignored) {
                // Unparsable pay info is ignored.
            }
        }
        // Both checks read the same chapter, so the return value follows the paid flag seen before
        // the unpaid update is sent.
        if (e.getResetPay()) {
            Chapter chapter = this.mReaderCursor.getChapter(e.getChapterUid());
            if (chapter != null && chapter.getPaid()) {
                PayServiceKt.payService().updateChapterUnPaid(e.getBookId(), e.getChapterUid());
            }
            if (chapter != null && chapter.getPaid()) {
                chapterWasPaid = true;
            }
        }
        return chapterWasPaid;
    }

    /**
     * Every action shares the current reader cursor, so this must run after initCursor.
     */
    private void initAction() {
        this.mBookmarkAction = new BookmarkActionImpl(mBookId, this.mReaderCursor);
        this.mContentSearch = new ContentSearchImpl(this.mReaderCursor);
        this.mInviteLockEvent = new InviteLockEvent();
        this.mAutoRead = new AutoRead(this.mReaderCursor, this.mActionHandler);
    }

    /**
     * Runs at most once per cursor; an existing cursor is neither rebuilt nor reloaded.
     */
    private void initCursor() {
        if (this.mReaderCursor != null) {
            return;
        }
        initReaderCursor();
        this.mReaderCursor.reload();
    }
}
