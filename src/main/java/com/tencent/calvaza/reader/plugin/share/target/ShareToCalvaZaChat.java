/*
 * Share target for sending a book to friends in chat. It adds one grid item whose tag is its
 * localized title and always reports itself as shareable. On click it logs a report event chosen
 * by book type, then asks the ReaderWatcher observers, through Watchers, to start the chat share.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import moai.core.watcher.Watchers;

public class ShareToCalvaZaChat implements SharePageTarget {
    @Override
    public void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder sheetBuilder) {
        // The item tag is the same string getTag returns, which is what lets the tag-based click
        // lookup find this target.
        sheetBuilder.addItem(R.drawable.icon_more_operation_share_chat, context.getString(R.string.share_to_calvaza_friend), getTag(context), 0);
    }

    @Override
    public void onClickOnMoreMenu(Context context, Book book) {
        // Comic books log the comic toolbar event, and every other book logs the general reader
        // share event.
        if(BookHelper.isComicBook(book)){
            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_More_ShareToCalvazaFriends);
        } else {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_Share_WRFriend);
        }
        Watchers.of(ReaderWatcher.class).shareToChat();
    }

    @Override
    public String getTag(Context context) {
        return context.getString(R.string.share_to_calvaza_friend);
    }

    @Override
    public boolean canShare() {
        return true;
    }
}
