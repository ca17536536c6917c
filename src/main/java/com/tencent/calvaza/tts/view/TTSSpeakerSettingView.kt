/*
 * Builds a bottom panel for choosing a text-to-speech speaker, placed over a full-size view that
 * closes the panel when tapped. The panel has a title bar with a close button, and a list backed
 * by a selectable adapter. The host sets an ActionListener and then calls render. render reads the
 * speakers for the listener's book, reports the current speaker back, marks that speaker selected
 * and wires up item clicks. While no listener is set, every listener callback is skipped.
 */
package com.tencent.calvaza.tts.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui._WRFrameLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class TTSSpeakerSettingView(context: Context) : _WRFrameLayout(context) {
    /**
     * setSpeaker receives the speaker value that render starts with, while onSelectSpeaker
     * receives a list index, not a speaker value.
     */
    interface ActionListener {
        fun getBook(): Book
        fun onBackButtonClick()
        fun onSelectSpeaker(speaker: Int)
        fun setSpeaker(speaker: Int)
    }

    private lateinit var closeBtn: ImageButton
    private lateinit var listView: QMUIWrapContentListView
    private val mAdapter: SelectableListAdapter by lazy { SelectableListAdapter() }
    var listener: ActionListener? = null

    init {
        // 点击面板外的区域时关闭
        view {
            setOnClickListener {
                listener?.onBackButtonClick()
            }
        }.lparams(width = matchParent, height = matchParent)

        linearLayout {
            orientation = LinearLayout.VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet_bg_white)
            setPadding(0, 0, 0, dimen(R.dimen.lecture_bottom_panel_extra_padding))

            frameLayout {
                backgroundDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.divider_bitmap)

                closeBtn = ankoView({ WRImageButton(it) }, 0) {
                    // Clearing the background leaves only the icon visible.
                    backgroundResource = 0
                    imageResource = R.drawable.icon_topbar_undeploy
                    setOnClickListener {
                        listener?.onBackButtonClick()
                    }
                }.lparams(width = dip(56), height = matchParent) {
                    gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                }

                textView {
                    gravity = Gravity.CENTER
                    textColor = ContextCompat.getColor(context, R.color.config_color_gray_1)
                    textSize = 16f
                    text = "人声设置"
                }.lparams(matchParent, matchParent)

            }.lparams(width = matchParent, height = context.dimen(R.dimen.tts_setting_title_height))

            listView = ankoView({ QMUIWrapContentListView(it) }, 0) {
                clipToPadding = false
                divider = null
                dividerHeight = 0
                adapter = mAdapter

            }.lparams(width = matchParent, height = wrapContent)
        }.lparams(width = matchParent, height = wrapContent) {
            // Anchors the panel to the bottom of the frame.
            gravity = Gravity.BOTTOM
        }
    }


    fun render() {
        // With no listener set, null is passed as the book.
        val pair = TTSVoiceMap.getSpeakersAndSpeaker(listener?.getBook())
        val speakerList = pair.first
        val speaker = pair.second
        listener?.setSpeaker(speaker)
        // The selected row is the position of the current speaker's name. For example, with the
        // list [A, B, C] and a speaker named B, row 1 is selected; a name that is not in the list
        // gives -1.
        mAdapter.setData(speakerList, speakerList.indexOf(TTSVoiceMap.getName(speaker)))

        // Each render call replaces the previous click handler. Tapping the row that is already
        // selected does nothing.
        listView.setOnItemClickListener { _, _, index, _ ->
            if (mAdapter.getCurrentIndex() != index) {
                listener?.onSelectSpeaker(index)
                mAdapter.setCurrentIndex(index)
            }
        }

    }

    /**
     * Returns false on every call, leaving the back press to the caller.
     */
    fun onBackPressed(): Boolean {
        return false
    }
}
