/*
 * Contract for a page share destination: whether it can share, a tag, an entry in a bottom grid
 * sheet, and a more-menu click action for a book.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.calvaza.model.domain.Book;

public interface SharePageTarget {

    boolean canShare();

    String getTag(Context context);

    void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder builder);

    void onClickOnMoreMenu(Context context, Book book);
}
