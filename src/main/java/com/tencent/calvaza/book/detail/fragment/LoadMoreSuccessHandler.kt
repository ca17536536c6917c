package com.tencent.calvaza.book.detail.fragment

/**
 * Hands the owner's whole light-read list, the list type and the noMore flag to the adapter.
 */
internal class LoadMoreSuccessHandler(private val owner: BookDetailLightReadFragment, private val listType: Int): (Boolean) -> Unit {
    override fun invoke(noMore: Boolean) {
        owner.mBookDetailView.mAdapter.acceptLoadMoreData(owner.mBookLightReadList, listType, noMore)
    }
}
