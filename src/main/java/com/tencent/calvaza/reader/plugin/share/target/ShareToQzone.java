/*
 * Adds a QQ Zone entry to the reader's share sheet. On tap it reports the click, renders a share
 * picture of the book for the logged-in user, and hands that picture to the QZone share item once
 * it is ready. canShare reports whether QZone is installed.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import android.app.Activity;
import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.view.ShareBookPictureView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.qqapi.QZoneShareActivity;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

public class ShareToQzone implements SharePageTarget {
    @Override
    public void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder builder) {
        // getTag supplies both the visible label and the item tag, so editing the share_to_qzone
        // string changes both.
        builder.addItem(R.drawable.icon_more_operation_share_qzone, getTag(context), getTag(context), 0);
    }

    @Override
    public void onClickOnMoreMenu(final Context context, final Book book) {
        // 点击分享到QQ空间统计
        if (BookHelper.isComicBook(book)) {
            // Comic books report under the comic reader toolbar event; every other book reports
            // the generic reader click event.
            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_More_ShareToQZone);
        } else {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_Share_QZone);
        }
        // The QZone share needs an Activity; with any other context only the click is reported and
        // nothing is shared.
        if (context instanceof Activity) {
            ShareBookPictureView shareBookView = new ShareBookPictureView(context);
            shareBookView.render(book, WRService.of(UserService.class).getUserByUserVid(
                    AccountManager.getInstance().getCurrentLoginAccountVid()), new ShareBookPictureView.Callback() {
                        @Override
                        public void onReady(ShareBookPictureView shareBookView) {
                            // The cast holds because of the instanceof check above, and the share
                            // event is logged only after the picture view reports ready.
                            ShareBookPictureView.ShareItem.QZONE.share((Activity) context,
                                    shareBookView, book);
                            OsslogCollect.logBookShare(OsslogDefine.BookShareQZone);
                        }
                    });
        }
    }

    @Override
    public boolean canShare() {
        return QZoneShareActivity.isQZoneInstalled();
    }

    @Override
    public String getTag(Context context) {
        return context.getString(R.string.share_to_qzone);
    }
}
