/*
 * Pools objects in a synchronized map, true meaning handed out: add registers one as taken, get
 * claims any free one or returns null, and remove frees it, or drops it once over maxKeep entries.
 */
package com.tencent.calvaza.review

class RecyclerObjectPool<V>(private val maxKeep: Int) {
    private val mMap = HashMap<V, Boolean>()

    @Synchronized
    fun add(v: V) {
        mMap[v] = true
    }

    @Synchronized
    fun get(): V? {
        for (entry in mMap.entries) {
            if (!entry.value) {
                entry.setValue(true)
                return entry.key
            }
        }
        return null
    }

    @Synchronized
    fun remove(v: V) {
        if (mMap.containsKey(v)) {
            mMap[v] = false
        }
        if (mMap.size >= maxKeep + 1) {
            mMap.remove(v)
        }
    }

    @Synchronized
    fun size(): Int {
        return mMap.size
    }
}
