/*
 * Draws user avatars as circular drawables in rows that wrap to the view's width, and reports
 * which avatar was tapped. setAvatars recycles the previous drawables into a pool, takes one
 * drawable per user and starts an image load for each. onMeasure works out how many avatars fit
 * per line and how many lines there are. onDraw and onTouchEvent use those counts, the avatar
 * width and gap, and the horizontal gravity to lay out and hit-test the same grid.
 */
package com.tencent.calvaza.ui.avatar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.Lists;
import com.tencent.calvaza.imgloader.BitmapTarget;
import com.tencent.calvaza.imgloader.WRImgLoader;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.ImageLoaderUtilKt;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.base.Recyclable;

import java.util.ArrayDeque;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AvatarListView extends View implements Recyclable {
    private static final String TAG = "AvatarListView";
    private AvatarItemClickedListener mAvatarItemClickedListener;
    private int mAvatarBorderColor;
    private int mAvatarBorderWidth;
    private int mAvatarGap;
    private int mAvatarLineCount;
    private int mAvatarNumberPerLine;
    private int mAvatarWidth;
    private List<Drawable> mDrawableList;
    /**
     * Drawables released by recycle wait here until getCircularDrawable takes them again, so
     * refilling the view reuses them.
     */
    private ArrayDeque<CircularDrawable> mDrawablePool;
    private int mGravity;
    /**
     * Index recorded on ACTION_DOWN, set to -1 by a touch that misses or by an up event that lands
     * on a different avatar.
     */
    private int mHitAvatarIndex;
    /**
     * Number of avatars on the last row when it is partly filled, or 0 when every row is full;
     * onDraw and onTouchEvent align that row on its own.
     */
    private int mLastLineNumber;
    /**
     * Counts finished loads, failed or successful, since the last recycle; when it reaches the
     * avatar count the view is redrawn.
     */
    private int subscriptionFeedBack;

    public interface AvatarItemClickedListener {
        void onItemClickedListener(int position);
    }

    public AvatarListView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mDrawableList = Lists.newArrayList();
        this.mDrawablePool = new ArrayDeque<>();
        // 17 is Gravity.CENTER. Only the horizontal part (mask 7) is read: 1 centres the rows, 5
        // right-aligns them, and any other value starts them at the left.
        this.mGravity = 17;
        this.subscriptionFeedBack = 0;
        this.mAvatarItemClickedListener = null;
        // Each attribute falls back to a resource value when absent, and the TypedArray is
        // recycled in finally even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, com.tencent.calvaza.ui.R.styleable.AvatarListView, defStyleAttr, 0);
        try {
            this.mAvatarWidth = a.getDimensionPixelOffset(com.tencent.calvaza.ui.R.styleable.AvatarListView_avatar_width, (int) getResources().getDimension(com.tencent.calvaza.ui.R.dimen.avatar_in_discover));
            this.mAvatarGap = a.getDimensionPixelOffset(com.tencent.calvaza.ui.R.styleable.AvatarListView_avatar_gap, (int) getResources().getDimension(com.tencent.calvaza.ui.R.dimen.avatar_stroke_gap));
            this.mAvatarBorderWidth = a.getDimensionPixelOffset(com.tencent.calvaza.ui.R.styleable.AvatarListView_avatar_border_width, (int) getResources().getDimension(com.tencent.calvaza.ui.R.dimen.avatar_stroke_width));
            this.mAvatarBorderColor = a.getColor(com.tencent.calvaza.ui.R.styleable.AvatarListView_avatar_border_color, ContextCompat.getColor(getContext(), com.tencent.calvaza.ui.R.color.avatar_stroke_color));
            this.mGravity = a.getInt(com.tencent.calvaza.ui.R.styleable.AvatarListView_android_gravity, 17);
        } finally {
            a.recycle();
        }
    }

    private CircularDrawable createCircularDrawable(Bitmap avatar) {
        return new CircularDrawable(avatar, this.mAvatarBorderWidth, this.mAvatarBorderColor);
    }

    private CircularDrawable getCircularDrawable(Bitmap avatar) {
        if (this.mDrawablePool.isEmpty()) {
            return createCircularDrawable(avatar);
        }
        // A pooled drawable keeps its old recommend icon and default drawable, which setAvatars
        // sets again.
        CircularDrawable result = this.mDrawablePool.pop();
        result.setBitmap(avatar);
        return result;
    }

    private boolean handleHit(MotionEvent motionEvent, int hitIndex) {
        int clampedIndex = Math.max(0, Math.min(this.mDrawableList.size() - 1, hitIndex));
        // Action 0 is ACTION_DOWN: remember the avatar and claim the gesture so that the up event
        // arrives here.
        if (motionEvent.getAction() == 0) {
            this.mHitAvatarIndex = clampedIndex;
            return true;
        }
        // Action 1 is ACTION_UP: the listener fires only if the up lands on the same avatar as the
        // down.
        if (motionEvent.getAction() == 1) {
            if (clampedIndex == this.mHitAvatarIndex) {
                if (this.mAvatarItemClickedListener != null) {
                    this.mAvatarItemClickedListener.onItemClickedListener(clampedIndex);
                }
                return true;
            }
            this.mHitAvatarIndex = -1;
            return false;
        }
        // Other actions, such as moves, keep the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        super.onDraw(canvas);
        int width = getWidth();
        int vPadding = getPaddingLeft() + getPaddingRight();
        int hPadding = getPaddingTop() + getPaddingBottom();
        int count = this.mDrawableList.size();
        // Nothing is drawn when the padded area is smaller than one avatar in either direction or
        // when the list is empty.
        if (width - vPadding >= this.mAvatarWidth && getHeight() - hPadding >= this.mAvatarWidth && count > 0) {
            canvas.save();
            int availableHeight = getHeight() - hPadding;
            // Width of a full row is n avatars plus n - 1 gaps: 4 avatars of 40 px with 8 px gaps
            // give 4 * 48 - 8 = 184.
            int wholeWidth = (this.mAvatarNumberPerLine * (this.mAvatarWidth + this.mAvatarGap)) - this.mAvatarGap;
            int drawStartX = 0;
            int availableWidth = width - vPadding;
            int gravity = this.mGravity & 7;
            // Centred in 200 px, that row starts at (200 - 184) / 2 = 8; right gravity starts it
            // at 16.
            if (gravity == 1) {
                drawStartX = (availableWidth - wholeWidth) / 2;
            } else if (gravity == 5) {
                drawStartX = availableWidth - wholeWidth;
            }
            canvas.translate((float) getPaddingLeft(), (float) getPaddingTop());
            int i = 0;
            int realStartX = drawStartX;
            int drawStartY = 0;
            while (i < this.mAvatarLineCount) {
                // A partly filled last row is aligned by its own width: 2 avatars (88 px) centred
                // in 200 px start at 56.
                if (i == this.mAvatarLineCount - 1 && this.mLastLineNumber > 0) {
                    int offsetForLastParagraph = (this.mLastLineNumber * (this.mAvatarWidth + this.mAvatarGap)) - this.mAvatarGap;
                    if (gravity == 1) {
                        realStartX = (availableWidth - offsetForLastParagraph) / 2;
                    } else if (gravity == 5) {
                        realStartX = availableWidth - offsetForLastParagraph;
                    }
                } else {
                    realStartX = drawStartX;
                }
                int rowNumber = this.mAvatarNumberPerLine * i;
                // The last row stops at the list size.
                int totalInRow = Math.min(this.mAvatarNumberPerLine + rowNumber, count);
                while (rowNumber < totalInRow) {
                    Drawable avatar = this.mDrawableList.get(rowNumber);
                    avatar.setBounds(realStartX, drawStartY, realStartX + this.mAvatarWidth, drawStartY + this.mAvatarWidth);
                    avatar.draw(canvas);
                    realStartX += this.mAvatarWidth + this.mAvatarGap;
                    rowNumber++;
                }
                // With 100 px of height and 40 px avatars, y is 48 after the first row, which is
                // not past 60. After the second row it is 96, so at most two rows are drawn.
                drawStartY += this.mAvatarWidth + this.mAvatarGap;
                // stop once the next row would not fit into the height
                if (drawStartY > availableHeight - this.mAvatarWidth) {
                    break;
                }
                i++;
                realStartX = drawStartX;
            }
            canvas.restore();
            System.currentTimeMillis();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h;
        int w;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // When the padded width cannot hold one avatar, the per-line count is 0 and the default
        // measurement is used.
        int availableWidth = widthSize - (getPaddingLeft() + getPaddingRight());
        if (availableWidth < this.mAvatarWidth) {
            this.mAvatarNumberPerLine = 0;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int baseLength = availableWidth + this.mAvatarGap;
        // Adding one gap makes n avatars with n - 1 gaps fit exactly: 200 px, 40 px avatars and 8
        // px gaps give 208 / 48 = 4. The check above keeps this at 1 or more, so the divisions
        // below never divide by zero.
        this.mAvatarNumberPerLine = baseLength / (this.mAvatarWidth + this.mAvatarGap);
        // With 10 avatars and 4 per line, the last row holds 2 and the line count is 2 + 1 = 3.
        int lastLineNumber = this.mDrawableList.size() % this.mAvatarNumberPerLine;
        int lineCount = this.mDrawableList.size() / this.mAvatarNumberPerLine;
        if (lastLineNumber > 0) {
            lineCount++;
        }
        this.mAvatarLineCount = lineCount;
        this.mLastLineNumber = lastLineNumber;
        // MIN_VALUE is AT_MOST and 0 is UNSPECIFIED, so the width wraps the content, narrowing the
        // per-line count to the list size for a short list; 1073741824 is EXACTLY.
        if (widthMode == Integer.MIN_VALUE || widthMode == 0) {
            if (this.mAvatarNumberPerLine > this.mDrawableList.size()) {
                this.mAvatarNumberPerLine = this.mDrawableList.size();
            }
            w = getPaddingLeft() + getPaddingRight() + (((this.mAvatarWidth + this.mAvatarGap) * this.mAvatarNumberPerLine) - this.mAvatarGap);
        } else if (widthMode == 1073741824) {
            w = widthSize;
        } else {
            w = 0;
        }
        if (heightMode == Integer.MIN_VALUE || heightMode == 0) {
            // With 3 lines of 40 px avatars and 8 px gaps, the height is 3 * 48 - 8 = 136 px plus
            // padding.
            h = getPaddingTop() + getPaddingBottom() + (((this.mAvatarWidth + this.mAvatarGap) * this.mAvatarLineCount) - this.mAvatarGap);
        } else if (heightMode == 1073741824) {
            h = heightSize;
        } else {
            h = 0;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Without a listener, touches are not consumed.
        if (this.mAvatarItemClickedListener == null) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int pitch = this.mAvatarWidth + this.mAvatarGap;
        // Touches in the padding miss, and so does a y that falls in the gap band of the pitch
        // (avatar plus gap).
        if (x < ((float) getPaddingLeft()) || x > ((float) (getWidth() - getPaddingRight())) || y < ((float) getPaddingTop()) || y > ((float) (getHeight() - getPaddingBottom()))) {
            this.mHitAvatarIndex = -1;
            return false;
        } else if (y % ((float) pitch) > ((float) this.mAvatarWidth)) {
            this.mHitAvatarIndex = -1;
            return false;
        } else {
            float localX = x - ((float) getPaddingLeft());
            float localY = y - ((float) getPaddingTop());
            int availableWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int rowWidth = (this.mAvatarNumberPerLine * (this.mAvatarWidth + this.mAvatarGap)) - this.mAvatarGap;
            // Adding one gap before dividing maps a touch to its row: with a pitch of 48 and a gap
            // of 8, localY 50 gives 58 / 48 = row 1.
            int hitRow = (int) ((((float) this.mAvatarGap) + localY) / ((float) pitch));
            int gravity = this.mGravity & 7;
            int realStartX = 0;
            // On a partly filled last row, its narrower width is used for the bounds checks.
            boolean onLastPartialRow = !(hitRow < this.mAvatarLineCount + -1 || this.mLastLineNumber == 0);
            if (onLastPartialRow) {
                rowWidth = (this.mLastLineNumber * (this.mAvatarWidth + this.mAvatarGap)) - this.mAvatarGap;
            }
            // Touches outside the row as laid out for the current gravity miss; the start
            // positions match those onDraw uses.
            if (gravity == 1) {
                realStartX = (availableWidth - rowWidth) / 2;
                if (localX < ((float) realStartX) || localX > ((float) (availableWidth - realStartX))) {
                    this.mHitAvatarIndex = -1;
                    return false;
                }
            } else if (gravity == 5) {
                realStartX = availableWidth - rowWidth;
                if (localX < ((float) realStartX)) {
                    this.mHitAvatarIndex = -1;
                    return false;
                }
            } else if (localX > ((float) rowWidth)) {
                this.mHitAvatarIndex = -1;
                return false;
            }
            // A touch in the gap after an avatar misses.
            if ((localX - ((float) realStartX)) % ((float) pitch) > ((float) this.mAvatarWidth)) {
                this.mHitAvatarIndex = -1;
                return false;
            }
            // Adds (gap + localX) / pitch to the first index of the hit row and caps the result at
            // the last avatar.
            return handleHit(motionEvent, Math.min((hitRow * this.mAvatarNumberPerLine) + ((int) ((((float) this.mAvatarGap) + localX) / ((float) pitch))), this.mDrawableList.size() - 1));
        }
    }

    @Override
    public void recycle() {
        // Resets the load counter so the next list's loads count from zero.
        this.subscriptionFeedBack = 0;
        if (!this.mDrawableList.isEmpty()) {
            for (Drawable drawable : this.mDrawableList) {
                if (drawable instanceof CircularDrawable) {
                    CircularDrawable circularDrawable = (CircularDrawable) drawable;
                    circularDrawable.recycle();
                    // The tag holds the loader target when one is attached. Clearing its request
                    // cancels the load bound to this drawable before the drawable returns to the
                    // pool.
                    Object tag = circularDrawable.getTag();
                    if (tag instanceof Target) {
                        Request request = ((Target) tag).getRequest();
                        if (request != null) {
                            request.clear();
                        }
                        circularDrawable.setTag((Object) null);
                    }
                    this.mDrawablePool.add(circularDrawable);
                }
            }
            this.mDrawableList.clear();
        }
    }

    public void setAvatarItemLickedListener(AvatarItemClickedListener listener) {
        this.mAvatarItemClickedListener = listener;
    }

    public void setAvatars(List<User> userList) {
        // Shows every user, with no recommend icons and the medium default avatar.
        setAvatars(userList, 0, Integer.MAX_VALUE, Drawables.mediumAvatar());
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    public void setmAvatarGap(int avatarGap) {
        this.mAvatarGap = avatarGap;
    }

    public void setmAvatarWidth(int avatarWidth) {
        this.mAvatarWidth = avatarWidth;
    }

    public void setAvatars(List<User> userList, int recommendCount, int maxCount, Drawable defaultDrawable) {
        final int count;
        // Previous drawables and their loads are released first, so a null or empty list leaves
        // the drawable list empty.
        recycle();
        // count is the smaller of maxCount and the list size: 10 users with maxCount 6 give 6
        // avatars.
        if (userList != null && (count = Math.min(maxCount, userList.size())) > 0) {
            for (int i = 0; i < count; i++) {
                User user = userList.get(i);
                final CircularDrawable circularDrawable = getCircularDrawable((Bitmap) null);
                circularDrawable.showRecommendIcon(i < recommendCount);
                circularDrawable.setDefaultDrawable(defaultDrawable);
                this.mDrawableList.add(circularDrawable);
                // The target stores the loader's tag on the drawable, which is how recycle finds
                // the load.
                BitmapTarget avatarTarget = new BitmapTarget() {
                    @Override
                    @Nullable
                    protected Object getTag() {
                        return circularDrawable.getTag();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Failures count too, so the single redraw still happens when some loads
                        // fail.
                        AvatarListView.this.subscriptionFeedBack++;
                        if (AvatarListView.this.subscriptionFeedBack >= count) {
                            AvatarListView.this.postInvalidate();
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // Clears any bitmap left from the drawable's earlier use while the load
                        // runs.
                        circularDrawable.setBitmap((Bitmap) null);
                    }

                    @Override
                    protected void renderPlaceHolder(Drawable placeHolderDrawable) {
                        circularDrawable.setBitmap((Bitmap) null);
                    }

                    @Override
                    protected void renderBitmap(@NonNull Bitmap defaultBitmap) {
                        circularDrawable.setBitmap(defaultBitmap);
                        AvatarListView.this.subscriptionFeedBack++;
                        if (AvatarListView.this.subscriptionFeedBack >= count) {
                            AvatarListView.this.postInvalidate();
                        }
                    }

                    @Override
                    protected void setTag(@androidx.annotation.Nullable Object tag) {
                        circularDrawable.setTag(tag);
                    }
                };
                ImageLoaderUtilKt.getAvatar(WRImgLoader.INSTANCE, getContext(), user).into(avatarTarget);
            }
            // Relayout recomputes the rows for the new count.
            requestLayout();
            invalidate();
        }
    }
}
