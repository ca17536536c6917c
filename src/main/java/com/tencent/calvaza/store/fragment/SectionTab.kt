package com.tencent.calvaza.store.fragment

/**
 * Banner types of the store list's sections that [BookStoreListSection] spaces apart: a gap after the
 * discover section, a divider after the shop and mask sections. Only the discover section's type shows
 * in the code (23, the guess-you-like banner); the shop and mask types show nowhere, so they hold no
 * banner type (-1, -2) and their divider stays off until the real types are known.
 */
object SectionTab {
    const val TAB_DISCOVER = 23
    const val TAB_SHOP = -1
    const val TAB_MASK = -2
}
