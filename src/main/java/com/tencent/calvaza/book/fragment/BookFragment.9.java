package com.tencent.calvaza.book.fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.book.OnceInReader;
import com.tencent.calvaza.book.domain.ReaderTips;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.cleaner.Storages;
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
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.home.fragment.HomeFragment;
import com.tencent.calvaza.membercardservice.model.watcher.MemberCardWatcher;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.model.OfflineServiceKt;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.fragment.MemberShipPresenterKt;
import com.tencent.calvaza.payservice.domain.PayOperation;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.ErrorPageView;
import com.tencent.calvaza.reader.container.pageview.PageViewInf;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.readerLayout.OnlyReadReaderLayout;
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.PluginLifecycle;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentParser;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher;
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher;
import com.tencent.calvaza.tts.TTSSetting;
import com.tencent.calvaza.tts.model.TTSBag;
import com.tencent.calvaza.tts.model.TTSBookBag;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.RepaintInfo;
import com.tencent.calvaza.util.ScreenRepaintHelper;
import com.tencent.calvaza.util.WRLog;
import java.util.Arrays;
import java.util.List;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Reading screen for one book. It listens to many watchers (chapters, fonts, themes, TTS, network,
 * offline, shelf) and keeps the page container, cursor and saved position in step with them.
 */
public class BookFragment extends BaseBookFragment
                          implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
    SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher,
    ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction,
    PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {

    private ProgressReportStrategy progressReporter;
    private boolean restoreProgress = true;
    private boolean mTurnPageUserAction = false;
    private boolean isChapterListLoaded = false;
    private List<Integer> oldChapterUids = Lists.newArrayList();
    private OnceInReader mOnceInReader = new OnceInReader<>(hashCode());
    protected boolean mVolumeKeyIntercept;
    private long mReadingTime = System.currentTimeMillis();

    private final PublishSubject<Long> mClearScreenOn = PublishSubject.create();

    protected ReadConfigInterface mConfig;
    private WRReaderCursor mReaderCursor;
    protected String mBookId;
    protected final Book mBook;
    private final BookPosition mBookPosition;
    protected BaseReaderLayout mReaderLayout;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();

    private String mQuoteBestMarkId;

    private ChapterSegmenter mChapterSegmenter;

    private AutoRead mAutoRead;
    private TranslateViewModel mTranslateViewModel;

    private boolean mIsEnTypeface = false;
    private boolean mIsTypefaceLoad = false;

    private MemberCardWatcher mMemberCardWatcher;
    private TimeRefreshWatcher mTimeRefreshWatcher;
    private TopStatusShowWatcher mTopStatusShowWatcher;
    private BookChapterGetWatcher mBookChapterGetWatcher;

    @Override
    public void onBackPressed() {
        // Back closes the topmost open overlay first, in the order checked below. The fragment is
        // popped only when nothing else takes the press.
        if (!mReaderLayout.cancelSelectionAndReviewContentView()) {
            if (mReaderLayout.isCatalogShow()) {
                mReaderLayout.scrollCatalog(false, null, null, false, true);
            } else if (mReaderLayout.isIndentTableShow()) {
                mReaderLayout.handleIndentFirstLineChangeClick(false, true);
            } else if (mReaderLayout.isImagePreviewShow()) {
                mReaderLayout.hidePreview();
            } else if (mReaderLayout.isAutoReadSettingTableShow()) {
                mReaderLayout.handleAutoReadSettingTableClick(false);
            } else if (mReaderLayout.isFontTypeTableShow()) {
                mReaderLayout.handleMoreFontTypeTableClick(false, true);
            } else if (mReaderLayout.isActionBarShow()) {
                if (!mReaderLayout.onBackPressed()) {
                    // Set before super.onBackPressed so the base class pops with this setting
                    // already applied.
                    autoSetCallPopBackStack();
                    super.onBackPressed();
                }
            } else if (!mReaderLayout.hideAnnotation() && !mReaderLayout.closeFullScreenWriteMode()) {
                autoSetCallPopBackStack();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onChapterPriceChange(@NonNull String bookId) {
        mReaderLayout.getPageContainer().notifyDataSetInvalidated();
    }

    @Override
    public void onChapterUpdate(@NotNull String bookId, @NotNull List<Integer> chapterUids, boolean hasContentChanged) {
        // Updates for other books are ignored.
        if (bookId.equals(mBookId)) {
            // Cached chapter info is dropped first, so both branches below work from fresh chapter
            // data.
            mReaderCursor.clearChapterInfo();
            if (hasContentChanged) {
                // Changed content needs a full relayout. Otherwise only the current chapter uid is
                // checked and a page picked if its chapter is not loaded.
                relayout(false);
            } else {
                checkNeedRecoverUid(this::autoSelectPageIfChapterNotLoaded);
            }
            if (mChapterSegmenter != null) {
                mChapterSegmenter.clearBook();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            checkPageSize(newConfig.orientation);
        }
        WRLog.log(Log.INFO, getTAG(), "config changed " + newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so whatever it initialises is ready for anything the base
        // onCreate calls.
        initEssential();
        super.onCreate(savedInstanceState);
        logChoosedFont();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setFitsSystemWindows(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTranslateViewModel.clearTranslateStatus();
        mReaderLayout.onDestroy();
        ScreenRepaintHelper.INSTANCE.repaintEveryThing(new RepaintInfo());
        clearScreenOn();
        // Completed after clearScreenOn, so the subject emits nothing more once the fragment is
        // destroyed.
        mClearScreenOn.onCompleted();
        mChapterSegmenter.unbindBook();
        mOnceInReader.invalidate();
        progressReporter.exitReader();
        mAutoRead.exitReader();
        getPageContainer().release();
        MemberShipPresenterKt.unregisterExpireTimer(mBook);
        PluginLifecycle.INSTANCE.exitReader(mBookId);
        Watchers.unbind(mBookChapterGetWatcher);
        Watchers.unbind(mMemberCardWatcher);
        Watchers.unbind(mTimeRefreshWatcher);
        Watchers.unbind(mTopStatusShowWatcher);
        // On the e-ink launcher the top status bar is shown again. This is skipped when
        // WRPageManager's fragment at index 1 is another BookFragment.
        if (ModuleContext.INSTANCE.isEinkLauncher() && !(WRPageManager.INSTANCE.getFragment(1) instanceof BookFragment)) {
            Watchers.of(TopStatusShowWatcher.class).showTopStatus(true, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReaderLayout.hideActionBar();
    }

    @Override
    public void onExit() {
        super.onExit();
        // mBook is checked for null before reading its offline status.
        if (mBook != null && OfflineServiceKt.offlineService().isOfflined(mBook.getOfflineStatus())) {
            OfflineServiceKt.offlineService().syncDownloadProgress(mBook);
        }
    }

    @Override
    public void onFontNameAndSizeChange(@NonNull String fontName, int fontSize) {
        if (mReaderLayout != null) {
            mReaderLayout.updateFontNameAndSize(fontName, fontSize);
        }
    }

    @Override
    public void onFontTrialExpire(@NotNull String fontId) {
        // Tells the user the font trial has ended, then re-applies the layout with fontId at the
        // current text size level.
        Toasts.INSTANCE.s("字体试用结束");
        if (mReaderLayout != null) {
            mReaderLayout.updateFontNameAndSize(fontId, FontTypeManager.getInstance().getTextSizeLevel());
        }
    }

    @Override
    public void onFreeObtainSuccess() {
        afterPaid();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys are swallowed only while interception is on and TTS is not playing.
            // Otherwise they reach the system and change the volume. onKeyUp checks the same
            // condition.
            if (mVolumeKeyIntercept && !TTSSetting.getInstance().isPlaying()) {
                return true;
            }
            break;
        //横翻左翻页
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Key down is consumed but does nothing. The page turns in onKeyUp, so a held key
            // turns one page per release, not once per repeat.
            return true;
        //带翻页功能的按键
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_CHANNEL_UP:
        case KeyEvent.KEYCODE_CHANNEL_DOWN:
            return true;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        boolean consumed = false;
        // Runs for every key release, including keys that are not handled below.
        keepScreenOn();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                consumed = true;
                if (mVolumeKeyIntercept && !TTSSetting.getInstance().isPlaying()) {
                    handleKeycodeUp();
                } else {
                    // Falls through to super so the system handles the volume change.
                    consumed = false;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                consumed = true;
                if (mVolumeKeyIntercept && !TTSSetting.getInstance().isPlaying()) {
                    handleKeycodeDown();
                } else {
                    consumed = false;
                }
                break;
            // 横翻左翻页
            case KeyEvent.KEYCODE_DPAD_LEFT:
                consumed = true;
                handleKeycodeUp();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                consumed = true;
                handleKeycodeDown();
                break;
            // 带翻页功能的按键
            case KeyEvent.KEYCODE_PAGE_UP:
                consumed = true;
                handleKeycodeUp();
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                consumed = true;
                handleKeycodeDown();
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                consumed = true;
                handleKeycodeUp();
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                consumed = true;
                handleKeycodeDown();
                break;
        }

        // super.onKeyUp is reached only for keys this method did not handle.
        return consumed || super.onKeyUp(keyCode, event);
    }

    @Override
    public Object onLastFragmentFinish() {
        // When the reader is the task root, leaving it opens the home screen on the shelf tab
        // instead of ending the task.
        if (getActivity().isTaskRoot()) {
            return CalvaZaFragmentActivity.createIntentForHomeFragment(getActivity(), HomeFragment.HomeType.Shelf.ordinal());
        }
        return super.onLastFragmentFinish();
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isWifi, boolean isMobile) {
        if (isConnected) {
            // After reconnecting, re-setting the page on each visible error page makes it try
            // loading again. A null array means nothing is visible, so there is nothing to retry.
            View[] views = getPageContainer().getVisibleViews();
            if (views == null) {
                return;
            }
            for (View view : views) {
                if (view instanceof ErrorPageView) {
                    ErrorPageView pageView = (ErrorPageView) view;
                    pageView.setPage(pageView.getPage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mReaderLayout.onPause();
        progressReporter.onPause(mBookPosition.clone());
        // Captured at pause, from the config's current value.
        restoreProgress = mConfig.getNeedRestoreProgress();
        progressReporter.recordCurrentPosition(getFirstVisiblePosition());
        // Uses the same argument as checkResumeAutoRead in onResume.
        mAutoRead.checkPauseAutoRead(2);
        if (mConfig.getNeedUpdateShelfTime()) {
            ShelfServiceKt.shelfService().updateBookTime(mBookId, true);
        }
    }

    protected BaseReaderLayout onProvideReaderLayout() {
        if (mConfig.isOnlyRead()) {
            return new OnlyReadReaderLayout(getActivity(), mReaderCursor, !Strings.isNullOrEmpty(mQuoteBestMarkId), mConfig);
        }
        return new ReaderLayout(getActivity(), mReaderCursor, mConfig);
    }

    @Override
    public void onReadGapDisappear() {
        mReaderLayout.getPageContainer().reDrawChildren();
        checkShowQuickJump();
    }

    @Override
    public void onReadGapRecord() {
        checkShowQuickJump();
    }

    protected void onReaderTipSynced(ReaderTips readerTips) {
        checkCanUseTranslate();
    }

    @Override
    public void onReceiveSuccess() {
        onMemberShipReceiveSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        mReaderLayout.onResume();

        progressReporter.onResume();
        mAutoRead.checkResumeAutoRead(2);
        oldChapterUids.clear();
        // The typeface language is pushed back only after a typeface has been loaded. Until then
        // the stored flag is just its default.
        if (mIsTypefaceLoad) {
            FontTypeManager.getInstance().setCurrentIsEn(mIsEnTypeface);
        }
        FontTypeManager.getInstance().checkFontTrial(mIsEnTypeface);
        Storages.trackReadingTime(mBookId);

        // Integer.MIN_VALUE means no chapter position is known. Recover a chapter uid before
        // relayout so layout has a chapter to start from.
        if (mBookPosition.getChapterUid() == Integer.MIN_VALUE) {
            checkNeedRecoverUid(null);
            relayout(false);
        }
        if (ThemeManager.getInstance().getReaderType() != getThemeType()) {
            ThemeManager.getInstance().setReaderType(getThemeType());
        }
        refreshQueryBookInShelf();
        // reload the chapter info at most once every 30 minutes
        if (System.currentTimeMillis() - mReadingTime > 1800000L) {
            // The timestamp is reset before loading, so a failed load still waits the full 30
            // minutes before retrying.
            mReadingTime = System.currentTimeMillis();
            // Errors are swallowed into an empty stream, so onChapterInfoReloaded runs only after
            // a successful reload.
            loadChapterInfo().onErrorResumeNext(Observable.empty()).subscribe(this::onChapterInfoReloaded);
        }

        AccountSettingManager.Companion.getInstance().setReadingBookId(mBookId);
        AccountSettingManager.Companion.getInstance().setReadingBookType(mBook.getType());

        //刷新actionFrame的状态
        mReaderLayout.notifyActionFrameChanged();
        // The screen goes full screen exactly when the action bar is hidden.
        fullscreen(!mActionHandler.isActionBarShow());
        if (mConfig.getNeedRestoreProgress()) {
            showReadProgressAlarm();
        }
        if (mReaderLayout != null) {
            mReaderLayout.renderTransLayout();
        }
    }

    @Override
    public void onSegmentServiceConnected() {
        // Cursor and chapter segmenter both get the page container's segmenter. Visible chapters
        // are processed only once the chapter list has loaded.
        mReaderCursor.setSegmenter(mReaderLayout.getPageContainer().getSegmenter());
        mChapterSegmenter.setContentSegment(mReaderLayout.getPageContainer().getSegmenter());

        if (isChapterListLoaded) {
            runOnVisibleUids(this::onSegmentServiceConnectedForChapter);
        }

        // Relayout only if segment data already exists for the current chapter.
        if (SegmentParser.isSegmentFileExist(mBookId, getCurrentChapterUid())) {
            relayout(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Swipe-from-left stays off while the reader is started.
        SFB.INSTANCE.getSystemHelper().setSwipeFromLeftEnable(false);
        mTranslateViewModel.fetchTranslateStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any page turn after stopping no longer counts as a user action.
        mTurnPageUserAction = false;
        mTranslateViewModel.clearTranslateStatus();
    }

    @Override
    public void onStyleChange(boolean isTypesettingDataChanged) {
        View firstView = getPageContainer().getFirstView();
        // -1001 marks "first view is not a page". page and uids are set together, so the check
        // below needs both.
        int page = -1001;
        int[] uids = null;
        if (firstView instanceof PageViewInf) {
            page = ((PageViewInf) firstView).getPage().getPage();
            uids = getVisibleRealChapter();
        }
        WRLog.log(Log.DEBUG, getTAG(), String.format("onStyleChange bookId[%s] chapterUids %s page[%d]", mBookId, Arrays.toString(uids), Integer.valueOf(page)));
        //改变Theme样式
        if (mReaderLayout != null) {
            mReaderLayout.onStyleChange();
        }

        if (page != -1001 && uids != null) {
            // A style change that reports no typesetting change still forces retypesetting if any
            // visible chapter needs it.
            if (!isTypesettingDataChanged) {
                //字号、字体(非排布方式等)需要重新排版
                for (int uid : uids) {
                    if (mReaderCursor.isChapterNeedTypeSetting(uid)) {
                        isTypesettingDataChanged = true;
                        break;
                    }
                }
            }
            if (isTypesettingDataChanged) {
                if (mReaderLayout != null) {
                    mReaderLayout.clearPenNoteTurnPageData();
                }
                boolean isPositionChanged = true;
                // In horizontal layout with a style-change position already marked, the earlier
                // mark is kept instead of re-measuring from the screen.
                if (!mReaderCursor.isLayoutVertically() && mBookPosition.getStyleChangeCharPos() != Integer.MIN_VALUE) {
                    isPositionChanged = false;
                }
                if (isPositionChanged) {
                    CharPosition charPos = getFirstVisibleCharPos();
                    int uid = charPos.getChapterUid();
                    int position = mReaderCursor.uiPos2dataPosInChar(uid, charPos.getPosition());
                    // -1 means the on-screen position could not be mapped to data. The mark is
                    // then left as it was.
                    if (position != -1) {
                        mBookPosition.markStyleChangePos(uid, position);
                    }
                }
                // Converts the marked position back before retypesetting, so the chapters reopen
                // at that character.
                mBookPosition.convertFromStylePos();
                reTypeSettingChapters(uids, false);
            } else {
                boolean hasIllusChapter = false;
                for (int uid : uids) {
                    // Even without retypesetting, visible chapters that need payment force the
                    // page container to rebuild.
                    if (mReaderCursor.isChapterNeedPay(uid)) {
                        hasIllusChapter = true;
                        break;
                    }
                }
                if (hasIllusChapter) {
                    getPageContainer().notifyDataSetInvalidated();
                } else {
                    WRLog.log(Log.DEBUG, getTAG(), String.format("onStyleChange ignore bookId[%s] uids %s", mBookId, Arrays.toString(uids)));
                }
            }
        }
    }

    @Override
    public void onTranslateModeChanged(String bookId, boolean translate, boolean unsupportedLanguage, boolean needCachedUpdate) {
        WRLog.log(Log.DEBUG, getTAG(), "onTranslateModeChanged: " + mBookId + " " + bookId + " " + translate + " trial=" + unsupportedLanguage + " cacheUpdate=" + needCachedUpdate);
        // Posted to the main thread with no delay, because the change updates views.
        runOnMainThread(() -> applyTranslateModeChange(bookId, needCachedUpdate, translate, unsupportedLanguage), 0L);
    }

    @Override
    public void onUseCouponBuyDone(@Nullable PayOperation payOperation) {
        if (payOperation != null && payOperation.isSuccess()) {
            int[] uids = getPageContainer().getVisibleChapters();
            // With no visible chapters, the coupon purchase result is not applied to any chapter.
            if (uids != null) {
                ReaderActionHandler.payChapterFragment2(mActionHandler, uids, payOperation.getMap());
            }
        }
    }

    @Override
    public void pauseTTSHighlight(@NonNull TTSBag bag) {
        // Only book TTS bags for this same book trigger a redraw. All other bags are ignored.
        if (!(bag instanceof TTSBookBag)) {
            return;
        }

        TTSBookBag ttsBookBag = (TTSBookBag) bag;

        String bookId = ttsBookBag.getBookId();
        if (!bookId.equals(mBookId)) {
            return;
        }

        int chapterUid = ttsBookBag.getChapterUid();
        WRLog.log(Log.DEBUG, getTAG(), "pauseTTSHighlight, bookId:" + bookId + ", chapterUid:" + chapterUid);
        getPageContainer().reDrawChildren();
    }
}
