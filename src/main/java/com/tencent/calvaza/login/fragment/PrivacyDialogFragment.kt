/*
 * Shows a modal card that summarises the user agreement and the privacy policy, offers a link to
 * the full text of each, and ends with a cancel button and an agree button. onCreateContentView
 * builds the whole view tree with Anko-style builders, where a scrollable text area sits above a
 * fixed button row. Each link row opens its page in a web view through openWebViewExplorer. Each
 * button sends its event on mOperationSubject and then dismisses, and onDismiss completes that
 * subject. onDialogShow turns off back-press and outside-touch cancelling, so the buttons are the
 * exits offered by this code.
 */
package com.tencent.calvaza.login.fragment

import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.login.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.UnderlineTextView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.isLargeDevice
import android.view.ViewManager
import com.tencent.calvaza.ui.base.underlineTextView
import com.tencent.calvaza.ui.qmuiLinearLayout
import com.tencent.calvaza.ui.qmuiObservableScrollView
import com.tencent.calvaza.ui.wrTextView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalMargin

/**
 * The Int type argument is the type of the values sent through mOperationSubject, which here are
 * AGREE_EVENT and CANCEL_EVENT.
 */
class PrivacyDialogFragment : WRCloseDialogFragment<Int>(){
    /**
     * Returning null leaves the container without a base background, so the rounded white card
     * built in onCreateContentView provides the only visible surface and border.
     */
    override fun getContainerBackgroundDrawable(): Drawable? {
        return null
    }

    /**
     * No close button is drawn, which leaves the cancel and agree buttons in the content view as
     * the ways out.
     */
    override fun showCloseButton(): Boolean {
        return false
    }

    /**
     * Builds the intent from the host activity, passing the URL second and the title as the third
     * argument, then starts it from this fragment. requireActivity throws if the fragment is not
     * attached, so this should only run from the click handlers while the dialog is showing.
     */
    private fun openWebViewExplorer(title: String, uri: String) {
        val target = CalvaZaFragmentActivity.createIntentForNoDecodeWebView(requireActivity(), uri, title)
        startActivity(target)
    }

    override fun getContainerMaxWidth(): Int {
        // Takes two thirds of the app display width, multiplying before the integer division so
        // the fraction is not lost, then clamps the result to the 270dp to 480dp range. For
        // example, 1080 px at density 3 gives 720 px, which is raised to dip(270) = 810 px.
        val widthByScreen = UIUtil.getAppDisplayWidth(context, activity?.window)*2/3
        return widthByScreen.coerceAtLeast(dip(270))
            .coerceAtMost(dip(480))
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // Computed once and captured by every builder block below, so all paddings, margins and
        // line spacings switch together between the large and small variants.
        val isLargeDevice = isLargeDevice(resources)
        // The outer vertical layout is the card itself, with 16dp corners, a border and a white
        // fill. Its two children are the scrolling text and the button row.
        return _QMUILinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            radius = dip(16)
            borderWidth = dimen(R.dimen.button_border_width)
            borderColor = ContextCompat.getColor(context, R.color.border_color)
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            // The scroll view is wrap_content with weight 1. When the card's height is limited,
            // LinearLayout takes the shortfall from this weighted child, so the button row keeps
            // its full height and the text scrolls instead.
            QMUIObservableScrollView {
                QMUILinearLayout {
                    orientation = LinearLayout.VERTICAL
                    val padding = dip(24)
                    // Horizontal padding is 24dp on both sizes. Vertical padding is 26dp top and
                    // bottom on large devices, and 22dp top with 23dp bottom otherwise.
                    if (isLargeDevice) {
                        setPadding(padding, dip(26), padding, dip(26))
                    } else {
                        setPadding(padding, dip(22), padding, dip(23))
                    }
                    WRTextView {
                        text = "用户协议与隐私政策"
                        typeface = Typeface.DEFAULT_BOLD
                        // The title starts from 17 before toFontSize, body text from 13 and the
                        // buttons from 15. Each size is set inside fontAdaptive's block rather
                        // than assigned directly.
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(17f)
                        }
                        gravity = Gravity.CENTER_HORIZONTAL
                    }.lparams(width = matchParent, height = wrapContent)
                    WRTextView {
                        text = "欢迎你使用微信读书！请仔细阅读以下内容，并作出适当的选择:"
                        if (!isLargeDevice) {
                            // A line spacing of -1dp with a multiplier of 1.0 tightens the body
                            // lines on smaller devices. Large devices keep the default spacing.
                            setLineSpacing(-dip(1).toFloat(), 1.0f)
                        }
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = if (isLargeDevice) dip(18) else dip(16)
                    }

                    WRTextView {
                        text = "用户协议概要"
                        typeface = Typeface.DEFAULT_BOLD
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = if (isLargeDevice) dip(16) else dip(12)
                    }
                    WRTextView {
                        text = "主要包括：协议适用范围、服务内容及形式、软件使用及许可、用户信息保护、" +
                                "用户权利与义务、用户行为规范、知识产权声明、终端安全责任等。"
                        if (!isLargeDevice) {
                            setLineSpacing(-dip(1).toFloat(), 1.0f)
                        }
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                    }

                    // The whole horizontal row is the click target, so tapping either the text or
                    // the arrow opens the page. The row also carries the state background
                    // drawable.
                    QMUILinearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // One color state list is used for both the text color and the arrow tint,
                        // so the two follow the same state together.
                        val colorStateList = ContextCompat.getColorStateList(
                            context, R.color.eink_s_normal_text_color)
                        background =
                            ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                        onClick {
                            openWebViewExplorer(
                                "用户协议",
                                "https://static.example/app/user_agreement_android.html?v=1"
                            )
                        }
                        UnderlineTextView {
                            text = "点击阅读《用户协议》完整版"
                            // A single line with an end ellipsis keeps a long label from wrapping.
                            // It is cut short within the row instead, next to the arrow.
                            setSingleLine(true)
                            ellipsize = TextUtils.TruncateAt.END
                            setTextColor(colorStateList)
                            FontSizeManager.fontAdaptive(this) {
                                textSize = FontSizeManager.toFontSize(13f)
                            }
                        }
                        imageView {
                            setImageResource(R.drawable.icon_cell_arrow)
                            imageTintList = colorStateList
                        }.lparams(width = wrapContent, height = wrapContent) {
                            // The arrow sits 3dp or 2dp right of the label and is centred
                            // vertically against it.
                            leftMargin = if (isLargeDevice) dip(3) else dip(2)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = if (isLargeDevice) dip(3) else dip(4)
                    }

                    WRTextView {
                        text = "隐私政策概要"
                        typeface = Typeface.DEFAULT_BOLD
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        // This is the same large/small choice as the other margins, but written
                        // inside dip; the result is 15dp or 12dp.
                        topMargin = dip(if (isLargeDevice) 15 else 12)
                    }
                    WRTextView {
                        text = "主要说明：我们收集哪些信息；我们收集信息的用途；你所享有的权利等。"
                        if (!isLargeDevice) {
                            setLineSpacing(-dip(1).toFloat(), 1.0f)
                        }
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(13f)
                        }
                    }

                    // This is the privacy policy link row, built the same way as the agreement row
                    // above but with its own title and page.
                    QMUILinearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        val colorStateList = ContextCompat.getColorStateList(
                            context, R.color.eink_s_normal_text_color)
                        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                        onClick {
                            openWebViewExplorer(
                                "隐私政策",
                                "https://static.example/app/user_privacy.html"
                            )
                        }
                        UnderlineTextView {
                            text = "点击阅读《隐私政策》完整版"
                            setSingleLine(true)
                            ellipsize = TextUtils.TruncateAt.END
                            setTextColor(colorStateList)
                            FontSizeManager.fontAdaptive(this) {
                                textSize = FontSizeManager.toFontSize(13f)
                            }
                        }
                        imageView {
                            setImageResource(R.drawable.icon_cell_arrow)
                            imageTintList = colorStateList
                        }.lparams(width = wrapContent, height = wrapContent) {
                            leftMargin = if (isLargeDevice) dip(3) else dip(2)
                            gravity = Gravity.CENTER_VERTICAL
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        topMargin = if (isLargeDevice) dip(3) else dip(4)
                    }

                    // The inner column is sized to the scroll view's width and to its own content
                    // height.
                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                }
            }.lparams(width = matchParent, height = wrapContent) { weight = 1.0f }

            // The button row is at least 56dp tall on large devices and 52dp otherwise. A divider
            // is drawn only along its top edge, separating it from the scrolling text.
            QMUILinearLayout {
                orientation = LinearLayout.HORIZONTAL
                minimumHeight = dip(if (isLargeDevice) 56 else 52)
                onlyShowTopDivider(
                    0,
                    0,
                    dimen(R.dimen.list_divider_height),
                    ContextCompat.getColor(context, R.color.divider_100)
                )
                // Width 0 with weight 1 on both buttons splits the row into two equal halves.
                WRTextView {
                    text = "取 消"
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER
                    setTextColor(
                        ContextCompat.getColorStateList(
                            context, R.color.eink_s_normal_text_color
                        )
                    )
                    background =
                        ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(15f)
                    }
                    // The event is sent before dismiss because onDismiss completes the subject.
                    // Sending it after completion would come too late for subscribers.
                    onClick {
                        mOperationSubject.onNext(CANCEL_EVENT)
                        this@PrivacyDialogFragment.dismiss()
                    }
                }.lparams(width = 0, height = matchParent) { weight = 1.0f }
                WRTextView {
                    text = "同意并继续"
                    typeface = Typeface.DEFAULT_BOLD
                    gravity = Gravity.CENTER
                    setTextColor(
                        ContextCompat.getColorStateList(
                            context, R.color.eink_s_normal_text_color
                        )
                    )
                    background =
                        ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(15f)
                    }
                    // Agreeing follows the same order as cancelling: it emits AGREE_EVENT first
                    // and then dismisses.
                    onClick {
                        mOperationSubject.onNext(AGREE_EVENT)
                        this@PrivacyDialogFragment.dismiss()
                    }
                }.lparams(width = 0, height = matchParent) { weight = 1.0f }
            }.lparams(width = matchParent, height = wrapContent)

            // The card keeps 44dp of margin above and below it inside its container.
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                verticalMargin = dip(44)
            }
        }
    }

    companion object {
        /**
         * Host callback stored by LoginModule.init: the intent of a web page opened without URL
         * decoding (context, url, loading message). It must be set before it is read.
         */
        lateinit var createIntentForNoDecodeWebView: (context: android.content.Context, url: String, loadingMessage: String) -> android.content.Intent

        /**
         * These are the values emitted by the agree and cancel buttons respectively; a subscriber
         * can tell the two choices apart by them.
         */
        const val AGREE_EVENT = 0
        const val CANCEL_EVENT = 1
    }

    /**
     * The base show handling runs first, and then the dialog is made non-cancelable. A back press
     * or a tap outside the card will not close it.
     */
    override fun onDialogShow() {
        super.onDialogShow()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Every dismissal, whether from a button or from elsewhere, completes the subject after the
     * base dismiss handling. Subscribers therefore see the stream end even when no event was sent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOperationSubject.onCompleted()
    }
}

/*
 * Anko builders under the view names, as this dialog's layout calls them
 * (`QMUILinearLayout { ... }`): each makes the view in the parent's context, runs init on it and
 * adds it to the parent (the builders of WRAnkoView and UnderlineTextViewKt). The linear layout is
 * the DSL form (_QMUILinearLayout), so its children can take lparams.
 */

private inline fun ViewManager.QMUIObservableScrollView(init: QMUIObservableScrollView.() -> Unit): QMUIObservableScrollView =
    qmuiObservableScrollView(init)

private inline fun ViewManager.QMUILinearLayout(init: _QMUILinearLayout.() -> Unit): _QMUILinearLayout =
    qmuiLinearLayout(init)

/**
 * The init block is forwarded as a named argument to wrTextView; the other wrappers pass theirs
 * positionally.
 */
private inline fun ViewManager.WRTextView(init: WRTextView.() -> Unit): WRTextView =
    wrTextView(init = init)

private inline fun ViewManager.UnderlineTextView(init: UnderlineTextView.() -> Unit): UnderlineTextView =
    underlineTextView(init)
