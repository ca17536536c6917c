package com.tencent.calvaza.home.storyFeed.domain

/**
 * Each constant carries its own integer code in type, from 1 to 10.
 */
enum class ReportType constructor(val type: Int) {
    EXPOSURE(1),  //曝光
    GO_DETAIL(2),  //进入详情
    PRAISE(3),  //点赞
    REPOST(4),  //转发
    COMMENT(5),  //评论
    REF(6),
    NOT_INTERESTED(7),  //不感兴趣
    READING_TIME(8),  //阅读时长
    RELATED_EXPOSURE(9),  //相关曝光
    RELATED_CLICK(10),  //相关点击
}
