/*
 * Reports zero items unless the list holds two or more.
 */
package com.tencent.calvaza.store.fragment

private object BookStoreListItemCount : (Int) -> Int {
    override fun invoke(itemCount: Int) = if (itemCount <= 1) 0 else itemCount
}
