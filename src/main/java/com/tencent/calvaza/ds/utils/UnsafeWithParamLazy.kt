/*
 * A Lazy whose value is computed from a fixed parameter on first read and then cached, with no
 * synchronization around the check and store.
 */
package com.tencent.calvaza.ds.utils

internal class UnsafeWithParamLazy<P, V>(private val param: P, private val block: (P) -> V) : Lazy<V> {
    companion object {
        /**
         * A private sentinel marks the unset state, so a block that returns null is still cached
         * and not rerun.
         */
        private val UNINIT = Any()

        fun <P, V> unsafeLazy(param: P, block: (param: P) -> V): Lazy<V> {
            return UnsafeWithParamLazy(param, block)
        }
    }
    private var _value: Any? = UNINIT

    override val value: V
        get() {
            return if (isInitialized()) {
                _value
            } else {
                val v = block(param)
                _value = v
                v
            } as V
        }

    override fun isInitialized(): Boolean {
        return _value !== UNINIT
    }
}
