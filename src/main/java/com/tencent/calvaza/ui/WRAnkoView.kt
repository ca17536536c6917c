/*
 * Provides Anko-style builder functions that create custom and QMUI views inside a parent
 * ViewManager. Each builder takes the parent's context through AnkoInternals, constructs the view,
 * runs the caller's init block on it, attaches it with AnkoInternals.addView and returns it.
 * Builders with a style parameter keep the parent's context when the value is 0 and otherwise wrap
 * it in a ContextThemeWrapper, so the view's constructor reads its attributes through that theme
 * overlay. The order of steps is the same in every builder: the view is configured by init while
 * still detached and is added to the parent only afterwards.
 */
package com.tencent.calvaza.ui

import android.view.ContextThemeWrapper
import android.view.ViewManager

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.ui.avatar.AvatarListView
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.avatar.CollapseAvatarsView
import com.tencent.calvaza.ui.avatar.PraiseAndRepostAvatarsView
import com.tencent.calvaza.ui.base.LineThroughTextView
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.qqface.WRAlphaQQFaceView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.topbar.WRImageButton

import org.jetbrains.anko.internals.AnkoInternals

/**
 * This is the plain form of the builder, with no style parameter, so the tab segment is built on
 * the parent's own context. The other builders without a style parameter follow the same four
 * steps.
 */
inline fun ViewManager.qmuiTabSegment(init: QMUITabSegment.() -> Unit): QMUITabSegment {
    // getContext reads the context of the parent ViewManager. Wrapping with theme 0 adds no theme,
    // so the view receives that context itself.
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUITabSegment(context)
    // init runs before addView, so the view is still detached from its parent while the caller
    // configures it. Any work that needs the parent or an attached view has to wait until the
    // builder returns.
    view.init()
    // Because the view is attached last, anything init has set, such as layout params it assigned,
    // is already in place when the parent receives the view.
    AnkoInternals.addView(this, view)
    // The builder returns the same instance it added, so the caller can keep a reference to it or
    // chain further calls.
    return view
}

inline fun ViewManager.ratioImageView(init: RatioImageView.() -> Unit): RatioImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = RatioImageView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * With styleRes 0 the button uses the parent's context unchanged. Any other value is taken as a
 * style resource and applied as a theme overlay, so attributes the constructor reads from the
 * theme resolve against that style.
 */
inline fun ViewManager.qmuiRoundButton(styleRes: Int = 0, init: QMUIRoundButton.() -> Unit): QMUIRoundButton {
    // The lambda only scopes the context variable and is invoked at once. The result is the same
    // as building the view directly in the function body.
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIRoundButton(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * This follows the same styleRes rule as qmuiRoundButton: 0 keeps the parent's context, and a
 * nonzero value becomes the button's theme overlay.
 */
inline fun ViewManager.qmuiAlphaButton(styleRes: Int = 0, init: QMUIAlphaButton.() -> Unit): QMUIAlphaButton {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIAlphaButton(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiWrapContentScrollView(init: QMUIWrapContentScrollView.() -> Unit): QMUIWrapContentScrollView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUIWrapContentScrollView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * For example, qmuiButton(someStyle) { } constructs QMUIButton(ContextThemeWrapper(parentContext,
 * someStyle)), while qmuiButton { } constructs QMUIButton(parentContext).
 */
inline fun ViewManager.qmuiButton(styleRes: Int = 0, init: QMUIButton.() -> Unit): QMUIButton {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIButton(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.appCompatImageView(init: AppCompatImageView.() -> Unit): AppCompatImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = AppCompatImageView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The layout container is built with the styleRes rule. Its init block runs with the new layout as
 * receiver before the layout itself is added to the parent.
 */
inline fun ViewManager.qmuiPriorityLinearLayout(styleRes: Int = 0, init: _QMUIPriorityLinearLayout.() -> Unit): _QMUIPriorityLinearLayout {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        _QMUIPriorityLinearLayout(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiRadiusImageView2(init: QMUIRadiusImageView2.() -> Unit): QMUIRadiusImageView2 {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUIRadiusImageView2(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiConstraintLayout(init: _QMUIConstraintLayout.() -> Unit): _QMUIConstraintLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _QMUIConstraintLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiFloatLayout(init: QMUIFloatLayout.() -> Unit): QMUIFloatLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUIFloatLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiAlphaLinearLayout(init: _QMUIAlphaLinearLayout.() -> Unit): _QMUIAlphaLinearLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _QMUIAlphaLinearLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The avatar view can receive a theme overlay through styleRes. With the default 0, it inherits
 * whatever theme the parent's context already carries.
 */
inline fun ViewManager.avatarView(styleRes: Int = 0, init: AvatarView.() -> Unit): AvatarView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        AvatarView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Unlike the other builders, this one takes no style argument. It always overlays
 * R.style.btn_small and presets buttonType to 8 before the caller's init runs.
 */
inline fun ViewManager.wrRoundButton(init: WRButton.() -> Unit): WRButton {
    // The btn_small overlay is applied whatever theme the parent's context carries, so the
    // button's constructor always reads that style's theme attributes.
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        WRButton(ContextThemeWrapper(context, R.style.btn_small)).apply { buttonType = 8 }
    }.invoke()
    // buttonType is assigned before init, so an init block that sets buttonType replaces the
    // preset 8. Reading buttonType inside init yields 8 unless init has changed it.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The avatar list is built on the parent's context with no overlay. Any data it shows has to be
 * supplied in init or through the returned reference.
 */
inline fun ViewManager.avatarListView(init: AvatarListView.() -> Unit): AvatarListView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = AvatarListView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiRadiusImageView(init: QMUIRadiusImageView.() -> Unit): QMUIRadiusImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUIRadiusImageView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.emptyView(init: EmptyView.() -> Unit): EmptyView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = EmptyView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiObservableScrollView(init: QMUIObservableScrollView.() -> Unit): QMUIObservableScrollView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUIObservableScrollView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The image button gets a theme overlay only when styleRes is nonzero. Its alpha behaviour comes
 * from the QMUI class itself, not from this builder.
 */
inline fun ViewManager.qmuiAlphaImageButton(styleRes: Int = 0, init: QMUIAlphaImageButton.() -> Unit): QMUIAlphaImageButton {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIAlphaImageButton(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.qmuiFrameLayout(init: _QMUIFrameLayout.() -> Unit): _QMUIFrameLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _QMUIFrameLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.praiseAndRepostAvatarsView(init: PraiseAndRepostAvatarsView.() -> Unit): PraiseAndRepostAvatarsView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = PraiseAndRepostAvatarsView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * For example, qmuiAlphaTextView(someStyle) { } builds the text view on
 * ContextThemeWrapper(parentContext, someStyle), and qmuiAlphaTextView { } builds it on the
 * parent's context.
 */
inline fun ViewManager.qmuiAlphaTextView(styleRes: Int = 0, init: QMUIAlphaTextView.() -> Unit): QMUIAlphaTextView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIAlphaTextView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The project's text view follows the same styleRes rule. Text and appearance set in init are
 * applied after the constructor has read the theme.
 */
inline fun ViewManager.wrTextView(styleRes: Int = 0, init: WRTextView.() -> Unit): WRTextView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        WRTextView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.wrRecyclerView(init: WRRecyclerView.() -> Unit): WRRecyclerView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = WRRecyclerView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * A nonzero styleRes lets the progress bar's constructor read its attributes from that style's
 * theme. The value 0 leaves the parent's theme in effect.
 */
inline fun ViewManager.qmuiProgressBar(styleRes: Int = 0, init: QMUIProgressBar.() -> Unit): QMUIProgressBar {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        QMUIProgressBar(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.wrQQFaceView(init: WRQQFaceView.() -> Unit): WRQQFaceView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = WRQQFaceView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The circular image view takes a style overlay in the same way. Its shape comes from the class
 * itself, not from this builder.
 */
inline fun ViewManager.circularImageView(styleRes: Int = 0, init: CircularImageView.() -> Unit): CircularImageView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        CircularImageView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.collapseAvatarsView(init: CollapseAvatarsView.() -> Unit): CollapseAvatarsView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = CollapseAvatarsView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.wrAlphaQQFaceView(init: WRAlphaQQFaceView.() -> Unit): WRAlphaQQFaceView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = WRAlphaQQFaceView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.lineThroughTextView(styleRes: Int = 0, init: LineThroughTextView.() -> Unit): LineThroughTextView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = LineThroughTextView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The linear layout is built on the parent's context. Its init block runs with the layout as
 * receiver before the layout joins the parent.
 */
inline fun ViewManager.qmuiLinearLayout(init: _QMUILinearLayout.() -> Unit): _QMUILinearLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = _QMUILinearLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.wrImageButton(init: WRImageButton.() -> Unit): WRImageButton {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = WRImageButton(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The emoji text view receives a ContextThemeWrapper only for a nonzero styleRes. The value 0
 * passes the parent's context through unchanged.
 */
inline fun ViewManager.emojiconTextView(styleRes: Int = 0, init: EmojiconTextView.() -> Unit): EmojiconTextView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        EmojiconTextView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The state-list image view follows the same rule: 0 keeps the parent's context, and any other
 * value is applied as a theme overlay before construction.
 */
inline fun ViewManager.wrStateListImageView(styleRes: Int = 0, init: WRStateListImageView.() -> Unit): WRStateListImageView {
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        WRStateListImageView(if (styleRes == 0) context else ContextThemeWrapper(context, styleRes))
    }.invoke()
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Unlike wrRoundButton, this presets neither a theme nor a buttonType. With style 0 the button
 * gets only what the parent's context and init give it.
 */
inline fun ViewManager.wrButton(style: Int = 0, init: WRButton.() -> Unit): WRButton {
    // A nonzero style becomes the button's theme overlay. This is the same rule the styleRes
    // builders use, under a different parameter name.
    val view = {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        WRButton(if (style == 0) context else ContextThemeWrapper(context, style))
    }.invoke()
    // init runs after the constructor, so any value it sets on the button replaces the value the
    // constructor took from the theme overlay.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
