/*
 * Shows one bitmap in a share-picture dialog and shares it through the item the user picks. init
 * puts the bitmap in an ImageView inside mContentContainer. When mAdjustBounds is set, the view is
 * sized to the screen width at the bitmap's aspect ratio and the container has zero padding;
 * otherwise the bitmap is fitted inside the padded container. Each share item's click listener
 * first requests WRITE_EXTERNAL_STORAGE and acts only in the subscription callback, which is where
 * mSucShared gets set.
 */
package com.tencent.calvaza.reader.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qmuiteam.qmui.d.f;
import com.tencent.moai.diamond.annotation.NonNull;
import com.tencent.calvaza.review.sharepicture.SharePictureContentContainer;
import com.tencent.calvaza.ui.BaseSharePictureDialog;
import com.tencent.calvaza.ui.BottomSheetSharePictureDialog;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.permission.PermissionActivity;

import rx.functions.Action1;

public class ShareBitmapDialog extends BottomSheetSharePictureDialog {

    /**
     * Called before the share itself, and only once the storage permission is granted.
     */
    public interface OnShare {
        void onShare(BaseSharePictureDialog.ShareItem item);
    }

    Bitmap mShareBitmap;
    /**
     * Stays false until a share runs and is reset to false on permission denial. Otherwise it
     * holds the result of the latest item.share call.
     */
    boolean mSucShared = false;
    OnShare mOnShareListener;
    private boolean mAdjustBounds;
    public ShareBitmapDialog(Context context, @NonNull Bitmap bitmap) {
        // Defaults adjustBounds to false, so the image is centered inside the padded container.
        this(context, bitmap, false);
    }

    public ShareBitmapDialog(Context context, @NonNull Bitmap bitmap, boolean adjustBounds){
        super(context);
        mShareBitmap = bitmap;
        mAdjustBounds = adjustBounds;
    }

    @Override
    protected void init() {
        ImageView imageView = new ImageView(getContext());
        if (mAdjustBounds && mShareBitmap != null) {
            int srcWidth = mShareBitmap.getWidth();
            int srcHeight = mShareBitmap.getHeight();
            int screenWidth = f.getScreenWidth(getContext());
            // Height keeps the bitmap's aspect at full screen width: a 1080x720 bitmap on a
            // 1440-wide screen gives 1440 * 720 / 1080 = 960.
            int adjustHeight = (int) (1.0f * screenWidth * srcHeight / srcWidth);

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, adjustHeight);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Also used when the bitmap is null, since that case skips the size math.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageBitmap(mShareBitmap);
        mContentContainer.setDoNotChangeChildHeightLayoutParam(true);
        mContentContainer.addView(imageView);
        // Taps on empty container space dismiss the dialog.
        mContentContainer.setTouchHandler(new SharePictureContentContainer.TouchHandler() {
            @Override
            public void onEmptyClick() {
                dismiss();
            }
        });
    }

    @Override
    protected int getContainerPaddingBottom() {
        // In adjust mode all four paddings are zero, matching the screen-wide image from init;
        // otherwise the superclass values apply.
        return mAdjustBounds ? 0 : super.getContainerPaddingBottom();
    }

    @Override
    protected int getContainerPaddingLeft() {
        return mAdjustBounds ? 0 : super.getContainerPaddingLeft();
    }

    @Override
    protected int getContainerPaddingTop() {
        return mAdjustBounds ? 0 : super.getContainerPaddingTop();
    }

    @Override
    protected int getContainerPaddingRight() {
        return mAdjustBounds ? 0 : super.getContainerPaddingRight();
    }


    @Override
    protected View.OnClickListener getShareClickListener(final BaseSharePictureDialog.ShareItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity.request(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // When permission is granted, the listener is notified first and
                                // the share result then replaces mSucShared. A null bitmap only
                                // logs and leaves mSucShared unchanged.
                                if (aBoolean) {
                                    if (mOnShareListener != null) {
                                        mOnShareListener.onShare(item);
                                    }
                                    if (mShareBitmap != null) {
                                        mSucShared = item.share(getContext(), mShareBitmap, ShareBitmapDialog.this);
                                    } else {
                                        WRLog.log(Log.INFO, "ShareBitmapDialog", "mShareBitmap is null");
                                    }
                                } else {
                                    mSucShared = false;
                                }
                            }
                        });
            }
        };
    }

    public boolean isSucShared() {
        return mSucShared;
    }

    public void setOnShareListener(OnShare listener) {
        this.mOnShareListener = listener;
    }
}
