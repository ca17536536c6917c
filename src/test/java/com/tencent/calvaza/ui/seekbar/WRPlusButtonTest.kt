package com.tencent.calvaza.ui.seekbar

import android.view.ContextThemeWrapper
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.calvaza.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A first-commit view written with the Anko DSL (ankoView, dimen): its child and its enabled rule. */
@RunWith(RobolectricTestRunner::class)
class WRPlusButtonTest {

    @Test
    fun theDslAddsTheCentredIconWhichDimsWithTheButton() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val button = WRPlusButton(context)

        assertEquals(1, button.childCount)
        val icon = button.getChildAt(0) as ImageView
        assertTrue(icon.isDuplicateParentStateEnabled)
        val lp = icon.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, lp.leftToLeft)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, lp.bottomToBottom)
        assertEquals((6 * context.resources.displayMetrics.density + 0.5f).toInt(), button.paddingLeft)

        // The icon's state follows the button's: disabling it shows the dimmed icon, enabling the normal one.
        val normal = icon.drawable.current
        button.isEnabled = false
        assertFalse(icon.drawableState.contains(android.R.attr.state_enabled))
        assertNotSame(normal, icon.drawable.current)
        button.isEnabled = true
        assertTrue(icon.drawableState.contains(android.R.attr.state_enabled))
        assertSame(normal, icon.drawable.current)
    }
}
