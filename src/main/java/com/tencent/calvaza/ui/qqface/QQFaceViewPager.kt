/*
 * Splits the panel emoji list into pages of 21 grid cells: 20 faces plus a delete key in the last
 * cell. The adapter builds each page as a GridLayout of TextViews when the pager asks for it. A
 * tap on a cell passes its face string, or KEY_DELETE, to the single callback that is set.
 * bindWithEditText sets a callback that writes into the edit text.
 */
package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tencent.calvaza.ui.emojicon.EmojiconHandler

/**
 * The face panel's pager: pages of face cells (COLUMNS x ROWS, the last cell of a page deletes).
 * A tap reports the face, or "delete", to the callback; bindWithEditText makes the taps type the
 * face into an edit text, or delete before its cursor.
 */
open class QQFaceViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    fun interface CallBack {
        /** [key] is a face, or [KEY_DELETE]. */
        fun onClick(key: String)
    }

    private var callBack: CallBack? = null
    private val faces: List<String> = EmojiconHandler.panelEmojis

    init {
        // Property initialisers and init blocks run in order, so faces is already set when the
        // adapter's getCount reads it.
        adapter = FacePagerAdapter()
    }

    fun setCallBack(callBack: CallBack?) {
        this.callBack = callBack
    }

    /** Taps type into [editText]: a face at the cursor (replacing a selection), or one delete. */
    fun bindWithEditText(editText: EditText) {
        setCallBack { key ->
            if (key == KEY_DELETE) {
                // A down and up pair of KEYCODE_DEL lets the edit text handle the delete as a
                // hardware backspace press.
                editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            } else {
                val editable = editText.text ?: return@setCallBack
                // The selection ends can come reversed or be -1; start 5 and end 2 give the range
                // 2..5, and -1 and -1 give 0..0, which inserts at the front.
                val start = maxOf(0, minOf(editText.selectionStart, editText.selectionEnd))
                val end = maxOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(start)
                editable.replace(start, end, key)
            }
        }
    }

    private fun pageCount(): Int {
        // Ceiling division over 20 faces per page: 45 faces give (45 + 19) / 20 = 3 pages, and an
        // empty list gives 0.
        val perPage = COLUMNS * ROWS - 1
        return (faces.size + perPage - 1) / perPage
    }

    private inner class FacePagerAdapter : PagerAdapter() {
        override fun getCount(): Int = pageCount()

        /**
         * The object that instantiateItem returns is the page view itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = GridLayout(container.context).apply {
                columnCount = COLUMNS
                rowCount = ROWS
            }
            val perPage = COLUMNS * ROWS - 1
            val from = position * perPage
            // With 45 faces, page 2 runs from 40 to 45: cells 0 to 4 get faces, cells 5 to 19 stay
            // blank (null key), and cell 20 is delete.
            val to = minOf(faces.size, from + perPage)
            for (cell in 0 until COLUMNS * ROWS) {
                val index = from + cell
                val key: String? = when {
                    cell == COLUMNS * ROWS - 1 -> KEY_DELETE
                    index < to -> faces[index]
                    else -> null
                }
                // The cell goes in row cell / 7 and column cell % 7; weight 1 with a size of 0
                // splits the grid evenly between cells.
                page.addView(makeCell(container.context, key), GridLayout.LayoutParams(
                    GridLayout.spec(cell / COLUMNS, 1f), GridLayout.spec(cell % COLUMNS, 1f)
                ).apply {
                    width = 0
                    height = 0
                })
            }
            container.addView(page, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private fun makeCell(context: Context, key: String?): View {
        val cell = TextView(context)
        cell.gravity = Gravity.CENTER
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        // A blank cell gets no text and no click listener.
        if (key == null) return cell
        // The delete cell shows the erase-to-the-left sign.
        cell.text = if (key == KEY_DELETE) "\u232B" else key
        // callBack is read at tap time, so a later setCallBack also applies to pages that are
        // already built.
        cell.setOnClickListener { callBack?.onClick(key) }
        return cell
    }

    companion object {
        const val KEY_DELETE = "delete"
        private const val COLUMNS = 7
        private const val ROWS = 3
    }
}
