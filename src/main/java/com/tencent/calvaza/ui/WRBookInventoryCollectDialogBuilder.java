/*
 * Builds a list dialog for choosing book lists for one book. The first row is an add entry, and
 * each following row shows one BookInventory's name, checked when BookInventoryCommonHelper
 * reports that the inventory contains mBookId. Collected inventories use the MyCollectionCellItem
 * row with a trailing icon, and the others use a QMUI mark row. The inner Adapter reads the
 * builder's list and book id directly and sizes rows with getItemHeight from the base builder. The
 * listener interface has one callback for the add row and one for an inventory row.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper;
import com.tencent.calvaza.model.customize.BookInventory;

import java.util.ArrayList;
import java.util.List;

public class WRBookInventoryCollectDialogBuilder extends WRListViewDialogBuilder<WRBookInventoryCollectDialogBuilder> {
    private List<BookInventory> mBookInventories;
    private String mBookId;

    /**
     * A null list becomes an empty one so the add row still shows; a non-null list is kept by
     * reference, so later changes to it appear in the rows.
     */
    public WRBookInventoryCollectDialogBuilder(Context context, List<BookInventory> bookInventories, String bookId) {
        super(context);
        if (bookInventories == null) {
            mBookInventories = new ArrayList<>();
        } else {
            mBookInventories = bookInventories;
        }
        mBookId = bookId;
    }

    @Override
    protected void bindListViewToAdapter(Context context) {
        new Adapter(context);
    }

    private BookInventoryCollectListener mListener;

    public WRBookInventoryCollectDialogBuilder setListener(BookInventoryCollectListener listener){
        mListener = listener;
        return this;
    }

    public interface BookInventoryCollectListener{
        void onClickNew(QMUIDialog dialog);
        void onClickListItem(QMUIDialog dialog, BookInventory bookInventory);
    }
    /**
     * Row for a collected inventory: a check image followed by a single-line title with an icon at
     * its end.
     */
    static class MyCollectionCellItem extends QMUIDialogMenuItemView {

        private TextView mTitleView;
        private Context mContext;
        private ImageView mCheckedView;

        public MyCollectionCellItem(Context context) {
            super(context);
            mContext = context;
            mCheckedView = new ImageView(mContext);
            mCheckedView.setId(QMUIViewHelper.generateViewId());
            ConstraintLayout.LayoutParams llp = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            llp.leftMargin = QMUIDisplayHelper.dp2px(context, 6);
            addView(mCheckedView, llp);
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            addView(linearLayout, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitleView = new TextView(mContext);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_1));
            mTitleView.setTextSize(15);
            mTitleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Default title text, replaced by setTitle for each row.
            mTitleView.setText(com.tencent.calvaza.eink.R.string.book_inventory_my_collection);
            mTitleView.setCompoundDrawablePadding(QMUIDisplayHelper.dp2px(getContext(), 8));
            Drawable arrow = QMUIDrawableHelper.getVectorDrawable(mContext, com.tencent.calvaza.eink.R.drawable.icon_booklist_collection_cover);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set to its
            // intrinsic size first.
            arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
            mTitleView.setCompoundDrawables(null, null, arrow, null);
            linearLayout.addView(mTitleView);

        }

        @Override
        protected void notifyCheckChange(boolean checked) {
            // The checked state is shown as the image view's selected state.
            mCheckedView.setSelected(checked);
        }

        public void setTitle(String title){
            mTitleView.setText(title);
        }
    }


    class Adapter extends BaseAdapter {
        private Context mContext;
        /**
         * View type ids must stay from 0 to TYPE_COUNT - 1, since the adapter contract indexes
         * recycled views by type.
         */
        private int TYPE_NORMAL = 0;
        private int TYPE_ADD = 1;
        private int TYPE_MY_COLLECT = 2;
        private int TYPE_COUNT = 3;

        Adapter(Context context) {
            mContext = context;

        }

        @Override
        public int getCount() {
            // One extra row for the add entry at position 0.
            return mBookInventories.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public BookInventory getItem(int position) {
            // Position 0 and positions past the list have no inventory; position 1 maps to index
            // 0.
            if (position > 0 && position <= mBookInventories.size()) {
                return mBookInventories.get(position - 1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the add row, collected inventories get the collection row, and every
            // other position gets the mark row.
            if (position == 0) {
                return TYPE_ADD;
            }
            BookInventory bookInventory = getItem(position);
            if (bookInventory != null && bookInventory.isCollected()) {
                return TYPE_MY_COLLECT;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row gets full width and the builder's item height, which is 48dp unless a
            // subclass overrides getItemHeight.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight(mContext));
            View view;
            int viewType = getItemViewType(position);
            // The add and collection rows are built fresh on each call; only mark rows reuse
            // convertView.
            if (viewType == TYPE_ADD) {
                QMUIDialogMenuItemView.TextItemView itemView = new QMUIDialogMenuItemView.TextItemView(mContext, mContext.getString(com.tencent.calvaza.eink.R.string.book_inventory_add));
                itemView.setTextColor(ContextCompat.getColor(mContext, R.color.config_color_blue));
                itemView.setLayoutParams(layoutParams);
                return itemView;
            } else if (viewType == TYPE_MY_COLLECT) {
                MyCollectionCellItem itemView = new MyCollectionCellItem(mContext);
                itemView.setLayoutParams(layoutParams);
                // Non-null here because getItemViewType returns this type only for a non-null
                // inventory.
                BookInventory bookInventory = getItem(position);
                itemView.setTitle(bookInventory.getName());
                if (BookInventoryCommonHelper.INSTANCE.isBookInventoryContainBook(bookInventory, mBookId)) {
                    itemView.setChecked(true);
                } else {
                    itemView.setChecked(false);
                }
                return itemView;

            } else {
                QMUIDialogMenuItemView.MarkItemView markItemView;
                // Only a MarkItemView is reused, since the recycled view may belong to another row
                // type.
                if (convertView == null || !(convertView instanceof QMUIDialogMenuItemView.MarkItemView)) {
                    view = new QMUIDialogMenuItemView.MarkItemView(mContext);
                } else {
                    view = convertView;
                }
                markItemView = (QMUIDialogMenuItemView.MarkItemView) view;
                // Non-null because positions 1 to size are the only rows that reach this branch.
                BookInventory bookInventory = getItem(position);
                markItemView.setText(bookInventory.getName());
                if (BookInventoryCommonHelper.INSTANCE.isBookInventoryContainBook(bookInventory, mBookId)) {
                    markItemView.setChecked(true);
                } else {
                    markItemView.setChecked(false);
                }
                markItemView.setLayoutParams(layoutParams);
                return view;
            }
        }

    }
}
