/*
 * Shows a full-screen lock-screen image with a bottom bar and a "查看详情" button, and leaves when the
 * user drags across the screen. onCreateView builds the views, stores the image and button in
 * lateinit fields, and then fills the image from one of two sources. resetAssetFile decodes a
 * bundled asset on a background scheduler and hides the button. resetAdInfo loads the ad cover and
 * makes the button open the ad's scheme. Both reset methods use the lateinit views, so they need
 * onCreateView to have run first or they throw.
 */
package com.tencent.calvaza.daydream

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import moai.core.utilities.Maths
import rx.Observable

/**
 * adInfo and assetFileName are both vars because the reset methods replace them. Whichever reset
 * ran last decides which source is shown.
 */
class FakeScreenFragment(
    private var adInfo: ScreenADInfo,
    private var assetFileName: String? = null
) : CalvaZaFragment() {

    private lateinit var image: ImageView
    private lateinit var button: View
    /**
     * Overrides appVersionUpdate with an empty body, so this fragment ignores that callback.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {
                // nothing
            }
        }
    }

    /**
     * (-1, -1) marks that no drag is being tracked. The move check only tests x > 0, so a press at
     * exactly x = 0 also never starts an unlock.
     */
    private var downPoint = PointF(-1f, -1f)

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(): View {
        return _QMUIConstraintLayout(context)
            .apply {
                // The image is added first, so it sits under the bottom bar and the button, which
                // are added after it.
                image = ImageView(context).also {
                    AnkoInternals.addView(this, it)
                    it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    ).apply { alignParent4() }
                }
                val bottom = _QMUIConstraintLayout(context).apply {
                    // The bar needs a generated id because the button's bottomToTop constraint
                    // points at it.
                    id = QMUIViewHelper.generateViewId()
                    setPadding(0, dip(21), 0, dip(22))
                    backgroundColor = ContextCompat.getColor(context, R.color.black_12)
                    WRTextView(context).apply {
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(18f).toFloat()
                        }
                        text = "滑动以解锁设备"
                        typeface = Typeface.DEFAULT_BOLD
                        textColor = ContextCompat.getColor(context, R.color.white)
                    }.also {
                        AnkoInternals.addView(this, it)
                        it.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).apply { alignParent4() }
                    }
                }.also {
                    AnkoInternals.addView(this, it)
                    it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Only the bottom is constrained, so the bar stretches to full width and
                        // sits along the bottom edge of the root.
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
                // This is the detail button. It has a reversed background, an 8dp corner radius
                // and a black border, with padding around its centred label.
                _QMUIConstraintLayout(context).apply {
                    setPadding(dip(40), dip(16), dip(40), dip(16))
                    background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable_reverse)
                    radius = dip(8)
                    setBorderColor(ContextCompat.getColor(context, R.color.black))
                    setBorderWidth(dimen(R.dimen.button_border_width))
                    WRTextView(context).apply {
                        FontSizeManager.fontAdaptive(this) {
                            textSize = FontSizeManager.toFontSize(18f).toFloat()
                        }
                        text = "查看详情"
                        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_reverse))
                        typeface = Typeface.DEFAULT_BOLD
                    }.also {
                        AnkoInternals.addView(this, it)
                        it.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).apply { alignParent4() }
                    }
                }.also {
                    AnkoInternals.addView(this, it)
                    it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Keeps the button 56dp above the bottom bar and centred horizontally.
                        bottomToTop = bottom.id
                        bottomMargin = dip(56)
                        alignParentHor()
                    }
                    button = it
                }
                // The listener is on the root layout and always returns true, so the root keeps
                // getting the drag events after ACTION_DOWN.
                setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downPoint.set(event.x, event.y)
                        }
                        MotionEvent.ACTION_UP -> {
                            downPoint.set(-1f, -1f)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Unlocks once per drag. After the fragment pops and logs the report,
                            // it resets the point, so later moves in the same gesture do nothing
                            // until the next down.
                            if (downPoint.x > 0 &&
                                Maths
                                    .distance(
                                        downPoint.x, downPoint.y,
                                        event.x, event.y
                                    ) > 50
                            ) {
                                popBackStack()
                                KVLog.EInkLauncher.Lock_Screen_Slide_to_Unlock.report()
                                downPoint.set(-1f, -1f)
                            }
                        }
                        else -> {
                            // Any other action, such as cancel, drops the drag that was being
                            // tracked.
                            downPoint.set(-1f, -1f)
                        }
                    }
                    true
                }
            }.also {
                // A non-blank asset name wins over the ad cover. If both are blank, the image
                // stays empty and the button keeps no click action.
                val f = assetFileName
                if (!f.isNullOrBlank()) {
                    resetAssetFile(f)
                } else if (adInfo.cover.isNotBlank()) {
                    resetAdInfo(adInfo)
                }
            }
    }

    /**
     * Reloads the cover and rebinds the button. Each call replaces the button's previous click
     * listener.
     */
    fun resetAdInfo(adInfo: ScreenADInfo) {
        if (adInfo.cover != this.adInfo.cover) {
            image.setImageDrawable(null)
        }
        this.adInfo = adInfo
        WRImgLoader.getOriginal(context, adInfo.cover)
            .into(object : WRImageViewTarget(image) {
                // Shows the launcher foreground icon instead of the target's default placeholder.
                override fun renderPlaceHolder(holder: Drawable?) {
                    this@FakeScreenFragment.image.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@FakeScreenFragment.context,
                            com.tencent.calvaza.eink.R.drawable.icon_launcher_foreground
                        )
                    )
                }
            })
        // The lambda uses the parameter adInfo, which at this point equals the field, so the
        // scheme opened is the schema from the latest call.
        button.onClick {
            KVLog.EInkLauncher.Lock_Screen_Promotion_View_Detail_Touch.report()
            SchemeHandler.defaultHandler(baseFragmentActivity)
                .handleScheme(
                    adInfo.schema,
                    SchemeHandler.From.FakeScreen
                )
        }
    }

    fun resetAssetFile(assetFileName: String) {
        this.assetFileName = assetFileName
        // Opening or decoding the asset runs on WRSchedulers.background(). Any failure is replaced
        // by an empty Observable, so on error the image is simply left as it was.
        Observable.fromCallable {
            val inputStream =
                ModuleContext.app.context.assets.open(assetFileName)
            BitmapFactory.decodeStream(inputStream)
        }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                Observable.empty()
            }
            .subscribe({
                image.setImageBitmap(it)
            }, {

            }, {

            })
        // When an asset is shown, the detail button is removed from layout.
        button.visibility = View.GONE
    }
}
