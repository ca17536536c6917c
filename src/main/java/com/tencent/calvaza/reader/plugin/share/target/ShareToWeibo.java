/*
 * Adds a Weibo entry to the reader's share sheet. On tap it reports the click, renders the book's
 * share picture for the logged-in user, and passes that picture to the Weibo share item when it is
 * ready. canShare depends on Weibo being installed.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import android.app.Activity;
import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.book.view.ShareBookPictureView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.wbapi.WBShareActivity;

public class ShareToWeibo implements SharePageTarget {
    @Override
    public void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder builder) {
        builder.addItem(R.drawable.icon_more_operation_share_weibo, getTag(context), getTag(context), 0);
    }

    @Override
    public void onClickOnMoreMenu(final Context context, final Book book) {
        // Unlike the QZone and WeChat targets, this target does not report comic books under a
        // separate event.
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_Share_WeiBo);

        // No instanceof check comes before this, so the cast in onReady requires an Activity
        // context.
        ShareBookPictureView shareBookView = new ShareBookPictureView(context);
        shareBookView.render(book, WRService.of(UserService.class).getUserByUserVid(
                AccountManager.getInstance().getCurrentLoginAccountVid()), new ShareBookPictureView.Callback() {
            @Override
            public void onReady(ShareBookPictureView shareBookView) {
                ShareBookPictureView.ShareItem.WEIBO.share((Activity) context, shareBookView, book);
                // Logged only after the share call, inside the ready callback.
                OsslogCollect.logBookShare(OsslogDefine.CALVAZA_BOOK_SHARE_FROM_READER_WEIBO);
            }
        });
    }

    @Override
    public boolean canShare() {
        return WBShareActivity.isWeiboInstalled();
    }

    @Override
    public String getTag(Context context) {
        return context.getString(R.string.share_to_weibo);
    }
}
