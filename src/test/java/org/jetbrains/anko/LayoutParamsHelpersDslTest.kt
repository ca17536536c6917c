package org.jetbrains.anko

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.R
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopMpMatchParentHeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Partial check for the Anko stand-in: no first-commit view written with the DSL is built yet, so this
 * builds a small tree with the DSL (verticalLayout / frameLayout / textView / lparams, sized with the
 * first commit's matchParent / wrapContent) and runs the first commit's own Anko code on it: the
 * layout-param helpers of LayoutParamsHelpers.kt and the story-detail height block.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutParamsHelpersDslTest {

    @Test
    fun theDslBuildsTheTreeAndTheFirstCommitHelpersChangeItsLayoutParams() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        lateinit var title: TextView
        lateinit var box: FrameLayout
        lateinit var inner: TextView

        val root = context.verticalLayout {
            id = 1
            title = textView("Title") { id = 11 }.lparams(matchParent, wrapContent) { topMargin = 4 }
            box = frameLayout {
                id = 12
                inner = textView("Inner") { id = 121 }.lparams(wrapContent, 30)
            }.lparams(matchParent, 100)
        }

        // The DSL made real views, added in order, found by their ids, with the params lparams set.
        assertEquals(LinearLayout.VERTICAL, root.orientation)
        assertEquals(2, root.childCount)
        assertSame(title, root.findViewById<View>(11))
        assertSame(box, root.findViewById<View>(12))
        assertSame(inner, root.findViewById<View>(121))
        assertSame(root, title.parent)
        assertSame(box, inner.parent)
        assertEquals("Title", title.text.toString())
        val titleLp = title.layoutParams as LinearLayout.LayoutParams
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, titleLp.width)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, titleLp.height)
        assertEquals(4, titleLp.topMargin)
        assertTrue(box.layoutParams is LinearLayout.LayoutParams)
        assertEquals(100, box.layoutParams.height)
        val innerLp = inner.layoutParams as FrameLayout.LayoutParams
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, innerLp.width)
        assertEquals(30, innerLp.height)

        // First-commit helpers: a margin is set only when it changes, and says so.
        assertFalse(title.setTopMargin(4))
        assertTrue(title.setTopMargin(8))
        assertEquals(8, (title.layoutParams as LinearLayout.LayoutParams).topMargin)
        assertTrue(title.setBottomMargin(2))
        assertTrue(title.setLeftMargin(6))

        // A block for another parent's params is skipped; one for the view's own params runs.
        var ran = false
        title.modifyFrameLayoutParams { ran = true }
        assertFalse(ran)
        title.modifyLinearLayoutParams { weight = 2f }
        assertEquals(2f, (title.layoutParams as LinearLayout.LayoutParams).weight, 0f)

        // The first commit's story-detail block makes only the height match the parent.
        inner.modifyFrameLayoutParams(StoryDetailTopMpMatchParentHeight)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, inner.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, inner.layoutParams.height)

        // Measured and laid out: the title on top, the box under it, the inner text now as tall as the box.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        assertEquals(8, title.top)
        assertEquals(294, title.width)
        assertTrue(box.top >= title.bottom + 2)
        assertEquals(300, box.width)
        assertEquals(100, box.height)
        assertEquals(100, inner.height)
    }
}
