/*
 * Feeds a note list that mixes ordinary notes with chapter-index separator rows. Each note's type
 * ordinal is its view type, so recycled views only return to rows of the same type. getView
 * creates a row for the type when none is recycled. It then renders any BookNotesRender row with
 * an is-last-in-chapter flag and tells title rows whether they are first. setData stores the list
 * by reference and does not notify.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.calvaza.noteservice.domain.ChapterIndex;
import com.tencent.calvaza.noteservice.domain.Note;

import java.util.List;

public class NotesSelectAdapter extends BaseAdapter {
    private List<Note> mNotes;
    private final Context mContext;

    public NotesSelectAdapter(Context context) {
        mContext = context;
    }

    /**
     * BookMark and Review share the note row. ChapterIndex gets a title row, and any other type
     * yields null.
     */
    private View createView(Note note, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (note.getNoteType()) {
            case BookMark:
            case Review:
                return BookNotesSelectItemView.instance(inflater, parent);
            case ChapterIndex:
                //章节分隔栏
                return new BookNotesSelectTitleItemView(parent.getContext());
        }
        return null;
    }

    private boolean isLastInChapter(int position) {
        // The final position always counts as last. Otherwise a row is last when the next item is
        // a ChapterIndex. For example, in [Index, Mark, Review, Index, Mark], position 2 is last,
        // position 1 is not, and position 4 is last.
        if (position >= getCount() - 1) {
            return true;
        }
        Note nextNote = getItem(position + 1);
        return nextNote instanceof ChapterIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard and is only safe for positions
        // below this count.
        return null == mNotes ? 0 : mNotes.size();
    }

    @Override
    public Note getItem(int position) {
        return mNotes.get(position);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires every returned type to be below getViewTypeCount.
        return getItem(position).getNoteType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return Note.Type.getTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Note note = getItem(position);
        // A recycled view always matches this note's type, because view types are split by note
        // type.
        if (null == convertView) {
            convertView = createView(note, viewGroup);
        }
        // Title rows are checked separately below, so one view could match both checks.
        if (convertView instanceof BookNotesRender) {
            BookNotesRender noteRender = (BookNotesRender) convertView;
            noteRender.render(note, position, isLastInChapter(position));
        }
        if (convertView instanceof BookNotesSelectTitleItemView) {
            BookNotesSelectTitleItemView titleRender = (BookNotesSelectTitleItemView) convertView;
            titleRender.setFirst(position == 0);
        }
        return convertView;
    }

    public List<Note> getData() {
        return mNotes;
    }

    /**
     * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
     * it.
     */
    public void setData(List<Note> notes) {
        mNotes = notes;
    }
}
