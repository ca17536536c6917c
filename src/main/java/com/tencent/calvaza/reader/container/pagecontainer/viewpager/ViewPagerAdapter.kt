/*
 * A RecyclerView adapter that presents a reader cursor's pages as items, one page per adapter
 * position. Each position gets a view type that packs a VirtualPage ordinal and the scroll
 * orientation together. That type picks the page view class in onCreateViewHolder.
 * onBindViewHolder turns the position into a Page, either laid out by BookPageFactory or an empty
 * placeholder, and attaches it to the recycled view. The item count is cached in pageCount and
 * refreshed only by RecyclerView's full onChanged notification. A separate DataSetObservable lets
 * other objects hear about page changes without going through RecyclerView.
 */
package com.tencent.calvaza.reader.container.pagecontainer.viewpager

import android.database.Observable
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo
import com.tencent.calvaza.book.isEnLanguage
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pageview.AuthorSignaturePageView
import com.tencent.calvaza.reader.container.pageview.BookIntroPageView
import com.tencent.calvaza.reader.container.pageview.BookIntroVerPageView
import com.tencent.calvaza.reader.container.pageview.EmptyPageView
import com.tencent.calvaza.reader.container.pageview.ErrorPageView
import com.tencent.calvaza.reader.container.pageview.FlyLeafPageView
import com.tencent.calvaza.reader.container.pageview.LoadingPageView
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.SignaturePageView
import com.tencent.calvaza.reader.container.pageview.SoldOutPageView
import com.tencent.calvaza.reader.container.pageview.VerticalAuthorSignaturePageView
import com.tencent.calvaza.reader.container.pageview.VerticalFlyLeafPageView
import com.tencent.calvaza.reader.container.pageview.VerticalSignaturePageView
import com.tencent.calvaza.reader.container.pageview.buyUnitPage.BuyUnitPageView
import com.tencent.calvaza.reader.container.pageview.coverpage.HorCoverPageView
import com.tencent.calvaza.reader.container.pageview.coverpage.UploadBookCoverPageView
import com.tencent.calvaza.reader.container.pageview.coverpage.VerticalCoverPageView
import com.tencent.calvaza.reader.container.pageview.paypage.PayPageView
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderLastPageView
import com.tencent.calvaza.reader.container.touch.selection.Selection
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Positions may include head and tail virtual pages around the cursor's real pages when
 * readConfig.addVirtualPage is set, so adapter positions and cursor page indexes differ by
 * VirtualPage.headVirtualPages.
 */
class ViewPagerAdapter(
        private val container: ViewPagerContainer,
        val cursor: WRReaderCursor,
        private var pageWidth: Int,
        private var pageHeight: Int,
        val readConfig: ReadConfigInterface
) : RecyclerView.Adapter<PageViewHolder>(), AnkoLogger {

	/**
	 * Kept apart from RecyclerView's own observer list, so notifyDataSetChanged(newPage) reaches
	 * only DataSetObserver instances and never rebinds items by itself.
	 */
	private val mDataSetObservable = DataSetObservable()

	/**
	 * Receives onPageNumberChanged and onPageInfoChanged from setPageInfo.
	 */
	private var mOnPageInfoChanged: BasePageContainer.OnPageInfoChanged? = null
	private val pageInfo = BasePageContainer.PageInfo()
	private var mActionHandler: PageViewActionDelegate? = null
	private var mSelection: Selection? = null

    /**
     * A value of -1 means not yet computed; getPageCount fills it in lazily. getCursorPageCount
     * never returns less than 1, so after the first read it is only recomputed by the onChanged
     * observer below.
     */
    private var pageCount = -1

    init {
        setHasStableIds(true)
        // Only the no-argument onChanged is overridden, so item range notifications leave the
        // cached count unchanged.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val count = cursorPageCount
                WRLog.log(Log.INFO, loggerTag, "onChanged page count:$count")
                pageCount = count
            }
        })
    }

    override fun getItemCount(): Int {
        return getPageCount()
    }

    /**
     * The id is the position itself, which satisfies setHasStableIds but ties identity to position
     * rather than to page content.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun getPageCount(): Int {
        if (pageCount <= 0) {
            pageCount = cursorPageCount
        }
        return pageCount
    }

	fun updatePageSize(w: Int, h: Int) {
		pageWidth = w
		pageHeight = h
	}

	fun setReaderActionHandler(l: PageViewActionDelegate?) {
		mActionHandler = l
	}

	fun setSelection(selection: Selection?) {
		mSelection = selection
	}

	val mutablePageInfo: BasePageContainer.PageInfo
		get() = pageInfo

	fun setOnPageInfoChanged(listener: BasePageContainer.OnPageInfoChanged) {
		mOnPageInfoChanged = listener
	}

	/**
	 * Updates the shared pageInfo first, so listeners read the new values when they are called.
	 */
	fun setPageInfo(page: Int, pagePosition: Int, userAction: Boolean) {
		ELog.log(Log.INFO, loggerTag, "setPageInfo Page:$page, $userAction")
		val prePage = pageInfo.page
		pageInfo.update(page, pagePosition, page)

		// onPageNumberChanged fires only when the page actually differs, for example 4 to 5 but
		// not 5 to 5. onPageInfoChanged always fires afterwards.
		if (prePage != page) {
			mOnPageInfoChanged?.onPageNumberChanged(userAction)
		}
		mOnPageInfoChanged?.onPageInfoChanged(userAction)
	}

	/**
	 * READ is used only as the type of the empty placeholder Page when the position is out of
	 * range or virtual.
	 */
	fun getPageForPosition(position: Int): Page {
		return getPage(position, VirtualPage.READ)
	}

	fun notifyDataSetChanged(newPage: Int) {
		mDataSetObservable.notifyChanged(newPage)
	}

	fun notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated()
	}

	/**
	 * Observers are held by the Observable, and registering the same instance twice throws, as
	 * android.database.Observable does.
	 */
	fun registerDataSetObserver(observer: DataSetObserver) {
		mDataSetObservable.registerObserver(observer)
	}

	fun unregisterDataSetObserver(observer: DataSetObserver) {
		mDataSetObservable.unregisterObserver(observer)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
		// The sign of viewType carries orientation and its absolute value carries the VirtualPage
		// ordinal. See makeItemViewType.
		val isVertical = isVertical(viewType)
		val context = container.context

		val isForceLayoutPortrait = container.forcePageLayoutPortrait
		// 这里的pageType属于VirtualPage枚举
		val pageType = pageType(viewType)
		ELog.log(Log.INFO, loggerTag, "onCreateViewHolder:${pageType}," +
				"isVertical:$isVertical,forcePortrait:$isForceLayoutPortrait")

		// A null pageType, from ITEM_TYPE_NONE, falls to the else branch and throws
		// IllegalStateException.
		val view = when (pageType) {
			VirtualPage.READ, VirtualPage.QUOTE_READ -> {
				PageView(
						context,
						readConfig,
						cursor.book.language.isEnLanguage()
				)
			}
			// Trial paper books get the unit-buy layout. Other books get PayPageView, which
			// onBindViewHolder later fills with title, summary and price.
			VirtualPage.PAY, VirtualPage.QUOTE_PAY -> {
				if (BookHelper.isTrailPaperBook(cursor.book)) {
					val isOpenedTrailPaperBook = BookHelper.isTrailPaperBook(cursor.book)
					BuyUnitPageView(context, isForceLayoutPortrait, isOpenedTrailPaperBook)
				} else {
					val isOpenedTrailPaperBook = BookHelper.isTrailPaperBook(cursor.book)
					val isOnlyUnitBuyBook = BookHelper.isOnlyUnitBuyBook(cursor.book)
					PayPageView(context, isOpenedTrailPaperBook, isOnlyUnitBuyBook)
				}
			}
			// 书籍扉页
			VirtualPage.BOOK_FLYLEAF -> {
				if (isVertical) {
					VerticalFlyLeafPageView(context)
				} else {
					FlyLeafPageView(context, isForceLayoutPortrait)
				}
			}
			// 封面
			VirtualPage.BOOK_COVER -> {
				if (BookHelper.isUploadBook(cursor.book)) {
					UploadBookCoverPageView(context)
				} else {
					if (isVertical) {
						VerticalCoverPageView(context)
					} else {
						HorCoverPageView(context, isForceLayoutPortrait)
					}
				}
			}
			// 内容简介
			VirtualPage.BOOK_INTRODUCTION -> {
				if (isVertical) {
					BookIntroVerPageView(context)
				} else {
					BookIntroPageView(context)
				}
			}

			// 个性签名
			VirtualPage.BOOK_SIGNATURE -> {
				if (isVertical) {
					VerticalSignaturePageView(context)
				} else {
					SignaturePageView(context, isForceLayoutPortrait)
				}
			}

			VirtualPage.AUTHOR_SIGNATURE -> {
				if (isVertical) {
					VerticalAuthorSignaturePageView(context)
				} else {
					AuthorSignaturePageView(context, isForceLayoutPortrait)
				}
			}

			VirtualPage.UNLOAD, VirtualPage.BOOK_HEADER_LOADING, VirtualPage.LOADING -> {
				LoadingPageView(context)
			}
			// QUOTE is never a valid item type here. Positions must already resolve to QUOTE_READ
			// or QUOTE_PAY.
			VirtualPage.QUOTE -> throw RuntimeException("must be QUOTE_READ or QUOTE_PAY")

			VirtualPage.LAST_PAGE -> {
				ReaderLastPageView(context, isForceLayoutPortrait)
			}
			VirtualPage.TRIAL -> {
				BuyUnitPageView(context, isForceLayoutPortrait, true)
			}

			VirtualPage.ERROR -> {
				ErrorPageView(context)
			}

			VirtualPage.SOLDOUT, VirtualPage.PERMANENT_SOLDOUT -> {
				SoldOutPageView(context)
			}

			VirtualPage.EMPTY_PAGE -> {
				EmptyPageView(context)
			}
			else -> throw IllegalStateException()
		}

		// Position -1 marks a new view with no bound position yet, so setLayoutParams always
		// installs fresh params for it.
		setLayoutParams(view, -1, isVertical)

		return PageViewHolder(view)
	}

	/**
	 * Vertical items are full width with content height. Double-page items take
	 * container.getPageViewWith() as width. Single horizontal pages fill the container. Params are
	 * only reassigned when they change, because assigning layoutParams requests a new layout.
	 */
	private fun setLayoutParams(view: View, position: Int, isVertical: Boolean) {

		if (isVertical) {
			// A bound vertical view keeps its existing RecyclerView params. They are replaced only
			// if missing or of another class.
			if (position == -1 || view.layoutParams !is RecyclerView.LayoutParams) {
				view.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
			}
			return
		}

		if (container.isDoublePageLayout) {
			var w = container.getPageViewWith()
			if (position == -1) {
				view.layoutParams = RecyclerView.LayoutParams(w, matchParent)
			} else {
				// With an odd item count the last page has no partner, so it spans the full width.
				// For example, itemCount 5 gives lastIndex 4, and position 4 becomes matchParent
				// while positions 0 to 3 keep w. With itemCount 4 no position is widened.
				var lastIndex = itemCount
				var isLastPage = lastIndex and 1 != 0 &&
						(position == --lastIndex)
				if (isLastPage) {
					w = matchParent
				}

				var params = view.layoutParams as? RecyclerView.LayoutParams
				if (params == null) {
					view.layoutParams = RecyclerView.LayoutParams(w, matchParent)
				} else if (params.width != w) {
					params.width = w
					view.layoutParams = params
				}
			}
		} else {
			if (position == -1) {
				view.layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
			} else {
				var params = view.layoutParams as? RecyclerView.LayoutParams
				if (params == null) {
					view.layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
				} else if (params.width != matchParent) {
					params.width = matchParent
					view.layoutParams = params
				}
			}
		}
	}

	/**
	 * The Int is passed straight to Page. Callers give it viewType.view(), or the raw position
	 * when the type is unknown.
	 */
	private fun makeEmptyPage(virtualPage: Int): Page {
		return Page(cursor, virtualPage)
	}

    /**
     * Resolves a position to a Page in three steps: beyond the cached itemCount, a virtual
     * position, or a real page index. Only the last builds content.
     */
    private fun getPage(position: Int, viewType: VirtualPage): Page {
        return when {
            // itemCount comes from the cached pageCount, while cursorPageCount below is read live.
            // A cursor that shrank since the last onChanged fails the second check instead of this
            // one.
            position >= itemCount -> {
                // 正常的话不会走到这里
                ELog.report("illegal position itemCount:$itemCount, pos:$position")
                makeEmptyPage(viewType.view())
            }

            // Head or tail virtual pages carry no cursor content, so they get a placeholder of the
            // requested type.
            readConfig.addVirtualPage && VirtualPage.real2page(cursor, position) != null -> {
                // 虚拟页
                makeEmptyPage(viewType.view())
            }

            else -> {
                val cursorPageCount = cursorPageCount
                if (position >= cursorPageCount) {
                    ELog.report("illegal position cursor:$cursorPageCount, pos:$position")
                    makeEmptyPage(viewType.view())
                } else {
                    // The index is clamped so it never passes the last real page. For example,
                    // cached count 10, head 2 and tail 1 allow at most index 6; position 9 maps to
                    // 7 and is clamped to 6.
                    val pagePos = pos2PageIndex(cursor, position, readConfig)
                    getPage(
                        if (readConfig.addVirtualPage)
                            pagePos.coerceAtMost(getPageCount() - getHeadVirtualPageCount() - getTailVirtualPageCount() - 1)
                        else
                            pagePos
                    )
                }
            }
        }
    }

    /**
     * Recomputed from the cursor on every read, unlike the cached pageCount.
     */
    private val cursorPageCount: Int
        get() = getCursorPageCount(cursor, readConfig)

    /**
     * Example: a VirtualPage with ordinal 3 yields -3 in horizontal paging and 3 in vertical
     * scrolling.
     */
    override fun getItemViewType(position: Int): Int {
        return makeItemViewType(container.isVerticalScroll, getItemType(position))
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // Decoded again from the holder's view type, so the bound Page matches the view class
        // created for it.
        val page = pageType(holder.itemViewType)

        WRLog.perf(
            loggerTag,
            0,
            "start onBindViewHolder:$itemCount,$position,$page,$holder"
        )
        val page1 = if (page == null) {
            makeEmptyPage(position)
        } else {
            getPage(position, page)
        }
        // Every view built in onCreateViewHolder is expected to implement PageViewInf. Any other
        // view fails this cast.
        val pageView: PageViewInf = holder.itemView as PageViewInf
        // Logged page numbers are one-based, page1.page + 1, while ranges stay as stored.
        if (page == VirtualPage.READ) {
            val tag: String = loggerTag
            val format =
                String.format("renderPage 第%s章, 第%s页 range:%s-%s", page1.chapterUid, page1.page + 1, page1.startPos, page1.endPos)
            WRLog.log(Log.INFO, tag, format)
        }
        // Payment details are filled only for PayPageView instances. Trial paper books use
        // BuyUnitPageView and skip this block.
        if (
            (page == VirtualPage.PAY)
            && !BookHelper.isTrailPaperBook(cursor.book)
            && pageView is PayPageView
        ) {
            var isNeedPayOnlyUnitBook: Boolean
            var isNeedPayUnitBook: Boolean
            // cursor is a val, so the smart cast holds. Any other cursor type leaves both unit-buy
            // flags false.
            if (cursor is WRBookReaderCursor) {
                isNeedPayUnitBook = cursor.isNeedPayUnitBook
                isNeedPayOnlyUnitBook = (cursor as WRBookReaderCursor).isNeedPayOnlyUnitBook
            } else {
                isNeedPayUnitBook = false
                isNeedPayOnlyUnitBook = false
            }
            val pageStart: Int = page1.pageNum
            page1.setTitle(cursor.getFullChapterTitle(pageStart))
            val info: ChapterNeedPayInfo? = cursor.getPageNeedPayInfo(pageStart)
            if (info != null) {
                if (!Strings.isNullOrEmpty(info.summary)) {
                    page1.setSummary(info.summary)
                }
                // A price of exactly 0 in the pay info falls back to the chapter batch price. If
                // there is no batch, it stays 0.
                page1.setPrice(
                        if (0.0f == info.price)
                            cursor.getChapterBatch(cursor.getChapterUidByPage(pageStart))?.price ?: 0.0f
                        else
                            info.price
                )
            } else {
                if (page == VirtualPage.PAY) {
                    // Without pay info, the summary is the first 100 characters of the chapter. It
                    // is set only when not empty.
                    val summary: String = cursor.getContentInChar(page1.getChapterUid(), 0, 100, false)
                    if (!Strings.isNullOrEmpty(summary)) {
                        page1.setSummary(summary)
                    }
                } else if (page1.getContent().size > 0) {
                    val interval: IntArray = page1.intervalInChar()
                    val summary: String = cursor.getContentInChar(page1.getChapterUid(), interval[0], interval[1].coerceAtMost(interval[0] + 60), false)
                    page1.setSummary(summary)
                    page1.setVirtualPage(page)
                }

                val chapterUid = cursor.getChapterUidByPage(pageStart)
                // The batch price is looked up only for real chapter uids, so virtual or
                // placeholder uids keep the page's default price.
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    cursor.getChapterBatch(chapterUid)?.let {
                        page1.setPrice(it.price)
                    }
                }
            }
            if (pageView is PayPageView) {
                pageView.setIsBuyUnitBook(isNeedPayUnitBook || isNeedPayOnlyUnitBook)
                pageView.refreshAll()
            }
        }
        // A recycled view still holds the Page from its previous position. That page releases the
        // view before the new page is attached, and bindView runs last, once handler and page are
        // in place.
        pageView.page.releaseView()
        pageView.actionHandler = mActionHandler
        pageView.page = page1
        page1.bindView(pageView as View)

        // In double-page mode odd positions are right-hand pages. Pencil mode shows only there and
        // only while write mode is reported closed. The title is hidden on right pages.
        if (container.isDoublePageLayout) {
            val isRightPage: Boolean = (position and 1) != 0
            // A null handler makes both flags false, so no pencil mode and no centered page
            // number.
            val isWriteModeEnd = mActionHandler?.isFullScreenWriteModeOpen() == false
            val isFullScreenWriteModeJustEnd = (mActionHandler?.isFullScreenWriteModeOpen() == true)
            (holder.itemView as? PageView)?.showPencilMode(isRightPage && isWriteModeEnd)
            (holder.itemView as? PageView)?.setIsDrawPageNumCenter(isFullScreenWriteModeJustEnd)
            (holder.itemView as? BookIntroPageView)?.pageNumberTv?.visibility =
                    (if (isFullScreenWriteModeJustEnd) View.GONE else View.VISIBLE)
            (holder.itemView as? PageView)?.setIsDrawPageNumLeftPenButton(false)
            (holder.itemView as? PageView)?.hideTitle(isRightPage)
        } else if (!container.isVerticalScroll) {
            (holder.itemView as? PageView)?.showPencilMode(mActionHandler?.isFullScreenWriteModeOpen() == false)
            // In single horizontal paging, an open full-screen write mode hides the intro page
            // number and moves the pen button to the left of the page number.
            val isFullScreenWriteModeJustEnd = mActionHandler?.isFullScreenWriteModeOpen() == true
            (holder.itemView as? PageView)?.setIsDrawPageNumCenter(false)
            (holder.itemView as? BookIntroPageView)?.pageNumberTv?.visibility =
                    (if (isFullScreenWriteModeJustEnd) View.GONE else View.VISIBLE)
            (holder.itemView as? PageView)?.setIsDrawPageNumLeftPenButton(isFullScreenWriteModeJustEnd)
        } else {
            (holder.itemView as? PageView)?.showPencilMode(false)
            (holder.itemView as? PageView)?.setIsDrawPageNumCenter(false)
            (holder.itemView as? PageView)?.setIsDrawPageNumLeftPenButton(false)
            (holder.itemView as? BookIntroPageView)?.pageNumberTv?.visibility = View.GONE
        }

        // Runs after binding with the real position, so the double-page last-item width reflects
        // the current itemCount.
        setLayoutParams(holder.itemView, position, isVertical(holder.itemViewType))
        WRLog.perf(loggerTag, 1, "end onBindViewHolder:$holder,$position")
    }

	/**
	 * Lays out one real cursor page with BookPageFactory. Callers must pass an index already
	 * shifted past the head virtual pages.
	 */
	private fun getPage(pos: Int): Page {
		val startTime = System.currentTimeMillis()
		val threadStartTime = SystemClock.currentThreadTimeMillis()
		WRLog.perf(loggerTag, 0, "start getPage:$pos")
		// An empty cursor or negative index yields a placeholder of cover type instead of a
		// laid-out page.
		if (cursor.pageCount() == 0 || pos < 0) {
			WRLog.perf(loggerTag, 1, "end_zero getPage:$pos")
			return makeEmptyPage(VirtualPage.BOOK_COVER.view())
		}
		val pagePaddingManager = PagePaddingManager
		// The global padding delta is the default. A chapter whose index carries a config
		// overrides it with the delta for its own pagePaddingType.
		var beDrawnActualPaddingSize = pagePaddingManager.pagePaddingSizeDelta
		var paddingSize = pagePaddingManager.pagePaddingSizeDelta
		val chapterUid = cursor.getChapterUidByDatePage(pos)
		cursor.getChapterIndex(chapterUid)?.config?.also {
			val pagePaddingType = it.pagePaddingType
			beDrawnActualPaddingSize = pagePaddingManager.getPagePaddingSizeDelta(pagePaddingType)
			paddingSize = pagePaddingManager.getPagePaddingSizeDelta(pagePaddingType)
		}
		// Padding is taken off both sides of each axis. For example, width 1080 with a padding
		// delta of 48 lays out 984 pixels.
		val makePage = BookPageFactory().makePage(
				container.context,
				cursor,
				pos,
				pageWidth - 2 * beDrawnActualPaddingSize,
				pageHeight - 2 * paddingSize,
				false
		)
		val overTime = System.currentTimeMillis() - startTime
		// Thread CPU time is logged beside wall time so that waiting can be told apart from layout
		// work.
		val threadOverTime = SystemClock.currentThreadTimeMillis() - threadStartTime
		WRLog.perf(loggerTag, 1, "make page cost: $overTime ms threadCost:$threadOverTime")
		makePage.setSelection(mSelection)
		// The page number stored is the cursor index, not the adapter position.
		makePage.setPageNum(pos)
		WRLog.perf(loggerTag, 1, "end_normal getPage:$pos")
		return makePage
	}

	private fun getItemType(position: Int): VirtualPage {
		return when {
			// While the cursor has no pages, getCursorPageCount reports 2 items. Position 0 shows
			// the cover and position 1 shows the error or loading state.
			cursor.pageCount() == 0 && readConfig.addVirtualPage -> {
				when {
					position == 0 -> VirtualPage.BOOK_COVER
					cursor.isChapterInfoLoadFailed() -> VirtualPage.ERROR
					else -> VirtualPage.LOADING
				}
			}

			else -> pos2PageType(cursor, position, readConfig)
		}
	}

	abstract class DataSetObserver {
		abstract fun onChanged(newPage: Int)
		abstract fun onInvalidated()
	}

	/**
	 * Both notify methods walk the list in reverse under the lock that register and unregister
	 * also take. An observer that unregisters itself during its callback only shifts entries that
	 * were already visited.
	 */
	private class DataSetObservable : Observable<DataSetObserver>() {

		fun notifyChanged(newPage: Int) {
			synchronized(mObservers) {
				for (i in mObservers.indices.reversed()) {
					mObservers[i].onChanged(newPage)
				}
			}
		}

		fun notifyInvalidated() {
			synchronized(mObservers) {
				for (i in mObservers.indices.reversed()) {
					mObservers[i].onInvalidated()
				}
			}
		}
	}

    private fun getHeadVirtualPageCount(): Int {
        return VirtualPage.headVirtualPages(cursor)
    }

    private fun getTailVirtualPageCount(): Int {
        return VirtualPage.tailVirtualPages(cursor)
    }

    companion object {
        /**
         * Int.MAX_VALUE is at least VirtualPage.values().size, so pageType maps it back to null.
         * Its negation, -Int.MAX_VALUE, still has a valid abs, unlike Int.MIN_VALUE.
         */
        private const val ITEM_TYPE_NONE = Integer.MAX_VALUE

        /**
         * Empty cursors still report items: 2 with virtual pages, for cover plus status, and 1
         * without. Otherwise the count is the cursor's own page count.
         */
        private fun getCursorPageCount(cursor: WRReaderCursor, config: ReadConfigInterface): Int {
            return if (config.addVirtualPage && cursor.pageCount() == 0) {
                2
            } else {
                cursor.pageCount().coerceAtLeast(1)
            }
        }

        /**
         * An ordinal of 0 produces 0 in either orientation, and isVertical reports false for it.
         */
        fun makeItemViewType(isVertical: Boolean, pageType: VirtualPage?): Int {
            val pos = pageType?.ordinal ?: ITEM_TYPE_NONE
            return if (!isVertical) -pos else pos
        }

        fun pageType(viewType: Int): VirtualPage? {
            val pos = abs(viewType)
            return if (pos < VirtualPage.values().size) VirtualPage.values()[pos] else null
        }


        /**
         * Without virtual pages the position is the cursor index. With them, head and tail
         * positions resolve through real2page first, and the rest are shifted by the head count.
         * Any position at or beyond the cursor count reports EMPTY_PAGE.
         */
        fun pos2PageType(cursor: WRReaderCursor, pos: Int, config: ReadConfigInterface): VirtualPage {
            return if (!config.addVirtualPage) {
                val cursorPageCount = getCursorPageCount(cursor, config)
                return if (pos >= cursorPageCount) {
                    ELog.report("illegal position cursor:$cursorPageCount, pos:$pos")
                    VirtualPage.EMPTY_PAGE
                } else {
                    cursor.getPageStatus(pos)
                }
            } else {
                VirtualPage.real2page(cursor, pos) ?: run {
                    val cursorPageCount = getCursorPageCount(cursor, config)
                    if (pos >= cursorPageCount) {
                        ELog.report("illegal position cursor:$cursorPageCount, pos:$pos")
                        VirtualPage.EMPTY_PAGE
                    } else {
                        cursor.getPageStatus(pos - VirtualPage.headVirtualPages(cursor))
                    }
                }
            }
        }

        /**
         * For example, with 3 head virtual pages, position 5 maps to cursor page 2. Without
         * virtual pages the position is returned unchanged.
         */
        fun pos2PageIndex(cursor: WRReaderCursor, pos: Int, config: ReadConfigInterface): Int {
            return if (!config.addVirtualPage) pos else pos - VirtualPage.headVirtualPages(cursor)
        }

        /**
         * Only strictly positive view types count as vertical, matching the sign written by
         * makeItemViewType.
         */
        fun isVertical(viewType: Int): Boolean {
            return viewType > 0
        }
    }

}
