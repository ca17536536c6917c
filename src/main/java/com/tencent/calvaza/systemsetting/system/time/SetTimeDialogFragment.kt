/*
 * Builds a dialog that shows the current clock time and lets the user pick an hour and minute,
 * then sets the system clock to that time of day. onCreateContentView assembles three stacked
 * sections in code: a header whose time label is filled by render, two TimeSelectView pickers
 * seeded from Calendar, and a cancel/confirm action row. The fields currentTimeText, hour and
 * minute are captured while the views are built and read later by render and the confirm handler.
 * While the dialog is shown the fragment is bound as a TimeRefreshWatcher, so each refreshTime
 * call re-renders the header label.
 */
package com.tencent.calvaza.systemsetting.system.time

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.view.TimeSelectView
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.dialog.DialogActionContainer
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView
import com.tencent.calvaza.util.DateUtil

import java.util.Calendar
import java.util.Date

import moai.core.watcher.Watchers

import org.jetbrains.anko.setVerticalMargin

/**
 * Implements TimeRefreshWatcher so that time-refresh broadcasts sent through Watchers reach
 * refreshTime while the fragment is bound.
 */
class SetTimeDialogFragment : WRCloseDialogFragment<Long>(), TimeRefreshWatcher {
    /**
     * These lateinit fields are assigned inside the view-building apply blocks; reading them
     * before onCreateContentView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var currentTimeText: TextView
    private lateinit var hour: TimeSelectView
    private lateinit var minute: TimeSelectView

    /**
     * Formats the wall-clock time at the moment of the call as hours and minutes; it is a
     * snapshot, so the label only changes when render runs again via refreshTime.
     */
    private fun render() {
        currentTimeText.text = DateUtil.getFormat_HHmm(Date())
    }

    /**
     * Caps the dialog container at 320 dp, converted to pixels for the current density.
     */
    override fun getContainerMaxWidth(): Int = dip(320)

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val constraintLayout = _QMUIConstraintLayout(requireContext()).apply {
            setBorderColor(ContextCompat.getColor(requireContext(), com.tencent.qbar.R.color.border_color))
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.border_width))
            setRadius(dimen(R.dimen.dialog_content_radius))
            layoutParams = ViewGroup.LayoutParams(
                matchParent, wrapContent
            )
        }

        // Ids are generated up front because sections constrain to siblings not yet added: the
        // header's bottom references timeSelectTopId and the picker section's bottom references
        // actionContainerId.
        val constraintId = QMUIViewHelper.generateViewId()
        val timeSelectTopId = QMUIViewHelper.generateViewId()
        val actionContainerId = QMUIViewHelper.generateViewId()

        constraintLayout.addView(
            _QMUIConstraintLayout(
                constraintLayout.context
            ).apply {
                id = constraintId
                setPadding(dip(20), dip(16), 0, dip(14))
                val title = WRTextView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(14f)
                    }
                    text = "当前时间"
                    typeface = Typeface.DEFAULT_BOLD
                }
                addView(title)

                addView(
                    DinBoldTextView(context).apply {
                        id = QMUIViewHelper.generateViewId()
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(24f)
                        }
                        // The field must be assigned before render() on the next line, since
                        // render writes through currentTimeText.
                        currentTimeText = this
                        render()
                    },
                    ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        topToBottom = title.id
                        topMargin = dip(3)
                    }
                )

                // Draws only a bottom divider under the header, separating it from the pickers.
                onlyShowBottomDivider(
                    0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                )
            },
            ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                // Header sits between the parent top and the picker section; constrainedHeight
                // keeps its wrap_content height within those constraints.
                topToTop = constraintParentId
                bottomToTop = timeSelectTopId
                constrainedHeight = true
            }
        )

        constraintLayout.addView(
            _QMUIConstraintLayout(
                constraintLayout.context
            ).apply {
                id = timeSelectTopId
                val timeChainHourId = QMUIViewHelper.generateViewId()
                val minutesId = QMUIViewHelper.generateViewId()
                addView(
                    TimeSelectView(context).apply {
                        id = timeChainHourId
                        mathBase = 24
                        // Publishing the view as hour lets the confirm handler read the chosen
                        // value; the picker starts at HOUR_OF_DAY, which runs 0 to 23, in line
                        // with base 24.
                        hour = this
                        time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    },
                    ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                        // Hour and minute pickers form a packed horizontal chain, so they stay
                        // grouped in the row with a 55 dp gap between them.
                        leftToLeft = constraintParentId
                        rightToLeft = minutesId
                        rightMargin = dip(55)
                        horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }
                )

                addView(DinBoldTextView(context).apply {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(24f)
                    }
                    text = ":"
                }, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    alignParent4()
                    bottomMargin = dip(6)
                })

                addView(TimeSelectView(context).apply {
                    id = minutesId
                    mathBase = 60
                    minute = this
                    // Minute starts at Calendar.MINUTE, which runs 0 to 59, in line with base 60.
                    time = Calendar.getInstance().get(Calendar.MINUTE)
                }, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                    rightToRight = constraintParentId
                    leftToRight = timeChainHourId
                    horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                })
            }, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                setVerticalMargin(constraintLayout.dip(27))
                topToBottom = constraintId
                bottomToTop = actionContainerId
                constrainedHeight = true
            }
        )

        constraintLayout.addView(
            DialogActionContainer(constraintLayout.context).apply {
                id = actionContainerId
                addButton(DialogActionContainer.createSingleLineButton(context).apply {
                    text = resources.getString(R.string.cancel)
                    // Cancel dismisses without touching the clock.
                    setOnClickListener {
                        dismiss()
                    }
                })

                addButton(DialogActionContainer.createSingleLineButton(context).apply {
                    text = resources.getString(R.string.confirm)
                    setOnClickListener {
                        KVLog.EInkLauncher.Me_Preference_Date_and_Time_Change.report()
                        // Example: picking 9 and 30 adds 9*3600*1000 = 32,400,000 ms and
                        // 30*60*1000 = 1,800,000 ms to the base taken from DateUtil.today, plus
                        // the milliseconds already elapsed in the current minute, e.g. 15,000 if
                        // the clock reads 15 s past the minute.
                        val now = DateUtil.today.time
                        // 以今天零点为基准加上所选时分，并保留当前这一分钟内已过去的毫秒数
                        val timeInMillis = now.time +
                                hour.time * 3600 * 1000 +
                                minute.time * 60 * 1000 +
                                (System.currentTimeMillis() % 60000)
                        // The clock change is requested first; the refresh below is posted on the
                        // clicked view to run 100 ms later, calling DateUtil.dateChanged before
                        // notifying every bound TimeRefreshWatcher.
                        SFB.timeHelper.changeSystemTime(timeInMillis)
                        it.postDelayed({
                            DateUtil.dateChanged()
                            moai.core.watcher.Watchers.of(TimeRefreshWatcher::class.java).refreshTime()
                        }, 100)

                        // dismiss runs immediately, before the posted refresh fires.
                        dismiss()
                    }
                })
            },
            ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToBottom = timeSelectTopId
                bottomToBottom = timeSelectTopId
                constrainedHeight = true
            }
        )
        return constraintLayout
    }

    /**
     * Binding after super.onDialogShow registers the fragment for time refreshes only once the
     * dialog is shown; onDismiss undoes it.
     */
    override fun onDialogShow() {
        super.onDialogShow()
        Watchers.bind(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Unbinding before super.onDismiss stops further refreshTime calls from reaching this
        // fragment once dismissal starts.
        Watchers.unbind(this)
        super.onDismiss(dialog)
    }

    /**
     * Called through Watchers for each time refresh while bound; it re-renders the header clock
     * from the current time.
     */
    override fun refreshTime() {
        render()
    }
}
