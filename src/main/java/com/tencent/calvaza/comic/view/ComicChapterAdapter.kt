/*
 * Supplies a ListView with one row per comic chapter read from the cursor's chapters(), drawing
 * each row with a locked flag and a text colour chosen by whether it is the current chapter, needs
 * payment or is not yet downloaded. Setting the cursor reloads the list on the calling thread
 * through the overridden notifyDataSetChanged, while refreshDataSetChanged does the same reload on
 * a background scheduler and applies the result on the main thread. setSelection recolours the
 * rows on screen and scrolls to the current chapter. ColorHolder keeps the theme colours and row
 * background that rendering reads, and updateTheme swaps them and redraws.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.storage.ComicChapterIndex
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WeTeX
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ComicChapterAdapter(private val mContext: Context) : BaseAdapter() {
    /**
     * The setter reloads mChapterIndex from the new cursor through notifyDataSetChanged. Setting
     * it to null leaves the previous chapter list in place.
     */
    var cursor: ComicReaderCursor? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private val mColorHolder = ColorHolder(mContext)
    /**
     * Snapshot of cursor.chapters(). It stays empty until a cursor is set, so getCount returns 0
     * until then.
     */
    private var mChapterIndex: List<ComicChapterIndex> = emptyList()
    private var currentHighLightPos = -1

    /**
     * Created lazily on the first getView, not when the adapter is built.
     */
    private val mImageFetcher: ImageFetcher by lazy { ImageFetcher(mContext) }

    override fun getItem(position: Int): ComicChapterIndex = mChapterIndex[position]

    /**
     * The row id is the chapter uid rather than the list position, so ids stay tied to chapters.
     */
    override fun getItemId(position: Int): Long {
        val item: ComicChapterIndex = getItem(position)
        return item.chapterUid.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView; the cast expects every recycled row to be a
        // ComicReaderChapterListItemView made here.
        var view: ComicReaderChapterListItemView = convertView as ComicReaderChapterListItemView? ?: ComicReaderChapterListItemView(mContext)
        val item: ComicChapterIndex = getItem(position)
        // A row is locked when the book is limited-free and unpaid and this pos is at or past
        // maxFreeChapter (with maxFreeChapter 10, pos 10 onward is locked). It is also locked when
        // the chapter needs payment and membership free reading does not cover the book. With no
        // cursor, nothing is locked.
        val isLocked = cursor?.let {
            val isTrialBook = BookHelper.isLimitedFree(it.book) && !it.book.paid && it.book.maxFreeChapter <= item.pos
            val isNeedPayChapter = it.isNeedPayChapter(it.book, item.chapterUid) && !MemberShipPresenter.canBookFreeReading(it.book)
            isTrialBook || isNeedPayChapter
        } ?: false
        view.render(item, mImageFetcher, mColorHolder, isLocked)
        // The colour is applied after render, so it reflects the current chapter at bind time.
        setChapterTextColor(view, item)
        currentHighLightPos = cursor!!.getChapterPos(cursor!!.currentChapterUid)
        // The background is reset on every bind from the theme's drawable, keeping the row's
        // padding.
        UIUtil.setBackgroundKeepingPadding(view, mColorHolder.mItemBgRes)
        return view
    }

    override fun getCount(): Int {
        return mChapterIndex.size
    }

    /**
     * Every notify, including external ones, re-reads chapters from the cursor before observers
     * run. An empty result is logged.
     */
    override fun notifyDataSetChanged() {
        cursor?.let {
            mChapterIndex = it.chapters()
            if (mChapterIndex.isEmpty()) {
                WeTeX.WTLog.ossLog("empty_chapter_index")
            }
        }
        super.notifyDataSetChanged()
    }

    /**
     * Returns a cold Observable, so nothing runs until it is subscribed. chapters() runs on the
     * background scheduler and the list is applied on the main thread. Any error becomes an empty
     * list, which then replaces the rows.
     */
    fun refreshDataSetChanged(): Observable<List<ComicChapterIndex>> {
        return Observable.fromCallable {
            cursor?.let { return@fromCallable it.chapters()}
            return@fromCallable emptyList<ComicChapterIndex>()
        }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(ArrayList()))
                .doOnNext { chapterList ->
                    cursor?.let {
                        // The list is only assigned if a cursor is still set when the result
                        // arrives.
                        mChapterIndex = chapterList
                        if (mChapterIndex.isEmpty()) {
                            WeTeX.WTLog.ossLog("empty_chapter_index")
                        }
                    }
                    // This calls super so the overridden notify does not redo the load
                    // synchronously and overwrite the background result.
                    super.notifyDataSetChanged()
                }
    }

    /**
     * Only rows on screen can be recoloured: with firstVisiblePosition 5 and 8 children, indexes 5
     * to 12 map to children 0 to 7. Each active index also triggers a scroll.
     */
    fun setSelection(listView: ListView) {
        val firstVisiblePosition: Int = listView.firstVisiblePosition
        for (i in 0 until mChapterIndex.size) {
            val ci: ComicChapterIndex = mChapterIndex[i]
            if (i >= firstVisiblePosition && i < listView.childCount + firstVisiblePosition) {
                setChapterTextColor(listView.getChildAt(i - firstVisiblePosition) as ComicReaderChapterListItemView, ci)
            }
            if (isActiveItem(ci)) {
                currentHighLightPos = i
                scrollListViewToPosition(i, listView)
            }
        }
        // Virtual head/tail pages have no entry of their own: scroll to the matching end of the list
        cursor?.let { cursor ->
            if (mChapterIndex.size > 0 && VirtualPage.isVirtualUid(cursor.currentChapterUid)) {
                if (VirtualPage.isTailVirtualUid(cursor.currentChapterUid)) {
                    scrollListViewToPosition(mChapterIndex.size - 1, listView)
                } else {
                    scrollListViewToPosition(0, listView)
                }
            }
        }
    }

    /**
     * Compares positions, not uids: the current uid is mapped through getChapterPos and then
     * matched against item.pos.
     */
    private fun isActiveItem(item: ComicChapterIndex): Boolean {
        cursor?.let {
            if (it.getChapterPos(it.currentChapterUid) == item.pos) {
                return true
            }
        }
        return false
    }

    /**
     * Applies the same two conditions as the lock check in getView, returning true as soon as one
     * holds.
     */
    private fun isLock(item: ComicChapterIndex): Boolean {
        cursor?.let {
            val book = it.book
            if (BookHelper.isLimitedFree(book) && !book.paid && book.maxFreeChapter <= item.pos) {
                return true
            }
            if (it.isNeedPayChapter(book, item.chapterUid) && !MemberShipPresenter.canBookFreeReading(book)) {
                return true
            }
        }
        return false
    }

    /**
     * Calls super so rows redraw with the new colours without reloading chapters.
     */
    fun updateTheme(themeId: Int) {
        mColorHolder.updateTheme(mContext, themeId)
        super.notifyDataSetChanged()
    }

    private fun scrollListViewToPosition(position: Int, listView: ListView) {
        listView.setSelection(position)
    }

    private fun setChapterTextColor(view: ComicReaderChapterListItemView, item: ComicChapterIndex) {
        // Order decides the colour: the current chapter wins even if it is paid or not downloaded.
        // Pay-needing and undownloaded chapters share the locked colour. Without a cursor, the
        // normal colour is used.
        when {
            isActiveItem(item) -> {
                view.chapterName.setTextColor(mColorHolder.mCurrentTextColor)
            }
            cursor?.let { it.isNeedPayChapter(it.book, item.chapterUid) } ?: false -> {
                view.chapterName.setTextColor(mColorHolder.mLockedChapterNameTextColor)
            }
            cursor?.let { !it.isChapterContentDownload(item.chapterUid) }?: false -> {
                view.chapterName.setTextColor(mColorHolder.mLockedChapterNameTextColor)
            }
            else -> {
                view.chapterName.setTextColor(mColorHolder.mChapterNameTextColor)
            }
        }
    }

    class ColorHolder(context: Context) {
        internal var mChapterNameTextColor: Int = 0
        internal var mCurrentTextColor: Int = 0
        internal var mItemBgRes: Int = 0
        internal var mLockIconColor: Int = 0
        internal var mLockedChapterNameTextColor: Int = 0
        internal var mImageAlpha: Float = 1.0f
        /**
         * Starts with the default white theme until updateTheme is called with another id.
         */
        init {
            updateTheme(context, R.xml.default_white)
        }

        fun updateTheme(context: Context, themeId: Int) {
            mCurrentTextColor = ThemeManager.getInstance().getColorInTheme(themeId, 0)
            mChapterNameTextColor = ThemeManager.getInstance().getColorInTheme(themeId, 24)
            mLockedChapterNameTextColor = ThemeManager.getInstance().getColorInTheme(themeId, 5)
            mLockIconColor = ThemeManager.getInstance().getColorInTheme(themeId, 17)
            // Any theme id not listed falls back to the white row background.
            mItemBgRes = when (themeId) {
                R.xml.reader_green -> R.drawable.reader_panel_list_item_bg_on_green
                R.xml.reader_black -> R.drawable.reader_panel_list_item_bg_on_black
                R.xml.reader_yellow -> R.drawable.reader_panel_list_item_bg_on_yellow
                else                -> R.drawable.reader_panel_list_item_bg_on_white
            }
        }
    }
}
