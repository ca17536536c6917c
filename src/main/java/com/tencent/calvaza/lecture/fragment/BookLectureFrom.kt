/*
 * Lists the places from which the book-listening screen can be opened, and gives each one an Int
 * value, an isCover flag and the OssSourceFrom to log it under. The values double from 0x1 up to
 * 0x8000000, and every constant passes false for isCover. Each constant also carries a mutable
 * type that callers set through the chainable setType.
 */
package com.tencent.calvaza.lecture.fragment

import com.tencent.calvaza.util.log.osslog.OssSourceFrom

/**
 * 听书的入口来源
 */
enum class BookLectureFrom (val value: Int, val isCover: Boolean, val source: OssSourceFrom) {
    /**
     * 入口
     */
    GlobalButton(0x1, false, OssSourceFrom.PlayEntrance),

    /**
     * 书详情封面
     */
    BookDetailCover(0x2, false, OssSourceFrom.BookDetail),

    /**
     * 书详情听书btn
     */
    BookDetailButton(0x4, false, OssSourceFrom.BookDetail),

    /**
     * 听书scheme进入
     */
    Scheme(0x8, false, OssSourceFrom.Scheme),

    /**
     * 听书scheme播放进入
     */
    SchemePlay(0x10, false, OssSourceFrom.Scheme),

    /**
     * 用户主页
     */
    Profile(0x20, false, OssSourceFrom.Profile),

    /**
     * FM
     */
    FM(0x40, false, OssSourceFrom.Other),

    /**
     * 发现
     */
    DiscoverCover(0x80, false, OssSourceFrom.Discover),

    /**
     * 听书我的购买
     */
    Pay(0x100, false, OssSourceFrom.BuyHistory),

    /**
     * 听书我的报卡
     */
    ConsumeHistory(0x100, false, OssSourceFrom.ConsumeHistory),

    /**
     * 我的书架
     */
    Shelf(0x200, false, OssSourceFrom.Shelf),

    /**
     * 笔记时间轴
     */
    Review(0x400, false, OssSourceFrom.Timeline),

    /**
     * 阅读器引导
     */
    Reader(0x800, false, OssSourceFrom.Reader),

    /**
     * BookStore_Section
     */
    BookStoreSection(0x1000, false, OssSourceFrom.BookStore_Section),

    /**
     * 书城分类
     */
    BookStoreCategoryId(0x1000, false, OssSourceFrom.BookStore_CategoryId),

    /**
     * 听书记录
     */
    LectureRecord(0x2000, false, OssSourceFrom.LectureRecord),

    /**
     * 首页推好友成功卡片
     */
    DisCoverCard(0x4000, false, OssSourceFrom.Discover),

    /**
     * 内容页推荐书
     */
    Recommend(0x8000, false, OssSourceFrom.LectureRecommend),

    /**
     * tts
     */
    TTS(0x10000, false, OssSourceFrom.TTS),

    /**
     * 听书赠送记录
     */
    GiftRecord(0x20000, false, OssSourceFrom.SendHistory),

    /**
     * The constants from here on have no doc comment of their own, and their values keep doubling
     * from 0x40000.
     */
    BookDetailButton_Bottom(0x40000, false, OssSourceFrom.BookDetail),

    BookDetailButton_Top(0x80000, false, OssSourceFrom.BookDetail),

    BookStoreSearch(0x100000, false, OssSourceFrom.BookStore_Search_Word),

    Chat(0x200000, false, OssSourceFrom.Chat),

    Notification(0x400000, false, OssSourceFrom.Notification),

    /**
     * Like FM, this constant and the four after it all report OssSourceFrom.Other.
     */
    LectureListFragment(0x800000, false, OssSourceFrom.Other),

    LectureFragmentItSelf(0x1000000, false, OssSourceFrom.Other),

    STORY_FEED(0x2000000, false, OssSourceFrom.Other),

    FAKE_SHELF(0x4000000, false, OssSourceFrom.Other),

    READ_HISTORY(0x8000000, false, OssSourceFrom.Other);

    /**
     * Starts at -1. An enum constant is a single shared instance, so a type set on it stays there
     * for every later user of that constant until setType is called again.
     */
    var type = -1
        private set

    /**
     * Returns the same constant so the call can be chained, e.g. Scheme.setType(3) yields Scheme
     * with type 3.
     */
    fun setType(type: Int): BookLectureFrom {
        this.type = type
        return this
    }
}
