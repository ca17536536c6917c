package com.tencent.calvaza.book.fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.ReaderFragmentActivity;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.audio.WRAudioUtils;
import com.tencent.calvaza.audio.context.AudioPlayService;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.book.domain.ReaderTips;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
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
import com.tencent.calvaza.ds.player.WHPlayerTipsData;
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.lecture.tools.play.TTSPlay;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.OfflineBook;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.noteservice.actioin.RangeParseAction;
import com.tencent.calvaza.noteservice.domain.BookMarkNote;
import com.tencent.calvaza.noteservice.domain.ReviewNote;
import com.tencent.calvaza.noteservice.model.NoteServiceKt;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.WRLog;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;
import kotlin.ranges.IntRange;
import moai.feature.Features;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher,
        ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher,
        MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher
        , BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    protected final Book mBook;
    protected String mBookId;
    protected ReadConfigInterface mConfig;
    protected BaseReaderLayout mReaderLayout;
    /**
     * Built from this instance's hashCode, so a hash of 12345 gives "12345_ADD_REVIEW". Add-review
     * results are then matched to the fragment that asked for them.
     */
    protected final String REQUEST_ID_ADD_REVIEW = (hashCode() + "_ADD_REVIEW");

    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();

    /**
     * Routes actions raised by the reader's page views to this fragment.
     */
    public class ReaderActionHandler extends PageViewActionDelegate {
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
                    return BookFragment.this.loadOfflineBook();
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
                handleBookNotes(list);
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
    }
}
