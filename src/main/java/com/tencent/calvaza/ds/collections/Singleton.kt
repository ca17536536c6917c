/*
 * Private helper that returns true only when every element equals the receiver; an empty
 * collection always passes.
 */
package com.tencent.calvaza.ds.collections

private fun <E> E.containsAll(elements: Collection<E>): Boolean {
    return when{
        elements.isEmpty() -> true
        elements.size == 1 -> elements.first() == this
        else -> {
            for (e in elements) {
                if (this != e){
                    return false
                }
            }
            true
        }
    }
}
