/*
 * Draws a row of circular user avatars from right to left and fits them into the available width
 * by spreading them out, cutting off the extras, or overlapping some or all of them. Each
 * setAvatars variant first recycles the current drawables into a pool. It then builds one
 * CircularDrawable per user, starts an image load for each and requests layout. During measure,
 * handleAvatarsWhenMatch decides how many avatars to draw and how to space them, and
 * getAvatarsWrapWidth turns that into the view's width. onDraw reads the same shared fields (draw
 * count, collapsing count, spacing, space-rich flag), so it depends on a measure having run since
 * the list last changed.
 */
package com.tencent.calvaza.ui;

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
import androidx.core.content.a_2;

import com.google.common.a.ai;
import com.google.common.collect.at;
import com.qmuiteam.qmui.d.f;
import com.tencent.moai.diamond.target.BitmapTarget;
import com.tencent.moai.diamond.target.Target;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.BookRelatedUser;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.readingstatservice.model.BookRelated;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.ArrayDeque;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class CollapseAvatarsView extends View implements Recyclable {
	private static final String TAG = CollapseAvatarsView.class.getSimpleName();

	/**
	 * Holds one subscription per started avatar load; recycle clears it so loads for replaced
	 * avatars stop.
	 */
	private final CompositeSubscription mSubscription = new CompositeSubscription();
	/**
	 * Drawables in display order; onDraw takes the last mDrawCount entries, placing the first of
	 * them at the far right and the last at the far left.
	 */
	private List<Drawable> mDrawableList = at.rx();
	/**
	 * Drawables handed back by recycle, reused by getCircularDrawable before any new one is
	 * created.
	 */
	private ArrayDeque<CircularDrawable> mDrawablePool = new ArrayDeque<>();

	public static final int STRATEGY_MAX_COLLAPSE_N = 0;
	public static final int STRATEGY_COLLAPSE_ALL = 1;
	public static final int STRATEGY_NO_COLLAPSE = 2;
	/**
	 * Upper bound on how many avatars STRATEGY_MAX_COLLAPSE_N overlaps before sizing the rest
	 * normally.
	 */
	private static final int MAX_COLLAPSE_COUNT = 2;

	private int mStrategy = STRATEGY_MAX_COLLAPSE_N;
	private int mMaxWidth = Integer.MAX_VALUE;
	private int mAvatarSize;
	private int mAvatarSpacing;
	private int mAvatarDefaultSpacing;
	/**
	 * Visible step of an overlapped avatar minus its gap, derived as half the avatar size minus
	 * mCollapsingSpacing, e.g. a 40 px avatar with a 1 px gap gives 19.
	 */
	private int mCollapsingAvatarWidth;
	private int mCollapsingSpacing;
	private int mAvatarBorderWidth;
	private int mAvatarBorderColor;
	private int mCollapsingSpaceColor;
	private Paint mMaskPaint;
	/**
	 * True when avatars are laid out side by side without overlap; onDraw then uses the plain
	 * spacing formula whatever the strategy.
	 */
	private boolean mIsSpaceRich = false;
	private OnDrawCountChangeListener mDrawCountChangeListener;
	/**
	 * Draw count before the current measure, compared so the listener fires only on an actual
	 * change.
	 */
	private int mOldDrawCount = 0;
	private int mDrawCount = 0;
	/**
	 * Number of overlapped avatars to the left of the rightmost one under STRATEGY_MAX_COLLAPSE_N,
	 * set during measure.
	 */
	private int mCollapsingCount = 0;

	public interface OnDrawCountChangeListener {
		void drawCountChangeTo(int drawcount);
	}

	public CollapseAvatarsView(Context context) {
		super(context);
		init(context, null);
	}

	public CollapseAvatarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mAvatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
		mCollapsingSpacing = UIUtil.dpToPx(1);

		mAvatarBorderWidth = (int) getResources().getDimension(R.dimen.avatar_stroke_width);
		mAvatarBorderColor = a_2.o(getContext(), R.color.avatar_stroke_color);

        // Attribute indices 0, 1 and 2 give the avatar size, the spacing and the color of the gap
        // ring drawn around overlapped avatars.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CollapseAvatarsView);
        mAvatarSize = typedArray.getDimensionPixelSize(0, mAvatarSize);
		mCollapsingSpaceColor = typedArray.getInteger(2, Color.WHITE);
		mAvatarSpacing = mAvatarDefaultSpacing = typedArray.getDimensionPixelSize(1, f.t(context, 6));
		mCollapsingAvatarWidth = mAvatarSize / 2 - mCollapsingSpacing;

        typedArray.recycle();

        mMaskPaint = new Paint();
        mMaskPaint.setColor(mCollapsingSpaceColor);

        // Caps measured width at screen width unless setMaxWidth changes it.
        mMaxWidth = f.getScreenWidth(getContext());
    }

	/**
	 * 设置avatars view approach
	 *
	 * @param strategy to set {@link #STRATEGY_MAX_COLLAPSE_N}, {@link #STRATEGY_COLLAPSE_ALL} or {@link #STRATEGY_NO_COLLAPSE}
	 */
	public void setStrategy(int strategy) {
		mStrategy = strategy;
		invalidate();
	}

	private boolean mCollapseAlways = true;

	public void setCollapseAlways(boolean collapseAlways) {
		mCollapseAlways = collapseAlways;
		invalidate();
	}

	private boolean isCollapseAlways() {
		// Forced collapsing, even when every avatar fits, applies only under
		// STRATEGY_COLLAPSE_ALL; with any other strategy the flag has no effect.
		return mCollapseAlways && mStrategy == STRATEGY_COLLAPSE_ALL;
	}

	/**
	 * 设置单个图标的尺寸
	 *
	 * @param avatarSize 单个头像的尺寸
	 */
	public void setAvatarSize(int avatarSize) {
		mAvatarSize = avatarSize;
		// Keeps the overlap step in line with the new size.
		mCollapsingAvatarWidth = mAvatarSize / 2 - mCollapsingSpacing;
		invalidate();
	}

	/**
	 * 设置avatars间距
	 *
	 * @param avatarSpace default is {@link #mAvatarDefaultSpacing}
	 */
	public void setAvatarSpace(int avatarSpace) {
		// No layout is requested here; the new spacing takes effect at the next measure.
		mAvatarSpacing = avatarSpace;
		mAvatarDefaultSpacing = avatarSpace;
	}

	/**
	 * 设置avatars view 的最大绘制宽度
	 *
	 * @param maxWidth default is screen width
	 */
	public void setMaxWidth(int maxWidth) {
		if (maxWidth == mMaxWidth) {
			return;
		}
		// Applied at the next measure; no relayout is requested here.
		mMaxWidth = maxWidth;
	}


	/**
	 * 设置头像动态绘制的个数变化监听
	 *
	 * @param drawCountChangeListener 监听器
	 */
	public void setDrawCountChangeListener(OnDrawCountChangeListener drawCountChangeListener) {
		mDrawCountChangeListener = drawCountChangeListener;
	}

	/**
	 * 获得绘制的头像个数
	 *
	 * @return int 头像个数
	 */
	public int getDrawCount() {
		return mDrawCount;
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getWidthMeasureSpec(widthMeasureSpec), getHeightMeasureSpec(heightMeasureSpec));
    }

	private int getWidthMeasureSpec(int widthMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int parentGap = getPaddingLeft() + getPaddingRight();
		// An unconstrained zero-width spec asks for a natural size, so the wrap width is computed
		// against mMaxWidth using the draw and collapsing counts left from the previous measure.
		if (widthSize == 0 && widthMode == MeasureSpec.UNSPECIFIED) {
			return MeasureSpec.makeMeasureSpec(parentGap + getAvatarsWrapWidth(mMaxWidth), MeasureSpec.AT_MOST);
		}
		mOldDrawCount = mDrawCount;
		// A width narrower than one avatar fits nothing, so the draw count drops to 0 and the
		// parent's spec is returned unchanged.
		if (widthSize < mAvatarSize) {
			mDrawCount = 0;
			triggerDrawCountChangeListener();
			return widthMeasureSpec;
		}
		if (mDrawableList != null && !mDrawableList.isEmpty()) {
			// handleAvatarsWhenMatch must run first, because getAvatarsWrapWidth reads the
			// mDrawCount and mCollapsingCount it sets.
			handleAvatarsWhenMatch(Math.min(widthSize, mMaxWidth));
			final int width = Math.min(widthSize, mMaxWidth);
			final int childWidth = parentGap + getAvatarsWrapWidth(width);
			triggerDrawCountChangeListener();
			return MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		}
		// With no avatars the view measures to zero width.
		mDrawCount = 0;
		triggerDrawCountChangeListener();
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
	}

	private void triggerDrawCountChangeListener() {
		if (mDrawCountChangeListener != null && mDrawCount != mOldDrawCount) {
			mDrawCountChangeListener.drawCountChangeTo(mDrawCount);
		}
	}

	/**
	 * Returns the pixel width the avatars take up within width, after resetting mAvatarSpacing to
	 * the default. Example: size 40, spacing 6, width 200 gives maxCountInLimit (200+6)/46 = 4, so
	 * 3 avatars wrap to 3*40 + 2*6 = 132.
	 */
	private int getAvatarsWrapWidth(final int width) {
		int restWidth = width;
		mAvatarSpacing = mAvatarDefaultSpacing;
		final int count = mDrawableList.size();
		final int maxCountInLimit = (restWidth + mAvatarSpacing) / (mAvatarSize + mAvatarSpacing);
		if (count <= maxCountInLimit && !isCollapseAlways()) { // 在尺寸限制内正常显示
			return (mAvatarSize) * count + (count - 1) * mAvatarSpacing;
		} else { // 超出最大个数
			if (mStrategy == STRATEGY_NO_COLLAPSE) { // 普通从左往右排列
				// Without collapsing, only as many avatars as fit are counted.
				return mAvatarSize * maxCountInLimit + (maxCountInLimit - 1) * mAvatarSpacing;
			} else if (mStrategy == STRATEGY_COLLAPSE_ALL) { // 全部折叠
				// 空出mAvatarSize长度为了留给最后一个头像的绘制，留出mCollapsingAvatarWidth间距绘制重叠头像，小于1个像素的间距放弃渲染
				restWidth = mAvatarSize + (mDrawCount - 1) * (mCollapsingAvatarWidth + mCollapsingSpacing);
			} else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
				// Width of the overlapped stack (the rightmost avatar plus mCollapsingCount
				// steps), plus the remaining full-size avatars and the gaps between them.
				restWidth = (mCollapsingCount) * (mCollapsingAvatarWidth + mCollapsingSpacing) + (mDrawCount - mCollapsingCount) * (mAvatarSize) + (mDrawCount - mCollapsingCount - 1) * (mAvatarSpacing);
			}
			return restWidth;
		}
	}

	/**
	 * Sets mDrawCount, mIsSpaceRich, mCollapsingCount and mAvatarSpacing for the given width;
	 * adding one spacing in maxCountInLimit accounts for n avatars needing only n-1 gaps.
	 */
	private void handleAvatarsWhenMatch(final int width) {
		int restWidth = width;
		final int count = mDrawableList.size();
		final int maxCountInLimit = (restWidth + mAvatarDefaultSpacing) / (mAvatarSize + mAvatarDefaultSpacing);
		if (count <= maxCountInLimit && !isCollapseAlways()) { // 在尺寸限制内正常显示
			mIsSpaceRich = true;
			mDrawCount = count;
			if (mDrawCount > 1) {
				// Spreads the leftover width evenly between avatars; a single avatar skips this
				// and avoids dividing by zero.
				mAvatarSpacing = (restWidth - mAvatarSize * count) / (count - 1);
			}
		} else { // 超出最大个数
			if (mStrategy == STRATEGY_NO_COLLAPSE) { // 普通从左往右排列
				mIsSpaceRich = true;
				mDrawCount = maxCountInLimit;
				if (mDrawCount > 1) {
					mAvatarSpacing = (restWidth - mAvatarSize * maxCountInLimit) / (maxCountInLimit - 1);
				}
			} else if (mStrategy == STRATEGY_COLLAPSE_ALL) { // 全部折叠
				// Keeps one full avatar and fits as many overlap steps as possible, e.g. size 40,
				// step 19+1 = 20, width 100 gives (100-40)/20 + 1 = 4, capped at the list size.
				mIsSpaceRich = false;
				// 空出mAvatarSize长度为了留给最后一个头像的绘制，留出mCollapsingAvatarWidth间距绘制重叠头像，小于1个像素的间距放弃渲染
				mDrawCount = Math.min(count, (restWidth - mAvatarSize) / (mCollapsingAvatarWidth + mCollapsingSpacing) + 1);
			} else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
				mIsSpaceRich = false;
				// Each loop pass overlaps one more avatar and frees its step minus the gap,
				// stopping early once the remaining width holds more full avatars than remain.
				// Example: width 200, 6 avatars, size 40, step 19, gap 1: 182/40 = 4 is not above
				// 5, and 164/40 = 4 is not above 4, so two avatars overlap.
				int collapsingCount = 0, normalCount = count;
				//最多折叠MAX_COLLAPSE_COUNT个
				while (collapsingCount < MAX_COLLAPSE_COUNT) {
					collapsingCount++;
					normalCount--;
					restWidth = restWidth - (mCollapsingAvatarWidth - mCollapsingSpacing);
					if (restWidth / (mAvatarSize) > normalCount) {
						break;
					}
				}
				mCollapsingCount = collapsingCount;
				//重新均分剩余的空间为展示的头像
				normalCount = Math.min((restWidth + mAvatarSpacing) / (mAvatarSize + mAvatarDefaultSpacing), normalCount);
				// Continuing the example with spacing 6: (164+6)/46 = 3 normal avatars fit, spread
				// (164-120)/2 = 22 apart, for a draw count of 5.
				if (normalCount > 1) {
					mAvatarSpacing = (restWidth - mAvatarSize * normalCount) / (normalCount - 1);
				}
				mDrawCount = collapsingCount + normalCount;
			} else {
				// An unknown strategy value leaves the draw count as it was.
				mIsSpaceRich = false;
			}
		}
	}

	private int getHeightMeasureSpec(int heightMeasureSpec) {
		// An exact height is kept; otherwise the view is one avatar tall plus padding.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return heightMeasureSpec;
		}
		return MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + mAvatarSize, MeasureSpec.EXACTLY);
	}

	/**
	 * 设置多个头像
	 * @param users   多个用户头像
	 * @param maxSize 当前头像正常展示最大个数,超出调用{@link #setStrategy(int)} 设置展示策略
	 * @param fetcher 头像加载器
	 */
	public void setAvatars(List<User> users, int maxSize, ImageFetcher fetcher) {
		// Recycling first releases old loads and drawables before the list is refilled.
		recycle();
		if (users == null || users.size() == 0) {
			// Relayout only when something was drawn, so the next measure resets the draw count to
			// 0.
			if (mDrawCount > 0) {
				requestLayout();
				invalidate();
			}
			return;
		}
		int count = users.size();
		maxSize = Math.min(maxSize, count);
		// A non-positive maxSize leaves the view empty without requesting layout.
		if (maxSize <= 0) {
			return;
		}
		//只展示列表末尾的头像
		int start = count - maxSize;
		// Only the last maxSize users are shown, in list order.
		for (int i = start; i < count; i++) {
			final User user = users.get(i);
			final CircularDrawable circularDrawable = getCircularDrawable(null);
			circularDrawable.setDefaultDrawable(Drawables.mediumAvatar());
			mDrawableList.add(circularDrawable);
			// Binds the load result to this drawable; the target is stored on the drawable's tag
			// so recycle can clear the loaded resource.
			BitmapTarget avatarTarget = new BitmapTarget() {
				@Override
				protected void renderBitmap(@NonNull Bitmap resource) {
					circularDrawable.setBitmap(resource);
					// postInvalidate schedules the redraw even if the load completes off the UI
					// thread.
					postInvalidate();
				}

				@Override
				protected void renderPlaceHolder(Drawable placeholder) {
					circularDrawable.setBitmap(null);
				}

				@Override
				protected Target clearTaggedTarget() {
					circularDrawable.setBitmap(null);
					Object target = circularDrawable.getTag();
					circularDrawable.setTag(null);
					if (target instanceof Target) {
						return (Target) target;
					}
					return null;
				}

				@Override
				protected void taggedTarget(Target t) {
					circularDrawable.setTag(t);
				}
			};
			mSubscription.add(fetcher.getAvatar(user, avatarTarget));
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Official users fill up to maxSize, and other followees fill any remaining slots, taken from
	 * the end of their list. Both groups are added in reverse with the officials last, so
	 * officials are drawn leftmost and kept first if the draw count is cut. Example: followees A,
	 * B, C, one official X and maxSize 3 add C, B, X.
	 */
	public void setAvatars(@NonNull List<User> otherFollowees, @NonNull List<User> officialUserIds, int maxSize, ImageFetcher fetcher) {
		recycle();
		if (otherFollowees.size() <= 0 && officialUserIds.size() <= 0) {
			return;
		}

		if (officialUserIds.size() < maxSize) {
			for (int i = otherFollowees.size(), index = 0; i > 0; --i, index++) {
				if (index < maxSize - officialUserIds.size()) {
					final User user = otherFollowees.get(i - 1);
					addUserDrawable(user, false, fetcher);
				}
			}
		}
		for (int i = officialUserIds.size(), index = 0; i > 0; --i, index++) {
			if (index < maxSize) {
				final User user = officialUserIds.get(i - 1);
				addUserDrawable(user, true, fetcher);
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Takes the first maxSize related users and adds them in reverse, so the first one is drawn
	 * leftmost; a type of 1 shows the recommend badge.
	 */
	public void setAvatars2(BookRelated bookRelated, int maxSize, ImageFetcher fetcher) {
		recycle();
		int count = bookRelated.getAvatars().size();
		if (count <= 0) {
			return;
		}
		maxSize = Math.min(maxSize, count);
		for (int i = maxSize - 1; i >= 0; --i) {
			final BookRelatedUser relatedUser = bookRelated.getAvatars().get(i);
			addUserDrawable(relatedUser.getUser(), relatedUser.getType() == 1, fetcher);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Same as the BookRelated variant, except that a null list is treated as empty.
	 */
	public void setAvatars2(List<BookRelatedUser> relatedUsers, int maxSize, ImageFetcher fetcher) {
		recycle();
		int count = relatedUsers == null ? 0 : relatedUsers.size();
		if (count <= 0) {
			return;
		}
		maxSize = Math.min(maxSize, count);
		for (int i = maxSize - 1; i >= 0; --i) {
			final BookRelatedUser relatedUser = relatedUsers.get(i);
			addUserDrawable(relatedUser.getUser(), relatedUser.getType() == 1, fetcher);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Builds a pooled drawable with the default avatar and an optional recommend badge, appends it
	 * to the list and starts a load tracked by mSubscription.
	 */
	private void addUserDrawable(User user, boolean isOfficialFavorUser, ImageFetcher fetcher) {
		final CircularDrawable circularDrawable = getCircularDrawable(null);
		circularDrawable.setDefaultDrawable(Drawables.mediumAvatar());
		circularDrawable.setRecommendIcon(R.drawable.icon_user_recommend_mini);
		circularDrawable.showRecommendIcon(isOfficialFavorUser);
		mDrawableList.add(circularDrawable);
		BitmapTarget avatarTarget = new BitmapTarget() {
			@Override
			protected void renderBitmap(@NonNull Bitmap resource) {
				circularDrawable.setBitmap(resource);
				postInvalidate();
			}

			@Override
			protected void renderPlaceHolder(Drawable placeholder) {
				circularDrawable.setBitmap(null);
			}

			@Override
			protected Target clearTaggedTarget() {
				circularDrawable.setBitmap(null);
				Object target = circularDrawable.getTag();
				circularDrawable.setTag(null);
				if (target instanceof Target) {
					return (Target) target;
				}
				return null;
			}

			@Override
			protected void taggedTarget(Target t) {
				circularDrawable.setTag(t);
			}
		};

		mSubscription.add(fetcher.getAvatar(user, avatarTarget));
		// An exposure is logged only for users with a non-empty vid.
		if (user != null && !ai.isNullOrEmpty(user.getUserVid()))
			OsslogCollect.logProfileFromExposure(ProfileFragment.From.BOOK_DETAIL, "",
					user.getUserVid());

	}

	@Override
	public void recycle() {
		// Subscriptions are cleared first so pending loads stop before their drawables go back
		// into the pool.
		mSubscription.clear();
		if (mDrawableList.isEmpty())
			return;

		// Only CircularDrawable entries are pooled; anything else is dropped when the list is
		// cleared.
		for (final Drawable drawable : mDrawableList) {
			if (drawable instanceof CircularDrawable) {
				final CircularDrawable circularDrawable = (CircularDrawable) drawable;
				circularDrawable.recycle();
				if (circularDrawable.getTag() instanceof Target) {
					((Target) circularDrawable.getTag()).clearResource();
					circularDrawable.setTag(null);
				}
				mDrawablePool.add(circularDrawable);
			}
		}
		mDrawableList.clear();
	}

	/**
	 * The view has no children, so there is nothing to lay out.
	 */
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

	private CircularDrawable getCircularDrawable(Bitmap bitmap) {
		if (mDrawablePool.isEmpty()) {
			return createCircularDrawable(bitmap);
		} else {
			final CircularDrawable circularDrawable = mDrawablePool.pop();
			// A reused drawable gets the requested bitmap (null from every caller here) in place
			// of its old one; its border width and color stay as they were at creation.
			circularDrawable.setBitmap(bitmap);
			return circularDrawable;
		}
	}

	private CircularDrawable createCircularDrawable(Bitmap bitmap) {
		return new CircularDrawable(bitmap, mAvatarBorderWidth, mAvatarBorderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// After setAvatars the list can be shorter than the count from the last measure until the
		// next measure runs.
		if (mDrawCount == 0 || mDrawCount > mDrawableList.size()) {
			return;
		}
		final int width = getWidth();
        final int height = getHeight();

		int restElements = mDrawCount;
		int x = width, avatarX = 0;
		int avatarY = (height - mAvatarSize) / 2;
		// 从右往左绘制，index 为当前头像距最右侧的位置
		int index = 0;

		// Anchors the overlapped stack at the left edge by starting x at the stack's total width
		// instead of the view width.
		if (mStrategy == STRATEGY_COLLAPSE_ALL && !mIsSpaceRich) {
			x = mAvatarSize + (restElements - 1) * (mCollapsingAvatarWidth + mCollapsingSpacing);
		}
		while (restElements > 0) {
			// Draws list[size - drawCount] first at the rightmost position; later entries go
			// further left and are painted on top.
			final Drawable drawable = mDrawableList.get(mDrawableList.size() - restElements);
			restElements--;
			if (mStrategy == STRATEGY_NO_COLLAPSE || mIsSpaceRich) {
				avatarX = x - (mAvatarSize + mAvatarSpacing) * (index) - mAvatarSize;
			} else if (mStrategy == STRATEGY_COLLAPSE_ALL) {
				avatarX = x - (mCollapsingAvatarWidth + mCollapsingSpacing) * (index) - mAvatarSize;
				if (index > 0) {
					// A circle in the gap color, slightly larger than the avatar, is painted first
					// and cuts a ring into the avatar to its right, so the overlap shows a gap.
					canvas.drawCircle(avatarX + mAvatarSize / 2, avatarY + mAvatarSize / 2, mAvatarSize / 2 + mCollapsingSpacing, mMaskPaint);
				}
			} else if (mStrategy == STRATEGY_MAX_COLLAPSE_N) {
				// Index 0 and the next mCollapsingCount avatars form the overlapped stack at the
				// right; later ones sit to its left at normal spacing.
				if (index <= mCollapsingCount) {
					avatarX = x - (mCollapsingAvatarWidth + mCollapsingSpacing) * (index) - mAvatarSize;
					if (index > 0) {
						canvas.drawCircle(avatarX + mAvatarSize / 2, avatarY + mAvatarSize / 2, mAvatarSize / 2 + mCollapsingSpacing, mMaskPaint);
					}
				} else {
					// At index mCollapsingCount+1 this lands one spacing to the left of the
					// stack's leftmost avatar, and each later index moves one avatar plus one
					// spacing further left.
					avatarX = x - (mCollapsingCount) * (mCollapsingAvatarWidth + mCollapsingSpacing) - mAvatarSize
							- mAvatarSpacing - (index - mCollapsingCount - 1) * (mAvatarSpacing + mAvatarSize) - mAvatarSize;
				}
			}
			drawable.setBounds(avatarX, avatarY, avatarX + mAvatarSize, avatarY + mAvatarSize);
			drawable.draw(canvas);
			index++;
		}
	}
}
