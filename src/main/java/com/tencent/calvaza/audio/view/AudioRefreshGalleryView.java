/*
 * Full-screen view for choosing an article from a horizontal gallery of AudioRefreshCard items,
 * with a top bar holding a title and a done button. The constructor wires up the gallery adapter
 * with a listener whose callbacks are empty, so load-more requests from the adapter have no effect
 * here. setData replaces the list and moves the selection. The done button reports the chosen
 * article through OnDoneClickListener.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.c.n;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.view.Gallery.EcoGallery;
import com.tencent.calvaza.model.domain.AudioArticle;
import com.tencent.calvaza.ui.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

import java.util.List;

public class AudioRefreshGalleryView extends FrameLayout {
    @BindView(R.id.recording_gallery)
    EcoGallery mGalleryView;

    @BindView(R.id.topbar_refresh)
    TopBar mTopBar;

    @BindView(R.id.recording_empty_view)
    EmptyView mEmptyView;

    /**
     * Created in initTopbar during construction, so setOnDoneClickListener can be called at any
     * time after the view exists.
     */
    private Button mDoneBtn;
    AudioRefreshGalleryAdapter mGalleryAdapter;


    public AudioRefreshGalleryView(Context context, List<AudioArticle> audioArticles) {
        this(context, null, audioArticles);
    }

    public AudioRefreshGalleryView(Context context, AttributeSet attrs, List<AudioArticle> audioArticles) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_recording_refresh_gallery, this);
        setBackgroundColor(n.y(context, R.attr.qmui_config_color_background));
        ButterKnife.bind(this);

        initTopbar();

        mGalleryAdapter = new AudioRefreshGalleryAdapter(context);
        // Both callbacks are empty, so the adapter's load-more requests do nothing in this view.
        mGalleryAdapter.setGalleryListener(new GalleryListener() {
            @Override
            public void onPageChange(AudioArticle audioArticle) {

            }

            @Override
            public void fireLoadMore() {
                // DO NOTHING
            }
        });
        // OVER_SCROLL_NEVER removes the over-scroll effect at either end of the gallery.
        mGalleryView.setOverScrollMode(OVER_SCROLL_NEVER);
        mGalleryView.setAdapter(mGalleryAdapter);
        mGalleryAdapter.setData(audioArticles);
        mGalleryAdapter.notifyDataSetChanged();

    }


    /**
     * The selection is set after the refresh so that index refers to the new list.
     */
    public void setData(List<AudioArticle> audioArticles, int index) {
        mGalleryAdapter.setData(audioArticles);
        mGalleryAdapter.notifyDataSetChanged();
        mGalleryView.setSelection(index);
    }


    private void initTopbar() {
        mTopBar.setTitle(R.string.audio_choose_article);
        mDoneBtn = mTopBar.addRightTextButton(R.string.done, R.id.topbar_right_done_button);
    }


    public void setOnDoneClickListener(final OnDoneClickListener listener) {
        mDoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected item's id is converted to int and looked up through getItem. Values
                // outside the list make getItem return null, which is then passed to the listener.
                int index = (int) mGalleryView.getSelectedItemId();
                listener.onDone(mGalleryAdapter.getItem(index));
            }
        });
    }

    public interface GalleryListener {
        void onPageChange(AudioArticle audioArticle);

        void fireLoadMore();
    }

    /**
     * onDone may receive null, because the done button passes on whatever getItem returns.
     */
    public interface OnDoneClickListener {
        void onDone(AudioArticle audioArticle);

    }

}
