/*
 * A list row with a title and a container that holds a demo view while the row's data is expanded.
 * render records the position, sets the title, and then either rebuilds the container from
 * data.getExpandViewInstance or hides it. When the created view implements DemoViewInf, it is told
 * to render after it is attached.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.account.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ExpandItemView : _QMUILinearLayout {

    private val titleView: TextView
    private val demoViewContainer: FrameLayout
    /**
     * Holds the view created by the last expanded render; a collapsed render leaves it unchanged.
     */
    var expandView: View? = null
    /**
     * Position passed to the most recent render call.
     */
    var pos = 0

    constructor(context: Context) : super(context) {

        orientation = LinearLayout.VERTICAL
        setPadding(dip(20), dip(16), dip(20), dip(16))
        backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
        setUseThemeGeneralShadowElevation()

        // Added as the first child, so the title sits above the container.
        titleView = ankoView({ WRTextView(it) }, 0) {
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
            textSize = 14f
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        // Added second, 20dp below the title.
        demoViewContainer = frameLayout {
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(20)
            }
        }
    }


    fun render(data: UIListItemData, pos: Int) {
        this.pos = pos

        titleView.text = data.title
        if (data.isExpand) {
            demoViewContainer.visibility = View.VISIBLE
            // Old children are cleared first so a rebound row never holds two demo views; each
            // expanded render creates a new instance.
            demoViewContainer.removeAllViews()
            //create instance

            expandView = data.getExpandViewInstance(context)
            // When the instance is null, the container stays visible but empty.
            expandView?.let {
                demoViewContainer.addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                // render data
                if (it is DemoViewInf) {
                    // render runs after addView, so the demo view is already attached when it
                    // starts its work.
                    it.render()
                }

            }

        } else {
            // GONE takes the container out of layout, so only the title remains; its children are
            // not removed.
            demoViewContainer.visibility = View.GONE
        }
    }
}
