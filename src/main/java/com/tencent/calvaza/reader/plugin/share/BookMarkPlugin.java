/*
 * Adds a share-as-image item to the reader's text-selection toolbar. On a click it logs report
 * events and reads the selected span of the current chapter into a rich-text SelectionClip styled
 * by the chapter. It passes that clip to a ShareToBookMarkImage target and then clears the page
 * selection. shareText goes down the same share path, starting from plain text with an empty style
 * map. onShowInToolbar hides the item when the selection starts in the page header or the book is
 * sold out, and the item is not offered to guests.
 */
package com.tencent.calvaza.reader.plugin.share;

import android.content.Context;

import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.container.touch.SelectionClip;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.plugin.ToolBarPlugin;
import com.tencent.calvaza.reader.plugin.review.ShareToReview;
import com.tencent.calvaza.reader.plugin.share.target.ShareToBookMarkImage;
import com.tencent.calvaza.review.view.ReviewSharePicture;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.util.HashMap;
import java.util.Map;

public abstract class BookMarkPlugin implements ToolBarPlugin {
    /**
     * Created once per plugin and handed to the image target in the constructor, so both hold the
     * same instance.
     */
    private ShareToReview mShareToReview;
    private final ShareToBookMarkImage mShareToBookMarkImage;

    public BookMarkPlugin() {
        mShareToReview = new ShareToReview();
        mShareToBookMarkImage = new ShareToBookMarkImage(mShareToReview);
    }

    @Override
    public int getId() {
        // The item id is the title string resource. A subclass that overrides title(String) also changes
        // the id that onShowInToolbar hides.
        return title("");
    }

    @Override
    public boolean isAvailableWhenGuest() {
        return false;
    }

    @Override
    public void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int currentPos, int cursor) {
        // The operator is told first; the selection that is read below is cleared only at the end
        // of this method, so it is still intact here.
        operator.onBookMarkMake();

        final Page page = pageView.getPage();
        final WRReaderCursor readerCursor = page.getCursor();
        final Context context = pageView.getContext();

        // Both report events are sent before the content is read, so they are recorded even when
        // the read returns null.
        OsslogCollect.logReport(OsslogDefine.TextSelect.Share);

        SelectionClip clip;
        OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.READER_CHOOSE_TEXT_SHARE_CLICK);

        // Reads the selected content of the page's chapter between currentPos and cursor, as a
        // rich-text clip styled by the chapter's style map (an empty one when the chapter has
        // none). The clip's bounds are then set to exactly those two positions.
        final String content = readerCursor.getContent(page.getChapterUid(), currentPos, cursor, true);
        CSSMap chapterStyle = readerCursor.getChapterCSSMap(page.getChapterUid());
        if (chapterStyle == null) {
            chapterStyle = new CSSMap(false, new HashMap<String, String>());
        }
        // A null read becomes an empty string, so the clip always carries text, and the style map
        // passed in is never null at this point.
        clip = new SelectionClip.RichTextClip(currentPos, content == null ? "" : content, chapterStyle);
        clip.setStart(currentPos);
        clip.setEnd(cursor);

        if (clip instanceof SelectionClip.BitmapClip) {
            OsslogCollect.logReviewShare(OsslogDefine.ReviewShare.Book_Pic_Share);
            SelectionClip.BitmapClip bitmapClip = (SelectionClip.BitmapClip) clip;
            Book clipBook = readerCursor.getBook();
            ReviewSharePicture.Companion.setCurrentSharePicType(8);
        } else if (clip instanceof SelectionClip.RichTextClip) {
            mShareToBookMarkImage.doShare(clip, pageView);
        }
        // The selection is cleared after the hand-off, so the selected span is gone once the share
        // has started.
        page.getSelection().clear();
    }

    @Override
    public void onShowInToolbar(final PageView pageView, final WeTeXToolbar toolbar,
                                SelectionType type, int start, int end) {
        // This method only ever hides the item and never shows it again; when neither check
        // matches, the item keeps whatever visibility the toolbar already gave it. Only the
        // selection's start is tested against the header, and the sold-out check runs only when
        // that test fails.
        int id = getId();
        final boolean containCover = pageView.getPage().containedHeader(start);
        if (containCover) {
            toolbar.toggleItemViewHidden(id, true);
        } else {
            final Book book = pageView.getPage().getCursor().getBook();
            if (BookHelper.INSTANCE.isSoldOut(book)) {
                toolbar.toggleItemViewHidden(id, true);
            }
        }
    }

    /**
     * The clip built here has its own offset at 0 and an empty style map, and start and end become
     * its bounds before it goes to the same image target as a toolbar click.
     */
    public void shareText(final PageView pageView, String noStyleText, int start, int end) {
        Map<String, String> cssMapData = new HashMap<>();
        final CSSMap style = new CSSMap(false, cssMapData);
        final SelectionClip clip = new SelectionClip.RichTextClip(0,
                noStyleText, style);
        clip.setStart(start);
        clip.setEnd(end);
        mShareToBookMarkImage.doShare(clip, pageView);
    }

    @Override
    public int icon() {
        return R.drawable.icon_reader_selection_menu_share_as_image;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public int title(String title) {
        // The argument is ignored, so the same string resource comes back for any input, including
        // the empty string that getId passes.
        return R.string.bookmark_share;
    }
}
