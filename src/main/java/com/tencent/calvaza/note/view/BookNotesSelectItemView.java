/*
 * A list row that shows one note as a quote line and a content line. Rows are built through
 * instance() from a layout whose root is this class, and onFinishInflate binds the two text
 * children. render() first hides both children and then dispatches on the note kind. A review
 * shows whichever of its trimmed content and excerpt is non-blank. A bookmark shows its marked
 * text as a two-line quote.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.noteservice.domain.BookMarkNote;
import com.tencent.calvaza.noteservice.domain.Note;
import com.tencent.calvaza.noteservice.domain.ReviewNote;
import com.tencent.calvaza.util.UIUtil;

import org.jetbrains.annotations.NotNull;

public class BookNotesSelectItemView extends LinearLayout implements BookNotesRender {
    private TextView mQuoteView;
    private TextView mContentView;

    public BookNotesSelectItemView(Context context) {
        super(context);
    }

    /**
     * With attachToRoot false, inflate returns the layout root itself, so the cast holds only
     * while that layout's root element is this class.
     */
    public static BookNotesSelectItemView instance(LayoutInflater inflater, ViewGroup parent) {
        return (BookNotesSelectItemView) inflater.inflate(R.layout.book_notes_select_item_view, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.book_notes_item_content);
        mQuoteView = findViewById(R.id.book_notes_item_quote);
        // The padding defined in the layout is preserved when the list-item background is applied.
        UIUtil.setBackgroundKeepingPadding(this, com.tencent.weread.qr.R.drawable.list_item_bg);
    }

    @Override
    public void render(@NotNull Note note, int pos, boolean isLastInChapter) {
        // Rows are recycled by the adapter. Without this reset, a child left visible by a previous
        // note would keep its stale text.
        resetChildView();
        if (note instanceof ReviewNote) {
            render((ReviewNote) note);
        } else {
            // Every note that is not a ReviewNote is cast to BookMarkNote.
            render((BookMarkNote) note);
        }
    }

    public BookNotesSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookNotesSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void render(ReviewNote reviewNote) {
        String content = reviewNote.getContent();
        // Text that is only whitespace counts as absent: "  " trims to "", so the child stays
        // GONE.
        if (null != content && !Strings.isNullOrEmpty(content.trim())) {
            mContentView.setVisibility(VISIBLE);
            mContentView.setText(content.trim());
        }

        String quote = reviewNote.getAbs();
        if (null != quote && !Strings.isNullOrEmpty(quote.trim())) {
            mQuoteView.setVisibility(VISIBLE);
            mQuoteView.setText(quote.trim());
        }

        // Visibility now reflects what was filled in, and the row is split into two lines in
        // total. Both parts get one line each, a single part gets two lines, and with neither part
        // both children stay hidden.
        boolean contentRender = mContentView.getVisibility() == VISIBLE;
        boolean quoteRender = mQuoteView.getVisibility() == VISIBLE;
        if (contentRender && quoteRender) {
            mContentView.setLines(1);
            mQuoteView.setLines(1);
        } else if (contentRender) {
            mContentView.setLines(2);
        } else if (quoteRender) {
            mQuoteView.setLines(2);
        }
    }

    private void render(BookMarkNote bookMarkNote) {
        String content = bookMarkNote.getMarkText();
        // Unlike the review path, only null is skipped here, so empty marked text still makes the
        // quote visible.
        if (null != content) {
            mQuoteView.setText(content.trim());
            mQuoteView.setLines(2);
            mQuoteView.setVisibility(VISIBLE);
        }
    }

    private void resetChildView() {
        mContentView.setVisibility(GONE);
        mQuoteView.setVisibility(GONE);
    }
}
