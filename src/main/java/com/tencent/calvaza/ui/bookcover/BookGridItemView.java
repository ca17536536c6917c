/*
 * Shows one book as a grid cell with cover, title and author, plus an optional check box for a
 * multi-select edit mode. The three renderBook overloads fill the same views from different models
 * and load the cover at the middle size. Checking is gated twice: the item must be made editable,
 * and then edit mode must be switched on. Only then do setChecked and toggle change state, and a
 * change refreshes the drawable state so the checked look is merged in.
 */
package com.tencent.calvaza.ui.bookcover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaRelativeLayout;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.imgloader.WRImgLoader;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookReview;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.ui.Editable;
import com.tencent.calvaza.ui.base.Recyclable;

public class BookGridItemView extends QMUIAlphaRelativeLayout implements Checkable, Editable, Recyclable {
    /**
     * Extra drawable state appended in onCreateDrawableState while the item is checked.
     */
    private static final int[] CHECKED_STATE_SET = {16842912};
    protected TextView mBookAuthorView;
    protected BookCoverView mBookCoverView;
    protected TextView mBookTitleView;
    protected CheckBox mCheckBox;
    private boolean mIsChecked;
    /**
     * Both constructors pass false to init, so edit mode stays unavailable until a caller invokes
     * setEditable(true).
     */
    private boolean mIsEditable;
    private boolean mIsEditing;

    public BookGridItemView(Context context) {
        super(context);
        init(context, false);
    }

    private void init(Context context, boolean editable) {
        setChangeAlphaWhenPress(false);
        setChangeAlphaWhenDisable(false);
        setClipChildren(false);
        // Attaching to this view before the findViewById calls is required, since those lookups
        // search the inflated children.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        this.mBookCoverView = (BookCoverView) findViewById(R.id.book_cover);
        this.mBookCoverView.setCoverSize(Covers.Size.Middle);
        this.mBookTitleView = (TextView) findViewById(R.id.book_grid_item_name);
        this.mBookAuthorView = (TextView) findViewById(R.id.book_grid_item_author);
        this.mBookAuthorView.setVisibility(0);
        this.mCheckBox = (CheckBox) findViewById(R.id.book_grid_item_checkbox);
        // Not focusable, so the check box does not take focus away from the item itself.
        this.mCheckBox.setFocusable(false);
        setEditable(editable);
    }

    public TextView getBookAuthorView() {
        return this.mBookAuthorView;
    }

    public BookCoverView getCoverView() {
        return this.mBookCoverView;
    }

    public boolean isChecked() {
        return this.mIsChecked;
    }

    public boolean isEditable() {
        return this.mIsEditable;
    }

    public boolean isEditing() {
        return this.mIsEditing;
    }

    /**
     * Asks the parent for room for the extra state before merging; without the larger extraSpace,
     * mergeDrawableStates would have no free slots to write into.
     */
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] checkedStateSet = CHECKED_STATE_SET;
        int[] onCreateDrawableState = super.onCreateDrawableState(extraSpace + checkedStateSet.length);
        if (isChecked()) {
            RelativeLayout.mergeDrawableStates(onCreateDrawableState, checkedStateSet);
        }
        return onCreateDrawableState;
    }

    public void recycle() {
        this.mBookCoverView.recycle();
    }

    /**
     * Only the Book overload below also updates the trail icon, so after rendering a BookReview or
     * a ReviewWithExtra the icon keeps whatever state it had before.
     */
    public void renderBook(BookReview bookReview) {
        this.mBookTitleView.setText(bookReview.getTitle());
        this.mBookAuthorView.setText(bookReview.getAuthor());
        WRImgLoader.INSTANCE.getCover(getContext(), bookReview.getCover(), Covers.Size.Middle).intoCover(this.mBookCoverView.getCoverView());
    }

    public void resetBookCover() {
        this.mBookCoverView.resetBookCover();
    }

    public void setBookAuthor(String author) {
        this.mBookAuthorView.setText(author);
    }

    public void setBookCover(Drawable drawable) {
        this.mBookCoverView.setBookCover(drawable);
    }

    public void setBookTitle(String title) {
        this.mBookTitleView.setText(title);
    }

    /**
     * Ignored unless the item is both editable and currently editing, so a call outside edit mode
     * leaves mIsChecked unchanged.
     */
    public void setChecked(boolean checked) {
        if (isEditable() && isEditing()) {
            this.mIsChecked = checked;
            refreshDrawableState();
        }
    }

    /**
     * setChecked(false) runs before mIsEditing is updated, so when leaving edit mode the gate in
     * setChecked still passes and the check is cleared; swapping these lines would leave a stale
     * check.
     */
    public void setEdit(boolean editing) {
        if (isEditable()) {
            this.mCheckBox.setVisibility(editing ? 0 : 8);
            if (!editing) {
                setChecked(false);
            }
            this.mIsEditing = editing;
        }
    }

    public void setEditable(boolean editable) {
        this.mIsEditable = editable;
    }

    /**
     * Also passes the state to the cover view, whose second argument is true here.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mBookCoverView.setEnabled(enabled, true);
    }

    /**
     * Subject to the same editable-and-editing gate as setChecked.
     */
    public void toggle() {
        setChecked(!isChecked());
    }

    public void toggleEditMode() {
        setEdit(!isEditing());
    }

    public BookGridItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, false);
    }

    public void renderBook(Book book) {
        this.mBookTitleView.setText(book.getTitle());
        this.mBookAuthorView.setText(book.getAuthor());
        WRImgLoader.INSTANCE.getCover(getContext(), book.getCover(), Covers.Size.Middle).intoCover(this.mBookCoverView.getCoverView());
        this.mBookCoverView.showTrailIcon(BookHelper.INSTANCE.isTrailPaperBook(book));
    }

    public void renderBook(ReviewWithExtra reviewWithExtra) {
        this.mBookTitleView.setText(reviewWithExtra.getBook().getTitle());
        this.mBookAuthorView.setText(reviewWithExtra.getBook().getAuthor());
        WRImgLoader.INSTANCE.getCover(getContext(), reviewWithExtra.getBook().getCover(), Covers.Size.Middle).intoCover(this.mBookCoverView.getCoverView());
    }

    protected int getLayoutId() {
        return R.layout.book_grid_item;
    }
}
