/*
 * Dialog body that lists the time-off choices from LectureAndTTSTimeOffDeploy with the deploy's
 * current index selected, and forwards row clicks to listener. While the view is attached, a
 * watcher bound through Watchers refreshes the subtitle with the deploy's elapseText on each
 * timeChanged and resyncs the selection when timeLeft reaches 0. setTimeOffText changes the list's
 * top padding depending on whether a subtitle is shown.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffWatcher
import com.tencent.calvaza.reader.container.toolbar.BaseDialogView
import com.tencent.calvaza.tts.view.SelectableListAdapter
import com.tencent.calvaza.ui.R
import moai.core.watcher.Watchers

class BookLectureTimeOffDialogView(context: Context) : BaseDialogView(context), AdapterView.OnItemClickListener {

    private val listView: QMUIWrapContentListView
    private val lectureTimeOffWatcher: LectureAndTTSTimeOffWatcher
    private val adapter: SelectableListAdapter
    /**
     * Optional; when null, a click still moves the selection.
     */
    var listener: BookLectureTimeOffViewListener? = null

    interface BookLectureTimeOffViewListener {
        fun onItemClick(view: BookLectureTimeOffDialogView, position: Int)
    }

    init {
        title = "定时关闭"
        // The adapter is assigned before the list view because the apply block below hands it to
        // the list.
        adapter = SelectableListAdapter()
        listView = QMUIWrapContentListView(context).apply {
            h.g(this, h.a(context, R.dimen.dialog_list_padding_top))
            setAdapter(this@BookLectureTimeOffDialogView.adapter)
            setOnItemClickListener(this@BookLectureTimeOffDialogView)
        }
        // The choices and the selected index are read once here; afterwards only clicks and the
        // watcher's timeLeft == 0 case change the selection.
        adapter.setData(LectureAndTTSTimeOffDeploy.getInstance().getTimeOffs(), LectureAndTTSTimeOffDeploy.getInstance().getTimeOffIndex())
        contentView = listView
        lectureTimeOffWatcher = object : LectureAndTTSTimeOffWatcher {
            override fun timeChanged(offMilliseconds: Int, timeLeft: Int) {
                // View.post runs the update on the UI thread, whatever thread timeChanged is
                // called on.
                post {
                    setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().elapseText)
                    if (timeLeft == 0) {
                        adapter.setCurrentIndex(LectureAndTTSTimeOffDeploy.getInstance().timeOffIndex)
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Watchers.bind(lectureTimeOffWatcher)
        // Sets the subtitle right away instead of waiting for the first timeChanged.
        setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().elapseText)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unbinding here matches the bind in onAttachedToWindow, so a detached dialog gets no
        // watcher callbacks.
        Watchers.unbind(lectureTimeOffWatcher)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The listener is told before the adapter marks the new row.
        listener?.onItemClick(this, position)
        adapter.setCurrentIndex(position)
    }

    fun setTimeOffText(timeOffText: String?) {
        subtitle = timeOffText
        // Null and empty text both select the plain padding; any other text selects the padding
        // for a shown subtitle.
        h.g(listView, h.a(context, if (TextUtils.isEmpty(timeOffText))
            R.dimen.dialog_list_padding_top
        else
            R.dimen.dialog_list_padding_top_with_subtitle))
    }
}
