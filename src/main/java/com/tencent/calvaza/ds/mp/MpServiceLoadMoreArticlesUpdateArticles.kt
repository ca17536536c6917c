/*
 * Function object that maps an MpArticle to its review id.
 */
package com.tencent.calvaza.ds.mp

private object MpServiceLoadMoreArticlesUpdateArticles: (MpArticle) -> String {
    override fun invoke(it: MpArticle): String {
        return it.reviewId
    }
}
