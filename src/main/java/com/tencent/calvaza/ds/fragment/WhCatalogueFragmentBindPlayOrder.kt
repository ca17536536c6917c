package com.tencent.calvaza.ds.fragment

/**
 * Shows the catalogue's play order: the header selects the matching order tab (0 down, 1 up,
 * 2 single chapter loop), and the rows are bound again, since which row counts as the next one
 * follows the order. Touches views, so it runs on the main thread.
 */
internal fun bindPlayOrderToCatalogue(order: PlayOrder, fragment: WhCatalogueFragment) {
    fragment.headerView.renderPlayOrder(order.order)
    fragment.adapter.notifyDataSetChanged()
}
