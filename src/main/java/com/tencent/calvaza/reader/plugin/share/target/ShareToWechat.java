/*
 * Base for the two WeChat share targets, whose subclasses differ only in icon, label and the
 * toFriend flag they pass to shareBookToWeChat. Sharing to a friend loads the book cover
 * asynchronously and sends either a mini-program card or a web-page card built from it. Sharing to
 * Moments renders a picture of the book for the current user and shares that instead. Each path
 * first reports the click, split between comic and other books.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.moai.diamond.target.BitmapTarget;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.detail.view.MiniProgramCoverPrepare;
import com.tencent.calvaza.book.view.ShareBookPictureView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureShareBookToMiniProgram;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.wxapi.WXEntryActivity;

import moai.feature.Features;

abstract public class ShareToWechat implements SharePageTarget {
    private static final String TAG = "ShareToWeChat";

    @Override
    public boolean canShare() {
        // canShare never returns false for either WeChat target, unlike the QZone and Weibo
        // targets, which check for an installed app.
        return true;
    }

    /**
     * toFriend selects the path: true sends a link card built from the cover, and false shares a
     * rendered picture through the Moments share item.
     */
    protected void shareBookToWeChat(final Context context, final Book book, final boolean toFriend) {
        if (toFriend) {
            if (BookHelper.isComicBook(book)) {
                OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_More_ShareToWeChat_Friends);
            } else {
                OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_Share_WxFriend);
            }
            // The mini-program card is used only when the FeatureShareBookToMiniProgram flag is on
            // and the book is a normal book; comics and other kinds fall back to a web-page card.
            final boolean shareToMiniProgram = Features.<Boolean>get(FeatureShareBookToMiniProgram.class) && BookHelper.isNormalBook(book);
            // The mini-program card gets the Middle cover size and the web-page card the Small
            // one.
            final Covers.Size size = shareToMiniProgram ? Covers.Size.Middle : Covers.Size.Small;
            // Everything below runs when the cover bitmap arrives, so the share call happens after
            // this method has returned.
            WRImgLoader.getInstance().getCover(context, book.getCover(), size).into(new BitmapTarget() {
                @Override
                protected void renderBitmap(Bitmap bitmap) {
                    String shareLinkUrl;
                    String shareDescription;
                    if (BookHelper.isComicBook(book)) {
                        // Comic books link to the comic detail page and other books to the book
                        // share page; both URLs end in the book id.
                        shareLinkUrl = "https://calvaza.qq.com/wrpage/comic/detail/" + book.getBookId();

                        shareDescription = context.getResources().getString(R.string.share_wechat_comic_book_description);
                    } else {
                        shareLinkUrl = String.format("https://calvaza.qq.com/wrpage/book/share/%s", book.getBookId());
                        shareDescription = context.getResources().getString(R.string.share_wechat_book_description);
                    }
                    if (shareToMiniProgram) {
                        Bitmap coverBitmap = null;
                        // A null bitmap leaves coverBitmap null, and the mini-program share still
                        // goes ahead without a prepared cover.
                        if (bitmap != null) {
                            coverBitmap = new MiniProgramCoverPrepare().createCoverForMiniProgram(bitmap, null);
                        }
                        // The title is wrapped in Chinese book-title brackets, so a title of 活着 is
                        // sent as 《活着》.
                        WXEntryActivity.shareBookMiniProgramToWX(book.getBookId(), "《" + book.getTitle() + "》", coverBitmap, shareLinkUrl, shareDescription, "reader");
                    } else {
                        WXEntryActivity.shareWebPageToWX(context, true, "《" + book.getTitle() + "》", bitmap, shareLinkUrl, shareDescription);
                    }
                }

                // The placeholder is ignored, so nothing is shared until renderBitmap fires.
                @Override
                protected void renderPlaceHolder(Drawable drawable) {
                }
            });
        } else {
            // 点击分享到微信朋友圈统计
            if (BookHelper.isComicBook(book)) {
                OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_More_ShareToWeChat_Moments);
            } else {
                OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_Share_WxTimeline);
            }
            // The Moments path has no Activity check, so the cast in onReady requires the caller
            // to pass an Activity context.
            ShareBookPictureView shareBookView = new ShareBookPictureView(context);
            shareBookView.render(book, WRService.of(UserService.class).getUserByUserVid(
                    AccountManager.getInstance().getCurrentLoginAccountVid()), new ShareBookPictureView.Callback() {
                        @Override
                        public void onReady(ShareBookPictureView shareBookView) {
                            ShareBookPictureView.ShareItem.WECHAT_MOMENT.share((Activity) context,
                                    shareBookView, book);
                            if (toFriend) {
                                OsslogCollect.logBookShare("ShareBook_Contact_Reader");
                            } else {
                                OsslogCollect.logBookShare("ShareBook_FriendCircle_Reader");
                            }
                        }
                    });
        }
    }

    /**
     * Friend target: a click sends the link or mini-program card built from the cover.
     */
    public static class ShareToWeChatFriend extends ShareToWechat {
        @Override
        public void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder builder) {
            builder.addItem(R.drawable.icon_more_operation_share_friend, getTag(context), getTag(context), 0);
        }

        @Override
        public void onClickOnMoreMenu(Context context, Book book) {
            shareBookToWeChat(context, book, true);
        }

        @Override
        public String getTag(Context context) {
            return context.getString(R.string.share_to_friend);
        }
    }

    /**
     * Moments target: a click shares the rendered book picture.
     */
    public static class ShareToWeChatMoments extends ShareToWechat {
        @Override
        public void onAddToBottom(Context context, QMUIBottomSheet.BottomGridSheetBuilder builder) {
            builder.addItem(R.drawable.icon_more_operation_share_moment, getTag(context), getTag(context), 0);
        }

        @Override
        public void onClickOnMoreMenu(Context context, Book book) {
            shareBookToWeChat(context, book, false);
        }

        @Override
        public String getTag(Context context) {
            return context.getString(R.string.share_to_wechat_moment);
        }
    }
}
