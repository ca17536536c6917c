package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.util.log.osslog.OssSourceFrom

/**
 * 书籍详情相关页面来源
 */
enum class BookDetailFrom(val source: OssSourceFrom) {
    /**
     * Each entry carries the log source that BookDetailEntranceData copies into sourceFrom at
     * construction.
     */
    Default(OssSourceFrom.Other),                           // 无来源
    BookNote(OssSourceFrom.BookNote),                       // 单本书本地笔记
    BookStore_HotSearch(OssSourceFrom.BookStore_HotSearch), // 书城-热搜
    BookStore_Search_Word(OssSourceFrom.BookStore_Search_Word), // 书城-搜索联想词
    BookStore_Suggest_Word(OssSourceFrom.BookStore_Suggest_Word), // 书城-推荐联想词
    ReviewDetail(OssSourceFrom.ReviewDetail),               // 评论详情页
    Discuss(OssSourceFrom.Timeline),                        // 讨论页面
    Reader(OssSourceFrom.Reader),                           // 阅读器
    BookStore_Section(OssSourceFrom.BookStore_Section),     // 书城-栏目
    BookInventory(OssSourceFrom.BookInventory),             // 书单详情
    /**
     * Shares OssSourceFrom.Other with Default, so logs cannot tell these two entries apart.
     */
    ReadTimeExchange(OssSourceFrom.Other),                  // 阅读时长换书
    PayRecord(OssSourceFrom.BuyHistory),                    // 消费记录
    ConsumeHistory(OssSourceFrom.ConsumeHistory),           // 阅读历史记录
    SCHEME(OssSourceFrom.Scheme),                           // 相关scheme所触发的书籍详情页
    LECTURE(OssSourceFrom.BookLecture),                     // 课程
    Profile(OssSourceFrom.Profile),                         // 个人主页
    ProfileVShelf(OssSourceFrom.Profile),                   // 个人主页-书架
    ProfileFriendShelf(OssSourceFrom.Profile),              // 个人主页-好友书架
    ProfileRecommend(OssSourceFrom.Profile),                // 个人主页-推荐
    /**
     * From a gift (book present) page; the log has no source of its own for it, so it logs as
     * Other.
     */
    BookPresent(OssSourceFrom.Other),
    BookDetailPage(OssSourceFrom.BookDetail),               // 书籍详情页（相关书籍等）
    StoreRecommend(OssSourceFrom.BookStore),                // 书城-推荐
    StoreZYDYBanner(OssSourceFrom.BookStore),               // 书城-banner
    SearchOuterBook(OssSourceFrom.BookStore_Search),        // 搜索-站外书籍
    WXScan(OssSourceFrom.Scheme),                           // 微信扫码打开的scheme
    CP(OssSourceFrom.Scheme),                               // 带cp名的scheme
}
