/*
 * Opens the book-inventory edit screen for the fragment's current book, whose id is the only entry
 * of a one-element list, passing null for the remaining three arguments.
 */
package com.tencent.calvaza.comic

import android.content.Intent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import java.util.ArrayList

internal class CollectToInventoryAction(private val handler: ReaderActionHandler) : () -> Unit {

    override fun invoke() {
        val uuidList = ArrayList<String>(1)
        uuidList.add(handler.fragment.mBookId)
        val intent = CalvaZaFragmentActivity.createIntentForBookInventoryEditFragment(
                handler.fragment.activity, uuidList, null, null, null)
        handler.fragment.startActivity(intent)
    }
}
