/*
 * Toolbar toggle that adds an underline to the selection or removes an existing one. findUnderline
 * searches the page's underline data, and both onShowInToolbar and onClickToolbarItem call it with
 * contain set to false. So one test decides the item's label as well as what a click does. When an
 * underline is found, the label reads "remove" and a click deletes that underline. Otherwise a
 * click creates one through the cursor's underline action, and the label flips to "remove". Each
 * branch also reports a KV log and a bus log event tagged with the book id.
 */
package com.tencent.calvaza.reader.plugin.underline;

import com.tencent.calvaza.buscollect.BusLog;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.plugin.ToolBarPlugin;
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass;

import java.util.List;

public abstract class UnderlinePlugin implements ToolBarPlugin {

    /**
     * Becomes true when onShowInToolbar finds an existing underline under the selection; the shown
     * code never sets it back to false.
     */
    private boolean mIsChangingOldLine = false;

    /**
     * Returns the first entry in list order that passes uiData.same when contain is true, or
     * uiData.encloses when it is false. It returns null when the page has no underline list or no
     * entry matches. With contain set to false, a selection inside a longer underline still finds
     * that underline.
     */
    public static UnderlineUIData findUnderline(PageView pageView, int selectionStart, int selectionEnd, boolean contain) {
        List<UnderlineUIData> uiDataList = pageView.getPage().getUnderLineData();
        if (uiDataList != null) {
            for (UnderlineUIData uiData : uiDataList) {
                if (contain && uiData.same(selectionStart, selectionEnd)) {
                    return uiData;
                } else if (!contain && uiData.encloses(selectionStart, selectionEnd)) {
                    return uiData;
                }
            }
        }
        return null;
    }

    @Override
    public int getId() {
        return title("");
    }

    @Override
    public int icon() {
        return R.drawable.icon_reading_menu_underline;
    }

    /**
     * Empty here; it is public and not final, so a subclass can supply a submenu.
     */
    public void showSubMenu(OnPluginOperator operator, PageView pageView, int selectionStart, int selectionEnd, int menuId, boolean isShowAllMenu) {
    }

    @Override
    public void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int selectionStart, int selectionEnd) {
        // The same lookup as in onShowInToolbar, so the click does what the label shown to the
        // user offers.
        UnderlineUIData underlineUIData = findUnderline(pageView, selectionStart, selectionEnd, false);
        if (underlineUIData != null) {
            KVLog.EInkLauncher.Reading_Menu_Underline_Remove_Touch.report(null, 1.0, 0);
            // Removes the whole stored underline that was found, not just the selected range.
            pageView.getUnderline().remove(underlineUIData.getUnderline());
            // Removal clears the selection. The add branch below keeps it and calls invalidate
            // instead.
            pageView.getPage().getSelection().clear();
            int menuId = getId();
            // Resets the item to its "add" title and icon, so the next click on the same range
            // adds again.
            operator.setItemTitle(menuId, pageView.getResources().getString(R.string.reader_underline));
            operator.setItemIcon(menuId, R.drawable.icon_reading_menu_underline);
            operator.onClearUnderLine();
            BusLog.Reading.contentPage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_menu_cancel_underline, "book_id:" + pageView.getPage().getBookId());
        } else {
            KVLog.EInkLauncher.Reading_Menu_Underline_Touch.report(null, 1.0, 0);
            Page page = pageView.getPage();
            WRReaderCursor readerCursor = page.getCursor();
            // The new underline is keyed by the page's chapter uid and the selection's character
            // range.
            readerCursor.getUnderlineAction()
                    .newUnderline(page.getChapterUid(), selectionStart, selectionEnd);
            pageView.getPage().getSelection().invalidate();
            int menuId = getId();
            // Switches the item to its remove title and icon, so a second click on this range
            // takes the remove branch.
            operator.setItemTitle(menuId, pageView.getResources().getString(R.string.reader_remove_underline));
            operator.setItemIcon(menuId, R.drawable.icon_reading_menu_delete_underline);
            BusLog.Reading.contentPage.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_menu_add_underline, "book_id:" + pageView.getPage().getBookId());
        }
    }

    @Override
    public void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int selectionStart, int selectionEnd) {
        int menuId = getId();
        // Hiding does not return early; the title and icon below are still updated.
        if (pageView.getPage().containedHeader(selectionStart)) {
            toolbar.toggleItemViewHidden(menuId, true);
        }
        UnderlineUIData underlineUIData = findUnderline(pageView, selectionStart, selectionEnd, false);
        if (underlineUIData != null) {
            toolbar.setItemTitle(menuId, pageView.getResources().getString(R.string.reader_remove_underline));
            toolbar.setItemIcon(menuId, R.drawable.icon_reading_menu_delete_underline);
            mIsChangingOldLine = true;
        } else {
            toolbar.setItemTitle(menuId, pageView.getResources().getString(R.string.reader_underline));
            toolbar.setItemIcon(menuId, R.drawable.icon_reading_menu_underline);
        }
    }

    @Override
    public boolean isAvailableWhenGuest() {
        return true;
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    public int title(String id) {
        return R.string.reader_underline;
    }
}
