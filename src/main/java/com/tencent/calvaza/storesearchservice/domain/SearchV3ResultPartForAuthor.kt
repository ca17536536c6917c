/*
 * Author results section whose books list holds AuthorV2Info records, with paging flag and total
 * count.
 */
package com.tencent.calvaza.storesearchservice.domain

class SearchV3ResultPartForAuthor{
      var type: Int? = null
      var title: String? = null
      var hasMore: Boolean? = null
      var queryUid: String? = null
      var totalCount: Int? = null
      var books : List<AuthorV2Info>? = null
}
