package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.tencent.calvaza.reader.container.view.ReaderActionFrame

/**
 * The space a view's window leaves to the system on each side: the system bars and the display
 * cutout, whichever is larger. A view not yet attached to a window gets 0 on every side.
 */
object WindowInsetUtil {

    private fun insetsOf(view: View): androidx.core.graphics.Insets? =
            ViewCompat.getRootWindowInsets(view)?.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

    @JvmStatic
    fun leftInset(view: View): Int = insetsOf(view)?.left ?: 0

    @JvmStatic
    fun topInset(view: View): Int = insetsOf(view)?.top ?: 0

    @JvmStatic
    fun rightInset(view: View): Int = insetsOf(view)?.right ?: 0

    @JvmStatic
    fun bottomInset(view: View): Int = insetsOf(view)?.bottom ?: 0

    /** True while the reader shows its pages full screen (status bar and tool bars hidden). */
    @JvmStatic
    fun isFullScreen(): Boolean = ReaderActionFrame.isFullScreenState
}
