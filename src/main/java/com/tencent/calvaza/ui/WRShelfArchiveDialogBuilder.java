/*
 * Builds a dialog list for choosing a bookshelf group. The inner `Adapter` shows one row per
 * `ArchiveBooks` entry plus one "new group" row. An entry with archive id 0 gets a
 * move-out-of-shelf row, and other entries get checkable rows, checked when their id equals
 * `mCurrentArchiveId`. The constructor scans the list once to set `isArchive`, which decides
 * whether the "new group" row sits at position 0 or 1. Both row view classes force a fixed height.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qmuiteam.qmui.arch.h;
import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.f_2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.tencent.calvaza.shelfservice.model.HomeShelf;
import com.tencent.calvaza.shelfservice.model.ArchiveBooks;

import java.util.ArrayList;
import java.util.List;

public class WRShelfArchiveDialogBuilder extends WRListViewDialogBuilder<WRShelfArchiveDialogBuilder> {

    private ShelfGroupBuilderListener mListener;
    /**
     * True only when some entry has archive id 0. It moves the "new group" row from position 0 to
     * position 1.
     */
    private boolean isArchive = false;
    private final int mCurrentArchiveId;

    private final List<ArchiveBooks> mDataList;

    @Override
    protected void bindListViewToAdapter(Context context) {
    }

    public interface ShelfGroupBuilderListener {
        void onClickListItem(QMUIDialog dialog, int index, String selectName);
        void onClickGroupAdd(QMUIDialog dialog);
    }

    public WRShelfArchiveDialogBuilder(Context context, List<ArchiveBooks> archiveList, int currentArchiveId) {
        super(context);

        // A null list becomes an empty list, leaving one "new group" row and `isArchive` false. A
        // given list is used directly, not copied.
        if (archiveList != null) {
            mDataList = archiveList;
            int i = 0;
            while (i < archiveList.size()){
                if (archiveList.get(i).getArchiveId() == 0) {
                    isArchive = true;
                    break;
                }
                i++;
            }
            // The loop leaves `i` equal to the size only when no entry had archive id 0.
            if (i == archiveList.size()) {
                isArchive = false;
            }
        } else {
            mDataList = new ArrayList<>();
        }

        mCurrentArchiveId = currentArchiveId;
    }

    public WRShelfArchiveDialogBuilder setListener(ShelfGroupBuilderListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Text row whose height is fixed to `itemHeight` whatever height the parent offers. Width
     * measurement is unchanged.
     */
    public static class ColorItemView extends QMUIDialogMenuItemView.TextItemView {
        private int mItemHeight;

        public ColorItemView(Context context, CharSequence text, int itemHeight) {
            super(context, text);
            mItemHeight = itemHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Checkable row with the same fixed-height measuring as `ColorItemView`.
     */
    public static class MarkItemView extends QMUIDialogMenuItemView.MarkItemView {
        private int mItemHeight;

        public MarkItemView(Context context, int itemHeight) {
            super(context);
            mItemHeight = itemHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
        }
    }

    class Adapter extends BaseAdapter {
        private int TYPE_NORMAL = 0;
        private int TYPE_ADD = 1;
        private int TYPE_COUNT = 2;
        private Context mContext;

        Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One extra row for "new group".
            return mDataList.size() + 1;
        }

        @Override
        public ArchiveBooks getItem(int position) {
            // Maps positions to list indices. Example: [A(id 0), B, C] with `isArchive` true gives
            // pos 0→A, pos 1→new-group row (null), pos 2→B, pos 3→C. Without an id-0 entry, [B, C]
            // gives pos 0→null, pos 1→B, pos 2→C.
            int i = isArchive ? 1 : 0;
            if (position < 0 || position == i || position > mDataList.size()) {
                return null;
            }

            return mDataList.get(Math.max(position - 1, 0));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the "new group" row is `TYPE_ADD`. The archive-id-0 row is `TYPE_NORMAL` too,
            // so a recycled normal view may be a `ColorItemView`.
            if ((isArchive ? 1 : 0) == position) {
                return TYPE_ADD;
            }
            return TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int height = getItemHeight(parent.getContext());
            if (getItemViewType(position) == TYPE_ADD) {
                // Built fresh on every call, never reused from `convertView`. The text comes from
                // `h.a` with the new-group string, a 12-unit size from `e_2.a` and the add icon,
                // shown in blue.
                QMUIDialogMenuItemView.TextItemView item = new WRShelfArchiveDialogBuilder.ColorItemView(mContext,
                        h.a(true, e_2.a(mContext, 12), mContext.getString(com.tencent.calvaza.eink.R.string.bookshelf_group_new), f_2.a(mContext, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_add)), height);
                item.setTextColor(androidx.core.content.a.a(mContext, R.color.config_color_blue));
                view = item;
            } else {
                // An entry with archive id 0 is drawn as a blue text row with the move icon rather
                // than a checkable row.
                if (getItem(position).getArchiveId() == 0) {
                    QMUIDialogMenuItemView.TextItemView item = new WRShelfArchiveDialogBuilder.ColorItemView(mContext,
                            h.a(true, e_2.a(mContext, 12), mContext.getString(com.tencent.calvaza.eink.R.string.bookshelf_group_remove_out_shelf), f_2.a(mContext, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_move)), height);
                    item.setTextColor(androidx.core.content.a.a(mContext, R.color.config_color_blue));
                    view = item;
                } else {
                    // Reuses `convertView` only when it is already a `MarkItemView`, because
                    // normal-type rows may also be `ColorItemView`s.
                    WRShelfArchiveDialogBuilder.MarkItemView markItemView = (convertView instanceof WRShelfArchiveDialogBuilder.MarkItemView) ?
                            (WRShelfArchiveDialogBuilder.MarkItemView) convertView : new WRShelfArchiveDialogBuilder.MarkItemView(mContext, height);
                    ArchiveBooks archiveBooks = getItem(position);
                    if (archiveBooks.getArchiveId() == mCurrentArchiveId) {
                        markItemView.setChecked(true);
                    } else {
                        markItemView.setChecked(false);
                    }
                    markItemView.setText(h.a(true, e_2.a(mContext, 12), archiveBooks.getArchiveName(),
                            f_2.a(mContext, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_folder)));
                    view = markItemView;
                }
            }
            return view;
        }
    }
}
