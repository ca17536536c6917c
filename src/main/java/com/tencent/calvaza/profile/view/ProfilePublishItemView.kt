/*
 * Renders one published book or lecture in a profile list: its cover, title, a second line, a
 * summary line and a count badge. The constructor inflates the list-item layout, sizes the cover
 * and builds the badge background once. render treats a ProfilePublishBook of type 1 as an audio
 * lecture and anything else as a book, then calls renderCover and showRightTopCountView. It falls
 * back to renderError when the item or its inner book is null. Cover loading runs through one
 * CompositeSubscription, which is cleared on each cover render and in recycle.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.g_2
import rx.subscriptions.CompositeSubscription

class ProfilePublishItemView(context:Context): LinearLayout(context), Recyclable, g_2 {

    private val mBookCoverView: BookCoverView by bindView(R.id.book_list_base_book_cover)
    private val mRightContainer: View by bindView(R.id.bookstore_booklist_right)
    private val mLine1TextView: WRTextView by bindView(R.id.bookstore_booklist_line1)
    private val mLine2TextView: WRTextView by bindView(R.id.bookstore_booklist_line2)
    private val mLine3TextView: TextView by bindView(R.id.bookstore_booklist_line3)
    private val mListenOrReadTv: TextView by bindView(R.id.listen_or_read)
    /**
     * clear, not unsubscribe, is used on this field, so it stays usable for the next item the row
     * is reused for.
     */
    private val mSubscription = CompositeSubscription()

    init{
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.bookstore_book_list_item, this, true)

        setPadding(resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal), 0, resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal), 0)

        setBackgroundResource(R.drawable.list_item_bg)

        // The cover's layout params are changed in place here, before the row is first measured.
        val coverView: ImageView = mBookCoverView.coverView
        val coverViewLayoutParams = coverView.layoutParams
        coverViewLayoutParams.width = resources.getDimensionPixelSize(R.dimen.book_cover_width_in_bookstore_category)
        coverViewLayoutParams.height = resources.getDimensionPixelSize(R.dimen.book_cover_height_in_bookstore_category)

        mRightContainer.setPadding(mRightContainer.paddingLeft, resources.getDimensionPixelSize(R.dimen.book_list_item_rightContainer_paddingTop), mRightContainer.paddingRight, mRightContainer.paddingBottom)
        mLine1TextView.maxLines = 1
        mLine3TextView.maxLines = 2

        // The badge background is built once. Later renders change only the badge's text and
        // visibility.
        val builder = com.qmuiteam.qmui.widget.roundwidget.a()
        builder.a(true)
        builder.a(ColorStateList.valueOf(androidx.core.content.a.a(context, R.color.bookListItem_readingListeningCount_bg)))
        mListenOrReadTv.background = builder
    }

    private fun renderCover(book: Book, isPlayer: Boolean, imageFetcher: ImageFetcher, placeHolder: Int) {
        // Clearing first means a cover request for the previous item cannot finish after this one
        // starts.
        mSubscription.clear()
        mBookCoverView.coverSize = Covers.Size.Small
        mBookCoverView.renderArticleOrNormalCover(book, imageFetcher, mSubscription)
        mBookCoverView.showPresellIcon(BookHelper.isPreSell(book), false)
        if(isPlayer) {
            // The centre icon is 2 while this lecture's book is playing, 1 for a lecture that is
            // not playing, and 0 for a plain book. placeHolder is passed through unchanged.
            mBookCoverView.showCenterIcon(if(AudioUIHelper.isBookLecturePlaying(book.bookId)) 2 else 1, placeHolder)
        }else {
            mBookCoverView.showCenterIcon(0, placeHolder)
        }


        // This check uses the inner Book's type, not the ProfilePublishBook type used for
        // isPlayer. The else branch resets alpha to 1 so that a reused row does not stay dimmed.
        if (book.type != 1 && BookHelper.isOuterBook(book.bookId)) {
            mBookCoverView.coverView.alpha = 0.5f
        } else {
            mBookCoverView.coverView.alpha = 1.0f
        }
    }

    private fun renderError() {
        // This runs both when the item is null and when its inner book is null. It resets the
        // cover, icons and all three lines so that a reused row shows none of its previous item.
        WRLog.log(Log.ERROR, loggerTag, "renderInBookStore fail: book==null")
        mBookCoverView.setBookCover(Drawables.cover())
        mBookCoverView.showPresellIcon(false, false)
        mBookCoverView.showCenterIcon(0, 0)
        mLine1TextView.text = null
        mLine2TextView.text = null
        mLine3TextView.text = null
    }

    private fun showRightTopCountView(show: Boolean, count: Int, iconResId: Int) {
        // A disabled badge or a count of zero or less hides the badge. For example, a readingCount
        // of 0 sets it to GONE.
        if (!show || count<=0) {
            mListenOrReadTv.visibility = View.GONE
            return
        }
        val icon: Drawable? = f_2.a(context, iconResId)
        mListenOrReadTv.text = com.qmuiteam.qmui.arch.h.a(true, e_2.a(2), WRUIUtil.formatNumberToTenThousand(count), icon)
        mListenOrReadTv.visibility = View.VISIBLE
    }

    override val loggerTag: String
        get() = com.qmuiteam.qmui.arch.h.a(this)

    override fun recycle() {
        mSubscription.clear()
        mBookCoverView.recycle()
    }

    fun render(book: ProfilePublishBook?, imageFetcher: ImageFetcher) {
        if (book == null) {
            renderError()
            return
        }
        // 1 selects the lecture branches below: the episode count, the like and comment line, and
        // the listen-count badge.
        val isPlayer = book.type == 1
        val bookInfo = book.book
        bookInfo ?: kotlin.run{
            renderError()
            return
        }

        renderCover(bookInfo, isPlayer, imageFetcher, 1)

        mLine1TextView.text = bookInfo.title

        // Middle ellipsis keeps both ends of the second line, for example the author and the
        // suffix added for MP article books.
        mLine2TextView.ellipsize = TextUtils.TruncateAt.MIDDLE
        val title2 = if(isPlayer) {
            "${book.lecture.lectureCount}个节目"
        }else {
            if(BookHelper.isMPArticleBook(bookInfo)) {
                bookInfo.author + " · " + context.getString(R.string.mp_name)
            }else {
                bookInfo.author
            }
        }

        mLine2TextView.text = title2

        if(isPlayer){
            // Index 0 gives the like entry and index 1 the comment entry. Zero counts become empty
            // strings and are filtered out. With likeCount 3 and commentCount 0 only the like
            // entry remains, and with both at zero the line is empty.
            mLine3TextView.text = arrayOf(0, 1).map {
                when(it){
                    0 -> if(book.lecture.likeCount > 0) {"赞 ${book.lecture.likeCount}"} else { "" }
                    else -> if(book.lecture.commentCount > 0) {"评论 ${book.lecture.commentCount}"} else { "" }
                }
            }.filter { it.isNotEmpty()}.joinToString(" · ")
        }else{
            mLine3TextView.text = BookHelper.getBookIntroInBookList(bookInfo)
        }

        // show is always true here, so only a count of zero or less hides the badge.
        if(isPlayer){
            showRightTopCountView(true, book.lecture.listenCount, R.drawable.icon_book_information_listening)
        }else{
            showRightTopCountView(true, book.readingCount, R.drawable.icon_book_information_reading)
        }
    }
}
