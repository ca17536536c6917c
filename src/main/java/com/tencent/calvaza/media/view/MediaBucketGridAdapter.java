package com.tencent.calvaza.media.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tencent.calvaza.media.model.MediaItemInfo;

import java.util.List;

/**
 * The pictures of one folder as a grid of cells made from the given layout: each cell shows the
 * picture (its first image view) and its checked state (its first check box, if any; the cell is
 * marked selected too). Pictures load only while {@link #setCanLoadImage} allows it (not during a
 * fling); until then a cached thumbnail or nothing is shown.
 */
public class MediaBucketGridAdapter extends ArrayAdapter<MediaItemInfo> {
    private final int mResource;
    private final LayoutInflater mInflater;
    private boolean[] mChecked;
    private boolean mCanLoadImage = true;

    public MediaBucketGridAdapter(Context context, int resource, List<MediaItemInfo> infos) {
        super(context, resource, infos);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
        mChecked = new boolean[infos.size()];
    }

    public void setCanLoadImage(boolean canLoadImage) {
        mCanLoadImage = canLoadImage;
    }

    /** Marks the pictures of this folder that are in {@code selectedInfos}; the others unmarked. */
    public void setSelectedInfos(List<MediaItemInfo> selectedInfos) {
        mChecked = new boolean[getCount()];
        for (int i = 0; i < getCount(); i++) {
            mChecked[i] = selectedInfos.contains(getItem(i));
        }
        notifyDataSetChanged();
    }

    /** Flips the picture's checked state, shows it on its cell and returns the new state. */
    public boolean toggleItem(View cell, int position) {
        ensureSize();
        boolean checked = !mChecked[position];
        mChecked[position] = checked;
        showChecked(cell, checked);
        return checked;
    }

    /** Drops the cached thumbnails once the screen is gone. */
    public void recycle() {
        MediaThumbnails.clear();
    }

    private void ensureSize() {
        if (mChecked.length != getCount()) {
            boolean[] grown = new boolean[getCount()];
            System.arraycopy(mChecked, 0, grown, 0, Math.min(mChecked.length, grown.length));
            mChecked = grown;
        }
    }

    private void showChecked(View cell, boolean checked) {
        if (cell == null) return;
        cell.setSelected(checked);
        CompoundButton box = MediaThumbnails.first(cell, CompoundButton.class);
        if (box != null) box.setChecked(checked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        ensureSize();
        MediaThumbnails.bindPicture(MediaThumbnails.first(cell, ImageView.class), getContext(),
                getItem(position), mCanLoadImage);
        CompoundButton box = MediaThumbnails.first(cell, CompoundButton.class);
        if (box != null) {
            // the cell's click toggles the state; the box only shows it
            box.setClickable(false);
            box.setFocusable(false);
        }
        showChecked(cell, mChecked[position]);
        return cell;
    }
}
