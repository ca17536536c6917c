/*
 * Toolbar plugin that copies the selected text range to the system clipboard and then clears the
 * selection. It is hidden when the selection is a bitmap, and guests can use it too.
 */
package com.tencent.calvaza.reader.plugin.clipboard;

import android.content.Context;

import com.tencent.calvaza.clipboardutil.ClipBoardUtil;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.plugin.ToolBarPlugin;

public abstract class ClipboardPlugin implements ToolBarPlugin {
    @Override
    public int title(String title) {
        return R.string.reader_copy;
    }

    @Override
    public int icon() {
        return R.drawable.icon_reader_selection_menu_copy;
    }

    @Override
    public boolean isAvailableWhenGuest() {
        return true;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public int getId() {
        // The id is the copy string resource id, which onShowInToolbar uses to find this item in
        // the toolbar.
        return title("");
    }

    @Override
    public void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int startTextIdx, int endTextIdx) {
        Page page = pageView.getPage();
        WRReaderCursor cursor = page.getCursor();
        Context context = pageView.getContext();
        // The text is read from the page cursor for the current chapter. This must happen before
        // the selection is cleared below.
        String content = cursor.getContentInChar(page.getChapterUid(), startTextIdx, endTextIdx, true);
        ClipBoardUtil.INSTANCE.copyToClipboard(context, content, true);
        pageView.getPage().getSelection().clear();
    }

    @Override
    public void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int startTextIdx, int endTextIdx) {
        int id = getId();
        // Text selections leave the item visible; only bitmap selections hide it.
        if (selectionType == SelectionType.BITMAP) {
            toolbar.toggleItemViewHidden(id, true);
        }
    }
}
