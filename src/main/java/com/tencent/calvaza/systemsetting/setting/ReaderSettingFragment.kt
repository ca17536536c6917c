/*
 * Builds a reading-settings screen with a top bar, a scroll view holding one "tap left to go to
 * the next page" switch, and a bottom bar with back and paging buttons. A switch click writes the
 * value to the local account setting manager, reports an on or off log event, then sends the same
 * value to the account service as a config update. render copies the stored setting back into the
 * switch. The switch view is only assigned while building the view, so render must not run before
 * onCreateView.
 */
package com.tencent.calvaza.systemsetting.setting

import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.view.SwitchSettingItemView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import rx.Observable

@StabilityInferred(parameters = 0)
class ReaderSettingFragment: CalvaZaFragment() {

    /**
     * Accessing this before onCreateView assigns it throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var turnPageItemView: SwitchSettingItemView

    override fun onCreateView(): View {
        return _QMUIConstraintLayout(context).apply {
            // The bottom bar's id is made up front because the scroll view, created before the
            // bar, must constrain its bottom to it.
            val bottomBarId = QMUIViewHelper.generateViewId()
            val titleBar = ankoView({ TopBarLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setTitle("阅读")
            }.lparams(width = matchParent, height = wrapContent) {
                topToTop = constraintParentId
            }
            val scrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
                linearLayout {
                    orientation = LinearLayout.VERTICAL

                    turnPageItemView = ankoView({ SwitchSettingItemView(it) }, 0) {
                        titleView.text = "点击左侧翻到下一页"
                        (titleView.layoutParams as ConstraintLayout.LayoutParams).alignParentVer()
                        subTitleView?.visibility = View.GONE
                        // isChecked is read when the click is handled, and that same value goes to
                        // both the local manager and the remote config.
                        onSwitchClick = {
                            val accountSettingManager = ServiceHolder.accountSettingManager
                            accountSettingManager.readerTapLeft = isChecked
                            if(isChecked) {
                                KVLog.EInkLauncher.Me_Preference_Touch_Left_To_Next_Switch_On.report()
                            } else {
                                KVLog.EInkLauncher.Me_Preference_Touch_Left_To_Next_Switch_Off.report()
                            }
                            val accountConfig = ServiceHolder.accountService().createAccountSet()
                            accountConfig.readerTapLeft = isChecked
                            ServiceHolder.accountService()
                                .updateConfigs(accountConfig)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext{Observable.empty()}
                                .subscribe()
                        }
                        hideBottomDivider()
                    }.lparams(width = matchParent, height = wrapContent)
                }
            }.lparams(width = matchParent, height = wrapContent) {
                // Zero bias pins the scroll view to the top bar when its content is shorter than
                // the space between the two bars.
                verticalBias = 0f
                topToBottom = titleBar.id
                bottomToTop = bottomBarId
                // With wrap-content height, this keeps the scroll view from growing past the
                // bottom bar, so long content scrolls instead of being hidden.
                constrainedHeight = true
            }
            ankoView({ BottomBar(it) }, 0) {
                id = bottomBarId
                addButton(
                    BottomBarButton.generateBackButton(context) {
                        this@ReaderSettingFragment.popBackStack()
                    },
                    BottomBar.BottomBarButtonPosition.Left
                )
                // The scroll view is passed in so the paging buttons are tied to it.
                addPagingButtonToScrollView(scrollView)
            }.lparams(width = matchParent, height = wrapContent) {
                bottomToBottom = constraintParentId
            }

            TopBarShadowHelper.init(titleBar, scrollView)
        }
    }

    override fun render(refreshState: Int) {
        val accountSettingManager = ServiceHolder.accountSettingManager
        turnPageItemView.isChecked = accountSettingManager.readerTapLeft
    }
}
