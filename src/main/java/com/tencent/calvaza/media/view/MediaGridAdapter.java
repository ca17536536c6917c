package com.tencent.calvaza.media.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.calvaza.media.model.MediaItemInfo;

import java.util.List;

/**
 * The picture folders as a grid of cells made from the given layout: each cell shows the folder's
 * cover (its first image view), the folder name (its first text view) and how many pictures it
 * holds (its second text view, if any). Covers load only while {@link #setCanLoadImage} allows it.
 */
public class MediaGridAdapter extends ArrayAdapter<MediaItemInfo> {
    private final int mResource;
    private final LayoutInflater mInflater;
    private final int[] mCounts;
    private boolean mCanLoadImage = true;

    public MediaGridAdapter(Context context, int resource, List<MediaItemInfo> covers, int[] counts) {
        super(context, resource, covers);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
        mCounts = counts != null ? counts : new int[0];
    }

    public void setCanLoadImage(boolean canLoadImage) {
        mCanLoadImage = canLoadImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        MediaItemInfo cover = getItem(position);
        MediaThumbnails.bindPicture(MediaThumbnails.first(cell, ImageView.class), getContext(), cover, mCanLoadImage);
        List<TextView> labels = MediaThumbnails.all(cell, TextView.class);
        int count = position < mCounts.length ? mCounts[position] : 0;
        if (labels.size() >= 2) {
            labels.get(0).setText(cover != null ? cover.bucketName : "");
            labels.get(1).setText(String.valueOf(count));
        } else if (labels.size() == 1) {
            labels.get(0).setText((cover != null ? cover.bucketName : "") + " (" + count + ")");
        }
        return cell;
    }
}
