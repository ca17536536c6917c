// Stand-in for QMUI's QMUIStickySectionAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over sections: each section shows its header row and, unless folded, its item rows.
 * Taps and long taps on rows go to the callback; toggleFold(position) folds or unfolds a section.
 */
public abstract class QMUIStickySectionAdapter<H, T, VH extends QMUIStickySectionAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int ITEM_TYPE_SECTION_HEADER = 0;
    public static final int ITEM_TYPE_SECTION_ITEM = 1;
    public static final int ITEM_TYPE_SECTION_LOADING = 2;
    /** Item index of a section's header row, as getItemIndex reports it (the callers test for -2). */
    public static final int ITEM_INDEX_SECTION_HEADER = -2;
    /** Item index of a section's loading row (before: -3, after: -4). */
    private static final int ROW_LOADING_BEFORE = -3, ROW_LOADING_AFTER = -4;
    /** View types of custom rows start here: ITEM_TYPE_CUSTOM_OFFSET + getCustomItemViewType(...). */
    public static final int ITEM_TYPE_CUSTOM_OFFSET = 1000;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public boolean isForStickyHeader = false;
        public ViewHolder(@NonNull View itemView) { super(itemView); }
    }

    /** Picks a row: the header row when item is null, else an item row of the section. */
    public interface PositionFinder<H, T> {
        boolean find(@NonNull QMUISection<H, T> section, @Nullable T item);
    }

    public interface Callback<H, T> {
        void loadMore(QMUISection<H, T> section, boolean loadMoreBefore);
        void onItemClick(ViewHolder holder, int position);
        boolean onItemLongClick(ViewHolder holder, int position);
    }

    private final List<QMUISection<H, T>> mSections = new ArrayList<>();
    /** For each row: its section index, and its item index (ITEM_INDEX_SECTION_HEADER for the header). */
    private final List<int[]> mRows = new ArrayList<>();
    private Callback<H, T> mCallback;
    /** Custom rows ({section index or -1, custom item index, 1}) before and after the sections. */
    private final List<int[]> mCustomBefore = new ArrayList<>();
    private final List<int[]> mCustomAfter = new ArrayList<>();

    public void setCallback(Callback<H, T> callback) { mCallback = callback; }

    public void setData(List<QMUISection<H, T>> data) {
        List<QMUISection<H, T>> old = new ArrayList<>(mSections);
        List<QMUISection<H, T>> next = data == null ? new ArrayList<>() : new ArrayList<>(data);
        beforeDiffInSet(old, next);
        setDataWithoutDiff(next);
    }

    public void setDataWithoutDiff(List<QMUISection<H, T>> data) {
        setDataWithoutDiff(data, true);
    }

    /** Replaces the sections without a diff; the list is told of the change when notifyChanged. */
    public void setDataWithoutDiff(List<QMUISection<H, T>> data, boolean notifyChanged) {
        List<QMUISection<H, T>> old = new ArrayList<>(mSections);
        mSections.clear();
        if (data != null) mSections.addAll(data);
        QMUISectionDiffCallback.IndexGenerationInfo custom = createDiffCallback(old, new ArrayList<>(mSections)).generateCustomRows();
        mCustomBefore.clear();
        mCustomAfter.clear();
        for (int[] r : custom.mBefore) mCustomBefore.add(new int[]{r[0], r[1], 1});
        for (int[] r : custom.mAfter) mCustomAfter.add(new int[]{r[0], r[1], 1});
        rebuildRows();
        if (notifyChanged) notifyDataSetChanged();
    }

    /** Hook called with the old and new data before the new data is applied. */
    protected void beforeDiffInSet(List<QMUISection<H, T>> oldData, List<QMUISection<H, T>> newData) { }

    /** The comparison of old and new data; subclasses return their own to add custom rows. */
    protected QMUISectionDiffCallback<H, T> createDiffCallback(List<QMUISection<H, T>> lastData, List<QMUISection<H, T>> currentData) {
        return new QMUISectionDiffCallback<>(lastData, currentData);
    }

    private static boolean isCustom(int[] row) { return row.length > 2; }

    private void rebuildRows() {
        mRows.clear();
        mRows.addAll(mCustomBefore);
        for (int s = 0; s < mSections.size(); s++) {
            QMUISection<H, T> section = mSections.get(s);
            if (section.getHeader() != null) mRows.add(new int[]{s, ITEM_INDEX_SECTION_HEADER});
            if (section.isFold()) continue;
            if (section.isExistBeforeDataToLoad()) mRows.add(new int[]{s, ROW_LOADING_BEFORE});
            for (int i = 0; i < section.getItemCount(); i++) mRows.add(new int[]{s, i});
            if (section.isExistAfterDataToLoad()) mRows.add(new int[]{s, ROW_LOADING_AFTER});
        }
        mRows.addAll(mCustomAfter);
    }

    public int getSectionCount() { return mSections.size(); }
    public QMUISection<H, T> getSectionDirectly(int index) { return index >= 0 && index < mSections.size() ? mSections.get(index) : null; }

    public QMUISection<H, T> getSection(int position) {
        if (position < 0 || position >= mRows.size()) return null;
        return getSectionDirectly(mRows.get(position)[0]);
    }

    /** Whether the section of the row at position is folded (false for a row of no section). */
    public boolean isSectionFold(int position) {
        QMUISection<H, T> section = getSection(position);
        return section != null && section.isFold();
    }

    public T getSectionItem(int position) {
        if (position < 0 || position >= mRows.size()) return null;
        int[] row = mRows.get(position);
        return row[1] < 0 || isCustom(row) ? null : mSections.get(row[0]).getItemAt(row[1]);
    }

    public int getSectionIndex(int position) { return position >= 0 && position < mRows.size() ? mRows.get(position)[0] : -1; }
    public int getItemIndex(int position) { return position >= 0 && position < mRows.size() ? mRows.get(position)[1] : -1; }

    /** Adapter position of a section's header (itemIndex ITEM_INDEX_SECTION_HEADER, or -1) or item. */
    public int findPosition(int sectionIndex, int itemIndex) {
        int wanted = itemIndex == -1 ? ITEM_INDEX_SECTION_HEADER : itemIndex;
        for (int p = 0; p < mRows.size(); p++) {
            int[] row = mRows.get(p);
            if (row[0] == sectionIndex && row[1] == wanted && !isCustom(row)) return p;
        }
        return -1;
    }

    /**
     * Finds the first row the finder picks, sections in order, each header before its items
     * (folded items included). With unFoldTargetSection a folded section holding the picked item
     * is unfolded first; otherwise such an item gives -1.
     */
    public int findPosition(PositionFinder<H, T> finder, boolean unFoldTargetSection) {
        for (int s = 0; s < mSections.size(); s++) {
            QMUISection<H, T> section = mSections.get(s);
            if (section.getHeader() != null && finder.find(section, null)) return findPosition(s, ITEM_INDEX_SECTION_HEADER);
            for (int i = 0; i < section.getItemCount(); i++) {
                if (finder.find(section, section.getItemAt(i))) {
                    if (section.isFold()) {
                        if (!unFoldTargetSection) return -1;
                        section.setFold(false);
                        rebuildRows();
                        notifyDataSetChanged();
                    }
                    return findPosition(s, i);
                }
            }
        }
        return -1;
    }

    /** Folds or unfolds the section at position; scrollToTop has no effect in this stand-in. */
    public void toggleFold(int position, boolean scrollToTop) {
        toggleFold(position);
    }

    public void toggleFold(int position) {
        QMUISection<H, T> section = getSection(position);
        if (section == null) return;
        section.setFold(!section.isFold());
        rebuildRows();
        notifyDataSetChanged();
    }

    @Override public int getItemCount() { return mRows.size(); }

    @Override
    public int getItemViewType(int position) {
        int[] r = mRows.get(position);
        if (isCustom(r)) return ITEM_TYPE_CUSTOM_OFFSET + getCustomItemViewType(r[1], position);
        int item = r[1];
        return item == ITEM_INDEX_SECTION_HEADER ? ITEM_TYPE_SECTION_HEADER : item < 0 ? ITEM_TYPE_SECTION_LOADING : ITEM_TYPE_SECTION_ITEM;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VH holder = viewType >= ITEM_TYPE_CUSTOM_OFFSET ? onCreateCustomItemViewHolder(parent, viewType - ITEM_TYPE_CUSTOM_OFFSET)
                : viewType == ITEM_TYPE_SECTION_HEADER ? onCreateSectionHeaderViewHolder(parent)
                : viewType == ITEM_TYPE_SECTION_LOADING ? onCreateSectionLoadingViewHolder(parent)
                : onCreateSectionItemViewHolder(parent);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (mCallback != null) mCallback.onItemClick(holder, position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && mCallback != null && mCallback.onItemLongClick(holder, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] row = mRows.get(position);
        if (isCustom(row)) {
            onBindCustomItem(holder, position, getSectionDirectly(row[0]), row[1]);
            return;
        }
        QMUISection<H, T> section = mSections.get(row[0]);
        if (row[1] == ITEM_INDEX_SECTION_HEADER) onBindSectionHeader(holder, position, section);
        else if (row[1] < 0) onBindSectionLoadingItem(holder, position, section, row[1] == ROW_LOADING_BEFORE);
        else onBindSectionItem(holder, position, section, row[1]);
        if (mCallback != null) {
            if (position == 0 && section.isExistBeforeDataToLoad()) mCallback.loadMore(section, true);
            if (position == mRows.size() - 1 && section.isExistAfterDataToLoad()) mCallback.loadMore(section, false);
        }
    }

    @NonNull protected abstract VH onCreateSectionHeaderViewHolder(@NonNull ViewGroup viewGroup);
    @NonNull protected abstract VH onCreateSectionItemViewHolder(@NonNull ViewGroup viewGroup);
    protected void onBindSectionHeader(VH holder, int position, QMUISection<H, T> section) { }
    protected void onBindSectionItem(VH holder, int position, QMUISection<H, T> section, int itemIndex) { }
    /** The row shown while a section has more data to load (before or after its items). */
    @NonNull protected VH onCreateSectionLoadingViewHolder(@NonNull ViewGroup viewGroup) { return onCreateSectionItemViewHolder(viewGroup); }
    protected void onBindSectionLoadingItem(VH holder, int position, QMUISection<H, T> section, boolean loadingBefore) { }
    /** View type (added to ITEM_TYPE_CUSTOM_OFFSET) of a custom row. */
    protected int getCustomItemViewType(int itemIndex, int position) { return 0; }
    @NonNull protected VH onCreateCustomItemViewHolder(@NonNull ViewGroup viewGroup, int type) { return onCreateSectionItemViewHolder(viewGroup); }
    protected void onBindCustomItem(VH holder, int position, @Nullable QMUISection<H, T> section, int itemIndex) { }
}
