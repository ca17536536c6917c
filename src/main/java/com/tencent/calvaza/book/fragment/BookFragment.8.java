package com.tencent.calvaza.book.fragment;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.ReaderFragmentActivity;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.buscollect.WRBusCollect;
import com.tencent.calvaza.chapterservice.model.ChapterList;
import com.tencent.calvaza.chapterservice.model.ChapterService;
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
import com.tencent.calvaza.font.FontProvider;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface;
import com.tencent.calvaza.membercardservice.model.watcher.MemberCardWatcher;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.OfflineBook;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.model.OfflineServiceKt;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.pay.fragment.ChapterBuyFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.calvaza.reader.container.catalog.CatalogLayout;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.NoteViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentParser;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reader.segment.aidl.SegStub;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.util.ReaderCheck;
import com.tencent.calvaza.rxutil.TransformerShareTo;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher;
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.WRLog;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import moai.concurrent.Threads;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    private ChapterSegmenter mChapterSegmenter;
    protected BaseReaderLayout mReaderLayout;
    private ReviewViewModel mReviewViewModel;
    private NoteViewModel mNoteViewModel;

    private MyReviewViewModel mMyReviewViewModel;
    private BestBookMarkViewModel mBestBookMarkViewModel;
    private TranslateViewModel mTranslateViewModel;
    private VirtualPageViewModel mVirtualPageViewModel;
    private ReaderTipsViewModel mReaderTipsViewModel;

    @NonNull
    private WRReaderCursor mReaderCursor;

    @Override
    @NonNull
    public BasePageContainer getPageContainer() {
        return mReaderLayout.getPageContainer();
    }

    @Override
    @NonNull
    public WRReaderCursor getReaderCursor() {
        return mReaderCursor;
    }

    @Override
    @NonNull
    public PageViewActionDelegate getPageViewActionDelegate() {
        return mActionHandler;
    }

    protected ReadConfigInterface mConfig;

    private final AtomicBoolean mIsInit = new AtomicBoolean(false);

    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();

    @NotNull
    @Override
    protected String getTAG() {
        // The instance hash is added so log lines from separate reader fragments can be told
        // apart.
        return super.getTAG() + hashCode();
    }

    protected ThemeManager.ReaderType getThemeType() {
        return ThemeManager.ReaderType.Normal;
    }

    protected final Book mBook;
    protected String mBookId;

    protected final ReaderStorage storage;
    private final BookService bookService;
    private final ChapterService chapterService;

    private final PublishSubject<Long> mClearScreenOn = PublishSubject.create();

    private TimeRefreshWatcher mTimeRefreshWatcher;
    private TopStatusShowWatcher mTopStatusShowWatcher;

    /**
     * Layout is held back while the fragment transition animates and resumed in onAnimationEnd, so
     * these two calls must stay paired.
     */
    @Override
    protected void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        mReaderLayout.eatLayout();
    }

    @Override
    protected void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        mReaderLayout.resumeEatenLayout();
    }

    @NotNull
    @Override
    public <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError) {
        // Adapts the Kotlin callbacks to the Rx Action1 overload of the base class.
        return super.bindObservable(observable, (rx.functions.Action1<T>)new rx.functions.Action1<T>() {
            @Override
            public final void call(T param) {
                onNext.invoke(param);
            }
        }, (rx.functions.Action1<Throwable>)new rx.functions.Action1<Throwable>() {
            @Override
            public final void call(Throwable param) {
                onError.invoke(param);
            }
        });
    }

    private boolean isAfterDataSourceInited = false;

    @Override
    public void initDataSource() {
        // The flag is set first so checkInShelfStateChanged starts reporting from here on.
        isAfterDataSourceInited = true;
        // Asks Glide to release part of its memory cache before the reader sets up.
        Glide.get(getActivity()).trimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);

        Watchers.bind(mBookChapterGetWatcher, AndroidSchedulers.mainThread());
        Watchers.bind(mMemberCardWatcher, AndroidSchedulers.mainThread());
        Watchers.bind(mTimeRefreshWatcher, AndroidSchedulers.mainThread());
        Watchers.bind(mTopStatusShowWatcher, AndroidSchedulers.mainThread());

        // The reader is entered before the cursor is built, and the view models are created only
        // after initCursor.
        ReaderCheck.enterReader(mBookId);
        initCursor();
        initViewModel();
    }

    public void initEssential() {
        // getAndSet makes this block run at most once per fragment, however often or from however
        // many threads it is called.
        if (!mIsInit.getAndSet(true)) {
            WRLog.log(Log.INFO, getTAG(), "initEssential start");

            updateBookInfo(false);
            BookServiceKt.bookService().saveBookReadRecord(mBookId);
            refreshQueryBookInShelf();

            // Each new value pushed to mClearScreenOn restarts the two-minute wait, so
            // onClearScreenOn fires only after two minutes with no new value. The subscription
            // ends with the fragment's lifecycle.
            mClearScreenOn.debounce(2, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(time -> onClearScreenOn(time));

            WRLog.log(Log.INFO, getTAG(), "initEssentail end title:" + mBook.getTitle());
        }
    }

    /**
     * The segment service answers through a binder callback, so the relayout is posted to the main
     * thread. It runs only when the callback names the book shown here and that chapter's segment
     * file is already on disk.
     */
    protected void initSegmenter() {
        mChapterSegmenter = new ChapterSegmenter(new SegStub(new SegStub.Callback() {
            // relayout once the segment file of the current book is ready
            private void refresh(String bookId, int chapterUid) {
                boolean segmentFileExist = SegmentParser.isSegmentFileExist(mBookId, chapterUid);
                if (mBookId.equals(bookId) && segmentFileExist) {
                    Threads.runOnMainThread(() -> BookFragment.this.relayout(false));
                }
            }

            @Override
            public void segmentFinished(String bookId, int chapterUid) throws RemoteException {
                refresh(bookId, chapterUid);
            }

            @Override
            public void chapterLoadFinish(String bookId, int chapterUid) throws RemoteException {
            }
        }));
        mChapterSegmenter.setReaderCursor(mReaderCursor);
    }

    private MemberCardWatcher mMemberCardWatcher;
    private BookChapterGetWatcher mBookChapterGetWatcher;

    @Override
    public void bookDownloadProgress(String bookId, int type, int downloadProgress) {
        // Only type 1 reports for this book with a progress of 0 to 100 are shown, and only once
        // the layout exists.
        if (mBookId.equals(bookId)
                && type == 1
                && mReaderLayout != null
                && downloadProgress >= 0
                && downloadProgress <= 100) {
            // Progress that arrives after the book has left the offlining state is ignored.
            if (!OfflineServiceKt.offlineService().isOfflining(mBook.getOfflineStatus())) {
                return;
            }
            mReaderLayout.notifyCatalogFrameChanged();
            mReaderLayout.refreshOfflineDownload(downloadProgress);
        }
    }

    @Override
    public void bookFormatChange(@NotNull String bookId) {
        if (mBookId.equals(bookId)) {
            updateBook();
        }
    }


    @Override
    public void bookOfflineStatusChange(String bookId, int type, int offlineStatus, @Nullable OfflineBook offlineBook) {
        if (mBookId.equals(bookId) && type == 1) {
            // When every downloadable chapter is already downloaded (at least one), an offlining
            // status is not stored. The book keeps its previous status.
            if (offlineBook != null && (offlineBook.getDownloadedChapterCount() > 0
                    && offlineBook.getCanDownloadChapterCount() == offlineBook.getDownloadedChapterCount())) {
                if (OfflineServiceKt.offlineService().isOfflining(offlineStatus)) {
                    return;
                }
            }
            mBook.setOfflineStatus(offlineStatus);
            mReaderLayout.refreshOfflineStatus();
        }
    }

    /**
     * The background is recoloured first, then the layout switches theme and is laid out again
     * with the new colours.
     */
    @Override
    public void changeReaderTheme(int type) {
        /**
         * change reader background to adapter the selected theme
         */
        mReaderLayout.setBackgroundColor(ThemeManager.getInstance().getColorInTheme(type, 6));
        /**
         * relayout on the new theme
         */
        mReaderLayout.changeReaderTheme(type);
        relayout(false);
    }

    protected boolean checkCanUseTranslate() {
        return mTranslateViewModel.checkCanUseTranslate();
    }

    public Observable<Boolean> initCursorBackground() {
        // An existing cursor is kept and FALSE is emitted. Otherwise the cursor is built only when
        // the returned Observable is subscribed.
        if (mReaderCursor != null) {
            return Observable.just(Boolean.FALSE);
        }
        return Observable.fromCallable(() -> createCursorInBackground())
                .doOnError(e -> onInitCursorBackgroundError(e));
    }

    public Observable<ChapterList> loadChapterInfo() {
        // The list loads on a background scheduler. The mapping and the callbacks run on the main
        // thread. The chain is unsubscribed when the lifecycle ends.
        return chapterService.loadBookChapterList(mBookId)
                .subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(cli -> toChapterList(cli))
                .doOnNext(list -> onChapterListLoaded(list))
                .doOnError(e -> onLoadChapterInfoError(e));
    }

    @Override
    @NotNull
    protected CalvazaFragmentInjectInterface getImp() {
        return impl;
    }

    private boolean currentIsInShelf;

    protected void checkInShelfStateChanged(boolean isInShelf) {
        // Changes reported before initDataSource are dropped, and currentIsInShelf is not updated
        // by them. Since it starts false, the first true seen after init counts as a change.
        if (!isAfterDataSourceInited) {
            return;
        }
        if (currentIsInShelf != isInShelf) {
            currentIsInShelf = isInShelf;
            onInShelfStateChanged(isInShelf);
        }
    }


    @Override
    public void fullscreen(boolean fullscreen) {
        final Activity activity = getActivity();
        // Only a ReaderFragmentActivity is handled. On the e-ink launcher, only the top status bar
        // is toggled and the window is left alone. Otherwise the bars are hidden or shown only
        // when their current state differs.
        if (activity instanceof ReaderFragmentActivity) {
            if (ModuleContext.INSTANCE.isEinkLauncher()) {
                Watchers.of(TopStatusShowWatcher.class).showTopStatus(!fullscreen, false);
            } else if (fullscreen) {
                changeToFullScreen(activity.getWindow());
                if (mActionHandler.isActionBarShow()) {
                    mReaderLayout.hideActionBar();
                }
            } else {
                changeToNotFullScreen(activity.getWindow());
                if (!mActionHandler.isActionBarShow()) {
                    mReaderLayout.showTopBarAndFootBar();
                }
            }
        }
    }

    /**
     * 不恢复进度
     */
    public void disableRestoreProgress() {
        mConfig.setRestoreProgressWhenEnterReader(false);
        mConfig.setRestoreProgressWhenEnterBackground(false);
    }

    protected void logChoosedFont() {
        final String fontName = storage.getSetting().getFontName();
        FontProvider fontProvider = FontRepo.INSTANCE.getFontProvider(fontName);
        if (fontProvider != null) {
            final String name = fontProvider.getFontInfo().getName();
            // Known bundled font files each report to their own KV key. Any other font is logged
            // with its display name instead.
            switch (name) {
                case "FZShengShiKaiShu.ttf":
                    KVLog.FontChoosed.Font_ShengshiKaishu.report();
                    break;
                case "FZLanTingYuan.ttf":
                    KVLog.FontChoosed.Font_LantingYuan.report();
                    break;
                case "FZOuDieZhengKai.ttf":
                    KVLog.FontChoosed.Font_OudieZhengkai.report();
                    break;
                case "FZJuZhenXinFang.ttf":
                    KVLog.FontChoosed.Font_JuzhenXinfang.report();
                    break;
                case "fang_zheng_song_san_jian_ti.ttf":
                    KVLog.FontChoosed.Font_FangzhengSongsan.report();
                    break;
                case "FZYouSJJW_509R_1.ttf":
                    KVLog.FontChoosed.Font_FangzhengYousong.report();
                    break;
                case "CEJK03-W04.ttf":
                    KVLog.FontChoosed.Font_TsangerJinkai.report();
                    break;
                case "source_han_sans_cn_regular.ttf":
                    KVLog.FontChoosed.Font_SourceHanSans.report();
                    break;
                case "TsangerYunHei-W04.ttf":
                    KVLog.FontChoosed.Font_TsangerYunhei.report();
                    break;
                default:
                    String fontDisplayName = fontProvider.getFontInfo().getDisplayText();
                    // A null display text falls back to its string resource. A resource id of 0
                    // means there is none, and the font is not logged.
                    if (fontDisplayName == null && fontProvider.getFontInfo().getDisplayTextResId() != 0) {
                        fontDisplayName = getContext().getString(fontProvider.getFontInfo().getDisplayTextResId());
                    }
                    if (fontDisplayName != null) {
                        WRBusCollect.INSTANCE.logFontSelect(name, fontDisplayName);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reacting only at the end of a gesture calls keepScreenOn once per touch instead of once
        // per move event. The event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            keepScreenOn();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each view model is used only if it was created, and the observers are tied to the view
        // lifecycle.
        if (mReaderTipsViewModel != null) {
            mReaderTipsViewModel.getIncentiveInfoLiveData()
                    .observe(getViewLifecycleOwner(), readerTips -> onReaderTipsLoaded(readerTips));
            mReaderTipsViewModel.loadReaderTips(mBookId, "reader");
        }
        if (mVirtualPageViewModel != null) {
            mVirtualPageViewModel.isAutoPayChecked()
                    .observe(getViewLifecycleOwner(), isChecked -> onAutoPayCheckedChanged(isChecked));
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Request 1 means a return from the catalog. Notes, visible chapters and the page
        // container are all refreshed, because their contents may have changed there.
        if (requestCode == 1) {
            // back from the catalog
            mReaderLayout.notifyDataSetChanged();
            mReaderLayout.cancelSelectionAndReviewContentView();
            runOnVisibleUids(uid -> refreshVisibleUid(uid));
            mNoteViewModel.setDirty();
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
        } else if (requestCode == 2) {
            // back from the read config, possibly asking to pay for chapters
            if (resultCode != ChapterBuyFragment.RESULT_CODE_ASK_TO_PAY_CHAPTERS || data == null
                    || data.getIntArrayExtra("chapters") == null) {
                return;
            }
            int[] chapterUids = data.getIntArrayExtra("chapters");
            float totalPrice = data.getFloatExtra("totalPrice", 0);
            int totalNum = data.getIntExtra("chapterCount", 0);
            boolean buyAll = data.getBooleanExtra("buyall", false);

            // An empty chapter array also asks for no payment.
            if (chapterUids.length == 0) {
                return;
            }
            ReaderActionHandler.askToPayChapters(mActionHandler, mBook, chapterUids, totalPrice, totalNum, buyAll);
        } else if (requestCode == 3) {
            // back from the best bookmark list
            if (resultCode != -1 || data == null) {
                return;
            }
            String bookMarkId = data.getStringExtra("click_bookmark_id");
            RangedBestMarkContent rangedBestMarkContent = mBestBookMarkViewModel.getCacheBestBookMarkById(bookMarkId, true);
            if (rangedBestMarkContent != null) {
                // The translate mode is matched to the bookmark before turning to its line, so the
                // cursor jump uses the right text.
                CatalogLayout.Companion.checkChangeToTranslate(rangedBestMarkContent, mReaderCursor, new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        return mActionHandler.checkCanUseTranslate();
                    }
                });
                turnToBestMarkLine(rangedBestMarkContent);
                mReaderLayout.showBestMarkFootBar(bookMarkId,
                        mBestBookMarkViewModel.getCacheBestBookMark(false));
            }
            // The action bar is hidden whenever an OK result arrives, even when the bookmark id is
            // not found in the cache.
            mReaderLayout.hideActionBar();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void networkReviewAdd(@NonNull String bookId, @NonNull Review review,
            @Nullable String oldLocalId) {
        // The note list is marked dirty even when the chapter uid fails to parse below. Only the
        // chapter refresh is skipped.
        mNoteViewModel.setDirty();
        try {
            // The review's chapter uid is a string. A non-numeric value is logged and the
            // per-chapter refresh is skipped.
            int chapterUid = Integer.parseInt(review.getChapterUid());
            mReviewViewModel.refreshChapterData(chapterUid);
            mMyReviewViewModel.refreshChapterData(chapterUid);
        } catch (NumberFormatException e) {
            WRLog.log(Log.INFO, getTAG(),
                    "networkReviewAdd chapterUid error :" + review.getChapterUid());
        }
    }

    @Override
    public void localReviewAdd(@NotNull Review review, @Nullable String oldLocalId) {
        // A toast is shown only for non-pencil notes.
        if (review.getPencilNote() == null) {
            //笔记是铅笔时，不弹窗提示
            Toasts.INSTANCE.s(getResources().getString(com.tencent.calvaza.eink.R.string.review_write_suc));
        }
        mNoteViewModel.setDirty();
        mMyReviewViewModel.setDirty();
        // A chapter uid that cannot be parsed is ignored without logging. The dirty flags above
        // are already set.
        try {
            int chapterUid = Integer.parseInt(review.getChapterUid());
            mMyReviewViewModel.refreshChapterData(chapterUid);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onAddedShelf(@NonNull List<String> successIds, @NonNull List<String> bindIds) {
        refreshQueryBookInShelf();
        mReaderLayout.notifyActionFrameTopBarChanged();
        mReaderLayout.getPageContainer().notifyDataSetInvalidated();
    }

    /**
     * Both ends of the inclusive data range are converted to UI character positions in chapter
     * uid, then checked against the screen. A null range counts as not on screen.
     */
    public boolean isHtmlPositionInScreen(IntRange range, int uid) {
        if (range == null) {
            return false;
        }
        int start = mReaderCursor.dataPos2UiPosInChar(uid, range.getFirst());
        int end = mReaderCursor.dataPos2UiPosInChar(uid, range.getLast());
        return isCharPositionInScreen(new IntRange(start, end), uid);
    }

    @NonNull
    protected Observable<android.util.Pair<Book, BookExtra>> loadBookInfo() {
        // The share key combines this instance's hash with the book id, so it differs per fragment
        // and per book.
        return BookServiceKt.bookService().loadBookInfoWithGift(mBook)
                .compose(new TransformerShareTo<>(hashCode() + mBookId))
                .map(book -> toBookInfoPair(book));
    }

    @NonNull
    public String getBookId() {
        return mBookId;
    }

    protected int getPageContainerRealScrollY() {
        return mReaderLayout.getPageContainer().getScrollY();
    }
}
