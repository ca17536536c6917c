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
import android.view.View;
import android.view.WindowManager;
import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.util.AccountManagerKt;
import com.tencent.calvaza.accountservice.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.appservice.domain.InfiniteConsumeLogItem;
import com.tencent.calvaza.appservice.model.AppServiceKt;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.chapter.domain.LoadingProgress;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.pay.fragment.MemberShipPresenterKt;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData;
import com.tencent.calvaza.util.rxutilies.TransformerOnce;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.util.CommonKotlinExpandKt;
import java.util.ArrayList;
import moai.core.utilities.structure.Size;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import androidx.annotation.Nullable;
import com.alibaba.fastjson.JSON;
import com.tencent.calvaza.book.domain.ChapterNeedPayError;
import com.tencent.calvaza.book.domain.ReaderTips;
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.ContentSearchImpl;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reportservice.model.ReportServiceKt;
import retrofit2.HttpException;
import com.tencent.calvaza.account.AppSettingManager;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.util.ArrayUtils;
import com.tencent.calvaza.util.rxutilies.OnceInRunning;
import android.content.DialogInterface;
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo;
import com.tencent.calvaza.book.model.DownloadProcessException;
import com.tencent.calvaza.bookdownloadservice.exception.BookVersionUpdateException;
import com.tencent.calvaza.bookdownloadservice.exception.WxExpiredAutoBuyFailedException;
import com.tencent.calvaza.chapter.domain.ChapterListInterface;
import com.tencent.calvaza.chapter.domain.Loading;
import com.tencent.calvaza.chapterservice.model.ChapterList;
import com.tencent.calvaza.commonexception.BookSoldoutException;
import com.tencent.calvaza.kolreviewservice.model.KOLReviewService;
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo;
import com.tencent.calvaza.membercardservice.domain.MemberCardInfo;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.qr.fragment.QRMemCardDialogFragment;
import moai.core.utilities.appstate.AppStatuses;
import rx.Subscriber;
import rx.functions.Func1;
import com.tencent.calvaza.book.domain.ReaderTranslateTrialStatus;
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface;
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface;
import com.tencent.calvaza.commonexception.ChapterFileException;
import com.tencent.calvaza.kvDomain.generate.KVAutoRead;
import com.tencent.calvaza.membership.fragment.MemberShipDialogOperation;
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.reader.container.view.ReaderSearchView;
import com.tencent.calvaza.reader.cursor.WRQuoteReaderCursor;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.scheduler.WRSchedulersKt;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;
import com.tencent.calvaza.translate.TraditionalErrorCheck;
import com.tencent.calvaza.util.RepaintInfo;
import com.tencent.calvaza.util.ScreenRepaintHelper;
import java.util.Arrays;
import moai.core.utilities.string.StringExtention;
import rx.functions.Action1;
import com.tencent.calvaza.buscollect.BusLog;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
import com.tencent.calvaza.model.customize.MemberCardSummary;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.view.WriteReviewPopup;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.toastutil.Toasts;
import java.util.concurrent.Callable;
import rx.functions.Func2;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.animation.Animation;
import androidx.annotation.NonNull;
import com.bumptech.glide.Glide;
import com.tencent.calvaza.ReaderFragmentActivity;
import com.tencent.calvaza.buscollect.WRBusCollect;
import com.tencent.calvaza.font.FontProvider;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface;
import com.tencent.calvaza.model.domain.OfflineBook;
import com.tencent.calvaza.offlineservice.model.OfflineServiceKt;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.pay.fragment.ChapterBuyFragment;
import com.tencent.calvaza.reader.container.catalog.CatalogLayout;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.segment.SegmentParser;
import com.tencent.calvaza.reader.segment.aidl.SegStub;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.util.ReaderCheck;
import moai.rx.TransformerShareTo;
import kotlin.jvm.functions.Function1;
import moai.concurrent.Threads;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.cleaner.Storages;
import com.tencent.calvaza.home.fragment.HomeFragment;
import com.tencent.calvaza.pay.model.PayOperation;
import com.tencent.calvaza.reader.container.pageview.ErrorPageView;
import com.tencent.calvaza.reader.container.pageview.PageViewInf;
import com.tencent.calvaza.reader.container.readerLayout.OnlyReadReaderLayout;
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout;
import com.tencent.calvaza.reader.plugin.PluginLifecycle;
import com.tencent.calvaza.tts.TTSSetting;
import com.tencent.calvaza.tts.model.TTSBag;
import com.tencent.calvaza.tts.model.TTSBookBag;
import com.qmuiteam.qmui.widget.dialog.QMUIBaseDialog;
import com.tencent.calvaza.commonwatcher.ReaderLifecycle;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.layout.PaintManager;
import rx.subscriptions.CompositeSubscription;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.model.customize.ShortTimeRead;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType;
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType;
import android.app.Application;
import android.net.Uri;
import android.util.SparseArray;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForChapterFragment;
import com.tencent.calvaza.payservice.domain.AutoBuyType;
import com.tencent.calvaza.payservice.model.PayService;
import com.tencent.calvaza.util.UIUtil;
import java.io.File;
import java.util.HashMap;
import com.google.common.collect.Range;
import com.tencent.calvaza.pay.util.BalanceSyncer;
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult;
import androidx.fragment.app.Fragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.calvaza.follow.FollowUIHelper;
import com.tencent.calvaza.followservice.model.FollowServiceKt;
import com.tencent.calvaza.model.domain.ChapterFakeReview;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.offline.model.OfflineDownload;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment;
import com.tencent.calvaza.pay.fragment.BookTrailBookFragment;
import com.tencent.calvaza.qr.fragment.QRRechargeDialogFragment;
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher;
import com.tencent.calvaza.util.rxutilies.UserCancelLoginException;
import moai.core.utilities.Maths;
import com.tencent.calvaza.bookshelf.ShelfUIHelper;
import com.tencent.calvaza.eink.R;
import android.content.ActivityNotFoundException;
import com.tencent.calvaza.audio.WRAudioUtils;
import com.tencent.calvaza.audio.context.AudioPlayService;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.ds.player.WHPlayerTipsData;
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.lecture.tools.play.TTSPlay;
import com.tencent.calvaza.noteservice.actioin.RangeParseAction;
import com.tencent.calvaza.noteservice.domain.BookMarkNote;
import com.tencent.calvaza.noteservice.domain.ReviewNote;
import com.tencent.calvaza.noteservice.model.NoteServiceKt;
import com.tencent.calvaza.scheme.SchemeHandler;
import moai.feature.Features;
import androidx.fragment.app.FragmentActivity;
import com.tencent.calvaza.ds.book.ReadBookService;
import com.tencent.calvaza.feature.book.FeatureShowAutoBuyDialog;
import com.tencent.calvaza.model.domain.Comment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForWholeBookFragment;
import com.tencent.calvaza.reader.container.delegate.PayAction;
import com.tencent.calvaza.readingstatservice.model.ReadingStatServiceKt;
import java.util.Date;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.calvaza.bookservice.domain.ContentSearchResult;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.reader.cursor.WRReaderCursorKt;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.tts.TTSPlayer;
import com.tencent.calvaza.ui.ImageViewerFragment;
import android.widget.RelativeLayout;
import androidx.lifecycle.ViewModelProvider;
import com.tencent.calvaza.reader.container.delegate.PageViewAction;
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction;
import com.tencent.calvaza.reader.container.extra.BookmarkAction;
import com.tencent.calvaza.reader.container.extra.KOLReviewAction;
import com.tencent.calvaza.reader.container.extra.LastPageAction;
import com.tencent.calvaza.reader.container.extra.MyReviewAction;
import com.tencent.calvaza.reader.container.extra.NoteAction;
import com.tencent.calvaza.reader.container.extra.RecommendAction;
import com.tencent.calvaza.reader.container.extra.ReferenceAction;
import com.tencent.calvaza.reader.container.extra.ReviewAction;
import com.tencent.calvaza.reader.cursor.CursorDelegate;
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction;
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin;
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData;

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
    protected String mQuoteRange;
    private String mQuoteVid;
    protected int mQuoteChapterUid;
    private String mQuoteBestMarkId;
    protected final BookExtra mBookExtra;
    private final AtomicBoolean mIsInit = new AtomicBoolean(false);
    private BookFrom bookFrom;
    private boolean chapterListChanged = false;
    protected final Book mBook;
    protected ReadConfigInterface mConfig;
    protected WRReaderCursor mReaderCursor;
    private MemberShipPresenter mMemberShipPresenter;
    protected UnderlineViewModel mUnderlineViewModel;
    protected MyReviewViewModel mMyReviewViewModel;
    protected ReviewViewModel mReviewViewModel;
    protected TranslateViewModel mTranslateViewModel;
    protected RecommendViewModel mRecommendViewModel;
    protected VirtualPageViewModel mVirtualPageViewModel;
    protected BestBookMarkViewModel mBestBookMarkViewModel;
    protected BookReferenceViewModel mBookReferenceViewModel;
    protected ReaderTipsViewModel mReaderTipsViewModel;

    protected BaseReaderLayout mReaderLayout;
    protected NoteViewModel mNoteViewModel;
    private InviteLockEvent mInviteLockEvent;
    protected LastPageViewModel mLastPageViewModel;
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
    protected QuickJumpRecord mQuickJumpRecord;
    private QMUITipDialog mTipDialog;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    private ProgressReportStrategy progressReporter;
    protected WRDataFuture<Boolean> inMyShelf;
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
    protected final PublishSubject<Long> mClearScreenOn = PublishSubject.create();
    protected boolean mAutoLockScreen;
    protected IntRange lastHighlight = null;
    protected int lastHighlightChapterUid = Integer.MIN_VALUE;
    private AutoRead mAutoRead;
    private ContentSearch mContentSearch;
    private ChapterSegmenter mChapterSegmenter;
    private InfiniteResult mInfiniteResult;
    protected final BookPosition mBookPosition;
    private boolean isAfterDataSourceInited = false;
    protected boolean callPopBackStack = false;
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
     * Free reading came or went with the member card: the cached pay state of the pages no longer
     * holds, so it is dropped and the book's pay info taken anew. The caller relayouts.
     */
    private void afterFreeReadingChanged() {
        mReaderCursor.clearAllPagePayInfo();
        if (mReaderCursor instanceof WRBookReaderCursor) {
            ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
        }
        mReaderCursor.clearChapterInfo();
        preloadNextChapterSet.clear();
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
                    .subscribe(unit -> resetCallPopBackStack(unit));
        }
    }

    private void resetCallPopBackStack(Unit unused) {
        callPopBackStack = false;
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
        Observable.fromCallable(() -> isNotInShelfUnitChapters())
                .filter(c -> negateBoolean(c))
                .flatMap(c -> autoBuyFreeChapterObs(c))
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
                .doOnSubscribe(() -> logDownloadBeforeSend(uid))
                .subscribe(r -> {
                    setChapterLoadingState(uid, r);
                }, r -> {
                    handleChapterDownloadError(uid, r);
                }, () -> {
                    onChapterDownloadComplete(uid, content);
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
                .flatMap(this::onBookInfoLoadedForDownload)
                .flatMap(chapters -> checkChapterAndRequestProgress(uid, chapters))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(progress -> onIntermediateProgress(uid, progress))
                .flatMap(progressInfo -> loadOrRetypesetChapter(uid, content, progressInfo));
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
                new BookFragment$12(this), (e) -> {
                    onGetProgressError(i, e);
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
                    showMemberCardDialog(it);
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

    private void initProgressReporter() {
        progressReporter = new ProgressReportStrategy(mConfig, mReaderCursor, mActionHandler, mReaderLayout, mAutoRead);
    }

    protected void initPageAdapter() {
        final ReaderSettingInterface setting = storage.getSetting();
        mReaderLayout.getPageContainer().initAdapter(
                mReaderCursor, setting.getPageWidth(), setting.getPageHeight(), mConfig,
                new BasePageContainer.OnPageInfoChanged() {
                    private int oldChapterIdx = Integer.MIN_VALUE;
                    private Set<Integer> unloadChapterUid = new HashSet<>();
                    private ScreenGCCounter mGCCounter = new ScreenGCCounter();

                    // Starts a download or a re-typesetting for the chapter and returns true only
                    // if one of them was started. A chapter is handled at most once per
                    // consecutive call, since anything listed in oldChapterUids is skipped.
                    private boolean checkChapterLoad(final int chapterUid) {
                        boolean isNeedDownLoadMe = getReaderCursor().isChapterNeedDownload(chapterUid);
                        boolean isChapterNeedTypeSetting = getReaderCursor().isChapterNeedTypeSetting(chapterUid) &&
                                isChapterCanReTypeSetting(chapterUid);

                        boolean hasAddUnLoadUidCheck = false;
                        getTAG();
                        // Integer.MIN_VALUE + 1 and virtual page uids are never loaded.
                        if (chapterUid != -2147483647 && !oldChapterUids.contains(chapterUid) && !VirtualPage.Companion.isVirtualUid(chapterUid)) {
                            WRLog.log(Log.INFO, getTAG(), "onPageInfoChanged isChapterNeedDownload:" + isNeedDownLoadMe + " isChapterNeedTypeSetting:" + isChapterNeedTypeSetting + " chapterUid:" + chapterUid);
                            if (isNeedDownLoadMe) {
                                if (checkLoadChapter(chapterUid)) {
                                    downloadChapter(chapterUid);
                                    hasAddUnLoadUidCheck = true;
                                }
                            } else if (isChapterNeedTypeSetting) {
                                reTypeSettingWithVisibleCheck(chapterUid);
                                hasAddUnLoadUidCheck = true;
                            }

                            // The segmenter only drops the first chapter from the previous call's
                            // list.
                            if (oldChapterUids.size() > 0) {
                                mChapterSegmenter.unloadChapter(oldChapterUids.get(0));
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
                            if (lastCheckChapterChangeUid != chapterUid) {
                                chapterChanged(chapterUid);
                            }
                        } else {
                            // Top tips and next-chapter type setting are checked at most once per
                            // chapter in a row.
                            if (lastCheckReaderTipsChapterUid != chapterUid) {
                                checkReaderTopTips(getReaderCursor().getChapterBatch(chapterUid));
                                checkTypeSettingNextChapter(chapterUid);
                            }
                        }
                        return hasAddUnLoadUidCheck;
                    }

                    // The book is relaid out only on the change from free reading to not free; the
                    // current state is stored on every call.
                    private void checkMemberShipExpired() {
                        Boolean canFreeReadNow = MemberShipPresenter.Companion.canBookFreeReading(mBook, mBookExtra);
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
                        int chapterUid = mBookPosition.getChapterUid();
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
                            mBookPosition.convertFormPos(-2, 0);
                            return;
                        }

                        int visiableDataChapterUid = getReaderCursor().getChapterUidByPage(uiPageNumCache);
                        int firstDataChapterUid = mReaderLayout.getPageContainer().getFirstChapterUid();
                        int lastDataChapterUid = mReaderLayout.getPageContainer().getLastChapterUid();
                        // The visible chapter is always segmented; in multi-page layouts the first
                        // shown chapter can differ, so it is segmented too, but only once when
                        // both are the same.
                        mChapterSegmenter.segment(visiableDataChapterUid);
                        if (firstDataChapterUid != visiableDataChapterUid) {
                            mChapterSegmenter.segment(firstDataChapterUid);
                        }
                        WRLog.log(Log.INFO, getTAG(), String.format("onPageInfoChanged: uid[%d,%d],page[%d],oldUid[%s],userAction=[%d]",
                                chapterUid, visiableDataChapterUid, uiPageNumCache, ArrayUtils.printArray(oldChapterUids),userAction?1:0));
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
                                && WRReaderCursorImpl.isRealChapterUid(mBookPosition.getChapterUid())
                                && mConfig.getNeedReportProgress()
                                && mBookPosition.getUserActionPos()
                                && !getReaderCursor().isChapterCanRead(mBookPosition.getChapterUid())
                                && (lastVirtualPage == VirtualPage.PAY
                                || lastVirtualPage == VirtualPage.ERROR
                                || lastVirtualPage == VirtualPage.LOADING)
                                ) {
                            progressReporter.recordPayProgress(mBookPosition);
                        }
                        if (userAction) {
                            mTurnPageUserAction = true;
                            mBookPosition.resetSupportPos();
                            // The pending jump position is kept while the last chapter is still on
                            // an error, loading or pay page or the visible chapter still needs
                            // type setting; in every other case a user page turn clears it.
                            if (visiableDataChapterUid != mBookPosition.getChapterUid() && getReaderCursor().isChapterCanRead(lastDataChapterUid)) {
                                mBookPosition.resetJumpPos();
                            } else if (lastVirtualPage == VirtualPage.ERROR
                                    || lastVirtualPage == VirtualPage.LOADING
                                    || lastVirtualPage == VirtualPage.PAY
                                    || getReaderCursor().isChapterNeedTypeSetting(visiableDataChapterUid)) {

                            } else {
                                mBookPosition.resetJumpPos();
                            }
                            mReaderLayout.displayProgressSyncing(false);
                        }
                        showReadProgressAlarm();
                        pageInfoChanged(firstDataChapterUid);
                        // Virtual pages such as the cover or loading placeholders never overwrite
                        // the saved reading position.
                        if (WRReaderCursorImpl.isRealChapterUid(visiableDataChapterUid)) {
                            mBookPosition.recordReadingPosition(visiableDataChapterUid,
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
                        if (!oldChapterUids.contains(visiableDataChapterUid) &&
                                userAction && chapterIndex != null && !chapterIndex.isReady() &&
                                chapterIndex.getSequence() + 1 == lastIdx &&
                                getReaderCursor().isChapterCanRead(visiableDataChapterUid)) {
                            mBookPosition.markJumpToChapterLastPage(visiableDataChapterUid);
                        }

                        if (chapterIndex != null) {
                            oldChapterIdx = chapterIndex.getSequence();
                        }

                        // This must run before oldChapterUids is cleared: checkChapterLoad skips
                        // any chapter whose load was already started on the previous call, which
                        // stops repeated download or type-setting requests while paging inside the
                        // same chapter.
                        boolean hasAddUid = checkChapterLoad(visiableDataChapterUid);

                        // After the clear the list holds only the chapters whose load this call
                        // started, so the next call can skip them.
                        oldChapterUids.clear();
                        if (mReaderLayout.getPageContainer().getShowMultiPage()) {
                            boolean notLoadFirstDataUid = WRReaderCursorImpl.isRealChapterUid(firstDataChapterUid)
                                    && firstDataChapterUid != visiableDataChapterUid;
                            if (notLoadFirstDataUid && checkChapterLoad(firstDataChapterUid)) {
                                oldChapterUids.add(firstDataChapterUid);
                            }
                        }
                        if (hasAddUid) {
                            oldChapterUids.add(visiableDataChapterUid);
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
                                mBookPosition.getChapterUid(), realChapterUid, pageNum,
                                ArrayUtils.printArray(oldChapterUids), userAction,
                                isDoublePageLayout);

                        progressReporter.turnPage(pageNum, isDoublePageLayout);
                        // The quick-jump record and its prompt are only updated while visible
                        // pages exist.
                        if (getPageContainer().getVisiblePages() != null) {
                            mQuickJumpRecord.turnPage(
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

                        if (mSearchChapterUid != Integer.MIN_VALUE) {
                            int highlightPage = getReaderCursor()
                                    .getPageWithChapterAtPosition(new BookPosition(mSearchChapterUid, mSearchTipCharPos));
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

    /**
     * A chapterUid of -1 does nothing. Every other case clears the loading flag and records the
     * failure kind on the cursor, so the page container can redraw the matching page.
     */
    private void handleChapterDownloadError(int chapterUid, Throwable e) {
        if (chapterUid != -1) {
            mReaderCursor.setChapterLoading(chapterUid, false);
            mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(chapterUid);
            if (e instanceof NeedPayException) {
                mReaderCursor.clearChapterFailedToLoad(chapterUid);
                // The |= keeps a change already flagged by checkChapterAndRequestProgress instead
                // of overwriting it with false.
                chapterListChanged |= handleNeedPayError((NeedPayException) e);
            } else if (e instanceof BookSoldoutException) {
                // Only real chapter uids get their failure count cleared, while the sold-out
                // counter is bumped for any uid.
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.clearChapterFailedToLoad(chapterUid);
                }
                mReaderCursor.incChapterUidSoldOut(chapterUid);
                getPageContainer().notifyDataSetInvalidated();
            } else if (e instanceof BookVersionUpdateException) {
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.incCountOfChapterFailedToLoad(chapterUid);
                }
                getPageContainer().notifyDataSetInvalidated();
            } else if (e instanceof WxExpiredAutoBuyFailedException) {
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid);
                }
                getPageContainer().notifyDataSetInvalidated();
            } else {
                WRLog.log(Log.DEBUG, getTAG(), "downloadChapters:" + e.getMessage());
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid) &&
                        (!BookHelper.INSTANCE.isUploadedBook(mBookId) || mReaderCursor.isChapterNeedDownload(chapterUid))) {
                    Chapter chapter = mReaderCursor.getChapter(chapterUid);
                    // When offline and the chapter cannot be read, it is shown as a pay page
                    // instead of a retryable failure. A buy-unit book shows the whole-book price;
                    // otherwise the chapter price is shown.
                    if (!NetworkUtil.INSTANCE.isNetworkConnected() &&
                            chapter != null && !mReaderCursor.isChapterCanReadNew(chapter.getChapterUid())) {
                        mReaderCursor.clearChapterFailedToLoad(chapterUid);
                        mReaderCursor.setChapterLoading(chapterUid, false);
                        if (!BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                            ChapterNeedPayInfo info = new ChapterNeedPayInfo();
                            info.setPrice(chapter.getPrice());
                            mReaderCursor.setChapterNeedPayInfo(chapterUid, info);
                        }else {
                            ChapterNeedPayInfo info = new ChapterNeedPayInfo();
                            info.setPrice(mBook.getPrice());
                            mReaderCursor.setChapterNeedPayInfo(chapterUid, info);
                        }
                        restoreProgress = false;
                    } else {
                        mReaderCursor.incCountOfChapterFailedToLoad(chapterUid);
                    }
                }
                getPageContainer().notifyDataSetInvalidated();
            }
            WRLog.log(Log.ERROR, getTAG(), "doDownload err:" + e +
                    ", chapterListChanged:" + chapterListChanged +
                    "; " + chapterUid);
            // The flag is reset before relayout so that a later error does not relayout again for
            // the same change.
            if (chapterListChanged) {
                chapterListChanged = false;
                relayout(true);
            } else {
                mReaderLayout.notifyProgressTableStateChanged();
            }
        }
    }

    private void onChapterDownloadComplete(int chapterUid, String[] vids) {
        if (!isAttachedToActivity()) {
            return;
        }
        WRLog.log(Log.INFO, getTAG(), "doDownload complete:" + chapterUid);
        // The -2147483647 loading flag is always cleared. The given uid is cleared only when it is
        // neither that value nor -1.
        mReaderCursor.setChapterLoading(-2147483647, false);
        if (chapterUid != -2147483647 &&
                chapterUid != -1) {
            mReaderCursor.setChapterLoading(chapterUid, false);
        }

        // vids is a one-slot holder that loadOrRetypesetChapter fills; a non-null entry means the
        // quoted vid was used in only-read mode, which needs a full relayout rather than a
        // paid-flag update.
        if (vids[0] != null) {
            WRLog.log(Log.INFO, getTAG(), String.format("downloadChapter bookId[%s], Uid[%d], onlyread mode", mBookId, chapterUid));
            relayout(false);
        } else {
            updatePaidFlag(chapterUid);
        }

        // Retypesetting runs in both branches above.
        reTypeSettingChapters(new int[]{chapterUid}, true);
    }

    /**
     * pair is null when the book detail failed to load, and the download still continues. The
     * chapter list is loaded only until one load completes; an error leaves the flag false, so the
     * next call tries again.
     */
    private Observable<ChapterList> onBookInfoLoadedForDownload(android.util.Pair pair) {
        if (pair != null) {
            updateBookInfo((Book) pair.first, (BookExtra) pair.second, false);
            if (mReaderCursor instanceof WRBookReaderCursor) {
                ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
            }
            WRLog.log(Log.DEBUG, getTAG(), "load book detail succ:" +
                    mBook.getBookId() + "," + mBook.getTitle() + " isChapterListLoaded:" + isChapterListLoaded);
        } else {
            WRLog.log(Log.DEBUG, getTAG(), "load book detail fail, but download:" +
                    mBook.getBookId() + "," + mBook.getTitle() + " isChapterListLoaded:" + isChapterListLoaded);
        }

        if (!isChapterListLoaded) {
            return loadChapterInfo().doOnCompleted(() -> BookFragment.this.markChapterListLoaded());
        }
        return Observable.just(null);
    }

    private void markChapterListLoaded() {
        isChapterListLoaded = true;
    }

    /**
     * chapterUids is a two-slot in/out holder, and both slots are overwritten with the resolved
     * uid. An unknown uid falls back to the first chapter, and the saved position moves only when
     * that uid was the saved one. If even the first chapter is missing, a DownloadProcessException
     * ends the stream through onError.
     */
    private Observable<ProgressInfo> checkChapterAndRequestProgress(int[] chapterUids, ChapterList chapterList) {
        Chapter chapterBatch = mReaderCursor.getChapterBatch(chapterUids[0]);
        if (chapterBatch == null) {
            String msg = String.format("fChapterUid invalid  bookId[%s], uid[%d], mPos[%s]",
                    mBookId, chapterUids[0], mBookPosition.toString());
            WRLog.assertLog(getTAG(), msg, new DownloadProcessException(msg));

            chapterBatch = mReaderCursor.getFirstChapter();
            if (chapterBatch != null && chapterUids[0] == mBookPosition.getChapterUid()) {
                mBookPosition.convertFromChapter(chapterBatch);
            }
        }
        if (chapterBatch != null) {
            chapterUids[0] = chapterBatch.getChapterUid();
            chapterUids[1] = chapterBatch.getChapterUid();
        }
        // A non-null chapterList means the list was refreshed; handleChapterDownloadError
        // relayouts on this flag.
        if (chapterList != null) {
            chapterListChanged = true;
        }
        if (chapterBatch == null) {
            WRLog.log(Log.ERROR, getTAG(), String.format("chapterInfo cannot getChapter bookId[%s], uid[%d]",
                    mBookId, chapterUids[0]));
            throw new DownloadProcessException("chapterInfo");
        }
        // When progress is not requested, a single null is emitted so that downstream always
        // receives one item.
        if (checkRequestProgress()) {
            WRLog.log(Log.INFO, getTAG(), String.format("GetBookProgress bookId[%s], uid[%d]", mBookId, mBookPosition.getChapterUid()));

            return ReportServiceKt.reportService().getProgress(mBookId);
        } else {
            WRLog.log(Log.INFO, getTAG(), String.format("no_GetBookProgress bookId[%s], uid[%d]", mBookId, mBookPosition.getChapterUid()));
            return Observable.just(null);
        }
    }

    private void onDownloadProgressRestored(int page, Integer integer) {
        WRLog.log(Log.INFO, getTAG(), "downloadChapter after progress bookId[%s], chapterPos(%s), page[%d,%d]", mBookId, mBookPosition.toString(), page, integer);
        downloadRestoreProgress = false;
    }

    /**
     * Applies server progress. An empty chapter list is synced and the cursor reloaded first, so
     * getChapterBatch can find the server's chapter. A null progress stops here. A server chapter
     * unknown locally is logged and ignored, which keeps the local position.
     */
    private void onIntermediateProgress(int[] chapterUids, ProgressInfo progressInfo) {
        if (CommonKotlinExpandKt.isEmpty(mReaderCursor.chapters())) {
            chapterService.syncChapterList(mBookId);
            reloadCursor(false);
        }
        if (progressInfo == null) {
            return;
        }
        WRLog.log(Log.INFO, getTAG(), "intermediatesProgress bookId[%s], new[%d,%d], oldPos[%s] chapterSize[%d]", mBookId, progressInfo.getChapterUid(), progressInfo.getChapterOffset(), mBookPosition.toString(), mReaderCursor.chapters().size());
        int chapterUid = progressInfo.getChapterUid();
        Chapter chapter = mReaderCursor.getChapterBatch(chapterUid);
        if (chapter == null) {
            String msg = String.format("intermediatesProgress chapter(%s, %d) invalid",
                    mBookId, chapterUid);
            WRLog.assertLog(getTAG(), msg, new DownloadProcessException(msg));
            return;
        }
        mBookPosition.convertFromServeProgress(progressInfo);
        chapterUids[0] = mBookPosition.getChapterUid();
        chapterUids[1] = mBookPosition.getChapterUid();
        // A page count of zero or less triggers a background list sync whose errors are swallowed.
        // The cursor is reloaded at once, without waiting for that sync.
        if (mReaderCursor.pageCount() <= 0) {
            chapterService.syncBookChapterList(mBookId).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
            reloadCursor(false);
        }
        // The position is computed before the change request so the callback can log both the
        // requested page and the resulting page.
        int position = mReaderCursor.getPageWithChapterAtPosition(mBookPosition);
        requestDataSetChange((Integer newPos) ->
                BookFragment.this.onDownloadProgressRestored(position, newPos), position, true);
    }

    /**
     * The Integer is ignored; the progress always points at chapterUids[0] as it is when this
     * runs.
     */
    private LoadingProgress createRetypesettingProgress(final int[] chapterUids, Integer i) {
        return new LoadingProgress(Loading.RETYPESETTING, mBookId, chapterUids[0]);
    }

    /**
     * Throws if the chapter is unknown. vids[0] gets mQuoteVid only in only-read mode for the
     * quoted chapter, and null otherwise. Chapters needing download are fetched; all others are
     * only retypeset.
     */
    private Observable<LoadingProgress> loadOrRetypesetChapter(int[] chapterUids, String[] vids, ProgressInfo progressInfo) {
        Chapter chapter = mReaderCursor.getChapterBatch(chapterUids[0]);
        if (chapter == null) {
            throw new DownloadProcessException("downloadChapter chapter null: " + chapterUids[0]);
        }
        vids[0] = mConfig.isOnlyRead() && chapterUids[0] == mQuoteChapterUid ? mQuoteVid : null;
        if (mReaderCursor.isChapterNeedDownload(chapterUids[0])) {
            return chapterService.loadChapter(mBookId, chapterUids[0], vids[0], false)
                    .flatMap(new Func1<LoadingProgress, Observable<? extends LoadingProgress>>() {
                        @Override
                        public Observable<? extends LoadingProgress> call(final LoadingProgress loadingProgress) {
                            // If the check reports an unpaid sold-out unit book, book info is
                            // reloaded and applied before the same progress item is passed on.
                            if (BookFragment.checkUnPaidUnitSoldOutBook(BookFragment.this)) {
                                WRLog.log(Log.INFO, getTAG(), "loadChapter soldout reload book bookId[%s]", mBookId);
                                return loadBookInfo().map(new Func1<android.util.Pair<Book, BookExtra>, LoadingProgress>() {
                                    @Override
                                    public LoadingProgress call(android.util.Pair<Book, BookExtra> bookBookExtraPair) {
                                        BookFragment.callUpdateBookInfo(BookFragment.this, bookBookExtraPair.first, bookBookExtraPair.second, false);
                                        return loadingProgress;
                                    }
                                });
                            }
                            return Observable.just(loadingProgress);
                        }
                    });
        }
        return bookService.reTypeSetting(chapter, mBook, storage, mConfig)
                .map(i -> createRetypesettingProgress(chapterUids, i));
    }

    /**
     * Each retry passes errorTimes + 1, so the limit in onGetProgressError is reached.
     */
    private void continueGetProgress(int errorTimes, Integer i) {
        getProgress(errorTimes + 1);
    }

    /**
     * Retries every 500 ms until the app goes to the background or errorTimes exceeds 50; 50
     * retries at 500 ms is roughly 25 seconds. Stopping always hides the syncing animation, which
     * is shown only on the first error so it is not restarted on each retry.
     */
    private void onGetProgressError(int errorTimes, Throwable throwable) {
        if (AppStatuses.isAppOnBackGround() || errorTimes > 50) {
            mReaderLayout.displayProgressSyncing(false);
            return;
        }
        Observable.just(1).delay(500, TimeUnit.MILLISECONDS).subscribe(i -> {
            BookFragment.this.continueGetProgress(errorTimes, i);
        });
        // 等同步服务数据返回，这里显示一个动画
        if (errorTimes == 1) mReaderLayout.displayProgressSyncing(true);
    }

    /**
     * Member card info is re-synced after the dialog closes. Only a non-null result triggers the
     * member-card refresh, and errors are only logged.
     */
    private void onMemberCardDialogDismissed(DialogInterface dialog) {
        AccountManager.getInstance().getMemberCardSummary();
        bindObservable(MemberCardServiceKt.memberCardService().syncMemberCardSummary("reader", 1), new Subscriber<MemberCardInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                WRLog.log(Log.ERROR, getTAG(), "Error try sync MemberCard)", e);
            }

            @Override
            public void onNext(MemberCardInfo memberCardInfo) {
                WRLog.log(Log.INFO, getTAG(), "try sync MemberCard:" + memberCardInfo);
                if (null != memberCardInfo) {
                    BookFragment.invokeAfterMemberCardChanged(BookFragment.this);
                }
            }
        });
    }

    private void showMemberCardDialog(Double totalPrice) {
        QRMemCardDialogFragment memberCardDialogFragment = new QRMemCardDialogFragment();
        memberCardDialogFragment.setOnDismissListener(v -> onMemberCardDialogDismissed(v));
        // Dialog errors are mapped to false so the subscription never reaches onError.
        memberCardDialogFragment.show(getActivity()).onErrorResumeNext(Observable.just(false))
                .subscribe();
    }

    /**
     * The order matters: reload needs the cursor that initReaderCursor creates. This always
     * returns false.
     */
    private Boolean initCursorInBackground() throws Exception {
        initEssential();
        initReaderCursor();
        mReaderCursor.reload();
        return false;
    }

    /**
     * Resetting mIsInit allows a later init attempt after a failure.
     */
    private void onInitCursorError(Throwable throwable) {
        mIsInit.set(false);
    }

    private void onScreenOnTimerTick(Long aLong) {
        clearScreenOn();
    }

    protected void onReaderLayoutReady(Unit it) {
        fullscreen(true);
    }

    /**
     * The book is saved before its extra is read. KOL authors are attached only when an extra
     * exists, so pair.second may be null.
     */
    private static android.util.Pair loadBookAndExtra(Book book) {
        WRKotlinService.of(BookService.class).saveBook(book);
        BookExtra bookExtra = WRKotlinService.of(BookService.class).getBookExtra(book.getBookId());
        if (bookExtra != null) {
            bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class).getKOLAuthor(book.getBookId()));
        }
        return new android.util.Pair<>(book, bookExtra);
    }

    private static ChapterList toChapterList(ChapterListInterface raw) {
        return new ChapterList(raw);
    }

    /**
     * Old chapter info is cleared only when the new list has content, so an empty or null result
     * keeps what the cursor had. The batch for uid -1 is then downloaded or retypeset if its index
     * is not ready.
     */
    private void onChapterInfoLoaded(ChapterList chapterList) {
        if (chapterList != null && !chapterList.isContentEmpty()) {
            mReaderCursor.clearChapterInfo();
        }
        Chapter chapter = mReaderCursor.getChapterBatch(-1);
        if (chapter != null && !mReaderCursor.isChapterIndexReady(chapter.getChapterUid())) {
            if (mReaderCursor.isChapterNeedDownload(chapter.getChapterUid())) {
                downloadChapter(chapter.getChapterUid());
            } else if (mReaderCursor.isChapterNeedTypeSetting(chapter.getChapterUid())) {
                reTypeSettingWithVisibleCheck(chapter.getChapterUid());
            }
        }
    }

    private void onChapterInfoError(Throwable throwable) {
        mReaderCursor.setChapterInfoLoadFailed();
        getPageContainer().notifyDataSetInvalidated();
    }

    private static void downloadAuthorFlyleafIfNeeded(android.util.Pair bookBookExtraPair) {
        String authorFlyleafImage = ((Book) bookBookExtraPair.first).getAuthorWordImage();
        if (!Strings.isNullOrEmpty(authorFlyleafImage)) {
            BookServiceKt.bookService().downloadAuthorFlyleaf(((Book) bookBookExtraPair.first).getBookId(), authorFlyleafImage);
        }
    }

    private void onLoadOnceBookInfo(android.util.Pair bookBookExtraPair) {
        updateBookInfo((Book) bookBookExtraPair.first, (BookExtra) bookBookExtraPair.second, true);
    }

    private void onChapterListReady() {
        checkNeedRecoverUid(null);
        relayout(false);
    }

    /**
     * A null list leaves isChapterListLoaded false. An empty list marks the list loaded but skips
     * the relayout, and a non-empty one relayouts only after the running animation.
     */
    private void onLoadOnceChapterList(ChapterList chapterList) {
        if (chapterList != null) {
            isChapterListLoaded = true;
            if (!chapterList.isContentEmpty()) {
                runAfterAnimation(() -> BookFragment.this.onChapterListReady());
            }
        }
    }

    private Boolean syncReaderData() throws Exception {
        mReviewViewModel.syncFriendReviewList();
        mBookmarkAction.syncBookmark();
        mNoteViewModel.syncBookNote();
        mNoteViewModel.syncBookNoteCount();
        mRecommendViewModel.syncBookRecommend();
        mLastPageViewModel.preloadProgressInfoIfNeed();
        mBestBookMarkViewModel.syncBestBookMarks();
        return true;
    }

    /**
     * Turns the failure into FALSE so the merged load in loadOnce still completes.
     */
    private Observable onSyncExtraFailed(Throwable th) {
        WRLog.log(6, getTAG(), "sync extra failed", th);
        return Observable.just(Boolean.FALSE);
    }

    private void onPageDataFetched(Boolean bool) {
        // Relayout happens only when page data was fetched.
        if (bool) {
            relayout(false);
        } else {
            WRLog.log(6, getTAG(), "fetch recommend books failed");
        }
    }

    private void onLoadOnceCompleted() {
        checkToAutoBuyFreeChapters();
        TraditionalErrorCheck.INSTANCE.checkTraditionalLossZeroPacket(this.mBookId);
    }

    private void onReaderTipsReady(ReaderTips readerTips) {
        // Null tips are ignored. The top tips check also needs a cursor and a loaded batch for the
        // current chapter.
        if (readerTips != null) {
            onReaderTipSynced(readerTips);
            WRReaderCursor wRReaderCursor = this.mReaderCursor;
            if (wRReaderCursor != null) {
                Chapter chapterBatch = wRReaderCursor.getChapterBatch(getCurrentChapterUid());
                if (chapterBatch != null) {
                    checkReaderTopTips(chapterBatch);
                }
            }
        }
    }

    /**
     * The argument is ignored. It only carries the save into the background chain.
     */
    private Object saveBookInBackground(Integer num) {
        BookServiceKt.bookService().saveBook(this.mBook);
        return null;
    }

    private void onAutoPaySettingChanged(Boolean booleanValue) {
        // Auto pay is stored as 1 or 0. The book is saved off the main thread.
        this.mBook.setIsAutoPay(booleanValue.booleanValue() ? 1 : 0);
        WRSchedulersKt.simpleBackgroundSubscribe(Observable.just(Integer.valueOf(1))
                .map(num -> saveBookInBackground(num)), null);
    }

    private void refreshReviewAndUnderlines(Integer num) {
        WRLog.log(3, getTAG(), "refreshUnderlines : " + this.mBookId);
        this.mUnderlineViewModel.refreshUnderlines(num);
        this.mReviewViewModel.refreshChapterData(num);
        this.mMyReviewViewModel.refreshChapterData(num);
    }

    private void relayoutOnChapterUpdate() {
        relayout(false);
    }

    private void relayoutIfChapterListUpdated(ChapterList chapterList) {
        if (chapterList != null && chapterList.hasUpdate()) {
            relayout(false);
        }
    }

    private void segmentChapter(Integer num) {
        this.mChapterSegmenter.segment(num);
    }

    private void applyTranslateMode(String str, boolean z, boolean z2, boolean z3) {
        // A no-op until the reader layout exists.
        if (this.mReaderLayout == null) {
            return;
        }
        // Events for other books are ignored.
        if (str.equals(this.mBookId)) {
            if (z) {
                onStyleChange(true);
            }
            // The trial status must be set before the translate status is refetched below.
            if (z2 && z3) {
                this.mTranslateViewModel.setTrialTranslateMode(ReaderTranslateTrialStatus.OPEN);
            }
            if (z2) {
                this.mTranslateViewModel.clearTranslateStatus();
                this.mTranslateViewModel.fetchTranslateStatus();
                this.mTranslateViewModel.checkCurrentTranslate();
                return;
            }
            // Translate turned off: the status is cleared and the tip hidden without refetching.
            this.mTranslateViewModel.clearTranslateStatus();
            this.mReaderLayout.hideReaderTranslateTipView();
        }
    }

    private void onPreloadNextChapterFailed(Throwable th) {
        WRLog.log(3, getTAG(), "preloadNextChapter fail:" + th);
    }

    private void onPreloadNextChapterCompleted(boolean z, int i) {
        if (z) {
            checkTypeSetting(i);
        }
    }

    private static Boolean ignoreRetypeResult(Integer num) {
        return Boolean.FALSE;
    }

    private void onReTypeSettingFailed(int i, Throwable th) {
        WRLog.log(6, getTAG(), "reTypeSetting", th);
        // Only ChapterFileException counts toward the cursor's per-chapter failure count. Other
        // errors are just logged.
        if (th instanceof ChapterFileException) {
            this.mReaderCursor.incCountOfChapterFileFailed(i);
        }
    }

    private Observable reTypeSettChapter(int i, Boolean bool) {
        Chapter chapterBatch = this.mReaderCursor.getChapterBatch(i);
        return this.bookService.reTypeSetting(chapterBatch, this.mBook, this.storage, this.mConfig)
                .map(num -> ignoreRetypeResult(num))
                .doOnError(th -> onReTypeSettingFailed(i, th))
                .onErrorResumeNext(Observable.just(bool));
    }

    private void resetCurrentRetypeSetting() {
        this.currentRetypeSetting = false;
    }

    // Logs whether any of the given chapters still needs typesetting, then relays out.
    private void onReTypeSettingChecked(int[] iArr, boolean z, Boolean bool) {
        // TRUE reloads the whole cursor and skips the typesetting scan and relayout.
        if (bool) {
            reloadCursor(true);
            return;
        }
        boolean z2 = false;
        int length = iArr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            int i2 = iArr[i];
            // Uids that are not real chapter uids are skipped. The scan stops at the first chapter
            // still needing typesetting.
            if (WRReaderCursorImpl.isRealChapterUid(i2) && this.mReaderCursor.isChapterNeedTypeSetting(i2)) {
                z2 = true;
                break;
            }
            i++;
        }
        boolean isArrayUnion = isArrayUnion(iArr, getVisibleRealChapter());
        WRLog.log(4, getTAG(), String.format("reTypeSettingChapters 1: uid %s, retyping[%b] isChapterMatched:%b currentRetypeSetting:%b", Arrays.toString(iArr), Boolean.valueOf(z2), Boolean.valueOf(isArrayUnion), Boolean.valueOf(this.currentRetypeSetting)));
        // Only z decides how to relayout. The scan results above feed the log line alone.
        relayout(z);
    }

    private Observable<MemberCardInfo> onMemberCardFromFootChecked(BookFoot bookFoot, Boolean bool) {
        if (bool) {
            // Type 0 is set and saved before the member card summary syncs.
            bookFoot.setType(0);
            this.mBookExtra.setBookfoot(bookFoot);
            BookServiceKt.bookService().saveBookExtra(this.mBookExtra);
            return MemberCardServiceKt.memberCardService().syncMemberCardSummary("reader", 1);
        }
        // Emits null so the outer chain keeps going when the check is false.
        return Observable.just(null);
    }

    private Boolean queryNormalBookPaid() throws Exception {
        return PayServiceKt.payService().isNormalBookPaid(this.mBookId);
    }

    private void updateBookPaidState(Boolean bool) {
        // The top bar is notified only when the paid flag actually changes.
        if (this.mReaderLayout != null && this.mBook != null && this.mBook.getPaid() != bool.booleanValue()) {
            this.mBook.setPaid(bool);
            this.mReaderLayout.notifyActionFrameTopBarChanged();
        }
    }

    private Boolean queryBookInMyShelf() throws Exception {
        return ShelfServiceKt.shelfService().isBookInMyShelf(this.mBookId);
    }

    private void onShelfStateChecked(Boolean bool) {
        checkInShelfStateChanged(bool.booleanValue());
        if (this.mReaderLayout != null) {
            this.mReaderLayout.notifyActionFrameTopBarChanged();
        }
    }

    private void notifyDataSetChangedWithHeader(Action1<Integer> action1, int i) {
        if (action1 != null) {
            action1.call(Integer.valueOf(i));
        }
        // The action runs before the container is told to change. The index passes through
        // addHeaderPageIfNeeded, so a header page can be added in front.
        getPageContainer().notifyDataSetChanged(VirtualPage.Companion.addHeaderPageIfNeeded(this.mReaderCursor, i, this.mConfig));
    }

    private void handleMemberShipDialogOperation(MemberShipReceiveFragment memberShipReceiveFragment, MemberShipDialogOperation memberShipDialogOperation) {
        // Types 0, 1 and 2 are handled. Any other type does nothing.
        switch (memberShipDialogOperation.getType()) {
            case 0:
                getMemberShipPresenter().receiveMemberShip();
                return;
            case 1:
                memberShipReceiveFragment.dismiss();
                return;
            case 2:
                dismissMemberShipDialog();
                return;
            default:
                return;
        }
    }

    private void showSearchResultTips(String str, ContentSearchResultListInterface contentSearchResultListInterface) {
        if (contentSearchResultListInterface != null) {
            // Nothing is shown when the result list is null.
            this.mReaderLayout.setSearchResult(str, contentSearchResultListInterface.getSearchCount());
            this.mReaderLayout.showResultTipsView();
        }
    }

    private void markChapterListLoaded(ChapterList chapterList) {
        this.isChapterListLoaded = true;
    }

    private Observable<ChapterList> loadChapterInfoIfNeeded(Boolean bool) {
        // Loads only when bool is TRUE. Marking the list as loaded stops loadOnce from loading it
        // again.
        return bool ? loadChapterInfo().doOnNext(chapterList -> markChapterListLoaded(chapterList)) : Observable.just(null);
    }

    private Observable<ContentSearchResultInterface> locateContentPosition(BookContentInfo bookContentInfo, ChapterList chapterList) {
        return this.bookService.contentLocatePos(this.mBookId, bookContentInfo);
    }

    private void showContentSearchLocation(String str, ContentSearchResultInterface contentSearchResultInterface) {
        ReaderSearchView searchTipView = this.mReaderLayout.getSearchTipView();
        // With no tip view the count is 0.
        int mCount = searchTipView != null ? searchTipView.getMCount() : 0;
        if (contentSearchResultInterface != null) {
            // An empty chapter list is reloaded before the result is shown, so the jump has
            // chapters to land on.
            if (this.mReaderCursor.chapters().size() == 0) {
                reloadCursor(true);
            }
            WRLog.log(4, getTAG(), "locate search info: " + contentSearchResultInterface + " count:" + mCount);
            this.mActionHandler.showContentSearchResult(contentSearchResultInterface, str, mCount);
        }
    }

    private ReviewWithExtra fetchQuoteReview() throws Exception {
        return SingleReviewServiceKt.singleReviewService().getReviewWithoutRelated(this.mQuoteReviewId);
    }

    private void applyQuoteReview(Review review) {
        if (review == null) {
            return;
        }
        this.mQuoteRange = review.getRange();
        // A null or empty range becomes "" and leaves the char position as it was.
        if (Strings.isNullOrEmpty(this.mQuoteRange)) {
            this.mQuoteRange = "";
        } else {
            // The range is "start-end", and only the start is used. For "120-340" the char
            // position becomes 120. A non-numeric start makes parseInt throw.
            String[] split = this.mQuoteRange.split("-");
            this.mBookPosition.setCharPos(Integer.parseInt(split[0]));
        }
        this.mQuoteVid = review.getAuthor().getUserVid();
        // Only a quote cursor takes the quote range. Other cursor types ignore it.
        if (this.mReaderCursor instanceof WRQuoteReaderCursor) {
            ((WRQuoteReaderCursor) this.mReaderCursor).setQuoteRange(this.mBookPosition.getChapterUid(), this.mQuoteRange);
        }
    }

    private Observable onBookUpdatedForQuote(Object obj) {
        // Pay info is refreshed only on a book cursor.
        if (this.mReaderCursor instanceof WRBookReaderCursor) {
            updateBookInfo(false);
            ((WRBookReaderCursor) this.mReaderCursor).updateBookPayInfo(this.mBook);
        }
        // With no quote review id, null is emitted so the chain still continues.
        if (StringExtention.isBlank(this.mQuoteReviewId)) {
            return Observable.just(null);
        }
        return Observable.fromCallable(() -> fetchQuoteReview())
                .doOnNext(review -> applyQuoteReview(review));
    }

    private void applyBookPositionChange(int i, int i2) {
        // Order matters here. Caches and chapter info are cleared and the cursor reloaded before
        // the position is converted and looked up, so the page lookup runs against the updated
        // book.
        this.mReaderCursor.clearInnerCache();
        this.mReaderCursor.clearChapterInfo();
        reloadCursor(false);
        this.mReaderCursor.setBookUpdated();
        // The position is converted from the old (i, i2) pair before the target page is computed
        // from it.
        this.mBookPosition.convertFormPos(i, i2);
        requestDataSetChange(null, this.mReaderCursor.getPageWithChapterAtPosition(BookPosition.create(this.mBookPosition.getChapterUid(), this.mBookPosition.getCharPos())), false);
        turnToChapterAtPositionAndInvalidate(this.mBookPosition, false);
    }

    private void syncChapterReviews(Integer num) {
        // Uids that are not real chapter uids get no review sync.
        if (WRReaderCursorImpl.isRealChapterUid(num)) {
            this.mReviewViewModel.syncChapterReviewList(num);
            this.mMyReviewViewModel.refreshChapterData(num);
        }
    }

    private void loadDefault() {
        // The best bookmark line is set only when it is enabled.
        if (this.mShowBestBookMarkLine) {
            this.mBestBookMarkViewModel.setLineBestBookMarkId(this.mQuoteBestMarkId);
        }
        ScreenRepaintHelper.INSTANCE.repaintEveryThing(new RepaintInfo(1500L));
    }

    private void loadExtra() {
        loadOnce();
        WRLog.log(4, getTAG(), String.format("syncBookExtra bookId[%s]", this.mBookId));
    }

    private void loadOnce() {
        List list = Lists.newLinkedList();
        // The shelf time is updated only when the config asks for it.
        if (this.mConfig.getNeedUpdateShelfTime()) {
            ShelfServiceKt.shelfService().updateBookTime(this.mBookId, true);
        }
        list.add(loadBookInfo().doOnNext(pair -> downloadAuthorFlyleafIfNeeded(pair)).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(pair -> onLoadOnceBookInfo(pair)));
        // The chapter list loads only once per fragment. The reading position is recorded before
        // the load starts, so it reflects what was visible before the list changes.
        if (!this.isChapterListLoaded) {
            this.mBookPosition.recordReadingPosition(getFirstVisiblePosition());
            list.add(loadChapterInfo().doOnNext(chapterList -> onLoadOnceChapterList(chapterList)));
        }
        // A failed extra sync becomes a FALSE item, so it never blocks onLoadOnceCompleted.
        list.add(Observable.fromCallable(() -> syncReaderData())
                .onErrorResumeNext(th -> onSyncExtraFailed(th)));
        list.add(this.mVirtualPageViewModel.loadAndFetchPageData(this).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(bool -> onPageDataFetched(bool)));
        // mergeDelayError lets every load run to the end even if one fails, and any error is then
        // swallowed. doOnCompleted sits before onErrorResumeNext, so onLoadOnceCompleted runs only
        // when no merged source errored.
        Observable.mergeDelayError(list).doOnCompleted(() -> onLoadOnceCompleted())
                .onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.background()).compose(this.mOnceInReader).subscribe();
    }

    private void onMemberShipFreeObtainBookSuccess() {
        afterPaid();
    }

    private void onMemberShipReceiveSuccess() {
        // The current dialog is dismissed before a new type may be shown for the same book.
        dismissMemberShipDialog();
        MemberShipReceiveFragment.Type show = MemberShipReceiveFragment.Type.Companion.getShowDialogType(this.mBook);
        if (show != null) {
            showMemberShipDialog(show);
        }
        afterMemberCardChanged();
    }

    /**
     * In vertical layout, auto read is only checked for stopping. This happens only with color
     * index 0 and never on a head virtual page.
     */
    private void pageInfoChanged(final int i) {
        if (this.mConfig.isLayoutVertically()) {
            if ((this.mAutoRead.isPause() || this.mAutoRead.isReading()) && new KVAutoRead().getColorIndex() == 0
                    && !VirtualPage.Companion.isHeadVirtualUid(i)) {
                this.mAutoRead.checkNeedStop(i, getPageContainer().isScrolling());
            }
            return;
        }
        if (this.mAutoRead.isPause() || this.mAutoRead.isReading()) {
            // Posted so the first visible char position is read after the current layout pass.
            this.mReaderLayout.post(new Runnable() {
                @Override
                public void run() {
                    CharPosition position = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
                    // In the same chapter, auto read resumes from the first visible char.
                    // Otherwise it starts the chapter at position 0.
                    if (position.getChapterUid() == i) {
                        BookFragment.getAutoRead2(BookFragment.this).turnToNewPage(i, position.getPosition());
                    } else {
                        BookFragment.getAutoRead2(BookFragment.this).turnToNewPage(i, 0);
                    }
                }
            });
        }
    }

    private void preloadNextChapter(int i, boolean z) {
        WRLog.log(4, getTAG(), "preloadNextChapter:" + i + " reTypeSetting:" + z);
        // A chapter is downloaded only if the cursor says it needs it. Typesetting is then checked
        // only after the download completes and only when z is set. Download errors are logged and
        // swallowed.
        if (this.mReaderCursor.isChapterNeedDownload(i)) {
            this.chapterService.loadChapter(this.mBookId, i, null, false).subscribeOn(WRSchedulers.preload()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                    .doOnError(th -> onPreloadNextChapterFailed(th))
                    .doOnCompleted(() -> onPreloadNextChapterCompleted(z, i))
                    .onErrorResumeNext(Observable.empty()).subscribe();
        } else if (z) {
            checkTypeSetting(i);
        }
    }

    private android.util.Pair<Observable<Boolean>, Boolean> reTypeSettChapters(int[] chapterUids) {
        int needReTypesetUidLength = 0;
        Observable observerReTypeSetting = Observable.just(true);
        for (int uid : chapterUids) {
            if (isChapterCanReTypeSetting(uid)) {
                // Each qualifying chapter is chained with flatMap, so retypesets run one after
                // another and each receives the previous one's Boolean, starting from true.
                observerReTypeSetting = observerReTypeSetting
                        .flatMap((Func1<Boolean, Observable>) newReTypesetting -> reTypeSettChapter(uid,
                                newReTypesetting));
                needReTypesetUidLength++;
            }
        }

        // With an empty array, or when no chapter qualifies, this returns just(true) with a false
        // flag, and the caller relayouts instead.
        return android.util.Pair.create(observerReTypeSetting, needReTypesetUidLength > 0);
    }

    private void reTypeSettingChapters(int[] chapterUids, boolean force) {
        int[] currentChapterUid = getVisibleRealChapter();
        // Logging comes before the null check, and Arrays.toString prints "null" for a null array,
        // so a null argument is logged and then ignored.
        WRLog.log(Log.INFO, getTAG(), "reTypeSettingChapters "
                + String.format(
                        "chapterUids %s, currentChapterUid[%s] loadExtra[%s]",
                        Arrays.toString(chapterUids),
                        Arrays.toString(currentChapterUid),
                        String.valueOf(force)));

        if (chapterUids == null) {
            return;
        }
        android.util.Pair<Observable<Boolean>, Boolean> retWithNormalRelayout = reTypeSettChapters(chapterUids);
        if (retWithNormalRelayout.second) {
            // This is set before subscribing and holds the isArrayUnion result for the requested
            // chapters against the chapters visible when the retypeset starts.
            currentRetypeSetting = isArrayUnion(chapterUids, currentChapterUid);
            retWithNormalRelayout.first
                             .compose(bindToLifecycle())
                             .observeOn(AndroidSchedulers.mainThread())
                             .doOnUnsubscribe(() -> resetCurrentRetypeSetting())
                             .subscribe(value -> onReTypeSettingChecked(chapterUids, force, value));
        } else {
            // No chapter needs retypesetting, so the force flag goes straight to relayout.
            relayout(force);
        }
    }

    private void reTypeSettingInCurrentPage() {
        int[] map = getVisibleRealChapter();
        reTypeSettingChapters(map, false);
    }

    /**
     * Only a visible chapter triggers work, and then every visible chapter is retypeset with force
     * false, not just this one.
     */
    private void reTypeSettingWithVisibleCheck(int chapterUid) {
        int[] map = getVisibleRealChapter();
        if (isArrayContainValue(map, chapterUid)) {
            reTypeSettingInCurrentPage();
        }
    }

    private void receiveMemberCardFromBookFoot(@NotNull BookFoot bookFoot) {
        BookFoot.Resp resp = bookFoot.getResp();
        if (resp != null) {
            // This is read before the request, so the branch below compares against the card state
            // from before this receipt. A newly valid card triggers full member-card handling; an
            // already valid one only redraws the current page.
            MemberCardSummary old = AccountManager.getInstance().getMemberCardSummary();
            bindObservable(PayServiceKt.payService()
                                   .receiveInfinite(resp.getBitmapId(), resp.getActType(), resp.getActSource())
                                   .flatMap(received -> onMemberCardFromFootChecked(bookFoot, received)),
                           new Subscriber<MemberCardInfo>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                                   WRLog.log(Log.ERROR, getTAG(), "Error " + "clickBookFoot(type=" + bookFoot.getType()
                                           + "): " + e.toString());
                                   Toasts.INSTANCE.s(resp.getErr());
                               }

                               @Override
                               public void onNext(MemberCardInfo memberCardInfo) {
                                   WRLog.log(Log.INFO, getTAG(),
                                           "clickBookFoot(type=" + bookFoot.getType() + "): " + memberCardInfo);
                                   // A null result counts as failure and shows the same error text
                                   // as onError.
                                   if (memberCardInfo != null) {
                                       Toasts.INSTANCE.s(resp.getSucc());
                                       if (!MemberCardSummaryExpandKt.memberCardValid(old)) {
                                           invokeAfterMemberCardChanged(BookFragment.this);
                                       } else {
                                           mActionHandler.invalidateCurrentPage();
                                       }
                                   } else {
                                       Toasts.INSTANCE.s(resp.getErr());
                                   }
                               }
                           });
        }
    }

    private void refreshBookPaidState() {
        // The two checks run independently on the background scheduler, in no fixed order. Errors
        // end each stream empty, so a failed check leaves the current state as it is.
        Observable.fromCallable(() -> queryNormalBookPaid())
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(isPaid -> updateBookPaidState(isPaid));

        Observable.fromCallable(() -> queryBookInMyShelf())
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(inShelf -> onShelfStateChecked(inShelf));
    }

    private void refreshQueryBookInShelf() {
        // Each call replaces the previous future, so later reads go through the new query.
        inMyShelf = new WRDataFuture<Boolean>() {

            @NotNull
            @Override
            protected Observable<Boolean> init() {
                return ShelfServiceKt.shelfService().isBookInMyShelfAsync(mBookId);
            }
        };
    }

    private void reloadCursor(boolean reloadDataSet, int adapterIndex) {
        WRLog.log(Log.INFO, getTAG(), String.format("reloadCursor toPage[%s],refresh[%d]", reloadDataSet, adapterIndex));
        // Temporary quick-jump progress is dropped before the cursor reloads. The layout is
        // notified even when the data set is not reloaded.
        mQuickJumpRecord.clearTempProgress();
        mReaderCursor.reload();
        if (reloadDataSet) {
            requestDataSetChange(null, adapterIndex, true);
        }
        mReaderLayout.notifyDataSetChanged();
    }

    private void requestDataSetChange(@Nullable Action1<Integer> todo) {
        // -1001 is the same value that showReadProgressAlarm rejects as a page.
        requestDataSetChange(todo, -1001, true);
    }

    private void runOnVisibleUids(Action1<Integer> todo) {
        int[] visibleChapters = getPageContainer().getVisibleChapters();
        // A null chapter array runs nothing.
        if (visibleChapters != null) {
            for (int uid : visibleChapters) {
                todo.call(uid);
            }
        }
    }

    private void showReadProgressAlarm() {
        if (!restoreProgress) {
            return;
        }
        if (progressReporter.isReportProgressFail()) {
            WRLog.log(Log.DEBUG, getTAG(), "showReadProgressAlarm reportProgressFail");
            return;
        }

        int currentPage = mReaderLayout.getPageContainer().findFirstVisiblePageInfo().getPage();
        if (currentPage == -1001 || getPageContainer().isScrolling()) {
            WRLog.log(Log.VERBOSE,
                      getTAG(),
                      "showReadProgressAlarm page: " + currentPage + ", " + getPageContainer().isScrolling());
            return;
        }

        VirtualPage pageStatus = mReaderCursor.getPageStatus(currentPage);
        if (pageStatus == VirtualPage.UNLOAD ||
                pageStatus == VirtualPage.SOLDOUT ||
                pageStatus == VirtualPage.PERMANENT_SOLDOUT ||
                pageStatus == VirtualPage.ERROR) {
            WRLog.log(Log.VERBOSE, getTAG(), "showReadProgressAlarm status: " + pageStatus);
            return;
        }

        // This is cleared only after every check passes. A call that meets a failed report,
        // scrolling, a page of -1001, or an unloaded, sold-out or error page leaves the alarm to
        // be tried on a later call.
        restoreProgress = false;
        getProgress(1);
    }

    private void syncReadStatus(String chapterUid, int chapterPrice, Action1<Boolean> todo,
                                boolean usePreviousPayRecord) {
        // This is captured before the sync so the result can be compared with the free-reading
        // state afterwards. A change triggers the free-reading handler and a relayout.
        boolean isBookFreeReading = MemberShipPresenter.canBookFreeReading(mBook,
                                                                           mBookExtra);
        // zip waits for both sources. The member card info only sets the timing and is dropped;
        // the book pair is what gets compared. With usePreviousPayRecord false, the pair is the
        // current mBook and mBookExtra.
        Observable.zip(MemberCardServiceKt.memberCardService().syncMemberCardSummary(chapterUid, chapterPrice),
                usePreviousPayRecord ? loadBookInfo() : Observable.just(new android.util.Pair<>(mBook, mBookExtra)),
                new Func2<MemberCardInfo, android.util.Pair<Book, BookExtra>, android.util.Pair<Book, BookExtra>>() {
                          @Override
                          public android.util.Pair<Book, BookExtra> call(MemberCardInfo memberCardInfo,
                                                            android.util.Pair<Book, BookExtra> bookInfo) {
                              return bookInfo;
                          }
                      })
                  .subscribeOn(WRSchedulers.background())
                  .observeOn(AndroidSchedulers.mainThread())
                  .compose(bindToLifecycle())
                  .subscribe(new Action1<android.util.Pair<Book, BookExtra>>() {
                                 @Override
                                 public void call(android.util.Pair<Book, BookExtra> r) {
                                     if (todo != null) {
                                         todo.call(true);
                                     }
                                     boolean isBookFreeReadingNew =
                                             MemberShipPresenter.canBookFreeReading(r.first, r.second);
                                     if (isBookFreeReading != isBookFreeReadingNew) {
                                         invokeAfterFreeReadingChanged(BookFragment.this);
                                         relayout(false);
                                     }
                                 }
                             },
                             new Action1<Throwable>() {
                                 @Override
                                 public void call(Throwable throwable) {
                                     if (todo != null) {
                                         todo.call(false);
                                     }
                                 }
                             });
    }


    private void tryRecoverFromPreviousPayRecord() {
        BookPosition payReadPosition = progressReporter.getPayReadPosition();
        // The pay record is cleared and applied only when its chapter is readable; otherwise it is
        // kept for a later call.
        if (payReadPosition != null && mReaderCursor.isChapterCanRead(payReadPosition.getChapterUid())) {
            progressReporter.clearPayProgress();
            mBookPosition.convertFormPos(payReadPosition);
        }
    }

    private void turnToBestMarkLine(@NotNull RangedBestMarkContent data) {
        mQuoteVid = data.getUserVid();
        mQuoteRange = data.getRange();
        mQuoteChapterUid = data.getChapterUid();
        mQuoteBestMarkId = data.getBookmarkId();
        mReaderCursor.clearChapterNeedPayInfo(mQuoteChapterUid);
        mReaderCursor.clearChapterFailedToLoad(mQuoteChapterUid);
        mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(mQuoteChapterUid);
        WRLog.log(Log.INFO,
                  getTAG(),
                  "turnToBestMark mQuoteVid:" + mQuoteVid + " mQuoteRange:" + mQuoteRange + " mQuoteChapterUid:" +
                          mQuoteChapterUid);
        getPageContainer().getMutablePageInfo().getPage();
        // This is captured before the jump so the code below can tell whether the target page was
        // already on screen. If it was not, the support position is reset; if it was, only the
        // page views are invalidated.
        int[] visiblePages = getPageContainer().getVisiblePages();
        int nextPage = turnToChapterAtPositionAndInvalidate(
                mBookPosition.convertFormPos(data.getChapterUid(), data.getRangeStart()), false);
        BusLog.Underline.underlineDetailExposure
            .report("book_id:" + mBookId + "&bookmark_id:" + mQuoteBestMarkId);

        if (!isArrayContainValue(visiblePages, nextPage)) {
            mBookPosition.resetSupportPos();
        } else {
            getPageContainer().invalidateChildren();
        }
    }

    private void turnToSearchInfo(BookContentInfo data) {
        String searchKeyword = data.getSearchKeyWord();
        // A null or empty keyword starts neither search.
        if (Strings.isNullOrEmpty(searchKeyword)) {
            return;
        }

        bookService.contentCountSearch(mBookId, searchKeyword)
                   .subscribeOn(WRSchedulers.background())
                   .compose(bindToLifecycle())
                   .observeOn(AndroidSchedulers.mainThread())
                   .onErrorResumeNext(Observable.empty())
                   .subscribe(contentSearchResultListInterface -> showSearchResultTips(searchKeyword,
                           contentSearchResultListInterface));
        // When the cursor has no chapters yet, the chapter list is synced first. This runs
        // alongside the count search above, and both swallow errors.
        Observable.just(mReaderCursor.chapters().size() == 0)
                  .flatMap(needLoadChapterList -> loadChapterInfoIfNeeded(needLoadChapterList))
                  .flatMap(chapterList -> locateContentPosition(data, chapterList))
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(contentSearchResultInterface -> showContentSearchLocation(searchKeyword,
                          contentSearchResultInterface));
    }

    private void updateBook() {
        int pos = mBookPosition.getChapterUid();
        if (pos == Integer.MIN_VALUE) {
            // No position yet: take it from the first visible page
            int page = mReaderLayout.getPageContainer().findFirstVisiblePageInfo().getPage();
            int uid = mReaderCursor.getChapterUidByPage(page);
            int index = mReaderCursor.getCharPosInPage(page);
            // This value is one above Integer.MIN_VALUE; it is stored as chapter uid -1 instead.
            if (uid == -2147483647) {
                mBookPosition.setChapterUid(-1);
            } else {
                mBookPosition.setChapterUid(uid);
            }
            mBookPosition.setCharPos(index);

        } else if (pos == -2147483646) {
            // Restore from the locally stored reading progress
            BookProgressInfo bookProgressInfo = storage.getLastRead(mBookId);
            mBookPosition.convertFromLocalProgress(bookProgressInfo);
        }

        // These are read back after the branches above, before the cursor and book data are
        // cleared below, so they hold the resolved position that the update restores.
        int posUid = mBookPosition.getChapterUid();
        int posIndex = mBookPosition.getCharPos();
        WRLog.log(Log.INFO,
                  getTAG(),
                  String.format("updateBook: bookId[%s], pos[%s]", mBookId, mBookPosition));


        // The order matters: the chapter-list flag is reset, the cursor is marked updating and
        // reloaded at adapter index 0, and the segmenter is cleared, all before the background
        // chain clears the stored book data.
        isChapterListLoaded = false;
        mReaderCursor.setBookUpdating();
        reloadCursor(true, 0);
        mChapterSegmenter.clearBook();

        Observable.fromCallable(new Callable<Object>() {
                      @Override
                      public Object call() throws Exception {
                          BookServiceKt.bookService().clearBookData(mBookId);
                          return null;
                      }
                  })
                  .flatMap(new Func1<Object, Observable<Book>>() {
                      @Override
                      public Observable<Book> call(Object o) {
                          return BookServiceKt.bookService().getNetworkBookInfo(mBookId);
                      }
                  })
                  .flatMap(new Func1<Book, Observable<Boolean>>() {
                      @Override
                      public Observable<Boolean> call(Book book) {
                          // The Book from the network step is not used here; this step only makes
                          // the chapter sync wait until the book info fetch has finished.
                          return ChapterServiceKt.chapterService().syncBookChapter(mBookId, 0L);
                      }
                  })
                  .flatMap(chapterList -> onBookUpdatedForQuote(chapterList))
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .doOnUnsubscribe(() -> applyBookPositionChange(posUid, posIndex))
                  .subscribe();
    }

    private void updateBookInfo(boolean updateCursor) {
        Book copyBook = WRKotlinService.of(BookService.class).getBookInfoFromDB(mBookId);
        BookExtra bookExtra = null;
        // With no book in the database, a null book and a null extra are passed on. KOL authors
        // are attached only when an extra exists.
        if (copyBook != null) {
            bookExtra = WRKotlinService.of(BookService.class).getBookExtra(copyBook.getBookId());
            if (bookExtra != null) {
                bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class)
                        .getKOLAuthor(copyBook.getBookId()));
            }
        }
        updateBookInfo(copyBook, bookExtra, updateCursor);
    }

    private void updatePaidFlag(int chapterUid) {
        // Paid flags below are only ever set to true here, never cleared.
        if (mIsMemberShipValid) {
            //已经是会员则不需要判断是否更新
            return;
        }
        BookHelper helper = BookHelper.INSTANCE;
        //按照bookService里的书籍信息未购买并且为按书付费书籍，更新paid标记位，并同步到mReaderCursor中记录的mBook信息。
        if (helper.isBuyUnitBook(mBook)) {
            if (!mBook.getPaid()) {
                Chapter wrChapter = mReaderCursor.getChapter(chapterUid);
                if (wrChapter != null) {
                    int chapterIdx = wrChapter.getChapterIdx();
                    float price = wrChapter.getPrice();
                    boolean chapterPaid = wrChapter.getPaid();
                    // Either condition marks the whole book as paid in memory, not just this
                    // chapter.
                    if (helper.isChapterNeedGotoPayPage(mBook, chapterIdx, price, chapterPaid)
                            || helper.isChapterLimitedFreeButNeedGotoGetPage(mBook, chapterIdx, price, chapterPaid)) {
                        mBook.setPaid(true);
                        if (mReaderCursor instanceof WRBookReaderCursor) {//兼容非本地书mReaderCursor.
                            ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
                        }
                    }
                }
            }
        } else if (helper.isBuyUnitChapters(mBook)) {
            // Books paid per chapter read the chapter from chapterService, not from the cursor as
            // the branch above does. A missing chapter is skipped.
            Chapter chapter = chapterService.getChapter(mBookId, chapterUid);
            if (chapter != null && helper.isChapterCostMoney(mBook,
                                                      chapter.getChapterIdx(),
                                                      chapter.getPrice(),
                                                      chapter.getPaid())) {
                chapter.setPaid(true);
                mReaderCursor.updateChapterPaid(chapterUid);
            }
        }
    }

    @Override
    public void addReview(PageView pageView, int chapterUid,
                          String range, int chapterIdx,
                          int type, boolean isPlugin,
                          CSS.WrTranslate wrTranslate) {
        // The draft key is built from this page, chapter index, review type and translation.
        final String draftPartKey = WriteReviewPopup.generateDraftKey(pageView.getPage(),
                                                                      chapterIdx,
                                                                      type,
                                                                      wrTranslate);
        mReaderLayout.showWriteReviewPopup(range,
                                           draftPartKey,
                                           isPlugin,
                                           (draftKey, value, publish) -> onAddReviewSubscribed(pageView,
                                                                                                 chapterIdx,
                                                                                                 type,
                                                                                                 range,
                                                                                                 wrTranslate,
                                                                                                 draftKey,
                                                                                                 value,
                                                                                                 publish),
                                           () -> restoreFullscreenIfHidden());

    }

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

    @NotNull
    @Override
    public String getTAG() {
        // The instance hash is added so log lines from separate reader fragments can be told
        // apart.
        return super.getTAG() + hashCode();
    }

    protected ThemeManager.ReaderType getThemeType() {
        return ThemeManager.ReaderType.Normal;
    }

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
                    .subscribe(time -> onScreenOnTimerTick(time));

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
        return Observable.fromCallable(() -> initCursorInBackground())
                .doOnError(e -> onInitCursorError(e));
    }

    public Observable<ChapterList> loadChapterInfo() {
        // The list loads on a background scheduler. The mapping and the callbacks run on the main
        // thread. The chain is unsubscribed when the lifecycle ends.
        return chapterService.loadBookChapterList(mBookId)
                .subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(cli -> toChapterList(cli))
                .doOnNext(list -> onChapterInfoLoaded(list))
                .doOnError(e -> onChapterInfoError(e));
    }

    @Override
    @NotNull
    protected CalvazaFragmentInjectInterface getImp() {
        return impl;
    }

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
                    .observe(getViewLifecycleOwner(), readerTips -> onReaderTipsReady(readerTips));
            mReaderTipsViewModel.loadReaderTips(mBookId, "reader");
        }
        if (mVirtualPageViewModel != null) {
            mVirtualPageViewModel.isAutoPayChecked()
                    .observe(getViewLifecycleOwner(), isChecked -> onAutoPaySettingChanged(isChecked));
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
            runOnVisibleUids(uid -> refreshReviewAndUnderlines(uid));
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
                .map(book -> loadBookAndExtra(book));
    }

    @NonNull
    public String getBookId() {
        return mBookId;
    }

    protected int getPageContainerRealScrollY() {
        return mReaderLayout.getPageContainer().getScrollY();
    }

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
                checkNeedRecoverUid(this::relayoutOnChapterUpdate);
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
            loadChapterInfo().onErrorResumeNext(Observable.empty()).subscribe(this::relayoutIfChapterListUpdated);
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
            runOnVisibleUids(this::segmentChapter);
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
        runOnMainThread(() -> applyTranslateMode(bookId, needCachedUpdate, translate, unsupportedLanguage), 0L);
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

    @Override
    public void popMyself() {
        mActionHandler.popbackFragment();
    }

    @Override
    public void readerWindowFocus(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            mAutoRead.checkResumeAutoRead(256);
        } else {
            mAutoRead.checkPauseAutoRead(256);
        }
    }

    @Override
    public void refreshBookAuthorFlyleaf(@NonNull String bookId) {

        // Callbacks for other books are ignored. mBookId must already be set, because equals is
        // called on it.
        if (!mBookId.equals(bookId)) {
            return;
        }

        // Book info is refreshed first so the relayout sees it. Passing false keeps the current
        // progress.
        updateBookInfo(false);
        relayout(false);
    }

    @Override
    public int refreshData() {

        AccountSettingManager settingManager = AccountSettingManager.Companion.getInstance();
        mVolumeKeyIntercept = true;
        // Auto lock applies only when the setting is on and auto reading has not been started.
        mAutoLockScreen = settingManager.getAutolockWhenReading() && !mActionHandler.isStartAutoReading();
        keepScreenOn();

        return 0;
    }

    @Override
    public void relayout(boolean forceRestoreProgress) {
        // Only a forced restore reloads the extra data before the data-set change is requested.
        if (forceRestoreProgress) {
            loadExtra();
        }

        mReaderLayout.getPageContainer().requestDataSetChange(mOnRequestDataSetChanged);
    }

    @Override
    public void report() {
        progressReporter.saveLastReadAndReport(mBookPosition.clone());
    }

    public void setBookFrom(BookFrom bookFrom) {
        this.bookFrom = bookFrom;
        // Only the Shelf source presets inMyShelf to a future that yields true without asking.
        // Other sources leave inMyShelf as it was.
        if (bookFrom == BookFrom.Shelf) {
            inMyShelf = new WRDataFuture<Boolean>() {
                @NotNull
                @Override
                protected Observable<Boolean> init() {
                    return Observable.just(true);
                }
            };
            checkInShelfStateChanged(true);
        }
    }

    protected void setHighLightPosition(PageView pageView, String bookId, int chapterUid, int[] highlightPosition) {
        if (pageView == null) {
            return;
        }
        Page page = pageView.getPage();
        // The highlight is cleared when the page belongs to another book or chapter, so old
        // offsets never draw on the wrong page.
        if (!bookId.equals(page.getBookId()) || chapterUid != page.getChapterUid()) {
            page.setHighlightPosition(null);
        } else {
            page.setHighlightPosition(highlightPosition);
        }
    }

    public void setQuoteBestMarkId(String bestMarkId) {
        this.mQuoteBestMarkId = bestMarkId;
    }

    public void setQuoteVid(String quoteVid) {
        this.mQuoteVid = quoteVid;
    }

    public void setSearchInfo(BookContentInfo mSearchInfo) {
        this.mSearchInfo = mSearchInfo;
        // A search jump turns off all three restore flags so the search position is not
        // overwritten by saved progress. mConfig must be set before this call.
        restoreProgress = false;
        downloadRestoreProgress = false;
        mConfig.setNeedRestoreProgress(false);
    }

    protected void setTextTypeAndSize(boolean enTypeFace) {
        mIsEnTypeface = enTypeFace;
        // Both branches read the same font size. Only the font name and the boolean passed to all
        // three calls differ.
        if (mIsEnTypeface) {
            PaintManager.INSTANCE.setTypeface(storage.getSetting().getEnFontName(), true);
            PaintManager.INSTANCE.setTextSizeLevel(storage.getSetting().getFontSize(), true);
            FontTypeManager.getInstance().setCurrentTextTypeface(storage.getSetting().getEnFontName(), true);
        } else {
            PaintManager.INSTANCE.setTypeface(storage.getSetting().getFontName(), false);
            PaintManager.INSTANCE.setTextSizeLevel(storage.getSetting().getFontSize(), false);
            FontTypeManager.getInstance().setCurrentTextTypeface(storage.getSetting().getFontName(), false);
        }
    }

    public void showMemberShipDialog(MemberShipReceiveFragment.Type type) {
        MemberShipReceiveFragment dialog = new MemberShipReceiveFragment(type);
        dialog.setInfiniteResult(mInfiniteResult);
        // The infinite result goes to one dialog only. A later dialog gets null unless a new
        // result is stored.
        mInfiniteResult = null;
        dialog.show(getBaseFragmentActivity())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                // Each operation the dialog sends (receive, confirm, share) goes to the one handler.
                .subscribe(op -> handleMemberShipDialogOperation(dialog, op));
        memberShipDialog = dialog;
    }

    @Override
    public void stopTTSHighlight(@NonNull TTSBag bag) {
        // Only book bags for this book trigger a redraw. lastHighlight is left as it is.
        if (!(bag instanceof TTSBookBag)) {
            return;
        }
        TTSBookBag bookBag = (TTSBookBag) bag;
        String bookId = bookBag.getBookId();
        if (!bookId.equals(mBookId)) {
            return;
        }
        int chapterUid = bookBag.getChapterUid();
        WRLog.log(Log.DEBUG, getTAG(), "stopTTSHighlight, bookId:" + bookId + ", chapterUid:" + chapterUid);
        BasePageContainer pageContainer = getPageContainer();
        pageContainer.reDrawChildren();
    }

    @Override
    protected void subscribe(@NonNull CompositeSubscription subscription) {
        Watchers.of(ReaderLifecycle.class).enterReader(this, mBookId);
        PluginLifecycle.INSTANCE.enterReader(this, mBookId);
        refreshBookPaidState();
    }

    @Override
    public void toggleMemberShipLoading(boolean isShow, int resId) {
        if (isShow) {
            // Any existing tip dialog is dismissed before a new one is built, so at most one
            // loading dialog is shown.
            toggleMemberShipLoading(false, 0);
            QMUITipDialog dialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getResources().getString(resId))
                    .create();
            dialog.show();
            mTipDialog = dialog;

        } else {
            QMUIBaseDialog dialog = mTipDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void ttsHighlight(@NonNull TTSBag ttsBag, @NonNull IntRange highlight) {
        if (!mConfig.getAllowTts()) {
            return;
        }
        if (!(ttsBag instanceof TTSBookBag)) {
            return;
        }
        if (!TTSSetting.getInstance().isPlaying()) {
            return;
        }
        TTSBookBag bookBag = (TTSBookBag) ttsBag;
        String bookId = bookBag.getBookId();
        if (!bookId.equals(mBookId)) {
            return;
        }
        int chapterUid = bookBag.getChapterUid();
        WRLog.log(Log.DEBUG, getTAG(),
                "ttsHighlight, bookId:" + bookId + ", chapterUid:" + chapterUid + ", highlight:" + highlight);
        BasePageContainer pageContainer = getPageContainer();
        // In vertical scroll mode, page adds the head virtual pages, and lastPage is passed
        // through addHeaderPageIfNeeded, so both count in the same index space. For example, with
        // 2 head pages and the position on page 5, page is 7.
        if (pageContainer.isVerticalScroll()) {
            int highLightEndUiPos = highlight.getLast();
            int page = mReaderCursor.getHeadVirtualPages() +
                    mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, bookBag.getChapterPosInChar());
            int lastPage = VirtualPage.Companion.addHeaderPageIfNeeded(mReaderCursor,
                    getPageContainer().getLastPage(), mConfig);
            WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, page:" + page + ", lastPage:" + lastPage);
            // Three cases: the highlight is on the last page shown, on the page right after it, or
            // further ahead, which needs a jump.
            if (page == lastPage) {
                View lastPageView = getPageContainer().getLastView();
                if (lastPageView instanceof PageView) {
                    PageView pageView = (PageView) lastPageView;
                    // Bottom edge of the visible area, in the page's own coordinates below
                    int screenBottom = getPageContainerRealScrollY() + pageContainer.getHeight();
                    int localY = screenBottom - pageView.getTop();
                    int charPos = pageView.getPage().getCharPosBeforeY(localY);
                    // getCharPosBeforeY returns -1 when nothing matches. The page's own posInChar
                    // is used instead.
                    if (charPos == -1) {
                        charPos = pageView.getPage().posInChar();
                    }
                    // The highlighted text runs past the bottom of the screen: scroll it into view
                    if (highLightEndUiPos > charPos) {
                        if (isTtsHighLightInScreen()) {
                            // The scroll is at least half the container height. With a height of
                            // 1000 and 300 px of page below the screen, it scrolls 500. With 700
                            // px below, it scrolls 700.
                            int distance = Math.max(pageView.getTop() + pageView.getHeight() - screenBottom, pageContainer.getHeight() / 2);
                            pageContainer.smoothScrollBy(distance, false);
                            WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, smoothScrollBy dy:" + distance);
                        }
                    }
                }
            } else if (page == lastPage + 1) {
                if (isTtsHighLightInScreen() || isPageAlignParentBottom(pageContainer.getLastView())) {
                    pageContainer.smoothScrollBy(pageContainer.getHeight(), false);
                    WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, smoothScrollBy height:" + pageContainer.getHeight());
                }
            } else if (page > lastPage + 1) {
                if (isTtsHighLightInScreen()) {
                    // The TTS position is a UI position. It is converted to a data position before
                    // a BookPosition is built from it.
                    int dataPosInChar = mReaderCursor.uiPos2dataPosInChar(chapterUid, bookBag.getChapterPosInChar());
                    BookPosition position = mBookPosition.convertFormPos(chapterUid, dataPosInChar);
                    turnToChapterAtPositionAndInvalidate(position, true);
                }
            }
        } else {
            int uiCharPos;
            ChapterIndexInterface WRChapter = mReaderCursor.getChapterIndex(chapterUid);
            // A turn position left by the previous call for a cross-page highlight takes priority
            // over the highlight start. It is reset to -1 after use below.
            int turnCharPos = ttsBag.getTurnCharPos();
            if (turnCharPos != -1) {
                uiCharPos = ttsBag.getTurnCharPos();
            } else {
                uiCharPos = highlight.getFirst();
            }
            if (WRChapter != null) {
                uiCharPos = WRChapter.charPos2htmlPos(uiCharPos);
            }
            if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                // A relayout is forced when the chapter still needs typesetting or the highlight
                // is at the chapter start.
                if (mReaderCursor.isChapterNeedTypeSetting(chapterUid) || uiCharPos == 0) {
                    relayout(false);
                }
            }
            ttsBag.setTurnCharPos(-1);
            int[] visiblePageOffsets = getPageContainer().getVisiblePages();

            int highLightStartPage = mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, highlight.getFirst());
            int highLightEndPage = mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, highlight.getLast());
            WRLog.log(Log.INFO, getTAG(), "ttsHighlight highLightStartPage:" + highLightStartPage +
                    " uiPos:" + uiCharPos + " highLightEndPage:" + highLightEndPage
                    + " visiblePage:" + Arrays.toString(visiblePageOffsets)
                    + " text:" + bookBag.getText());
            // Turn the page when the end of the highlight is not visible
            if (!mActionHandler.isFullScreenWriteModeOpen()) {
                // The page turns only when the end page is off screen and either the start page is
                // visible or isTtsHighLightInScreen is true.
                if (!isArrayContainValue(visiblePageOffsets, highLightEndPage) && (isArrayContainValue(visiblePageOffsets, highLightStartPage) || isTtsHighLightInScreen())) {
                    int page = turnToChapterAtPositionAndInvalidate(mBookPosition.convertFormPos(chapterUid, uiCharPos), false);
                    if (!VirtualPage.Companion.isVirtualViewPage(page)) {
                        // The highlight spans into the next page: turn there next time
                        int nextPageStartPos = mReaderCursor.pageInterval(page + 1)[0];
                        // Only a highlight that strictly straddles the next page start is
                        // recorded. For 980..1020 with the next page at 1000, turnCharPos becomes
                        // 1000. A highlight ending exactly at 1000 is not recorded.
                        if (highlight.getFirst() < nextPageStartPos && highlight.getLast() > nextPageStartPos) {
                            WRLog.log(Log.INFO, getTAG(), "ttsHighlight cross page charPos:" + nextPageStartPos);
                            ttsBag.setTurnCharPos(nextPageStartPos);
                        }
                    }
                }
            }
        }
        // ttsTurnToPos reads this to decide whether the jump lands on an edge of the current
        // highlight.
        lastHighlight = highlight;
        lastHighlightChapterUid = chapterUid;
        pageContainer.reDrawChildren();
    }

    @Override
    public void ttsTurnToPos(String bookId, int chapterUid, int charPos) {
        if (!mConfig.getAllowTts()) {
            return;
        }
        if (!mBookId.equals(bookId)) {
            return;
        }
        WRLog.log(Log.DEBUG, getTAG(), "ttsTurnToPage, bookId:" + bookId + ", chapterUid:" + chapterUid + ", charPos:" + charPos);
        // The recorded highlight is kept only when the target, converted to a UI position, equals
        // its first or last character in the same chapter.
        if (lastHighlightChapterUid != chapterUid || lastHighlight == null) {
            lastHighlight = null;
            lastHighlightChapterUid = Integer.MIN_VALUE;
        } else {
            int uiPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, charPos);
            if (lastHighlight.getFirst() != uiPos && lastHighlight.getLast() != uiPos) {
                lastHighlight = null;
                lastHighlightChapterUid = Integer.MIN_VALUE;
            }
        }
        BookPosition newPosition = mBookPosition.convertFormPos(chapterUid, charPos);
        turnToChapterAtPositionAndInvalidate(newPosition, true);
    }

    /**
     * Moves the reading position to the given chapter position and loads chapters if needed.
     *
     * @param chapterPos position to move to
     * @return page index to show
     */
    protected int turnToChapterAtPosition(BookPosition chapterPos) {
        // Only a debug assertion; the logic does not change.
        if (chapterPos.isJumpToUndefineChapter()) {
            BasePageContainer layout = mReaderLayout.getPageContainer();

            ValidateHelper.assertInDebug(
                    String.format("moveCursorToChapter error logic bookId[%s]", mBookId)
                    , layout.findFirstVisiblePageInfo().getPage() != -1001);
        }

        // -1 means no page has been resolved yet.
        int page = -1;

        // Only the jump flags of chapterPos are read. The position itself comes from
        // mBookPosition, which the last-read path overwrites with stored progress after handing
        // that progress to the reporter.
        if (chapterPos.isJumpToLastRead()) {
            BookProgressInfo progress = storage.getLastRead(mBookId);

            progressReporter.recordLastReadProgress(progress);
            WRLog.log(Log.INFO, getTAG(), "local progressInfo:" + progress);
            mBookPosition.convertFromLocalProgress(progress);
        }

        if (mBookPosition.isFirstVirtualChapter()) {
            // With no pages, page becomes 0. The page != -1 check below then lets the first
            // chapter be downloaded.
            if (mReaderCursor.pageCount() == 0) {
                page = 0;
            }
            VirtualPage viewPage = null;
            // A chapter uid of -1 maps to the cover. Otherwise the virtual page for real page 1 is
            // tried.
            if (mBookPosition.getChapterUid() == -1) {
                viewPage = VirtualPage.BOOK_COVER;
            } else {
                viewPage = VirtualPage.Companion.real2page(mReaderCursor, 1);
            }
            WRLog.log(Log.DEBUG, getTAG(), "mChapterUid: " + mBookPosition.getChapterUid()
                    + " viewPage: " + page + " virtual:" + viewPage);
            if (viewPage != null && viewPage.canShow(mReaderCursor)) {
                mBookPosition.convertFromVirtualPage(viewPage);
            } else {
                // If the virtual page cannot be shown, the position falls back to the first
                // chapter batch.
                Chapter firstChapterBatch = mReaderCursor.getChapterBatch(-1);
                if (firstChapterBatch != null) {
                    mBookPosition.convertFromChapter(firstChapterBatch);
                } else if (page != -1) {
                    downloadChapter(-1);
                }
            }
        }

        if (VirtualPage.isVirtualUid(mBookPosition.getChapterUid())) {
            page = VirtualPage.Companion.uid2view(mBookPosition.getChapterUid());
        }
        if (WRReaderCursorImpl.isRealChapterUid(mBookPosition.getChapterUid())) {
            // A real uid is resolved only once chapters are loaded. Otherwise page stays as set
            // above.
            if (mReaderCursor.chapters().size() > 0) {
                mBookPosition.tryFixInvalidUid(mReaderCursor);
                page = mReaderCursor.getPageWithChapterAtPosition(mBookPosition);
            }
        }

        // No chapters yet: fall back to the first page
        if (page < 0) {
            // Negative virtual view pages are kept. Other negatives become 0 only when no chapters
            // exist.
            if (!VirtualPage.Companion.isVirtualViewPage(page) && mReaderCursor.chapters().size() == 0) {
                page = 0;
            }
        }

        int uid = mBookPosition.getChapterUid();
        if (uid == -1 ||
                WRReaderCursorImpl.isRealChapterUid(uid) ||
                VirtualPage.isVirtualUid(uid)) {
            // Virtual uids load chapter -1. Real uids load their own chapter. If nothing needs
            // loading but batches exist without chapters, the chapter list is synced.
            if (VirtualPage.isVirtualUid(uid)) {
                if (checkLoadChapter(-1)) {
                    downloadChapter(-1);
                }

            } else if (checkLoadChapter(uid)) {
                downloadChapter(uid);

            } else if (mReaderCursor.chapters().isEmpty() && mReaderCursor.getChapterBatchs().size() > 0) {
                chapterService.syncChapterList(mBookId);
            }
        }
        WRLog.log(Log.DEBUG, getTAG(), String.format("moveCursorToChapter chapterPos[%s]" +
                        ", curChapterUid[%d], page[%d]", mBookPosition.toString(),
                mReaderLayout.getPageContainer().getCurrentChapterUid(), page));
        return page;
    }

    // Returns -2147453648 when the position cannot be shown
    protected int turnToChapterAtPositionAndInvalidate(BookPosition chapterPos, boolean drawLog) {
        int pageIndex = turnToChapterAtPosition(chapterPos);
        // At this point mBookPosition has already been changed, even when the result is rejected.
        if (VirtualPage.isVirtualUid(chapterPos.getChapterUid())) {
            VirtualPage v = VirtualPage.uid(chapterPos.getChapterUid());
            if (!v.canShow(mReaderCursor)) {
                return -2147453648;
            }
        }
        // Only non-negative indexes or virtual view pages are turned to.
        if (pageIndex >= 0 || VirtualPage.isVirtualViewPage(pageIndex)) {
            WRLog.log(Log.INFO, getTAG(), String.format("turnToPage page[%d], uid[%s]", pageIndex, chapterPos.toString()));
            // drawLog is passed on as the smoothScroll argument.
            turnToPageAtOffset(pageIndex, drawLog);
        } else {
            return -2147453648;
        }
        return pageIndex;
    }

    protected void turnToPageAtOffset(int pageIndex, boolean smoothScroll) {
        // Callers pass indexes without the header page. The header adjustment is applied only
        // here.
        pageIndex = VirtualPage.addHeaderPageIfNeeded(mReaderCursor, pageIndex, mConfig);
        mReaderLayout.getPageContainer().turnToPageAtOffset(pageIndex, mBookPosition.getPageOffset(), smoothScroll);
    }

    @Override
    protected void unsubscribed() {
        Watchers.of(ReaderLifecycle.class).exitReader(this, mBookId);
    }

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
    protected void reloadCursor(boolean z) {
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
            getPageContainer().requestDataSetChange(new BasePageContainer.OnRequestDataSetChanged() {
                public void onRequestDataSetChanged(int num) {
                    BookFragment.this.requestDataSetChange(action1, num, false);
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

    // 供内部类访问私有成员的静态方法
    protected static LastPageViewModel getLastPageViewModel(BookFragment userData) {
        return userData.mLastPageViewModel;
    }

    static boolean checkArrayContainValue(BookFragment userData, int[] is, int i) {
        return userData.isArrayContainValue(is, i);
    }

    protected static MyReviewViewModel getMyReviewViewModel(BookFragment userData) {
        return userData.mMyReviewViewModel;
    }

    static boolean checkBookInMyShelf(BookFragment userData) {
        return userData.isBookInMyShelf();
    }

    protected static NoteViewModel getNoteViewModel(BookFragment userData) {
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

    protected static RecommendViewModel getRecommendViewModel(BookFragment userData) {
        return userData.mRecommendViewModel;
    }

    static void callOnMemberShipReceiveSuccess(BookFragment userData) {
        userData.onMemberShipReceiveSuccess();
    }

    protected static ReviewViewModel getReviewViewModel(BookFragment userData) {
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

    static void callRunOnVisibleUids(BookFragment userData, Action1<Integer> action1) {
        userData.runOnVisibleUids(action1);
    }

    protected static UnderlineViewModel getUnderlineViewModel(BookFragment userData) {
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

    protected static void callUpdateBookInfoFlag(BookFragment userData, boolean z) {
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

    static BookPosition getBookPosition(BookFragment userData) {
        return userData.mBookPosition;
    }

    protected static AutoRead getAutoRead2(BookFragment userData) {
        return userData.mAutoRead;
    }

    static BookExtra getBookExtra2(BookFragment userData) {
        return userData.mBookExtra;
    }

    protected static ContentSearch getContentSearch2(BookFragment userData) {
        return userData.mContentSearch;
    }

    protected static BookmarkActionImpl getBookmarkAction2(BookFragment userData) {
        return userData.mBookmarkAction;
    }

    protected static BestBookMarkViewModel getBestBookMarkViewModel(BookFragment userData) {
        return userData.mBestBookMarkViewModel;
    }

    protected static BookReferenceViewModel getBookReferenceViewModel(BookFragment userData) {
        return userData.mBookReferenceViewModel;
    }

    static ChapterSegmenter getChapterSegmenter(BookFragment userData) {
        return userData.mChapterSegmenter;
    }

    static int getChapterUidWhereAddShelf2(BookFragment userData) {
        return userData.mChapterUidWhereAddShelf;
    }

    static InviteLockEvent getInviteLockEvent(BookFragment userData) {
        return userData.mInviteLockEvent;
    }

    static int getLastCheckChangeChapterUid(BookFragment userData) {
        return userData.lastCheckChangeChapterUid;
    }

    static IntRange getLastHighlight(BookFragment userData) {
        return userData.lastHighlight;
    }

    static int getLastHighlightChapterUid(BookFragment userData) {
        return userData.lastHighlightChapterUid;
    }

    static boolean getMemberShipValid(BookFragment userData) {
        return userData.mIsMemberShipValid;
    }

    static void invokeAfterFreeReadingChanged(BookFragment userData) {
        userData.afterFreeReadingChanged();
    }

    static void invokeAfterMemberCardChanged(BookFragment userData) {
        userData.afterMemberCardChanged();
    }

    static void invokeChapterChanged(BookFragment userData, int uid) {
        userData.chapterChanged(uid);
    }

    static boolean invokeCheckLoadChapter(BookFragment userData, int uid) {
        return userData.checkLoadChapter(uid);
    }

    static void invokeCheckPageSize(BookFragment userData, int widthInDp) {
        userData.checkPageSize(widthInDp);
    }

    static boolean invokeCheckRequestProgress(BookFragment userData) {
        return userData.checkRequestProgress();
    }

    static void invokeCheckShowQuickJump(BookFragment userData) {
        userData.checkShowQuickJump();
    }

    static void invokeDownloadChapter(BookFragment userData, int chapterUid) {
        userData.downloadChapter(chapterUid);
    }

    static int invokeGetCurrentChapterUid(BookFragment userData) {
        return userData.getCurrentChapterUid();
    }

    static CharPosition invokeGetFirstVisibleCharPos(BookFragment userData) {
        return userData.getFirstVisibleCharPos();
    }

    static BookPosition invokeGetFirstVisiblePosition(BookFragment userData) {
        return userData.getFirstVisiblePosition();
    }

    static MemberShipPresenter invokeGetMemberShipPresenter(BookFragment userData) {
        return userData.getMemberShipPresenter();
    }

    static ReaderTips invokeGetReaderTips(BookFragment userData) {
        return userData.getReaderTips();
    }

    static void invokeGotoBuyMemberShip(BookFragment userData) {
        userData.gotoBuyMemberShip();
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
                    (Action1<Integer>) integer -> downloadPaidChapter(integer));
        }

        private void _askToPayChapters(final Book book, final int[] chapterUids, final float f, final int i, final boolean z) {
            BookBuyDetailForChapterFragment bookBuyDetailForChapterFragment = new BookBuyDetailForChapterFragment(book, chapterUids, f, i, z, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW);
            // Invite-unlock is offered only for a single chapter, and only when the invite event
            // allows it for this book.
            bookBuyDetailForChapterFragment.setCanInviteUnlock(chapterUids.length == 1 && getInviteLockEvent(BookFragment.this).isBookCanInviteLock(mBookId));
            bindObservable(bookBuyDetailForChapterFragment.show(getBaseFragmentActivity()), chapterBuyResult -> onAskToPayChaptersResult(chapterUids, chapterBuyResult));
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
                            onBuyChapterResult(isRetype, z, z2, i, payResult)
                    , throwable -> onBuyChapterError(throwable));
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

        public final int getPageContainerRealScrollY() {
            return getPageContainer().getScrollY();
        }

        // Finds the character range of the paragraph that spans the given page, looking
        // ahead and back across pages of the same chapter for the paragraph's ends.
        private Range<Integer> getParagraphShareRange(Page page) {
            int paragraphUiEndPosInChar;
            int startPosInChar = 0;
            // Index of the page after this one; the forward scan starts here.
            int pageIndex = page.getPage() + 1;
            // Empty content returns [0, 0] before any index arithmetic, since size() - 1 would be
            // -1.
            if (page.getContent().size() == 0) {
                return Range.closed(0, 0);
            }
            if (BookFragment.getReaderCursor2(BookFragment.this).isChapterLastPage(page.getPage())) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页是本章最后一页");
                paragraphUiEndPosInChar = page.paragraphUiEndPosInChar(page.getContent().size() - 1);
            } else if (page.isEndWithSpecialChar('\n')) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页最后包含换行符");
                paragraphUiEndPosInChar = page.indexOfEndChar('\n', false);
            } else if (pageIndex < BookFragment.getReaderCursor2(BookFragment.this).pageCount()) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页最后不包含换行符");
                Page nextPage;
                // Scans forward from the next page until one contains a paragraph end. The loop
                // also stops once the following index reaches pageCount, so getPage is never
                // called past the final page.
                do {
                    nextPage = BookFragment.this.mReaderLayout.getPageContainer().getPage(pageIndex);
                    pageIndex++;
                } while (BookFragment.getReaderCursor2(BookFragment.this).pageCount() > pageIndex
                        && !nextPage.hasParagraphEndWithSpecialChar('\n'));
                // The end is the newline position on the page where the scan stopped, even when it
                // stopped only because the pages ran out.
                paragraphUiEndPosInChar = nextPage.indexOfEndChar('\n', true);
            } else {
                WRLog.log(3, BookFragment.this.getTAG(), "getParagraphShareRange,本页数据异常，bookid：" + BookFragment.this.mBookId + ",pageTurningCount:" + BookFragment.getReaderCursor2(BookFragment.this).pageCount() + ",index:" + pageIndex);
                // Reached when the page neither ends its chapter nor ends with a newline, and no
                // next page exists. The end falls back to the final page's newline position, and
                // the case is logged with the book id, page count and index.
                paragraphUiEndPosInChar = BookFragment.this.mReaderLayout.getPageContainer().getPage(BookFragment.getReaderCursor2(BookFragment.this).pageCount() - 1).indexOfEndChar('\n', true);
            }
            if (page.getPage() > 0) {
                int pageIndex3 = page.getPage() - 1;
                // The backward search runs only when the previous page shares this page's chapter.
                // On the first page of a chapter the start stays 0.
                if (BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)) {
                    Page pageObj;
                    // Walks backwards from the previous page, staying in the chapter of the given
                    // page, until a fetched page contains a paragraph end.
                    do {
                        pageObj = BookFragment.this.mReaderLayout.getPageContainer().getPage(pageIndex3);
                    } while (--pageIndex3 >= 0 && BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)
                            && !pageObj.hasParagraphEndWithSpecialChar('\n'));
                    // Reached when pageObj holds a paragraph end, or when the walk leaves the
                    // chapter or runs out of pages. At this point pageIndex3 is one page before
                    // pageObj. If that page is still in the same chapter, the paragraph starts
                    // just after pageObj's last newline. Otherwise the start is one past the end
                    // of pageObj's second-to-last content element.
                    startPosInChar = (BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)
                            ? pageObj.indexOfEndChar('\n', false)
                            : pageObj.paragraphUiEndPosInChar(pageObj.getContent().size() - 2)) + 1;
                }
            }
            // A start past the end is logged and reported as [0, 0] instead of reaching
            // Range.closed, which throws IllegalArgumentException when lower > upper.
            if (startPosInChar > paragraphUiEndPosInChar) {
                WRLog.log(6, BookFragment.this.getTAG(), "getParagraphShareRange,start > end:" + startPosInChar + "," + paragraphUiEndPosInChar);
                return Range.closed(0, 0);
            }
            return Range.closed(startPosInChar, paragraphUiEndPosInChar);
        }

        private void gotoDeposit(Boolean needContinue, boolean autoReceive) {
            // A failed balance sync is replaced by a balance of 0.0, so onDepositBalanceSynced
            // still runs. The subscription is tied to the fragment lifecycle, and the callback
            // runs on the main thread.
            PayServiceKt.payService().syncAccountBalance(1).subscribeOn(WRSchedulers.background()).compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.just(Double.valueOf(0.0d))).subscribe(balance -> showRechargeDialog(needContinue, autoReceive, balance));
        }

        private void gotoPay() {
            BasePageContainer.PageInfo findFirstVisiblePageInfo = BookFragment.this.mReaderLayout.getPageContainer().findFirstVisiblePageInfo();
            WRLog.log(6, BookFragment.this.getTAG(), "payBuyBookOrChapters scrolling:" + getPageContainer().isScrolling());
            int chapterUidByPage = BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(findFirstVisiblePageInfo.getPage());
            WRLog.log(4, BookFragment.this.getTAG(), "payBuyBookOrChapters bookId[%s], uid[%d], page[%d]", BookFragment.this.mBookId, Integer.valueOf(chapterUidByPage), Integer.valueOf(findFirstVisiblePageInfo.getPage()));
            if (chapterUidByPage != -2147483647) {
                // Books sold as a whole go straight to the book purchase. Otherwise, unbought
                // chapters are loaded through bindObservable. If no chapter needs buying, free
                // chapters are claimed instead.
                if (BookHelper.INSTANCE.isBuyUnitBook(BookFragment.getBookService(BookFragment.this).getBookInfoFromDB(BookFragment.this.mBookId))) {
                    payBookFragment(BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_TOPBAR);
                } else if (ChapterServiceKt.chapterService().hasChapterNeedBuy(BookFragment.this.mBookId)) {
                    bindObservable(Observable.fromCallable(() -> loadChapterList()), chapters -> askToPayUnpaidChapters(chapters));
                } else {
                    clickToBuyFreeChapters();
                }
            }
        }

        private void handleNeedDeposit(boolean autoReceive) {
            BookFragment.getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
            WRLog.timeLine(3, BookFragment.this.getTAG(), "payChapterFragment onNeedDeposit");
            // Balance syncing is suspended before the deposit flow starts. The two background
            // refreshes are fire-and-forget with their errors dropped, and the deposit opens with
            // needContinue false.
            BalanceSyncer.INSTANCE.setSuspendSync(true);
            PayServiceKt.payService().syncAccountBalance(0).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            MemberCardServiceKt.memberCardService().loadMemberInfoAndSummary().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            gotoDeposit(false, autoReceive);
        }

        private void openSelectChapterPay(PayOperation payOperation) {
            // The operation's map must hold "chapterUids" as int[] and "mTotalPrice" as a Float. A
            // missing price throws NullPointerException on unboxing, and a different type throws
            // ClassCastException.
            int[] chapterUids = (int[]) payOperation.getMap().get("chapterUids");
            float floatValue = (Float) payOperation.getMap().get("mTotalPrice");
            Intent createIntentForSelectChapterPayFragment = CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(BookFragment.this.getActivity(), BookFragment.this.mBookId, chapterUids, floatValue, BookFragment.this.mBook.getType());
            // The result comes back under request code 2.
            BookFragment.this.startActivityForResult(createIntentForSelectChapterPayFragment, 2);
        }

        private void onAskToPayChaptersResult(int[] iArr, PayOperation payOperation) {
            // The checks run in this order, so a success flag wins over every other state. A
            // successful purchase of a book sold per chapter also triggers a fire-and-forget
            // auto-buy of its free chapters.
            if (payOperation.isSuccess() || payOperation.isUseCouponSuccess()) {
                _payBuyBookOrChapters(iArr);
                if (BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook)) {
                    BookFragment.this.mActionHandler.autoBuyFreeChapterObs().onErrorResumeNext(Observable.empty()).subscribe();
                }
                BookFragment.callOnBuyBookSuccess(BookFragment.this);
            } else if (payOperation.isNeedRefresh()) {
                refreshChapterPrice();
            } else if (payOperation.isToChapters()) {
                // The chapter selection screen opens on the main thread after a 100 ms delay.
                BookFragment.this.runOnMainThread(() -> {
                    openSelectChapterPay(payOperation);
                }, 100L);
            } else if (payOperation.isMemberShipReceiveSuccess()) {
                BookFragment.callOnMemberShipReceiveSuccess(BookFragment.this);
            } else if (payOperation.isMemberShipFreeObtainSuccess()) {
                BookFragment.callOnMemberShipFreeObtainBookSuccess(BookFragment.this);
            } else if (payOperation.isMemberShipFreeReading()) {
                // nothing more to do for member-ship free reading
            } else {
                // The remaining outcomes are tried in turn: membership purchase, then a deposit
                // with needContinue true. Anything else shows a pay-failed toast when connected
                // and a network error toast otherwise.
                if (payOperation.isMemberShipBuy()) {
                    gotoBuyMemberShip();
                } else if (payOperation.isNeedDeposit()) {
                    gotoDeposit(true, false);
                } else {
                    Toasts.INSTANCE.s(NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.pay_buy_fail : com.tencent.qbar.R.string.network_err_tips);
                }
            }
        }

        private void downloadPaidChapter(Integer num) {
            // Only real chapter uids that pass the load check are downloaded; anything else is
            // ignored without notice.
            if (WRReaderCursorImpl.isRealChapterUid(num) && BookFragment.invokeCheckLoadChapter(BookFragment.this, num)) {
                BookFragment.invokeDownloadChapter(BookFragment.this, num);
            }
        }

        private void hideStatusBarIfNeeded(boolean shouldInvalidate) {
            if (shouldInvalidate) {
                hideStatusBar();
            }
        }

        private void onRemovedFromShelf(boolean shouldInvalidate, View view, Boolean isRemove) {
            // Only a confirmed removal records the current chapter. The toast, the false in-shelf
            // state and the activity result are applied whatever isRemove is.
            if (isRemove) {
                BookFragment.setChapterUidWhereAddShelf(BookFragment.this, getCurrentChapterUid());
            }
            Toasts.INSTANCE.s("已移出书架");
            BookFragment.setInMyShelf(BookFragment.this, new WRDataFuture<Boolean>() {
                @Override
                @NotNull
                protected Observable<Boolean> init() {
                    return Observable.just(Boolean.FALSE);
                }
            });
            BookFragment.this.checkInShelfStateChanged(false);
            if (shouldInvalidate) {
                // With no view given, the current page is invalidated instead.
                if (view != null) {
                    view.invalidate();
                } else {
                    invalidateCurrentPage();
                }
            }
            BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                // -1 is Activity.RESULT_OK. The activity is null once the fragment is detached.
                activity.setResult(-1, null);
            }
        }

        private void onShelfAction(boolean shouldInvalidate, View view, String tryMoveOutShelf) {
            // Only "moveOut" acts. Any other value does nothing, and null throws
            // NullPointerException.
            if (tryMoveOutShelf.equals("moveOut")) {
                ShelfServiceKt.shelfService().removeBookFromShelf(BookFragment.this.mBook, 0, false).subscribeOn(WRSchedulers.background()).compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(isRemove -> onRemovedFromShelf(shouldInvalidate, view, isRemove));
            }
        }

        private void onAddedToShelf(boolean shouldInvalidate, View view, Boolean success) {
            // A false result leaves the page, the toast and the shelf watchers untouched.
            if (success.booleanValue()) {
                BookFragment.setChapterUidWhereAddShelf(BookFragment.this, getCurrentChapterUid());
                if (shouldInvalidate) {
                    if (view != null) {
                        view.invalidate();
                    } else {
                        invalidateCurrentPage();
                    }
                }
                Toasts.INSTANCE.s(BookFragment.this.getContext().getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
                Watchers.of(ReadingStateWatcher.class).onAddShelf(BookFragment.this.mBookId);
                if (BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook)) {
                    autoBuyFreeChapterObs().onErrorResumeNext(Observable.empty()).subscribe();
                }
            }
        }

        private void onAddToShelfError(Throwable th) {
            Toasts.INSTANCE.s(BookFragment.this.getContext().getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_error));
        }

        private Boolean shouldBuyFreeBook(Boolean isAdded) {
            // True only for a book just added that is not yet paid, is free or limited-free, and
            // is sold as a whole book.
            if (!isAdded.booleanValue() || BookHelper.INSTANCE.isPaid(BookFragment.this.mBook) || !(BookHelper.INSTANCE.isFree(BookFragment.this.mBook) || BookHelper.INSTANCE.isLimitedFree(BookFragment.this.mBook)) || !BookHelper.INSTANCE.isBuyUnitBook(BookFragment.this.mBook)) {
                return false;
            }
            return true;
        }

        private void onBuyFreeBookError(Throwable th) {
            // On failure the book is flagged paid-free-offline and saved. doOnError does not
            // swallow the error, so it still reaches the subscriber.
            BookFragment.this.mBook.setPaidFreeOffline(true);
            BookServiceKt.bookService().saveBook(BookFragment.this.mBook);
        }

        private Observable<BuyBookOrChapterResult> buyFreeBook(Boolean bool) {
            return PayServiceKt.payService().buyBook(BookFragment.this.mBook, "", true).doOnError(th -> onBuyFreeBookError(th));
        }

        private void onFreeBookBought(BuyBookOrChapterResult buyBookOrChapterResult) {
            BaseReaderLayout baseReaderLayout = BookFragment.this.mReaderLayout;
            // The layout is null-checked here, unlike in the other handlers.
            if (baseReaderLayout != null) {
                baseReaderLayout.notifyActionFrameTopBarChanged();
            }
            BookFragment.callOnBuyBookSuccess(BookFragment.this);
        }

        private void onSecretChanged(boolean success) {
            BookFragment.this.mBook.setSecret(success);
            BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
        }

        private void onShelfStateChanged(Boolean success) {
            BookFragment.setInMyShelf(BookFragment.this, new WRDataFuture<Boolean>() {
                @Override
                @NotNull
                protected Observable<Boolean> init() {
                    return Observable.just(success);
                }
            });
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                activity.setResult(-1, null);
            }
            BookFragment.this.checkInShelfStateChanged(success.booleanValue());
        }

        private Boolean shouldSkipAutoBuyFreeChapters() throws Exception {
            // The null check comes first, so the BookHelper calls never see a null book. If any
            // condition is true, the auto-buy is skipped.
            return Boolean.valueOf(BookFragment.this.mBook == null || !BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook) || BookHelper.INSTANCE.isSoldOut(BookFragment.this.mBook) || BookHelper.INSTANCE.isTrailPaperBook(BookFragment.this.mBook));
        }

        private static Boolean shouldAutoBuy(Boolean isIgnore) {
            return !isIgnore;
        }

        /**
         * The argument is ignored; it only carries the chain's value.
         */
        private List loadUnPaidFreeChapters(Boolean isIgnore) {
            return BookFragment.getChapterService(BookFragment.this).getUnPaidFreeChapters(BookFragment.this.mBookId);
        }

        private Observable<Boolean> buyUnPaidFreeChapters(List unPaidChapters) {
            PayService service = PayServiceKt.payService();
            // The book's auto-pay setting is passed through as it stands.
            return service.autoBuyFreeChapters(BookFragment.this.mBookId, unPaidChapters, BookFragment.this.mBook.getIsAutoPay());
        }

        private void logAutoBuyFreeChapterError(Throwable e) {
            WRLog.log(6, BookFragment.this.getTAG(), "Error autoBuyFreeChapterObs():" + e.toString());
        }

        private static void setInfiniteDay(Integer day, InfiniteResult result) {
            result.setDay(day);
        }

        private Observable<InfiniteResult> onMemberShipDaysReceived(Integer day) {
            // A positive day count syncs the reading status, then clears the cursor's inner cache
            // and downloads visible chapters that still need it. The day on the queried result is
            // overwritten with the received count.
            if (day.intValue() > 0) {
                BookFragment.callSyncReadStatus(BookFragment.this, "reader", 0, new Action1<Boolean>() {
                    private void downloadVisibleChapter(Integer uid) {
                        if (WRReaderCursorImpl.isRealChapterUid(uid) && BookFragment.getReaderCursor2(BookFragment.this).isChapterNeedDownload(uid) && BookFragment.invokeCheckLoadChapter(BookFragment.this, uid)) {
                            BookFragment.invokeDownloadChapter(BookFragment.this, uid);
                        }
                    }

                    @Override
                    public void call(Boolean aBoolean) {
                        WRLog.log(4, BookFragment.this.getTAG(), "refresh page and clear cache");
                        BookFragment.getReaderCursor2(BookFragment.this).clearInnerCache();
                        BookFragment.callRunOnVisibleUids(BookFragment.this, (Action1<Integer>) uid -> downloadVisibleChapter(uid));
                    }
                }, false);
                return PayServiceKt.payService().newQueryInfinite("get", "reader").doOnNext(result -> setInfiniteDay(day, result));
            }
            // With no positive day count, a fresh InfiniteResult is returned without any query.
            return Observable.just(new InfiniteResult());
        }

        private void showAutoReceiveDialog(InfiniteResult infiniteResult) {
            if (infiniteResult.getDay() > 0) {
                // The flag is set for every positive day count, even when no dialog type matches
                // and nothing is shown.
                MemberShipPresenter.Companion.setNeedAutoReceiveSuccessDialog(true);
                MemberShipReceiveFragment.Type showDialogType = MemberShipReceiveFragment.Type.Companion.getShowDialogType(BookFragment.this.mBook);
                if (showDialogType != null) {
                    BookFragment.setInfiniteResult(BookFragment.this, infiniteResult);
                    BookFragment.this.showMemberShipDialog(showDialogType);
                }
            }
        }

        private void onBuyChapterResult(boolean handleDeposit, boolean depositAutoBuy, boolean autoBuy, int chapterUid,
                PayOperation operation) {
            // The deposit check comes before success. A deposit is handled only when handleDeposit
            // is set, and is otherwise ignored.
            if (operation.isNeedDeposit()) {
                if (handleDeposit) {
                    handleNeedDeposit(depositAutoBuy);
                }
            } else if (operation.isSuccess()) {
                if (autoBuy) {
                    Toasts.INSTANCE.s("\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70");
                } else {
                    Toasts.INSTANCE.s("\u5df2\u8d2d\u4e70\u7ae0\u8282");
                }
                // The autoBuy flag goes into the operation map before the map is passed on with
                // the single bought chapter.
                operation.getMap().put("isautopay", autoBuy);
                _payChapterFragment(new int[]{chapterUid}, operation.getMap());
            } else if (operation.isDuplicatePay()) {
                refreshChapterPrice();
            } else if (operation.isPriceOrTypeChange()) {
                // On a price or type change, the old chapter uids are cleared before the data set
                // change is requested, so the pages are rebuilt from fresh chapter data.
                BookFragment.getOldChapterUids(BookFragment.this).clear();
                BookFragment.callRequestDataSetChange(BookFragment.this, null);
            }
        }

        private static void onBuyChapterError(Throwable e) {
            // A lost connection shows the network message; otherwise the purchase failure message
            // is shown.
            int messageRes = !NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.network_err_tips
                    : com.tencent.qbar.R.string.pay_buy_fail;
            Toasts.INSTANCE.s(messageRes);
        }

        private void onFreeChaptersResult(QMUITipDialog dialog, Boolean obtained) {
            if (obtained) {
                Toasts.INSTANCE.s("\u5df2\u83b7\u53d6\u6240\u6709\u514d\u8d39\u7ae0\u8282!");
            }
            // The action bar is hidden and the dialog dismissed whether or not chapters were
            // obtained. The toast shows only when they were.
            hideActionBar();
            dialog.dismiss();
        }

        private static void onFreeChaptersError(QMUITipDialog dialog, Throwable e) {
            // Cancelling login gives no toast, but the dialog is still dismissed.
            if (!(e instanceof UserCancelLoginException)) {
                Toasts.INSTANCE.s("\u83b7\u53d6\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
            }
            dialog.dismiss();
        }

        private void onFreeChaptersAddedToShelf(Boolean added) {
            if (added) {
                Toasts.INSTANCE.s(BookFragment.this.getContext()
                        .getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                hideActionBar();
            }
        }

        private OfflineBook loadOfflineBook() throws Exception {
            OfflineBook offlineBook = OfflineDownload.INSTANCE.getOfflineBook(BookFragment.this.mBookId);
            // The in-memory offline download is preferred. The service lookup runs only when that
            // returns null.
            return offlineBook == null ? OfflineServiceKt.offlineService().getOfflineBook(BookFragment.this.mBookId, 1)
                    : offlineBook;
        }

        private void onBookNotesLoaded(List list) {
            // A null list shows nothing, while an empty list still opens the notes screen.
            if (list != null) {
                Fragment fragment = BookFragment.this;
                fragment.startActivity(CalvaZaFragmentActivity.createIntentForBookNotes(fragment.getActivity(),
                        BookFragment.this.mBookId));
            }
        }

        // After the recharge dialog closes, retry the purchase if the balance now covers it.
        private void showRechargeDialog(Boolean buyBook, boolean autoBuy, Double balance) {
            QRRechargeDialogFragment fragment = new QRRechargeDialogFragment(BookFragment.this.mBook);
            fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A failed balance sync is swallowed into an empty stream, so call never runs
                    // and no retry happens.
                    PayServiceKt.payService().syncAccountBalance(0).onErrorResumeNext(Observable.empty())
                            .subscribeOn(WRSchedulers.background()).subscribe(new Action1<Double>() {
                        @Override
                        public void call(Double updatedBalance) {
                            // A chapter is retried only when the book is not sold as one unit and
                            // the dialog was not opened to buy the whole book. Every other case
                            // goes back to the book pay flow.
                            if (!BookHelper.INSTANCE.isBuyUnitBook(BookFragment.this.mBook) && !buyBook) {
                                boolean bookHasMemberCardDiscount = MemberShipPresenter.Companion.isBookHasMemberCardDiscount(BookFragment.this.mBook);
                                Chapter chapterBatch = BookFragment.getReaderCursor2(BookFragment.this)
                                        .getChapterBatch(ReaderActionHandler.this.getCurrentChapterUid());
                                // If the current chapter has no batch, nothing is retried and no
                                // pay flow is started.
                                if (chapterBatch == null) {
                                    return;
                                }
                                float price = chapterBatch.getPrice();
                                // With a member card discount, the balance is checked against the
                                // discounted price; otherwise the list price is used.
                                float chapterPrice = bookHasMemberCardDiscount
                                        ? UIUtil.priceDiscount(chapterBatch.getPrice(),
                                        BookFragment.this.mBook.getMcardDiscount()) : price;
                                // The purchase is retried only if the available balance covers the
                                // price rounded by Maths.round2. Otherwise the dismissal ends with
                                // no further action.
                                if (AccountManagerKt.availableBalance(AccountManager.getInstance(),
                                        BookFragment.this.mBook) >= Maths.round2(chapterPrice)) {
                                    ReaderActionHandler handler = ReaderActionHandler.this;
                                    ReaderActionHandler.buyChapter2(handler, handler.getCurrentChapterUid(), autoBuy, false);
                                }
                            } else {
                                ReaderActionHandler.gotoPay2(ReaderActionHandler.this);
                            }
                        }
                    });
                }
            });
            fragment.show(BookFragment.this.getActivity());
        }

        private List loadChapterList() throws Exception {
            return BookFragment.getChapterService(BookFragment.this).getChapterList(BookFragment.this.mBookId);
        }

        private void askToPayUnpaidChapters(List list) {
            ArrayList unpaidChapterUids = new ArrayList<>();
            int index = 0;
            int totalCents = 0;
            for (Chapter chapter : (List<Chapter>) list) {
                if (chapter != null && !chapter.getPaid()) {
                    // Each price is turned into whole cents before summing, and intValue drops any
                    // fraction of a cent. For unpaid chapters at 0.30 and 0.50, this gives 30 + 50
                    // = 80 cents, and 0.8 is passed on below.
                    totalCents += Float.valueOf(chapter.getPrice() * 100.0F).intValue();
                    unpaidChapterUids.add(Integer.valueOf(chapter.getChapterUid()));
                }
            }
            int[] chapterUids = new int[unpaidChapterUids.size()];
            // This copies the boxed uids into the int array in the same order the unpaid chapters
            // were found.
            for (; index < unpaidChapterUids.size(); index++) {
                chapterUids[index] = (Integer) unpaidChapterUids.get(index);
            }
            // The count equals the length of chapterUids. A list with no unpaid chapters still
            // reaches this call, with an empty array, a total of 0 and a count of 0.
            _askToPayChapters(BookFragment.this.mBook, chapterUids, totalCents / 100.0F, unpaidChapterUids.size(), true);
        }

        private ChapterFakeReview loadChapterReview(int chapterUid) throws Exception {
            return BookFragment.getReviewViewModel(BookFragment.this).getChapterReview(chapterUid);
        }

        private static void toggleChapterReviewLike(ChapterFakeReview review) {
            boolean like = review.isLike();
            // The like state and count change locally before the service call. A like adds 1 and
            // an unlike takes 1 off.
            review.setLike(!like);
            review.setLikesCount(review.getLikesCount() + (like ? -1 : 1));
            // likeChapterReview receives the like state as it was before this toggle.
            SingleReviewServiceKt.singleReviewService().likeChapterReview(review, like);
        }

        private Boolean isLikePushTipsNeeded(ChapterFakeReview review) {
            boolean needed;
            if (review.isLike()) {
                ServiceHolder holder = ServiceHolder.INSTANCE;
                // Tips are needed only when the count equals exactly 5 and the review is now
                // liked. An unlike never asks for them.
                if (ServiceHolder.bookReviewListService.invoke().getChapterReviewLikeCount(BookFragment.this.mBookId)
                        == 5) {
                    needed = true;
                } else {
                    needed = false;
                }
            } else {
                needed = false;
            }
            return needed;
        }

        private static void onChapterLiked(PageView view, Boolean showPushTips) {
            // Redraws the page so the toggled like state shows.
            view.invalidate();
        }

        private void onLikeChapterError(Throwable e) {
            Toasts.INSTANCE.s(!NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.network_err_tips
                    : com.tencent.calvaza.eink.R.string.operate_error);
            WRLog.log(6, BookFragment.this.getTAG(), "likeChapter Error " + e.getMessage());
        }

        private void onPayBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                _payBookFragment();
                PayService service = PayServiceKt.payService();
                BookFragment fragment = BookFragment.this;
                service.checkAddLimitFreeBookPushTips(fragment, fragment.mBook);
            }
        }

        private void onPayBookAction(PayOperation operation) {
            // The page pay info is cleared before going to deposit.
            if (operation.isNeedDeposit()) {
                BookFragment.getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
                gotoDeposit(Boolean.TRUE, false);
            } else if (operation.isSuccess()) {
                BookFragment.callOnBuyBookSuccess(BookFragment.this);
            } else if (operation.isMemberShipReceiveSuccess()) {
                BookFragment.callOnMemberShipReceiveSuccess(BookFragment.this);
            } else if (operation.isMemberShipFreeObtainSuccess()) {
                BookFragment.callOnMemberShipFreeObtainBookSuccess(BookFragment.this);
            } else if (!operation.isMemberShipFreeReading() && operation.isMemberShipBuy()) {
                gotoBuyMemberShip();
            }
        }

        private void onBuyDialogDismiss(DialogInterface dialog) {
            isBuyDialogShowing = false;
        }

        private void logPayBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                WRLog.log(3, BookFragment.this.getTAG(), "payBookFragment onBuySuccess:" + BookFragment.this.mBookId);
            } else if (operation.isNeedDeposit()) {
                WRLog.timeLine(3, BookFragment.this.getTAG(), "payBookFragment onNeedDeposit");
                // Balance syncing is suspended, then the balance and member info are reloaded in
                // the background. Errors from both reloads are dropped.
                BalanceSyncer.INSTANCE.setSuspendSync(true);
                PayServiceKt.payService().syncAccountBalance(1).subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(Observable.empty()).subscribe();
                MemberCardServiceKt.memberCardService().loadMemberInfoAndSummary()
                        .subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            } else {
                WRLog.log(3, BookFragment.this.getTAG(), "payBookFragment error:" + operation.getErrorCode());
            }
        }

        private void onGetBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                BookFragment.callOnBuyBookSuccess(BookFragment.this);
                Toasts.INSTANCE.s(BookFragment.this.getResources()
                        .getString(com.tencent.calvaza.eink.R.string.pay_get_success));
                // The book is marked paid and saved only after the obtained handler and toast have
                // run.
                BookFragment.this.mBook.setPaid(true);
                BookServiceKt.bookService().saveBook(BookFragment.this.mBook);
            }
        }

        private void onAddShelfAfterPay(Boolean added) {
            if (added) {
                Toasts.INSTANCE.s(BookFragment.this.getContext()
                        .getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                hideActionBar();
            }
        }

        private void onPayBuyBookOrChaptersResult(PayOperation operation) {
            if (operation.isSuccess()) {
                BookFragment.this.relayout(false);
                ReaderActionHandler handler = this;
                // The add-shelf result is tied to the fragment lifecycle and delivered on the main
                // thread. An error becomes an empty stream, so no toast is shown.
                addShelfObservable().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty())
                        .compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(added -> handler.onAddShelfAfterPay(added));
            }
        }

        private void onBuyChapterClick(int chapterUid, QMUIDialog dialog, int index) {
            // The dialog is dismissed before the purchase starts. This option passes false where
            // the auto-buy option below passes true.
            dialog.dismiss();
            buyChapter(chapterUid, false, true);
        }

        private void onBuyChapterAndAutoBuyClick(int chapterUid, QMUIDialog dialog, int index) {
            dialog.dismiss();
            buyChapter(chapterUid, true, true);
        }

        private void onChapterPriceRefreshed(Boolean changed) {
            // The toast and reload run whatever value changed holds; it is only logged.
            WRLog.log(3, BookFragment.this.getTAG(), "refreshChapterPrice:" + changed);
            Toasts.INSTANCE.s(com.tencent.calvaza.eink.R.string.pay_buy_book_chapters_price_changed);
            BookFragment.getOldChapterUids(BookFragment.this).clear();
            BookFragment.callRequestDataSetChange(BookFragment.this, null);
        }

        private void onChapterInfoReloaded(ChapterList chapterList) {
            BookFragment.this.relayout(false);
        }

        private static void onWifiItemClick() {
            Watchers.of(TopStatusActionWatcher.class).clickItem(TopStatusItemType.WifiItem);
        }

        private void showContentSearch() {
            BookFragment.getContentSearch2(BookFragment.this).setIsShow(true);
        }

        /**
         * The Boolean in the pair is TRUE only for a follow. Unfollow and cancelling a mutual
         * follow both give FALSE.
         */
        private static android.util.Pair toFollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.TRUE);
        }

        private static android.util.Pair toUnfollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.FALSE);
        }

        private static android.util.Pair toCancelMutualFollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.FALSE);
        }

        /**
         * Type 1 follows, type 2 unfollows and type 4 cancels the mutual follow. Any other value
         * gives an empty BooleanResult paired with FALSE and makes no service call.
         */
        private Observable onFollowTypeSelected(User user, Integer followType) {
            int intValue = followType;
            if (intValue != 1) {
                if (intValue != 2) {
                    if (intValue != 4) {
                        return Observable.just(android.util.Pair.create(new BooleanResult(), Boolean.FALSE));
                    }
                    // Of the three calls, only this one is moved to the background scheduler here.
                    // All three turn an error into an empty stream, so no pair is emitted on
                    // failure.
                    return FollowServiceKt.followService().cancelMutualFollow(user)
                            .map(result -> toCancelMutualFollowResultPair(result)).subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext(Observable.empty());
                }
                return FollowServiceKt.followService().unFollowUser(user)
                        .map(result -> toUnfollowResultPair(result)).onErrorResumeNext(Observable.empty());
            }
            return FollowUIHelper.INSTANCE.followUser(BookFragment.this.getContext(), user)
                    .map(result -> toFollowResultPair(result)).onErrorResumeNext(Observable.empty());
        }

        private static void dismissPaidView(BookBuyDetailForPaidFragment fragment, View view) {
            fragment.dismiss();
        }

        private Double getUnpaidChapterTotalPrice() throws Exception {
            return ChapterServiceKt.chapterService().getUnpaidChapterTotalPrice(BookFragment.this.mBookId);
        }

        private void showPaidDetail(String[] buttonTexts,
                BookBuyDetailForPaidFragment.OnDialogActionButtonClick[] clicks, Double price) {
            BookBuyDetailForPaidFragment fragment = new BookBuyDetailForPaidFragment(BookFragment.this.mBook,
                    BaseBookBuyDetailFragment.BookPayFrom.BOOK_DETAIL, buttonTexts, clicks);
            fragment.setConfigPrice(price);
            fragment.show(BookFragment.this.getBaseFragmentActivity().getSupportFragmentManager(), "PayBook");
        }

        private static void dismissTrailView(BookTrailBookFragment fragment, View view) {
            fragment.dismiss();
        }

        private void onBookInfoSynced(Function0 function, Book book) {
            // The book is read back from the database rather than taken from the synced argument.
            // KOL authors are attached only when an extra exists.
            Book bookInfoFromDB = WRKotlinService.of(BookService.class).getBookInfoFromDB(BookFragment.this.mBookId);
            BookExtra bookExtra = WRKotlinService.of(BookService.class).getBookExtra(bookInfoFromDB.getBookId());
            if (bookExtra != null) {
                bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class)
                        .getKOLAuthor(bookInfoFromDB.getBookId()));
            }
            BookFragment.callUpdateBookInfo(BookFragment.this, bookInfoFromDB, bookExtra, false);
            // function is invoked on both the success and the error path, so a caller waiting on
            // it continues either way.
            function.invoke();
        }

        private void onBookInfoSyncError(Function0 function, Throwable e) {
            WRLog.log(6, BookFragment.this.getTAG(), "sync book info error: " + e);
            function.invoke();
        }

        private void onReviewDiscussToggled(boolean show, boolean showToast, Boolean result) {
            BookExtra extra = BookFragment.getBookExtra2(BookFragment.this);
            BookHelper helper = BookHelper.INSTANCE;
            // The hide status is stored before the toast and the redraw, so redrawn pages read the
            // new state.
            extra.setHideStatus(show ? BookHelper.HIDE_STATUS_SHOW : BookHelper.HIDE_STATUS_HIDE);
            if (showToast) {
                if (show) {
                    Toasts.INSTANCE.toast("\u5df2\u663e\u793a\u672c\u4e66\u60f3\u6cd5", 0);
                } else {
                    Toasts.INSTANCE.toast("\u5df2\u9690\u85cf\u672c\u4e66\u60f3\u6cd5", 0);
                }
            }
            // Both the page extras and the action frame are refreshed after the status changes.
            invalidateAllPageViewExtra();
            BookFragment.this.mReaderLayout.notifyActionFrameChanged();
        }

        private void onReviewDiscussToggleError(boolean showToast, Throwable e) {
            if (showToast) {
                // The toast choice depends on connectivity. The failure is logged even when no
                // toast is shown.
                if (NetworkUtil.INSTANCE.isNetworkConnected()) {
                    Toasts.INSTANCE.s("\u8bbe\u7f6e\u5931\u8d25, \u8bf7\u91cd\u8bd5");
                } else {
                    Toasts.INSTANCE.s(com.tencent.calvaza.qr.R.string.network_invalid);
                }
            }
            WRLog.log(6, BookFragment.this.getTAG(), "toggleReviewDiscuss failed", e);
        }

        private void refreshChapterPrice() {
            // A failed chapter-list sync ends quietly, so the price refresh simply does not
            // happen.
            getChapterService(BookFragment.this).syncBookChapterList(mBookId)
                    .subscribeOn(WRSchedulers.background())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(it -> onChapterPriceRefreshed(it));
        }

        private void showPaidView() {
            String[] buttonTexts = {"\u9605 \u8bfb"};
            BookBuyDetailForPaidFragment.OnDialogActionButtonClick[] buttonClicks = {(fragment, view) -> dismissPaidView(fragment, view)};
            // The paid-book info is loaded inside fromCallable, so the work starts only when
            // bindObservable subscribes.
            bindObservable(Observable.fromCallable(() -> getUnpaidChapterTotalPrice()),
                    it -> showPaidDetail(buttonTexts, buttonClicks, it));
        }

        private void showTrailView() {
            String[] buttonTexts = {"\u9605\u8bfb"};
            BookTrailBookFragment.OnDialogActionButtonClick[] buttonClicks = {(fragment, view) -> dismissTrailView(fragment, view)};
            new BookTrailBookFragment(mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_TOPBAR, buttonTexts, buttonClicks)
                    .show(BookFragment.this.getBaseFragmentActivity().getSupportFragmentManager(), "trailBook");
        }

        @Override
        public void addBookInMyShelf(boolean z, boolean z2, @Nullable final View view) {
            // A book already on the shelf goes through the shelf helper's flow instead of being
            // added again.
            if (isBookInMyShelf()) {
                ShelfUIHelper.INSTANCE.alreadyAddToShelfOperation(BookFragment.this.getContext(), mBook).
                        doOnCompleted(() -> hideStatusBarIfNeeded(z)).
                        subscribe(isShelfBook -> onShelfAction(z2, view, isShelfBook));
            } else {
                // UI callbacks run on the main thread. The follow-up request runs on the
                // background scheduler only when the filter lets it through. Later errors are
                // swallowed, and the chain is tied to the lifecycle.
                addShelfObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(it -> onAddedToShelf(z2, view, it))
                        .doOnError(it -> onAddToShelfError(it))
                        .filter(it -> shouldBuyFreeBook(it))
                        .observeOn(WRSchedulers.background())
                        .flatMap(it -> buyFreeBook(it))
                        .onErrorResumeNext(Observable.empty())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> onFreeBookBought(it));
            }
        }

        protected Observable<Boolean> addShelfObservable(){
            return ShelfServiceKt.shelfService().addBookToShelf(mBook, 0, true, "").
                    doOnNext(it -> onShelfStateChanged(it));
        }

        @Override
        public void addOfflineBook(boolean z) {
            OfflineHelper.INSTANCE.addOfflineBook(mBook, z, BookFragment.this);
        }

        @Override
        public void addSecretBook(final boolean isSecret) {
            BookServiceKt.bookService().addSecretBook(mBookId, isSecret).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> onSecretChanged(isSecret))
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the flag is set to the opposite of the request and the
                            // top bar is redrawn, so the toggle shows the state that actually
                            // holds.
                            int message = isSecret ? R.string.reader_addtosecret_error : R.string.reader_removesecret_error;
                            Toasts.INSTANCE.s(message);
                            mBook.setSecret(!isSecret);
                            mReaderLayout.notifyActionFrameTopBarChanged();
                        }

                        @Override
                        public void onNext(final Boolean success) {
                            // A false result is handled the same way as an error.
                            if (!success) {
                                int message = isSecret ? R.string.reader_addtosecret_error : R.string.reader_removesecret_error;
                                Toasts.INSTANCE.s(message);
                                mBook.setSecret(!isSecret);
                                mReaderLayout.notifyActionFrameTopBarChanged();
                            } else {
                                mBook.setSecret(isSecret);
                                if (isSecret) {
                                    Toasts.INSTANCE.toast(R.string.reader_addtosecret_success, 0);
                                } else {
                                    Toasts.INSTANCE.s(R.string.reader_removesecret_success);
                                }
                            }

                        }
                    });
        }

        @Override
        public void autoReadFinishTurnToPage(int chapterUid) {
            // The page is turned only when the first visible character is not yet in the target
            // chapter.
            if (invokeGetFirstVisibleCharPos(BookFragment.this).getChapterUid() != chapterUid) {
                getPageContainer().turnToNext(false);
            }
        }

        @Override
        public void autoReadTurnToChapter(int chapterUid) {
            final CharPosition charPosition = invokeGetFirstVisibleCharPos(BookFragment.this);
            if (charPosition.getChapterUid() == chapterUid) {
                return;
            }
            // Offset 0 is a UI position, so it is converted to a data position in characters
            // before building the book position.
            final BookPosition bookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterUid, getReaderCursor2(BookFragment.this).uiPos2dataPosInChar(chapterUid, 0));
            turnToChapterAtPositionAndInvalidate(bookPosition, false);
        }

        @Override
        public void fontStyleChange(){
            // Integer.MIN_VALUE clears the last-checked chapter so reader tips are checked again.
            // Preloaded typesetting is dropped because the font change makes it stale.
            setLastCheckReaderTipsChapterUid(BookFragment.this, Integer.MIN_VALUE);
            getPreloadTypeSettingChapterSet(BookFragment.this).clear();
        }

        @Override
        public void autoReceiveMemberShip() {
            bindObservable(PayServiceKt.payService().newReceiveInfinite("get", "reader").flatMap(it -> {
                return onMemberShipDaysReceived(it);
            }), it -> {
                showAutoReceiveDialog(it);
            });
        }

        @Override
        public void checkForPageSize() {
            invokeCheckPageSize(BookFragment.this, getResources().getConfiguration().orientation);
        }

        @Override
        public void checkPauseAutoRead(int chapterUid) {
            getAutoRead2(BookFragment.this).checkPauseAutoRead(chapterUid);
        }

        @Override
        public boolean checkRequestProgress() {
            return invokeCheckRequestProgress(BookFragment.this);
        }

        @Override
        public void checkResumeAutoRead(int chapterUid) {
            getAutoRead2(BookFragment.this).checkResumeAutoRead(chapterUid);
        }

        @Override
        @NotNull
        public <T> Subscription bindObservable(@NonNull Observable<T> ob, @NonNull Subscriber<T> subscriber) {
            return BookFragment.this.bindObservable(ob, subscriber);
        }

        @Override
        public boolean checkCanUseTranslate() {
            return BookFragment.this.checkCanUseTranslate();
        }

        public void clickToBuyFreeChapters() {
            // The loading dialog is passed to both the success and the error callback so that
            // either one can dismiss it.
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(BookFragment.this.getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
            tipDialog.show();
            autoBuyFreeChapterObs().compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> onFreeChaptersResult(tipDialog, it), error -> onFreeChaptersError(tipDialog, error));
            // Adding to the shelf runs independently of the purchase, and its errors are dropped
            // without notifying the reader.
            addShelfObservable().subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> onFreeChaptersAddedToShelf(it));
        }

        public Observable<Boolean> autoBuyFreeChapterObs() {
            // If the filter finds nothing to buy, the stream completes without emitting. doOnError
            // only observes errors and passes them on to the subscriber.
            return Observable.fromCallable(() ->
                    shouldSkipAutoBuyFreeChapters())
                    .filter(freeChapters -> shouldAutoBuy(freeChapters))
                    .map(it -> loadUnPaidFreeChapters(it))
                    .flatMap(pair -> buyUnPaidFreeChapters(pair))
                    .doOnError(it -> logAutoBuyFreeChapterError(it))
                    .subscribeOn(WRSchedulers.background());
        }

        @Override
        public void clickAnchor(final String xHtmlAndAnchor) {
            // A leading "#" means the anchor is in the chapter on screen. Otherwise the form is
            // "file#anchor".
            final boolean anchorInSamePage = xHtmlAndAnchor.startsWith("#");
            int chapterId = Integer.MIN_VALUE;
            String anchorName = "";
            if(anchorInSamePage) {
                chapterId = getPageContainer().getCurrentChapterUid();
                anchorName = xHtmlAndAnchor.replace("#", "");
            } else {
                String[] array = xHtmlAndAnchor.split("#");
                // Any split other than exactly two parts leaves chapterId at Integer.MIN_VALUE,
                // and the link does nothing.
                if (array.length == 2) {
                    String xHtml = array[0];
                    chapterId = findChapterByXHtmlFile(xHtml);
                    anchorName = array[1];
                }
            }
            // The current page and position are read before any turn, so the quick-jump record
            // points back to where the reader was.
            final int currentPage = getPageContainer().getMutablePageInfo().getPage();
            final BookPosition bookPosition = invokeGetFirstVisiblePosition(BookFragment.this);
            final int[] visiblePages = getPageContainer().getVisiblePages();
            int clickedChapterFirstPage = -1;
            if (WRReaderCursorImpl.isRealChapterUid(chapterId) && !Strings.isNullOrEmpty(anchorName)) {
                final ChapterIndexInterface chapterIndex = getReaderCursor2(BookFragment.this).getChapterIndex(chapterId);
                if (chapterIndex != null && chapterIndex.isReady()) {
                    final int anchorIndex = chapterIndex.getAnchorPos(anchorName);
                    if (anchorIndex != -1) {
                        final BookPosition clickedBookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterIndex.getId(), anchorIndex);
                        clickedChapterFirstPage = turnToChapterAtPositionAndInvalidate(clickedBookPosition, false);
                    }
                } else {
                    getBookPosition(BookFragment.this).recordAnchorPos(chapterId, anchorName);
                    final BookPosition clickedBookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterId, 0);
                    clickedChapterFirstPage = turnToChapterAtPositionAndInvalidate(clickedBookPosition, false);
                }
            }
            // The quick-jump back button is forced only for a forward jump to a page that was not
            // already visible.
            if (clickedChapterFirstPage > 0 && !checkArrayContainValue(BookFragment.this, visiblePages, clickedChapterFirstPage)) {
                if (clickedChapterFirstPage > currentPage) {
                    getQuickJumpRecord(BookFragment.this).setForceShow(currentPage, bookPosition);
                }
            }
        }

        @Override
        public void clickLink( @NotNull String xhtml) {
            // Only links ending in ".xhtml" are followed. Integer.MIN_VALUE from
            // findChapterByXHtmlFile means no chapter matched.
            if (xhtml.endsWith(".xhtml")) {
                int chapterUid = findChapterByXHtmlFile(xhtml);
                if (chapterUid != Integer.MIN_VALUE) {
                    final BookPosition bookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterUid, 0);
                    turnToChapterAtPositionAndInvalidate(bookPosition, false);
                }
            }

        }

        @Override
        public void clickBannerButton(@NonNull ReaderTopBannerType action) {
            if (action == ReaderTopBannerType.MemberShipBuyBanner) {
                // The dismissal time is saved to the book extra before acting, and the save runs
                // asynchronously.
                getBookExtra2(BookFragment.this).setMembershipPayExpired(System.currentTimeMillis());
                BookServiceKt.bookService().saveBookExtraAsync(getBookExtra2(BookFragment.this));
                invokeGotoBuyMemberShip(BookFragment.this);
            } else if (action == ReaderTopBannerType.MemberShipReceiveBanner) {
                getBookExtra2(BookFragment.this).setMembershipReceiveExpired(System.currentTimeMillis());
                BookServiceKt.bookService().saveBookExtraAsync(getBookExtra2(BookFragment.this));
                autoReceiveMemberShip();
            }
        }

        @Override
        public void delayDataSetChange() {
            getAutoRead2(BookFragment.this).requestDataChangeNextFrame();
        }

        @Override
        public void exitSearchMode() {
            showSearchView(false);
            // -1 and Integer.MIN_VALUE mean that no search hit is shown.
            setSearchTipCharPos(BookFragment.this, -1);
            setSearchChapterUid(BookFragment.this, Integer.MIN_VALUE);
        }

        @Override
        public void freeObtainBook() {
            invokeGetMemberShipPresenter(BookFragment.this).freeObtainBook(mBook.getBookId(), false);
        }

        @Override
        @NotNull
        public String getAddReviewRequestId() {
            return REQUEST_ID_ADD_REVIEW;
        }

        @Override
        @NotNull
        public String getAddBookCommentReviewRequestId() {
            return getRequestIdAddBookCommentReview(BookFragment.this);
        }

        @Override
        @NonNull
        public Book getBook() {
            return mBook;
        }

        @Override
        @NonNull
        public BookExtra getBookExtra() {
            return getBookExtra2(BookFragment.this);
        }

        @Override
        @NonNull
        public String getBookId() {
            return mBookId;
        }

        @Override
        public CharPosition firstVisibleCharPos() {
            return invokeGetFirstVisibleCharPos(BookFragment.this);
        }

        @Override
        public int getChapterUidWhereAddShelf() {
            return getChapterUidWhereAddShelf2(BookFragment.this);
        }

        @Override
        public android.util.Pair<Integer, String> getCompletePageSummary(View sourcePage) {
            BasePageContainer pageContainer = mReaderLayout.getPageContainer();
            Page.PageSummary startSummary = null;
            PageView currentPageView;
            if (sourcePage instanceof PageView) {
                currentPageView = (PageView) sourcePage;
            } else {
                currentPageView = getPageForReview();
            }
            if(currentPageView == null){
                return null;
            }
            Page currentPage = currentPageView.getPage();
            if (pageContainer.isVerticalScroll()) {
                int pageCount = pageContainer.getChildCount();
                StringBuilder pageSummay = new StringBuilder();
                int scrollY = getPageContainerRealScrollY();
                int scrollBottom = scrollY + pageContainer.getHeight();
                int start = -1;
                // Only pages of the current page's chapter are collected; other chapters' pages in
                // the scroll container are skipped.
                for (int i = 0; i < pageCount; i++) {
                    View child = pageContainer.getChildAt(i);
                    if (!(child instanceof PageView)) {
                        continue;
                    }
                    PageView pageView = (PageView) child;
                    Page page = pageView.getPage();
                    if (page.getChapterUid() != currentPage.getChapterUid()) {
                        continue;
                    }
                    int pageViewTop = pageView.getTop();
                    // startY and endY move the viewport edges into this page's own coordinates.
                    // For example, scrollY 1200, page top 1000 and container height 800 give
                    // startY 200 and endY 1000.
                    int startY = scrollY - pageViewTop;
                    int endY = scrollBottom - pageViewTop;
                    // start stays -1 until the current page has been reached, so pages that come
                    // before it add nothing.
                    if (start == -1) {
                        if (page == currentPage) {
                            int startPos = page.getCharPosAfterY(startY);
                            // No character lies after the viewport top on this page, so the start
                            // falls back to the page's end position.
                            if (startPos == -1) {
                                start = page.endPosInChar();
                            }

                            Page.PageSummary summary = null;
                            // The page runs past the viewport bottom, so the summary is cut at the
                            // last character that is at least partly visible.
                            if (pageView.getBottom() > scrollBottom) {
                                int end = page.getCharPosPartiallyBeforeY(endY);
                                summary = page.getPageSummary(startPos, end);
                            } else {
                                summary = page.getPageSummary(startPos);
                            }

                            // When the start is still unset, it comes from the summary, or else
                            // from the first position of the cursor's page interval.
                            if (start == -1) {
                                if (summary != null) {
                                    start = summary.start;
                                    if (start == -1) {
                                        start = getReaderCursor2(BookFragment.this).pageInterval(page.getPage())[0];
                                    }
                                } else {
                                    start = getReaderCursor2(BookFragment.this).pageInterval(page.getPage())[0];
                                }
                            }
                            if (summary != null) {
                                pageSummay.append(summary.content);
                                // An end other than -1 means the summary closed within this page,
                                // so no later page is read.
                                if (summary.end != -1) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // This page starts at or below the viewport bottom. Only the text that
                        // finishes the previous page's summary is added before stopping.
                        if (endY <= 0) {
                            String lastPageResidue = page.getEndOfLastPageContent();
                            if (lastPageResidue != null) {
                                pageSummay.append(lastPageResidue);
                            }
                            break;
                        } else {
                            Page.PageSummary summary = null;
                            // If nothing has been collected yet, the whole page summary is used.
                            // Otherwise only the visible range of this page is added.
                            if (pageSummay.length() == 0) {
                                summary = page.getPageSummary();
                            } else {
                                summary = page.getPageRangeContent(startY, endY);
                            }
                            if (summary != null) {
                                pageSummay.append(summary.content);
                                if (summary.end != -1) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Returns null when no start position could be found, even if some text was
                // collected.
                if (start > -1) {
                    return android.util.Pair.create(start, pageSummay.toString());
                } else {
                    return null;
                }
            } else {
                //for page switch firstly
                startSummary = currentPage.getPageSummary();
                // In paged mode the summary may continue onto the next page, so that page's
                // leading text is appended to it.
                if (startSummary != null) {
                    //append the summary at next page
                    PageView nextPageView = pageContainer.getNextPageView(currentPage.getPage());
                    if (nextPageView != null) {
                        String nextPageStartText = nextPageView.getPage().getEndOfLastPageContent();
                        return android.util.Pair.create(startSummary.start, startSummary.content + nextPageStartText);
                    } else {
                        return android.util.Pair.create(startSummary.start, startSummary.content);
                    }
                }
                return null;
            }
        }

        @Override
        @NonNull
        public Pair<IntRange, Integer> getAutoReadHighLight() {
            // Without auto-read, a null range with chapter Integer.MIN_VALUE is returned instead
            // of null.
            if (getAutoRead2(BookFragment.this) == null) {
                return new Pair(null, Integer.MIN_VALUE);
            } else {
                return getAutoRead2(BookFragment.this).getAutoReadHighLight();
            }
        }

        @NonNull
        @Override
        public int[] getAllUrl(int chapterUid) {
            return getChapterSegmenter(BookFragment.this).getAllUrl(chapterUid);
        }

        @NonNull
        @Override
        public int[] getAllEmail(int chapterUid) {
            return getChapterSegmenter(BookFragment.this).getAllEmail(chapterUid);
        }

        @Override
        public int getCurrentChapterUid() {
            return BookFragment.invokeGetCurrentChapterUid(BookFragment.this);
        }

        @Override
        @NonNull
        public WRReaderCursor getCursor() {
            return BookFragment.getReaderCursor2(BookFragment.this);
        }

        @Override
        public int getCurrentEstimatePage() {
            // The chapter is taken from the first visible page, so the estimate follows what is on
            // screen rather than the cursor's own position.
            int firstVisiblePage = getPageContainer().findFirstVisiblePageInfo().getPage();
            return BookFragment.getReaderCursor2(BookFragment.this).currentEstimatePage(BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(firstVisiblePage), firstVisiblePage);
        }

        @Override
        @NonNull
        public ReaderTipsViewModel getReaderTipsViewModel() {
            return BookFragment.getReaderTipsViewModel2(BookFragment.this);
        }

        @Override
        @Nullable
        public String getQuoteBestMarkId() {
            return BookFragment.getQuoteBestMarkId2(BookFragment.this);
        }

        @Override
        @NotNull
        public ReadConfigInterface getReadConfig() {
            return BookFragment.this.mConfig;
        }

        @Override
        public PageView getPageForReview() {
            return BookFragment.this.mReaderLayout.getPageContainer().getPageForWritingReview();
        }

        @Override
        public boolean isFullScreenWriteModeOpen() {
            // Only this method and getReaderLayout accept a null layout. The others dereference
            // mReaderLayout directly and assume it is set.
            if (BookFragment.this.mReaderLayout != null) {
                return BookFragment.this.mReaderLayout.isFullScreenWriteModeOpen();
            }
            return false;
        }

        @Override
        @Nullable
        public BaseReaderLayout getReaderLayout() {
            return BookFragment.this.mReaderLayout;
        }

        @Override
        @NonNull
        public Pair<IntRange, Integer> getTTSHighLight() {
            // The last TTS highlight range is paired with the chapter uid it belongs to.
            return new Pair<>(BookFragment.getLastHighlight(BookFragment.this), BookFragment.getLastHighlightChapterUid(BookFragment.this));
        }

        @Override
        @NonNull
        public BasePageContainer getPageContainer() {
            return BookFragment.this.mReaderLayout.getPageContainer();
        }

        @Override
        @org.jetbrains.annotations.Nullable
        public ReaderTips getReaderTips() {
            return BookFragment.invokeGetReaderTips(BookFragment.this);
        }

        @Override
        @NotNull
        public VirtualPageViewModel getVirtualPageViewModel() {
            return BookFragment.getVirtualPageViewModel2(BookFragment.this);
        }

        @Override
        public void goToTTSFragment() {
            // Uploaded books need a valid non-free paying member card while the feature flag is
            // on. Otherwise the pay dialog is shown and the player never opens.
            if (BookHelper.INSTANCE.isUploadBook(BookFragment.this.mBookId)) {
                if (!MemberCardSummaryExpandKt.notFreePayingMemberCardValid(AccountManager.getInstance().getMemberCardSummary()) && ((Boolean) Features.get(FeatureUploadTtsNeedMember.class)).booleanValue()) {
                    WRAudioUtils.INSTANCE.showUploadTTSPayDialog();
                    return;
                }
            }
            boolean needTips;
            CharPosition firstVisibleCharPos = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
            int chapterUid = firstVisibleCharPos.getChapterUid();
            int position = firstVisibleCharPos.getPosition();
            AudioItem currentAudioItem = AudioPlayService.getCurrentAudioItem();
            // The reporter may be absent, in which case no pay position is used.
            BookPosition payReadPosition = BookFragment.getProgressReporter(BookFragment.this) != null ? BookFragment.getProgressReporter(BookFragment.this).getPayReadPosition() : null;
            int currentEstimatePage;
            // A running TTS session for this book decides the tips before any paid reading
            // position does. The TTS offset is first mapped from a UI position to a data position,
            // so that isHtmlPositionInScreen compares positions of the same kind.
            if (TTSPlay.INSTANCE.isPlayTTS(BookFragment.this.mBookId) && currentAudioItem != null) {
                int chapterPosInChar = currentAudioItem.getChapterPosInChar();
                Chapter chapter = currentAudioItem.getChapter();
                if (chapter != null) {
                    int ttsChapterUid = chapter.getChapterUid();
                    int uiPos2dataPosInChar = BookFragment.getReaderCursor2(BookFragment.this).uiPos2dataPosInChar(ttsChapterUid, chapterPosInChar);
                    // The single-character range [p, p + 1) asks whether that exact offset is on
                    // screen. Tips are wanted only when it is not.
                    needTips = !BookFragment.this.isHtmlPositionInScreen(new IntRange(uiPos2dataPosInChar, uiPos2dataPosInChar + 1), ttsChapterUid);
                    WRLog.log(4, BookFragment.this.getTAG(), "gotoTTSFragment ttsHtmlPos:" + uiPos2dataPosInChar + " ttsChapterUid:" + ttsChapterUid + " needTips:" + needTips);
                } else {
                    // Without a chapter on the audio item there is nothing to locate, so no tips
                    // are shown.
                    needTips = false;
                }
            } else if (payReadPosition == null || !payReadPosition.isValid()) {
                needTips = false;
            } else {
                int charPos = payReadPosition.getCharPos();
                // Tips about the paid position are shown only when at least one PageView is
                // visible. A null view array counts as none.
                View[] visibleViews = getPageContainer().getVisibleViews();
                boolean hasPageView = false;
                if (visibleViews != null) {
                    for (View view : visibleViews) {
                        if (view instanceof PageView) {
                            hasPageView = true;
                            break;
                        }
                    }
                }
                needTips = hasPageView && !BookFragment.this.isHtmlPositionInScreen(new IntRange(charPos, charPos + 1), payReadPosition.getChapterUid());
            }
            // The player receives one more than getCurrentEstimatePage(), so an estimate of 4 is
            // passed on as 5. It is computed even when no activity is started below.
            currentEstimatePage = getCurrentEstimatePage() + 1;
            // Tips are worked out before this check, but the player starts only when mBook is set
            // and the fragment is attached to an activity.
            if (!(BookFragment.this.mBook == null || BookFragment.this.getActivity() == null)) {
                // A first visible position whose chapter uid is not a real chapter falls back to
                // the container's first chapter. If that uid is negative too, the chapter on page
                // 0 is used.
                if (!WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    chapterUid = getPageContainer().getFirstChapterUid();
                    if (chapterUid < 0) {
                        chapterUid = BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(0);
                    }
                }
                BookFragment.this.startActivity(CalvaZaFragmentActivity.createIntentForWHPlayer(BookFragment.this.getContext(), BookFragment.this.mBookId, Integer.valueOf(chapterUid), Integer.valueOf(position), new WHPlayerTipsData(chapterUid, position, needTips, currentEstimatePage, null, null)));
            }
        }

        @Override
        public void gotoBookChapter(@NonNull final RangeParseAction rangeParseAction, final int i, final Boolean bool) {
            // This runs before every branch, including the best-mark early return.
            BookFragment.this.mReaderLayout.scrollCatalog(false, null, null, false, false);
            if (rangeParseAction instanceof RangedBestMarkContent) {
                gotoOnlyReadBestMark(BookFragment.this.mBookId, i, (RangedBestMarkContent) rangeParseAction);
                return;
            }
            // A ReviewNote on the first page of the first chapter of an EPUB opens the review
            // detail instead of moving the reader there.
            if ((rangeParseAction instanceof ReviewNote) && BookFragment.getReaderCursor2(BookFragment.this).isEPub() && BookFragment.getReaderCursor2(BookFragment.this).isFirstChapter(i) && BookFragment.getReaderCursor2(BookFragment.this).isChapterFirstPage(BookFragment.getReaderCursor2(BookFragment.this).getPageWithChapterAtPosition(new BookPosition(i, rangeParseAction.getRangeStart())))) {
                gotoReviewDetail((Review) rangeParseAction, null);
            } else if (BookFragment.getMemberShipValid(BookFragment.this) || !BookFragment.getReaderCursor2(BookFragment.this).isNeedPayChapter(getBook(), i)) {
                if (rangeParseAction instanceof ReviewNote) {
                    // bool is unboxed here, so a null value throws. False means highlight the
                    // range the way a search hit is highlighted, with no move.
                    if (!bool.booleanValue()) {
                        setHighLightLikeSearch(rangeParseAction, i);
                        return;
                    }
                    BookFragment.this.mReaderLayout.getPageContainer().setReviewNote((ReviewNote) rangeParseAction);
                    moveToChapterAtPosition(i, rangeParseAction.getRangeStart());
                }
                if (rangeParseAction instanceof BookMarkNote) {
                    // Only bookmark notes of type 1 are highlighted; every other type moves to the
                    // range start.
                    if (((BookMarkNote) rangeParseAction).getType() != 1) {
                        moveToChapterAtPosition(i, rangeParseAction.getRangeStart());
                    } else {
                        setHighLightLikeSearch(rangeParseAction, i);
                    }
                }
            } else {
                Toasts.INSTANCE.s("本章节需购买后阅读");
                moveToChapterAtPosition(i, rangeParseAction.getRangeStart());
            }
        }

        @Override
        public void gotoWriteRefReview(@NotNull String str) {
            BookFragment.this.startActivity(CalvaZaFragmentActivity.createIntentForWriteQuoteArticleReview(BookFragment.this.getActivity(), str, BookFragment.this.REQUEST_ID_ADD_REVIEW));
        }

        @Override
        public void gotoOnlyReadBestMark(@NotNull String str, int i, @NotNull RangedBestMarkContent rangedBestMarkContent) {
            String range = rangedBestMarkContent.getRange();
            String userVid = rangedBestMarkContent.getUserVid();
            BookFragment.this.startActivity(ReaderFragmentActivity.createIntentForReadBookFromBestMark(BookFragment.this.getActivity(), str, i, range, userVid, rangedBestMarkContent.getBookmarkId()));
        }

        @Override
        public void gotoBookFragment(@NotNull String str) {
            BookFragment.this.startActivity(ReaderFragmentActivity.createIntentForReadBook(BookFragment.this.getContext(), str));
        }

        @Override
        public void gotoUrl(@NonNull String str) {
            // Links from uploaded books are ignored.
            if (!BookHelper.INSTANCE.isUploadedBook(BookFragment.this.mBookId)) {
                BookFragment.this.startActivity(CalvaZaFragmentActivity.createIntentForWebView(BookFragment.this.getActivity(), str, "", false));
            }
        }

        @Override
        public boolean isChapterBuyBookLastPage() {
            int page = BookFragment.this.mReaderLayout.getPageContainer().getMutablePageInfo().getPage();
            ReaderActionHandler readerActionHandler = BookFragment.this.mActionHandler;
            // True only for books sold in chapter units when the current mutable page is a tail
            // page.
            return BookHelper.INSTANCE.isBuyUnitChapters(readerActionHandler.getBook()) && VirtualPage.isTailPage(BookFragment.getReaderCursor2(BookFragment.this).getPageStatus(page));
        }

        @Override
        public void gotoMail(@NonNull String str) {
            // Mail links from uploaded books are ignored. Devices without a mail handler get a
            // toast instead of a crash.
            if (!BookHelper.INSTANCE.isUploadedBook(BookFragment.this.mBookId)) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{str});
                try {
                    BookFragment.this.startActivity(Intent.createChooser(intent, "发送邮件"));
                } catch (ActivityNotFoundException e) {
                    Toasts.INSTANCE.s("请先安装邮件客户端");
                }
            }
        }

        @Override
        public void gotoWebViewExplorer(@NonNull String str) {
            BookFragment.this.startActivity(CalvaZaFragmentActivity.createIntentForWebView(BookFragment.this.getActivity(), str, "", false));
        }

        @Override
        public void gotoBuyMemberShip() {
            BookFragment.invokeGotoBuyMemberShip(BookFragment.this);
        }

        @Override
        public void gotoReviewDetail(Review review, String str) {
            // The review detail opens with request code 1 and the exit-animation flag set to 1.
            BookFragment.this.startActivityForResult(CalvaZaFragmentActivity.paddingIntentWithExitAnimation(CalvaZaFragmentActivity.createIntentForReviewDetailFragment(BookFragment.this.getActivity(), review.getReviewId(), review.getType(), review.getBelongBookId(), false, str, false, false, false, 0, -1, review.getIsBookAuthor()), 1), 1);
        }

        @Override
        @NonNull
        public Observable<BookExtra> getReadingData(boolean z) {
            // The fetched data is copied onto the fragment's existing BookExtra after the current
            // animation, not swapped in. Holders of that BookExtra therefore see the new values.
            return WRKotlinService.of(BookService.class).getMyReadingData(BookFragment.this.mBookId, z, false).doOnNext(new Action1<BookExtra>() {
                @Override
                public void call(final BookExtra bookExtra) {
                    BookFragment.this.runAfterAnimation(new Runnable() {
                        @Override
                        public void run() {
                            BookFragment.getBookExtra2(BookFragment.this).cloneFrom(bookExtra);
                        }
                    });
                }
            });
        }

        @Override
        public boolean isActionBarShow() {
            return BookFragment.this.mReaderLayout.isActionBarShow();
        }

        @Override
        public void hideStatusBar() {
            BookFragment.this.fullscreen(true);
        }

        @Override
        public void gotoSearchAuthor(@Nullable String str) {
            BookFragment.this.startActivity(CalvaZaFragmentActivity.createIntentForSearchFragmentForAuthor(BookFragment.this.getActivity(), str, BookFragment.this.mBook.getAuthorVids(), BookFragment.this.mBook.getBookId()));
        }

        @Override
        public boolean isKolAuthor() {
            if (BookFragment.getBookExtra2(BookFragment.this) == null) {
                return false;
            }
            boolean z = true;
            List kolAuthors = BookFragment.getBookExtra2(BookFragment.this).getKolAuthors();
            // The current account counts as the KOL author only when the list is non-empty and its
            // first user's vid matches. Later entries are not checked.
            if (kolAuthors == null || kolAuthors.isEmpty() || !AccountManager.getInstance().getCurrentLoginAccountVid().equals(((User) kolAuthors.get(0)).getUserVid())) {
                z = false;
            }
            return z;
        }

        @Override
        @NonNull
        public Observable<OfflineBook> getOfflineBook() {
            // The offline book is loaded on the background scheduler and delivered on the main
            // thread. It is tied to the fragment's lifecycle through bindToLifecycle.
            return Observable.fromCallable(new Callable<OfflineBook>() {
                @Override
                public OfflineBook call() throws Exception {
                    return ReaderActionHandler.this.loadOfflineBook();
                }
            }).subscribeOn(WRSchedulers.background()).compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        @NotNull
        public CalvaZaFragment getFragment() {
            return BookFragment.this;
        }

        @Override
        public void invalidateCurrentPage() {
            BookFragment.this.mReaderLayout.getPageContainer().notifyDataSetInvalidated();
        }

        @Override
        public void invalidateAllPageViewExtra() {
            getPageContainer().invalidateExtra();
        }

        @Override
        public void handleTranslateButtonClick(boolean z, boolean z2) {
            BookFragment.this.mReaderLayout.handleTranslateButtonClick(z, z2);
        }

        @Override
        public void goToBookNotes(@NonNull Book book) {
            BookFragment.this.bindObservable(NoteServiceKt.noteService().getLocalBookNotes(BookFragment.this.mBookId), list -> {
                onBookNotesLoaded(list);
            });
        }

        @Override
        public void handleScheme(@NotNull String str) {
            // A scheme the default handler rejects is opened in a web view instead.
            if (!SchemeHandler.defaultHandler(BookFragment.this.getActivity()).handleScheme(str)) {
                Intent createIntentForWebView = CalvaZaFragmentActivity.createIntentForWebView(BookFragment.this.getActivity(), str, null, true);
                BookFragment.this.startActivity(createIntentForWebView);
            }
        }

        @Override
        public boolean isNeedShowAddShelf() {
            // The add-to-shelf prompt is offered only for books that are neither on the shelf nor
            // sold out.
            return !isBookInMyShelf() && !isSoldout();
        }

        @Override
        public boolean isBookInMyShelf() {
            return BookFragment.checkBookInMyShelf(BookFragment.this);
        }

        @Override
        public boolean isFromAuthorReviewScheme() {
            return BookFragment.getBookFrom(BookFragment.this) == BookFrom.AuthorReviewScheme;
        }

        @Override
        public boolean hasBookmark() {
            return BookFragment.this.mReaderLayout.getPageContainer().isCurrentPageBookmark();
        }

        @Override
        public boolean isCompletelyVisible(@NonNull View view) {
            return BookFragment.this.mReaderLayout.getPageContainer().isChildCompletelyVisible(view);
        }

        @Override
        public boolean isBestMarkFrameShow() {
            return BookFragment.this.mReaderLayout.isBestMarkFrameShow();
        }

        @Override
        public void hideActionBar() {
            BookFragment.this.mReaderLayout.hideActionBar();
        }

        @NonNull
        @Override
        public PayAction.Pay isNeedShowPayIcon() {
            Book book = mBook;
            // Paid or gift is tested first, so a bought book shows PAID even if it is sold out.
            // Sold out then yields NOT_NEED before any chapter batch lookup.
            if (BookHelper.INSTANCE.isPaid(book) || BookHelper.INSTANCE.isGift(book)) return PayAction.Pay.PAID;

            int chapterUid = getCurrentChapterUid();

            if (BookHelper.INSTANCE.isSoldOut(mBook)) return PayAction.Pay.NOT_NEED;
            if (BookHelper.INSTANCE.isTrailPaperBook(book)) return PayAction.Pay.NOT_PAY;
            if (BookHelper.INSTANCE.isFree(mBook) && BookHelper.INSTANCE.isBuyUnitBook(mBook)) return PayAction.Pay.NOT_PAY;
            SparseArray<Chapter> chapterBatches = BookFragment.getReaderCursor2(BookFragment.this).getChapterBatchs();
            // Without chapter batch info, the per-chapter checks below cannot run, so the icon is
            // treated as unpaid.
            if (chapterBatches.size() == 0) return PayAction.Pay.NOT_PAY;

            // Free books sold per chapter are PAID only when no chapter in the batches is still
            // unpaid.
            if (BookHelper.INSTANCE.isFree(mBook) && BookHelper.INSTANCE.isBuyUnitChapters(mBook)) {
                return BookFragment.getChapterService(BookFragment.this).hasChapterUnPaid(chapterBatches) ? PayAction.Pay.NOT_PAY : PayAction.Pay.PAID;
            } else if (!BookHelper.INSTANCE.isFree(mBook)) {
                // Non-free books: per-chapter sale asks hasChapterNeedBuy. Whole-book sale is
                // NOT_PAY, because isPaid was already false at the top.
                if (BookHelper.INSTANCE.isBuyUnitChapters(mBook)) {
                    return BookFragment.getChapterService(BookFragment.this).hasChapterNeedBuy(chapterBatches) ? PayAction.Pay.NOT_PAY : PayAction.Pay.PAID;
                } else {
                    return PayAction.Pay.NOT_PAY;
                }
            } else if (BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                return PayAction.Pay.NOT_PAY;
            } else {
                // A missing batch for the current chapter means nothing to buy here.
                Chapter chapterBatch = BookFragment.getReaderCursor2(BookFragment.this).getChapterBatch(chapterUid);
                if (chapterBatch == null) return PayAction.Pay.NOT_NEED;
                // 计费类型是每章计费的都需要提供购买按钮
                if (BookHelper.INSTANCE.isBuyUnitChapters(mBook)) return PayAction.Pay.NOT_PAY;
                return PayAction.Pay.NOT_NEED;
            }

        }

        @Override
        public boolean isReading() {
            return ReportServiceKt.reportService().isReading(BookFragment.getBookExtra2(BookFragment.this));
        }

        @Override
        public boolean isRetypingSetting() {
            return BookFragment.isCurrentRetypeSetting(BookFragment.this);
        }

        @Override
        public boolean isSoldout() {
            return BookHelper.INSTANCE.isSoldOut(mBook);
        }

        @Override
        public boolean isStartAutoReading() {
            // A paused auto read still counts as started.
            return BookFragment.getAutoRead2(BookFragment.this).isReading() || BookFragment.getAutoRead2(BookFragment.this).isPause();
        }

        @Override
        public boolean isSupportBookmark() {
            return getPageContainer().isCurrentPageSupportBookmark();
        }

        @Override
        public boolean isSupportedReviewAndShare() {
            int page;
            if (!mReaderLayout.getPageContainer().isVerticalScroll()) {
                page = mReaderLayout.getPageContainer().findMaxVisiblePageInfo().getPage();
            } else {
                PageView pageView = getPageForReview();
                if (pageView == null) {
                    // -1001 表示没有可评论的页面
                    page = -1001;
                } else {
                    page = pageView.getPage().getPage();
                }
            }
            // 在开头的时候
            if (page == -1001 || page == 0 && BookHelper.INSTANCE.isEPUB(mBook)) {
                return false;
            }
            // Page -1 is always allowed. Any other page needs cursor status VirtualPage.READ.
            return page == -1 || BookFragment.getReaderCursor2(BookFragment.this).getPageStatus(page) == VirtualPage.READ;
        }

        @Override
        public boolean isVerticalLayout() {
            return mReaderLayout.getPageContainer().isVerticalScroll();
        }

        @Override
        public void likeChapter(@NonNull PageView pageView, int chapterUid) {
            // For each loaded fake review, prepare runs before like. The like result goes to
            // onChapterLikeResult and any failure to onLikeChapterError.
            bindObservable(Observable.fromCallable(() -> loadChapterReview(chapterUid))
                            .doOnNext(review -> toggleChapterReviewLike(review))
                            .map(review -> isLikePushTipsNeeded(review)),
                    isLike -> onChapterLiked(pageView, isLike),
                    e -> onLikeChapterError(e));
        }

        @Override
        public void locateAtPosition(final int chapterUid, final int offset) {
            BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, offset);
        }

        @Override
        public void lockScreenOrientation() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UIUtil.DeviceUtil.lockScreenOrientation(activity);
            }
        }

        @NonNull
        @Override
        public Observable<BooleanResult> markFinishReading(int page, boolean ambiguatively) {
            // The chapter may be null, in which case -1 is sent as the chapter index.
            Chapter chapter = BookFragment.getReaderCursor2(BookFragment.this).getChapter(mReaderLayout.getPageContainer().getFirstChapterUid());
            // An ambiguous finish skips position and reading time and forces the mark.
            if (ambiguatively) {
                return ReportServiceKt.reportService().forceMarkFinishReading(getBookId(), true);
            } else {
                // saveLastRead is evaluated as an argument, so the last read position (offset 0,
                // current time) is saved before the report call is made, and only in this branch.
                // Reading time is in milliseconds; dividing by 1000 truncates to seconds, e.g.
                // 125400 gives 125.
                return ReportServiceKt.reportService().markFinishReading(getBookId(),
                        mReaderLayout.getPageContainer().getFirstChapterUid(),
                        chapter != null ? chapter.getChapterIdx() : -1,
                        BookFragment.getReaderCursor2(BookFragment.this).saveLastRead(page, 0, new Date()),
                        BookFragment.getReaderCursor2(BookFragment.this).getPageString(page),
                        (int) (BookFragment.getProgressReporter(BookFragment.this).getReadingTime() / 1000)
                );
            }

        }

        @Override
        public void moveToAnchorPosition(int chapterIndex, int pageOffsetInChapter,
                                         @Nullable String anchor) {
            // The anchor is recorded only while the chapter index isn't ready and the anchor is
            // non-empty (null counts as empty). The move below happens in both cases, using the
            // page offset.
            if (!BookFragment.getReaderCursor2(BookFragment.this).isChapterIndexReady(chapterIndex) && !Strings.isNullOrEmpty(anchor)) {
                BookFragment.getBookPosition(BookFragment.this).recordAnchorPos(chapterIndex, anchor);
            }
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterIndex,
                    pageOffsetInChapter), true);
        }

        @Override
        public void moveToChapterAtPosition(final int chapterUid, final int offset) {
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, offset), true);
        }

        @Override
        public void notifyPageChanged() {
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
        }

        @Override
        public void onClickBookFoot(@NotNull BookFoot bookFoot) {
            // Type 1 opens the foot's scheme, and type 2 receives a member card. Any other type is
            // ignored.
            switch (bookFoot.getType()) {
                case 1:
                    new SchemeHandler.DefaultHandler(getContext()).handleScheme(bookFoot.getScheme());
                    break;

                case 2:
                    BookFragment.callReceiveMemberCardFromBookFoot(BookFragment.this, bookFoot);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrollFinish(boolean byFing) {
            // Does nothing unless auto reading is running or paused.
            if (!BookFragment.getAutoRead2(BookFragment.this).isReading() && !BookFragment.getAutoRead2(BookFragment.this).isPause()) return;

            if (byFing) {
                BookFragment.getAutoRead2(BookFragment.this).resetHandleTime();
            }
            // With color index 0 in a vertical layout, auto read scrolls on. Otherwise only a
            // fling moves auto read to the first visible character.
            if (new KVAutoRead().getColorIndex() == 0 && BookFragment.getReaderCursor2(BookFragment.this).isLayoutVertically()) {
                BookFragment.getAutoRead2(BookFragment.this).scrollToNextAutoRead(BooksKt.isEnLanguage(mBook.getLanguage()));
            } else if (byFing) {
                CharPosition charPosition = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
                BookFragment.getAutoRead2(BookFragment.this).turnToNewPage(charPosition.getChapterUid(), charPosition.getPosition());
            }
        }

        @Override
        public void onSearchDismiss() {
            // Search info is cleared before the results are reset and the page relaid out.
            if (BookFragment.getSearchInfo(BookFragment.this) != null) {
                BookFragment.setSearchInfo2(BookFragment.this, null);
            }
            resetContentSearchResult();
            relayout(false);
        }

        @Override
        public void onSendPageReview(@NotNull String reviewContent, int page) {
            mReaderLayout.onSendPageReview(reviewContent, page, false);
        }

        @Override
        public void onStyleChange() {
            BookFragment.this.onStyleChange(false);
        }

        @Override
        public void onTranslateModeChanged(@NonNull TranslateMode translateMode) {
            WRLog.log(Log.INFO, getTAG(), "onTranslateModeChanged " + translateMode.name());
            // Only the traditional translate mode reloads the visible chapters and resyncs notes
            // and bookmarks; other modes are just logged.
            if (translateMode.isTraditionTranslate()) {
                BookFragment.callRunOnVisibleUids(BookFragment.this, chapterUid -> reloadTranslatedChapter(chapterUid));
                BookFragment.getNoteViewModel(BookFragment.this).syncBookNote();
                BookFragment.getBookmarkAction2(BookFragment.this).refreshBookBookmarks();
            }
        }

        @Override
        public void onWriteReplyCommentListener(@NotNull Review parentReview, @NotNull Comment comment) {
            mReaderLayout.onWriteReplyCommentListener(parentReview, comment);
        }

        @Override
        public void onWriteReviewListener(@NonNull View triggerView, boolean fullScreen) {
            mReaderLayout.onWriteReviewListener(triggerView, fullScreen);
        }

        @Override
        public boolean openFullScreenWriteMode() {
            // Returns false without a layout. Relayout happens only when full screen write mode
            // actually opened.
            if (mReaderLayout != null) {
                boolean result = mReaderLayout.openFullScreenWriteMode();
                if (result) {
                    relayout(false);
                }
                return result;
            }
            return false;
        }

        @Override
        public void payBookFragment(@NonNull BaseBookBuyDetailFragment.BookPayFrom payFrom) {
            if (isBuyDialogShowing)
                return;

            // The flag is set before the buy fragment is shown, so repeated calls return early
            // instead of stacking dialogs. payChapterFragment reads the same flag.
            isBuyDialogShowing = true;

            int uid = getCurrentChapterUid();
            if (!mBook.getPaid()) {
                // 未付费时，购买前先保存并上报当前位置
                BookFragment.getProgressReporter(BookFragment.this).saveLastReadAndReport(BookFragment.getBookPosition(BookFragment.this).clone());
            }
            WRLog.log(Log.DEBUG, BookFragment.this.getTAG(), "payBookFragment:" + mBookId + ",uid:" + uid + ",paid:" +
                    mBook.getPaid() + ",payType:" +
                    mBook.getPayType());
            BookBuyDetailForWholeBookFragment fragment = new BookBuyDetailForWholeBookFragment(mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW);
            fragment.setOnDismissListener(dialog -> onBuyDialogDismiss(dialog));
            // saveBookPayResult runs on the emitting thread and applyBookPayResult on the main
            // thread. Errors become an empty stream, so onBookPayFinished only ever receives
            // successful operations.
            fragment.show(getBaseFragmentActivity())
                    .doOnNext(payOperation -> logPayBookResult(payOperation))
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(payOperation -> onPayBookResult(payOperation))
                    .onErrorResumeNext(Observable.empty())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(payOperation -> onPayBookAction(payOperation));

        }

        @NonNull
        @Override
        public Observable<PayOperation> payBuyBookOrChapters() {
            // Both buy paths share the icon decision. NOT_PAY leads to a purchase or pay screen,
            // PAID only shows the paid view, and NOT_NEED does nothing. Only the whole-book
            // handleBuyBook path returns a non-empty stream.
            PayAction.Pay result = this.isNeedShowPayIcon();
            if (result == PayAction.Pay.NOT_PAY) {
                if (BookHelper.INSTANCE.isTrailPaperBook(mBook)) { // 试读书如果没付费，就跳转
                    showTrailView();
                    return Observable.empty();
                }

                if (BookHelper.INSTANCE.isFree(mBook) || BookHelper.INSTANCE.isLimitedFree(mBook)) {
                    if (BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                        // The purchase and saving run on the background scheduler; only
                        // notifyBuyBookResult runs on the main thread.
                        return PayServiceKt.payService().handleBuyBook(getActivity(), mBook, "")
                                .subscribeOn(WRSchedulers.background())
                                .doOnNext(operation -> onGetBookResult(operation))
                                .compose(bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(operation -> onPayBuyBookOrChaptersResult(operation));
                    }
                }
                // Reached for NOT_PAY books that are neither trial paper books nor free or
                // limited-free whole-book sales.
                gotoPay();
                return Observable.empty();
            }

            if (result == PayAction.Pay.PAID) {
                showPaidView();
            }
            return Observable.empty();
        }

        @Override
        public void payChapterFragment(int uid, boolean gift, boolean autoBuy) {
            if (isBuyDialogShowing)
                return;

            // A negative uid, a missing activity or an unknown chapter batch makes this a no-op.
            if (uid >= 0 && getBaseFragmentActivity() != null) {
                Chapter chapter = BookFragment.getReaderCursor2(BookFragment.this).getChapterBatch(uid);
                if (chapter == null) return;

                boolean isHasMcardDiscount = MemberShipPresenter.Companion.isBookHasMemberCardDiscount(mBook);
                float chapterPrice;
                float chapterOriginalPrice = chapter.getPrice();
                // The member card discount changes only the price compared against the balance.
                // The balance must cover the price as rounded by Maths.round2; otherwise the
                // deposit flow runs instead.
                if (isHasMcardDiscount) {
                    chapterPrice = UIUtil.priceDiscount(chapter.getPrice(), mBook.getMcardDiscount());
                } else {
                    chapterPrice = chapterOriginalPrice;
                }
                if (AccountManagerKt.availableBalance(AccountManager.getInstance(), mBook) >= Maths.round2(chapterPrice)) {
                    // The auto-buy prompt needs both the feature flag and autoBuy. It cannot be
                    // cancelled or dismissed by touching outside, so one of the two actions always
                    // decides the buy.
                    if (((Boolean) Features.get(FeatureShowAutoBuyDialog.class)).booleanValue() && autoBuy) {
                        new QMUIDialog.MessageDialogBuilder(getBaseFragmentActivity())
                                .setTitle("是否开启自动购买后续章节？")
                                .setOnDecorationListener(new ThemeDialogMask())
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addAction("取消", (dialog, index) -> onBuyChapterClick(uid, dialog, index))
                                .addAction("开启", (dialog, index) -> onBuyChapterAndAutoBuyClick(uid, dialog, index))
                                .create().show();
                    } else {
                        buyChapter(uid, gift, true);
                    }
                } else {
                    handleNeedDeposit(gift);
                }
            }

        }

        @Override
        public void playAudio(@NonNull String audioSrc) {
            Toasts.INSTANCE.s("暂不支持播放音频");
        }

        @Override
        public void playVideo(@NonNull String videoSrc) {
            getTAG();
            Toasts.INSTANCE.s("暂不支持播放视频");
        }

        @Override
        public void popbackFragment() {
            // No pop once the fragment manager is destroyed, nor when isCallPopBackStack reports
            // true.
            if (getBaseFragmentActivity().getSupportFragmentManager().isDestroyed()) {
                return;
            }
            if (BookFragment.isCallPopBackStack(BookFragment.this)) return;
            BookFragment.this.popBackStack();
        }

        @Override
        public void reCreate() {
            getActivity().recreate();
        }

        @Override
        public void refreshPageContainer() {
            relayout(false);
        }

        @Override
        public void refreshReadingInfo(boolean invalidateTips) {
            // Fire-and-forget: runs on the background scheduler, and errors are dropped.
            ReadingStatServiceKt.readingStatService().syncBookReadingStat(mBookId, 4)
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.background())
                    .subscribe();
        }

        @Override
        public void relayoutFragment() {
            // Full screen is set before the fragment is replaced by a new BookFragment for the
            // same book id.
            fullscreen(true);
            final BookFragment fragment = new BookFragment(mBookId);
            startFragmentAndDestroyCurrent(fragment);
        }

        @Override
        public void relayoutPageView() {
            relayout(false);
        }

        @Override
        public void reloadChapter(int uid) {
            // Need-pay, failed-load and expired auto-buy state are cleared before invalidating, so
            // the redraw does not show the old state for this chapter.
            BookFragment.getReaderCursor2(BookFragment.this).clearChapterNeedPayInfo(uid);
            BookFragment.getReaderCursor2(BookFragment.this).clearChapterFailedToLoad(uid);
            BookFragment.getReaderCursor2(BookFragment.this).clearWxExpiredAutoBuyFailedToLoad(uid);
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
            // A uid that is not a real chapter uid is stored as -1, and -1 is then what gets
            // downloaded.
            if (!WRReaderCursorImpl.isRealChapterUid(uid)) {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(-1);
            } else {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(uid);
            }
            BookFragment.invokeDownloadChapter(BookFragment.this, BookFragment.getBookPosition(BookFragment.this).getChapterUid());
        }

        private static void onTranslateModeChangedResult(Integer result) {
        }

        /**
         * The chapter's text changed script, so a real chapter is typeset anew and the pages
         * showing it are laid out again.
         */
        private void reloadTranslatedChapter(Integer chapterUid) {
            if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                BookFragment.this.reTypeSettingChapters(new int[]{chapterUid}, true);
            }
        }

        @Override
        public void smoothDistance(int smoothDistance, int deltaPageOffset) {
            getPageContainer().smoothScrollBy(smoothDistance, false);
        }

        @Override
        public void setStatusBarMode(boolean isDark) {
            if (isDark) {
                QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
            } else {
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
            }
        }

        @Override
        public void showBestMarkCatalog(int targetChapterUid, @NotNull List<RangedBestMarkContent> underlineViewModels) {
            // The list screen is opened for the whole book at the target chapter. Its result
            // returns with REQUEST_CODE_BEST_MARK_LIST.
            startActivityForResult(
                    CalvaZaFragmentActivity.Companion.createIntentForHotUnderlineList(getContext(), mBookId, targetChapterUid),
                    REQUEST_CODE_BEST_MARK_LIST
            );
        }

        @Override
        public void turnToNext(boolean animated) {
            // The turn is skipped while no reader layout is attached.
            if (mReaderLayout != null) {
                getPageContainer().turnToNext(animated);
            }
        }

        @Override
        public void turnToPrevious(boolean animated) {
            // The turn is skipped while no reader layout is attached.
            if (mReaderLayout != null) {
                getPageContainer().turnToPrevious(animated);
            }
        }

        @Override
        public void showImage(List<? extends Slider.PhotoInfo> infoList) {
            // Posted to the main thread. A null or empty list does nothing, and only the first
            // photo is opened.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (infoList != null && infoList.size() > 0) {
                        Slider.PhotoInfo photoInfo = infoList.get(0);
                        startFragment(new ImageViewerFragment(photoInfo));
                    }
                }
            }, 0);
        }

        @Override
        public void saveHandWriteData() {
            // Nothing is saved while no reader layout is attached.
            if (mReaderLayout != null) {
                mReaderLayout.saveHandWriteData();
            }
        }

        @Override
        public void scrollCatalog(boolean isShow, @org.jetbrains.annotations.Nullable CatalogLayout.STATE state,
                                  @org.jetbrains.annotations.Nullable String keyword, boolean animated) {
            mReaderLayout.scrollCatalog(isShow, state, keyword, animated, false);
        }

        /**
         * Highlights a parsed range the same way a search result is highlighted, then jumps to its
         * first position without the search keyword UI.
         */
        public void setHighLightLikeSearch(RangeParseAction action, int chapterUid) {
            ContentSearchResult result = new ContentSearchResult();
            result.setChapterUid(chapterUid);
            // Both the keyword start and the absolute start take the range start, so the highlight
            // begins exactly where the parsed range begins.
            result.setKeywordStart(action.getRangeStart());
            result.setAbsStart(action.getRangeStart());
            result.setAbsEnd(action.getRangeEnd());
            BookFragment.getContentSearch2(BookFragment.this).setData(result);
            // The current page is read before the jump, so comparing it with the returned target
            // tells whether the jump moved at all.
            int currentPage = getCurrentPage();
            // Highlighting is hidden while the jump runs. It is shown again only in the same-page
            // branch below.
            BookFragment.getContentSearch2(BookFragment.this).setIsShow(false);
            int targetPage = turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this)
                    .convertFormPos(result.getChapterUid(), result.getFirstHighLightHtmlPos()), false);
            // The support position is reset only when the jump landed on a different page.
            if (currentPage != targetPage) {
                BookFragment.getBookPosition(BookFragment.this).resetSupportPos();
            }
            // Refresh in place only when the jump stayed on the page that was already showing and
            // the chapter is not a pay page. The jump cannot redraw a page it did not leave, so
            // this branch redraws it. The value -2147453648 is excluded as a target before the
            // page is turned.
            if (currentPage == targetPage
                    && targetPage != -2147453648
                    && BookFragment.getReaderCursor2(BookFragment.this).getChapterStatus(chapterUid) != VirtualPage.PAY) {
                mReaderLayout.turnPage(VirtualPage.minusHeaderPageIfNeeded(BookFragment.getReaderCursor2(BookFragment.this),
                        currentPage, mConfig));
                getPageContainer().invalidateChildren();
                BookFragment.getContentSearch2(BookFragment.this).setIsShow(true);
            }
        }

        @Override
        public void setHighlightPosition(@NotNull PageView view, int[] positions) {
            view.getPage().setHighlightPosition(positions);
            int chapterUid = view.getPage().getChapterUid();
            // In vertical layout several pages can be on screen at once. Every PageView child gets
            // the positions, not only the page that reported them.
            if (isVerticalLayout()) {
                int childCount = mReaderLayout.getPageContainer().getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mReaderLayout.getPageContainer().getChildAt(i);
                    if (child instanceof PageView) {
                        setHighLightPosition((PageView) child, mBookId, chapterUid, positions);
                    }
                }
            }
            // The children are invalidated in both layouts so the new highlight is drawn.
            mReaderLayout.getPageContainer().invalidateChildren();
        }

        @Override
        public void showContentSearchResult(ContentSearchResultInterface searchResult, String keyword, int resultCount) {
            WRReaderCursorKt.generateDataAbs(searchResult, BookFragment.getReaderCursor2(BookFragment.this));
            BookFragment.getContentSearch2(BookFragment.this).setData(searchResult);
            WRLog.log(4, getTAG(), "showContentSearchResult:" + searchResult.toString());
            // The page is captured before the jump so the same-page check below compares old and
            // new.
            int curPage = mReaderLayout.getPageContainer().getMutablePageInfo().getPage();
            BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(curPage);
            BookFragment.getContentSearch2(BookFragment.this).setIsShow(false);
            BookFragment.getBookPosition(BookFragment.this).convertFormPos(searchResult.getChapterUid(), searchResult.getFirstHighLightHtmlPos());
            // The second argument is true only when the target chapter's index is ready and the
            // chapter can be read. Otherwise it is false.
            int targetPage = turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this),
                    BookFragment.getReaderCursor2(BookFragment.this).isChapterIndexReady(searchResult.getChapterUid())
                    && BookFragment.getReaderCursor2(BookFragment.this).isChapterCanRead(searchResult.getChapterUid()));
            WRLog.log(4, getTAG(), "showContentSearchResult,curPage:" + curPage + ",targetPage:" + targetPage);
            // Virtual view pages are excluded. The result update for the current page runs on a
            // background thread, not on the caller's.
            if (targetPage != -2147453648 && !VirtualPage.Companion.isVirtualViewPage(curPage)
                    && curPage == targetPage) {
                Threads.runInBackground(() -> showContentSearch());
            }
            mReaderLayout.getPageContainer().invalidate();
            mReaderLayout.scrollCatalog(false, null, keyword, false, false);
            // An empty or null keyword still jumps and closes the catalog, but shows no result
            // count, tip view or stored tip position.
            if (!Strings.isNullOrEmpty(keyword)) {
                mReaderLayout.setSearchResult(keyword, resultCount);
                showSearchView(true);
                BookFragment.setSearchTipCharPos(BookFragment.this, searchResult.getFirstHighLightHtmlPos());
                BookFragment.setSearchChapterUid(BookFragment.this, searchResult.getChapterUid());
            }
        }

        @Override
        public void useCouponPayChapter(int chapterUid) {
            BookFragment.invokeGetMemberShipPresenter(BookFragment.this).useCouponBuyChapter(mBookId, String.valueOf(chapterUid));
        }

        @Override
        public @NotNull
        <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull Action1<T> callback) {
            return BookFragment.this.bindObservable(observable, callback);
        }

        @Override
        public @NotNull
        <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull Action1<T> callback, @NotNull Action1<Throwable> callback1) {
            return BookFragment.this.bindObservable(observable, callback, callback1);
        }

        @Override
        public void syncBookInfo(@NotNull final Function0<Unit> onSuccess,
                                 @NotNull final Function0<Unit> onFailed) {
            // Success and failure are forwarded to the fragment's handlers together with the
            // caller's callbacks.
            bindObservable(
                    BookServiceKt.bookService().getNetworkBookInfo(mBookId),
                    book -> onBookInfoSynced(onSuccess, book),
                    e -> onBookInfoSyncError(onFailed, e));
        }

        @Override
        public void moveToChapterAtPosition(int chapterUid, int position, int format) {
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, position, format), true);
        }

        @Override
        public void toggleBookmark() {
            mReaderLayout.toggleBookMark(true);

            // The toast reads the bookmark state after the toggle, so its text matches the new
            // state.
            if (getPageContainer().isCurrentPageBookmark()) {
                Toasts.INSTANCE.s("已添加书签");
            } else {
                Toasts.INSTANCE.s("已删除书签");
            }
        }

        @Override
        public void resetScreenOrientation() {
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                // UNSPECIFIED hands the orientation choice back to the system.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Override
        public void updateTTSInfo(int currentChapterUid,
                                  @NonNull IntRange intRange) {
            // The highlight range and chapter are stored before the redraw. A redraw failure is
            // swallowed, so the stored state stays current and the next redraw picks it up.
            BookFragment.setLastHighlight(BookFragment.this, intRange);
            BookFragment.setLastHighlightChapterUid(BookFragment.this, currentChapterUid);
            try {
                getPageContainer().reDrawChildren();
            } catch (Throwable e) {
            }
        }

        @Override
        public void stopAutoRead() {
            // Auto-lock goes back to the user's account setting before keep-screen-on is applied
            // again. This reverses what startAutoRead changed.
            BookFragment.setAutoLockScreen(BookFragment.this, AccountSettingManager.Companion.getInstance().getAutolockWhenReading());
            BookFragment.callKeepScreenOn(BookFragment.this);
            mReaderLayout.hideAuoReadView();
            BookFragment.getAutoRead2(BookFragment.this).stopAutoRead();
            mReaderLayout.reShowTimeView();
        }

        @Override
        public boolean isSupportedReviewList() {
            return true;
        }

        @Override
        public void hideReviewPopListPop() {
        }

        @Override
        public void showReviewPopListPop() {
        }

        @Override
        public void onLongClickFullImage(@NotNull Bitmap bitmap) {
            // 插画长按
        }


        @Override
        public void showAuthorMark() {

        }

        @Override
        public void bookDetailFragment(@NonNull Book book) {

        }

        @Override
        public void hideAuthorMark() {

        }

        @Override
        public void showSearchView(boolean isShow) {
            if (isShow) {
                mReaderLayout.showResultTipsView();
            } else {
                mReaderLayout.hideResultTipsView();
            }
        }

        @Override
        public void startAutoRead(Integer postAutoCallback) {
            // Auto read starts from the first character visible on screen.
            CharPosition pos = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
            startAutoRead(pos.getChapterUid(), pos.getPosition(), postAutoCallback);
        }

        @Override
        public void startAutoRead(int chapterUid, int position, @Nullable Integer postAutoCallback) {
            TTSPlayer playingTTSPlay = TTSSetting.getInstance().getPlayingTTSPlay();
            // Voice playback is stopped only when the playing audio belongs to this book. A player
            // for another book keeps playing.
            if (playingTTSPlay != null && getBookId().equals(playingTTSPlay.getCurrentAudioItem().getBookId())) {
                Watchers.of(AudioChangeWatcher.class).stopVoice(AudioChangeWatcher.From.System);
            }

            // Auto-lock is turned off for the whole auto-read session. stopAutoRead restores it
            // from the account setting.
            BookFragment.setAutoLockScreen(BookFragment.this, false);
            BookFragment.getBookPosition(BookFragment.this).resetJumpPos();
            fullscreen(true);
            resetContentSearchResult();
            BookFragment.callKeepScreenOn(BookFragment.this);
            // This handler's check always returns false, so auto read always starts here. A
            // subclass whose check returns true takes over the start itself, and the time view
            // stays visible.
            if (!checkAutoReadNeedRelayoutFragment(chapterUid, position, postAutoCallback)) {
                BookFragment.getAutoRead2(BookFragment.this).startAutoRead(chapterUid, position, postAutoCallback);
                mReaderLayout.hideTimeView();
            }
        }

        @Override
        public boolean checkAutoReadNeedRelayoutFragment(int chapterUid, int position, @Nullable Integer postAutoCallback) {
            return false;
        }

        @Override
        public void showStatusBar() {
            fullscreen(false);
        }

        @Override
        public void reloadChapterInfo() {
            BookFragment.getReaderCursor2(BookFragment.this).clearChapterInfoLoad();
            // A chapter uid of Integer.MIN_VALUE is replaced with -2 before the reload.
            if (BookFragment.getBookPosition(BookFragment.this).getChapterUid() == Integer.MIN_VALUE) {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(-2);
            }

            // The page container is invalidated before the reload starts, so stale chapter data is
            // not drawn while the load runs.
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
            // Load errors become an empty stream. On failure onChapterInfoReloaded is never called
            // and no error reaches the subscriber.
            loadChapterInfo().
                    onErrorResumeNext(Observable.empty()).
                    subscribe(list -> onChapterInfoReloaded(list));
        }

        @Override
        @NonNull
        public Observable<android.util.Pair<BooleanResult, Boolean>> showFollowUser(@NotNull User user) {
            return FollowUIHelper.showFollowUser(user, getActivity())
                    .flatMap(followUI -> onFollowTypeSelected(user, followUI));
        }

        @Override
        public void toggleReviewDiscuss(boolean isShowMyReview, boolean isNeedSync) {
            BookService bookService = BookServiceKt.bookService();
            // The request runs on the background scheduler and its result is delivered on the main
            // thread.
            bookService.bookShowReview(mBookId, isShowMyReview).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onReviewDiscussToggled(isShowMyReview, isNeedSync, result),
                            throwable -> onReviewDiscussToggleError(isNeedSync, throwable));
        }

        @Override
        public void setNetwork() {

            mReaderLayout.showTopBarAndFootBar();
            fullscreen(false);
            // Posting defers the callback until the layout's message queue runs it, which is after
            // the bars are shown and fullscreen is left.
            mReaderLayout.post(ReaderActionHandler::onWifiItemClick);
        }

        @Override
        public void showAutoReadSettingTable() {
            mReaderLayout.handleAutoReadSettingTableClick(true);
        }

        @Override
        public void showBestMarkFootBar(boolean isShow, boolean needClearQuoteId) {
            // Showing the best-mark foot bar hides the action bar. The quote id is cleared only
            // when the bar is hidden and the caller asks for it.
            mReaderLayout.showBestMarkFootBar(isShow);
            if (isShow) {
                mReaderLayout.hideActionBar();
            } else if (needClearQuoteId) {
                BookFragment.setQuoteBestMarkId2(BookFragment.this, null);
            }
        }

        @Override
        public void turnToBestMark(@NotNull RangedBestMarkContent underlineViewModel) {
            BookFragment.callTurnToBestMarkLine(BookFragment.this, underlineViewModel);
        }

        @Override
        public void shareSelection(int selectType, @NotNull String keyword, @NotNull String bookId) {

        }

        @Override
        public void showMoreFontTypeTable() {
            mReaderLayout.handleMoreFontTypeTableClick(true, false);
        }

        @Override
        public void resetContentSearchResult() {
            // With no search data this is a no-op, so no redraw or quick-jump check happens.
            if (BookFragment.getContentSearch2(BookFragment.this).hasData()) {
                BookFragment.getContentSearch2(BookFragment.this).resetData();
                mReaderLayout.notifyActionFrameChanged();
                mReaderLayout.getPageContainer().invalidate();
                BookFragment.invokeCheckShowQuickJump(BookFragment.this);
            }
        }

        @Override
        public void onSelectCancel() {

        }

        @Override
        public void onSelectEnd() {

        }

        @Override
        public void onSelectStart() {

        }

        @Override
        public void gotoProfile(@NonNull User user) {
        }

        @Override
        public void showUnderLineToolbar() {

        }

        @Override
        public void hideUnderLineToolbar() {

        }

        @Override
        public void stopScroll() {
            getPageContainer().abortSmoothScroll();
        }


        /**
         * Static forwarders that take the handler explicitly and call its pay and purchase
         * methods.
         */
        static void askToPayChapters(ReaderActionHandler readerActionHandler, Book book,
                                     int[] chapterUids, float priceSum, int paySource, boolean ticketsLimit) {
            readerActionHandler._askToPayChapters(book, chapterUids, priceSum, paySource, ticketsLimit);
        }

        static void payChapterFragment2(ReaderActionHandler readerActionHandler,
                                        int[] chapterUids, HashMap priceSum) {
            readerActionHandler._payChapterFragment(chapterUids, priceSum);
        }

        static void buyChapter2(ReaderActionHandler readerActionHandler, int chapterUid,
                                boolean ticketsLimit, boolean enabled) {
            readerActionHandler.buyChapter(chapterUid, ticketsLimit, enabled);
        }

        static void gotoPay2(ReaderActionHandler readerActionHandler) {
            readerActionHandler.gotoPay();
        }


    }

    /**
     * Request code that tags the result of the hot-underline list opened by showBestMarkCatalog.
     */
    private static final int REQUEST_CODE_BEST_MARK_LIST = 3;

    private void initReaderCursor() {
        // The delegate reads fragment fields lazily on each call. mReaderLayout must therefore be
        // non-null before getNextPage or getViewContainer is used, though not at construction.
        WRReaderCursorImpl wrReaderCursorImpl = new WRReaderCursorImpl(storage, mBook, mBookExtra,
                new CursorDelegate() {
                    @Override
                    public AutoRead getAutoRead() {
                        return BookFragment.getAutoRead2(BookFragment.this);
                    }

                    @Override
                    public BestBookMarkAction getBestBookMarkAction() {
                        return BookFragment.getBestBookMarkViewModel(BookFragment.this);
                    }

                    @Override
                    public BookmarkAction getBookmarkAction() {
                        return BookFragment.getBookmarkAction2(BookFragment.this);
                    }

                    @Override
                    public ContentSearch getContentSearch() {
                        return BookFragment.getContentSearch2(BookFragment.this);
                    }

                    @Override
                    @Nullable
                    public LastPageAction getLastPageAction() {
                        return BookFragment.getLastPageViewModel(BookFragment.this);
                    }

                    @Override
                    @Nullable
                    public MyReviewAction getMyReviewAction() {
                        return BookFragment.getMyReviewViewModel(BookFragment.this);
                    }

                    // Always null: no KOL review action is provided by this fragment.
                    @Override
                    public KOLReviewAction getKOLReviewAction() {
                        return null;
                    }

                    @Override
                    public Page getNextPage(int page) {
                        PageView pageView = mReaderLayout.getPageContainer().getNextPageView(page);
                        return pageView != null ? pageView.getPage() : null;
                    }

                    @Override
                    public NoteAction getNoteAction() {
                        return BookFragment.getNoteViewModel(BookFragment.this);
                    }

                    @Override
                    public PageViewAction getPageViewAction() {
                        return mActionHandler;
                    }

                    @Override
                    @Nullable
                    public RecommendAction getRecommendAction() {
                        return BookFragment.getRecommendViewModel(BookFragment.this);
                    }

                    @Override
                    public ReferenceAction getReferenceAction() {
                        return BookFragment.getBookReferenceViewModel(BookFragment.this);
                    }

                    @Override
                    public ReviewAction getReviewAction() {
                        return BookFragment.getReviewViewModel(BookFragment.this);
                    }

                    @Override
                    public UnderlineAction getUnderlineAction() {
                        return BookFragment.getUnderlineViewModel(BookFragment.this);
                    }

                    @Override
                    @NonNull
                    public BasePageContainer getViewContainer() {
                        return mReaderLayout.getPageContainer();
                    }

                    @Override
                    public void updateBookInfo() {
                        BookFragment.callUpdateBookInfoFlag(BookFragment.this, false);
                    }
                }, mConfig);

        // Only-read mode wraps the cursor to the quoted chapter and range. So mQuoteChapterUid and
        // mQuoteRange must be set before this runs.
        if (mConfig.isOnlyRead()) {
            mReaderCursor = new WRQuoteReaderCursor(wrReaderCursorImpl, mQuoteChapterUid, mQuoteRange, mBook);
        } else {
            mReaderCursor = new WRBookReaderCursor(wrReaderCursorImpl, mBook);
        }

    }

    private void initReaderLayout() {
        try {
            // Order matters here: the layout is created and given its id before the page adapter
            // is set up, and the action handler is attached after. A failure is logged and
            // rethrown so the caller still sees it.
            mReaderLayout = onProvideReaderLayout();
            mReaderLayout.setId(R.id.book_page);
            initPageAdapter();
            mReaderLayout.setReaderActionHandler(mActionHandler);
            storage.getLastRead(mBookId);
            // Runs onReaderLayoutDelayed on the main thread 500 ms after setup, leaving the first
            // layout pass to finish first.
            Observable.just(Unit.INSTANCE)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unit -> onReaderLayoutReady(unit));

            ThemeManager themeManager = ThemeManager.getInstance();
            mReaderLayout.setBackgroundColor(themeManager.getColorInTheme(themeManager.getCurrentThemeResId(),
                    6));
        } catch (Exception e) {
            WRLog.log(Log.ERROR, getTAG(), "init readLayout error", e);
            throw e;
        }
    }

    private void initReadingInfo() {
        // Runs on a background scheduler. Errors are swallowed into an empty stream so the bare
        // subscribe() does not throw.
        ReadingStatServiceKt.readingStatService().syncBookReadingStat(mBookId, 4)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * ViewModels are scoped to the activity, so they outlive this fragment and are shared with its
     * siblings. init is called again with this book each time. mReaderCursor must already exist,
     * since most of them receive it.
     */
    private void initViewModel() {
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        mReaderTipsViewModel = viewModelProvider.get(ReaderTipsViewModel.class);
        mReviewViewModel = viewModelProvider.get(ReviewViewModel.class);
        mReviewViewModel.init(mBookId, mReaderCursor, mConfig);
        mMyReviewViewModel = viewModelProvider.get(MyReviewViewModel.class);
        mMyReviewViewModel.init(mBookId, mReaderCursor);

        mVirtualPageViewModel = viewModelProvider.get(VirtualPageViewModel.class);
        mVirtualPageViewModel.init(mBookId);
        // Auto pay is checked only when getIsAutoPay() is exactly 1.
        mVirtualPageViewModel.setAutoPayChecked(mBook.getIsAutoPay() == 1);
        mBookReferenceViewModel = viewModelProvider.get(BookReferenceViewModel.class);
        mBookReferenceViewModel.init(mBookId);

        mBestBookMarkViewModel = viewModelProvider.get(BestBookMarkViewModel.class);
        mBestBookMarkViewModel.init(mBookId, mReaderCursor);

        mNoteViewModel = viewModelProvider.get(NoteViewModel.class);
        mNoteViewModel.init(mBookId, mReaderCursor);

        mUnderlineViewModel = viewModelProvider.get(UnderlineViewModel.class);
        mUnderlineViewModel.init(mBookId, mReaderCursor);

        mRecommendViewModel = viewModelProvider.get(RecommendViewModel.class);
        mRecommendViewModel.init(mBookId);

        mLastPageViewModel = viewModelProvider.get(LastPageViewModel.class);
        mLastPageViewModel.init(mBookId);

        mTranslateViewModel = viewModelProvider.get(TranslateViewModel.class);
        mTranslateViewModel.init(mBookId, mReaderCursor, mActionHandler, this);


        // Created last, after the cursor and config are in place.
        mQuickJumpRecord = new QuickJumpRecord(this, mConfig, mBookId, mReaderCursor);
    }

    /**
     * A null or empty array returns false. Otherwise it is a linear scan for an equal value.
     */
    private boolean isArrayContainValue(int[] array , int compareValue){
        if(array == null || array.length <= 0) return false;
        for(int value : array){
            if(compareValue == value){
                return true;
            }
        }
        return false;
    }

    /**
     * True if the arrays share any value. This costs len1 * len2 comparisons, and a null or empty
     * side returns false.
     */
    private boolean isArrayUnion(int[] array1, int[] array2){
        if(array1 != null && array1.length > 0 && array2 != null && array2.length > 0){
            for(int value1 : array1){
                for(int value2 : array2){
                    if(value1 == value2){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isBookInMyShelf(){
        // A null future, or a future with a null value, counts as not in the shelf. Every query
        // also reports the current state to checkInShelfStateChanged.
        boolean inShelf = this.inMyShelf != null && this.inMyShelf.get() != null && this.inMyShelf.get();
        checkInShelfStateChanged(inShelf);
        return inShelf;
    }

    /**
     * Re-typesetting is allowed only for a real chapter uid that needs no payment and is already
     * downloaded.
     */
    private boolean isChapterCanReTypeSetting(int chapterUId) {
        return WRReaderCursorImpl.isRealChapterUid(chapterUId)
                && !mReaderCursor.isChapterNeedPay(chapterUId)
                && mReaderCursor.isChapterDownload(chapterUId);
    }

    /**
     * Returns false for a null position or when nothing is visible. Only pages whose chapter uid
     * equals chapterUid are compared, so an equal char range in another chapter never matches.
     */
    private boolean isCharPositionInScreen(IntRange position, int chapterUid){
        if(position == null)
            return false;

        BasePageContainer pageContainer = getPageContainer();

        View[] viewArray = pageContainer.getVisibleViews();
        if(viewArray == null || viewArray.length == 0)
            return false;

        // Vertical scroll measures the visible span in pixels against the container's scroll
        // offset. Paged mode instead asks the cursor for each page's char interval.
        if(pageContainer.isVerticalScroll()){
            for(View v : viewArray){
                if(v instanceof PageView){
                    PageView pageview = (PageView)v;
                    int pageTop = pageview.getTop();
                    Page page = pageview.getPage();
                    if(page.getChapterUid() == chapterUid){

                        //pageview为列表中的子项，getPageContainerRealScrollY() - pageTop为pageview显示在当前屏幕上部分的高度
                        //checkStartPos为pageview显示在当前屏幕上的起始位置
                        int checkStartPos = page.getCharPosAfterY(getPageContainerRealScrollY() - pageTop);

                        //getPageContainerRealScrollY() - pageTop + pageContainer.getHeight() 为pageview显示在当前屏幕下部分的高度
                        //checkEndPos为pageview显示在当前屏幕上的结束位置
                        int checkEndPos = page.getCharPosPartiallyBeforeY(getPageContainerRealScrollY()  - pageTop + pageContainer.getHeight());
                        // Two closed ranges overlap when the larger start is not past the smaller
                        // end. With a visible span of 100..250 and a position of 240..300,
                        // max(100, 240) = 240 <= min(250, 300) = 250, so it counts as on screen.
                        if(Math.max(checkStartPos, position.getFirst()) <= Math.min(checkEndPos, position.getLast())){
                            return true;
                        }
                    }
                }
            }

        }else{
            for(View v : viewArray){
                if(v instanceof PageView){
                    PageView pageview = (PageView)v;
                    Page page = pageview.getPage();
                    if(page.getChapterUid() == chapterUid){
                        int[] interval = mReaderCursor.pageInterval(page.getPage());
                        if(interval.length == 2){
                            // The page interval is half-open, [interval[0], interval[1]), while
                            // the position range is closed. With an interval of 100..200, a
                            // position of 190..210 overlaps, but 200..220 does not because its
                            // first char equals the exclusive end. Intervals that are not exactly
                            // two entries long are skipped.
                            if(!(position.getLast() < interval[0]
                                    || position.getFirst() >= interval[1]))
                                return true;
                        }
                    }
                }
            }
        }


        return false;
    }

    /**
     * 检查当前pageview底部是否与屏幕底部对齐
     */
    private boolean isPageAlignParentBottom(View view){
        if(view == null)
            return false;

        RelativeLayout pageContainer = getPageContainer();
        // Exact pixel equality: the view's bottom must equal the scroll offset plus the container
        // height. A bottom that is one pixel off counts as not aligned.
        if(view.getBottom() == getPageContainerRealScrollY() + pageContainer.getHeight())
            return true;
        else
            return false;
    }

    private boolean isTtsHighLightInScreen(){
        return isCharPositionInScreen(lastHighlight, lastHighlightChapterUid);
    }

    /**
     * True only for a book bought by unit that is sold out and not paid.
     */
    private boolean isUnPaidUnitSoldOutBook() {
        // 按章购买已下架的图书
        return BookHelper.INSTANCE.isBuyUnitBook(mBook)
                && BookHelper.INSTANCE.isSoldOut(mBook)
                && !BookHelper.INSTANCE.isPaid(mBook);
    }

    private void keepScreenOn() {
        getTAG();
        if (ModuleContext.INSTANCE.isEinkLauncher()) {
            // 24 * 3600 * 1000 = 86,400,000 ms, which is 24 hours and fits in an int.
            SFB.INSTANCE.getSystemHelper().setScreenOffTimeout(24 * 3600 * 1000);
            if (mAutoLockScreen) {
                // Emits the current time only when auto lock is enabled, so subscribers of
                // mClearScreenOn can time the screen-on release from the last call.
                mClearScreenOn.onNext(System.currentTimeMillis());
            }
        } else if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mAutoLockScreen) {
                mClearScreenOn.onNext(System.currentTimeMillis());
            }
        }

    }

    private Boolean addReviewInBackground(PageView page, int start, int end, String color, String content, Integer sceneEvent, @Nullable CSS.WrTranslate rawTranslate) throws Exception {
        String chapterTitle = "";
        int chapterIdx = Integer.MIN_VALUE;

        Chapter chapter = getReaderCursor().getChapter(page.getPage().getChapterUid());
        if (chapter != null) {
            chapterTitle = chapter.getTitle();
            chapterIdx = chapter.getChapterIdx();
        }

        // The fallbacks hold when the chapter is not found: an empty title and Integer.MIN_VALUE
        // as the index.
        page.insertReview(start, end, color, content, chapterTitle, chapterIdx, sceneEvent, null, null, 0, "", REQUEST_ID_ADD_REVIEW, rawTranslate);

        //删除underline
        UnderlineUIData underline = UnderlinePlugin.findUnderline(page, start, end, true);
        if (underline != null) {
            page.getUnderline().remove(underline.getUnderline());
        }
        return true;

    }

    /**
     * The UI is reset on the calling thread first: selection cleared, review view cancelled,
     * action bar hidden. Only then is the review written in the background, and the outcome is not
     * fed back to the UI.
     */
    private Unit onAddReviewSubscribed(PageView pageView, int start, int end, String content, @Nullable CSS.WrTranslate rawTranslate, String color, Integer sceneEvent, Boolean result) {
        if (mReaderLayout != null && mReaderLayout.getPageContainer() != null && mReaderLayout.getPageContainer().getCurrentPageView() != null) {
            mReaderLayout.getPageContainer().getCurrentPageView().setDirectWriteReviewHappen();
        }
        pageView.getPage().getSelection().clear();
        mReaderLayout.cancelSelectionAndReviewContentView();
        mReaderLayout.hideActionBar();
        mReaderLayout.setSecret(mBook.getSecret());
        // Errors become FALSE so the bare subscribe() never gets an onError. RxJava 1 would throw
        // OnErrorNotImplementedException on a failed insert otherwise.
        Observable.fromCallable(() -> addReviewInBackground(pageView, start, end, color, content, sceneEvent, rawTranslate))
                .onErrorResumeNext(Observable.just(Boolean.FALSE))
                .subscribeOn(WRSchedulers.background())
                .subscribe();
        return Unit.INSTANCE;
    }

    private void restoreFullscreenIfHidden() {
        // Fullscreen is restored only while the action bar is hidden. Otherwise the bar stays as
        // it is.
        if(!mReaderLayout.isActionBarShow())
            fullscreen(true);
    }


    private Boolean isNotInShelfUnitChapters() throws Exception {
        // Short-circuits in order: a null book or a book that is not sold by unit chapters returns
        // true without consulting the shelf state.
        return mBook == null || !BookHelper.INSTANCE.isBuyUnitChapters(mBook) || !isBookInMyShelf();
    }

    private static Boolean negateBoolean(Boolean x) {
        // Unboxes x, so a null argument throws NullPointerException.
        return !x;
    }


    private void logDownloadBeforeSend(int chapterUid) {
        WRLog.log(Log.DEBUG, getTAG(), "downloadChapter, resouceResponse: beforeSend, uid:" + chapterUid);

    }

    private void setChapterLoadingState(int uid, LoadingProgress progress) {
        // Only uids other than -2147483647 (Integer.MIN_VALUE + 1) and -1 are marked as loading;
        // those two values are passed over without touching the cursor.
        if (uid != -2147483647
                && uid != -1) {
            mReaderCursor.setChapterLoading(uid, true);
        }

    }

    private Observable autoBuyFreeChapterObs(Boolean aBoolean) {
        return mActionHandler.autoBuyFreeChapterObs();
    }

}
