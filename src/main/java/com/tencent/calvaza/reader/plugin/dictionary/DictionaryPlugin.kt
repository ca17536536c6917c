/*
 * Adds a sticky reader toolbar item that opens a dictionary popup for the selected text. When the
 * selection is only Latin letters, digits and listed punctuation, the item switches to a translate
 * title and icon. onShowInToolbar decides whether the item is visible. It then calls title(),
 * which records isLastTranslate, and after that icon(), which reads that flag, so title must run
 * before icon. A click pulls the selected characters from the page cursor and hands them to the
 * companion's showReaderDicPopup. That method sizes, configures and shows a
 * DictionaryDialogFragment, clears the selection, and pauses auto-read until the dialog is
 * dismissed.
 */
package com.tencent.calvaza.reader.plugin.dictionary

import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.OnPluginOperator
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.reader.plugin.ToolBarPlugin
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WrTextUtil
import rx.Observable

abstract class DictionaryPlugin : ToolBarPlugin {
    /**
     * Written only by title() and read by icon(), so the icon always matches the most recently
     * computed title.
     */
    private var isLastTranslate = false
    override fun isSticky(): Boolean = true


    override fun icon(): Int {
        if (isLastTranslate) {
            return R.drawable.icon_floating_translate
        }
        return R.drawable.icon_reading_menu_inspect
    }

    override fun onClickToolbarItem(operator: OnPluginOperator, pageView: PageView, start: Int, end: Int) {
        operator.onShowDictionary()
        val page = pageView.page
        // The text is read from the cursor with the chapter uid and the start and end offsets,
        // then opened with no reference book.
        val contentInChar = page.cursor.getContentInChar(page.chapterUid, start, end, true)
        showReaderDicPopup(pageView, contentInChar, null)

        KVLog.EInkLauncher.Reading_Menu_Query.report()
        BusLog.MenuSearchPopupDic.click_menu_search.report(page.bookId)
    }

    override fun onShowInToolbar(pageView: PageView, weTeXToolbar: WeTeXToolbar, type: SelectionType, start: Int, end: Int) {
        // Bitmap selections, and selections whose start falls in a header, hide the item entirely.
        if (type === SelectionType.BITMAP) {
            weTeXToolbar.toggleItemViewHidden(id, true)
        } else if (pageView.page.containedHeader(start)) {
            weTeXToolbar.toggleItemViewHidden(id, true)
        } else {
            val page = pageView.page
            val contentInChar = page.cursor.getContentInChar(page.chapterUid, start, end, true)
            weTeXToolbar.toggleItemViewHidden(id, false)
            // This call updates isLastTranslate through title(), which the icon() call on the next
            // line depends on.
            weTeXToolbar.setItemTitle(id, pageView.resources.getString(title(contentInChar)))
            weTeXToolbar.setItemIcon(id, icon())
        }
    }

    override fun getId(): Int = R.string.reader_dict

    override fun title(content: String): Int {
        if (!shouldShowTranslationWithSelectedContent(content)) {
            isLastTranslate = false
            return R.string.reader_dict
        }
        isLastTranslate = true
        return R.string.reader_translate
    }

    companion object {
        // Each single character becomes one entry of the set
        private val englishCharSet = HashSet<String>(listOf(*"\u2002 \u3000abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 \n\t\r~～!！@＠#＃\$＄%％^＾&＆*＊()（）_＿+＋`｀-—=＝[]【】{}｛｝「」|｜;；'‘’:：\\\"“”,，.。．/<>＜＞?？、…".split("".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
        //只有英文字母组成的字符串才会触发翻译
        private val onlyEnglishCharSet = HashSet<String>(listOf(*"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".split("".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))

        fun getEnglishCharSet(): HashSet<String> {
            return englishCharSet
        }

        fun getOnlyEnglishCharSet(): HashSet<String> {
            return onlyEnglishCharSet
        }

        /**
         * Returns true only when every character left after filtering is in englishCharSet and at
         * least one is an ASCII letter. For example, "ab, 12" gives true, "123" gives false
         * because it has no letter, and "ab汉" gives false at the '汉'. A null or empty filtered
         * result gives false.
         */
        fun shouldShowTranslationWithSelectedContent(selectedString: String?): Boolean {
            var hasEnglishAlpha = false
            val strippedContent = WrTextUtil.filterSpecailChars(selectedString)
            if (strippedContent == null || strippedContent.isEmpty()) {
                return false
            } else {
                for (i in 0 until strippedContent.length) {
                    val charStr = strippedContent[i].toString()
                    if (!englishCharSet.contains(charStr)) {
                        return false
                    } else if (!hasEnglishAlpha && onlyEnglishCharSet.contains(charStr)) {
                        hasEnglishAlpha = true
                    }
                }
            }

            return hasEnglishAlpha
        }

        /**
         * Reports the click with the current book id and the referenced book id, which may be
         * null, then opens the popup for the reference title with that book.
         */
        fun showReaderDicPopup(pageView: PageView, reference: Reference) {
            val referenceBook = reference.book


            BusLog.UnderlineBookPopupDic.click_underline_book.report(pageView.page.bookId, referenceBook?.bookId)



            showReaderDicPopup(pageView, reference.title, referenceBook)
        }

        private fun showReaderDicPopup(readerView: PageView, contentInChar: String, reference: Book?) {
            // Blank text opens no dialog and leaves the selection and auto-read untouched.
            if (contentInChar.isBlank()) return

            val page = readerView.page
            val sqLiteStorage = ReaderSQLiteStorage.sharedInstance()!!
            val setting = sqLiteStorage.setting
            // Setting values outside 0..11 fall back to index 0: 15 becomes 0, while 5 stays 5.
            val resultIndex = if (setting.fontSize < 0 || setting.fontSize >= 12) 0 else setting.fontSize

            val dialogDefaultFontSize = FontSizeService.getFontSizeInPx(resultIndex, false)
            // The title size is the default size minus 3dp, floored at 14, so a 30px default on a
            // 2x screen gives 24.
            val dialogTitleSize = (dialogDefaultFontSize - readerView.context.dip(3)).coerceAtLeast(14)
            val dialog = DictionaryDialogFragment(readerView.fragment, dialogTitleSize)
            dialog.setOnGoSearch {
                readerView.page?.selection?.clear()
            }
            // A null book id is stored as an empty string.
            dialog.readingBookId = page.bookId ?: ""
            val autoRead = page.cursor.autoRead
            // Resumes with the same code 8 that checkPauseAutoRead uses below, so the pause lasts
            // as long as the dialog.
            dialog.setOnDismissListener { _ -> autoRead?.checkResumeAutoRead(8) }
            // Errors from show are replaced with an empty stream, and subscribe starts it. The
            // search text is set only after show has been called.
            dialog.show(readerView.context as FragmentActivity).onErrorResumeNext { Observable.empty() }.subscribe()
            dialog.setSearchText(contentInChar, reference, readerView.actionHandler)
            readerView.page.selection.clear()
            autoRead?.checkPauseAutoRead(8)
        }
    }
}
