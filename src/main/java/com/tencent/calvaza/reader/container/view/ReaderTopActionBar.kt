/*
 * A horizontal reader toolbar that sits below the status bar and holds seven TopBarButton items
 * right-aligned behind a weighted spacer. The init block builds the buttons in left-to-right
 * order, and several start hidden. refreshButton then reads book, page, translation, shelf and
 * download state from a PageViewActionDelegate and sets each button's visibility, icon and label.
 * renderLoadingPercent updates only the download button's progress from a posted runnable. It
 * shares offlineIconDrawable with refreshButton's status-2 branch, so progress written by one is
 * seen by the other.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.modifyLinearLayoutParams
import org.jetbrains.anko.view

class ReaderTopActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : _QMUILinearLayout(context, attrs, defStyle) {

    /**
     * The done-state icon is 30dp and every other download state uses 28dp; each branch re-applies
     * a size because the image is swapped each time.
     */
    private val normalDownloadIconSize = dip(28)
    private val downloadedIconSize = dip(30)

    private val mPenNoteView: TopBarButton
    private val mShelfView: TopBarButton
    private val mDownloadViewView: TopBarButton
    /**
     * Created on first access; it keeps its currentPosition between calls, which the status-2
     * branch of refreshButton checks before seeding progress.
     */
    private val offlineIconDrawable by lazy { DownloadingIcon(context) }
    private val mBookMarkView: TopBarButton
    private val mBigReviewView: TopBarButton
    private val mTraditionalButton: TopBarButton
    private val mTransPdfView: TopBarButton

    /**
     * Returns the review button's x within this bar while it is visible, and -1f otherwise, so
     * callers must treat -1f as having no anchor.
     */
    val bigBookMarkAnchorX: Float
        get() = if (mBigReviewView.visibility == View.VISIBLE) {
            mBigReviewView.x
        } else {
            -1f
        }


    /**
     * measuredWidth is 0 until the bar has gone through a measure pass.
     */
    val bigBookMarkWidth: Int
        get() = mBigReviewView.measuredWidth

    init {
        orientation = HORIZONTAL
        // On the e-ink launcher the fixed TopStatusContainer height is used; elsewhere the system
        // status bar height is used, so the buttons sit below whichever bar is present.
        val statusHeight = if(ModuleContext.isEinkLauncher) {
            TopStatusContainer.TOP_STATUS_BAR_HEIGHT

        } else {
            QMUIStatusBarHelper.getStatusbarHeight(context)
        }
        // The height is added to the existing top padding rather than replacing it; this call goes
        // through the setPadding override below.
        setPadding(paddingLeft, paddingTop + statusHeight, paddingRight, paddingBottom)
        gravity = Gravity.BOTTOM

        onlyShowBottomDivider(0, width, dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        // fills the space left of the buttons and swallows clicks on it
        view {
            onClick {

            }
        }.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
            weight = 1f
        }
        // Hidden at first; refreshButton shows it and picks its label and icon from the book's
        // translate mode.
        mTraditionalButton = topBarButton {
            id = R.id.reader_top_traditional
            text = "转为简体"
            setStateListImage(R.drawable.icon_reader_nav_jian, R.drawable.icon_reader_nav_jian)
            visibility = View.GONE
        }.lparams {
            gravity = Gravity.CENTER_VERTICAL
        }

        // Stays hidden until enablePrivateMode(true) is called; refreshButton never changes it.
        mTransPdfView = topBarButton {
            id = R.id.reader_top_trans
            text = "切换为PDF"
            setStateListImage(R.drawable.icon_navigationbar_pdfmode, R.drawable.icon_navigationbar_pdfmode)
            visibility = View.GONE
        }.lparams {
            rightMargin = dip(2)
            gravity = Gravity.CENTER_VERTICAL
        }
        // Hidden until refreshButton finds that the current page supports bookmarks.
        mBookMarkView = topBarButton {
            id = R.id.reader_top_add_bookmark
            visibility = View.GONE
            text = "添加书签"
            setStateListImage(R.drawable.icon_reader_addbookmark, R.drawable.icon_reader_addbookmark)
        }.lparams {
            rightMargin = dip(2)
            gravity = Gravity.CENTER_VERTICAL
        }
        // Hidden until refreshButton sees a book that is not an upload book; refreshButton only
        // ever sets it to VISIBLE, never back to GONE.
        mBigReviewView = topBarButton {
            id = R.id.reader_top_big_book_mark
            visibility = View.GONE
            text = "书评和想法"
            setStateListImage(R.drawable.icon_toolbar_show_idea, R.drawable.icon_toolbar_show_idea)
        }.lparams {
            rightMargin = dip(2)
            gravity = Gravity.CENTER_VERTICAL
        }
        mPenNoteView = topBarButton {
            id = R.id.reader_top_pencil_note
            text = "涂鸦模式"
            // Hidden only when ModuleContext.isEinkLauncher and SFB.isOnyxThirdGeneration are both
            // true; this is decided once here and is not revisited by refreshButton.
            visibility = if (ModuleContext.isEinkLauncher && SFB.isOnyxThirdGeneration) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setStateListImage(R.drawable.icon_reader_note_graffiti, R.drawable.icon_reader_note_graffiti)
        }.lparams {
            rightMargin = dip(2)
            gravity = Gravity.CENTER_VERTICAL
        }
        mShelfView = topBarButton {
            // The id comes from a different R class than the other buttons, so click handlers must
            // match it against that class.
            id = com.tencent.calvaza.qr.R.id.reader_top_bookshelf
            text = context.resources.getString(R.string.reader_top_action_bookshelf)
            setStateListImage(R.drawable.icon_toolbar_bookshelf_add, R.drawable.icon_toolbar_bookshelf_add)
        }.lparams {
            rightMargin = dip(2)
        }
        // Added last, so it is the rightmost button.
        mDownloadViewView = topBarButton {
            id = R.id.reader_top_download
            text = "下载"
            setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_download, com.tencent.qbar.R.drawable.icon_toolbar_download)
        }.lparams {
            gravity = Gravity.CENTER_VERTICAL
        }

        // With no minimum width set, an 8dp right margin keeps the last button off the bar's right
        // edge.
        if (mDownloadViewView.minWidth == 0) {
            mDownloadViewView.modifyLinearLayoutParams {
                rightMargin = dip(8)
            }
        }
    }

    /**
     * Only toggles the PDF switch button; no other button depends on canTrans.
     */
    fun enablePrivateMode(canTrans: Boolean) {
        mTransPdfView.visibility = if (canTrans) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for window insets to be dispatched again once the bar is attached.
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * A null handler leaves every button unchanged. Otherwise each call overwrites labels and
     * icons from current state, so it should be called again after the page, shelf, translation or
     * download state changes.
     */
    fun refreshButton(handler: PageViewActionDelegate?) {
        handler?.run {
            if (!BookHelper.isUploadBook(bookId)) {
                mBigReviewView?.visibility = View.VISIBLE
            }

            // Pages without bookmark support hide the button; otherwise it shows the delete icon
            // and label when the current page is already bookmarked, and the add variant when it
            // is not.
            if (!pageContainer.isCurrentPageSupportBookmark()) {
                mBookMarkView?.visibility = View.GONE
            } else {
                if (pageContainer.isCurrentPageBookmark()) {
                    mBookMarkView?.visibility = View.VISIBLE
                    mBookMarkView.setStateListImage(R.drawable.icon_reader_deletebookmark, R.drawable.icon_reader_deletebookmark)
                    mBookMarkView.setText("删除书签")
                } else {
                    mBookMarkView?.visibility = View.VISIBLE
                    mBookMarkView.setStateListImage(R.drawable.icon_reader_addbookmark, R.drawable.icon_reader_addbookmark)
                    mBookMarkView.setText("添加书签")
                }
            }

            // The two tradition modes show the button with opposite labels and icons; every other
            // mode hides it.
            when (TranslateHelper.showingTranslateMode(book)) {
                TranslateMode.TRADITION_SHOW_TRANSLATE -> {
                    mTraditionalButton.setText("转为繁体")
                    mTraditionalButton.setStateListImage(R.drawable.icon_reader_nav_fan, R.drawable.icon_reader_nav_fan)
                    mTraditionalButton.visibility = View.VISIBLE
                }
                TranslateMode.TRADITION_HIDE_TRANSLATE -> {
                    mTraditionalButton.setText("转为简体")
                    mTraditionalButton.setStateListImage(R.drawable.icon_reader_nav_jian, R.drawable.icon_reader_nav_jian)
                    mTraditionalButton.visibility = View.VISIBLE
                }
                else -> {
                    mTraditionalButton?.visibility = View.GONE
                }
            }

            // A book already on the shelf gets the added icon with an empty label; otherwise the
            // resource label and the add icon are restored.
            if (isBookInMyShelf()) {
                mShelfView.setStateListImage(R.drawable.icon_toolbar_bookshelf_added, R.drawable.icon_toolbar_bookshelf_added)
                mShelfView.setText("")
            } else {
                mShelfView.setText(context.resources.getString(R.string.reader_top_action_bookshelf))
                mShelfView.setStateListImage(R.drawable.icon_toolbar_bookshelf_add, R.drawable.icon_toolbar_bookshelf_add)
            }

            // Each handled offlineStatus value sets icon, size, label and clickable together; a
            // value outside 0..5 leaves the download button as it was.
            when (book.offlineStatus) {
                0 -> {
                    mDownloadViewView.setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_download, com.tencent.qbar.R.drawable.icon_toolbar_download)
                    mDownloadViewView.updateImgSize(normalDownloadIconSize)
                    mDownloadViewView.setText("下载")
                    mDownloadViewView.isClickable = true
                }
                1 -> {
                    mDownloadViewView.setStateListImage(R.drawable.icon_toolbar_pre_download, R.drawable.icon_toolbar_pre_download)
                    mDownloadViewView.updateImgSize(normalDownloadIconSize)
                    mDownloadViewView.setText("正在下载...")
                    mDownloadViewView.isClickable = true
                }
                2 -> {
                    // The callback seeds the shared drawable with the stored percent only while
                    // its position is still 0f and a value arrived. For example, downloadPercent
                    // 40 gives setPercent(0.4f), while progress already pushed by
                    // renderLoadingPercent is not overwritten.
                    offlineBook.subscribe {
                        if (offlineIconDrawable.currentPosition == 0f && it != null) {
                            offlineIconDrawable.setPercent(it.downloadPercent.toFloat() / 100, false)
                            mDownloadViewView.setStateListImage(offlineIconDrawable, offlineIconDrawable)
                        }
                    }
                    // Starts the progress icon at 0 so a stale value from an earlier book is not
                    // shown.
                    offlineIconDrawable.setPercent(0f, false)
                    mDownloadViewView.setStateListImage(offlineIconDrawable, offlineIconDrawable)
                    mDownloadViewView.updateImgSize(normalDownloadIconSize)
                    mDownloadViewView.setText("正在下载...")
                    mDownloadViewView.isClickable = true
                }

                // For these two values the current chapter decides: a real chapter uid that still
                // needs downloading shows the plain download icon and label, and anything else
                // shows the done icon at 30dp with no label.
                3, 4 -> {
                    val readerCursor: WRReaderCursor = cursor
                    val chapterUid = currentChapterUid
                    if (WRReaderCursorImpl.isRealChapterUid(chapterUid) && readerCursor.isChapterNeedDownload(chapterUid)) {
                        mDownloadViewView.setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_download, com.tencent.qbar.R.drawable.icon_toolbar_download)
                        mDownloadViewView.updateImgSize(normalDownloadIconSize)
                        mDownloadViewView.setText("下载")
                        mDownloadViewView.isClickable = true
                    } else {
                        mDownloadViewView.setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_download_done, com.tencent.qbar.R.drawable.icon_toolbar_download_done)
                        mDownloadViewView.updateImgSize(downloadedIconSize)
                        mDownloadViewView.setText("")
                        mDownloadViewView.isClickable = true
                    }

                }
                5 -> {
                    mDownloadViewView.setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_download_error, com.tencent.qbar.R.drawable.icon_toolbar_download_error)
                    mDownloadViewView.updateImgSize(normalDownloadIconSize)
                    mDownloadViewView.setText("下载失败")
                    mDownloadViewView.isClickable = true
                }
                else -> {
                }
            }
            // Shelf and download buttons are hidden only when the book is both unpaid and sold
            // out. This runs after the download branch, so that button's icon is still updated
            // even when it ends up hidden.
            if (BookHelper.isPaid(book) || !BookHelper.isSoldOut(book)) {
                mShelfView?.visibility = View.VISIBLE
                mDownloadViewView?.visibility = View.VISIBLE
            } else {
                mShelfView?.visibility = View.GONE
                mDownloadViewView?.visibility = View.GONE
            }
        }
    }

    override fun setMinimumHeight(minHeight: Int) {
        super.setMinimumHeight(minHeight)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
    }

    /**
     * The percent is expected on a 0..100 scale and divided by 100, so 65 becomes 0.65f. View.post
     * queues the update onto the UI thread, so progress callbacks from other threads can call
     * this.
     */
    fun renderLoadingPercent(percent: Int) {
        mDownloadViewView.post {
            offlineIconDrawable.setPercent(percent.toFloat() / 100, false)
            mDownloadViewView.setStateListImage(offlineIconDrawable, offlineIconDrawable)
            mDownloadViewView.updateImgSize(normalDownloadIconSize)
            mDownloadViewView.setText("正在下载...")
            mDownloadViewView.isClickable = true
        }
    }

    /**
     * One listener serves all seven buttons, so it has to tell them apart by the view ids assigned
     * in init.
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        mShelfView.setOnClickListener(listener)
        mDownloadViewView.setOnClickListener(listener)
        mPenNoteView.setOnClickListener(listener)
        mBigReviewView.setOnClickListener(listener)
        mBookMarkView.setOnClickListener(listener)
        mTransPdfView.setOnClickListener(listener)
        mTraditionalButton.setOnClickListener(listener)

    }
}
