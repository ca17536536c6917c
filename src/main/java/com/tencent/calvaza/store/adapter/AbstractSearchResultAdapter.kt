/*
 * Serves list items from a replaceable list, using an empty list when given null; setData swaps
 * the list and notifies observers, and every item id is 0.
 */
package com.tencent.calvaza.store.adapter

import android.widget.BaseAdapter

abstract class AbstractSearchResultAdapter<T>(list: List<T>?) : BaseAdapter() {
    private var data: List<T> = if (list != null) list else ArrayList()

    override fun getItem(i: Int): T {
        return data[i]
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return data.size
    }

    fun setData(data: List<T>) {
        this.data = data
        notifyDataSetChanged()
    }
}
