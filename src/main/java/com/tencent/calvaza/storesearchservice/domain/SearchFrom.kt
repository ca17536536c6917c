/*
 * Enumerates where a search is started, such as discover, store, book detail, review writing,
 * shelf, dictionary lookup and comic detail.
 */
package com.tencent.calvaza.storesearchservice.domain

enum class SearchFrom {
    SEARCH_FROM_DISCOVER,

    SEARCH_FROM_STORE,

    SEARCH_FROM_BOOK_DETAIL,

    //写书评
    SEARCH_FROM_WRITE_REVIEW,

    //读完
    SEARCH_FROM_FINISH_READING_PAGE,

    //新建书单
    SEARCH_FROM_SHELF,

    //上传书目
    SEARCH_FROM_BOOK_INVENTORY,

    //查字典
    SEARCH_FROM_QUERY_DICTIONARY,

    //读外书的作者Tag
    SEARCH_FROM_READING_AUTHOR,

    //漫画详情
    SEARCH_FROM_COMIC_DETAIL,

    //历史收藏
    SEARCH_FROM_ARTICLE_BOOK,

    //shelfLoading搜索
    SEARCH_FROM_FAKE_BOOK_SHELF
}
