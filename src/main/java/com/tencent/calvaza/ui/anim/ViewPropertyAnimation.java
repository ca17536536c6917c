package com.tencent.calvaza.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An Animation driven by view-like properties: subclasses set the pivot, rotations, camera
 * distance, scale, translation and alpha for the current frame (in applyTransformation(float,
 * Transformation)) and then call applyTransformation(Transformation), which turns them into the
 * frame's matrix the way a View applies its own properties: rotation about the pivot (seen from
 * the camera), scale about the pivot, then translation.
 */
public class ViewPropertyAnimation extends Animation {
    private final Camera mCamera = new Camera();

    protected int mWidth;
    protected int mHeight;

    protected float mAlpha = 1f;
    protected float mPivotX;
    protected float mPivotY;
    protected float mRotationX;
    protected float mRotationY;
    protected float mRotationZ;
    protected float mScaleX = 1f;
    protected float mScaleY = 1f;
    protected float mTranslationX;
    protected float mTranslationY;
    /** The camera's z location (in the Camera's inches); -8 is the Camera's own default. */
    protected float mCameraZ = -8f;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mWidth = width;
        mHeight = height;
    }

    protected void applyTransformation(Transformation t) {
        Matrix m = t.getMatrix();
        float pX = mPivotX;
        float pY = mPivotY;
        if (mRotationX != 0 || mRotationY != 0 || mRotationZ != 0) {
            Camera camera = mCamera;
            camera.save();
            camera.setLocation(0, 0, mCameraZ);
            camera.rotateX(mRotationX);
            camera.rotateY(mRotationY);
            camera.rotateZ(-mRotationZ);
            camera.getMatrix(m);
            camera.restore();
            m.preTranslate(-pX, -pY);
            m.postTranslate(pX, pY);
        }
        if (mScaleX != 1f || mScaleY != 1f) {
            m.postScale(mScaleX, mScaleY);
            // Keeps the pivot in place: the scale above is about the origin.
            m.postTranslate(pX - pX * mScaleX, pY - pY * mScaleY);
        }
        m.postTranslate(mTranslationX, mTranslationY);
        t.setAlpha(mAlpha);
    }
}
