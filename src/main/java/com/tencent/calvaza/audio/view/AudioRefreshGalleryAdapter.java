/*
 * Adapter that supplies AudioRefreshCard views to a horizontal gallery. Each card is sized so that
 * part of the neighbouring cards stays visible. getView also checks whether the end of the list is
 * near and, if so, asks the GalleryListener to load more. Two flags control that check: load-more
 * must be available and not already running, so the owner must call setIsLoadingMore(true) after a
 * request. Changing either flag refreshes the gallery, because the item count depends on both.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.view.Gallery.EcoGalleryAbsSpinner;
import com.tencent.calvaza.model.domain.AudioArticle;
import com.tencent.calvaza.util.UIUtil;

import java.util.List;

public class AudioRefreshGalleryAdapter extends BaseAdapter {

    /**
     * Distance from the end of the list, counted in items, at which getView requests more data.
     */
    private static final int LOAD_MORE_INVOKE_INVERSE_POSITION = 3;
    private final Context mContext;
    private AudioRefreshGalleryView.GalleryListener mGalleryListener;
    private List<AudioArticle> mAudioResList;
    private int mCardWidth;
    private boolean mIsLoadMoreAvailable = false;
    private boolean mIsLoadingMore = false;

    AudioRefreshGalleryAdapter(Context context) {
        this.mContext = context;

        // Card width is the device width minus the exposed edge and the margin on each side. For
        // example, 1080 - (40 + 16) * 2 = 968.
        mCardWidth = UIUtil.DeviceInfo.getDeviceWidth() - (mContext.getResources().getDimensionPixelSize(R.dimen.reader_recording_refresh_card_side_exposed_width) +
                mContext.getResources().getDimensionPixelSize(R.dimen.reader_recording_refresh_card_margin_horizontal)) * 2;
    }


    /**
     * Does not refresh the gallery, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(List<AudioArticle> audioArticles) {
        mAudioResList = audioArticles;
    }

    public void setGalleryListener(AudioRefreshGalleryView.GalleryListener galleryListener) {
        mGalleryListener = galleryListener;
    }

    @Override
    public int getCount() {
        int res = (mAudioResList == null ? 0 : mAudioResList.size());
        // While loading, one extra slot is counted beyond the list. getItem returns null for that
        // slot.
        if (mIsLoadMoreAvailable && mIsLoadingMore) {
            res++;
        }
        return res;
    }

    @Override
    public AudioArticle getItem(int position) {
        // Negative positions, positions past the list, and a null list all yield null rather than
        // an exception.
        if (mAudioResList != null && position >= 0 && position < mAudioResList.size()) {
            return mAudioResList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AudioRefreshCard card;
        // Recycled views are reused only if they are already cards. New cards get the fixed width
        // and fill the gallery's height.
        if (convertView != null && convertView instanceof AudioRefreshCard) {
            card = (AudioRefreshCard) convertView;
        } else {
            card = new AudioRefreshCard(mContext);
            EcoGalleryAbsSpinner.LayoutParams para = new EcoGalleryAbsSpinner.LayoutParams(mCardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            card.setLayoutParams(para);
        }

        card.render(getItem(position));
        // The check runs on every getView call, so it fires once for each card bound near the end
        // until setIsLoadingMore(true) is called.
        checkLoadMoreInvoke(position);
        return card;
    }

    private void checkLoadMoreInvoke(int position) {
        if (mIsLoadMoreAvailable && !mIsLoadingMore) {
            if (mGalleryListener == null) {
                return;
            }
            int count = getCount();

            if (count == 0) {
                return;
            }

            int remaining = count - position;

            // Short lists lower the threshold to count - 1. With count 10, the threshold is 3, so
            // position 7 leaves 3 remaining and fires. With count 2, the threshold is 1, so only
            // position 1 fires.
            int threshold = count <= LOAD_MORE_INVOKE_INVERSE_POSITION ? count - 1 :
                    LOAD_MORE_INVOKE_INVERSE_POSITION;

            if (remaining <= threshold) {
                mGalleryListener.fireLoadMore();
            }
        }
    }

    /**
     * The gallery is refreshed because getCount depends on this flag.
     */
    public void setLoadMoreAvailable(boolean isLoadMoreAvailable) {
        mIsLoadMoreAvailable = isLoadMoreAvailable;
        notifyDataSetChanged();
    }

    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    public void setIsLoadingMore(boolean isLoadingMore) {
        mIsLoadingMore = isLoadingMore;
        notifyDataSetChanged();
    }
}
