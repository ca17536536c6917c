/*
 * Builds a settings screen showing whether article syncing is authorized, with a single button
 * that either starts authorization through a QR dialog or, after a confirmation dialog, stops
 * syncing. onCreateView lays out a scrolling column (title, two numbered notes, the grant button)
 * above a bottom bar, and render fills in the texts and click handler from two flags.
 * initDataSource forces an authorization sync in the background and re-renders on each emitted
 * item. updateConfig flips a flag locally at once and sends it to the server without waiting, so
 * the render it triggers already sees the new value.
 */
package com.tencent.calvaza.systemsetting.setting

import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.login.fragment.QRAuthDialogFragment
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.view.ImageTextButton
import com.tencent.calvaza.systemsetting.view.NumberedTextView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class MPSettingFragment : CalvaZaFragment() {
    private lateinit var titleTextView: AppCompatTextView
    private lateinit var mpGrantButton: ImageTextButton

    /**
     * Inverts the flag read by get and writes the result into the current account set and into a
     * freshly created set. Only the fresh set is sent through updateConfigs. Failures are
     * swallowed, so the local value stays flipped even if the server call fails. Example:
     * mpBookGranted true becomes false, and render(0) then takes the not-synced branch.
     */
    private fun updateConfig(
        view: View,
        get: AccountSetsInterface.() -> Boolean,
        set: AccountSetsInterface.(Boolean) -> Unit,
    ) {
        // The update request runs asynchronously, so the view is re-enabled below before that
        // request completes.
        view.isEnabled = false
        val accountSet = ServiceHolder.accountService().accountSet
        val mpGranted = !get(accountSet)
        accountSet.set(mpGranted)
        // The fresh set has only the flag applied here before it is sent.
        ServiceHolder.accountService().createAccountSet().let { newAccountSet ->
            newAccountSet.set(mpGranted)
            // errors are ignored
            ServiceHolder.accountService()
                .updateConfigs(newAccountSet)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
        view.isEnabled = true
        render(0)
    }

    override fun initDataSource() {
        // bindToLifecycle drops results arriving after the fragment's lifecycle ends. Results are
        // observed on the main thread because render touches views. On error the stream completes
        // empty, so render is not called and the screen keeps its previous state.
        ServiceHolder.loginService().forceSyncWeChatAuth()
            .subscribeOn(WRSchedulers.background())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { Observable.empty() }
            .subscribe({
                render(0)
            }, {}, {})
    }

    override fun onCreateView(): View = _QMUIConstraintLayout(context).apply {
        // The id is generated before the scroll view is built, so the scroll view can constrain
        // its bottom to the bar before the bar exists.
        val bottomId = QMUIViewHelper.generateViewId()
        val scrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                val paddingHor = dimen(R.dimen.mp_setting_padding_hor)
                setPadding(paddingHor, 0, paddingHor, 0)
                // This assignment, and the one to mpGrantButton, must happen before render runs,
                // or the lateinit fields throw on access.
                titleTextView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(24F)
                    }
                }.lparams {
                    topMargin = dip(40)
                }

                ankoView({ NumberedTextView(it) }, 0) {
                    setNumber(1)
                    setMessage("授权后，微信读书将同步微信收藏、浮窗中的文章。")
                }.lparams(width = matchParent) {
                    topMargin = dip(32)
                }
                ankoView({ NumberedTextView(it) }, 0) {
                    setNumber(2)
                    setMessage("授权有效期为30天；授权过期或重新登录后，需要重新授权。")
                }.lparams(width = matchParent) {
                    topMargin = dip(16)
                }

                mpGrantButton = ankoView({ ImageTextButton(it) }, 0) {
                    // The button stays disabled until render has set its text and click handler.
                    isEnabled = false
                    setPadding(0, 0, 0, 0)
                    minHeight = dimen(R.dimen.mp_grant_button_min_height)
                    minWidth = dimen(R.dimen.mp_grant_button_min_width)
                    val icon = Drawables.getDrawable(
                        imageView.context, R.drawable.icon_discover_wechat, android.R.color.white
                    )
                    val iconNormal = Drawables.getDrawable(imageView.context, R.drawable.icon_discover_wechat)!!
                    // mutate keeps the alpha change from leaking into other drawables loaded from
                    // the same resource. The alpha is 255 * 0.5 = 127.5, which roundToInt turns
                    // into 128.
                    val iconDisabled = Drawables.getDrawable(imageView.context, R.drawable.icon_discover_wechat)!!.mutate().also {
                        it.alpha = (255 * 0.5).roundToInt()
                    }

                    // A StateListDrawable uses the first matching entry. Because the disabled
                    // entry comes first, a pressed but disabled button still shows the dimmed
                    // icon. The empty state array acts as the fallback.
                    val state = StateListDrawable()
                    state.addState(intArrayOf(-android.R.attr.state_enabled), iconDisabled)
                    state.addState(intArrayOf(android.R.attr.state_pressed), icon)
                    state.addState(intArrayOf(), iconNormal)
                    imageView.setImageDrawable(state)

                    textView.apply {
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(15F)
                        }
                        typeface = FontRepo.getTypefaceIfReady("source_han_sans_cn_regular-Heavy.otf")
                    }
                }.lparams {
                    topMargin = dip(40)
                }
            }
        }.lparams(width = matchParent, height = wrapContent) {
            // With both top and bottom constraints, a bias of 0 keeps the content top-aligned.
            // constrainedHeight limits the scroll view to the space above the bar, so long content
            // scrolls instead of overlapping it.
            verticalBias = 0F
            topToTop = constraintParentId
            bottomToTop = bottomId
            constrainedHeight = true
        }

        ankoView({ BottomBar(it) }, 0) {
            id = bottomId
            addButton(
                BottomBarButton.generateBackButton(context) {
                    popBackStack()
                },
                BottomBar.BottomBarButtonPosition.Left
            )
            // Page buttons on the bar scroll the scroll view built above.
            addPagingButtonToScrollView(scrollView)
        }.lparams(width = matchParent, height = wrapContent) {
            bottomToBottom = constraintParentId
        }
    }

    /**
     * The synced branch needs both the account-set flag and the accountSettingManager flag; if
     * either is false, the unsynced branch runs. The param value is not used.
     */
    override fun render(param: Int) {
        if (ServiceHolder.accountService().accountSet.mpBookGranted &&
            ServiceHolder.accountSettingManager.isWeChatMpGranted) {
            titleTextView.text = "微信公众号文章已同步"
            mpGrantButton.apply {
                textView.text = "停止同步"
                // imageView is nullable here, so the icon is only hidden when one exists.
                imageView?.visibility = View.GONE

                onClick { view ->
                    KVLog.EInkLauncher.Me_Settings_Mp_Article_Stop_Authorization_Touch.report()
                    QMUIDialog.MessageDialogBuilder(this@MPSettingFragment.context)
                        .setTitle("停止同步后，将不能阅读微信收藏、浮窗中的文章")
                        .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .addAction("停止同步", { dialog, _ ->
                            dialog.dismiss()
                            KVLog.EInkLauncher.Me_Settings_Mp_Article_Confirm_Stop_Authorization_Touch.report()
                            // Only mpBookGranted is flipped, from true to false in this branch.
                            // The accountSettingManager flag is left as is.
                            updateConfig(view, get = { mpBookGranted }, set = { mpBookGranted = it })
                        })
                        .create()
                        .showForEPaper()
                }
            }
        } else {
            titleTextView.text = "微信公众号文章未同步"
            mpGrantButton.apply {
                textView.text = "授权同步"
                imageView?.visibility = View.VISIBLE

                onClick {
                    KVLog.EInkLauncher.Me_Settings_Mp_Article_Get_Authorization_Touch.report()
                    val fragment = QRAuthDialogFragment()
                    // The screen re-renders only when the dialog emits a LoginInfo; any other
                    // result leaves it unchanged.
                    fragment.show(requireActivity()).subscribe {
                        if (it is LoginInfo) {
                            render(0)
                        }
                    }
                }
            }
        }
        // The button is enabled in both branches, after its handler is in place.
        mpGrantButton.isEnabled = true
    }
}
