/*
 * Builds an auto-read settings panel. A white content area is pinned to the bottom and a
 * transparent mask fills the space above it. The content holds a header (back control, title,
 * switch), a Compose speed slider and a close button. Taps and slider results go to an
 * ActionListener, and the switch state is stored in KVAutoRead.colorIndex as 1 or 0 and read back
 * when a listener is set. While visible, the panel claims all touches routed through
 * TouchInterface and passes them to its own child views.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ds.utils.vibrate
import com.tencent.calvaza.ds.view.AutoReadPlaySpeed
import com.tencent.calvaza.ds.view.SpeedSliderThumb
import com.tencent.calvaza.ds.view.WeHearSlider
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.kvDomain.generate.KVAutoRead
import com.tencent.calvaza.kvDomain.generate.KVAutoReadDelegate
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.math.roundToInt
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class AutoReadSettingTable(viewContext: Context) : BaseSettingTable(viewContext), TouchInterface {

    /** listener */
    var actionListener: ActionListener?=null
        /**
         * The private setter makes outside code go through setActionListener, which also refreshes
         * the switch icon.
         */
        private set

    /**
     * Any stored colorIndex above 0 shows the switch as on, and 0 or below shows it off. switchBtn
     * gets its first icon here or on a click, since init sets no image on it.
     */
    fun setActionListener(value: ActionListener?) {
            actionListener = value
            try{
                // An exception from reading storage is swallowed, so the listener is set and the
                // switch keeps its previous icon and tag.
                updateSwitch(KVAutoRead().colorIndex>0)
            } catch (e:Throwable){}
    }

    /**
     * Starts at 1 and is replaced in init by the stored colorIndex only when that is 0 or more;
     * for example, a stored -1 keeps 1 and a stored 0 gives 0.
     */
    private var selectIndex = 1
    /** 开关On drawable */
    private val selectOnDrawable: Drawable = this.resources.getDrawable(com.tencent.calvaza.eink.R.drawable.icon_auto_read_line_switch_on)
    /** 开关Off drawable */
    private val selectOffDrawable: Drawable = this.resources.getDrawable(com.tencent.calvaza.eink.R.drawable.icon_auto_read_line_switch_off)
    /**
     * Bottom-anchored container for the header, slider and close button; its wrap_content height
     * comes from the vertical chain of those children and their margins.
     */
    private val contentContainer: QMUIConstraintLayout
    /**
     * Tapping this transparent area above the content hides the panel through the listener, the
     * same as the back control.
     */
    private val maskView: QMUILinearLayout
    /**
     * Padded tap target around the back icon, so the clickable area is larger than the icon
     * itself.
     */
    private val mBackContainer: QMUIConstraintLayout
    private val mBackButton: AppCompatImageView
    private val mTitleTextView: WRTextView
    private val switchTitle: WRTextView
    private val switchBtn: AppCompatImageView
    private val mHeaderView: QMUIConstraintLayout

    init {

        contentContainer = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            setBackgroundColor(Color.WHITE)
            onlyShowTopDivider(0,0,dip(1),ContextCompat.getColor(context,com.tencent.calvaza.qr.R.color.config_color_separator_lighten))
        }

        maskView = QMUILinearLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            setBackgroundColor(Color.TRANSPARENT)
            onClick {
                actionListener?.hideAutoReadSetting()
            }
        }

        mBackContainer=QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            background= ContextCompat.getDrawable(context,com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            setPadding(dip(10),dip(16),dip(10),dip(16))
            onClick {
                actionListener?.hideAutoReadSetting()
            }
        }

        mBackButton=AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            background =null
            contentDescription = "降下"
            scaleType = ImageView.ScaleType.CENTER_INSIDE

            val icon = Drawables.getDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_topbar_undeploy)!!
            val selectedIcon = Drawables.getDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_topbar_undeploy,
                android.R.color.white)
            // mutate() gives this drawable its own state, so setting alpha to 128 (255 × 0.5 =
            // 127.5, rounded) does not dim other drawables loaded from the same resource.
            val disableIcon = Drawables.getDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_topbar_undeploy)!!
                .mutate().apply {
                    alpha = (255 * 0.5f).roundToInt()
                }
            // StateListDrawable uses the first matching entry, so disabled is checked before
            // pressed, and the empty state set must come last as the fallback.
            val stateListDrawable = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableIcon)
                addState(intArrayOf(android.R.attr.state_pressed), selectedIcon)
                addState(intArrayOf(), icon)
            }
            setImageDrawable(stateListDrawable)
        }

        mTitleTextView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            text = "自动阅读"
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.BLACK)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(16F)
            }
            typeface = Typeface.DEFAULT_BOLD
        }

        switchTitle= WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            text = "划线导读"
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER_VERTICAL
            typeface = Typeface.DEFAULT_BOLD
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(14F)
            }
        }

        switchBtn= AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val padding = dip(8)
            setPadding(padding, padding, padding, padding)
            // The tag holds the switch state as a Boolean and switchClick reads it. Starting at
            // true means a click before any refresh turns the switch off.
            tag=true
            adjustViewBounds=true
        }

        mHeaderView = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()

            mBackContainer.addView(mBackButton, LayoutParams(wrapContent, wrapContent).apply {
                alignParent4()
            })
            addView(mBackContainer, LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = constraintParentId
                alignParentVer()
                leftMargin=dip(8)
            })
            // switchTitle is placed to the left of switchBtn by id. The id is generated when
            // switchBtn is created, so the order of addView calls does not affect this constraint.
            addView(switchBtn, LayoutParams(wrapContent, wrapContent).apply {
                rightToRight = constraintParentId
                alignParentVer()
            })
            addView(switchTitle, LayoutParams(wrapContent, wrapContent).apply {
                rightToLeft = switchBtn.id
                alignParentVer()
            })
            addView(mTitleTextView, LayoutParams(wrapContent, wrapContent).apply {
                alignParent4()
            })
        }
        // A negative stored value is treated as unset and keeps the default.
        selectIndex = KVAutoRead().colorIndex.takeIf { it>=0 }?:selectIndex

        addView(contentContainer, LayoutParams(matchParent,wrapContent).apply {
            alignParentHor()
            bottomToBottom=constraintParentId
        })

        // A height of 0 with top-to-parent and bottom-to-content constraints makes the mask
        // stretch over all space above the content.
        addView(maskView, LayoutParams(matchParent,0).apply {
            alignParentHor()
            bottomToTop=contentContainer.id
            topToTop=constraintParentId
        })

        contentContainer.addView(mHeaderView,LayoutParams(0, wrapContent).apply {
            leftToLeft=constraintParentId
            topToTop=constraintParentId
            rightToRight=constraintParentId
            topMargin=dip(8)
            // 12 dip here plus mBackContainer's own 8 dip left margin puts the back control at 20
            // dip from the edge, the same inset as the slider and the close button.
            leftMargin=dip(20)-dip(8)
            rightMargin=dip(20)-dip(8)
        })

        // The slider is built in Compose inside a ComposeView so it can sit among the classic
        // views of the constraint layout.
        val slideView = ComposeView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setContent {
                 val delegate: KVAutoReadDelegate = KVAutoRead()
                 // Clamps the stored speed divided by 10 into [SPEED_MINI, SPEED_MAX]: a stored
                 // value whose tenth is below SPEED_MINI is raised to it, and one above SPEED_MAX
                 // is lowered.
                 val speedMiddle = AutoReadPlaySpeed.SPEED_MAX.coerceAtMost(AutoReadPlaySpeed.SPEED_MINI.coerceAtLeast(delegate.speed / 10f))
                 // remember keeps both values across recompositions. oldProgress starts equal to
                 // progress, so drawing the thumb for the first time does not vibrate.
                 var progress= remember { mutableStateOf(AutoReadPlaySpeed.getIndex(speedMiddle)) }
                 var oldProgress = remember{ mutableStateOf(AutoReadPlaySpeed.getIndex(speedMiddle)) }
                 ReaderTheme {
                     // onProgressChanging only moves the displayed progress. Only
                     // onProgressChanged forwards the step index, not a speed, to the listener.
                     WeHearSlider(
                         modifier = Modifier
                             .clip(RoundedCornerShape(22.dp))
                             .background(color = colorResource(id = com.tencent.calvaza.eink.R.color.seekbar_bg)),
                         progress = progress.value,
                         steps = AutoReadPlaySpeed.SPEED_COUNT,
                         onProgressChanging = {
                             progress.value = it
                         },
                         onProgressChanged = {
                             progress.value = it
                             actionListener?.speedChange(it)
                         },
                         height = 34.dp,
                         textMask = null,
                         thumb = {
                             // vibrate only when the thumb moves to another step
                             if (oldProgress.value != it) {
                                 context.vibrate()
                                 // Recording the new step right away means redrawing the thumb at
                                 // the same index does not vibrate again.
                                 oldProgress.value = it
                             }
                             SpeedSliderThumb(speed = AutoReadPlaySpeed.getSpeed(it))
                         },
                     )
                 }
            }
        }
        // The 34 dip row height matches the slider's 34.dp height.
        contentContainer.addView(slideView, LayoutParams(matchParent,dip(34)).apply {
            leftToLeft=constraintParentId
            rightToRight=constraintParentId
            topToBottom=mHeaderView.id
            topMargin=dip(8)
            leftMargin=dip(20)
            rightMargin=dip(20)
        })

        // The close button sits 20 dip below the slider and 40 dip above the bottom, which closes
        // the vertical chain that sizes contentContainer.
        contentContainer.addView(WRTextView(context).apply {
            text="关闭自动翻页"
            typeface = Typeface.DEFAULT_BOLD
            gravity= Gravity.CENTER
            setRadius(dip(18))
            setBorderColor(Color.BLACK)
            setBorderWidth(dip(1))
            setTextColor(ContextCompat.getColorStateList(context,com.tencent.qbar.R.color.eink_s_normal_text_color))
            background=ContextCompat.getDrawable(context,com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(13F)
            }
            onClick {
                // Close reports a different listener action than the mask and back control, which
                // call hideAutoReadSetting.
                actionListener?.closeAutoReadSetting()
            }
        },LayoutParams(matchParent,dip(34)).apply {
            leftToLeft=constraintParentId
            rightToRight=constraintParentId
            bottomToBottom=constraintParentId
            topToBottom=slideView.id
            topMargin=dip(20)
            bottomMargin=dip(40)
            leftMargin=dip(20)
            rightMargin=dip(20)
        })

        // The title and the switch icon both toggle, so either one can be tapped.
        switchTitle.onClick {
            switchClick()
        }

        switchBtn.onClick {
            switchClick()
        }
    }

    /**
     * The provider supplies no values and just runs content, so the slider uses whatever
     * composition locals are already in scope.
     */
    @Composable
    private fun ReaderTheme(content: @Composable () -> Unit) {
        CompositionLocalProvider {
            content()
        }
    }

    /**
     * Any tag other than Boolean true, null included, counts as off, so the click turns the switch
     * on. The icon and the listener are updated before storage is written.
     */
    private fun switchClick(){
        val newState=switchBtn.tag != true
        if (newState){
            updateSwitch(true)
        }else{
            updateSwitch(false)
        }
        actionListener?.highlightOpen(newState)

        // If persisting fails, the exception is swallowed and the icon and listener keep the new
        // state, so storage may differ until the next click.
        try{
            val read = KVAutoRead()
            read.colorIndex=if(newState) 1 else 0
            read.update()
        } catch (e: Throwable) {
        }

    }

    /**
     * Keeps the tag and the icon in step so that switchClick's next toggle starts from what is
     * shown.
     */
    private fun updateSwitch(state:Boolean){
        switchBtn.tag=state
        if (!state){
            switchBtn.setImageDrawable(selectOffDrawable)
        }else{
            switchBtn.setImageDrawable(selectOnDrawable)
        }
    }

    override fun cancel() {
        super<TouchInterface>.cancel()
    }

    /**
     * While visible the panel claims every event, so the reader underneath gets none; when not
     * visible, the interface default decides.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility==View.VISIBLE){
            return true
        }
        return super<TouchInterface>.interceptTouch(ev)
    }

    override fun iteratorIntercept(event: MotionEvent): Boolean {
        return super<TouchInterface>.iteratorIntercept(event)
    }

    /**
     * Events claimed through TouchInterface are dispatched to the layout's own view tree, so they
     * reach the slider, switch and buttons.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun resetTouch() {
        super<TouchInterface>.resetTouch()
    }

    /**
     * Callbacks reach the host only after setActionListener, because each call site uses a
     * null-safe call and does nothing without a listener.
     */
    interface ActionListener{

        /**
         * Receives the slider's step index, not a speed value.
         */
        fun speedChange(index:Int)

        fun hideAutoReadSetting()

        fun closeAutoReadSetting()

        /**
         * Receives the switch's new state after the icon has been updated and before it is saved.
         */
        fun highlightOpen(open:Boolean)

    }
}
