/*
 * Keeps a stack of open pages, both activities and fragments, as weak references. Pages are pushed
 * when opened and popped when closed, and the end of the list is the top. Readers such as
 * getVisibleActivity, getFragment and foregroundFragment look from the top down. Entries whose
 * page has been collected stay in the list until getPageSize prunes them, so other readers can
 * meet cleared entries. push, pop and finishAllPage check that they run on the main thread; the
 * readers do not.
 */
package com.tencent.calvaza

import android.app.Activity
import android.util.Log

import androidx.fragment.app.Fragment

import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.util.ValidateHelper
import com.tencent.calvaza.util.WRLog

import java.lang.ref.WeakReference

import org.jetbrains.anko.AnkoLogger

object WRPageManager : AnkoLogger {
    private val mPageList: MutableList<WeakReference<Any>> = ArrayList()

    /**
     * Searches from the top down and removes only the topmost entry holding that same object,
     * compared by identity. For example, popping A from [A, B, A] gives [A, B]. An object that is
     * not in the list leaves the list unchanged.
     */
    private fun pop(obj: Any) {
        ValidateHelper.mainThread()
        if (mPageList.size == 0) {
            return
        }
        var index = mPageList.size - 1
        while (index >= 0 && mPageList[index].get() !== obj) {
            index--
        }
        if (index >= 0) {
            mPageList.removeAt(index)
        }
    }

    private fun push(obj: Any) {
        ValidateHelper.mainThread()
        mPageList.add(WeakReference(obj))
    }

    /**
     * Loops over a reversed copy, so removing entries from mPageList does not disturb the loop.
     * WeakReference keeps Object's equals, so remove matches the exact entry.
     */
    private fun removeReleasedItem() {
        for (item in mPageList.reversed()) {
            if (item.get() == null) {
                mPageList.remove(item)
            }
        }
    }

    /**
     * Appends pages bottom first, separated by "#". A cleared entry appears as "null#".
     */
    fun dump(sb: StringBuilder): StringBuilder {
        for (page in mPageList) {
            val item = page.get()
            sb.append(item?.javaClass?.simpleName)
            sb.append("#")
        }
        return sb
    }

    /**
     * For a fragment page, this finishes the activity hosting it. An activity that hosts several
     * listed fragments is finished once for each of them. The list is cleared afterwards in every
     * case.
     */
    fun finishAllPage() {
        ValidateHelper.mainThread()
        for (item in mPageList) {
            val tmpObj = item.get()
            if (tmpObj is Fragment) {
                (tmpObj as BaseFragment).baseFragmentActivity.finish()
            } else if (tmpObj is Activity) {
                tmpObj.finish()
            }
        }
        mPageList.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun getAllActivity(): ArrayList<Activity>? {
        if (mPageList.size == 0) {
            return null
        }
        val tmpList = ArrayList<Activity?>()
        var i = 0
        val sizei = mPageList.size
        while (i < sizei) {
            val `object` = mPageList[i].get()
            if (`object` != null) {
                if (`object` is Activity) {
                    if (!tmpList.contains(`object`)) {
                        tmpList.add(`object`)
                    }
                } else if (`object` is Fragment) {
                    if (!tmpList.contains(`object`.activity)) {
                        tmpList.add((`object` as Fragment).activity)
                    }
                }
            }
            i++
        }
        return if (tmpList.size > 0) {
            tmpList as ArrayList<Activity>
        } else null
    }

    /**
     * The singleton itself, for callers written in the getInstance style.
     */
    @JvmStatic
    fun shareInstance(): WRPageManager = this

    /**
     * For example, with three pages and topIndex 2, this reads index 3 - 2 = 1, the page just
     * below the top.
     */
    fun getFragment(topIndex: Int): Fragment? {
        // 获取前 topIndex 位的 Fragment，topIndex 从 1 开始算
        if (mPageList.size == 0 || topIndex < 1) return null
        if (mPageList.size < topIndex) return null
        val pageObject = mPageList[mPageList.size - topIndex].get()
        // A cleared entry or an activity page at that position also gives null.
        return if (pageObject is Fragment) pageObject else null
    }

    /** The fragment on top of the page stack, or null when the top page is no fragment. */
    val foregroundFragment: Fragment?
        get() = getFragment(1)

    /**
     * Opens [fragment] over the foreground fragment, whatever page that is; does nothing when the
     * top page is no fragment of the app.
     */
    fun pushWithoutCheck(fragment: QMUIFragment) {
        (foregroundFragment as? BaseFragment)?.startFragment(fragment)
    }

    /** The live fragments of the page stack, bottom first. */
    val fragments: List<Fragment>
        get() {
            val fragments = ArrayList<Fragment>(mPageList.size)
            for (ref in mPageList) {
                val obj = ref.get()
                if (obj is Fragment) fragments.add(obj)
            }
            return fragments
        }

    /** How many pages are live (read as a property by Kotlin callers). */
    val pageSize: Int
        /**
         * The JVM name keeps this getter from clashing with getPageSize(). Reading the property
         * prunes cleared entries as a side effect.
         */
        @JvmName("pageSizeValue") get() = getPageSize()

    fun getPageSize(): Int {
        // Cleared entries are dropped first, so the count covers only pages still live at this
        // moment.
        removeReleasedItem()
        return mPageList.size
    }

    /**
     * Looks only at the top entry. If that entry has been cleared, it logs a warning with the list
     * size and returns null rather than looking further down.
     */
    fun getVisibleActivity(): Activity? {
        if (mPageList.isEmpty()) {
            return null
        }
        val tmpObj = mPageList[mPageList.size - 1].get()
        if (tmpObj != null) {
            var activity: Activity? = null
            if (tmpObj is Activity) {
                activity = tmpObj
            } else if (tmpObj is Fragment) {
                activity = tmpObj.activity
            }
            return activity
        } else {
            WRLog.log(Log.WARN, loggerTag, "getVisibleActivity null, " + mPageList.size)
            return null
        }
    }

    fun popPage(activity: Activity) {
        pop(activity)
    }

    fun popPage(fragment: BaseFragment) {
        pop(fragment)
    }

    fun pushPage(fragment: BaseFragment) {
        push(fragment)
    }

    /** Pages built on the framework's fragment base (the Java CalvaZaFragment line) are kept alike. */
    fun pushPage(fragment: moai.fragment.base.BaseFragment) {
        push(fragment)
    }

    fun popPage(fragment: moai.fragment.base.BaseFragment) {
        pop(fragment)
    }

    fun pushPage(activity: Activity) {
        push(activity)
    }

    /**
     * Unlike dump(sb), this lists pages top first, after a "PAGE:" prefix.
     */
    fun dump(): String {
        val sb = StringBuilder("PAGE:")
        for (page in mPageList.reversed()) {
            val item = page.get()
            sb.append(item?.javaClass?.simpleName)
            sb.append("#")
        }
        return sb.toString()
    }
}
