/*
 * Card that shows an article's book title, author and text. It inflates its own layout into itself
 * and then binds the three text views. render fills the card and may be called again when an
 * adapter reuses the card for another article.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.AudioArticle;
import com.tencent.calvaza.model.domain.Book;

public class AudioRefreshCard extends FrameLayout {
    @BindView(R.id.refresh_book_title)
    TextView mTitleView;
    @BindView(R.id.refresh_book_author)
    TextView mAuthorView;
    @BindView(R.id.refresh_recording_content)
    TextView mContentView;

    public AudioRefreshCard(Context context) {
        this(context, null);
    }

    public AudioRefreshCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated views become children of this card, and binding
        // can search the card itself.
        LayoutInflater.from(getContext()).inflate(R.layout.audio_recording_refresh_card, this, true);
        ButterKnife.bind(this);
    }


    /**
     * audioArticle must be non-null. A missing book leaves the title and author empty, but the
     * content text is still shown.
     */
    public void render(AudioArticle audioArticle) {

        Book book = audioArticle.getBook();
        String titleText = book == null ? "" : book.getTitle();
        String authorText = book == null ? "" : book.getAuthor();

        mTitleView.setText(titleText);
        mAuthorView.setText(authorText);
        mContentView.setText(audioArticle.getContent());
    }
}
