/*
 * Lays out avatar drawables in rows that wrap by width, draws them, and maps touches back to an
 * avatar index. setAvatars recycles the previous drawables into a pool and fills mDrawableList
 * with CircularDrawables whose bitmaps arrive through image-fetch subscriptions, then requests
 * layout. onMeasure derives the per-row count, row count and last-row count from the width. onDraw
 * and onTouchEvent reuse those fields with the same gravity-based horizontal offset. recycle,
 * which setAvatars calls first, cancels pending fetches and returns drawables to the pool.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.a_2;

import com.google.common.a.ai;
import com.google.common.collect.at;
import com.tencent.moai.diamond.target.BitmapTarget;
import com.tencent.moai.diamond.target.Target;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.ArrayDeque;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * 显示头像列表的View
 * 横向排列，每行头像数量根据view的宽度计算，当元素个数大于每行显示的个数时再进行换行
 */
public class AvatarListView extends View implements Recyclable{
    private final static String TAG = "AvatarListView";
    private int mAvatarWidth;
    private int mAvatarGap;
    private int mAvatarBorderWidth;
    private int mAvatarBorderColor;
    /**
     * Drawables in display order; a drawable's position here is the index reported to
     * AvatarItemClickedListener.
     */
    private List<Drawable> mDrawableList = at.rx();
    /**
     * Filled by recycle and drained by getCircularDrawable; pooled drawables keep the border width
     * and color they were created with.
     */
    private ArrayDeque<CircularDrawable> mDrawablePool = new ArrayDeque<>();
    private final CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Avatars that fit in one row, set by onMeasure; 0 when the padded width cannot hold a single
     * avatar.
     */
    private int mAvatarNumberPerLine;
    /**
     * mLastLineNumber is the count on the final partial row, and 0 when every row is full.
     */
    private int mAvatarLineCount;
    private int mLastLineNumber;
    /**
     * Only the horizontal bits are read, in onDraw and onTouchEvent; the constructor replaces this
     * default with the XML gravity, or CENTER when none is set.
     */
    private int mGravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
    /**
     * Counts finished fetches, successes and errors alike, for the current setAvatars call; reset
     * by recycle.
     */
    int subscriptionFeedBack = 0;
    /**
     * Index recorded on ACTION_DOWN and compared on ACTION_UP; -1 means no press is in progress.
     */
    private int mHitAvatarIndex;
    private AvatarItemClickedListener mAvatarItemClickedListener = null;

    public AvatarListView(Context context) {
        this(context, null);
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();

        // Each size falls back to a dimen resource when its attribute is absent; the TypedArray is
        // recycled in finally even if a lookup throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarListView, defStyle, 0);
        try {
            mAvatarWidth = ta.getDimensionPixelOffset(R.styleable.AvatarListView_avatarListView_singleAvatarSize, (int) res.getDimension(R.dimen.avatar_in_discover));
            mAvatarGap = ta.getDimensionPixelOffset(R.styleable.AvatarListView_avatarListView_AvatarGap, (int) res.getDimension(R.dimen.avatar_stroke_gap));
            mAvatarBorderWidth = ta.getDimensionPixelOffset(R.styleable.AvatarListView_avatarListView_AvatarBorderWidth, (int) res.getDimension(R.dimen.avatar_stroke_width));
            mAvatarBorderColor = ta.getColor(R.styleable.AvatarListView_avatarListView_AvatarBorderColor, a_2.o(getContext(), R.color.avatar_stroke_color));
            mGravity = ta.getInt(R.styleable.AvatarListView_android_gravity, Gravity.CENTER);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int horizontalPaddingTotal = getPaddingLeft() + getPaddingRight();
        int verticalPaddingTotal = getPaddingTop() + getPaddingBottom();
        int widthWithoutPadding = widthSize - horizontalPaddingTotal;
        // 当view的宽度已经不足一个头像的宽度时候，等同于显示0个头像
        if(widthWithoutPadding < mAvatarWidth) {
            mAvatarNumberPerLine = 0;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Every avatar after the first needs its width plus one gap, so adding one gap before
        // dividing counts how many fit: width 300, avatar 40 and gap 10 give 310 / 50 = 6. For 14
        // avatars that is 14 / 6 = 2 full rows plus a row of 14 % 6 = 2, so mAvatarLineCount is 3
        // and mLastLineNumber is 2.
        mAvatarNumberPerLine = (widthWithoutPadding + mAvatarGap) / (mAvatarWidth + mAvatarGap);
        int overflowAvatars = mDrawableList.size() % mAvatarNumberPerLine;
        mAvatarLineCount = mDrawableList.size() / mAvatarNumberPerLine;
        if(overflowAvatars > 0) ++mAvatarLineCount;
        mLastLineNumber = overflowAvatars;
        switch (widthModel) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // 头像数量少于每行可容纳的数量时，以头像的数量为标准进行测量
                if(mAvatarNumberPerLine > mDrawableList.size()) {
                    // In wrap-content modes the row shrinks to the avatar count, so 3 avatars
                    // measure 3*40 + 2*10 plus padding.
                    mAvatarNumberPerLine = mDrawableList.size();
                }
                measuredWidth = mAvatarWidth * mAvatarNumberPerLine + mAvatarGap * mAvatarNumberPerLine - mAvatarGap + horizontalPaddingTotal;
                break;
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;
            default:
                measuredWidth = 0;
                break;
        }

        switch (heightModel) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Rows are stacked with a gap between them but none after the last: 3 rows of 40
                // with gap 10 give 140, plus vertical padding.
                measuredHeight = mAvatarWidth * mAvatarLineCount + mAvatarGap * mAvatarLineCount - mAvatarGap + verticalPaddingTotal;
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
            default:
                measuredHeight = 0;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setmAvatarGap(int mAvatarGap) {
        this.mAvatarGap = mAvatarGap;
    }

    public void setmAvatarWidth(int mAvatarWidth) {
        this.mAvatarWidth = mAvatarWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the view does not consume touches, so no hit state is tracked.
        if(mAvatarItemClickedListener == null) {
            return false;
        }
        //当手指触摸到具体的头像上之后返回true
        float avatarX = event.getX();
        float avatarY = event.getY();
        int perAvatarWidth = mAvatarWidth + mAvatarGap;
        //判断是否在padding内
        if(avatarX < getPaddingLeft() || avatarX > getWidth() - getPaddingRight() || avatarY< getPaddingTop() || avatarY > getHeight() - getPaddingBottom()) {
            mHitAvatarIndex = -1;
            return false;
        }
        //因为有了gap 所以头像真正存在的位置是头像的宽度+gap
        //如果落在了gap上，则不处理点击事件
        if((avatarY - getPaddingTop()) % perAvatarWidth > mAvatarWidth) {
            mHitAvatarIndex = -1;
            return false;
        }
        avatarX -= getPaddingLeft();
        avatarY -= getPaddingTop();
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int gravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Row from the padding-relative y. With avatar 40 and gap 10, y = 88 passes the gap test
        // (88 % 50 = 38) and lands in row (88 + 10) / 50 = 1.
        int line = (int) ((avatarY + mAvatarGap) / perAvatarWidth);
        // Width of a full row. It is replaced below by the narrower width when the touch is on a
        // partial last row, so the offset matches what onDraw used for that row.
        int totalWidth = mAvatarNumberPerLine * (mAvatarWidth + mAvatarGap) - mAvatarGap;
        boolean isFullWidth = line < mAvatarLineCount - 1 || mLastLineNumber == 0;
        int avatarCount = isFullWidth ? mAvatarNumberPerLine : mLastLineNumber;
        totalWidth = isFullWidth ? totalWidth : (avatarCount * (mAvatarWidth + mAvatarGap) - mAvatarGap);
        switch (gravity) {
            case Gravity.CENTER_HORIZONTAL:
                // Same centering offset as onDraw: with 300 available and a full row of 6 (290
                // wide), content starts at 5. Touches left of it, or right of the mirrored edge,
                // miss.
                int contentLeft = (availableWidth - totalWidth) / 2;
                //只有在gravity为center时才在起点有padding
                if(avatarX < contentLeft || avatarX > (availableWidth - contentLeft)) {
                    mHitAvatarIndex = -1;
                    return false;
                }
                avatarX -= contentLeft;
                break;
            case Gravity.RIGHT:
                if (avatarX < availableWidth - totalWidth) {
                    mHitAvatarIndex = -1;
                    return false;
                }
                // Shifts x so it is measured from the row's first avatar, as in the centered case.
                avatarX -= availableWidth - totalWidth;
                break;
            case Gravity.LEFT:
            default:
                if(avatarX > totalWidth) {
                    mHitAvatarIndex = -1;
                    return false;
                }
                break;
        }
        // After alignment, an x that falls in the gap after an avatar misses rather than picking a
        // neighbour.
        if(avatarX % perAvatarWidth > mAvatarWidth) {
            mHitAvatarIndex = -1;
            return false;
        }

        // Column count includes the gap the same way as the row count, and the flat index is
        // clamped to the last drawable.
        int column = (int) ((avatarX + mAvatarGap) / perAvatarWidth);
        int index = line * mAvatarNumberPerLine + column;
        int realIndex = Math.min(index, mDrawableList.size() - 1);
        return handleHit(event, realIndex);
    }

    /**
     * Clamps the index into the list and remembers it on ACTION_DOWN. On ACTION_UP it fires the
     * listener only when the release lands on the same avatar. Other actions, such as moves,
     * return true so the gesture keeps arriving. Any miss in onTouchEvent sets mHitAvatarIndex to
     * -1, so dragging off an avatar cancels the click.
     */
    private boolean handleHit(MotionEvent event, int index) {
        int realIndex = Math.max(0, Math.min(mDrawableList.size() - 1, index));
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mHitAvatarIndex = realIndex;
            return true;
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(realIndex == mHitAvatarIndex) {
                if(mAvatarItemClickedListener != null) {
                    mAvatarItemClickedListener.onItemClickedListener(realIndex);
                }
                return true;
            } else {
                mHitAvatarIndex = -1;
                return false;
            }
        }
        return true;
    }

    public void setAvatarItemLickedListener(AvatarItemClickedListener listener) {
        this.mAvatarItemClickedListener = listener;
    }

    /**
     * Takes effect on the next draw or touch; no redraw is requested here.
     */
    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    /**
     * Draws nothing unless the padded area holds at least one avatar in both directions and the
     * list is non-empty.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        final int paddingH = getPaddingLeft() + getPaddingRight();
        final int paddingV = getPaddingTop() + getPaddingBottom();
        final int n = mDrawableList.size();
        int availableWidth = w - paddingH;
        if(availableWidth < mAvatarWidth) {
            return;
        }
        int availableHeight = h - paddingV;
        if(availableHeight < mAvatarWidth || n <= 0) {
            return;
        }

        canvas.save();

        // Horizontal start for full rows: centered splits the slack, RIGHT takes all of it, and
        // LEFT or anything else starts at 0.
        int totalWidth = mAvatarNumberPerLine * (mAvatarWidth + mAvatarGap) - mAvatarGap;
        int gravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int top = 0;
        int left = 0;
        switch (gravity) {
            case Gravity.CENTER_HORIZONTAL:
                left = (availableWidth - totalWidth) / 2;
                break;
            case Gravity.RIGHT:
                left = availableWidth - totalWidth;
                break;
            case Gravity.LEFT:
            default:
        }

        // All bounds below are relative to the padded origin; save and restore keep this
        // translation from affecting later drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int line = 0, tmp = mAvatarLineCount; line < tmp; top = top + mAvatarGap + mAvatarWidth, ++line) {
            int xPos = left;
            // Only a partial final row is re-aligned, using its own narrower width.
            if(line == mAvatarLineCount - 1 && mLastLineNumber > 0) {
                totalWidth = mLastLineNumber * (mAvatarWidth + mAvatarGap) - mAvatarGap;
                switch (gravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        xPos = (availableWidth - totalWidth) / 2;
                        break;
                    case Gravity.RIGHT:
                        xPos = availableWidth - totalWidth;
                        break;
                    case Gravity.LEFT:
                    default:
                }
            }
            // Slices the flat list by row: with 6 per row, row 2 draws indices 12 to min(18, n) -
            // 1.
            int startIndex = line * mAvatarNumberPerLine;
            int endIndex = Math.min(startIndex + mAvatarNumberPerLine, n);
            for (int i = startIndex; i < endIndex; ++i) {
                Drawable drawable = mDrawableList.get(i);
                drawable.setBounds(xPos, top, xPos + mAvatarWidth, top + mAvatarWidth);
                drawable.draw(canvas);
                xPos = xPos + mAvatarWidth + mAvatarGap;
            }
            //下一行的头像已经超出了显示范围
            if(top + mAvatarWidth + mAvatarGap > availableHeight - mAvatarWidth) {
                // Stops once the next row would not fit. With available height 90, avatar 40 and
                // gap 10, row 0 continues (50 > 50 is false), and row 1 at top 50 ends the loop
                // because 100 > 50.
                break;
            }
        }
        canvas.restore();
    }

    /**
     * 使用默认的参数来设置头像列表
     * @param users 待显示的user list
     * @param fetcher 头像加载器
     */
    public void setAvatars(final List<User> users, ImageFetcher fetcher) {
        // No recommend marks and no count limit, with the medium default avatar.
        setAvatars(users, 0, Integer.MAX_VALUE, Drawables.mediumAvatar() ,fetcher);
    }

    /**
     * 根据设置的user list来设置头像列表
     * @param users 待显示的user list
     * @param scientistAvatarMaxCount 前多少个头像显示推荐标记
     * @param totalDisplayCount 最多显示的总User
     * @param defaultAvatarRes 当头像还未下载完成时显示的默认头像
     * @param fetcher 头像加载器
     */
    public void setAvatars(final List<User> users, int scientistAvatarMaxCount, int totalDisplayCount, Drawable defaultAvatarRes, ImageFetcher fetcher) {
        // Unsubscribes the earlier list's fetches and pools its drawables before any are handed
        // out again.
        recycle();
        if(null == users) return;
        // Null or empty users, or a non-positive limit, leave the view with no avatars after
        // recycling.
        final int displayAvatarsCount = Math.min(totalDisplayCount, users.size());
        if(displayAvatarsCount <= 0) return;
        for (int i = 0; i < displayAvatarsCount; i++) {
            final User user = users.get(i);
            final CircularDrawable circularDrawable = getCircularDrawable(null);
            // Only the first scientistAvatarMaxCount avatars show the recommend icon.
            circularDrawable.showRecommendIcon(i < scientistAvatarMaxCount);
            circularDrawable.setDefaultDrawable(defaultAvatarRes);
            mDrawableList.add(circularDrawable);
            // Each fetch joins the composite so recycle can cancel it. The target keeps its Target
            // in the drawable's tag, so a later request can clear the earlier one.
            subscription.add(fetcher.getAvatar(user, new BitmapTarget() {
                @Override
                protected void renderBitmap(@NonNull Bitmap bitmap) {
                    circularDrawable.setBitmap(bitmap);
                    // Redraws once every requested avatar has reported, counting errors too;
                    // postInvalidate can be called off the UI thread.
                    subscriptionFeedBack++;
                    if(subscriptionFeedBack >= displayAvatarsCount) {
                        postInvalidate();
                    }
                }

                @Override
                protected void renderPlaceHolder(Drawable placeHolder) {
                    circularDrawable.setBitmap(null);
                }

                @Override
                protected Target clearTaggedTarget() {
                    circularDrawable.setBitmap(null);
                    Target target = null;
                    // Moves the stored Target out of the tag and returns it, or null if none was
                    // tagged.
                    Object tag = circularDrawable.getTag();
                    circularDrawable.setTag(null);
                    if(tag instanceof Target) {
                        target = (Target) tag;
                    }
                    return target;
                }

                @Override
                protected void taggedTarget(Target target) {
                    circularDrawable.setTag(target);
                }

                @Override
                protected boolean onErrorAccept(Throwable e) {
                    subscriptionFeedBack++;
                    if(subscriptionFeedBack >= displayAvatarsCount) {
                        postInvalidate();
                    }
                    return super.onErrorAccept(e);
                }
            }));
            // Logs an exposure for each displayed user that has a user vid.
            if (null != user && !ai.isNullOrEmpty(user.getUserVid())) {
                OsslogCollect.logProfileFromExposure(ProfileFragment.From.DISCOVER, "", user.getUserVid());
            }
        }
        // Layout is requested because the avatar count changes the measured row counts.
        requestLayout();
        invalidate();
    }

    @Override
    public void recycle() {
        // Resets the counter and unsubscribes every pending fetch; the composite stays usable for
        // the next setAvatars.
        subscriptionFeedBack = 0;
        subscription.clear();
        if (mDrawableList.isEmpty()) {
            return;
        }
        for (Drawable drawable : mDrawableList) {
            if (drawable instanceof CircularDrawable) {
                CircularDrawable circularDrawable = (CircularDrawable) drawable;
                // Tagged targets have their resource cleared and the tag dropped before the
                // drawable enters the pool. Drawables that are not CircularDrawable are simply
                // dropped by the clear below.
                circularDrawable.recycle();
                if(circularDrawable.getTag() instanceof Target) {
                    Target target = (Target) circularDrawable.getTag();
                    target.clearResource();
                    circularDrawable.setTag(null);
                }
                mDrawablePool.add(circularDrawable);
            }
        }
        mDrawableList.clear();
    }

    public interface AvatarItemClickedListener {
        void onItemClickedListener(int index);
    }

    /**
     * Reuses a pooled drawable when one is available, resetting its bitmap; otherwise it creates
     * one with the current border settings.
     */
    private CircularDrawable getCircularDrawable(Bitmap bt) {
        if (mDrawablePool.isEmpty()) {
            return createCircularDrawable(bt);
        } else {
            CircularDrawable drawable = mDrawablePool.pop();
            drawable.setBitmap(bt);
            return drawable;
        }
    }

    private CircularDrawable createCircularDrawable(Bitmap bt) {
        return new CircularDrawable(bt, mAvatarBorderWidth, mAvatarBorderColor);
    }
}
