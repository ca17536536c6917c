/*
 * Toolbar entry that starts a review of the selected text. A click reads the page's chapter uid
 * and cursor, takes the selected text and any translation of that range, and passes them to all
 * ReviewPluginWatcher observers with saveData set to true. The plugin keeps no state of its own.
 * The item is hidden when the selection starts in the page header, and it is unavailable to
 * guests.
 */
package com.tencent.calvaza.reader.plugin.review;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.plugin.ToolBarPlugin;

import moai.core.watcher.Watchers;

public abstract class ReviewPlugin implements ToolBarPlugin {

    @Override
    public int getId() {
        // title ignores its argument, so the id is always the review title string resource.
        return title("");
    }

    @Override
    public int icon() {
        return R.drawable.icon_reader_selection_menu_review_black;
    }

    @Override
    public void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int selectionStart, int selectionEnd) {
        Page page = pageView.getPage();
        WRReaderCursor cursor = page.getCursor();

        int chapterUid = page.getChapterUid();
        // selectionStart and selectionEnd are character positions within this chapter; the same
        // pair is passed on to the watchers.
        String content = cursor.getContentInChar(chapterUid, selectionStart, selectionEnd, true);

        // Looked up for the same chapter and range, so a watcher gets the text and its translation
        // together.
        CSS.WrTranslate wrTranslate = cursor.hasTranslateContent(chapterUid, selectionStart, selectionEnd);
        Watchers.of(ReviewPluginWatcher.class)
                .addReview(pageView, chapterUid, content, selectionStart, selectionEnd, true, wrTranslate);
    }

    @Override
    public void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int selectionStart, int selectionEnd) {
        int menuId = getId();
        // This method only hides the item; it never sets it visible again.
        if (pageView.getPage().containedHeader(selectionStart)) {
            toolbar.toggleItemViewHidden(menuId, true);
        }
    }

    @Override
    public boolean isAvailableWhenGuest() {
        return false;
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    public int title(String id) {
        return R.string.reader_write_review;
    }
}
