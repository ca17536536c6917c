// Stand-in for QMUI's QMUIStickySectionAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public boolean isForStickyHeader = false;
        public ViewHolder(@NonNull View itemView) { super(itemView); }
    }

    public interface Callback<H, T> {
        void loadMore(QMUISection<H, T> section, boolean loadMoreBefore);
        void onItemClick(ViewHolder holder, int position);
        boolean onItemLongClick(ViewHolder holder, int position);
    }

    private final List<QMUISection<H, T>> mSections = new ArrayList<>();
    /** For each row: its section index, and its item index (-1 for the header). */
    private final List<int[]> mRows = new ArrayList<>();
    private Callback<H, T> mCallback;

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
        mSections.clear();
        if (data != null) mSections.addAll(data);
        rebuildRows();
        if (notifyChanged) notifyDataSetChanged();
    }

    /** Hook called with the old and new data before the new data is applied. */
    protected void beforeDiffInSet(List<QMUISection<H, T>> oldData, List<QMUISection<H, T>> newData) { }

    private void rebuildRows() {
        mRows.clear();
        for (int s = 0; s < mSections.size(); s++) {
            QMUISection<H, T> section = mSections.get(s);
            if (section.getHeader() != null) mRows.add(new int[]{s, -1});
            if (!section.isFold()) for (int i = 0; i < section.getItemCount(); i++) mRows.add(new int[]{s, i});
        }
    }

    public int getSectionCount() { return mSections.size(); }
    public QMUISection<H, T> getSectionDirectly(int index) { return index >= 0 && index < mSections.size() ? mSections.get(index) : null; }

    public QMUISection<H, T> getSection(int position) {
        if (position < 0 || position >= mRows.size()) return null;
        return mSections.get(mRows.get(position)[0]);
    }

    public T getSectionItem(int position) {
        if (position < 0 || position >= mRows.size()) return null;
        int[] row = mRows.get(position);
        return row[1] < 0 ? null : mSections.get(row[0]).getItemAt(row[1]);
    }

    public int getSectionIndex(int position) { return position >= 0 && position < mRows.size() ? mRows.get(position)[0] : -1; }
    public int getItemIndex(int position) { return position >= 0 && position < mRows.size() ? mRows.get(position)[1] : -1; }

    /** Adapter position of a section's header (itemIndex -1) or item. */
    public int findPosition(int sectionIndex, int itemIndex) {
        for (int p = 0; p < mRows.size(); p++) {
            int[] row = mRows.get(p);
            if (row[0] == sectionIndex && row[1] == itemIndex) return p;
        }
        return -1;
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
    public int getItemViewType(int position) { return mRows.get(position)[1] < 0 ? ITEM_TYPE_SECTION_HEADER : ITEM_TYPE_SECTION_ITEM; }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VH holder = viewType == ITEM_TYPE_SECTION_HEADER ? onCreateSectionHeaderViewHolder(parent) : onCreateSectionItemViewHolder(parent);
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
        QMUISection<H, T> section = mSections.get(row[0]);
        if (row[1] < 0) onBindSectionHeader(holder, position, section);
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
}
