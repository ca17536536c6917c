/*
 * A panel listing a sense list's chapters. A header holding the name, the update time and a jump
 * arrow sits above a ListView and an EmptyView that overlap in one frame. loadSenseChapter
 * subscribes to listener.loadSenseObs through listener.bindObservable only while the adapter is
 * empty. It fills the adapter in onNext, and on completion checkEmpty picks the list or the empty
 * message. Tapping a row calls the listener's hide, then asks it to open that chapter's review.
 * currentSenseReviewId must be set before the list arrives for its row to be marked.
 */
package com.tencent.calvaza.review.sense.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.review.sense.model.SenseChapterAdapter
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.listView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import rx.Subscriber
import java.util.Date

class SenseChapterView(context: Context, private val listener: SenseDrawLayout.ActionListener,
                       imageFetcher: ImageFetcher) : RelativeLayout(context) {

    /**
     * The adapter owns the chapter list, and whether sensChapters is empty drives loadSenseChapter
     * and checkEmpty.
     */
    private var senseChapterAdapter: SenseChapterAdapter = SenseChapterAdapter(imageFetcher)
    lateinit var nameTextView: TextView
    lateinit var updateTimeView: TextView
    lateinit var scrollArrowView: AppCompatImageView
    /**
     * Direction of the next arrow tap, where true means jump to the bottom. It flips after each
     * tap.
     */
    private var scrollToBottom = true
    lateinit var senseChapterListView: ListView
    lateinit var emptyView: EmptyView
    /**
     * Compared with == against each chapter's reviewId, so null matches only a null reviewId.
     */
    var currentSenseReviewId: String? = null

    init {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            ankoView({ _WRConstraintLayout(it) }, 0) {
                setPadding(dip(22), dip(38), 0, dip(11))
                onlyShowBottomDivider(dip(22), dip(22), 1,
                        androidx.core.content.a.a(context, R.color.config_color_separator_lighten))
                nameTextView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                    id = p.a()
                    gravity = Gravity.LEFT
                    setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_1))
                    textSize = 26f
                    // 0 is the parent id
                    layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                        topToTop = 0
                        leftToLeft = 0
                        rightToRight = 0
                        rightMargin = dip(22)
                    }
                }
                updateTimeView = ankoView({ WRTextView(it) }, 0) {
                    gravity = Gravity.LEFT
                    setTextColor(androidx.core.content.a.a(context, R.color.config_color_gray_6))
                    textSize = 12f
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        // Anchoring relies on the id given to nameTextView above, so the name view
                        // must be created first.
                        leftToLeft = nameTextView.id
                        topToBottom = nameTextView.id
                        topMargin = dip(10)
                    }
                }
                scrollArrowView = ankoView({ AppCompatImageView(it) }, 0) {
                    setImageDrawable(f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump))
                    setPadding(dip(22), dip(11), dip(22), dip(11))
                    setOnClickListener { scrollToBottomOrTop() }
                    // Stays hidden unless a loaded list has more than 50 chapters.
                    visibility = View.GONE
                    layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        rightToRight = 0
                        topToBottom = nameTextView.id
                    }
                }
            }.lparams(width = matchParent, height = wrapContent)
            frameLayout {
                senseChapterListView = listView {
                    backgroundColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.app_bg)
                    // The listener hides first, then onItemClick asks it to open the tapped
                    // review.
                    setOnItemClickListener { _, _, position, _ ->
                        listener.hide()
                        onItemClick(position)
                    }
                    // Starts hidden, and checkEmpty or onError decides whether it shows.
                    visibility = View.GONE
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
                emptyView = ankoView({ EmptyView(it) }, 0) {
                    backgroundColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
                    // Consumes touches so they do not fall through to the ListView beneath it in
                    // the frame.
                    isClickable = true
                    visibility = View.GONE
                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = 0) {
                weight = 1F
            }
        }
        senseChapterListView.divider = null
        senseChapterListView.dividerHeight = 0
        senseChapterListView.adapter = senseChapterAdapter
    }

    private fun onItemClick(position: Int) {
        // Ignores positions beyond the adapter's list.
        if (senseChapterAdapter.sensChapters.size > position) {
            val chapter = senseChapterAdapter.sensChapters[position]
            listener.gotoSenseReview(chapter.reviewId)
        }
    }

    private fun scrollToBottomOrTop() {
        if (scrollToBottom) {
            // The first tap scrolls to the bottom and turns the arrow to 180 degrees. The next tap
            // scrolls to the top and turns it back to 0.
            WRUIUtil.scrollListViewToBottom(senseChapterListView, senseChapterAdapter.count)
        } else {
            WRUIUtil.scrollListViewToTop(senseChapterListView)
        }
        scrollToBottom = !scrollToBottom
        scrollArrowView.animate().rotation(if (scrollToBottom) 0F else 180F).start()
    }

    internal fun setLastUpdateTime(date: Date) {
        // A zero or negative timestamp, such as newUpdateTime 0, hides the label instead of
        // showing a time.
        if (date.time > 0) {
            updateTimeView.text = StringBuilder().append("更新于").append(BookHelper.formatUpdateTime(date)).toString()
        } else {
            updateTimeView.visibility = View.GONE
        }
    }

    fun checkEmpty() {
        // Either the list or the empty message is visible after this call, never both.
        if (senseChapterAdapter.sensChapters.isNotEmpty()) {
            emptyView.hide()
            senseChapterListView.visibility = View.VISIBLE
        } else {
            emptyView.show("目录为空", "")
            senseChapterListView.visibility = View.GONE
        }
    }

    fun loadSenseChapter() {
        // Once chapters are loaded, later calls do nothing. A retry therefore resubscribes only
        // while the adapter is still empty.
        if (senseChapterAdapter.sensChapters.isEmpty()) {
            listener.bindObservable(listener.loadSenseObs, object : Subscriber<List<SenseChapter>>() {
                override fun onCompleted() {
                    checkEmpty()
                }

                override fun onError(e: Throwable?) {
                    senseChapterListView.visibility = View.GONE
                    // The retry button re-enters loadSenseChapter, which passes its guard because
                    // a failed load left the adapter empty.
                    emptyView.show(false, "加载出错", "", "重试", View.OnClickListener { loadSenseChapter() })
                }

                override fun onStart() {
                    super.onStart()
                    // Shows the loading state before any item arrives.
                    emptyView.show(true)
                }

                override fun onNext(list: List<SenseChapter>?) {
                    if (list != null && list.isNotEmpty()) {
                        senseChapterAdapter.sensChapters = list
                        // The update time comes from the first chapter only.
                        setLastUpdateTime(Date(list.first().newUpdateTime))
                        // Marks and selects the first chapter matching currentSenseReviewId. With
                        // no match, the adapter's currentIndex is left as it was.
                        for (p in list.withIndex()) {
                            if (p.value.reviewId == currentSenseReviewId) {
                                setCurrentIndex(p.index, true)
                                break
                            }
                        }
                    }
                    // Runs for every emission, including null or empty lists, which count as 0.
                    // For example, 51 chapters show the arrow and 50 hide it.
                    scrollArrowView.visibility = if ((list?.size ?: 0) > 50) View.VISIBLE else View.GONE
                }
            })
        }
    }

    fun setCurrentIndex(index: Int, select: Boolean) {
        senseChapterAdapter.currentIndex = index
        // A negative index is still stored in the adapter, but the list selection is not moved.
        if (select && index > -1) {
            senseChapterListView.setSelection(index)
        }
    }

    fun setName(name: String) {
        // Letter spacing is 0.8f only when the helper's length equals name.length, and 0f
        // otherwise.
        val senseSpannableName = WRUIUtil.makeLetterSpaceString(name, if (WRUIUtil.getLengthWhenCountingNonASCIICharAsTwo(name) == name.length) 0.8f else 0f)
        nameTextView.text = senseSpannableName
    }

}
