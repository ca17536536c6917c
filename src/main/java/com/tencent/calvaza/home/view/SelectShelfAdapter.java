/*
 * Shows a shelf list that mixes folder entries (ArchiveBooks) and single books as two row kinds:
 * section headers and book rows with checkboxes. getView picks the row kind through
 * getItemViewType and reuses a matching convertView. It then marks each row from three lists
 * passed in by reference: excluded books show checked and disabled, and selected books show
 * checked. In multi mode it recomputes each header's state from its child books and writes that
 * state back into the section list. Clicks go to the parent list's item click listener, and
 * setDataList drops empty folders before the base adapter gets the data.
 */
package com.tencent.calvaza.home.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tencent.calvaza.shelfservice.model.ArchiveBooks;
import com.tencent.calvaza.shelfservice.model.ShelfBook;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.note.view.IncrementalDataAdapter;
import com.tencent.calvaza.ui.BookListSmallItemView;
import com.tencent.calvaza.ui.ListSectionView;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;

import java.util.List;

public class SelectShelfAdapter extends IncrementalDataAdapter<ShelfBook> {
    private final static int TYPE_SECTION = 0;
    private final static int TYPE_NORMAL = 1;
    private final static int TYPE_COUNT = 2;
    /**
     * Fixed for the adapter's lifetime; decides whether book rows show a checkbox and whether
     * headers compute a checked state from their children.
     */
    private boolean mIsMuti;
    /**
     * Books that render checked but cannot be toggled; only read here.
     */
    private List<Book> mExcludeBooks;
    private List<Book> mSelectBooks;
    /**
     * Sections currently counted as fully selected; getView adds and removes entries, so whoever
     * else holds this list sees the changes.
     */
    private List<Book> mSectionBooks;
    /** Loads the covers of the book rows. */
    private final ImageFetcher mImageFetcher;

    public SelectShelfAdapter(final Context context, boolean isMuti, List<Book> excludeBooks, List<Book> selectBooks, List<Book> sectionBooks) {
        super(context);
        mIsMuti = isMuti;
        mExcludeBooks = excludeBooks;
        mSelectBooks = selectBooks;
        mSectionBooks = sectionBooks;
        mImageFetcher = new ImageFetcher(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Folder entries become section headers and every other item becomes a book row.
        if (getItem(position) instanceof ArchiveBooks) {
            return TYPE_SECTION;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL) {
            BookListSmallItemView listItemView;
            // Also false for a null convertView, so a fresh row is built in that case.
            if (view instanceof BookListSmallItemView) {
                listItemView = (BookListSmallItemView) view;
            } else {
                listItemView = new BookListSmallItemView(mContext);
                // Checkbox visibility is set only on creation, which is enough because mIsMuti
                // never changes.
                if (mIsMuti) {
                    listItemView.setCheckBoxVisible(true);
                } else {
                    listItemView.setCheckBoxVisible(false);
                }
            }

            ShelfBook shelfBook = (ShelfBook) getItem(position);
            listItemView.render(shelfBook, mImageFetcher);
            // Exclusion wins over selection, so an excluded book shows checked even if it is not
            // in mSelectBooks.
            if (ShelfCommonHelper.INSTANCE.containBookWithLectureInfo(mExcludeBooks, shelfBook)) {
                listItemView.setCheckBoxChecked(true);
                listItemView.setCheckBoxDisabled(true);
                listItemView.setEnabled(false);
            } else {
                // Each state is reset explicitly because a recycled row may still carry the
                // disabled look of an excluded book.
                listItemView.setCheckBoxDisabled(false);
                listItemView.setCheckBoxChecked(ShelfCommonHelper.INSTANCE.containBookWithLectureInfo(mSelectBooks, shelfBook));
                listItemView.setEnabled(true);
            }
            view = listItemView;
        } else if (type == TYPE_SECTION) {
            ListSectionView listSectionView;
            if (view instanceof ListSectionView) {
                listSectionView = (ListSectionView) view;
            } else {
                listSectionView = new ListSectionView(mContext, mIsMuti);
            }
            listSectionView.setFirst(position == 0);
            ArchiveBooks archiveBooks = (ArchiveBooks) getItem(position);
            listSectionView.setText(archiveBooks.getArchiveName());
            if (mIsMuti) {
                List<ShelfBook> shelfBooks = archiveBooks.getList();
                // Starts from whether this folder is already recorded as selected.
                boolean checked = ShelfCommonHelper.INSTANCE.containBookWithLectureInfo(mSectionBooks, archiveBooks);
                boolean allChecked = true;
                boolean partChecked = false;
                boolean disable = true;
                // Example: children A excluded, B selected, C unselected. A is skipped, B sets
                // partChecked and enables the header, C clears allChecked and stops the loop. If
                // every child is excluded, allChecked stays true and the header stays disabled.
                for (Book book : shelfBooks) {
                    if (ShelfCommonHelper.INSTANCE.containBookWithLectureInfo(mExcludeBooks, book)) {
                        continue;
                    }

                    if (ShelfCommonHelper.INSTANCE.containBookWithLectureInfo(mSelectBooks, book)) {
                        partChecked = true;
                        disable = false;
                    } else {
                        allChecked = false;
                        disable = false;
                        break;
                    }
                }
                // Keeps mSectionBooks in step with the computed state, so rendering a header can
                // change the shared list.
                if (!checked && allChecked) {
                    checked = true;
                    this.mSectionBooks.add(archiveBooks);
                } else if (checked && !allChecked) {
                    checked = false;
                    ShelfCommonHelper.INSTANCE.deleteBookIfExitWithLectureInfo(this.mSectionBooks, archiveBooks);
                }
                if (disable) {
                    listSectionView.setEnabled(false);
                } else {
                    listSectionView.setEnabled(true);
                    listSectionView.setPartChecked(partChecked);
                    listSectionView.setChecked(checked);
                }
            } else {
                // In single mode a header is never shown checked.
                listSectionView.setChecked(false);
            }
            view = listSectionView;
        }

        // The adapter must be attached to an AbsListView, or this cast throws.
        final AbsListView listView = (AbsListView) parent;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView != null && listView.getOnItemClickListener() != null) {
                    // Row clicks are rerouted to the list's item listener with this position and
                    // id 0.
                    listView.getOnItemClickListener().onItemClick(listView, view, position, 0L);
                }
            }
        });

        // 不消费长按事件
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        return view;
    }

    @Override
    public void setDataList(List<ShelfBook> dataList) {
        // Null or empty input goes straight to the base adapter.
        if (dataList == null || dataList.isEmpty()) {
            super.setDataList(dataList);
            return;
        }
        //滤除空文件夹
        for (int i = 0; i < dataList.size(); i++) {
            Book book = dataList.get(i);
            if (book instanceof ArchiveBooks && ((ArchiveBooks) book).getList().isEmpty()) {
                dataList.remove(i);
                i--;
            }
        }
        super.setDataList(dataList);
    }
}
