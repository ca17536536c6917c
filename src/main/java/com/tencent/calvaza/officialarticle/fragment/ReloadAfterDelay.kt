/*
 * When invoked, reloads the view model's article list for its stored type.
 */
package com.tencent.calvaza.officialarticle.fragment

internal class ReloadAfterDelay(private val model: WxMpListViewModel, private val type: Int): (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        model.loadArticleList(type)
    }
}
