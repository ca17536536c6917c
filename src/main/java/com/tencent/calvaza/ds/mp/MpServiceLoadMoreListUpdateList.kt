/*
 * Function object that maps an MpListItem to its review id.
 */
package com.tencent.calvaza.ds.mp

private object MpServiceLoadMoreListUpdateList: (MpListItem) -> String {
    override fun invoke(it: MpListItem): String {
        return it.reviewId
    }
}
