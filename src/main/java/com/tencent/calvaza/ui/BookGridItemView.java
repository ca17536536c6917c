/*
 * A grid cell that shows a BookCoverView with a title and an author, and can act as a checkable
 * item in an edit mode. The renderBook overloads fill the text and load the cover straight into
 * the cover view through WRImgLoader. Checking, editing and editability are three flags that
 * depend on each other. setEdit works only while editable, and setChecked works only while both
 * editable and editing. The checked flag feeds the drawable state so that selectors can show it.
 * Construction leaves the item not editable, so setEditable(true) must come before editing or
 * checking has any effect.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaRelativeLayout;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookReview;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.imgloader.CoverTarget;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.imgloader.WRImgLoader;

import rx.subscriptions.CompositeSubscription;

public class BookGridItemView extends QMUIAlphaRelativeLayout implements Checkable, Editable, Recyclable {
    /**
     * Extra drawable state merged in while the item is checked.
     */
    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    protected BookCoverView mBookCoverView;
    protected TextView mBookTitleView;
    protected TextView mBookAuthorView;
    protected CheckBox mCheckBox;
    private boolean mIsChecked;
    private boolean mIsEditing;
    private boolean mIsEditable;

    /**
     * Owned by this item and cleared in recycle; the renderBook overloads do not add to it.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public BookGridItemView(Context context) {
        super(context);
        init(context, false);
    }

    public BookGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    /**
     * isEdit is false from both constructors, so every item starts not editable.
     */
    private void init(Context context, boolean isEdit) {
        setChangeAlphaWhenPress(false);
        setChangeAlphaWhenDisable(false);

        setClipChildren(false);
        // getLayoutId is called during construction, so a subclass override runs before that
        // subclass's own fields are initialised. Any layout it returns must contain the cover,
        // name, author and checkbox ids looked up below.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        mBookCoverView = (BookCoverView) findViewById(R.id.book_cover);
        mBookCoverView.setCoverSize(Covers.Size.Middle);

        mBookTitleView = (TextView) findViewById(R.id.book_grid_item_name);

        mBookAuthorView = (TextView) findViewById(R.id.book_grid_item_author);
        mBookAuthorView.setVisibility(View.VISIBLE);

        mCheckBox = (CheckBox)findViewById(R.id.book_grid_item_checkbox);
        // A focusable checkbox would take focus and clicks away from the grid item itself.
        mCheckBox.setFocusable(false);
        setEditable(isEdit);
    }

    protected int getLayoutId() {
        return R.layout.book_grid_item;
    }

    /**
     * These loads are not added to mSubscription, so recycle does not cancel them; only the
     * CoverTarget ties them to the cover image view.
     */
    public void renderBook(ReviewWithExtra reviewWithExtra) {
        mBookTitleView.setText(reviewWithExtra.getBook().getTitle());
        mBookAuthorView.setText(reviewWithExtra.getBook().getAuthor());
        WRImgLoader.getInstance().getCover(getContext(),
                reviewWithExtra.getBook().getCover(), Covers.Size.Middle)
                .into(new CoverTarget(mBookCoverView.getCoverView()));

    }

    public void renderBook(BookReview bookReview) {
        mBookTitleView.setText(bookReview.getTitle());
        mBookAuthorView.setText(bookReview.getAuthor());
        WRImgLoader.getInstance().getCover(getContext(),
                bookReview.getCover(), Covers.Size.Middle)
                .into(new CoverTarget(mBookCoverView.getCoverView()));
    }

    public void renderBook(Book book) {
        mBookTitleView.setText(book.getTitle());
        mBookAuthorView.setText(book.getAuthor());
        WRImgLoader.getInstance().getCover(getContext(),
                book.getCover(), Covers.Size.Middle)
                .into(new CoverTarget(mBookCoverView.getCoverView()));
        // Also shows or hides the trial badge, unlike the other overloads, which leave it as it
        // was.
        mBookCoverView.showTrailIcon(BookHelper.INSTANCE.isTrailPaperBook(book));
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot in the state array so that the checked state can be merged into
        // it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }


    public void resetBookCover() {
        mBookCoverView.resetBookCover();
    }

    public void setBookCover(Drawable drawable) {
        mBookCoverView.setBookCover(drawable);
    }

    public void setBookTitle(String title) {
        mBookTitleView.setText(title);
    }

    public void setBookAuthor(String author) {
        mBookAuthorView.setText(author);
    }

    public BookCoverView getCoverView() {
        return mBookCoverView;
    }

    public TextView getBookAuthorView() {
        return mBookAuthorView;
    }

    @Override
    public void recycle() {
        // Clears this item's subscriptions, then the cover view's image, MPCover cache and its
        // caller's composite.
        mSubscription.clear();
        mBookCoverView.recycle();
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored unless the item is both editable and in edit mode, so toggle does nothing
        // outside editing.
        if (isEditable() && isEditing()) {
            mIsChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean isEditing() {
        return mIsEditing;
    }

    @Override
    public void toggleEditMode() {
        setEdit(!isEditing());
    }

    @Override
    public void setEdit(boolean edit) {
        // Does nothing while the item is not editable. When leaving edit mode, setChecked(false)
        // must run while mIsEditing is still true, because otherwise the uncheck would be ignored
        // and the item would stay checked.
        if (isEditable()) {
            mCheckBox.setVisibility(edit ? VISIBLE : GONE);
            if (!edit) {
                setChecked(false);
            }
            this.mIsEditing = edit;
        }
    }

    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.mIsEditable = editable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes true so the cover also fades to 0.3 alpha while the item is disabled.
        mBookCoverView.setEnabled(enabled, true);
    }

    public void showPresellIcon(boolean showTag) {
        // The badge is never placed inside, so the presell icon's drawable is left unchanged.
        mBookCoverView.showPresellIcon(showTag, false);
    }

}
