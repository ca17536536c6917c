/*
 * Pairs a book's AlbumInfo with its Chapter list; either may be null.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.model.domain.Chapter

class BookWithChapterVO(var bookAlbumInfo: AlbumInfo?,
                        var chapterList: List<Chapter>?
)
