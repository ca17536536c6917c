/*
 * Shows a dictionary popup with the looked-up text, a status line and a box filled with
 * pronunciation and meaning rows. render picks one of three states: searching, no result, or
 * results. For results it clears the box and fills it from the network result when one is given,
 * otherwise from the local list. Every row comes from generateQueryLine or generateSymbolLine,
 * which OR bit flags into generateTextView. Those flags pick color, size, width, weight, line
 * spacing and one of three top margins, so the flag each caller passes decides the gap between
 * blocks.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.local.DictionaryCCResult
import com.tencent.calvaza.dictionary.local.DictionaryECResult
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import com.tencent.calvaza.dictionary.net.DictionaryResultInfo
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class PopupDicBaseView(context: Context) : _WRLinearLayout(context) {

    /**
     * Both colors resolve to the same resource, so the two color flags currently look the same.
     */
    private val spellColor = ContextCompat.getColor(context, R.color.black)
    private val contentColor = ContextCompat.getColor(context, R.color.black)
    private val fontSpellSize = h.c(context, 18)
    private val fontContentSize = h.c(context, 18)

    /**
     * These three values are the top margins picked by the SPELL, CONTENT and LINE_SPACE_CONTENT
     * margin flags; contentLineSpace minus h.b(context, 1) is also used as line spacing.
     */
    private var spellMarginTop = h.b(context, 10)
    private var contentLineSpace = h.b(context, 5)
    private var contentMarginTop = h.b(context, 6)
    private val spellRightMargin = h.b(context, 3)

    private val mSearchTextTv: WRQQFaceView
    private val mSearchStateTv: WRQQFaceView
    private val mSearchResultBox: LinearLayout

    /**
     * Each flag is a distinct power of two, so any set can be OR-ed into one Int and tested with a
     * mask.
     */
    companion object {
        private val PROPERTY_COLOR_SPELL = 1
        private val PROPERTY_COLOR_CONTENT = 2
        private val PROPERTY_FONT_SIZE_SEPLL = 4
        private val PROPERTY_FONT_SIZE_CONTENT = 8
        private val PROPERTY_MARGINT_TOP_CONTENT = 32
        private val PROPERTY_MARGINT_TOP_SPELL = 16
        private val PROPERTY_MARGIN_RIGHT_SPELL = 128
        private val PROPERTY_LINE_SPACE_CONTENT = 64
        private val PROPERTY_MATCH_PARENT = 512
        private val PROPERTY_WEIGHT = 256
        private val PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT = 1024
    }

    init {
        val hPadding = h.a(context, com.tencent.calvaza.ui.R.dimen.content_padding_horizontal_medium)
        val topPadding = h.b(context, 13)
        val bottomPadding = h.b(context, 16)
        setPadding(hPadding, topPadding, hPadding, bottomPadding)
        orientation = VERTICAL

        // Single line with an end ellipsis, so a long selection stays one row.
        this.mSearchTextTv = WRQQFaceView(context).apply {
            setTextSize(h.b(context, 24))
            setTextColor(ContextCompat.getColor(context, R.color.black))
            setSingleLine(true)
            setEllipsize(TextUtils.TruncateAt.END)
        }
        addView(mSearchTextTv)
        mSearchTextTv.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        this.mSearchStateTv = WRQQFaceView(context).apply {
            setTextSize(h.b(context, 18))
            setTextColor(ContextCompat.getColor(context, R.color.black))
            setLineSpace(h.b(context, 2))
        }
        addView(mSearchStateTv)
        mSearchStateTv.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = h.b(context, 7)
        }

        // Holds the result rows; it is emptied and refilled on each results render.
        this.mSearchResultBox = _WRLinearLayout(context).apply {
            orientation = VERTICAL
        }
        addView(mSearchResultBox)
        mSearchResultBox.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = h.b(context, 7)
        }
    }

    /**
     * Types 1 to 3 draw one row per entry of info.means, all labelled with info.part; only the
     * first row gets descFlags and later rows get the line-space margin. For example, three means
     * with descFlags 32 get margins content, line-space, line-space. Type 4 draws the single
     * info.mean and skips an empty one; any other type adds nothing.
     */
    private fun addMean(type: Int, info: DictionaryResultInfo, descFlags: Int) {
        when (type) {
            1, 2, 3 -> {
                val means = info.means ?: return
                var means_title_flag = descFlags
                means.forEachIndexed { _, dictionaryResultMean ->
                    mSearchResultBox.addView(generateQueryLine(info.part, dictionaryResultMean.mean, means_title_flag))
                    means_title_flag = PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT
                }
            }
            4 -> {
                if (info.mean.isNullOrEmpty()) {
                    return
                }
                mSearchResultBox.addView(generateQueryLine(info.part, info.mean, descFlags))
            }
        }
    }

    /**
     * Only the first entry's flag depends on the booleans: CONTENT margin if showTopMargin, else 0
     * if showTopMarginLineSpace, else LINE_SPACE. Both booleans are then cleared, so every later
     * entry gets LINE_SPACE.
     */
    private fun addMeans(type: Int, result: List<DictionaryResultInfo>?, showTopMargin: Boolean, showTopMarginLineSpace: Boolean) {
        if (result == null || result.isEmpty()) {
            return
        }
        var notInitDescFlags = showTopMarginLineSpace
        var initWeek = showTopMargin
        result.forEach {
            addMean(type, it, if (initWeek) PROPERTY_MARGINT_TOP_CONTENT else if (notInitDescFlags) 0 else PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT)
            initWeek = false
            notInitDescFlags = false
        }
    }

    /**
     * The part label sits left with a right margin; the meaning gets weight 1, so it takes the
     * remaining width and wraps beside the label. descFlags goes into both cells, so they share
     * one top margin and stay aligned. A row is returned even when both texts are empty.
     */
    private fun generateQueryLine(part: String?, mean: String?, descFlags: Int): LinearLayout {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.TOP }
        if (!part.isNullOrEmpty()) {
            layout.addView(generateTextView(part, 0 or PROPERTY_COLOR_SPELL or PROPERTY_FONT_SIZE_CONTENT or PROPERTY_MARGIN_RIGHT_SPELL or descFlags, null))
        }
        if (!mean.isNullOrEmpty()) {
            layout.addView(generateTextView(mean,
                    0 or PROPERTY_COLOR_CONTENT or PROPERTY_FONT_SIZE_CONTENT or PROPERTY_LINE_SPACE_CONTENT or PROPERTY_WEIGHT or descFlags, null))
        }
        return layout
    }

    /**
     * Full width at the spell font size, used for pronunciation and CC lines.
     */
    private fun generateSymbolLine(symbol: String?, descFlags: Int): WRQQFaceView {
        return generateTextView(symbol,  0 or PROPERTY_COLOR_SPELL or PROPERTY_FONT_SIZE_SEPLL or PROPERTY_MATCH_PARENT or descFlags, null)
    }

    private fun generateTextView(text: String?, flags: Int, tf: Typeface?): WRQQFaceView {
        return WRQQFaceView(context).apply {
            //color
            if (flags and PROPERTY_COLOR_SPELL == PROPERTY_COLOR_SPELL) {
                setTextColor(spellColor)
            } else {
                setTextColor(contentColor)
            }
            //font size
            if (flags and PROPERTY_FONT_SIZE_SEPLL == PROPERTY_FONT_SIZE_SEPLL) {
                setTextSize(fontSpellSize)
            } else {
                setTextSize(fontContentSize)
            }
            //layout
            val tvLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            if (flags and PROPERTY_MATCH_PARENT == PROPERTY_MATCH_PARENT) {
                tvLp.width = LayoutParams.MATCH_PARENT
            }
            if (flags and PROPERTY_LINE_SPACE_CONTENT == PROPERTY_LINE_SPACE_CONTENT) {
                setLineSpace(contentLineSpace - h.b(context, 1))
            }
            if (flags and PROPERTY_WEIGHT == PROPERTY_WEIGHT) {
                tvLp.weight = 1f
            }
            // When several margin flags are set, only the first match in this order applies:
            // SPELL, then CONTENT, then LINE_SPACE.
            if (flags and PROPERTY_MARGINT_TOP_SPELL == PROPERTY_MARGINT_TOP_SPELL) {
                tvLp.topMargin = spellMarginTop
            } else if (flags and PROPERTY_MARGINT_TOP_CONTENT == PROPERTY_MARGINT_TOP_CONTENT) {
                tvLp.topMargin = contentMarginTop
            } else if (flags and PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT == PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT) {
                tvLp.topMargin = contentLineSpace
            }
            if (flags and PROPERTY_MARGIN_RIGHT_SPELL == PROPERTY_MARGIN_RIGHT_SPELL) {
                tvLp.rightMargin = spellRightMargin
            }
            layoutParams = tvLp
            // typeface
            if (tf != null) {
                setTypeface(tf)
            }
            // text
            setText(text?.trim { it <= ' ' })
        }
    }

    /**
     * Each entry is cast to DictionaryCCResult, so this path needs a list of only that type. Every
     * entry adds a bracketed symbol line and, when present, a meaning line, both with the spell
     * top margin.
     */
    private fun renderCC(localQueryResult: List<DictionaryBaseResult>) {
        localQueryResult.forEach {
            val transResult = it as DictionaryCCResult
            mSearchResultBox.addView(generateSymbolLine("[${transResult.wordSymbol}]", 0 or PROPERTY_MARGINT_TOP_SPELL))
            if (!transResult.dictMean.isNullOrEmpty()) {
                mSearchResultBox.addView(generateSymbolLine(transResult.dictMean!!, 0 or PROPERTY_MARGINT_TOP_SPELL))
            }
        }
    }

    /**
     * The header comes from the first entry only; spell_en "a" with an empty spell_am gives
     * "[英][a]". The list must be non-empty, which render ensures.
     */
    private fun renderEC(localQueryResult: List<DictionaryBaseResult>) {
        //head
        val saveMessage = (localQueryResult[0]) as DictionaryECResult
        var hasSymolLine = false
        val spellContent = if (!saveMessage.spell_en.isNullOrEmpty()) "[英][${saveMessage.spell_en}]" else null
        val spellAmContent = if (!saveMessage.spell_am.isNullOrEmpty()) "[美][${saveMessage.spell_am}]" else null

        val spell = (spellContent ?: "") + (spellAmContent ?: "")
        hasSymolLine = spell.isNotEmpty()
        if (hasSymolLine) {
            mSearchResultBox.addView(generateSymbolLine(spell, 0))
        }

        // mean
        localQueryResult.map { it as DictionaryECResult }
                .forEachIndexed { index, item ->
                    val descFlags = if (hasSymolLine) PROPERTY_MARGINT_TOP_CONTENT else if (index == 0) 0 else PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT
                    hasSymolLine = false
                    mSearchResultBox.addView(generateQueryLine(item.category, item.means, descFlags))
                }
    }

    /**
     * The first entry's transType chooses the renderer for the whole list.
     */
    private fun renderLocal(localQueryResult: List<DictionaryBaseResult>) {
        if (localQueryResult[0].transType == DictionaryBaseResult.TransType.CC) {
            renderCC(localQueryResult)
        } else {
            renderEC(localQueryResult)
        }
    }

    /**
     * For types 1 to 3, take entries A with a spell and B without. A draws its symbol line with
     * margin 0, as it is first, and its means with CONTENT. B's means then get LINE_SPACE. If B
     * came first instead, its means would get 0, and A's symbol line would get the SPELL margin.
     */
    private fun renderNetwork(info: DictionaryQueryResult) {
        val msg = info.message
        val type = info.type

        val messageMeans = msg?.result
        when (type) {
            1, 2, 3 -> {
                if (messageMeans == null || messageMeans.isEmpty()) return
                var descFlagFirst = PROPERTY_MARGINT_TOP_CONTENT

                messageMeans.forEach {
                    val hasSymbol = !it.spell.isNullOrEmpty()
                    if (hasSymbol) {
                        mSearchResultBox.addView(generateSymbolLine(it.spell, if (descFlagFirst == PROPERTY_MARGINT_TOP_CONTENT) 0 else PROPERTY_MARGINT_TOP_SPELL))
                    }
                    descFlagFirst = if (hasSymbol) PROPERTY_MARGINT_TOP_CONTENT else if (descFlagFirst == PROPERTY_MARGINT_TOP_CONTENT) 0 else PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT
                    addMean(type, it, descFlagFirst)
                    descFlagFirst = PROPERTY_MARGINT_TOP_LINE_SPACE_CONTENT
                }
            }
            // Type 4 builds one header from the message-level spellings, then hands every entry to
            // addMeans with showTopMarginLineSpace true, so the first meaning gets no margin when
            // there is no header.
            4 -> {
                var hasSymolLine = false
                val spellContent = if (!msg?.spell_en.isNullOrEmpty()) "[英][${msg?.spell_en}]" else null
                val spellAmContent = if (!msg?.spell_am.isNullOrEmpty()) "[美][${msg?.spell_am}]" else null

                val spell = (spellContent ?: "") + (spellAmContent ?: "")
                hasSymolLine = spell.length > 0
                if (hasSymolLine) {
                    mSearchResultBox.addView(generateSymbolLine(spell, 0))
                }
                addMeans(type, messageMeans, hasSymolLine, true)
            }
        }
    }

    /**
     * The empty check is also true when info or its message is null. A non-null info always takes
     * the network path. Local results are drawn only when info is null, and the check above then
     * guarantees a non-empty list, which renderLocal's [0] access needs.
     */
    fun render(text: String, hasSearchResult: Boolean, info: DictionaryQueryResult?, localQueryResult: List<DictionaryBaseResult>) {

        mSearchTextTv.setText(text)

        if (!hasSearchResult) {
            mSearchStateTv.visibility = VISIBLE
            mSearchStateTv.setText("查询中...")
            mSearchResultBox.visibility = GONE
        } else if (info?.message?.isEmpty() != false && localQueryResult.isEmpty()) {
            mSearchStateTv.visibility = VISIBLE
            mSearchResultBox.visibility = GONE
            mSearchStateTv.setText("无查询结果")
        } else {
            mSearchStateTv.visibility = GONE
            mSearchResultBox.visibility = VISIBLE
            // Clears rows from an earlier call, since render can run again on the same view.
            mSearchResultBox.removeAllViews()

            if (info != null) {
                renderNetwork(info)
            } else {
                renderLocal(localQueryResult)
            }
        }
    }
}
