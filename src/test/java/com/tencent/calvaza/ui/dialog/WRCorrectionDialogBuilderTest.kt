package com.tencent.calvaza.ui.dialog

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.tencent.calvaza.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The first-commit correction dialog (a QMUI multi-check dialog): shown with its title, items and
 * actions; its positive action stays disabled until an item is checked, then calls back with the
 * dialog and its index; the "other" item shows the free-text field.
 */
@RunWith(RobolectricTestRunner::class)
class WRCorrectionDialogBuilderTest {

    private fun <T : View> ViewGroup.find(type: Class<T>, text: CharSequence? = null): List<T> {
        val out = ArrayList<T>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child) && (text == null || (child as? TextView)?.text?.toString() == text.toString())) {
                out.add(type.cast(child)!!)
            }
            if (child is ViewGroup) out.addAll(child.find(type, text))
        }
        return out
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun showsTitleItemsAndActionsAndCallsThePositiveActionBackOnceAnItemIsChecked() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val other = context.getString(com.tencent.calvaza.ui.R.string.reader_correction_other)
        var committed: Pair<QMUIDialog, Int>? = null
        var checkedAtCommit: IntArray? = null
        var outputAtCommit: String? = null

        val builder = WRCorrectionDialogBuilder(context)
        builder.setTitle("Report a mistake")
        builder.setRadius(16)
        builder.addItems(arrayOf<CharSequence>("Typo", "Wrong word", other), null)
        builder.addAction("Cancel", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
        builder.addAction(0, "Commit", QMUIDialogAction.ACTION_PROP_POSITIVE, QMUIDialogAction.ActionListener { dialog, index ->
            committed = dialog to index
            checkedAtCommit = builder.checkedItemIndexes
            outputAtCommit = builder.output
        })

        val dialog = builder.show()
        idle()
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView as ViewGroup

        // The title, the three items and both action buttons are in the dialog's window.
        assertSame(builder.titleView, root.find(TextView::class.java, "Report a mistake").single())
        val items = root.find(QMUIDialogMenuItemView.CheckItemView::class.java)
        assertEquals(listOf("Typo", "Wrong word", other), items.map { it.text.toString() })
        val cancel = root.find(TextView::class.java, "Cancel").single()
        val commit = root.find(TextView::class.java, "Commit").single()
        assertTrue(cancel.isEnabled)

        // The dialog's box (a QMUI layout with the builder's radius) is laid out in its window:
        // title, then the scrolling items, then the action bar, one under the other.
        val box = builder.dialogView
        assertSame(box, builder.titleView.parent)
        assertEquals(16, box.radius)
        assertTrue(box.clipToOutline)
        assertTrue(box.width > 0)
        assertEquals(3, box.childCount)
        val (title, content, bar) = (0 until 3).map { box.getChildAt(it) }
        assertSame(builder.titleView, title)
        assertSame(bar, commit.parent)
        assertSame(bar, cancel.parent)
        assertTrue(items.all { it.width > 0 && it.height > 0 })
        assertTrue(title.height > 0 && content.height > 0 && bar.height > 0)
        assertTrue(title.bottom <= content.top)
        assertTrue(content.bottom <= bar.top)
        assertTrue(items[0].bottom <= items[1].top && items[1].bottom <= items[2].top)
        assertTrue(cancel.right <= commit.left)

        // Nothing checked: the positive action is disabled and a click does not call it back.
        assertFalse(commit.isEnabled)
        commit.performClick()
        assertNull(committed)

        // The free-text field is there but hidden until "other" is checked.
        val input = root.find(EditText::class.java).single()
        assertEquals(View.GONE, input.visibility)

        // Checking an item enables the positive action.
        items[1].performClick()
        assertTrue(items[1].isChecked)
        assertTrue(commit.isEnabled)

        // Checking "other" shows the field; its text is the builder's output.
        items[2].performClick()
        assertEquals(View.VISIBLE, input.visibility)
        input.setText("a missing comma")

        commit.performClick()
        assertNotNull(committed)
        assertSame(dialog, committed!!.first)
        assertEquals(1, committed!!.second)
        assertArrayEquals(intArrayOf(1, 2), checkedAtCommit)
        assertEquals("a missing comma", outputAtCommit)

        // Unchecking everything disables the positive action again and hides the field.
        items[1].performClick()
        items[2].performClick()
        assertFalse(commit.isEnabled)
        assertEquals(View.GONE, input.visibility)

        // Cancel calls its action, which dismisses the dialog.
        cancel.performClick()
        idle()
        assertFalse(dialog.isShowing)
    }
}
