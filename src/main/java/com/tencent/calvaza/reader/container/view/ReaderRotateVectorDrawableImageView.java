/*
 * ImageView that draws its drawable rotated about the view centre by an angle taken from an XML
 * attribute or setRotate. When both dimensions are wrap_content and the angle is not a multiple of
 * 180, it measures itself from the rotated drawable size so the rotated image fits.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.calvaza.eink.R;

public class ReaderRotateVectorDrawableImageView
  extends AppCompatImageView
{
  private Matrix mMatrix;
  private int mRotate = 0;
    private float[] mTempPoint;

  public ReaderRotateVectorDrawableImageView(Context context) {
    super(context);
    this.mTempPoint = new float[2];
  }
  
  public ReaderRotateVectorDrawableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mTempPoint = new float[2];
    init(attrs);
  }
  
  public ReaderRotateVectorDrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mTempPoint = new float[2];
    init(attrs);
  }
  
  private void init(AttributeSet attrs) {
    if (attrs != null) {
            // Reads the styleable's first attribute as the angle in degrees, keeping 0 when
            // absent.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ReaderRotateVectorDrawableImageView);
            this.mRotate = typedArray.getInt(0, this.mRotate);
      typedArray.recycle();
    }

    // CENTER draws the drawable at its intrinsic size, the size onMeasure works from.
    setScaleType(ImageView.ScaleType.CENTER);
    }

  /**
   * save/restore keeps the rotation from affecting anything drawn after this view; angle 0 draws
   * without it.
   */
  protected void onDraw(Canvas canvas) {
    if (this.mRotate != 0) {
      canvas.save();
      canvas.rotate(this.mRotate, getWidth() / 2, getHeight() / 2);
      super.onDraw(canvas);
      canvas.restore();
    } else {
      super.onDraw(canvas);
    }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // wrap_content on both sides with a non-straight rotation: measure the rotated drawable bounds
        if (layoutParams == null || (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT && mRotate % 180 != 0)) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                this.mTempPoint[0] = drawable.getIntrinsicWidth();
                this.mTempPoint[1] = drawable.getIntrinsicHeight();
            } else {
                this.mTempPoint[0] = getMeasuredWidth();
                this.mTempPoint[1] = getMeasuredHeight();
            }
            if (this.mMatrix == null) {
                this.mMatrix = new Matrix();
            }
            this.mMatrix.reset();
            this.mMatrix.setRotate(mRotate);
            // Maps the point (width, height) through the rotation and takes absolute values: at 90
            // degrees a 40x20 drawable maps to (-20, 40), so the view measures 20x40. Without a
            // drawable, the previous measured size is rotated instead.
            this.mMatrix.mapPoints(this.mTempPoint);
            setMeasuredDimension((int)Math.abs(this.mTempPoint[0]), (int)Math.abs(this.mTempPoint[1]));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

  /**
   * Both layout and redraw are requested because the measured size depends on the angle.
   */
  public void setRotate(int rotate) { setScaleType(ImageView.ScaleType.CENTER);
    this.mRotate = rotate;
    requestLayout();
    invalidate();
    }
}
