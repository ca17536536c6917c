/*
 * Action bar plugin for sharing. It keeps an ordered list of share targets, and the constructor
 * adds the chat target to that list. onShowInMenu adds each target whose canShare is true to the
 * bottom sheet. A later click passes that item's tag back to onClickMenuItem, which finds the
 * first shareable target whose getTag matches and hands it the book. Tags are localized strings
 * read from the context, so showing and clicking must resolve them in the same locale.
 */
package com.tencent.calvaza.reader.plugin.share;

import android.content.Context;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.plugin.Plugins;
import com.tencent.calvaza.reader.plugin.share.target.SharePageTarget;
import com.tencent.calvaza.reader.plugin.share.target.ShareToCalvaZaChat;
import com.tencent.calvaza.ui.BottomThemeGridSheetBuilder;

import java.util.LinkedList;

public abstract class ShareBookPlugin implements Plugins.ActionBarPlugin {
    /**
     * List order sets the order of the menu items and decides which target wins if two tags are
     * equal.
     */
    private final LinkedList<SharePageTarget> mPageTarget = new LinkedList<>();

    public ShareBookPlugin() {
        mPageTarget.add(new ShareToCalvaZaChat());
    }

    public boolean onClickMenuItem(Context context, WRReaderCursor cursor, PageView pageView, String tag) {
        for (SharePageTarget target : mPageTarget) {
            // canShare is checked again at click time, so a target that has become unshareable is
            // skipped. The method returns false when no target matches, so the caller can handle
            // the tag itself.
            if (target.canShare() && target.getTag(context).equals(tag)) {
                target.onClickOnMoreMenu(context, cursor.getBook());
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as the cursor overload, for callers that already hold the Book directly.
     */
    public boolean onClickMenuItem(Context context, Book book, String tag) {
        for (SharePageTarget target : mPageTarget) {
            if (target.canShare() && target.getTag(context).equals(tag)) {
                target.onClickOnMoreMenu(context, book);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getId() {
        // The plugin id is the title string resource id, so the two always match.
        return title();
    }

    public void onShowInMenu(Context context, BottomThemeGridSheetBuilder builder) {
        for (SharePageTarget target : mPageTarget) {
            if (target.canShare()) {
                target.onAddToBottom(context, builder);
            }
        }
    }

    @Override
    public int icon() {
        return R.drawable.icon_reader_selection_menu_share;
    }

    @Override
    public int title() {
        return R.string.share;
    }
}
