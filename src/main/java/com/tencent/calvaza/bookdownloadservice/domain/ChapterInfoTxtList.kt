/*
 * Holds a sync key, a nullable book id and a nullable chapter list.
 */
package com.tencent.calvaza.bookdownloadservice.domain

import com.tencent.calvaza.model.domain.Chapter

/**
 * 批量下载txt书籍时，服务器返回的数据结构
 */
class ChapterInfoTxtList {
  var syncKey: Int = 0

  var bookId: String? = null

  // 全量章节的数据
  var chapters: List<Chapter>? = null
}
