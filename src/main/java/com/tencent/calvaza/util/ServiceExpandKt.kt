/*
 * Gives short top-level accessors for the app's network service interfaces, each one passing its
 * interface's class object to WRKotlinService.of and returning what that call yields. The
 * functions keep no state of their own and can be called in any order; whether repeated calls
 * share an instance depends on WRKotlinService. The JvmName annotation sets the generated Java
 * class to ServiceExpandKt, which for this file's name would otherwise be ServiceExpandKtKt, so
 * Java code calls these as static methods such as ServiceExpandKt.bookService().
 */
@file:JvmName("ServiceExpandKt")

package com.tencent.calvaza.util

import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.audio.LiveStreamService
import com.tencent.calvaza.book.BookDownloadService
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.book.kol.model.KOLReviewService
import com.tencent.calvaza.bookinventory.BookInventoryService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.chat.model.FeedBackService
import com.tencent.calvaza.comic.domain.ComicService
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.membership.fragment.MemberCardService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.storeSearch.model.StoreSearchService
import com.tencent.calvaza.tts.model.TTSService
import com.tencent.calvaza.user.blacklist.model.BlackListService
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.user.friend.model.FriendService
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.log.DepositService
import com.tencent.calvaza.util.log.LogReportService

/**
 * To add a service, copy this one-line form: name the function after the interface with a
 * lowercase first letter, as most accessors here do, declare the interface as the return type and
 * pass that same interface's class literal.
 */
fun followService(): FollowService = WRKotlinService.of(FollowService::class.java)

fun lightTimeLineService(): LightTimeLineService = WRKotlinService.of(LightTimeLineService::class.java)

fun storeService(): StoreService = WRKotlinService.of(StoreService::class.java)

fun shelfService(): ShelfService = WRKotlinService.of(ShelfService::class.java)

fun payService(): PayService = WRKotlinService.of(PayService::class.java)

fun reportService(): ReportService = WRKotlinService.of(ReportService::class.java)

fun storeSearchService(): StoreSearchService = WRKotlinService.of(StoreSearchService::class.java)

fun offlineService(): OfflineService = WRKotlinService.of(OfflineService::class.java)

fun listInfoService(): ListInfoService = WRKotlinService.of(ListInfoService::class.java)

fun appService(): AppService = WRKotlinService.of(AppService::class.java)

fun liveStreamService(): LiveStreamService = WRKotlinService.of(LiveStreamService::class.java)

fun comicService(): ComicService = WRKotlinService.of(ComicService::class.java)

fun memberCardService(): MemberCardService = WRKotlinService.of(MemberCardService::class.java)

fun bookReviewListService(): BookReviewListService = WRKotlinService.of(BookReviewListService::class.java)

fun userService(): UserService = WRKotlinService.of(UserService::class.java)

fun reviewListService(): ReviewListService = WRKotlinService.of(ReviewListService::class.java)

fun singleReviewService(): SingleReviewService = WRKotlinService.of(SingleReviewService::class.java)

fun lectureReviewService(): LectureReviewService = WRKotlinService.of(LectureReviewService::class.java)

fun accountService(): AccountService = WRKotlinService.of(AccountService::class.java)

fun readingStatService(): ReadingStatService = WRKotlinService.of(ReadingStatService::class.java)

/**
 * The log report service (util.log.LogReportService), which DepositService posts reports through.
 */
fun logReportService(): LogReportService = WRKotlinService.of(LogReportService::class.java)

fun bookInventoryService(): BookInventoryService = WRKotlinService.of(BookInventoryService::class.java)

fun bookService(): BookService = WRKotlinService.of(BookService::class.java)

fun chapterService(): ChapterService = WRKotlinService.of(ChapterService::class.java)

fun noteService(): NoteService = WRKotlinService.of(NoteService::class.java)

fun officialArticleService(): OfficialArticleService = WRKotlinService.of(OfficialArticleService::class.java)

/**
 * This is the only accessor that keeps the interface's capitalised name, so a Kotlin call reads
 * like a constructor call, and Java callers write ServiceExpandKt.KOLReviewService().
 */
fun KOLReviewService(): KOLReviewService = WRKotlinService.of(KOLReviewService::class.java)

fun ttsService(): TTSService = WRKotlinService.of(TTSService::class.java)

fun chatService(): ChatService = WRKotlinService.of(ChatService::class.java)

fun storyFeedService(): StoryFeedService = WRKotlinService.of(StoryFeedService::class.java)

fun feedBackService(): FeedBackService = WRKotlinService.of(FeedBackService::class.java)


fun blackListService(): BlackListService = WRKotlinService.of(BlackListService::class.java)

fun bookDownloadService(): BookDownloadService = WRKotlinService.of(BookDownloadService::class.java)

/**
 * Unlike every other accessor here, this return type is inferred from WRKotlinService.of instead
 * of declared, so this function's public type changes whenever that signature does.
 */
fun friendService() = WRKotlinService.of(FriendService::class.java)
