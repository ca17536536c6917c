/*
 * Builds a bottom sheet that tells the user a member resource is on trial and offers to continue
 * or upgrade. The setters store the resource name, title typeface, trial duration and two click
 * callbacks, and onCreateContentView reads them when the sheet's content is created. Each setter
 * returns the builder for chaining, so values must be set before the content view is built.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBaseBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper

/**
 * 会员资源试用弹窗。
 */
class MemberResourceTrialBottomSheetBuilder(private val context: Context) : QMUIBottomSheetBaseBuilder<MemberResourceTrialBottomSheetBuilder>(context) {

    /**
     * Stays empty until a setResourceName overload is called, so by default the title is formatted
     * with an empty name.
     */
    private var mResourceName: String = ""
    private var mTitleTypeface: Typeface? = null
    /**
     * Used as the format argument of the tips string, and stays 1 if setTrialDuration is never
     * called.
     */
    private var mTrialDuration: Int = 1
    private var mOnContinueClickListener: (() -> Unit)? = null
    private var mOnUpgradeClickListener: (() -> Unit)? = null

    override fun onCreateContentView(bottomSheet: QMUIBottomSheet, rootLayout: QMUIBottomSheetRootLayout, context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.reader_fonttype_trial_pane, rootLayout, false)

        // 设置标题和描述
        view.findViewById<TextView>(R.id.reader_fonttype_trial_title).apply {
            val title = context.getString(R.string.memberCard_resource_trial_title, mResourceName)
            text = title
            // A typeface from the caller keeps font padding, while the fallback bold serif font
            // from FontRepo is used with font padding turned off.
            mTitleTypeface?.let {
                typeface = it
                includeFontPadding = true
            } ?: run {
                typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
                includeFontPadding = false
            }
        }

        view.findViewById<TextView>(R.id.reader_fonttype_trial_desc)
                .text = context.getString(R.string.memberCard_resource_trial_tips, mTrialDuration)


        // 继续试用
        view.findViewById<View>(R.id.reader_fonttype_trial_continue).setOnClickListener {
            mOnContinueClickListener?.invoke()
            // The sheet is dismissed whether or not a continue callback was set, and the callback
            // runs before the dismissal.
            bottomSheet.dismissForEPaper()
        }

        // 升级会员
        view.findViewById<View>(R.id.reader_fonttype_trial_upgrade).setOnClickListener {
            mOnUpgradeClickListener?.invoke()
            bottomSheet.dismissForEPaper()
        }
        return view
    }

    fun setResourceName(name: String): MemberResourceTrialBottomSheetBuilder {
        mResourceName = name
        return this
    }

    fun setResourceName(@StringRes resId: Int): MemberResourceTrialBottomSheetBuilder {
        // The string is looked up with the builder's context right away, so the name is fixed when
        // this is called.
        mResourceName = context.getString(resId)
        return this
    }

    /**
     * Passing null brings back the default FontRepo font for the title.
     */
    fun setTitleTypeface(typeface: Typeface?): MemberResourceTrialBottomSheetBuilder {
        mTitleTypeface = typeface
        return this
    }

    fun setTrialDuration(duration: Int): MemberResourceTrialBottomSheetBuilder {
        mTrialDuration = duration
        return this
    }

    fun setOnContinueClickListener(listener: () -> Unit): MemberResourceTrialBottomSheetBuilder {
        mOnContinueClickListener = listener
        return this
    }

    fun setOnUpgradeClickListener(listener: () -> Unit): MemberResourceTrialBottomSheetBuilder {
        mOnUpgradeClickListener = listener
        return this
    }
}
