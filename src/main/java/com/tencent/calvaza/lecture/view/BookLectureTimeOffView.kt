/*
 * Shows a bottom-sheet panel that lists time-off options from the LectureAndTTSTimeOffDeploy
 * singleton, with the current option selected and a subtitle for the remaining time. Each
 * constructor inflates the layout and sends list clicks to this view and close taps to the
 * listener. It also seeds a SelectableListAdapter with the singleton's options and index. Row taps
 * go out through BookLectureTimeOffViewListener and also move the selection here. While the view
 * is attached, a watcher bound through Watchers keeps the subtitle, and on expiry the selection,
 * in step with the singleton; it is unbound on detach.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffWatcher
import com.tencent.calvaza.tts.view.SelectableListAdapter
import com.tencent.calvaza.ui.topbar.WRImageButton
import moai.core.watcher.Watchers

/**
 * Time off view to choose the time off option.
 */
class BookLectureTimeOffView : LinearLayout, AdapterView.OnItemClickListener {
    /**
     * view event listener.
     */
    interface BookLectureTimeOffViewListener {
        /**
         * Called with the tapped row position before this view moves its own selection to that
         * row.
         */
        fun onItemClick(view: BookLectureTimeOffView, position: Int)

        /**
         * Called when the close button is tapped; this view does nothing else on close, so any
         * hiding is up to the listener.
         */
        fun onCloseClick()
    }

    /**
     * Optional; when null, taps still move the selection but nobody is told, and the close button
     * has no effect.
     */
    var listener: BookLectureTimeOffViewListener? = null

    /**
     * Adapter with time off data
     */
    private var adapter: SelectableListAdapter? = null

    // Refreshes the remaining time text, and the selection once the time has run out.
    private val lectureTimeOffWatcher = object : LectureAndTTSTimeOffWatcher {
        override fun timeChanged(first: Int, timeLeft: Int) {
            // post queues the update on the view's UI thread, so the views change there whichever
            // thread delivers the callback; the text is re-read from the singleton rather than
            // built from the callback's arguments.
            post {
                setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().getElapseText())
                // Only when the remaining time reaches zero is the selection re-read, so the list
                // follows whatever index the singleton reports after expiry.
                if (0 == timeLeft) {
                    adapter?.setCurrentIndex(LectureAndTTSTimeOffDeploy.getInstance().getTimeOffIndex())
                }
            }
        }
    }

    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(this.context, R.drawable.bottom_sheet_bg_white)
        setPadding(0, 0, 0, this.context.resources.getDimensionPixelSize(R.dimen.lecture_bottom_panel_extra_padding))
        // A clickable root consumes touches on empty parts of the panel instead of letting them
        // fall through to views beneath it.
        isClickable = true

        // attachToRoot true adds the layout's children directly to this LinearLayout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(this.context).inflate(R.layout.book_lecture_time_off_view, this, true)
        val listView = findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView)
        listView.onItemClickListener = this

        findViewById<TextView>(R.id.book_lecture_time_off_title).setText(R.string.reader_tts_option_time_off)
        adapter = SelectableListAdapter()
        // Seeds the list once from the singleton; later selection changes come only from taps and
        // from the watcher's expiry check.
        adapter?.setData(LectureAndTTSTimeOffDeploy.getInstance().timeOffs, LectureAndTTSTimeOffDeploy.getInstance().timeOffIndex)
        findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView).adapter = adapter
        val closeButton = findViewById<WRImageButton>(R.id.book_lecture_time_off_close)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCloseClick()
            }

        })
    }

    /**
     * Same setup as the one-argument constructor, with the XML attributes also passed to
     * LinearLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(this.context, R.drawable.bottom_sheet_bg_white)
        setPadding(0, 0, 0, this.context.resources.getDimensionPixelSize(R.dimen.lecture_bottom_panel_extra_padding))
        isClickable = true

        LayoutInflater.from(this.context).inflate(R.layout.book_lecture_time_off_view, this, true)
        val listView = findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView)
        listView.onItemClickListener = this

        findViewById<TextView>(R.id.book_lecture_time_off_title).setText(R.string.reader_tts_option_time_off)
        adapter = SelectableListAdapter()
        adapter?.setData(LectureAndTTSTimeOffDeploy.getInstance().timeOffs, LectureAndTTSTimeOffDeploy.getInstance().timeOffIndex)
        findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView).adapter = adapter
        val closeButton = findViewById<WRImageButton>(R.id.book_lecture_time_off_close)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCloseClick()
            }

        })
    }

    /**
     * Same setup again, also passing the default style attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(this.context, R.drawable.bottom_sheet_bg_white)
        setPadding(0, 0, 0, this.context.resources.getDimensionPixelSize(R.dimen.lecture_bottom_panel_extra_padding))
        isClickable = true

        LayoutInflater.from(this.context).inflate(R.layout.book_lecture_time_off_view, this, true)
        val listView = findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView)
        listView.onItemClickListener = this

        findViewById<TextView>(R.id.book_lecture_time_off_title).setText(R.string.reader_tts_option_time_off)
        adapter = SelectableListAdapter()
        adapter?.setData(LectureAndTTSTimeOffDeploy.getInstance().timeOffs, LectureAndTTSTimeOffDeploy.getInstance().timeOffIndex)
        findViewById<QMUIWrapContentListView>(R.id.book_lecture_time_off_listView).adapter = adapter
        val closeButton = findViewById<WRImageButton>(R.id.book_lecture_time_off_close)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCloseClick()
            }

        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // User chose time off, notify and update the selection.
        listener?.onItemClick(this, position)
        adapter?.setCurrentIndex(position)
    }

    fun setTimeOffText(text: String?) {
        findViewById<TextView>(R.id.book_lecture_time_off_subTitle).setText(text)
        // A null or empty text hides the subtitle with GONE, so it takes no space instead of
        // leaving a blank line.
        findViewById<TextView>(R.id.book_lecture_time_off_subTitle).visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The watcher is bound before the first read, so no change slips in between. The subtitle
        // is filled at once instead of waiting for the first callback.
        Watchers.bind(lectureTimeOffWatcher)
        setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().getElapseText())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unbinding stops callbacks from posting updates to a view that is off screen; bind and
        // unbind must stay paired, or the watcher stays registered.
        Watchers.unbind(lectureTimeOffWatcher)
    }
}
