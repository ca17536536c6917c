/*
 * Gives the lifecycle hooks no-op defaults, and refreshData returns 0 unless it is overridden.
 */
package com.tencent.calvaza.fragment.base

interface LifeCycle {
    fun initDataSource() {}
    fun refreshData() = 0
    fun render(refreshState: Int) {}
    fun onWindowConfiguration(visible: Boolean) {}
}
