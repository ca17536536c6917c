/*
 * A compact shelf row showing a cover, title, author and selection checkbox for a ShelfBook, which
 * also receives audio playback state. The constructor inflates the layout, binds the annotated
 * views through ButterKnife and sets padding and cover options. render fills the text and cover,
 * and renderWithKeyWork adds edit-mode checkbox state, cover badges and search highlighting on top
 * of it. Cover loads subscribe into mSubscription, which recycle clears when the row is reused.
 * The audio callbacks and render drive the same cover center icon, so whichever ran last decides
 * what is shown.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.j;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.shelfservice.model.ShelfBook;
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.util.WRUIUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BookListSmallItemView extends RelativeLayout implements Recyclable, AudioPlayUIAction {
    @BindView(com.tencent.calvaza.eink.R.id.book_list_base_book_cover)
    protected BookCoverView mBookCoverView;
    @BindView(com.tencent.calvaza.eink.R.id.book_list_base_book_title)
    protected TextView mBookTitleView;
    @BindView(com.tencent.calvaza.eink.R.id.book_list_base_book_author)
    protected TextView mBookAuthorView;
    @BindView(R.id.checkbox)
    protected ImageView mCheckBox;
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Second argument the audio callbacks pass to showCenterIcon; render and renderWithKeyWork
     * pass 0 instead.
     */
    private int coverCenterIconSize = 1;

    public BookListSmallItemView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Shared by both getter/setter pairs of the audio interface; as a field initializer it runs
     * before the constructor body despite its position.
     */
    private String mAudioId = "";

    public BookListSmallItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.book_list_small_item_content, this, true);
        // Binding must follow the inflate, since it looks up the views just added; every use of
        // the annotated fields below depends on it.
        ButterKnife.bind(this);
        setBackground(j.b(context, context.getTheme(), R.attr.qmui_skin_support_s_list_item_bg_2));
        int dimensionPixelSize = getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal);
        setPadding(dimensionPixelSize, getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.shelf_select_book_cover_padding_vertical), dimensionPixelSize, getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.shelf_select_book_cover_padding_vertical));
        this.mBookCoverView.setCoverSize(Covers.Size.Small);
        this.mBookCoverView.setCoverEnableFadeIn(true);
    }

    protected <T> void bindObservable(Observable<T> observable, Subscriber<T> subscriber) {
        this.mSubscription.add(observable.subscribe(subscriber));
    }

    protected <T> void bindObservable(Observable<T> observable, Action1<T> action1) {
        this.mSubscription.add(observable.subscribe(action1));
    }

    @Override
    public int getKey() {
        return 0;
    }

    @Override
    @NotNull
    public String getAudioId() {
        return this.mAudioId;
    }

    /**
     * The checkbox's selected flag stands in for its checked state; setCheckBoxChecked writes the
     * same flag.
     */
    public boolean getCheckBoxChecked() {
        return this.mCheckBox.isSelected();
    }

    @Override
    @NotNull
    public String getMAudioId() {
        return this.mAudioId;
    }

    @Override
    public void loading(int i) {
        this.mBookCoverView.showCenterIcon(3, this.coverCenterIconSize);
    }

    @Override
    public void onPaused(int i) {
        this.mBookCoverView.showCenterIcon(1, this.coverCenterIconSize);
    }

    @Override
    public void recycle() {
        this.mSubscription.clear();
        this.mBookCoverView.recycle();
    }

    public void render(ShelfBook shelfBook, ImageFetcher imageFetcher) {
        renderTitle(shelfBook);
        this.mBookAuthorView.setText(shelfBook.getAuthor());
        this.mBookCoverView.renderArticleOrNormalCover(shelfBook, imageFetcher, this.mSubscription);
        int shelfType = shelfBook.getShelfType();
        // The center icon code is 0 when the shelf type is not 1; for type 1 it is 2 when
        // AudioUIHelper reports this book's lecture playing and 1 otherwise.
        int i = 0;
        if (shelfType == 1) {
            if (AudioUIHelper.isBookLecturePlaying(shelfBook.getBookId())) {
                i = 2;
            } else {
                i = 1;
            }
        }
        this.mBookCoverView.showCenterIcon(i, 0);
    }

    public void renderTitle(Book book) {
        this.mBookTitleView.setText(book.getTitle());
    }

    public void renderWithKeyWork(ShelfBook shelfBook, ShelfGridAdapter.RenderMode renderMode, int i, ImageFetcher imageFetcher, String str, List<String> list) {
        int i2;
        ShelfGridAdapter.RenderMode renderMode2 = renderMode;
        List<String> list2 = list;
        // render already fills the text, cover and center icon; the steps below redo part of that
        // and then replace the title and author text with highlighted versions.
        render(shelfBook, imageFetcher);
        String title = shelfBook.getTitle();
        boolean z = false;
        String author = shelfBook.getAuthor();
        // The checkbox shows only in the two edit render modes.
        if (renderMode2 == ShelfGridAdapter.RenderMode.EDIT_MANAGER || renderMode2 == ShelfGridAdapter.RenderMode.EDIT_OFFLINE) {
            z = true;
        }
        setCheckBoxVisible(z);
        // Only the lowest bit of the flags counts: i = 3 checks the box, i = 2 leaves it
        // unchecked.
        setCheckBoxChecked((i & 1) > 0);
        this.mBookCoverView.setCoverEnableFadeIn(true);
        this.mBookCoverView.renderArticleOrNormalCover(shelfBook, imageFetcher, this.mSubscription);
        this.mBookCoverView.showPresellIcon(BookHelper.INSTANCE.isPreSell(shelfBook), true);
        this.mBookCoverView.setOnClickListener(null);
        if (shelfBook.getShelfType() == 1) {
            if (AudioUIHelper.isBookLecturePlaying(shelfBook.getBookId())) {
                i2 = 2;
            } else {
                i2 = 1;
            }
        } else {
            i2 = 0;
        }
        this.mBookCoverView.showCenterIcon(i2, 0);
        this.mBookCoverView.showFinishedIcon(shelfBook.isFinishReading(), true);
        // The trial badge is shown only for trial paper books whose shelf type is not 1.
        this.mBookCoverView.showTrailIcon(BookHelper.INSTANCE.isTrailPaperBook(shelfBook) && shelfBook.getShelfType() != 1);
        this.mBookCoverView.showPromptNewIcon(ShelfBook.Companion.isShelfBookUpdated(shelfBook), true);
        this.mBookCoverView.showPrivacyIcon(shelfBook.getSecret(), true);
        // When the query text appears in neither title nor author, the keyword list is highlighted
        // instead; otherwise only the query itself is. For query "ab" and title "abc", the branch
        // below highlights "ab".
        if (!title.contains(str) && !author.contains(str)) {
            this.mBookTitleView.setText(WRUIUtil.highlight(getContext(), R.color.config_color_blue, title, list2));
            this.mBookAuthorView.setText(WRUIUtil.highlight(getContext(), R.color.config_color_blue, author, list2));
            return;
        }
        this.mBookTitleView.setText(WRUIUtil.highlight(getContext(), R.color.config_color_blue, title, Collections.singletonList(str)));
        this.mBookAuthorView.setText(WRUIUtil.highlight(getContext(), R.color.config_color_blue, author, Collections.singletonList(str)));
    }

    @Override
    public void setAudioId(@Nullable String str) {
        this.mAudioId = str;
    }

    public void setCheckBoxChecked(boolean z) {
        this.mCheckBox.setSelected(z);
    }

    public void setCheckBoxDisabled(boolean z) {
        if (z) {
            // Only dims the checkbox; its enabled and selected state are left as they are.
            this.mCheckBox.setAlpha(0.5f);
        } else {
            this.mCheckBox.setAlpha(1.0f);
        }
    }

    public void setCheckBoxVisible(boolean z) {
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden checkbox takes no space.
        this.mCheckBox.setVisibility(z ? 0 : 8);
    }

    @Override
    public void setMAudioId(@NotNull String str) {
        this.mAudioId = str;
    }

    @Override
    public void start(int i) {
        this.mBookCoverView.showCenterIcon(2, this.coverCenterIconSize);
    }

    @Override
    public void stop() {
        this.mBookCoverView.showCenterIcon(1, this.coverCenterIconSize);
    }
}
