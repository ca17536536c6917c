/*
 * Share target that records a picture share started from the reader's text selection. doShare
 * sends the report and review-share events for an image share, in a fixed order, and sets
 * ReviewSharePicture's current share picture type to 8 between them. Its title is the
 * picture-share string resource.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.touch.SelectionClip;
import com.tencent.calvaza.reader.plugin.review.ShareToReview;
import com.tencent.calvaza.review.view.ReviewSharePicture;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

public class ShareToBookMarkImage implements ShareTextTarget {
    /**
     * Supplied by the owning plugin, which keeps a reference to the same instance.
     */
    private final ShareToReview shareToReview;

    public ShareToBookMarkImage(ShareToReview shareToReview) {
        this.shareToReview = shareToReview;
    }

    @Override
    public void doShare(final SelectionClip clip, PageView pageView) {
        OsslogCollect.logReport(OsslogDefine.ReviewDigest.IMAGE);
        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_CHOOSE_TEXT_SHARE_BOOKMARK_CLICK);
        ReviewSharePicture.Companion.setCurrentSharePicType(8);
        OsslogCollect.logReport(OsslogDefine.BookContentShareItem.SHARE_IN_BOOK);
    }

    @Override
    public int titleResId() {
        return R.string.pic_share;
    }
}
