/*
 * Collects the on-screen rectangles of a page's laid-out characters and images, then checks them
 * for layout errors. Callers set bookId, chapterUid, pagePos and isStory, call drawElement for
 * each element, and then call check. check loads the chapter's layout size from story or book
 * storage and reports the first element outside the page bounds or the first overlapping pair. A
 * report logs the details, uploads a report file when an account is logged in, and sends a summary
 * to crash reporting. reset clears the per-page state for the next page.
 */
package com.tencent.calvaza.reader.util.monitor

import android.graphics.Rect

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feedback.FeedbackUtils
import com.tencent.calvaza.reader.domain.BitmapElement
import com.tencent.calvaza.reader.domain.CharElement
import com.tencent.calvaza.reader.extra.StoryStorage
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rdm.WRCrashReport

class Coordinate {

    val TAG = "Coordinate"
    var bookId: String? = null
    var chapterUid: Int = -1
    var pagePos: String? = null
    var isStory: Boolean = false
    private var storage: ReaderStorage? = null

    private var maxHeight: Int = 0
    private var maxWidth: Int = 0


    private var specialImgMaxWidth = Integer.MAX_VALUE
    private var chapter: ChapterIndex? = null

    /**
     * Elements are kept in drawing order, and neighborChars relies on that order to show
     * surrounding text.
     */
    private val elements = mutableListOf<CoordinateElement>()

    /**
     * When the chapter or its config is missing, maxWidth and maxHeight keep their previous
     * values, which are 0 after reset, and a 0 disables the bounds check.
     */
    private fun beforeCheck() {
        storage = if (isStory) StoryStorage.sharedInstance() else BookStorage.sharedInstance()
        chapter = storage!!.getChapter(bookId!!, chapterUid)
        if (chapter != null && chapter!!.config != null) {
            maxHeight = chapter!!.config.layoutHeight
            maxWidth = chapter!!.config.layoutWidth
        }
    }

    /**
     * The inequalities are strict, so points on an edge are outside. For a rect of (0,0,10,10),
     * point (10,5) gives false, and elements that only touch are not treated as colliding.
     */
    private fun isRectContainsPoint(rect: Rect, x: Int, y: Int): Boolean {
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom
    }

    /**
     * Joins up to five characters centred on index, clipped at both ends; index 0 yields elements
     * 0 through 2.
     */
    private fun neighborChars(index: Int): String {
        val builder = StringBuilder("")
        for (j in (index - 2)..(index + 2)) {
            if (j >= 0 && j < elements.size) {
                builder.append(elements[j].char)
            }
        }
        return builder.toString()
    }

    /**
     * Returns 1 when bookId or chapterUid is unset, without checking anything. Otherwise it
     * returns the element count, even when an error was reported. With fewer than two elements no
     * check runs, and at most one report is made per call.
     */
    fun check(): Int {
        if (bookId == null || chapterUid == -1) {
            return 1
        }

        beforeCheck()
        //Check Element col
        if (elements.size < 2) {
            return elements.size
        }
        loop@ for (i in elements.indices) {
            //检查Element是否超出屏幕
            if (maxHeight > 0 && maxWidth > 0
                    && (elements[i].x < 0 || elements[i].y < 0 || elements[i].x + elements[i].width > maxWidth || elements[i].y + elements[i].height > maxHeight)) {
                WRLog.log(4, TAG, "bookId:${bookId} chapterUid:$chapterUid pagePos:$pagePos element over rect, ${elements[i]} sentence:${neighborChars(i)}"
                        + " maxWidth:$maxWidth maxHeight:$maxHeight ")
                OsslogCollect.logReport(OsslogDefine.Paragraph.Element_Over_Rect)
                val info = ReportInfo(OVER_SCREEN_TYPE)
                info.element.add(elements[i])
                report(info)
                // Stops the outer loop, so no collision check runs after a bounds error.
                break
            }
            // Each later element j is compared with element i, and a collision is found only when
            // j's top-left or bottom-right corner lies strictly inside i's rect. For example, i at
            // (0,0) with size 20x20 and j at (10,10) collide.
            for (j in (i + 1) until elements.size) {
                //检测元素是否重复 取rect的四个点和另外一个元素的左上角和右下角进行比较
                val rect = Rect(elements[i].x,
                        elements[i].y, elements[i].x + elements[i].width,
                        elements[i].y + elements[i].height)

                if (isRectContainsPoint(rect, elements[j].x, elements[j].y)
                        || isRectContainsPoint(rect, elements[j].x + elements[j].width, elements[j].y + elements[j].height)) {
                    WRLog.log(4, TAG, "bookId:${bookId} chapterUid:$chapterUid pagePos:$pagePos paragraph error i:$i ${elements[i]}"
                            + " sentence:${neighborChars(i)} j:$j ${elements[j]} sentence:${neighborChars(j)}")
                    OsslogCollect.logReport(OsslogDefine.Paragraph.Element_Collision)
                    val info = ReportInfo(ELEMENT_COLLISION)
                    info.element.add(elements[i])
                    info.element.add(elements[j])
                    report(info)
                    break@loop
                }
            }
        }
        return elements.size
    }

    /**
     * The offsets shift element-relative coordinates into page coordinates; bitmaps record their
     * src, or "" when it is null, in place of a character.
     */
    fun drawElement(offsetX: Int, offsetY: Int, charElement: CharElement) {
        val coordinateElement = CoordinateElement()
        coordinateElement.x = offsetX + charElement.x
        coordinateElement.y = offsetY + charElement.y
        coordinateElement.width = charElement.width
        coordinateElement.height = charElement.height
        if (charElement is BitmapElement) {
            coordinateElement.char = ((charElement as BitmapElement).src ?: "")!!
        } else {
            coordinateElement.char = charElement.char.toString()
        }
        elements.add(coordinateElement)
    }

    private fun report(info: ReportInfo) {
        // Synchronizing on this instance serializes concurrent reports from the same Coordinate.
        synchronized(this@Coordinate) {
            val builder = StringBuilder("")
            builder.append("type:").append(info.type)
            builder.append(" bookId:").append(bookId)
            builder.append(" chapterUid:").append(chapterUid)
            builder.append(" pagePos:").append(pagePos)
            for (element in info.element) {
                builder.append(" element:").append(element)
            }
            // Layout details are appended only when beforeCheck loaded a chapter config.
            if (chapter != null && chapter!!.config != null) {
                val config = chapter!!.config
                builder.append(" layoutWidth:").append(config.layoutWidth)
                builder.append(" layoutHeight:").append(config.layoutHeight)
                builder.append(" fontSize:").append(config.fontSize)
                builder.append(" fontName:").append(config.fontName)
                builder.append(" fontScale").append(config.fontScale)
                builder.append(" indentFirst").append(config.enableTextIndent)
            }

            // The upload happens only when an account is logged in, while the crash-report summary
            // below is always sent.
            val currentLoginAccount = AccountManager.getInstance().getCurrentLoginAccount()
            if (currentLoginAccount != null) {
                FeedbackUtils.uploadFiles(
                        currentLoginAccount.getAccessToken(),
                        currentLoginAccount.getVid(),
                        CoordinateReport.generateReportFile(bookId!!, chapterUid, isStory))
            }

            WRCrashReport.reportToRDM(builder.toString())
        }

    }

    /**
     * isStory is left as it was and is not reset.
     */
    fun reset() {
        bookId = null
        chapterUid = -1
        pagePos = null
        storage = null
        maxWidth = 0
        maxHeight = 0
        chapter = null
        elements.clear()
    }

    /**
     * type is OVER_SCREEN_TYPE with one element or ELEMENT_COLLISION with two.
     */
    class ReportInfo(val type: Int) {
        var element: MutableList<CoordinateElement>

        init {
            element = ArrayList<CoordinateElement>()
        }
    }

    companion object {

        const val OVER_SCREEN_TYPE = 0
        const val ELEMENT_COLLISION = 1
    }
}
