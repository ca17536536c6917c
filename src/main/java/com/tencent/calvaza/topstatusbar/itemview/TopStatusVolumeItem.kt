/*
 * Shows a status-bar volume icon, plus a popup for changing the music-stream volume. The item
 * stays visible only while a connected headset is detected: a connected bonded Bluetooth headset
 * or, on launcher builds that are not RK, a wired one. It caches the maximum and current volume
 * from AudioManager when it is built and again on updateVolume(). render() then picks the icon and
 * visibility from that cache. In the popup, the mute switch and the seek bar both write the stream
 * volume, then re-render the item and the popup, then broadcast updateVolume() to every
 * TopStatusVolumeWatcher so the other instances resync.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher
import com.tencent.calvaza.eink.sfbd.bluetooth.BluetoothDeviceType
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.typeface.textview.SiYuanHeiTiTextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.Typeface
import android.widget.ImageView
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class TopStatusVolumeItem(context: Context) : BaseTopStatusItem(context),
        BlueToothWatcher, TopStatusVolumeWatcher {

    private var headSetOn = false

    /**
     * Volume that the mute switch restores when turned back on; the slider path keeps it at 1 or
     * more.
     */
    private var beforeVolume = 0
    /**
     * Defaults used when no AudioManager is available; maxVolume also becomes the slider's tick
     * count.
     */
    private var maxVolume = 1
    private var currentVolume = 0

    /**
     * Reads the real stream volume before the first render() so the initial icon matches the
     * system.
     */
    init {
        audioManager()?.let {
            maxVolume = it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            currentVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
        render()
    }

    /**
     * Built fresh each time the popup opens, which is why a touch event is reported here. The
     * layout places the title at top-left, the switch at top-right and the slider under the
     * switch.
     */
    override fun createPopContentView(): View {
        KVLog.EInkLauncher.Status_Bar_Volume_Touch.report()
        return object : _QMUIConstraintLayout(context) {
            private val switch: ImageView
            private val seekBar: WRHighSeekBar

            init {
                setPadding(dip(24), dip(19), dip(24), dip(24))
                ankoView({ SiYuanHeiTiTextView(it) }, 0) {
                    text = "音量"
                    textSize = 16f
                    typeface = Typeface.DEFAULT_BOLD
                }.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topToTop = constraintParentId
                    leftToLeft = constraintParentId
                }
                switch = imageView {
                    id = QMUIViewHelper.generateViewId()
                    onClick {
                        audioManager()?.let {
                            // Toggle example: volume 7 → tap → stream 0, beforeVolume 7 → tap →
                            // stream back to 7. Flags 0 keep the system volume UI hidden.
                            if (currentVolume != 0) {
                                beforeVolume = currentVolume
                                currentVolume = 0
                                it.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                                KVLog.EInkLauncher.Status_Bar_Volume_Switch_Off.report()
                            } else {
                                currentVolume = beforeVolume
                                it.setStreamVolume(AudioManager.STREAM_MUSIC, beforeVolume, 0)
                                KVLog.EInkLauncher.Status_Bar_Volume_Switch_On.report()
                            }
                            render()
                            renderPopView()
                            // Other items never see this change directly, so the broadcast makes
                            // them re-read the stream.
                            Watchers.of(TopStatusVolumeWatcher::class.java).updateVolume()
                        }
                    }
                }.apply {
                    layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topToTop = constraintParentId
                        rightToRight = constraintParentId
                    }
                }

                seekBar = ankoView({ WRHighSeekBar(it) }, 0) {
                    setBarHeight(dip(32))
                    setLeftImageView(R.drawable.icon_slider_volume_lower)
                    setRightImageView(R.drawable.icon_slider_volume_higher)
                    // Shows "关" on the thumb when the volume is muted
                    setThumbRender { textView, currentProgress, newProgress ->
                        if (currentProgress == 0) {
                            textView.text = "关"
                            textView.visibility = VISIBLE
                        } else {
                            textView.text = ""
                            textView.visibility = GONE
                        }
                    }

                    // One tick per volume step, so slider progress maps straight to a stream
                    // index; for example, a maximum of 15 gives progress 0 to 15.
                    setTickCount(maxVolume)
                    setCallback(object : QMUISlider.Callback{
                        override fun onStartMoving(slider: QMUISlider?, progress: Int, maxProgress: Int) { }

                        override fun onTouchDown(slider: QMUISlider?, progress: Int, maxProgress: Int, hitThumb: Boolean) { }

                        // The volume is written only when the finger lifts, not while dragging.
                        // Sliding to 0 still leaves beforeVolume at 1, so a later tap on the
                        // switch turns sound back on.
                        override fun onTouchUp(slider: QMUISlider?, progress: Int, maxProgress: Int) {
                            audioManager()?.let {
                                currentVolume = progress
                                beforeVolume = currentVolume.coerceAtLeast(1)
                                it.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                                render()
                                renderPopView()
                                Watchers.of(TopStatusVolumeWatcher::class.java).updateVolume()
                            }
                            // Reported even when no AudioManager was found and nothing was
                            // changed.
                            KVLog.EInkLauncher.Status_Bar_Volume.report(progress.toString())
                        }

                        override fun onProgressChange(slider: QMUISlider?, progress: Int, maxProgress: Int, fromUser: Boolean) { }

                        override fun onStopMoving(slider: QMUISlider?, progress: Int, maxProgress: Int) { }
                        override fun onLongTouch(slider: QMUISlider?, progress: Int, maxProgress: Int) { }
                    })
                }
                seekBar.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                    // The switch got a generated id so the slider can be anchored below it.
                    topToBottom = switch.id
                    topMargin = dip(19)
                }

                // Runs last because it needs both switch and seekBar assigned.
                renderPopView()
            }

            // Reads the live stream volume rather than the cached field (the local shadows it).
            // That way the switch and thumb reflect the system even when the cache is stale.
            fun renderPopView() {
                switch.audioManager()?.let {
                    val currentVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC)
                    if (currentVolume > 0) {
                        switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,
                                R.drawable.icon_general_switch_on))
                        seekBar.setCurrentProgress(currentVolume)
                    } else {
                        switch.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,
                                R.drawable.icon_general_switch_off))
                        seekBar.setCurrentProgress(0)
                    }

                }
            }
        }
    }

    /**
     * Every Bluetooth event only triggers a re-render, because visibility depends on the current
     * connection state.
     */
    override fun onBoundChange(device: BluetoothDevice, bondState: Int) {
        render()
    }

    override fun onConnectChange(device: BluetoothDevice, state: Int) {
        render()

    }

    override fun onHeadSetChange(on: Boolean) {
        render()
    }

    override fun onStateChange(blueState: Int) {
        render()
    }

    /**
     * The icon comes from the cached currentVolume, so callers must refresh the cache first to
     * show a new level.
     */
    fun render() {
        if (currentVolume > 0) {
            render(R.drawable.icon_status_bar_volume)
        } else {
            render(R.drawable.icon_status_bar_volume_off)
        }

        // Only the first bonded device that is connected is checked. The item shows only if its
        // type is PROFILE_HEADSET.
        if (SFB.bluetoothHelper.isBluetoothEnabled &&
                SFB.bluetoothHelper.bondedDevices.firstOrNull {
                    SFB.bluetoothHelper.isConnected(it)
                }?.let {
                    SFB.bluetoothHelper.getDeviceType(it)
                } == BluetoothDeviceType.PROFILE_HEADSET) {
            visibility = View.VISIBLE
        } else if (ModuleContext.isEinkLauncher && !SFB.isRK()) {
            // Falls back to detecting a wired headset; any failure while querying hides the item.
            visibility = try {
                val audioManager = ContextCompat.getSystemService(ModuleContext.app.context,
                        AudioManager::class.java)
                if (audioManager != null && audioManager.isWiredHeadsetOn) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } catch (e: Throwable) {
                View.GONE
            }
        } else {
            visibility = View.GONE
        }
        // Posted so the divider update runs after this visibility change has been applied.
        post {
            Watchers.of(TopStatusShowWatcher::class.java).updateDivider()
        }
    }

    /**
     * Resolves AudioManager from the receiver view's context; it may return null, which is why
     * every caller uses ?.let.
     */
    private fun View.audioManager() = ContextCompat.getSystemService(context, AudioManager::class.java)

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * Posted to the UI thread because broadcasts may arrive from elsewhere. The maximum is re-read
     * too, and any exception is swallowed so one item cannot break the others.
     */
    override fun updateVolume() {
        post {
            try {
                audioManager()?.let {
                    maxVolume = it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    currentVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC)
                }
                render()
            } catch (e: Throwable) { }
        }
    }
}
