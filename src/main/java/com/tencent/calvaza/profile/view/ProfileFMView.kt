/*
 * Shows an audio column as a padded, vertically centred row with a title, an optional description
 * and a line of counts. The constructor inflates the layout and sets padding, background and
 * gravity once. render can then be called again for each AudioColumn: it rewrites every text and
 * the description's visibility, so no earlier column's content stays on screen.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.j
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil
import d.c.b.a.m

class ProfileFMView(context: Context): QMUILinearLayout(context) {

    private val mTitleView: WRQQFaceView by bindView(R.id.fm_title)
    private val mDescView: WRQQFaceView by bindView(R.id.fm_desc)
    private val mSocialInfoView: TextView by bindView(R.id.fm_social_info)

    init{
        // Passing this as the root attaches the inflated children to this layout, and the bound
        // title, description and count views are looked up among those children.
        LayoutInflater.from(context).inflate(R.layout.profile_fm_layout, this)

        val padding = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        background = j.b(context, context.theme, com.tencent.calvaza.ui.R.attr.qmui_skin_support_s_list_item_bg_2)
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER_VERTICAL
    }

    fun render(audioColumn: AudioColumn) {
        mTitleView.text = String.format(resources.getString(R.string.profile_fm_desc), audioColumn.columnName)
        val description = audioColumn.description
        // Both branches set the visibility. If a column without a description is followed by one
        // that has a description, the view is shown again.
        if(m.a(description)) {
            mDescView.visibility = View.GONE
        }else {
            mDescView.visibility = View.VISIBLE
            mDescView.text = description
        }

        // Type 0 uses the personal-column format, which takes three arguments: the audio count,
        // then the listen and like counts. Every other type uses a format that takes only the
        // listen and like counts.
        if(audioColumn.type == 0){
            val format = resources.getString(R.string.profile_fm_info_social_info_for_personal_column)
            mSocialInfoView.text = String.format(format, audioColumn.audioCount, WRUIUtil.formatNumberToTenThousand(audioColumn.listenCount), WRUIUtil.formatNumberToTenThousand(audioColumn.likeCount))
        }else{
            val format = resources.getString(R.string.profile_fm_info_social_info)
            mSocialInfoView.text = String.format(format, WRUIUtil.formatNumberToTenThousand(audioColumn.listenCount), WRUIUtil.formatNumberToTenThousand(audioColumn.likeCount))
        }
    }

}
