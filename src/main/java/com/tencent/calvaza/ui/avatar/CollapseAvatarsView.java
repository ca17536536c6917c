/*
 * Draws a row of circular user avatars that starts at the right edge and fills leftward, and
 * overlaps ("collapses") them when the width runs short, according to a strategy. Avatar images
 * load asynchronously into drawables that are reused through a pool. Each setAvatars call first
 * recycles the current drawables, then fills the drawable list and requests a new layout.
 * Measuring (getWidthMeasureSpec, then handleAvatarsWhenMatch and getAvatarsWrapWidth) sets the
 * shared fields mDrawCount, mCollapsingCount, mIsSpaceRich and mAvatarSpacing and notifies the
 * listener. onDraw then reads those fields, so drawing is only correct after a measure pass
 * following the latest list change.
 */
package com.tencent.calvaza.ui.avatar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.Lists;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.imgloader.BitmapTarget;
import com.tencent.calvaza.imgloader.WRImgLoader;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.ImageLoaderUtilKt;
import com.tencent.calvaza.ui.R;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.util.UIUtil;

import java.util.ArrayDeque;
import java.util.List;

public class CollapseAvatarsView extends View implements Recyclable {
    /**
     * Strategy values for mStrategy: overlap every avatar, overlap at most MAX_COLLAPSE_COUNT and
     * space the rest, or never overlap and drop whatever does not fit.
     */
    public static final int STRATEGY_COLLAPSE_ALL = 1;
    public static final int STRATEGY_MAX_COLLAPSE_N = 0;
    public static final int STRATEGY_NO_COLLAPSE = 2;
    private static final String TAG = "CollapseAvatarsView";
    private int mAvatarBorderColor;
    private int mAvatarBorderWidth;
    private int mAvatarDefaultSpacing;
    private int mAvatarSize;
    private int mAvatarSpacing;
    /**
     * Width of the visible slice of an overlapped avatar; the step between overlapped avatars is
     * this plus mCollapsingSpacing, which is half the avatar size.
     */
    private int mCollapsingAvatarWidth;
    private int mCollapsingSpaceColor;
    private int mCollapsingSpacing;
    private List<Drawable> mDrawableList = Lists.newArrayList();
    /**
     * Recycled drawables waiting for reuse; recycle() adds to it and getCircularDrawable() takes
     * from it, so border width and color are fixed when a drawable is first created.
     */
    private ArrayDeque<CircularDrawable> mDrawablePool = new ArrayDeque<>();
    private OnDrawCountChangeListener mDrawCountChangeListener;
    private int mMaxWidth = Integer.MAX_VALUE;
    private Paint mMaskPaint;
    /**
     * Defaults to STRATEGY_MAX_COLLAPSE_N, whose value is 0.
     */
    private int mStrategy = 0;
    /**
     * Set during measure when the avatars are laid out with full spacing and no overlap; onDraw
     * then ignores the strategy.
     */
    private boolean mIsSpaceRich = false;
    private int mOldDrawCount;
    private int mDrawCount;
    /**
     * Number of overlapped steps from the right edge under STRATEGY_MAX_COLLAPSE_N, set by
     * handleAvatarsWhenMatch.
     */
    private int mCollapsingCount;
    /**
     * Only takes effect together with STRATEGY_COLLAPSE_ALL (see isCollapseAlways); it forces the
     * collapsed layout even when everything would fit.
     */
    private boolean mCollapseAlways = true;

    /**
     * Upper bound on mCollapsingCount under STRATEGY_MAX_COLLAPSE_N.
     */
    private static final int MAX_COLLAPSE_COUNT = 2;

    public CollapseAvatarsView(Context context) {
        super(context);
        init(context, null);
    }

    public CollapseAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds at most maxCount avatars: first from the tail of userlist1 without the recommend
     * mark, then from userList2 with it, both walked from the last element backwards. For example,
     * with maxCount 3, userlist1 [a,b,c,d] and userList2 [x], the list becomes d, c, x. If both
     * lists are empty it returns after recycling, without requesting layout.
     */
    public void setAvatars(@NonNull final List<User> userlist1, @NonNull final List<User> userList2, int maxCount) {
        recycle();
        if (userlist1.size() <= 0 && userList2.size() <= 0) {
            return;
        }
        if (userList2.size() < maxCount) {
            // i counts the iterations, so only the first maxCount - userList2.size() users taken
            // from the end are added, even though the loop walks the whole list.
            for (int i = 0, count = userlist1.size(); count > 0; count--) {
                if (i++ < maxCount - userList2.size()) {
                    addUserDrawable(userlist1.get(count - 1), false);
                }
            }
        }
        // Unlike the first loop, this one has no room check against userlist1, so userList2 alone
        // can fill all maxCount slots.
        for (int i = 0, count = userList2.size(); count > 0; count--) {
            if (i++ < maxCount) {
                addUserDrawable(userList2.get(count - 1), true);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * 添加一个用户头像，可选择是否显示推荐标记
     *
     * @param user User对象，会设置头像图片
     */
    public void addUserDrawable(User user, boolean isRecommand) {
        // Reuses a pooled drawable when one exists; the image arrives later through the target
        // below.
        final CircularDrawable drawable = getCircularDrawable(null);
        drawable.setDefaultDrawable(Drawables.mediumAvatar());
        drawable.setRecommendIcon(R.drawable.icon_user_recommend_mini);
        drawable.showRecommendIcon(isRecommand);
        mDrawableList.add(drawable);
        // The target stores its request tag on the drawable itself, so that recycle() can find and
        // clear a pending load for this drawable.
        ImageLoaderUtilKt.getAvatar(WRImgLoader.INSTANCE, getContext(), user)
                .into(new BitmapTarget() {
                    @Nullable
                    @Override
                    protected Object getTag() {
                        return drawable.getTag();
                    }

                    @Override
                    protected void renderBitmap(@NonNull Bitmap avatar) {
                        drawable.setBitmap(avatar);
                        // postInvalidate rather than invalidate, because it is valid from any
                        // thread.
                        postInvalidate();
                    }

                    @Override
                    protected void renderPlaceHolder(Drawable errorDrawable) {
                        drawable.setBitmap(null);
                    }

                    @Override
                    protected void setTag(@Nullable Object tag) {
                        drawable.setTag(tag);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        drawable.setBitmap(null);
                    }
                });
    }

    /**
     * 设置头像，显示多少头像数量则根据Width来自动计算
     *
     * @param userList    包含所有用户的列表
     * @param drawableNum 期望画出来的头像数量
     */
    public void setAvatars(List<User> userList, int drawableNum) {
        // Keeps the last min(drawableNum, userList.size()) users in list order. For example, with
        // 5 users and drawableNum 3, indexes 2, 3 and 4 are used.
        recycle();
        if (userList != null && userList.size() != 0) {
            int userNum = userList.size();
            int actDrawableNum = Math.min(drawableNum, userNum);
            if (actDrawableNum <= 0) {
                return;
            }
            int startIndex = userNum - actDrawableNum;
            for (int i = startIndex; i < userNum; i++) {
                final User user = userList.get(i);
                final CircularDrawable drawable = getCircularDrawable(null);
                drawable.setDefaultDrawable(Drawables.mediumAvatar());
                mDrawableList.add(drawable);
                ImageLoaderUtilKt.getAvatar(WRImgLoader.INSTANCE, getContext(), user).into(new BitmapTarget() {
                    @Nullable
                    @Override
                    protected Object getTag() {
                        return drawable.getTag();
                    }

                    @Override
                    protected void renderBitmap(@NonNull Bitmap avatar) {
                        drawable.setBitmap(avatar);
                        postInvalidate();
                    }

                    @Override
                    protected void renderPlaceHolder(Drawable errorDrawable) {
                        drawable.setBitmap(null);
                    }

                    @Override
                    protected void setTag(@Nullable Object tag) {
                        drawable.setTag(tag);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        drawable.setBitmap(null);
                    }
                });
            }
            requestLayout();
            invalidate();
        } else {
            // For an empty or null list the old drawables are already recycled; a relayout is
            // requested only if something was being drawn, so the measure pass can reset
            // mDrawCount to 0.
            if (mDrawCount > 0) {
                requestLayout();
                invalidate();
            }
        }
    }

    public void setAvatarSize(int size) {
        this.mAvatarSize = size;
        // Keeps the overlap slice consistent with the same half-size rule used in init; it only
        // invalidates, so the new width takes effect at the next measure.
        this.mCollapsingAvatarWidth = size / 2 - this.mCollapsingSpacing;
        invalidate();
    }

    public void setAvatarSpace(int spaceSize) {
        // Also sets the default spacing, which getAvatarsWrapWidth restores on every measure.
        this.mAvatarSpacing = spaceSize;
        this.mAvatarDefaultSpacing = spaceSize;
    }


    public void setCollapseAlways(boolean collapseAlways) {
        this.mCollapseAlways = collapseAlways;
        invalidate();
    }

    /**
     * 头像放不下时会根据策略采用叠在一起的方式
     *
     * @param maxWidth 头像View的最大宽度，默认是屏幕宽度
     */
    public void setMaxWidth(int maxWidth) {
        // Stores the bound only; it is applied at the next measure pass.
        if (maxWidth != mMaxWidth) {
            this.mMaxWidth = maxWidth;
        }
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public void setStrategy(int strategy) {
        this.mStrategy = strategy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when nothing fits or when the list shrank (for example after recycle)
        // before the next measure updated mDrawCount.
        if (mDrawCount == 0 || mDrawCount > mDrawableList.size()) {
            return;
        }
        int viewWidth = getWidth(), viewHeight = getHeight();
        int drawCount = mDrawCount;
        int startX = 0;
        // Vertical centering uses the full view height and ignores padding.
        int startY = (viewHeight - mAvatarSize) / 2;
        // 全部叠加样式下，按头像实际占用的宽度绘制
        if (!mIsSpaceRich && mStrategy == STRATEGY_COLLAPSE_ALL) {
            // Anchors the row to the collapsed width. For example, with avatar size 40,
            // mCollapsingSpacing 2 and 3 avatars, the step is 18 + 2 = 20, so the width is 40 + 2
            // * 20 = 80 and the x positions are 40, 20 and 0.
            viewWidth = mAvatarSize + (mDrawCount - 1) * (mCollapsingAvatarWidth + mCollapsingSpacing);
        }
        int index = 0;
        while (drawCount > 0) {
            // Index 0 takes the earliest of the last mDrawCount list entries and places it at the
            // right edge. Later entries move left and are painted on top of earlier ones.
            final Drawable drawable = mDrawableList.get(mDrawableList.size() - drawCount);
            drawCount--;
            if (mStrategy == STRATEGY_NO_COLLAPSE || mIsSpaceRich) {
                // Full avatars with spacing, placed right to left from the anchor width.
                startX = viewWidth - (mAvatarSize + mAvatarSpacing) * index - mAvatarSize;
            } else if (mStrategy == STRATEGY_COLLAPSE_ALL) {
                startX = viewWidth - (mCollapsingAvatarWidth + mCollapsingSpacing) * index - mAvatarSize;
                // 画重叠部分的padding
                if (index > 0) {
                    // Paints a ring in the mask color, slightly larger than the avatar, over the
                    // neighbour already drawn to its right. This leaves a visible gap around the
                    // avatar drawn next.
                    canvas.drawCircle(startX + mAvatarSize / 2, startY + mAvatarSize / 2, mAvatarSize / 2 + mCollapsingSpacing, mMaskPaint);
                }
            } else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
                // Index 0 through mCollapsingCount are overlapped; for example, with a count of 2
                // the three rightmost avatars overlap.
                if (index <= mCollapsingCount) {
                    startX = viewWidth - (mCollapsingAvatarWidth + mCollapsingSpacing) * index - mAvatarSize;
                    if (index > 0) {
                        canvas.drawCircle(startX + mAvatarSize / 2, startY + mAvatarSize / 2, mAvatarSize / 2 + mCollapsingSpacing, mMaskPaint);
                    }
                } else {
                    // Past the overlapped group, each avatar sits one spacing plus one avatar size
                    // further left than the previous one, starting at the last overlapped
                    // position.
                    startX = viewWidth - (mCollapsingSpacing + mCollapsingAvatarWidth) * mCollapsingCount - mAvatarSize - mAvatarSpacing -
                            (index - mCollapsingCount - 1) * (mAvatarSpacing + mAvatarSize) - mAvatarSize;
                }
            }
            drawable.setBounds(startX, startY, startX + mAvatarSize, startY + mAvatarSize);
            drawable.draw(canvas);
            index++;
        }
    }

    /**
     * No children, so there is nothing to lay out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the incoming specs before the default View measurement; with an EXACTLY or
        // AT_MOST spec, the default takes the spec size.
        super.onMeasure(getWidthMeasureSpec(widthMeasureSpec), getHeightMeasureSpec(heightMeasureSpec));
    }

    @Override
    public void recycle() {
        // Each recycled CircularDrawable has its pending image request cleared and is returned to
        // the pool; other drawable types are only removed from the list.
        if (mDrawableList.isEmpty()) {
            return;
        }
        for (Drawable drawable : mDrawableList) {
            if (!(drawable instanceof CircularDrawable)) {
                continue;
            }
            final CircularDrawable circularDrawable = (CircularDrawable) drawable;
            circularDrawable.recycle();
            // The tag was set by the loader target in addUserDrawable or setAvatars, so it
            // identifies the in-flight request.
            final Object target = circularDrawable.getTag();
            if (target instanceof Target) {
                Request request = ((Target) target).getRequest();
                if (request != null) {
                    request.clear();
                }
                circularDrawable.setTag(null);
            }
            mDrawablePool.add(circularDrawable);
        }
        mDrawableList.clear();
    }

    private CircularDrawable createCircularDrawable(Bitmap bitmap) {
        return new CircularDrawable(bitmap, mAvatarBorderWidth, mAvatarBorderColor);
    }

    private int getAvatarsWrapWidth(int maxWidth) {
        // Restores the default spacing on every call, replacing any value handleAvatarsWhenMatch
        // stored. The width computed here and later drawing therefore use the default.
        mAvatarSpacing = mAvatarDefaultSpacing;
        final int totalSize = mDrawableList.size();
        // n avatars need n*size + (n-1)*spacing, which gives n <= (maxWidth + spacing) / (size +
        // spacing). For example, (300 + 6) / (40 + 6) = 6 avatars using 270 pixels.
        final int availableCount = (maxWidth + mAvatarSpacing) / (mAvatarSize + mAvatarSpacing);
        if (totalSize > availableCount || isCollapseAlways()) {
            if (mStrategy == STRATEGY_NO_COLLAPSE) {
                return mAvatarSize * availableCount + (availableCount - 1) * mAvatarSpacing;
            } else if (mStrategy == STRATEGY_COLLAPSE_ALL) {
                // One full avatar plus one overlap step per extra avatar; this uses mDrawCount
                // from the last measure, not the list size.
                return mAvatarSize + (mDrawCount - 1) * (mCollapsingAvatarWidth + mCollapsingSpacing);
            } else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
                // Full avatars with spacing between them, plus one overlap step per collapsed
                // avatar; this matches the positions onDraw computes.
                final int normalCount = mDrawCount - mCollapsingCount;
                final int collapsingCount = mCollapsingCount;
                return mAvatarSize * normalCount + (normalCount - 1) * mAvatarSpacing +
                        (mCollapsingAvatarWidth + mCollapsingSpacing) * collapsingCount;
            }
        } else {
            return mAvatarSize * totalSize + (totalSize - 1) * mAvatarSpacing;
        }
        // Reached only for an unrecognized strategy.
        return maxWidth;
    }

    private CircularDrawable getCircularDrawable(Bitmap bitmap) {
        if (mDrawablePool.isEmpty()) {
            return createCircularDrawable(bitmap);
        }
        // Clears the reused drawable's bitmap (or sets the given one) so that an earlier user's
        // image is not shown.
        CircularDrawable drawable = mDrawablePool.pop();
        drawable.setBitmap(bitmap);
        return drawable;
    }

    public int getDrawCount() {
        return mDrawCount;
    }

    private int getHeightMeasureSpec(int heightMeasureSpec) {
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            return heightMeasureSpec;
        } else {
            // Without an exact height, the view is exactly one avatar tall plus vertical padding.
            int measureSpecHeight = MeasureSpec.makeMeasureSpec(mAvatarSize + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            return measureSpecHeight;
        }
    }

    /**
     * @return 最后会传递使用的widthMeasureSpec
     */
    private int getWidthMeasureSpec(int widthMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        // In this case mDrawCount is not recomputed, so the width follows the previous measure's
        // count, bounded by AT_MOST.
        if (measureSpecWidth == 0 && widthSpecMode == MeasureSpec.UNSPECIFIED) {// 未限定宽度时按最大宽度计算
            int measuredSizeWithAtMost = getAvatarsWrapWidth(mMaxWidth) + paddingWidth;
            int measureSpecRes = MeasureSpec.makeMeasureSpec(measuredSizeWithAtMost, MeasureSpec.AT_MOST);
            return measureSpecRes;
        }
        // Saved so the listener fires only when this pass changes the count.
        mOldDrawCount = mDrawCount;
        // Narrower than a single avatar, so nothing is drawn and the incoming spec is passed
        // through unchanged.
        if (measureSpecWidth < mAvatarSize) {// drawable number is 0
            mDrawCount = 0;
            triggerDrawCountChangeListener();
            return widthMeasureSpec;
        }
        if (mDrawableList != null && !mDrawableList.isEmpty()) {
            handleAvatarsWhenMatch(Math.min(measureSpecWidth, mMaxWidth));
        } else {
            // An empty list measures to zero width.
            mDrawCount = 0;
            triggerDrawCountChangeListener();
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        // Sized to the content within the smaller of the offered width and mMaxWidth, and forced
        // as EXACTLY.
        int measuredSize = getAvatarsWrapWidth(Math.min(measureSpecWidth, mMaxWidth)) + paddingWidth;
        int measuredSpec = MeasureSpec.makeMeasureSpec(measuredSize, MeasureSpec.EXACTLY);
        triggerDrawCountChangeListener();
        return measuredSpec;
    }

    private void handleAvatarsWhenMatch(int maxWidth) {
        final int totalSize = mDrawableList.size();
        // Fit test uses the default spacing, because mAvatarSpacing may still hold a value from an
        // earlier pass.
        final int availableCount = (maxWidth + mAvatarDefaultSpacing) / (mAvatarSize + mAvatarDefaultSpacing);
        if (totalSize > availableCount || isCollapseAlways()) {
            mIsSpaceRich = false;
            if (mStrategy == STRATEGY_NO_COLLAPSE) {
                mIsSpaceRich = true;
                mDrawCount = availableCount;
                if (mDrawCount > 1) {
                    // Spreads the leftover width across the gaps. For example, with 300 pixels and
                    // 6 avatars of 40, (300 - 240) / 5 = 60 / 5 = 12.
                    mAvatarSpacing = (maxWidth - mAvatarSize * mDrawCount) / (mDrawCount - 1);
                }
                return;
            } else if (mStrategy == STRATEGY_COLLAPSE_ALL) {
                // Count that fits one full avatar plus overlap steps, capped at the list size. For
                // example, with 100 pixels, size 40 and step 20: (100 - 40) / 20 + 1 = 4.
                mDrawCount = Math.min(totalSize, (maxWidth - mAvatarSize) / (mCollapsingAvatarWidth + mCollapsingSpacing) + 1);
            } else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
                int deletedCount = 0;
                int width = maxWidth;
                int size = totalSize;
                // Moves up to MAX_COLLAPSE_COUNT avatars into the overlapped group, one at a time,
                // and stops early once the remaining width holds more full avatars than are left.
                while (deletedCount < MAX_COLLAPSE_COUNT) {
                    deletedCount++;
                    // Each step subtracts mCollapsingAvatarWidth minus mCollapsingSpacing. For
                    // example, with 200 pixels, slice 18 and spacing 2, the width goes 184, then
                    // 168.
                    width -= mCollapsingAvatarWidth - mCollapsingSpacing;
                    size--;
                    if (width / mAvatarSize > size) {
                        break;
                    }
                }
                mCollapsingCount = deletedCount;
                // Continuing that example with 8 users, size 40 and spacing 6: min((168 + 6) / 46,
                // 6) = 3 full avatars, so mDrawCount is 2 + 3 = 5.
                int rawDrawnCount = Math.min((width + mAvatarSpacing) / (mAvatarSize + mAvatarDefaultSpacing), size);
                if (rawDrawnCount > 1) {// 剩余空间平均分配给头像间距
                    mAvatarSpacing = (width - mAvatarSize * rawDrawnCount) / (rawDrawnCount - 1);
                }
                mDrawCount = deletedCount + rawDrawnCount;
            }
        } else {
            // Everything fits and collapsing is not forced, so all avatars are drawn without
            // overlap.
            mIsSpaceRich = true;
            mDrawCount = totalSize;
            if (mDrawCount > 1) {
                mAvatarSpacing = (maxWidth - mAvatarSize * mDrawCount) / (mDrawCount - 1);
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Resource defaults come first, and styled attributes from XML override them.
        mAvatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
        mCollapsingSpacing = UIUtil.dpToPx(1);
        mAvatarBorderWidth = (int) getResources().getDimension(R.dimen.avatar_stroke_width);
        mAvatarBorderColor = ContextCompat.getColor(getContext(), R.color.avatar_stroke_color);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CollapseAvatarsView);
        mAvatarSize = typedArray.getDimensionPixelSize(R.styleable.CollapseAvatarsView_avatar_size, mAvatarSize);
        mCollapsingSpaceColor = typedArray.getInteger(R.styleable.CollapseAvatarsView_collapsing_space_color,
                Color.WHITE);
        mAvatarSpacing = mAvatarDefaultSpacing = typedArray.getDimensionPixelSize(R.styleable.CollapseAvatarsView_avatar_space_size,
                QMUIDisplayHelper.dp2px(context, 6));
        // Derived after reading the size attribute, so it follows a size set in XML.
        mCollapsingAvatarWidth = mAvatarSize / 2 - mCollapsingSpacing;
        typedArray.recycle();

        mMaskPaint = new Paint();
        mMaskPaint.setColor(mCollapsingSpaceColor);
        // maxwidth 默认使用屏幕边界
        mMaxWidth = QMUIDisplayHelper.getScreenWidth(getContext());
    }

    private boolean isCollapseAlways() {
        // mCollapseAlways has no effect under the other strategies.
        return mCollapseAlways && mStrategy == STRATEGY_COLLAPSE_ALL;
    }

    public void setDrawCountChangeListener(OnDrawCountChangeListener listener) {
        this.mDrawCountChangeListener = listener;
    }

    public interface OnDrawCountChangeListener {
        void drawCountChangeTo(int newDrawCount);
    }

    private void triggerDrawCountChangeListener() {
        // Called from measure, so the listener runs during layout and only when the count differs
        // from the value saved at the start of the pass.
        if (mDrawCountChangeListener != null && mDrawCount != mOldDrawCount) {
            mDrawCountChangeListener.drawCountChangeTo(mDrawCount);
        }
    }
}
