package com.tencent.calvaza.util

object ListUtils {
    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = list == null || list.isEmpty()

    @JvmStatic
    fun isNotEmpty(list: Collection<*>?): Boolean = !isEmpty(list)

    /**
     * The items of [newList] put in the order the same items (same [key]) had in [oldList]; the items
     * the old list did not have come after them, in their own order. Used to refresh a shown list
     * without making its items jump: old [a, b, c] with new [d, c, a] gives [c, a, d].
     */
    @JvmStatic
    fun <T, K> sortListWith(oldList: List<T>?, newList: List<T>?, key: (T) -> K): List<T> {
        if (newList.isNullOrEmpty()) {
            return emptyList()
        }
        if (oldList.isNullOrEmpty()) {
            return newList.toList()
        }
        val oldIndex = HashMap<K, Int>()
        oldList.forEachIndexed { index, item ->
            oldIndex.putIfAbsent(key(item), index)
        }
        val known = newList.filter { oldIndex.containsKey(key(it)) }.sortedBy { oldIndex[key(it)] }
        val fresh = newList.filter { !oldIndex.containsKey(key(it)) }
        return known + fresh
    }
}
