package com.tencent.calvaza.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.calvaza.media.model.MediaItemInfo;
import com.tencent.calvaza.ui.imageview.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the picker's big-picture view: one zoomable picture per item, decoded from its file at
 * about screen size. The adapter keeps the checked flag of every page; a tap on a picture shows or
 * hides the screen's bars, a long press is offered to the listener with the decoded picture, and
 * {@link #performCheck} reports a check-box change for a page to the listener.
 */
public class ImagePagerAdapter extends PagerAdapter implements ImagePagerAdapterInterface {

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isCheck);

        /** True when the long press was handled. */
        boolean onItemLongClick(int position, boolean isCheck, Bitmap bitmap);
    }

    private final Context mContext;
    private final OnItemClickListener mListener;
    private final ToolbarAnimAction mToolbarAnimAction;
    private final List<MediaItemInfo> mInfos = new ArrayList<>();
    private boolean[] mSelected = new boolean[0];
    private GestureImageView mCurrentImage;

    public ImagePagerAdapter(Context context, OnItemClickListener listener, ToolbarAnimAction toolbarAnimAction) {
        mContext = context;
        mListener = listener;
        mToolbarAnimAction = toolbarAnimAction;
    }

    /** Shows these pictures, with the given checked flags (missing flags count as unchecked). */
    public void change(List<MediaItemInfo> infos, boolean[] selected) {
        mInfos.clear();
        if (infos != null) mInfos.addAll(infos);
        mSelected = new boolean[mInfos.size()];
        if (selected != null) {
            System.arraycopy(selected, 0, mSelected, 0, Math.min(selected.length, mSelected.length));
        }
        notifyDataSetChanged();
    }

    /** The checked flags, one per page; the caller may change them in place. */
    public boolean[] getSelectedArray() {
        return mSelected;
    }

    public void performCheck(int position, boolean isCheck) {
        if (position < 0 || position >= mSelected.length) return;
        mSelected[position] = isCheck;
        if (mListener != null) mListener.onItemClick(position, isCheck);
    }

    @Override
    public GestureImageView getGestureImageView() {
        return mCurrentImage;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final GestureImageView imageView = new GestureImageView(mContext);
        final Bitmap bitmap = decode(mInfos.get(position).dataPath);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(v -> {
            if (mToolbarAnimAction != null) mToolbarAnimAction.setVisibilityOfBar();
        });
        imageView.setOnLongClickListener(v -> mListener != null
                && mListener.onItemLongClick(position, mSelected[position], bitmap));
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentImage = object instanceof GestureImageView ? (GestureImageView) object : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (view == mCurrentImage) mCurrentImage = null;
        if (view instanceof GestureImageView) {
            Drawable d = ((GestureImageView) view).getDrawable();
            ((GestureImageView) view).setImageDrawable(null);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** Decodes the file at no more than twice the screen's size; null when it cannot be read. */
    private Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int maxW = Math.max(1, dm.widthPixels * 2);
        int maxH = Math.max(1, dm.heightPixels * 2);
        int sample = 1;
        while (bounds.outWidth / sample > maxW || bounds.outHeight / sample > maxH) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
