package com.tencent.calvaza.notification.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.tencent.calvaza.model.domain.NotificationUIList
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.imgloader.ImageFetcher

/**
 * The notification list: unread items, then the read ones. Folded (this class), the read items
 * stand behind one "load read" row ([LOAD_READ_DATA]) until expandReadData(true); clicked rows
 * read as read. Taps on a sender go to the [Listener].
 */
open class NotificationAdapter(context: Context?) : BaseAdapter() {

    interface Listener {
        fun onClickUser(user: User)
    }

    protected val context: Context? = context
    private val imageFetcher: ImageFetcher? = context?.let { ImageFetcher(it) }
    private var listener: Listener? = null
    private var data: NotificationUIList? = null
    private val clicked = HashSet<Long>()
    protected var readExpanded = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows [list]; a new list folds the read items again. */
    fun setData(list: NotificationUIList?) {
        data = list
        readExpanded = isReadAlwaysShown()
        notifyDataSetChanged()
    }

    /** Shows (or folds back) the read items behind the load row. */
    fun expandReadData(expand: Boolean) {
        if (readExpanded == expand) return
        readExpanded = expand
        notifyDataSetChanged()
    }

    /** Marks the row at [position] clicked, so it reads as read. */
    fun setClicked(position: Int, isClicked: Boolean) {
        val item = getItem(position) ?: return
        if (item === LOAD_READ_DATA) return
        if (isClicked) clicked.add(item.notifId) else clicked.remove(item.notifId)
    }

    /** Whether read items show without the load row; the unfolded adapter says yes. */
    protected open fun isReadAlwaysShown(): Boolean = false

    private fun showsLoadRow(): Boolean {
        val list = data ?: return false
        return !readExpanded && list.readSize > 0
    }

    override fun getCount(): Int {
        val list = data ?: return 0
        return when {
            showsLoadRow() -> list.unreadSize + 1
            readExpanded -> list.totalSize
            else -> list.unreadSize
        }
    }

    override fun getItem(position: Int): NotificationItem? {
        val list = data ?: return null
        if (position < 0 || position >= count) return null
        if (showsLoadRow() && position == list.unreadSize) return LOAD_READ_DATA
        return list.get(position)
    }

    override fun getItemId(position: Int): Long = getItem(position)?.notifId ?: position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) === LOAD_READ_DATA) TYPE_LOAD_READ else TYPE_ITEM

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        if (item === LOAD_READ_DATA) {
            return (convertView as? TextView) ?: makeLoadReadView(parent.context)
        }
        val view = (convertView as? NotificationItemView) ?: NotificationItemView(parent.context)
        view.onUserClick = { user -> listener?.onClickUser(user) }
        if (item != null) {
            view.render(item, imageFetcher, clicked.contains(item.notifId))
        }
        return view
    }

    private fun makeLoadReadView(context: Context): TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // A downward arrow: the read items unfold below.
        text = "\u2193"
        layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dpToPx(48))
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOAD_READ = 1

        /** The row that stands for the folded read items; matched by identity. */
        @JvmField
        val LOAD_READ_DATA = NotificationItem()
    }
}
