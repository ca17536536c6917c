/*
 * Builds a vertical header for one hot topic: a title of up to two lines, a single-line read-info
 * line and a description, with 8dp gaps between them and 15dp/17dp top and bottom padding. The
 * child views are created once in init. After that, render fills them from a HotTopicInfo, or
 * hides the whole header when it gets null.
 */
package com.tencent.calvaza.discover.hottopics.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.hottopicservice.domain.HotTopicInfo
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.integer
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.topPadding

class TopTopicHeaderView(context: Context) : _QMUILinearLayout(context) {
    private val titleView: TextView
    private val readInfoView: TextView
    private val descView: TextView

    init {
        orientation = VERTICAL
        topPadding = dip(15)
        bottomPadding = dip(17)

        // The 0 is Anko's theme argument, so no extra theme is applied, and each child is added to
        // this layout as it is built.
        titleView = ankoView({ SiYuanSongTiHeavyTextView(it) }, 0) {
            FontSizeManager.run {
                // The text size comes from an integer resource, converted by
                // FontSizeManager.toFontSize inside fontAdaptive. All three text views follow this
                // pattern.
                fontAdaptive { textSize = FontSizeManager.toFontSize(context.integer(R.integer.top_topic_title_text_size).toFloat()) }
            }
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }

        readInfoView = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.run {
                fontAdaptive { textSize = FontSizeManager.toFontSize(context.integer(R.integer.top_topic_read_info_text_size).toFloat()) }
            }
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }.lparams {
            topMargin = dip(8)
        }

        descView = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.run {
                fontAdaptive { textSize = FontSizeManager.toFontSize(context.integer(R.integer.top_topic_desc_text_size).toFloat()) }
            }
            ellipsize = TextUtils.TruncateAt.END
            // Adds 2dp of extra space between lines and keeps the line-height multiplier at 1.
            setLineSpacing(dip(2).toFloat(), 1f)
        }.lparams {
            topMargin = dip(8)
        }
    }

    /**
     * Null sets GONE, so the header takes no space. Non-null sets VISIBLE again, which matters
     * when a hidden view is reused. The title gets a "# " prefix, so a title of Foo shows as "#
     * Foo".
     */
    fun render(data : HotTopicInfo?) {
        if (data != null) {
            visibility = View.VISIBLE
            titleView.text = "# ${data.title}"
            readInfoView.text = data.readInfo
            descView.text = data.abstract
        } else {
            visibility = View.GONE
        }
    }
}
