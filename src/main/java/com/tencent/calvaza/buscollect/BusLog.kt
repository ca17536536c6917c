/*
 * Turns typed e-ink UI events into calls on WRBusCollect. Each nested enum pairs its constants
 * with one protobuf value, either an action or a scene, and fixes the other value itself before
 * forwarding to logAction, logReadingAction or logEnter with a free-form context string. Context
 * strings are built as key:value pairs joined by "&", for example "book_id:42&position:3", and
 * entry schemes nest a parent and a child scheme with "#". Nothing is stored between calls. The
 * popup and toolbar enums near the end report through Reading.contentPage or Reading.toolbar
 * instead of calling the collector themselves.
 */
package com.tencent.calvaza.buscollect

import com.tencent.wrbus.pb.WrEinkActionOuterClass.WrEinkAction
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass.WrEinkActionScene
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass.WrEinkReadingAction
import com.tencent.wrbus.pb.WrEinkReadingSceneOuterClass
import com.tencent.wrbus.pb.WrEinkReadingSceneOuterClass.WrEinkReadingScene

object BusLog {

    /**
     * Pins the scene to the reading content page, so it logs the same thing as
     * Reading.contentPage.report(action, action_context), except that the context here has no
     * default.
     */
    fun readingContentPageSceneReport(action: WrEinkReadingAction, action_context: String) {
        WRBusCollect.logReadingAction(
            WrEinkReadingSceneOuterClass.WrEinkReadingScene.eink_reading_reading_content_page, action, action_context
        )
    }

    // 电纸书：入口上报
    enum class EinkEnter(val scheme: String) {
        /**
         * Each scheme string repeats its constant's name, and the logged value is this string
         * rather than the enum name, so renaming a constant alone leaves reported schemes
         * unchanged.
         */
        Discover("Discover"),
        Friend_Reading("Friend_Reading"),
        Wechat_Subscribe("Wechat_Subscribe"),
        Article_Collection("Article_Collection"),
        Article_Floating("Article_Floating"),
        Daily_News("Daily_News"),
        Bookshelf("Bookshelf"),
        Reading("Reading"),
        Writer_Page("Writer_Page"),
        Mp_Reading("Mp_Reading"),
        Authorization_QRCode("Authorization_QRCode");

        /**
         * Passes the scheme and context through unchanged, and an omitted context is sent as an
         * empty string; report("x") resolves to this overload because the other one needs `from`.
         */
        fun report(module_context: String = "") {
            WRBusCollect.logEnter(
                scheme, module_context
            )
        }

        /**
         * Joins the two strings with "&", so report("shelf", "push") logs context "shelf&push".
         * Because `from` has no default, a call that gives only `from` must name it, as in
         * report(from = "push"), and then logs "&push" since module_context defaults to empty.
         */
        fun report(module_context: String = "", from: String) {
            WRBusCollect.logEnter(
                scheme, "${module_context}&$from"
            )
        }
    }

    /**
     * Entry points inside the book reader. Each is logged under a composite scheme built from
     * EinkEnter.Reading, so Toolbar is reported as "Reading#Toolbar".
     */
    enum class ReaderEnter(val scheme: String) {
        Toolbar("Toolbar"),
        Title_Page("Title_Page"),
        Content_Page("Content_Page"),
        Purchase_Page("Purchase_Page"),
        Sample_Chapter_End_Purchase_Page("Sample_Chapter_End_Purchase_Page"),
        Sample_Chapter_End_Page("Sample_Chapter_End_Page"),
        To_Be_Continued_Page("To_Be_Continued_Page"),
        Last_Page("Last_Page");
        /**
         * Unlike EinkEnter.report, the context here has no default and must always be supplied.
         */
        fun report(module_context: String) {
            WRBusCollect.logEnter(
                EinkEnter.Reading.scheme+"#"+scheme, module_context
            )
        }
    }

    /**
     * Same scheme composition as ReaderEnter, but it builds on EinkEnter.Mp_Reading, so
     * Content_Page is reported as "Mp_Reading#Content_Page".
     */
    enum class MPReaderEnter(val scheme: String) {
        Toolbar("Toolbar"),
        Content_Page("Content_Page");
        fun report(module_context: String) {
            WRBusCollect.logEnter(
                EinkEnter.Mp_Reading.scheme+"#"+scheme, module_context
            )
        }
    }

    // 电纸书：发现(eink_action_discover)
    enum class HomeDiscover(private val action: WrEinkAction) {
        /**
         * Constants come in exposure/click pairs per discover module, each holding its
         * WrEinkAction; the scene is added only in reportContext.
         */
        click_Search(WrEinkAction.click_search), // 搜索

        // 最近阅读
        exposure_recent_book(WrEinkAction.exposure_recent_book),
        click_recent_book(WrEinkAction.click_recent_book),

        // 好友阅读
        exposure_friend_reading(WrEinkAction.exposure_friend_reading),
        click_friend_reading(WrEinkAction.click_friend_reading),

        // 微信公众号
        exposure_wechat_subscribe(WrEinkAction.exposure_wechat_subscribe),
        click_wechat_subscribe(WrEinkAction.click_wechat_subscribe),

        // 文章集锦
        exposure_article_collection(WrEinkAction.exposure_article_collection),
        click_article_collection(WrEinkAction.click_article_collection),

        // 悬浮文章
        exposure_article_floating(WrEinkAction.exposure_article_floating),
        click_article_floating(WrEinkAction.click_article_floating),

        // 书架更新
        exposure_bookshelf_update_book(WrEinkAction.exposure_bookshelf_update_book),
        click_bookshelf_update_book(WrEinkAction.click_bookshelf_update_book),

        // 最受关注
        exposure_most_watched_book(WrEinkAction.exposure_most_watched_book),
        click_most_watched_book(WrEinkAction.click_most_watched_book),

        // 换一本
        exposure_most_watched_book_change(WrEinkAction.exposure_most_watched_book_change),
        click_most_watched_book_change(WrEinkAction.click_most_watched_book_change),

        // 每日新闻
        exposure_daily_news(WrEinkAction.exposure_daily_news),
        click_daily_news(WrEinkAction.click_daily_news)
    /**
     * This semicolon ends the constant list so that member functions can follow.
     */
    ;
        /**
         * Equivalent to reportContext with an empty context.
         */
        fun report() {
            reportContext("")
        }

        /**
         * All three helpers funnel into this method, which pairs the constant's action with the
         * fixed discover scene.
         */
        fun reportContext(action_context: String) {
            WRBusCollect.logAction(
                WrEinkActionScene.eink_action_discover, action, action_context
            )
        }

        /**
         * A null bookId is rendered by the string template as the text "null", giving
         * "book_id:null", and is not dropped.
         */
        fun reportWithBook(bookId: String?) {
            reportContext("book_id:$bookId")
        }

        /**
         * For example, bookId "123" at position 2 produces "book_id:123&position:2"; position is
         * written as a plain decimal, with no bounds check.
         */
        fun reportWithBookAndPosition(bookId: String?, position:Int) {
            reportContext("book_id:$bookId&position:$position")
        }
    }

    // 电纸书：书架(eink_action_bookshelf)
    enum class Bookshelf(private val action: WrEinkAction) {
        click_Edit(WrEinkAction.eink_click_edit),               // 编辑
        click_Cancel_Edit(WrEinkAction.eink_click_cancel_edit), // 取消编辑

        click_Download(WrEinkAction.eink_click_download),   // 下载

        click_Remove_From_Bookshelf(WrEinkAction.eink_click_remove_from_bookshelf); // 移出书架

        /**
         * The public entry point passes the constant's own action to the private overload, so
         * callers cannot substitute a different action.
         */
        fun report(action_context: String = "") {
            report(action, action_context)
        }

        /**
         * This parameter shadows the enum's `action` property; inside this body `action` means the
         * argument, which the public overload always sets to the property's value.
         */
        private fun report(action: WrEinkAction, action_context: String) {
            WRBusCollect.logAction(
                WrEinkActionScene.eink_action_bookshelf, action, action_context
            )
        }
    }

    // 电纸书：想法(eink_action_idea)
    enum class Idea(val scene: WrEinkActionScene) {
        /**
         * A single constant: the scene comes from the constructor, and unlike most enums here the
         * caller chooses the action on every report call.
         */
        idea(WrEinkActionScene.eink_action_idea);
        fun report(action: WrEinkAction, action_context: String = "") {
            WRBusCollect.logAction(
                scene, action, action_context
            )
        }
    }

    // 电纸书：划线(eink_action_underline)
    enum class Underline(val action: WrEinkAction) {
        // 书籍划线列表
        underlineExposure(WrEinkAction.eink_action_exposure_underline_cell),
        underlineClick(WrEinkAction.eink_action_click_underline_cell),
        // 划线详情页
        underlineDetailExposure(WrEinkAction.eink_action_exposure_underline_detail),
        underlineDetailClick(WrEinkAction.eink_action_click_underline_detail);

        /**
         * Every constant logs under the eink_action_underline scene, whether it is a list-cell
         * event or a detail-page event; only the action tells them apart.
         */
        fun report(action_context: String = "") {
            WRBusCollect.logAction(
                WrEinkActionScene.eink_action_underline, action, action_context
            )
        }
    }

    // 电纸书：推荐(eink_action_book_review)
    enum class Recommend(val action: WrEinkAction) {
        exposure(WrEinkAction.eink_action_exposure_book_review_cell),           // 推荐曝光
        like(WrEinkAction.eink_action_click_book_review_cell_like),             // 推荐点赞
        unlike(WrEinkAction.eink_action_click_book_review_cell_cancel_like),    // 推荐取消点赞
        click(WrEinkAction.eink_action_click_book_review_cell),                 // 点击推荐
        popupExposure(WrEinkAction.eink_action_exposure_book_review_detail),    // 弹窗曝光
        popupLike(WrEinkAction.eink_action_click_book_review_detail_like),      // 推荐详情点赞
        popupUnlike(WrEinkAction.eink_action_click_book_review_detail_cancel_like); // 推荐详情取消点赞

        /**
         * The like and unlike constants are separate actions, one pair for the list cell and one
         * for the popup, so a toggle must report whichever constant matches the new state.
         */
        fun report(action_context: String = "") {
            WRBusCollect.logAction(
                WrEinkActionScene.eink_action_book_review, action, action_context
            )
        }
    }

    /**
     * Writer-page book events. The scene is fixed to eink_writer_page, while the action comes from
     * the constant.
     */
    enum class Author(val action: WrEinkAction) {
        exposureBook(WrEinkAction.eink_exposure_book),
        clickBook(WrEinkAction.eink_click_book),
        addToBookshelf(WrEinkAction.eink_click_book_add_to_bookshelf);
        fun report(action_context: String = "") {
            WRBusCollect.logAction(
                WrEinkActionScene.eink_writer_page, action, action_context
            )
        }
    }

    /**
     * The reverse of most enums here: the constant picks the scene, and each helper method picks
     * the action. The five constants share their names with the article-related EinkEnter entries.
     */
    enum class MPArticleList(private val scene: WrEinkActionScene) {
        Friend_Reading(WrEinkActionScene.eink_action_friend_reading),
        Wechat_Subscribe(WrEinkActionScene.eink_action_wechat_subscribe),
        Article_Collection(WrEinkActionScene.eink_action_article_collection),
        Article_Floating(WrEinkActionScene.eink_action_article_floating),
        Daily_News(WrEinkActionScene.eink_action_daily_news);
        /**
         * Each of these four helpers only fixes an action; they all log through report below with
         * the constant's scene.
         */
        fun click(action_context: String = "") {
            report( WrEinkAction.eink_click_article, action_context)
        }

        fun clickAuthorization(action_context: String = "") {
            report( WrEinkAction.eink_click_authorization, action_context)
        }

        fun exposure(action_context: String = "") {
            report( WrEinkAction.eink_exposure_article, action_context)
        }

        fun exposureAuthorization(action_context: String = "") {
            report( WrEinkAction.eink_exposure_authorization, action_context)
        }

        /**
         * Public as well, so callers can log any WrEinkAction under this list's scene, not only
         * the four that the helpers cover.
         */
        fun report(action: WrEinkAction, action_context: String = "") {
            WRBusCollect.logAction(
                scene, action, action_context
            )
        }
    }

    // 电纸书：公众号文章阅读(eink_reading_mp_reading)
    enum class MpReading(private val action: WrEinkReadingAction) {
        addShelf(WrEinkReadingAction.click_add_to_bookshelf),
        removeShelf(WrEinkReadingAction.click_remove_from_bookshelf),
        collect(WrEinkReadingAction.eink_click_collect),
        cancelCollect(WrEinkReadingAction.eink_click_cancel_collect),
        catalogClick(WrEinkReadingAction.click_catalog),
        catalogItemClick(WrEinkReadingAction.click_catalog_cell),
        noteClick(WrEinkReadingAction.click_note),
        noteUnderlineClick(WrEinkReadingAction.click_note_underline),
        noteUnderlineRemove(WrEinkReadingAction.click_note_cancel_underline),
        fontClick(WrEinkReadingAction.click_font),
        fontSizeClick(WrEinkReadingAction.click_font_size),

        /**
         * The menu and search constants from here on share their actions with MenuSearchPopupDic,
         * but they are logged under the official-account reading scenes rather than the book
         * reader's content page.
         */
        exposureMenu(WrEinkReadingAction.exposure_menu),

        addUnderline(WrEinkReadingAction.click_menu_add_underline),
        removeUnderline(WrEinkReadingAction.click_menu_cancel_underline),

        searchClick(WrEinkReadingAction.click_menu_search),
        dictionaryExposure(WrEinkReadingAction.exposure_menu_search_dictionary),
        dictionaryTurnPage(WrEinkReadingAction.click_menu_search_dictionary),
        baikeExposure(WrEinkReadingAction.exposure_menu_search_baike),
        baikeClick(WrEinkReadingAction.click_menu_search_baike),
        searchBookstoreExposure(WrEinkReadingAction.exposure_menu_search_bookstore),
        searchBookstoreClick(WrEinkReadingAction.click_menu_search_bookstore),
        searchBookExposure(WrEinkReadingAction.exposure_menu_search_book),
        searchBookClick(WrEinkReadingAction.click_menu_search_book),
        clickBack(WrEinkReadingAction.click_back)
        ;

        /**
         * The same action can be logged under either the content-page scene or the toolbar scene;
         * the caller picks the scene by choosing contentPage or toolbar report.
         */
        fun contentReport(action_context: String = "") {
            WRBusCollect.logReadingAction(
                WrEinkReadingScene.eink_reading_mp_reading_content_page,action,action_context
            )
        }

        /**
         * Identical to contentReport apart from the scene, so calling the wrong one files the
         * event under the other scene.
         */
        fun toolbarReport(action_context: String = "") {
            WRBusCollect.logReadingAction(
                WrEinkReadingScene.eink_reading_mp_reading_toolbar,action,action_context
            )
        }
    }

    // 电纸书：电纸书阅读(eink_reading_reading)
    enum class Reading(val scene: WrEinkReadingScene) {
        contentPage(WrEinkReadingScene.eink_reading_reading_content_page),
        purchasePage(WrEinkReadingScene.eink_reading_reading_purchase_page),
        sampleChapterEndPurchasePage(WrEinkReadingScene.eink_reading_reading_sample_chapter_end_purchase_page),
        sampleChapterEndPage(WrEinkReadingScene.eink_reading_reading_sample_chapter_end_page),
        toBeContinuedPage(WrEinkReadingScene.eink_reading_reading_to_be_continued_page),
        lastPage(WrEinkReadingScene.eink_reading_reading_last_page),
        titlePage(WrEinkReadingScene.eink_reading_reading_title_page),
        toolbar(WrEinkReadingScene.eink_reading_reading_toolbar),
        ;

        /**
         * The scene comes from the constant and the action from the caller; the three enums below
         * all report through this method.
         */
        fun report(action: WrEinkReadingAction, action_context: String = "") {
            WRBusCollect.logReadingAction(
                scene,action,action_context
            )
        }
    }

    /**
     * The constant names match their WrEinkReadingAction names one to one.
     */
    enum class MenuSearchPopupDic(val action: WrEinkReadingAction) {
        exposure_menu(WrEinkReadingAction.exposure_menu),
        click_menu_add_underline(WrEinkReadingAction.click_menu_add_underline),
        click_menu_cancel_underline(WrEinkReadingAction.click_menu_cancel_underline),
        click_menu_search(WrEinkReadingAction.click_menu_search),
        exposure_menu_search_dictionary(WrEinkReadingAction.exposure_menu_search_dictionary),
        click_menu_search_dictionary(WrEinkReadingAction.click_menu_search_dictionary),
        exposure_menu_search_baike(WrEinkReadingAction.exposure_menu_search_baike),
        click_menu_search_baike(WrEinkReadingAction.click_menu_search_baike),
        exposure_menu_search_bookstore(WrEinkReadingAction.exposure_menu_search_bookstore),
        click_menu_search_bookstore(WrEinkReadingAction.click_menu_search_bookstore),
        exposure_menu_search_book(WrEinkReadingAction.exposure_menu_search_book),
        click_menu_search_book(WrEinkReadingAction.click_menu_search_book),
        ;

        /**
         * Always logs under the content-page scene, whichever menu action it is, and the context
         * holds only the book id, with null written as "null".
         */
        fun report(bookId: String?) {
            Reading.contentPage.report(action,"book_id:$bookId")
        }
    }

    enum class UnderlineBookPopupDic(val action: WrEinkReadingAction) {
        click_underline_book(WrEinkReadingAction.click_underline_book),
        exposure_underline_book_dictionary(WrEinkReadingAction.exposure_underline_book_dictionary),
        click_underline_book_dictionary(WrEinkReadingAction.click_underline_book_dictionary),
        exposure_underline_book_baike(WrEinkReadingAction.exposure_underline_book_baike),
        click_underline_book_baike(WrEinkReadingAction.click_underline_book_baike),
        exposure_underline_book_bookstore(WrEinkReadingAction.exposure_underline_book_bookstore),
        click_underline_book_bookstore(WrEinkReadingAction.click_underline_book_bookstore),
        exposure_underline_book_book(WrEinkReadingAction.exposure_underline_book_book),
        click_underline_book_book(WrEinkReadingAction.click_underline_book_book),
        ;

        /**
         * For book "7" and underlined book "9", the context becomes
         * "book_id:7&underline_book_id:9"; a null for either id appears as "null".
         */
        fun report(bookId: String?,underlineBookId: String?) {
            Reading.contentPage.report(action,"book_id:$bookId&underline_book_id:${underlineBookId}")
        }
    }

    /**
     * Several of these actions also appear in MpReading, but these constants are reported under
     * the book reader's toolbar scene.
     */
    enum class ReadingToolBar(val action: WrEinkReadingAction) {
        click_Add_to_Bookshelf(WrEinkReadingAction.click_add_to_bookshelf),       // 添加到书架
        click_Remove_From_Bookshelf(WrEinkReadingAction.click_remove_from_bookshelf),// 取消加书架
        click_Cancel_Download(WrEinkReadingAction.click_cancel_download),   // 取消下载
        click_Download(WrEinkReadingAction.click_download),         // 下载
        click_Catalog(WrEinkReadingAction.click_catalog),          // 目录
        click_Catalog_Cell(WrEinkReadingAction.click_catalog_cell),

        click_Note(WrEinkReadingAction.click_note),            // 记笔记
        click_Note_Underline(WrEinkReadingAction.click_note_underline),        // 划线
        click_Note_Cancel_Underline(WrEinkReadingAction.click_note_cancel_underline), // 取消划线
        click_Note_Bookmark(WrEinkReadingAction.click_note_bookmark),       // 加书签
        click_Note_Cancel_Bookmark(WrEinkReadingAction.click_note_cancel_bookmark),    // 取消书签
        click_Note_Idea_Detail(WrEinkReadingAction.click_note_idea_detail),     // 书籍想法
        click_Note_Idea_Cell(WrEinkReadingAction.click_note_idea_cell),       // 点击我的想法
        click_Note_Cancel_Idea(WrEinkReadingAction.click_note_cancel_idea),     // 删除想法

        click_Progress(WrEinkReadingAction.click_progress),          // 进度
        click_Progress_Bar(WrEinkReadingAction.click_progress_bar),      // 进度指示
        click_Progress_Last_Chapter(WrEinkReadingAction.click_progress_last_chapter),// 点击上一章节
        click_Progress_Next_Chapter(WrEinkReadingAction.click_progress_next_chapter),// 点击下一章节

        click_Font(WrEinkReadingAction.click_font),             // 字体
        click_Font_Size(WrEinkReadingAction.click_font_size),        // 字体size

        click_idea_exposure(WrEinkReadingAction.click_idea_exposure),  // 查看想法曝光
        click_cancel_idea_exposure(WrEinkReadingAction.click_cancel_idea_exposure);         // 取消查看想法曝光

        /**
         * Always logs under Reading.toolbar, not the content page, with context "book_id:<id>".
         */
        fun report(bookId: String?) {
            Reading.toolbar.report(action,"book_id:$bookId")
        }
    }
}
