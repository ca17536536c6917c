/*
 * Renders one shelf book as a small list row with cover, title, author and a selectable check box,
 * and reacts to audio playback callbacks by changing the cover's center icon. The views are
 * inflated and bound in the two-argument constructor, which the one-argument constructor also
 * reaches. render fills the basic fields. renderWithKeyWork builds on it for search and edit
 * screens, adding check box state, status icons and keyword highlighting. Check state lives in the
 * image view's selected flag, not in a separate field.
 */
package com.tencent.calvaza.ui.booklistitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIResHelper;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.shelfservice.model.ShelfBook;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.kotlin.AudioPlayUIAction;
import com.tencent.calvaza.util.UIUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BookListSmallItemView extends RelativeLayout implements Recyclable, AudioPlayUIAction {
    /**
     * Starts empty; getAudioId/getMAudioId and setAudioId/setMAudioId all read or write this one
     * field.
     */
    private String audioId = "";
    @BindView(R.id.book_list_base_book_author)
    protected TextView mBookAuthorView;
    @BindView(R.id.book_list_base_book_cover)
    protected BookCoverView mBookCoverView;
    @BindView(R.id.book_list_base_book_title)
    protected TextView mBookTitleView;
    @BindView(com.tencent.calvaza.ui.R.id.checkbox)
    protected ImageView mCheckBox;

    public BookListSmallItemView(Context context) {
        this(context, null);
    }

    @NotNull
    public String getAudioId() {
        return this.audioId;
    }

    /**
     * The check box is an ImageView, so "checked" is its selected state; setCheckBoxChecked writes
     * the same flag.
     */
    public boolean getCheckBoxChecked() {
        return this.mCheckBox.isSelected();
    }

    @NotNull
    public String getMAudioId() {
        return this.audioId;
    }

    public int getKey() {
        return 0;
    }

    /**
     * Each playback callback only swaps the cover's center icon code and ignores its int argument;
     * onPaused and stop show the same icon.
     */
    public void loading(int i) {
        this.mBookCoverView.showCenterIcon(3);
    }

    public void onPaused(int i) {
        this.mBookCoverView.showCenterIcon(1);
    }

    public void recycle() {
        this.mBookCoverView.recycle();
    }

    /**
     * Resets the center icon to 0, so any playback icon from an earlier binding of this reused
     * view is cleared.
     */
    public void render(ShelfBook shelfBook) {
        renderTitle(shelfBook);
        this.mBookAuthorView.setText(shelfBook.getAuthor());
        this.mBookCoverView.renderCover(shelfBook);
        this.mBookCoverView.showCenterIcon(0);
    }

    public void renderTitle(Book book) {
        this.mBookTitleView.setText(book.getTitle());
    }

    public void renderWithKeyWork(ShelfBook shelfBook, ShelfGridAdapter.RenderMode renderMode, int flags, String keyword, List<String> keywords) {
        render(shelfBook);
        String title = shelfBook.getTitle();
        String author = shelfBook.getAuthor();
        boolean checkBoxVisible = true;
        // The check box shows only in the EDIT_MANAGER and EDIT_OFFLINE modes and is hidden in
        // every other mode.
        if (renderMode != ShelfGridAdapter.RenderMode.EDIT_MANAGER && renderMode != ShelfGridAdapter.RenderMode.EDIT_OFFLINE) {
            checkBoxVisible = false;
        }
        setCheckBoxVisible(checkBoxVisible);
        // Bit 0 of flags selects the row; for example, flags 3 checks it and flags 2 does not.
        setCheckBoxChecked((flags & 1) > 0);
        this.mBookCoverView.setCoverEnableFadeIn(true);
        this.mBookCoverView.renderCover(shelfBook);
        // Clears any click listener left on the cover from a previous use of this view.
        this.mBookCoverView.setOnClickListener(null);
        this.mBookCoverView.showCenterIcon(0);
        this.mBookCoverView.showFinishedIcon(shelfBook.isFinishReading());
        // The trial icon needs both a trial paper book and a shelf type other than 1.
        this.mBookCoverView.showTrailIcon(BookHelper.INSTANCE.isTrailPaperBook(shelfBook) && shelfBook.getShelfType() != 1);
        this.mBookCoverView.showPromptNewIcon(ShelfBook.Companion.isShelfBookUpdated(shelfBook));
        this.mBookCoverView.showPrivacyIcon(shelfBook.getSecret(), true);
        // If the single keyword occurs in the title or author (case-sensitive), only that keyword
        // is highlighted in both fields; otherwise the whole keywords list is used. For example,
        // keyword "sea" with title "The sea" highlights just "sea". keyword must not be null,
        // since String.contains throws on null.
        if (title.contains(keyword) || author.contains(keyword)) {
            this.mBookTitleView.setText(UIUtil.highlight(getContext(), com.tencent.calvaza.ui.R.color.config_color_blue, title, Collections.singletonList(keyword)));
            this.mBookAuthorView.setText(UIUtil.highlight(getContext(), com.tencent.calvaza.ui.R.color.config_color_blue, author, Collections.singletonList(keyword)));
            return;
        }
        this.mBookTitleView.setText(UIUtil.highlight(getContext(), com.tencent.calvaza.ui.R.color.config_color_blue, title, keywords));
        this.mBookAuthorView.setText(UIUtil.highlight(getContext(), com.tencent.calvaza.ui.R.color.config_color_blue, author, keywords));
    }

    public void setAudioId(@Nullable String audioId) {
        this.audioId = audioId;
    }

    public void setCheckBoxChecked(boolean checked) {
        this.mCheckBox.setSelected(checked);
    }

    /**
     * Only dims the check box to half opacity; clicks and the selected state are unaffected.
     */
    public void setCheckBoxDisabled(boolean disabled) {
        if (disabled) {
            this.mCheckBox.setAlpha(0.5f);
        } else {
            this.mCheckBox.setAlpha(1.0f);
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        this.mCheckBox.setVisibility(visible ? 0 : 8);
    }

    public boolean getCheckBoxVisible() {
        return this.mCheckBox.getVisibility() == 0;
    }

    public void setMAudioId(@NotNull String audioId) {
        this.audioId = audioId;
    }

    public void start(int i) {
        this.mBookCoverView.showCenterIcon(2);
    }

    public void stop() {
        this.mBookCoverView.showCenterIcon(1);
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the four annotated
     * fields among the inflated children, and the cover setup after it relies on those fields.
     */
    public BookListSmallItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(R.layout.book_list_small_item_content, this, true);
        ButterKnife.bind(this);
        setBackground(QMUIResHelper.getAttrDrawable(context, com.tencent.calvaza.ui.R.attr.qmui_skin_support_s_list_item_bg_2));
        // Uses the same horizontal padding on both sides and the shelf dimension for top and
        // bottom.
        int dimensionPixelSize = getResources().getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.content_padding_horizontal);
        setPadding(dimensionPixelSize, getResources().getDimensionPixelSize(R.dimen.shelf_select_book_cover_padding_vertical), dimensionPixelSize, getResources().getDimensionPixelSize(R.dimen.shelf_select_book_cover_padding_vertical));
        this.mBookCoverView.setCoverSize(Covers.Size.Small);
        this.mBookCoverView.setCoverEnableFadeIn(true);
    }
}
