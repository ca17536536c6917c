/*
 * Builds a settings screen for date, time and time zone, with a switch for network-provided time.
 * onCreateView lays out a top bar, a scroll view and a bottom bar. The scroll view holds the
 * switch row and three setting rows. render fills each row's subtitle from the current clock and
 * default time zone. It then sets the switch icon and row enablement from SFB.timeHelper. Tapping
 * the switch flips that setting and, after a short delay, calls refreshTime on every registered
 * TimeRefreshWatcher; this fragment's own refreshTime just calls render again.
 */
package com.tencent.calvaza.systemsetting.system.time

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.qbar.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.view.SettingItemView
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.DateUtil
import java.util.Date
import java.util.TimeZone
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import rx.Observable

class TimeSettingFragment : CalvaZaFragment(), TimeRefreshWatcher {
    /**
     * These lateinit fields are assigned only inside onCreateView, so render must not run before
     * the view is built or it throws on first access.
     */
    private lateinit var dateView: SettingItemView
    private lateinit var timeView: SettingItemView
    private lateinit var timeZoneView: SettingItemView
    private lateinit var switch: ImageView

    override fun onCreateView(): View {
        return _QMUIConstraintLayout(context).apply {
            // The id is created before the BottomBar exists so the scroll view can constrain its
            // bottom to it; the same id is assigned to the bar further down.
            val scrollViewId = QMUIViewHelper.generateViewId()
            val topBarLayout = ankoView({ TopBarLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setTitle("日期与时间")
            }.lparams(matchParent, wrapContent) {
                topToTop = constraintParentId
            }
            val scrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    ankoView({ _QMUIConstraintLayout(it) }, 0) {
                        ankoView({ WRTextView(it) }, 0) {
                            text = "使用网络提供的时间"
                            textColor = ContextCompat.getColor(context, R.color.black)
                            FontSizeManager.fontAdaptive(this) {
                                textSize = FontSizeManager.toFontSize(17f)
                            }
                            typeface = Typeface.DEFAULT_BOLD
                        }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                            leftToLeft = constraintParentId
                            alignParentVer()
                        }
                        switch = imageView {
                            onClick(1000) {
                                // The log reports the state being switched to: if auto time is
                                // currently on, this tap turns it off.
                                if (SFB.timeHelper.isAutoTimeEnabled()) {
                                    KVLog.EInkLauncher.Me_Preference_Date_and_Time_Switch_Off.report()
                                } else {
                                    KVLog.EInkLauncher.Me_Preference_Date_and_Time_Switch_On.report()
                                }
                                // Reads the current value again and writes its negation, so the
                                // toggle always follows the helper's state rather than the icon.
                                SFB.timeHelper.setAutoTimeEnabled(!SFB.timeHelper.isAutoTimeEnabled())
                                // The refresh is posted 100 ms later on the clicked view.
                                // DateUtil.dateChanged runs before the watcher broadcast, so
                                // watchers see whatever it updates.
                                it.postDelayed({
                                    DateUtil.dateChanged()
                                    Watchers.of(TimeRefreshWatcher::class.java).refreshTime()
                                }, 100L)
                            }
                        }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                            alignParentVer()
                            rightToRight = constraintParentId
                        }
                        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                        // The single 20dp value serves as both the horizontal padding and the left
                        // and right insets of the bottom divider.
                        context.dip(20).let {
                            setPadding(it, 0, it, 0)
                            onlyShowBottomDivider(it, it, dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
                        }
                    }.lparams(matchParent, dip(88))

                    dateView = ankoView({ SettingItemView(it) }, 0) {
                        titleView.text = "日期"
                        // The dialog is shown as an Observable. subscribe() has no handlers, so
                        // the onErrorResumeNext below turns any error into an empty completion
                        // instead of an unhandled error.
                        onClick {
                            // Dialog errors are swallowed
                            CalendarDialogFragment().show(requireActivity())
                                    .onErrorResumeNext {
                                        Observable.empty()
                                    }
                                    .subscribe()
                        }
                    }.lparams(matchParent, wrapContent)

                    timeView = ankoView({ SettingItemView(it) }, 0) {
                        titleView.text = "时间"
                        onClick {
                            SetTimeDialogFragment().show(requireActivity())
                                    .onErrorResumeNext {
                                        Observable.empty()
                                    }
                                    .subscribe()
                        }
                    }.lparams(matchParent, wrapContent)

                    // The time zone row opens a full fragment rather than a dialog. As the last
                    // row, it hides its bottom divider.
                    timeZoneView = ankoView({ SettingItemView(it) }, 0) {
                        titleView.text = "时区"
                        onClick {
                            startFragment(TimeZoneSelectFragment())
                        }
                        hideBottomDivider()
                    }.lparams(matchParent, wrapContent)
                }
            }.lparams(matchParent, wrapContent) {
                // With constrainedHeight and a bias of 0, the scroll view sits right under the top
                // bar and grows with its content. Its height is capped at the space above the
                // bottom bar, so short content stays at the top instead of centring.
                verticalBias = 0f
                topToBottom = topBarLayout.id
                bottomToTop = scrollViewId
                constrainedHeight = true
            }

            ankoView({ BottomBar(it) }, 0) {
                id = scrollViewId
                addButton(BottomBarButton.generateBackButton(context) {
                    popBackStack()
                }, BottomBar.BottomBarButtonPosition.Left)
                // Paging buttons are bound to the scroll view created above, which is why the bar
                // is built after it.
                addPagingButtonToScrollView(scrollView)
            }.lparams(matchParent, com.qmuiteam.qmui.kotlin.wrapContent) {
                bottomToBottom = constraintParentId
            }
            // Both views are passed so the top bar's shadow can follow the scroll position.
            TopBarShadowHelper.init(topBarLayout, scrollView)
        }
    }

    /**
     * index is not used. Each call reformats the current Date, so subtitles show the time at
     * render, not a live clock. For example, with auto time enabled the switch shows the "on" icon
     * and all three rows are disabled.
     */
    override fun render(index: Int) {
        dateView.subTitleView.text = DateUtil.getFormat_yyyyMd_slash(Date())
        timeView.subTitleView.text = DateUtil.getFormat_HHmm(Date())
        timeZoneView.subTitleView.text = TimeZoneSelectFragment.formatDisplayName(TimeZone.getDefault())
        // When the network supplies the time, manual date, time and zone edits are blocked by
        // disabling their rows; turning it off re-enables all three.
        if (SFB.timeHelper.isAutoTimeEnabled()) {
            switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(switch.context, R.drawable.icon_general_switch_on))
            dateView.isEnabled = false
            timeView.isEnabled = false
            timeZoneView.isEnabled = false
        } else {
            switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(switch.context, R.drawable.icon_general_switch_off))
            dateView.isEnabled = true
            timeView.isEnabled = true
            timeZoneView.isEnabled = true
        }
    }

    /**
     * Called through the TimeRefreshWatcher broadcast. It re-renders with index 0, which render
     * ignores.
     */
    override fun refreshTime() {
        render(0)
    }

}
