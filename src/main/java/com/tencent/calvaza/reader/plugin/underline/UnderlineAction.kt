package com.tencent.calvaza.reader.plugin.underline

import androidx.lifecycle.LiveData
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.noteservice.domain.BookMarkNote

/**
 * Only newUnderline must be implemented. The other members default to doing nothing or returning
 * null, so callers must handle a null LiveData for chapter and page underlines.
 */
interface UnderlineAction {

    /**
     * 刷新划线信息
     * */
    fun refreshUnderlines(chapterUid: Int) {

    }

    /**
     * @param chapterUid 章节号
     * @return 某一章的划线
     * */
    fun getChapterUnderlines(chapterUid: Int): LiveData<List<BookMarkNote>>? = null

    /**
     * 获取某一页的划线
     * @param chapterUid 章节号
     * @param pageNum 页码号
     * */
    fun getPageUnderlines(chapterUid: Int, pageNum: Int): LiveData<List<UnderlineUIData>>? = null

    /**
     * 新建划线
     * @param chapterUid 章节号
     * @param start 划线起始字符索引
     * @param end 划线结束字符索引
     * */
    fun newUnderline(chapterUid: Int, start: Int, end: Int): Bookmark

    /**
     * 更新划线
     * */
    fun updateUnderline(underline: Bookmark, style: Int) {

    }

    /**
     * 删除划线
     * @param chapterUid 章节号
     * @param underlineIds 待删除划线id
     * */
    fun removeUnderlines(chapterUid: Int, underlineIds: List<String>) {

    }

}
