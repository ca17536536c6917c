/*
 * Builds a speech-bubble tip view that shows a text message and a close button over a custom
 * background drawable shaped like a rounded rectangle with a small triangular arrow. The
 * isAboveTarget flag moves the arrow between the bottom and top edges. It also moves the inner
 * container's padding to that same edge, so the content never overlaps the arrow.
 * setTriangleCenterX positions the arrow horizontally. The drawable only reads that position when
 * it rebuilds its path, which happens when its bounds change or isAbove is set.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._WRFrameLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

public class ShareChapterGuidePopup : _WRFrameLayout, ThemeViewInf {
    /**
     * The text colour is read from the theme once, at construction; updateTheme does not refresh
     * it.
     */
    private val tipsTextColor = ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1)
    /**
     * Lazy, so both constructors install this same instance as the background, and the
     * isAboveTarget setter later updates it.
     */
    private val bgDrawable by lazy { BubbleDrawable(context) }

    /**
     * Called from the close button's click listener; while it is null, clicking does nothing.
     */
    public var onCloseClick: (() -> Unit)? = null

    private lateinit var textView: TextView

    public lateinit var closeView: AppCompatImageView

    /**
     * Keeps the drawable's arrow side and the container padding in step. The container is assigned
     * in every constructor, so this setter can safely touch it.
     */
    public var isAboveTarget: Boolean = false
        set(value) {
            field = value
            bgDrawable.isAbove = value
            // With a triangleHeight of 7, true gives padding top 0 and bottom 7, and false gives
            // top 7 and bottom 0.
            container.setPadding(0, if (value) 0 else bgDrawable.triangleHeight.toInt(), 0, if (value) bgDrawable.triangleHeight.toInt() else 0)
        }

    private val container: View

    public constructor(context: Context) : super(context) {
        setBackgroundDrawable(bgDrawable)
        container = with(this) {
            frameLayout {
                // This initial top padding matches the default isAboveTarget of false, where the
                // arrow is on top.
                setPadding(0, bgDrawable.triangleHeight.toInt(), 0, 0)
                textView = textView {
                    text = "将好看的章节内容分享到朋友圈\n即可获得一份阅读惊喜"
                    setTextColor(tipsTextColor)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    gravity = Gravity.CENTER
                }.lparams(wrapContent, wrapContent) {
                    leftMargin = h.b(context, 16)
                    rightMargin = h.b(context, 28)
                    topMargin = h.b(context, 12)
                    bottomMargin = h.b(context, 12)
                }
                closeView = ankoView({ AppCompatImageView(it) }, 0) {
                    // mutate() gives this view its own copy, so the tint below does not change
                    // other users of the same icon resource. The safe call passes null on if the
                    // lookup fails.
                    val drawable = f_2.a(context, R.drawable.icon_player_tips_close)?.mutate()
                    f_2.a(drawable, h.a(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1), 0.75f))
                    setImageDrawable(drawable)
                    setPadding(h.b(context, 10), h.b(context, 10), h.b(context, 10), h.b(context, 10))
                    this.setOnClickListener {
                        onCloseClick?.invoke()
                    }
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.RIGHT or Gravity.TOP
                }
            }.apply {
                // Sizes the inner container to its content inside this popup.
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
            }
        }
    }

    /**
     * Repeats the first constructor's layout exactly, so any change to the content must be made in
     * both.
     */
    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundDrawable(bgDrawable)
        container = with(this) {
            frameLayout {
                setPadding(0, bgDrawable.triangleHeight.toInt(), 0, 0)
                textView = textView {
                    text = "将好看的章节内容分享到朋友圈\n即可获得一份阅读惊喜"
                    setTextColor(tipsTextColor)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    gravity = Gravity.CENTER
                }.lparams(wrapContent, wrapContent) {
                    leftMargin = h.b(context, 16)
                    rightMargin = h.b(context, 28)
                    topMargin = h.b(context, 12)
                    bottomMargin = h.b(context, 12)
                }
                closeView = ankoView({ AppCompatImageView(it) }, 0) {
                    val drawable = f_2.a(context, R.drawable.icon_player_tips_close)?.mutate()
                    f_2.a(drawable, h.a(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1), 0.75f))
                    setImageDrawable(drawable)
                    setPadding(h.b(context, 10), h.b(context, 10), h.b(context, 10), h.b(context, 10))
                    this.setOnClickListener {
                        onCloseClick?.invoke()
                    }
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.RIGHT or Gravity.TOP
                }
            }.apply {
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
            }
        }
    }

    public fun setTriangleCenterX(centerX: Float) {
        // For example, a centerX of 100 with a triangleWidth of 12 gives triangleLeft = 94. The
        // path is not rebuilt here.
        bgDrawable.triangleLeft = centerX - bgDrawable.triangleWidth / 2f
    }

    override fun updateTheme(theme: Int) {
        // Dims the whole view, drawable included, on the reader_black theme; every other theme
        // shows it fully opaque.
        this.setAlpha(if (theme == R.xml.reader_black) 0.5f else 1f)
    }

    /**
     * Draws the bubble with one fill paint: a rounded rectangle shrunk by triangleHeight on the
     * arrow's side, and a triangle filling that freed strip.
     */
    class BubbleDrawable(private val context: Context) : Drawable() {
        public var isAbove: Boolean = false
            set(value) {
                field = value
                prepareTrianglePath()
                invalidateSelf()
            }

        /**
         * The x coordinate, in drawable bounds, of the arrow's left base corner.
         */
        public var triangleLeft: Float = 0.0f
        public final val bgColor: Int = 0xFFE4CF9F.toInt()
        private final val radius: Float = e_2.a(context, 6).toFloat()
        public final val triangleWidth: Float = e_2.a(context, 12).toFloat()
        public final val triangleHeight: Float = e_2.a(context, 7).toFloat()

        private final val rect: RectF by lazy { RectF() }

        private final val path: Path by lazy { Path() }

        private final val paint: Paint by lazy { Paint().apply {
            style = Paint.Style.FILL
            color = bgColor
        } }

        // The arrow sits under the bubble pointing down when above the target, otherwise on top pointing up.
        private fun prepareTrianglePath() {
            val x2 = triangleLeft + triangleWidth
            if (isAbove) {
                // With bounds.bottom at 100 and a triangleHeight of 7, the base lies at y = 93 and
                // the tip points down to y = 100.
                val y = bounds.bottom.toFloat() - triangleHeight
                path.reset()
                path.moveTo(triangleLeft, y)
                path.lineTo(x2, y)
                path.lineTo((triangleLeft + x2) / 2f, y + triangleHeight)
                path.close()
            } else {
                // The base lies at y = triangleHeight and the tip points up to y = 0.
                val y = triangleHeight
                path.reset()
                path.moveTo(triangleLeft, y)
                path.lineTo(x2, y)
                path.lineTo((triangleLeft + x2) / 2f, 0f)
                path.close()
            }
        }

        override fun draw(canvas: Canvas) {
            // The rectangle's edge on the arrow side lands exactly on the triangle's base, so the
            // two shapes join seamlessly.
            rect.set(bounds)
            if (isAbove) {
                rect.bottom -= triangleHeight
            } else {
                rect.top += triangleHeight
            }
            canvas.drawRoundRect(rect, radius, radius, paint)
            canvas.drawPath(path, paint)
        }

        override fun onBoundsChange(bounds: Rect?) {
            super.onBoundsChange(bounds)
            // The path depends on bounds.bottom, so it must be rebuilt whenever the bounds change.
            prepareTrianglePath()
        }

        /**
         * Alpha and colour filters are ignored here; the view's own alpha, set in updateTheme, is
         * what dims the bubble.
         */
        override fun setAlpha(p0: Int) {}

        override fun getOpacity(): Int {
            return PixelFormat.UNKNOWN
        }

        override fun setColorFilter(p0: ColorFilter?) {}
    }
}
