package com.tencent.calvaza.ui.layout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The first-commit press-alpha layout (a QMUI alpha linear layout): with a radius and a border it
 * lays its children out one under the other, clips to a rounded outline, draws its border over the
 * children, and fades while pressed or disabled.
 */
@RunWith(RobolectricTestRunner::class)
class PressAlphaLinearLayoutTest {

    /** One drawRoundRect call: where, the corner radii, and the paint's colour, width and style then. */
    private data class RoundRect(val rect: RectF, val rx: Float, val ry: Float, val color: Int, val strokeWidth: Float, val style: Paint.Style)

    private class RecordingCanvas(bitmap: Bitmap) : Canvas(bitmap) {
        val roundRects = ArrayList<RoundRect>()
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
            roundRects.add(RoundRect(RectF(rect), rx, ry, paint.color, paint.strokeWidth, paint.style))
            super.drawRoundRect(rect, rx, ry, paint)
        }
    }

    @Test
    fun laysOutItsChildrenClipsToItsRadiusDrawsItsBorderAndFadesWhenPressed() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val layout = PressAlphaLinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val first = TextView(context).apply { text = "first" }
        val second = TextView(context).apply { text = "second" }
        layout.addView(first, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40))
        layout.addView(second, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60).apply { topMargin = 10 })
        layout.setRadius(12)
        layout.setBorderWidth(2)
        layout.setBorderColor(Color.RED)

        layout.measure(
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

        // Children laid out one under the other, the layout as tall as they are.
        assertEquals(300, layout.width)
        assertEquals(110, layout.height)
        assertEquals(0, first.top)
        assertEquals(40, first.bottom)
        assertEquals(50, second.top)
        assertEquals(110, second.bottom)
        assertEquals(300, second.width)

        // The radius clips the layout to a rounded outline of its size.
        assertEquals(12, layout.radius)
        assertTrue(layout.clipToOutline)
        val outline = Outline()
        layout.outlineProvider.getOutline(layout, outline)
        assertEquals(12f, outline.radius, 0f)
        val bounds = android.graphics.Rect()
        assertTrue(outline.getRect(bounds))
        assertEquals(android.graphics.Rect(0, 0, 300, 110), bounds)

        // Drawing paints the border along the rounded edge, inset by half its width.
        val canvas = RecordingCanvas(Bitmap.createBitmap(300, 110, Bitmap.Config.ARGB_8888))
        layout.draw(canvas)
        val border = canvas.roundRects.single { it.color == Color.RED }
        assertEquals(RectF(1f, 1f, 299f, 109f), border.rect)
        assertEquals(12f, border.rx, 0f)
        assertEquals(2f, border.strokeWidth, 0f)
        assertEquals(Paint.Style.STROKE, border.style)

        // Pressed (and clickable), it half-fades; released, it is opaque; disabled, it half-fades.
        layout.isClickable = true
        layout.isPressed = true
        assertEquals(0.5f, layout.alpha, 0f)
        layout.isPressed = false
        assertEquals(1f, layout.alpha, 0f)
        layout.isEnabled = false
        assertEquals(0.5f, layout.alpha, 0f)
    }
}
