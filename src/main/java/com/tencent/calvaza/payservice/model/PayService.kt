/*
 * Buys books and chapters for the current account, unlocks chapters with coupons or a member card,
 * and keeps the local account balance in step with the server. The network requests (BuyBook,
 * BuyChapters, GetAccountBalance and others) are reached through the BasePayService delegate. Each
 * purchase chain works the same way: the request's success map writes paid status through
 * paySqliteHelper, notifies BookChapterGetWatcher, may add the book to the shelf, and copies the
 * new balance into AccountManager. The error handlers turn HttpException error codes into
 * PayOperation values and toasts instead of passing the error on. The companion lambdas act as
 * replaceable hooks that several methods call.
 */
package com.tencent.calvaza.payservice.model

import android.content.Context
import android.util.Log

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.book.isFree
import com.tencent.calvaza.book.isLimitedFree
import com.tencent.calvaza.book.isPaid
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.payservice.R
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.domain.AutoBuyType
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult
import com.tencent.calvaza.payservice.domain.ExchangeItems
import com.tencent.calvaza.payservice.domain.InfiniteResult
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.payservice.domain.QueryGiftMemberCardResult
import com.tencent.calvaza.payservice.domain.ReceiveGiftMemberCardResult
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.android.FragmentEvent

import kotlin.jvm.JvmOverloads

import moai.core.utilities.Maths
import moai.core.watcher.Watchers

import retrofit2.HttpException

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Implements PayServiceInterface by delegating every BasePayService member to imp, so the
 * capitalised request calls below run on that object.
 */
@Suppress("PropertyName", "FunctionName")
class PayService(imp:BasePayService):
		CalvaZaKotlinService(), BasePayService by imp,
		PayServiceInterface, GetCurrentUserAction{
	/**
	 * Same values as the companion constants. loadAccountBalance compares its argument with
	 * NO_SNAPSHOT, so any other value takes the plain balance request.
	 */
	override val SNAPSHOT = 0
	override val NO_SNAPSHOT = 1

	/**
	 * Wraps the inherited sqliteHelper; every paid, price, payType and auto-pay write in this
	 * class goes through it.
	 */
	private val paySqliteHelper = PaySQLiteHelper(sqliteHelper)

	/**
	 * Collects the uids of unpaid chapters whose price is exactly 0. An empty list is filtered
	 * out, so the observable then completes without emitting. Example: chapters [paid, unpaid
	 * price 0 uid 7, unpaid price 1.5] gives [7].
	 */
	override fun autoBuyFreeChapters(bookId: String, chapters: List<Chapter>, autobuy: Int): Observable<Boolean> {
		return Observable.fromCallable {
			chapters.filterNot { it.paid }
					.filter { it.price == 0f }
					.map { it.chapterUid }
		}.filter { it.isNotEmpty() }
				.flatMap {
					// autobuy 1 turns auto-buy on (type_set); any other value turns it off.
					// totalPrice 0 means buyBookChapters leaves the stored balance untouched.
					buyBookChapters(bookId, buildChapterIds(it), if (autobuy == 1) AutoBuyType.type_set else AutoBuyType.type_re_set, 0f, 0)
				}
				.map { chapters.forEach { it.paid = true; it.updateOrReplace(writableDatabase) }; true }
	}

	/**
	 * Marks the given chapter uids as paid in the local database only; no request is sent.
	 */
	override fun updateChapterPaid(bookId: String, chapterUids: IntArray) {
		paySqliteHelper.updateChaptersPaid(bookId, chapterUids)
	}

	override fun updateChapterUnPaid(bookId: String, chapterUid: Int) {
		paySqliteHelper.updateChapterUnPaid(bookId, chapterUid)
	}

	/**
	 * Runs the network load (which saves into AccountManager), then re-reads the stored values, so
	 * the emitted balance is the one now held locally. retry(1) resubscribes once on error, which
	 * repeats the request. If the response sets no field, nothing is emitted.
	 */
	private fun getNetworkAccountBalance(noSnapshot: Int = SNAPSHOT) : Observable<AccountBalance> {
		return loadAccountBalance(noSnapshot).flatMap { getLocalAccountBalance() }.retry(1)
	}

	/**
	 * 会保存balance到 AccountManager
	 */
	private fun loadAccountBalance(noSnapshot: Int = SNAPSHOT) : Observable<AccountBalance> {
        WRLog.log(Log.DEBUG, PayService.TAG, "getNetworkAccountBalance, isMidasRelease:" + isMidasRelease())
		val isMidasRelease = isMidasRelease()
		// NO_SNAPSHOT selects the check-login variant of the request; SNAPSHOT or any other value
		// selects the plain one. The release flag is sent as 1 or 0.
		return if(noSnapshot == NO_SNAPSHOT) {
			GetAccountBalanceCheckLogin("wechat_wx-2001-android-100-calvaza", "1", if(isMidasRelease) 1 else 0, 0, noSnapshot)
		}else {
			GetAccountBalance("wechat_wx-2001-android-100-calvaza", "1", if(isMidasRelease) 1 else 0, 0, noSnapshot)
		}.flatMap { if(!it.setPeerBalance && !it.setGiftBalance && !it.setBalance) Observable.empty() else Observable.just(it) }
				.map {
					// Responses with none of the three set-flags have already become empty. Here
					// only the fields the server marked as set are copied onto the logged-in
					// account. With no logged-in account, apply is skipped and the response still
					// passes through.
					WRLog.log(Log.DEBUG, TAG, "getNetworkAccountBalance balance:" + it.balance + ", giftBalance = " + it.giftBalance)
					AccountManager.getInstance().getCurrentLoginAccount()?.apply {
						if(it.setBalance) {
							balance = it.balance
						}
						if(it.setGiftBalance) {
							giftBalance = it.giftBalance
						}
						if(it.setPeerBalance) {
							peerBalance = it.peerBalance
						}
						if(it.setBalance || it.setGiftBalance || it.setPeerBalance) {
							AccountManager.getInstance().saveAccount(this)
						}
					}
					return@map it
				}
	}

	/**
	 * Deferred, so AccountManager is read at subscription time rather than when the observable is
	 * built.
	 */
	private fun getLocalAccountBalance(): Observable<AccountBalance> {
		return Observable.fromCallable{
			val balance = AccountBalance()
			balance.giftBalance = AccountManager.getInstance().giftBalance
			balance.balance = AccountManager.getInstance().balance
			balance.peerBalance = AccountManager.getInstance().peerBalance
			balance
		}
	}

	/**
	 * Runs only for a non-null limited-free book while the tip is not yet shown and the push
	 * reminder is not enabled. Each qualifying call increments the stored count. When
	 * remindOrdinal() is positive and the count reaches it, the tip is marked shown, and later
	 * calls are filtered out. Example: ordinal 3 marks it on the third call. With the default
	 * ordinal of 0 it is never marked. Work runs on the background scheduler, bound to the
	 * fragment lifecycle, and the boolean result is discarded.
	 */
	override fun checkAddLimitFreeBookPushTips(fragment: LifecycleProvider<FragmentEvent>, book: Book?) {
		val setting = ServiceHolder.accountSettingManager
		Observable.just(book).filter { it != null && it.isLimitedFree && !setting.isLimitFreeBookPushTipsShown && !setting.getLimitFreeBookPushRemind() }
				.map {
					val remindCount = setting.limitFreeBookRemindCount + 1
					setting.limitFreeBookRemindCount = remindCount
					val limit = remindOrdinal()
					if(limit > 0 && remindCount >= limit) {
						setting.isLimitFreeBookPushTipsShown = true
						true
					} else false
				}
				.subscribeOn(WRSchedulers.background())
				.compose(fragment.bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe{_->}
	}

	/**
	 * Hands the local read and the network sync to ObservableWrapper.wrapDBandNetwork, which
	 * combines them into ObservableResult items.
	 */
	override fun getAccountBalance(noSnapshot: Int): Observable<ObservableResult<AccountBalance>> {
		return ObservableWrapper.wrapDBandNetwork(getLocalAccountBalance(), getNetworkAccountBalance(noSnapshot))
	}

    @JvmOverloads
	override fun handleBuyBook(context: Context, book: Book, cpName:String): Observable<PayOperation> {
        return buyBook(book, cpName, true)
				.map {
                    WRLog.timeLine(Log.DEBUG, TAG, "buy book success:" + book.bookId)
					PayOperation.createSuccessOperation(it.price, null, false)
				}.onErrorResumeNext {
                    WRLog.timeLine(Log.DEBUG, TAG, "buy book err:" + it)
					var errOp = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
					// Matched by simple class name. A cancelled login returns the unknown-error
					// operation without any toast.
					if(it.javaClass.simpleName == "UserCancelLoginException") {
						return@onErrorResumeNext Observable.just(errOp)
					}
					var handled = false
					if(it is HttpException) {
						val errCode = it.errorCode
						when(errCode){
							-2281 -> {
								errOp = handlePriceChangedError(book, it)
								handled = true
							}
							-2202 -> {
								Toasts.s(R.string.pay_buy_book_all_paid_already)
								paySqliteHelper.updateBookPaidStatus(book)
								Watchers.of(BookChapterGetWatcher::class.java).onBookGet(book.bookId)
								errOp = PayOperation.createDuplicatePayOperation(errCode)
								handled = true
							}
							-2112 -> {
								errOp = PayOperation.createBalanceNotEnoughOperation(errCode)
								handled = true
							}
						}
						if(handled) {
							WRLog.timeLine(Log.DEBUG, TAG, "buyBook err:,errCode:$errCode")
						}
					}
					if(!handled){
						// Free and limited-free books get the "get failed" text. Paid books get
						// the network-error text when offline, otherwise the "buy failed" text.
						val tips = if(book.isLimitedFree || book.isFree) {
							context.getString(R.string.pay_get_fail)
						} else {
							context.getString(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
						}
						Toasts.s(tips)
                        WRLog.timeLine(Log.DEBUG, TAG, "buyBook err:$tips")
					}
					return@onErrorResumeNext Observable.just(errOp)
				}
	}

	override fun handleBuyChapters(context: Context, bookId: String, autoBuyType: AutoBuyType, chapters: String, totalPrice: Float, isMCard: Boolean): Observable<PayOperation> {
		// Same error contract as handleBuyBook, but tips starts as the generic message and is
		// replaced per code. An empty tips suppresses the toast, as for -2281 and -2112.
		return buyBookChapters(bookId, chapters, autoBuyType, totalPrice, if(isMCard) 1 else 0)
				.map {
                    WRLog.timeLine(Log.DEBUG, TAG, "buy chapters success. bookId:$bookId,chapters:$chapters,autoBuyType:$autoBuyType,totalPrice:$totalPrice")
					// The success operation's auto-buy flag is true only when auto-buy is being
					// switched on.
					PayOperation.createSuccessOperation(it.price, null, autoBuyType == AutoBuyType.type_set)
				}.onErrorResumeNext {
					var errOp = PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
					if(it.javaClass.simpleName == "UserCancelLoginException") {
						return@onErrorResumeNext Observable.just(errOp)
					}
					var tips = context.getString(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
					if(it is HttpException) {
						val errCode = it.errorCode
						when(errCode){
							-2281 -> {//价格被修改
								// The price-change handler needs a Book, so the book is loaded by
								// id from the book service.
								val errorBook = ServiceHolder.bookService().getBook(bookId)
								errOp = handlePriceChangedError(errorBook!!, it)
								tips = ""
							}
							-2202, -2228 -> {
								tips = context.getString(R.string.pay_buy_chapters_all_paid_already)
								val cu = parseChapterUids(chapters)
								paySqliteHelper.updateChaptersPaid(bookId, cu)
								Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, cu)
								errOp = PayOperation.createDuplicatePayOperation(errCode)
							}
							-2227 -> {
								tips = context.getString(R.string.pay_buy_chapters_part_paid_already)
								errOp = PayOperation.createDuplicatePayOperation(errCode)
							}
							-2204 -> {
								tips = context.getString(R.string.pay_buy_sold_out_book)
								errOp = PayOperation.createErrorOperation(errCode)
							}
							-2112 -> {
								tips = ""
								errOp = PayOperation.createBalanceNotEnoughOperation(errCode)
							}
						}
                        WRLog.timeLine(Log.DEBUG, TAG, "buyBookChapters err:" + tips + ",errCode:" + errCode)
					}else{
                        WRLog.timeLine(Log.DEBUG, TAG, "buyBookChapters err:" + it)
					}
					if(tips.isNotEmpty()){
						Toasts.s(tips)
					}
					return@onErrorResumeNext Observable.just(errOp)
				}
	}

	/**
	 * Reads the new price and payType from the error's info map, then saves the price both on the
	 * Book and in the database. A changed, non-zero payType is also saved and yields an error
	 * operation. Otherwise it yields a refresh operation carrying the new price. Example: stored
	 * payType 1 with server payType 2 takes the first path; server payType 0 takes the second. Any
	 * exception while reading or casting falls to the catch.
	 */
	override fun handlePriceChangedError(book: Book, error: HttpException): PayOperation {
		try {
			val price = Networks.getErrorInfoInInfoKey(error, "price", Float::class.java) as Float
			val payType = Networks.getErrorInfoInInfoKey(error, "payType", Int::class.java) as Int
			book.price = price
			paySqliteHelper.updateBookPrice(book.bookId, price)
			return if(book.payType != payType && payType != 0) {
				book.payType = payType
				paySqliteHelper.updateBookPayType(book.bookId, payType)
				Toasts.s(R.string.pay_buy_book_paytype_changed)
				PayOperation.createErrorOperation(-2281)
			}else {
				Toasts.s(R.string.pay_buy_book_price_changed)
				PayOperation.createRefreshPayOperation(-2281, price)
			}
		}catch (e: Exception) {
			WRLog.timeLine(6, TAG, "handle price change error fail", e)
			Toasts.s(if(!NetworkUtil.isNetworkConnected())
				R.string.network_err_tips else R.string.pay_buy_fail)
			return PayOperation.createErrorOperation(-2281)
		}
	}

	override fun buyChapterByCoupon(bookId: String, chapterIds: String): Observable<PayOperation> {
		// On success the chapters are marked paid, watchers are notified, the book is shelved if
		// absent, and the member card's remaining coupons are updated. The success operation has
		// price 0.
		return BuyChapterByCoupon(bookId, chapterIds).map { welfare ->
			val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
			val cu = parseChapterUids(chapterIds)
			paySqliteHelper.updateChaptersPaid(bookId, cu)
			Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, cu)
			if(!ServiceHolder.shelfService().isBookInMyShelf(bookId)) {
				ServiceHolder.shelfService().addBookToShelf(book, 0).subscribe()
			}
			// Reads the summary, changes it, and assigns it back so the AccountManager setter
			// receives the updated object.
			AccountManager.getInstance().let {
				val summary = it.memberCardSummary
				summary.remainCoupon = welfare.remainCoupon
				it.memberCardSummary = summary
			}
			PayOperation.createSuccessOperation(0, null)
		}.onErrorReturn {
			// No Context parameter is available here, so the application context supplies the
			// strings.
			val context = ModuleContext.app.context
			var tips = context.getString(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
			// Unlike the other handlers, an HttpException code not listed below yields an error
			// operation carrying that code. Non-HTTP errors keep Int.MIN_VALUE.
			var errOp = PayOperation.createErrorOperation(Int.MIN_VALUE)
			if(it is HttpException) {
				val errCode = it.errorCode
				when(errCode) {
					-2656 -> {
						errOp = PayOperation.createRefreshBookOperation(errCode)
						tips = "书籍变成不可以解锁"
					}
					-2653 -> {
						errOp = PayOperation.createCouponNotEnoughOperation(errCode)
						// After a coupon shortage, the member info and summary are reloaded
						// through the companion hook.
						loadMemberInfoAndSummary()
						tips = "解锁券不足"
					}
					-2202, -2228 -> {
						tips = context.getString(R.string.pay_buy_chapters_all_paid_already)
						val cu = parseChapterUids(chapterIds)
						paySqliteHelper.updateChaptersPaid(bookId, cu)
						Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, cu)
						errOp = PayOperation.createDuplicatePayOperation(errCode)
					}
					-2227 -> {
						tips = context.getString(R.string.pay_buy_chapters_part_paid_already)
						errOp = PayOperation.createDuplicatePayOperation(errCode)
					}
					-2204 -> {
						tips = context.getString(R.string.pay_buy_sold_out_book)
						errOp = PayOperation.createErrorOperation(errCode)
					}
					else -> {
						errOp = PayOperation.createErrorOperation(errCode)
					}
				}
                WRLog.timeLine(Log.ERROR, TAG, "buyChapterByCoupon err:" + tips + ",errCode:" + errCode)
			}else{
                WRLog.timeLine(Log.ERROR, TAG, "buyChapterByCoupon err:" + it)
			}
			if(tips.isNotEmpty()) {
				Toasts.s(tips)
			}
			errOp
		}
	}

	override fun isNormalBookPaid(bookId:String):Boolean{
		return paySqliteHelper.isNormalBookPaid(bookId)
	}

	override fun resendOfflinePayFreeBook() {//重试购买0元书
		// Every stored paid-free-offline book has its flag cleared and saved inside the filter,
		// whether or not it is bought again. Only books that are not sold out, free or
		// limited-free, and not yet paid are re-bought, with an empty cpName and a shelf add.
		// Errors are swallowed.
		val list = paySqliteHelper.paidFreeOfflineBooks
		if (list.size > 0) {
			Observable.from(list).filter {
				it.setPaidFreeOffline(false)
				it.updateOrReplaceAll(writableDatabase)
				!it.isSoldOut && (it.isFree || it.isLimitedFree) && !it.isPaid
			}.flatMap {
				buyBook(it, "", true)
			}.onErrorResumeNext(Observable.empty()).subscribe()
		}
	}

	/**
	 * Sends the balance and gift balance to BalanceSyncResultWatcher and emits only the balance.
	 * The peer balance is not passed on.
	 */
	override fun syncAccountBalance(noSnapshot: Int): Observable<Double> {
		return getNetworkAccountBalance(noSnapshot)
				.map {
					WRLog.log(Log.DEBUG, TAG, "syncAccountBalance:" + it)
					Watchers.of(BalanceSyncResultWatcher::class.java).balanceChanged(
							it.balance, it.giftBalance)
					it.balance
				}
	}

	override fun receiveInfinite(bitmapId: String, type: String, source: String): Observable<Boolean> {
		// True when the grant reports a positive day count.
		return ReceiveInfinite(bitmapId, type, source, "receive")
				.map { it.day > 0 }
	}

	override fun newQueryInfinite(action: String, from: String): Observable<InfiniteResult> {
		// The same request as newReceiveInfinite with action "query" instead of "recv"; it returns
		// the whole result.
		return NewReceiveInfinite("query", action, from)
	}

	override fun newReceiveInfinite(action: String, from: String): Observable<Int> {
		return NewReceiveInfinite("recv", action, from).map { it.day }
	}

	override fun noCostObtainBook(bookId: String): Observable<Boolean> {
		// The remaining count is written to the member card summary whether or not the call
		// succeeded. Only a successful result marks every chapter of the book paid.
		return NoCostObtainBook(bookId, "infinite").map { result ->
			AccountManager.getInstance().let {
				val summary = it.memberCardSummary
				summary.remainCount = result.remainCount
				it.memberCardSummary = summary
			}
			if(result.isSuccess) {
				paySqliteHelper.updateAllChaptersPaid(bookId)
			}
			result.isSuccess
		}.doOnError {
			if(it is HttpException) {
				when(it.errorCode) {
					-2653 -> {
						Toasts.s("无限卡已过期，该书籍领取失败。")
						loadMemberInfoAndSummary()
					}
				}
				WRLog.timeLine(Log.ERROR, TAG, "noCostObtainBook errCode:" + it.errorCode)
			}
		}
	}

	override fun obtainLimitFree(): Observable<Int> {
		// Uses action "get" with an empty source and emits the granted day count.
		return newReceiveInfinite("get", "")
	}

	override fun queryFreeCardExchangeMemberCard(): Observable<ExchangeItems> {
		return queryExchangeItems()
	}

	override fun queryGiftMemberCard(source: String, mac: String):Observable<QueryGiftMemberCardResult> {
		return GiftMemberCard("query", source, mac)
	}

	override fun receiveGiftMemberCard(source: String, mac: String):Observable<ReceiveGiftMemberCardResult> {
		return ReceiveGiftMemberCard("receive", source, mac)
	}

	/**
	 * Shared by the chapter purchase paths and autoBuyFreeChapters. The request price goes through
	 * Maths.round2. payType comes from the cached book, or 0 when it is not found.
	 */
	private fun buyBookChapters(bookId: String, chapters: String, autoBuyType: AutoBuyType, totalPrice: Float, isMCard: Int): Observable<BuyBookOrChapterResult> {
		val account = AccountManager.getInstance().getCurrentLoginAccount()
        WRLog.timeLine(5, TAG, "buyBookChapters:" + account?.vid + ",chapters:" + chapters + ",bookId:" + bookId + ",isMCard=" + isMCard + ",totalPrice=" + totalPrice)
		// type_set sends "1", type_re_set sends "0", and any other AutoBuyType sends "2".
		var type = when {
			autoBuyType === AutoBuyType.type_set -> "1"
			autoBuyType === AutoBuyType.type_re_set -> "0"
			else -> "2"
		}

        WRLog.timeLine(3, TAG, "buyBookChapters isMidasRelease:" + isMidasRelease())
		return BuyChapters(bookId, chapters, type, Maths.round2(totalPrice.toDouble()), "wechat_wx-2001-android-100-calvaza", "1", if(isMidasRelease()) 1 else 0, ServiceHolder.bookService().getBook(bookId)?.payType ?: 0, isMCard)
				.map { e ->
                    WRLog.timeLine(5, TAG, "buyBookChapters success:" + e.price + "," + e.balance)

					val bookInDb = ServiceHolder.bookService().getBookInfoFromDB(bookId)
					// Only type_set and type_re_set change the stored auto-pay flag; other types
					// leave it as it was.
					if(autoBuyType === AutoBuyType.type_set) {
						paySqliteHelper.updateBookAutoPayStatus(bookId, true)
					} else if(autoBuyType === AutoBuyType.type_re_set) {
						paySqliteHelper.updateBookAutoPayStatus(bookId, false)
					}

					val cu = parseChapterUids(chapters)
					paySqliteHelper.updateChaptersPaid(bookId, cu)
					// After the chapter rows are marked paid, the book read from the database has
					// its paid status updated too.
					paySqliteHelper.updateChapterPaidStatus(bookInDb)
					Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, cu)
					if (!ServiceHolder.shelfService().isBookInMyShelf(bookId)) {
						ServiceHolder.shelfService().addBookToShelf(bookInDb, 0).subscribe()
					}
					// Balance is stored only for a rounded total above 0, so free unlocks leave
					// AccountManager's balance as it was.
					if(Maths.round2(totalPrice.toDouble()) > 0) {
						AccountManager.getInstance().setBalance(e.balance.toDouble(), e.giftBalance.toDouble())
					}
					return@map e
				}
	}

	override fun buyBook(book: Book, cpName:String, addToShelf:Boolean):Observable<BuyBookOrChapterResult>{
		// Limited-free is checked before free, so a book that is both counts as limited-free.
		val buyBookType = when {
			book.isLimitedFree -> BUY_BOOK_TYPE_LIMIT_FREE
			book.isFree -> BUY_BOOK_TYPE_FREE
			else -> BUY_BOOK_TYPE_DEFAULT
		}
		val isMCard = memberCardValid(AccountManager.getInstance().memberCardSummary)
		var bookPrice = book.price.toDouble()
		// With a valid member card, mcardDiscount is a percentage taken off. Example: price 10
		// with discount 20 gives 10 × 80 / 100 = 8.0, then rounding via round2.
		if(isMCard && book.mcardDiscount > 0){
			bookPrice = bookPrice * (100 - book.mcardDiscount)/100
		}
        WRLog.timeLine(3, TAG, "buyBook. bookid:" + book.bookId + ",title:" + book.title + ",type:" + buyBookType + ",payType:" + book.payType + ",isMCard=" + isMCard + ",bookPrice=" + book.price + "-" + bookPrice + ",mcardDiscount" + book.mcardDiscount)

		val request = BuyBook(book.bookId, "wechat_wx-2001-android-100-calvaza", "1",
				Maths.round2(bookPrice), if(isMidasRelease()) 1 else 0, cpName, book.payType, if(isMCard) 1 else 0)
		WRLog.log(3, TAG, "buyBook isMidasRelease:" + isMidasRelease())
		return request
				.map {
                    WRLog.log(3, TAG, "buyBook success:" + it.price + "," + it.balance)
					// Marks the book paid, optionally shelves it (shelf errors are swallowed), and
					// tells watchers the book was obtained.
					paySqliteHelper.updateBookPaidStatus(book)
					if (addToShelf && !ServiceHolder.shelfService().isBookInMyShelf(book.bookId)){
						ServiceHolder.shelfService().addBookToShelf(book, 0).onErrorResumeNext (Observable.empty()).subscribe()
					}
					Watchers.of(BookChapterGetWatcher::class.java).onBookGet(book.bookId)
					// The check uses the undiscounted book.price together with the default buy
					// type, so free and limited-free purchases never overwrite the stored balance.
					if(Maths.round2(book.price) > 0 && buyBookType == BUY_BOOK_TYPE_DEFAULT) {
						AccountManager.getInstance().setBalance(it.balance.toDouble(), it.giftBalance.toDouble())
					}
					return@map it
				}
				.doOnNext { preloadBookShelf() }
	}

	override fun loadDepositAmounts(): Observable<Boolean> {
		// Gets the non-negative sync key for the deposit list id, fetches that channel's amounts,
		// and stores the wx discount only when haswxdiscount is 1. It then tags the response with
		// the list id before handleResponse writes it to writableDatabase.
		return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(DepositAmountList.generateListInfoId())
				.flatMap {
					val channelId = ChannelConfig.channelId
					return@flatMap GetPayAmountList(channelId, it).map {
                        WRLog.log(Log.INFO, TAG, "haswxdiscount = " + it.haswxdiscount + ", wxdiscount = " + it.wxdiscount)
						if(it.haswxdiscount == 1) {
							ServiceHolder.accountSettingManager.depositWxDiscount = it.wxdiscount
						}
						it.listInfoId = DepositAmountList.generateListInfoId()
						it.handleResponse(writableDatabase)
						return@map true
					}
				}
	}

	companion object {
		private const val TAG = "PayService"
		const val LECTURE_MYZY = "LECTURE_MYZY"
		const val SNAPSHOT = 0
		const val NO_SNAPSHOT = 1
		private const val BUY_BOOK_TYPE_DEFAULT = 0
		private const val BUY_BOOK_TYPE_LIMIT_FREE = 1
		private const val BUY_BOOK_TYPE_FREE = 2
		const val ERROR_CODE_CANCEL = -2147483647
		const val ERROR_CODE_UNKNOWN = Int.MIN_VALUE
		/**
		 * Internal mutable lambdas used as hooks by the instance methods. The defaults are:
		 * remindOrdinal 0 (the limit-free tip is never marked shown), isMidasRelease true, a fixed
		 * buildChapterIds result, and no-op preload and member-info reloads.
		 */
		internal var remindOrdinal: () -> Int = { 0 }
		internal var isMidasRelease: () -> Boolean = { true }
		internal var buildChapterIds: (List<Int>) -> String = { _ -> "" }
		internal var preloadBookShelf: () -> Unit = {}
		internal var loadMemberInfoAndSummary: () -> Unit = {}

		/**
		 * @param chapterUids format:"1-5,8,9-12"
		 * @return chapterUids
		 */
		private fun parseChapterUids(chapterUids: String): IntArray {
			// Expands each comma-separated item. A dashed item adds its whole inclusive range; a
			// plain item adds its single value. Example: "1-5,8" gives [1,2,3,4,5,8]. Duplicates
			// are kept. A reversed range throws, a non-numeric part makes toInt throw
			// NumberFormatException, and only the first two dash-separated parts are read.
			val list = ArrayList<Int>()
			for (item in chapterUids.split(",")) {
				if (item.contains("-")) {
					val startEnd = item.split("-")
					var start = startEnd[0].toInt()
					val end = startEnd[1].toInt()
					if (start > end) {
						throw RuntimeException("invalid chapterUids. start:" + start + ",end:" + end)
					}
					// The loop stops when start equals end before incrementing, so a range ending
					// at Int.MAX_VALUE stops without overflowing. "3-3" yields [3].
					while (true) {
						list.add(start)
						if(start == end) {
							break
						}else{
							start++
						}
					}
				} else {
					list.add(item.toInt())
				}
			}
			return list.toIntArray()
		}
	}
}
