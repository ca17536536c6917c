package com.tencent.calvaza.kvDomain.base

/**
 * A list field of a KVDomain. Any change made through the list marks the field's data entry as set,
 * so the next update() of the domain writes the list, just as assigning a new list does.
 */
class KVMutableList<T> private constructor(
        val tableName: String,
        val key: String,
        private val data: KVDomainData,
        items: Collection<T>
) : ArrayList<T>(items) {

    private fun <R> changed(result: R): R {
        data.set()
        return result
    }

    override fun add(element: T): Boolean = changed(super.add(element))

    override fun add(index: Int, element: T) = changed(super.add(index, element))

    override fun addAll(elements: Collection<T>): Boolean = changed(super.addAll(elements))

    override fun addAll(index: Int, elements: Collection<T>): Boolean = changed(super.addAll(index, elements))

    override fun set(index: Int, element: T): T = changed(super.set(index, element))

    override fun remove(element: T): Boolean = changed(super.remove(element))

    override fun removeAt(index: Int): T = changed(super.removeAt(index))

    override fun removeAll(elements: Collection<T>): Boolean = changed(super.removeAll(elements.toSet()))

    override fun retainAll(elements: Collection<T>): Boolean = changed(super.retainAll(elements.toSet()))

    override fun removeRange(fromIndex: Int, toIndex: Int) = changed(super.removeRange(fromIndex, toIndex))

    override fun clear() = changed(super.clear())

    companion object {
        /**
         * Wraps [list] for the field [key] of [tableName]. A list already bound to the same data entry
         * is returned as it is; any other list is copied into a new wrapper.
         */
        @JvmStatic
        fun <T> obtain(tableName: String, key: String, data: KVDomainData, list: Collection<T>): KVMutableList<T> {
            if (list is KVMutableList<T> && list.data === data) {
                return list
            }
            return KVMutableList(tableName, key, data, list)
        }
    }
}
