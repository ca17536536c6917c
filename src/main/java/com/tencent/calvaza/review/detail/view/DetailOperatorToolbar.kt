/*
 * Inflates a bar with repost, praise and comment buttons into this LinearLayout on a white
 * background, and forwards each button's click to a nullable callback. The bound child views are
 * first used right after the inflate call in a constructor. Each of the three constructors repeats
 * the same setup, so any change must be applied to all three.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.bindView

@StabilityInferred(parameters = 0)
open class DetailOperatorToolbar : _QMUILinearLayout {
    /**
     * These views are bound by id from the inflated review_detail_avarage_operator layout, and the
     * constructors touch them only after inflating it.
     */
    val repostContainer : LinearLayout by bindView(R.id.review_detail_repost_btn_container)
    val repostIcon: ImageView by bindView(R.id.review_detail_repost_img)
    val repostCountTv : TextView by bindView(R.id.review_detail_repost_operator_tv)

    val praiseContainer : LinearLayout by bindView(R.id.review_detail_praise_btn_container)
    val praiseIcon: ImageView by bindView(R.id.review_detail_praise_img)
    val praiseCountTv : TextView by bindView(R.id.review_detail_praise_tv)

    val commentContainer : LinearLayout by bindView(R.id.review_detail_comment_btn_container)
    val commentCount : TextView by bindView(R.id.review_detail_comment_tv)

    /**
     * Each listener reads its callback when a click arrives, not when the listener is set, so the
     * callbacks may be assigned at any time after construction. While a callback is null, a click
     * on its button does nothing.
     */
    var onRepostClick : ((View) -> Unit) ?= null

    var onPraiseClick : ((View) -> Unit) ?= null

    var onCommentClick : ((View) -> Unit) ?= null

    /**
     * Uses this.context, the view's own context after super.
     */
    constructor(context: Context) : super(context) {
        setBackgroundColor(ContextCompat.getColor(this.context, com.tencent.calvaza.qr.R.color.config_color_white))
        // Inflating with this as the root attaches the layout's views as children of the toolbar,
        // which the container bindings used below rely on.
        LayoutInflater.from(this.context).inflate(R.layout.review_detail_avarage_operator, this)
        // Each container gets an AntiTrembleClickListener that invokes the matching callback with
        // the clicked view and returns false.
        repostContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onRepostClick?.invoke(view)
                return false
            }
        })
        praiseContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onPraiseClick?.invoke(view)
                return false
            }
        })
        commentContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onCommentClick?.invoke(view)
                return false
            }
        })
    }

    /**
     * This constructor serves views declared in XML. attrs goes to the superclass, then the
     * background, inflation and listener setup repeat as in the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        LayoutInflater.from(context).inflate(R.layout.review_detail_avarage_operator, this)
        repostContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onRepostClick?.invoke(view)
                return false
            }
        })
        praiseContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onPraiseClick?.invoke(view)
                return false
            }
        })
        commentContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onCommentClick?.invoke(view)
                return false
            }
        })
    }

    /**
     * The same setup runs again with an explicit default style attribute. The background, the
     * inflated layout and the three click forwards match the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        LayoutInflater.from(context).inflate(R.layout.review_detail_avarage_operator, this)
        repostContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onRepostClick?.invoke(view)
                return false
            }
        })
        praiseContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onPraiseClick?.invoke(view)
                return false
            }
        })
        commentContainer.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                onCommentClick?.invoke(view)
                return false
            }
        })
    }
}
