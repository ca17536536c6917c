/*
 * Builds the title text for sharing a chapter. It tries three sources in order: the chapter's best
 * bookmark with the largest totalCount, then the chapter's opening text, then the book title. Text
 * from either of the first two is cut at its first sentence-ending mark. Each chosen source is
 * logged, and the first two are also reported. It also offers an Observable that sends a chapter's
 * share count to the review service.
 */
package com.tencent.calvaza.reader.container

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable

class ReaderShareChapterGuidPresenter {
    companion object {
        private var TAG = "ShareChapterGuide"

        /**
         * 根据书籍与chapterUid 生成 分享图标题
         */
        @JvmStatic
        fun getShareText(bookCursor: WRReaderCursor, chapterUid: Int): String {
            // Stays empty until a source yields non-empty text; each later fallback runs only
            // while it is still empty.
            var title = ""
            // 最佳标注中取标注人数最多的一条
            bookCursor.bestBookMarkAction?.getChapterBestBookMarks(chapterUid)?.let { bookmarks ->
               val marks = bookmarks.value
               if (marks != null && marks.isNotEmpty()) {
                   // maxByOrNull keeps the first mark with the highest totalCount; a null or empty
                   // markText on that mark falls through to the chapter text.
                   val bestMark = marks.maxByOrNull { it.totalCount }?.markText
                   bestMark?.let {
                       if (it.isNotEmpty()) {
                           title = subStringToFirstStopMark(replaceLineBreakCharacters(it))
                           OsslogCollect.logReport(OsslogDefine.ChapterFunc.Chapter_Moments_Button_Share_BestMarks)
                           WRLog.log(4, TAG, "shareChapter: bestMark=$title")
                       }
                   }
               }
            }
            if (title.isEmpty()) {
                // 没有最佳标注，取章节前100字
                val subNum = 100
                // len is the smaller of 100 and the chapter's wordCount, so a wordCount of 40
                // gives 40; a missing index or wordCount gives 100.
                val len = bookCursor.getChapterIndex(chapterUid)?.wordCount?.let {
                    if (subNum > it) {
                        it
                    } else {
                        subNum
                    }
                } ?: subNum
                val chapterContent = bookCursor.getContentInChar(chapterUid, 0, len, false)
                if (chapterContent.isNotEmpty()) {
                    title = formatChapterContentForTitle(chapterContent)
                    OsslogCollect.logReport(OsslogDefine.ChapterFunc.Chapter_Moments_Button_Share_ChapterRead)
                    WRLog.log(4, TAG, "shareChapter: chapterContent=$title")
                }
            }
            if (title.isEmpty()) {
                // 最后，用书名做标题
                title = bookCursor.book.title
                WRLog.log(4, TAG, "shareChapter: bookTitle=$title")
            }
            return title
        }

        /**
         * 对书籍内容去掉图片占位并格式化段落
         */
        fun formatChapterContent(shareText: String): String {
            // The image placeholder is removed case-sensitively before paragraph formatting, so it
            // never reaches the title.
            return WRUIUtil.formatParagraphString(shareText.replace(
                    HTMLTags.img.replacement(), "", false), false)
        }

        /**
         * 对书籍内容处理成用于图文分享标题的格式
         * 1、去掉换行；
         * 2、标题为第一个句号前或者问号、感叹号，如果没有则全部使用；
         */
        fun formatChapterContentForTitle(shareText: String): String {
            return subStringToFirstStopMark(replaceLineBreakCharacters(
                    formatChapterContent(shareText)))
        }

        private fun replaceLineBreakCharacters(chapterContent: String): String {
            return WRUIUtil.replaceLineBreakCharacters(chapterContent)
        }

        /**
         * Keeps text up to and including the first of five marks (full-width or ASCII period,
         * exclamation or question); e.g. "你好！再见。" gives "你好！", and text with no mark is returned
         * whole.
         */
        private fun subStringToFirstStopMark(content: String): String {
            // 截取到第一个句号或者问号、感叹号
            var pos = -1
            val markerStringList =
                    listOf(Character.valueOf('。'), Character.valueOf('!'), Character.valueOf('！'),
                            Character.valueOf('?'), Character.valueOf('？'))
            for (i in 0 until content.length) {
                if (markerStringList.contains(content[i])) {
                    pos = i
                    break
                }
            }
            return if (pos > -1) {
                var endPos = pos + 1
                if (endPos > content.length) {
                    endPos = content.length
                }
                content.substring(0, endPos)
            } else {
                content
            }
        }


    }

    fun updateShareChapterCount(bookId: String, chapterUid: Int, shareCount: Int): Observable<Boolean> {
        // fromCallable runs the service call only on subscription, on the subscriber's scheduler;
        // it emits true after the call returns, and any exception arrives as onError.
        return Observable.fromCallable {
            WRKotlinService.of(BookReviewListService::class.java).updateShareChapterCount(bookId, chapterUid, shareCount)
            true
        }
    }
}
