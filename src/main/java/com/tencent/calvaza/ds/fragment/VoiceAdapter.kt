/*
 * Lists TTS voices in a RecyclerView. With more than four voices, the list first shows four voices
 * plus a "more" row. Tapping that row expands it to every voice. updateList replaces the data,
 * updateCurrentChooseVoice marks the chosen voice by name, and a tap on a voice goes to
 * onItemClick. Each change redraws the whole list.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.parseNumberToSpace
import com.tencent.calvaza.eink.R

class VoiceAdapter(val context: Context, val onItemClick : (TTSVoice) -> Unit = {}) : RecyclerView.Adapter<VH>() {
    companion object {
        const val VOICE_TYPE_MORE = 2
        const val VOICE_TYPE_NORMAL = 1
    }

    private var expand = false
    private val data = arrayListOf<TTSVoice>()
    private var currentChooseVoice: String = ""

    // Collapsed with 7 voices, there are 5 rows: 4 voices plus "more". Expanded, there are 7 rows.
    // With 3 voices, there are 3 rows either way.
    override fun getItemCount() = if (expand) data.size else if (data.size > 4) 5 else data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        when(val itemView = holder.itemView) {
            is MoreVoiceItem -> {
                itemView.onClick {
                    // Nothing here sets expand back to false, so later updateList calls still show
                    // the full list.
                    expand = true
                    notifyDataSetChanged()
                }
            }
            is VoiceItem -> {
                val item = data.getOrNull(position)
                // For a missing item, the check is hidden and the click handler is replaced, so a
                // recycled row does not keep a previous voice's action.
                if (item == null) {
                    itemView.checkIcon?.visibility = View.GONE
                    itemView.onClick { }
                } else {
                    // The check is matched by name, so every voice sharing the chosen name shows
                    // it.
                    itemView.checkIcon?.visibility = if (currentChooseVoice == item.name) View.VISIBLE else View.GONE
                    itemView.name.text = parseNumberToSpace(item.name)
                    itemView.iconView?.setImageResource(if (item.male) R.drawable.icon_anchor_male else R.drawable.icon_anchor_female)
                    itemView.onClick {
                        onItemClick(item)
                    }
                }
            }
        }
    }

    // Position 4 is the "more" row only while the list is collapsed and holds over four voices.
    override fun getItemViewType(position: Int) = if (!expand && data.size > 4 && position == 4) VOICE_TYPE_MORE else VOICE_TYPE_NORMAL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when(viewType) {
            VOICE_TYPE_MORE -> VH(MoreVoiceItem(context))
            else -> VH(VoiceItem(context))
        }
    }

    override fun getItemId(position: Int) = position.toLong()

    fun updateCurrentChooseVoice(voice: TTSVoice) {
        currentChooseVoice = voice.name
        notifyDataSetChanged()
    }

    fun updateList(list: List<TTSVoice>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}
