/*
 * Names the screen or entry point that a report came from, with each constant holding a source
 * string and an optional suffix. completeSource joins the two, so constants whose source ends in
 * an underscore, such as RankList_RankListId, can carry an id appended through setSuffix. Both
 * fields live on the single shared enum constant, so a value set by one caller stays in place for
 * every later use of that constant until it is set again.
 */
package com.tencent.calvaza.util.log.osslog;

import d.c.b.a.m;

public enum OssSourceFrom {
    BookStore("BookStore"),
    BookStore_Section("BookStore_"),
    BookStore_Search("BookStore_Search"),
    BookStore_HotSearch("BookStore_HotSearch"),
    /**
     * Its source string "BookStore_Search" is the same as BookStore_Search's, so the two give the
     * same report source.
     */
    BookStore_Search_Word("BookStore_Search"),
    BookStore_Suggest_Word("BookStore_Suggest"),
    BookStore_Category("BookStore_Category"),
    BookStore_CategoryId("BookStore_Category_"),
    BookStore_Search_GuessYouLike("BookStore_Search_GuessYouLike"),
    RankList_RankListId("RankList_"),
    Discover("Discover"),
    Timeline("Timeline"),
    TimelineRecommend("TimelineRecommend"),
    Shelf("Shelf"),
    UserShelf("UserShelf"),
    Profile("Profile"),
    ReviewDetail("ReviewDetail"),
    BookDetail("BookDetail"),
    FollowList("FollowList"),
    BookInventory("BookInventory"),
    TTS("TTS"),
    BookLecture("BookLecture"),
    LectureRecord("LectureRecord"),
    LectureRecommend("LectureRecommend"),
    SameReading("SameReading"),
    PlayEntrance("PlayEntrance"),
    Reader("Reader"),
    ReaderFinish("ReaderFinish"),
    SendHistory("SendHistory"),
    ReadRecord("ReadRecord"),
    BuyHistory("BuyHistory"),
    ConsumeHistory("ConsumeHistory"),
    Article("Article"),
    BookNote("BookNote"),
    Other("Other"),
    Chat("Chat"),
    ReadingExchange("ReadingExchange"),
    ChatStory("ChatStory"),
    BookStore_Lecturer("BookStore_Lecturer"),
    Notification("Notification"),
    SendWinWin("SendWinWin"),
    MPList("MPlist"),
    Push("Push"),
    /**
     * Source strings do not always match the constant's case: this one is "scheme", Comic_Detail
     * is "comic_detail" and MPList is "MPlist".
     */
    Scheme("scheme"),
    Comic_Detail("comic_detail"),
    Comic_Reader("ComicReader"),
    ReaderFoot("ReaderFoot"),
    ReadTimeExchange("ReadTimeExchange"),
    Login("Login"),
    Welfare("Welfare");
    
    /**
     * Empty for every constant until setSuffix is called.
     */
    private String mSuffix = "";
    private String mSource;

    private OssSourceFrom(String sourceName) {
        this.mSource = sourceName;
    }

    public String completeSource() {
        // When m.a returns true for the suffix, only the source is returned; otherwise the suffix
        // is appended, e.g. RankList_RankListId with suffix "12" gives "RankList_12".
        if (m.a(getSuffix())) {
            return source();
        }
        return source() + getSuffix();
    }

    public String getSuffix() {
        return this.mSuffix;
    }

    /**
     * Replaces the source on the shared constant itself and returns that constant for chaining.
     */
    public OssSourceFrom setSource(String source) {
        this.mSource = source;
        return this;
    }

    public void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

    public String source() {
        return this.mSource;
    }
}
