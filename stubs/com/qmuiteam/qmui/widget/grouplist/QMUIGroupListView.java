// Stand-in for QMUI's QMUIGroupListView and its Section (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of sections, each a caption and a run of QMUICommonListItemViews separated by dividers.
 * Short names kept by the callers: a(ctx)/aa(ctx) = newSection, M(text) = createItemView, dW(style) = setSeparatorStyle.
 */
public class QMUIGroupListView extends LinearLayout {
    public static final int SEPARATOR_STYLE_NORMAL = 0;
    public static final int SEPARATOR_STYLE_NONE = 1;

    private int mSeparatorStyle = SEPARATOR_STYLE_NORMAL;
    private final List<Section> mSections = new ArrayList<>();

    public QMUIGroupListView(Context context) { this(context, null); }
    public QMUIGroupListView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public static Section newSection(Context context) { return new Section(context); }
    public static Section a(Context context) { return newSection(context); }
    public static Section aa(Context context) { return newSection(context); }

    public void setSeparatorStyle(int style) { mSeparatorStyle = style; }
    public int getSeparatorStyle() { return mSeparatorStyle; }
    public void dW(int style) { setSeparatorStyle(style); }

    public int getSectionCount() { return mSections.size(); }
    public Section getSection(int index) { return index >= 0 && index < mSections.size() ? mSections.get(index) : null; }
    public int a() { return getSectionCount(); }
    public Section a(int index) { return getSection(index); }

    public QMUICommonListItemView createItemView(CharSequence titleText) {
        return createItemView(null, titleText, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    public QMUICommonListItemView M(CharSequence titleText) { return createItemView(titleText); }
    public QMUICommonListItemView a(CharSequence titleText) { return createItemView(titleText); }
    public QMUICommonListItemView a(Drawable imageDrawable, CharSequence titleText, String detailText, int orientation, int accessoryType) {
        return createItemView(imageDrawable, titleText, detailText, orientation, accessoryType);
    }
    public QMUICommonListItemView a(Drawable imageDrawable, CharSequence titleText, String detailText, int orientation, int accessoryType, int height) {
        return createItemView(imageDrawable, titleText, detailText, orientation, accessoryType, height);
    }

    public QMUICommonListItemView createItemView(Drawable imageDrawable, CharSequence titleText, String detailText, int orientation, int accessoryType) {
        QMUICommonListItemView view = new QMUICommonListItemView(getContext());
        view.setOrientation(orientation);
        view.setImageDrawable(imageDrawable);
        view.setText(titleText);
        view.setDetailText(detailText);
        view.setAccessoryType(accessoryType);
        return view;
    }

    public QMUICommonListItemView createItemView(Drawable imageDrawable, CharSequence titleText, String detailText, int orientation, int accessoryType, int height) {
        QMUICommonListItemView view = createItemView(imageDrawable, titleText, detailText, orientation, accessoryType);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /** The section type under its short name. */
    public static class a_2 {
        protected final Context mContext;
        a_2(Context context) { mContext = context; }
    }

    /** A group of item views with a title and description; addTo puts it in a group list view. */
    public static class Section extends a_2 {
        private CharSequence mTitle;
        private CharSequence mDescription;
        private boolean mUseTitleViewForSectionSpace = true;
        private boolean mShowSeparator = true;
        private int mSeparatorDrawableRes = 0;
        private final List<QMUICommonListItemView> mItems = new ArrayList<>();
        private final List<View> mAdded = new ArrayList<>();
        private QMUIGroupListView mParent;

        public Section(Context context) { super(context); }

        public Section setTitle(CharSequence title) { mTitle = title; return this; }
        public Section b(CharSequence title) { return setTitle(title); }
        public Section setDescription(CharSequence description) { mDescription = description; return this; }
        public Section a(CharSequence description) { return setDescription(description); }
        public Section setUseTitleViewForSectionSpace(boolean use) { mUseTitleViewForSectionSpace = use; return this; }
        public Section a(boolean use) { return setUseTitleViewForSectionSpace(use); }
        public Section aT(boolean use) { return setUseTitleViewForSectionSpace(use); }
        public Section setShowSeparator(boolean show) { mShowSeparator = show; return this; }

        /** Backgrounds for a single, first, last and middle item. */
        public Section setSeparatorDrawableRes(int single, int top, int bottom, int middle) {
            mSeparatorDrawableRes = middle;
            mSingleRes = single; mTopRes = top; mBottomRes = bottom;
            return this;
        }
        private int mSingleRes, mTopRes, mBottomRes;
        public Section j(int single, int top, int bottom, int middle) { return setSeparatorDrawableRes(single, top, bottom, middle); }

        public Section addItemView(QMUICommonListItemView itemView, View.OnClickListener onClickListener) {
            if (onClickListener != null) itemView.setOnClickListener(onClickListener);
            mItems.add(itemView);
            return this;
        }

        public Section a(QMUICommonListItemView itemView, View.OnClickListener onClickListener) { return addItemView(itemView, onClickListener); }

        public void addTo(QMUIGroupListView groupListView) {
            removeFrom();
            mParent = groupListView;
            Context context = groupListView.getContext();
            if (mTitle != null && mTitle.length() > 0) {
                add(groupListView, new QMUIGroupListSectionHeaderFooterView(context, mTitle));
            } else if (mUseTitleViewForSectionSpace) {
                View space = new View(context);
                add(groupListView, space, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
            }
            for (int i = 0; i < mItems.size(); i++) {
                QMUICommonListItemView item = mItems.get(i);
                int res = mItems.size() == 1 ? mSingleRes : i == 0 ? mTopRes : i == mItems.size() - 1 ? mBottomRes : mSeparatorDrawableRes;
                if (res != 0) item.setBackgroundResource(res);
                if (item.getParent() instanceof ViewGroup) ((ViewGroup) item.getParent()).removeView(item);
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                groupListView.addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
                mAdded.add(item);
                if (mShowSeparator && groupListView.getSeparatorStyle() == SEPARATOR_STYLE_NORMAL && i < mItems.size() - 1 && res == 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(0x1A000000);
                    add(groupListView, divider, Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2)));
                }
            }
            if (mDescription != null && mDescription.length() > 0) {
                add(groupListView, new QMUIGroupListSectionHeaderFooterView(context, mDescription, true));
            }
            if (!groupListView.mSections.contains(this)) groupListView.mSections.add(this);
        }

        public void a(QMUIGroupListView groupListView) { addTo(groupListView); }

        private void add(QMUIGroupListView parent, View view) {
            parent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mAdded.add(view);
        }

        private void add(QMUIGroupListView parent, View view, int height) {
            parent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mAdded.add(view);
        }

        public void removeFrom() {
            if (mParent == null) return;
            for (View v : mAdded) mParent.removeView(v);
            mAdded.clear();
            mParent.mSections.remove(this);
            mParent = null;
        }

        /**
         * The argument is ignored in this stub: views come off the list this section was last
         * added to, whereas QMUI removes them from the list passed in.
         */
        public void removeFrom(QMUIGroupListView parent) { removeFrom(); }
        public void b(QMUIGroupListView parent) { removeFrom(parent); }
    }
}
