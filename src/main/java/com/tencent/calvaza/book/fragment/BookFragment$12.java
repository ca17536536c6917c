/*
 * Handles a reading-progress result, typically from the server, and decides whether to move the
 * reader there. call() ends the syncing state, ignores null, local-read and same-page results, and
 * passes the rest to showRestoreDialog(). showRestoreDialog() first reloads chapter info when the
 * target chapter is unknown or the book version differs, then calls jumpToProgress().
 * jumpToProgress() either jumps at once or shows a clickable tip, using the fragment's
 * show-tips-once flag so only one tip is up at a time.
 */
package com.tencent.calvaza.book.fragment;

import android.util.Log;

import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.chapterservice.model.ChapterList;
import com.tencent.calvaza.easylog.ELog;
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo;
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.util.WRLog;

import kotlin.Unit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Reads and writes BookFragment state only through the fragment's static accessors and fields, so
 * it must run where that state may be touched.
 */
class BookFragment$12 implements Action1<ProgressInfo> {
    final BookFragment bookFragment;


    BookFragment$12(BookFragment bookFragment) {
        this.bookFragment = bookFragment;
    }
    @Override
    public void call(final ProgressInfo progressInfo) {
        // Clearing the last reported progress and hiding the syncing indicator come before the
        // null check, so even a null result ends the syncing state.
        BookFragment.getProgressReporter(bookFragment).clearLastReadProgress();
        bookFragment.mReaderLayout.displayProgressSyncing(false);
        if (progressInfo == null) {
            WRLog.log(Log.VERBOSE, bookFragment.getTAG(), "showReadProgressAlarm progressInfo is null");
            return;
        }
        final BookProgressInfo localProgress = bookFragment.storage.getLastRead(bookFragment.mBookId);
        final BasePageContainer.PageInfo pageInfo = bookFragment.mReaderLayout.getPageContainer().findFirstVisiblePageInfo();
        final int currentPage = pageInfo.getPage();
        WRLog.log(Log.DEBUG, bookFragment.getTAG(), "showReadProgressAlarm: info[%s], setting[%s], uid[%d] pageInfo[%s] userTurnPage:[%s]",
                progressInfo,
                localProgress, bookFragment.mReaderLayout
                        .getPageContainer()
                        .getCurrentChapterUid(),
                pageInfo,
                BookFragment.isTurnPageUserAction(bookFragment));
        // Only progress other than LOCAL_READ can move the reader from here.
        if (progressInfo.getType() == ProgressInfo.Type.LOCAL_READ) {
            return;
        }
        // Skips the jump when the first visible page equals the page the target position maps to
        // and that chapter is readable. For example, with visible page 4 and a target also on page
        // 4, nothing happens.
        if (currentPage == BookFragment.getReaderCursor2(bookFragment).getPageWithChapterAtPosition(BookPosition.create(progressInfo.getChapterUid(),progressInfo.getChapterOffset()))
                && BookFragment.getReaderCursor2(bookFragment).isChapterCanRead(progressInfo.getChapterUid())) {
            WRLog.log(Log.VERBOSE, bookFragment.getTAG(), "showReadProgressAlarm same position no need jump");
            return;
        }
        // 出现云端进度往回倒退
        final int localChapterUid = localProgress == null ? Integer.MIN_VALUE : localProgress.getChapterUid();
        // A server chapter uid below the local one is only logged, and the flow goes on to restore
        // the server position anyway.
        if (WRReaderCursorImpl.isRealChapterUid(localChapterUid) && WRReaderCursorImpl.isRealChapterUid(progressInfo.getChapterUid()) && progressInfo.getChapterUid() < localChapterUid) {
            ELog.INSTANCE.log(Log.WARN, bookFragment.getTAG(), "progress return local" + localProgress + " server:" + progressInfo);
        }
        // A version mismatch counts only when local progress exists, and it forces the chapter
        // reload path below.
        boolean isCrossPlatform = progressInfo.getBookVersion() != bookFragment.mBook.getVersion()
                && localProgress != null;
        showRestoreDialog(progressInfo, isCrossPlatform);
    }

    private void showRestoreDialog(final ProgressInfo info, boolean isCrossPlatform) {
        // While a tip from an earlier call is showing, a new result is dropped rather than
        // replacing it.
        if (BookFragment.isShowProgressTipsOnce(bookFragment)) {
            WRLog.log(Log.VERBOSE, bookFragment.getTAG(), "showReadProgressAlarm showProgressTipsOnce is showing");
            return;
        }
        // Evaluates as (batch missing AND chapter list not ready) OR isCrossPlatform, so a version
        // mismatch always reloads chapters.
        if (BookFragment.getReaderCursor2(bookFragment).getChapterBatch(info.getChapterUid()) == null && !BookFragment.isChapterListReady(bookFragment) || isCrossPlatform) {
            bookFragment.loadChapterInfo()
                    .retry(2)
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends ChapterList>>() {
                        @Override
                        public Observable<? extends ChapterList> call(Throwable throwable) {
                            WRLog.log(Log.ERROR, bookFragment.getTAG(), "showRestoreDialog loadChapterInfo fail", throwable);
                            // After two retries a failure becomes a null list, so the subscriber
                            // still runs and the chain completes.
                            return Observable.just(null);
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // Runs on completion, which includes the recovered-error case, so the
                            // list is marked loaded even when loading failed.
                            BookFragment.setChapterListLoaded(bookFragment, true);
                        }
                    })
                    .subscribe(new Action1<ChapterList>() {
                        @Override
                        public void call(ChapterList chapterList) {
                            // The cursor is reloaded before the batch lookup so newly loaded
                            // chapters can be found; if the uid still has no batch, no jump
                            // happens.
                            BookFragment.callReloadCursor(bookFragment, false);
                            if (BookFragment.getReaderCursor2(bookFragment)
                                    .getChapterBatch(info.getChapterUid()) != null) {
                                jumpToProgress(info);
                            } else {
                                WRLog.log(Log.DEBUG, bookFragment.getTAG(), "showRestoreDialog virtual id");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            WRLog.log(Log.ERROR, bookFragment.getTAG(), "showRestoreDialog fail", throwable);
                        }
                    });
        } else {
            jumpToProgress(info);
        }
    }

    private void jumpToProgress(final ProgressInfo info) {
        WRLog.log(Log.VERBOSE, bookFragment.getTAG(), "showReadProgressAlarm prepare jum to " + info);
        // The saved reading position is cleared on both paths before the new one is taken from the
        // server progress.
        BookFragment.getBookPosition(bookFragment).clearReadingPosition();
        // Jumps silently when the layout is a ReaderLayout and the user has not turned a page, or
        // when the progress is LOCAL_TTS; otherwise the user is asked through a tip.
        if (bookFragment.mReaderLayout instanceof ReaderLayout && (!BookFragment.isTurnPageUserAction(bookFragment)
                || info.getType() == ProgressInfo.Type.LOCAL_TTS)) {
            WRLog.log(Log.VERBOSE, bookFragment.getTAG(), "showReadProgressAlarm no touch jump to " + info);
            BookFragment.getQuickJumpRecord(bookFragment).clearIntensiveProgress();
            BookFragment.getProgressReporter(bookFragment).clearPayProgress();
            BookFragment.getBookPosition(bookFragment).convertFromServeProgress(info);
            bookFragment.turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(bookFragment), false);
            return;
        }
        Chapter chapterBatch = BookFragment.getReaderCursor2(bookFragment).getChapterBatch(info.getChapterUid());
        // Computed before the null check, and -1 from it means no page index is known.
        int pageWithChapterAtPosition = BookFragment.getReaderCursor2(bookFragment).getPageWithChapterAtPosition(BookPosition.create(info.getChapterUid(),info.getChapterOffset()));
        // Without a chapter batch no tip text can be built, so nothing is shown.
        if (chapterBatch == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Builds the tip from the chapter number (non-EPUB only), the title, and the page. For
        // example, chapter index 3, title "Intro" and page index 4 give "第3章 Intro 第5页".
        if (!BookHelper.INSTANCE.isEPUB(bookFragment.mBook.getFormat())) {
            sb.append("第");
            sb.append(chapterBatch.getChapterIdx());
            sb.append("章");
        }
        if (chapterBatch.getTitle() != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(chapterBatch.getTitle());
        }
        if (pageWithChapterAtPosition != -1) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append("第");
            // Page indexes are zero-based, so 1 is added for display.
            sb.append(pageWithChapterAtPosition + 1);
            sb.append("页");
        }
        bookFragment.mReaderLayout.renderProgressTips(sb.toString().trim());
        // A click performs the same state clearing and jump as the silent path, but passes true to
        // the turn call, hides the tip, and resets the once flag.
        bookFragment.mReaderLayout.setOnProgressTipsClickListener(view -> {
            BookFragment.getQuickJumpRecord(bookFragment).clearIntensiveProgress();
            BookFragment.getProgressReporter(bookFragment).clearPayProgress();
            bookFragment.mReaderLayout.displayProgressTips(false);
            BookFragment.getBookPosition(bookFragment).convertFromServeProgress(info);
            bookFragment.turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(bookFragment), true);
            BookFragment.setShowProgressTipsOnce(bookFragment, false);
        }, () -> {
            // The second callback also resets the once flag, so a later progress result can show a
            // tip again.
            BookFragment.setShowProgressTipsOnce(bookFragment, false);
            return Unit.INSTANCE;
        });
        bookFragment.mReaderLayout.displayProgressTips(true);
        // Set last so the guard in showRestoreDialog blocks further tips until a callback clears
        // it.
        BookFragment.setShowProgressTipsOnce(bookFragment, true);
    }
}
