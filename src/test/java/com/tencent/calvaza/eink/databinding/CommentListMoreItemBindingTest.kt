/*
 * Inflates a generated view binding into a real parent view and checks that the root is attached
 * and each bound field holds the view with the matching resource id.
 */
package com.tencent.calvaza.eink.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.tencent.calvaza.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The aapt-built resources load: a first-commit view binding inflates its layout and finds its views by id. */
@RunWith(RobolectricTestRunner::class)
class CommentListMoreItemBindingTest {

    @Test
    fun inflatesItsLayoutAndBindsEachView() {
        // Wraps the application context in the app's theme, so the inflater resolves the layout
        // with that theme rather than with the bare application context.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val parent = FrameLayout(context)

        // Passing true attaches the inflated root to parent, which the next assertion relies on.
        val binding = CommentListMoreItemBinding.inflate(LayoutInflater.from(context), parent, true)

        assertSame(parent, binding.root.parent)
        // The message text view must be a direct child of the root, not nested deeper.
        assertSame(binding.root, binding.commentListMoreItemTvMsg.parent)
        assertEquals(R.id.comment_list_more_item_tv_msg, binding.commentListMoreItemTvMsg.id)
        assertEquals(R.id.comment_list_more_item_iv_anger, binding.commentListMoreItemIvAnger.id)
        assertEquals(R.id.comment_list_more_item_view_divider, binding.commentListMoreItemViewDivider.id)
    }
}
