/*
 * Shows a single-choice list of text-to-speech voices for a book. render() gets the voice names
 * and the current voice from TTSVoiceMap for the listener's book, and passes that voice back to
 * the listener. It then marks the voice's row and installs the click handler. Set the listener
 * before render(): with none, the book passed is null and nothing is reported.
 */
package com.tencent.calvaza.tts.view

import android.content.Context

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.toolbar.BaseDialogView
import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.ui.R

class TTSSpeakerSettingDialogView(context: Context) : BaseDialogView(context) {
    private val listView: QMUIWrapContentListView
    private val mAdapter: SelectableListAdapter
    var listener: ActionListener? = null

    fun render() {
        val speakersAndSpeaker = TTSVoiceMap.getSpeakersAndSpeaker(listener?.book)
        val list = speakersAndSpeaker.first
        val speaker = speakersAndSpeaker.second
        listener?.setSpeaker(speaker)
        // indexOf gives -1 when the current voice's name is not among the listed names.
        mAdapter.setData(list, list.indexOf(TTSVoiceMap.getName(speaker)))
        listView.setOnItemClickListener { _, _, index: Int, _ ->
            if (mAdapter.currentIndex != index) {
                listener?.onSelectSpeaker(index)
                mAdapter.currentIndex = index
            }
        }
    }

    init {
        title = "换声音"
        mAdapter = SelectableListAdapter()
        listView = QMUIWrapContentListView(context)
        listView.apply {
            setClipToPadding(false)
            h.g(this, h.a(context, R.dimen.dialog_list_padding_top))
            divider = null
            dividerHeight = 0
            adapter = mAdapter
            // The list view becomes the dialog's whole content.
            this@TTSSpeakerSettingDialogView.contentView = this
        }
    }

    interface ActionListener {
        val book: Book
        fun onSelectSpeaker(index: Int)
        fun setSpeaker(speaker: Int)
    }
}
