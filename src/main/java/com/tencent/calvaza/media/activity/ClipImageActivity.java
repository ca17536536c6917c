/*
 * Crops an image. It loads the bitmap at the path given in the intent into a ClipImageLayout, and
 * on finish saves the cropped bitmap and returns the saved file's path. ButterKnife binds the
 * three views through ClipImageActivity_ViewBinding, so the content view must be set before
 * binding.
 */
package com.tencent.calvaza.media.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.view.ClipImage.ClipImageLayout;
import com.tencent.calvaza.reader.util.BitmapUtils;
import com.tencent.calvaza.util.imageextention.WRImageSaver;

import java.io.File;

/**
 * 图像裁剪界面
 *
 */

public class ClipImageActivity extends BaseActivity {

    public static final String CLIP_IMAGE_PATH   = "clip_image_path";
    /**
     * Result key. Its string ends with a space, so callers must read it through this constant
     * rather than a typed-out literal.
     */
    public static final String CLIP_IMAGE_RESULT_PATH   = "clip_image_result ";

    @BindView(R.id.clip_image_layout) ClipImageLayout mClipImageLayout;
    @BindView(R.id.clip_image_cancel)TextView mCancelTextView;
    @BindView(R.id.clip_image_finish)TextView mFinishTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image_activity_layout);
        ButterKnife.bind(this);

        String path = getIntent().getStringExtra(CLIP_IMAGE_PATH);
        // The bitmap goes to the clip layout only when the path is present and the check passes;
        // otherwise the layout starts empty.
        if(path != null && BitmapUtils.getBitmap(null,path).b()) {
            Bitmap bitmap = (Bitmap) BitmapUtils.getBitmap(null,path).a();
            mClipImageLayout.setClipImage(bitmap);
        }

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Finishes without setting a result, so the caller sees RESULT_CANCELED.
                 finish();
             }
        });
        mFinishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = mClipImageLayout.clip();
                File file = WRImageSaver.saveImage(ClipImageActivity.this,bitmap,false);
                // If saving returns null, the screen stays open and no result is set.
                if(file != null) {
                    Intent intent = new Intent();
                    intent.putExtra(CLIP_IMAGE_RESULT_PATH,file.getPath());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }


}
