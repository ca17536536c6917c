/*
 * Provides a debug screen with two sliders that set the cold and warm backlight levels. When the
 * view is created, both sliders are set to 255 ticks with a starting value of 100, and 100 is sent
 * to the screen helper. Slider changes are debounced: the latest progress goes into toSetCold or
 * toSetWarm, and a runnable applies it 200 ms after the last change. The levels read when the
 * fragment is constructed are written back in onDestroy.
 */
package com.tencent.calvaza.account.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.topbar.TopBar

class BackLightDebugFragment : CalvaZaFragment(), QMUISlider.Callback {
    private val mBaseView: ViewGroup by lazy {
        LayoutInflater.from(activity).inflate(R.layout.back_light_debug, null) as ViewGroup
    }
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)
    private val coldTitleView: WRTextView by bindView(R.id.cold_title)
    private val coldLightBar: WRHighSeekBar by bindView(R.id.back_light_cold)
    private val warmTitleView: WRTextView by bindView(R.id.warm_title)
    private val warmLightBar: WRHighSeekBar by bindView(R.id.back_light_warm)
    /**
     * Read at construction, before initLight sets both debug levels to 100, so onDestroy can
     * restore the levels that were active before this screen opened.
     */
    private val lightSetting: Pair<Int, Int> = Pair(SFB.screenHelper.coldLightLevel, SFB.screenHelper.warmLightLevel)
    /**
     * Latest slider progress still waiting for its debounced runnable, which reads the value only
     * when it fires.
     */
    private var toSetCold = 0
    private var toSetWarm = 0

    fun initLight() {
        coldLightBar.setLeftImageView(R.drawable.icon_slider_font_smaller)
        coldLightBar.setRightImageView(R.drawable.icon_slider_font_larger)
        coldLightBar.setDrawTick(true)
        coldLightBar.setThumbRender { til, _, _ ->
            til.visibility = View.VISIBLE
            til.text = "冷光"
        }
        coldLightBar.setTickCount(255)
        // The starting value is applied directly below, because the callback is attached only
        // after the progress is set.
        coldLightBar.setCurrentProgress(100)
        coldTitleView.text = "冷光值：100"
        SFB.screenHelper.setColdLightDebug(100)
        coldLightBar.setCallback(this)

        warmLightBar.setLeftImageView(R.drawable.icon_slider_font_smaller)
        warmLightBar.setRightImageView(R.drawable.icon_slider_font_larger)
        warmLightBar.setDrawTick(true)
        warmLightBar.setThumbRender { til, _, _ ->
            til.visibility = View.VISIBLE
            til.text = "暖光"
        }
        warmLightBar.setTickCount(255)
        warmLightBar.setCurrentProgress(100)
        warmTitleView.text = "暖光值：100"
        SFB.screenHelper.setWarmLightDebug(100)
        warmLightBar.setCallback(this)
    }

    override fun onCreateView(): View {
        // Views are bound to the inflated layout before initLight reads any bindView property.
        WRKotlinKnife.bind(this, mBaseView)

        mTopBar.setTitle("背光调节测试")

        initLight()

        mBottomBar.setButtons(
            listOf(BottomBarButton.generateBackButton(context) {
                popBackStack()
            }),
            BottomBar.BottomBarButtonPosition.Left
        )

        return mBaseView
    }

    override fun onDestroy() {
        // Restores the levels captured at construction, so the debug values do not outlive this
        // screen.
        SFB.screenHelper.coldLightLevel = lightSetting.first
        SFB.screenHelper.warmLightLevel = lightSetting.second
        super.onDestroy()
    }

    override fun onProgressChange(
        slider: QMUISlider,
        progress: Int,
        tickCount: Int,
        fromUser: Boolean
    ) {
        // The two sliders are told apart by view id, and any other id is ignored.
        if(slider.id == R.id.back_light_cold) {
            toSetCold = progress
            // Cancelling the pending runnable and posting it again means that dragging from 100 to
            // 120 within 150 ms applies only 120, 200 ms after the last change.
            slider.removeCallbacks(setColdAction)
            slider.postDelayed(setColdAction, 200)
        } else if(slider.id == R.id.back_light_warm) {
            toSetWarm = progress
            slider.removeCallbacks(setWarmAction)
            slider.postDelayed(setWarmAction, 200)
        }
    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStartMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onTouchDown(
        slider: QMUISlider?,
        progress: Int,
        tickCount: Int,
        hitThumb: Boolean
    ) {}

    override fun onTouchUp(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    /**
     * Initialized during construction, before any slider callback can post it; it reads toSetCold
     * when it runs, so the title and the level show the most recent progress.
     */
    private val setColdAction =  Runnable {
        coldTitleView.text = "冷光值：$toSetCold"
        SFB.screenHelper.setColdLightDebug(toSetCold)
    }

    private val setWarmAction = Runnable {
        warmTitleView.text = "暖光值：$toSetWarm"
        SFB.screenHelper.setWarmLightDebug(toSetWarm)
    }
}
