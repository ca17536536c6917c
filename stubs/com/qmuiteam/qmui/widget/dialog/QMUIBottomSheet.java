// Stand-in for QMUI's QMUIBottomSheet and its list/grid builders (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that slides a panel (QMUIBottomSheetRootLayout) up from the bottom of the screen, driven by a
 * QMUIBottomSheetBehavior inside a CoordinatorLayout. Tapping outside cancels it when allowed; once the
 * behaviour hides the panel the dialog is dismissed.
 */
public class QMUIBottomSheet extends QMUIBaseDialog {
    private final CoordinatorLayout mCoordinator;
    private final View mTouchOutside;
    private final QMUIBottomSheetRootLayout mRootView;
    private final QMUIBottomSheetBehavior<QMUIBottomSheetRootLayout> mBehavior;
    private View mContentView;
    private boolean mAnimateToCancel = false;
    private boolean mAnimateToDismiss = false;

    public QMUIBottomSheet(Context context) { this(context, 0); }

    public QMUIBottomSheet(Context context, int themeResId) {
        super(context, themeResId);
        mCoordinator = new CoordinatorLayout(context);
        mTouchOutside = new View(context);
        mTouchOutside.setId(idByName(context, "touch_outside"));
        mTouchOutside.setOnClickListener(v -> {
            if (getBehavior().getState() == BottomSheetBehavior.STATE_SETTLING) return;
            if (isCancelable() && isCanceledOnTouchOutside()) cancel();
        });
        mCoordinator.addView(mTouchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView = new QMUIBottomSheetRootLayout(context);
        mRootView.setId(idByName(context, "bottom_sheet"));
        mBehavior = new QMUIBottomSheetBehavior<>();
        mBehavior.setHideable(true);
        mBehavior.setSkipCollapsed(true);
        mBehavior.setPeekHeight(0);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (mAnimateToCancel) { mAnimateToCancel = false; QMUIBottomSheet.super.cancel(); }
                    else if (mAnimateToDismiss) { mAnimateToDismiss = false; QMUIBottomSheet.super.dismiss(); }
                    else if (isShowing()) QMUIBottomSheet.super.cancel();
                }
            }
            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.setBehavior(mBehavior);
        mCoordinator.addView(mRootView, lp);
        super.setContentView(mCoordinator, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Id of a resource named {@code name} in the app's id table, or a fresh id when there is none. */
    static int idByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public QMUIBottomSheetBehavior<QMUIBottomSheetRootLayout> getBehavior() { return mBehavior; }

    public QMUIBottomSheetRootLayout getRootView() { return mRootView; }

    public CoordinatorLayout getCoordinatorLayout() { return mCoordinator; }

    public View getContentView() { return mContentView; }

    @Override public void setContentView(@NonNull View view) {
        setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        if (mContentView != null && mContentView.getParent() == mRootView) mRootView.removeView(mContentView);
        mContentView = view;
        mRootView.addView(view, params);
    }

    @Override public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, mRootView, false));
    }

    @Override public void addContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        mRootView.addView(view, params);
    }

    public void addContentView(View view) {
        mRootView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override public void show() {
        super.show();
        if (mBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mRootView.post(() -> mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        }
    }

    /** Hides the panel with its slide, then cancels. */
    @Override public void cancel() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || !mRootView.isLaidOut()) {
            super.cancel();
        } else {
            mAnimateToCancel = true;
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /** Hides the panel with its slide, then dismisses. */
    @Override public void dismiss() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || !mRootView.isLaidOut()) {
            super.dismiss();
        } else {
            mAnimateToDismiss = true;
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // ------------------------------------------------------------------------------------------ list builder

    /** A sheet listing text rows; a tap calls the listener with the sheet, the row, its index and its tag. */
    public static class BottomListSheetBuilder extends QMUIBottomSheetBaseBuilder<BottomListSheetBuilder> {
        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag);
        }

        private final List<QMUIBottomSheetListItemModel> mItems = new ArrayList<>();
        private final boolean mNeedRightMark;
        private int mCheckedIndex = -1;
        private boolean mGravityCenter = false;
        private OnSheetItemClickListener mOnSheetItemClickListener;

        public BottomListSheetBuilder(Context context) { this(context, false); }
        public BottomListSheetBuilder(Context context, boolean needRightMark) { super(context); mNeedRightMark = needRightMark; }

        public BottomListSheetBuilder setGravityCenter(boolean gravityCenter) { mGravityCenter = gravityCenter; return this; }
        public BottomListSheetBuilder setCheckedIndex(int checkedIndex) { mCheckedIndex = checkedIndex; return this; }
        public BottomListSheetBuilder addItem(QMUIBottomSheetListItemModel item) { mItems.add(item); return this; }
        public BottomListSheetBuilder addItem(String text) { return addItem(new QMUIBottomSheetListItemModel(text, text)); }
        public BottomListSheetBuilder addItem(String text, String tag) { return addItem(new QMUIBottomSheetListItemModel(text, tag)); }
        public BottomListSheetBuilder addItem(Drawable image, String text) { return addItem(new QMUIBottomSheetListItemModel(text, text).image(image)); }
        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) { mOnSheetItemClickListener = listener; return this; }

        @Override
        protected View onCreateContentView(@NonNull final QMUIBottomSheet bottomSheet, @NonNull QMUIBottomSheetRootLayout rootLayout, @NonNull Context context) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int height = dp(context, 56);
            for (int i = 0; i < mItems.size(); i++) {
                final QMUIBottomSheetListItemModel model = mItems.get(i);
                final int position = i;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity((mGravityCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
                row.setPadding(dp(context, 16), 0, dp(context, 16), 0);
                row.setTag(model.tag);
                Drawable image = model.image;
                if (image == null && model.imageRes != 0) image = ContextCompat.getDrawable(context, model.imageRes);
                if (image != null) {
                    ImageView icon = new ImageView(context);
                    icon.setImageDrawable(image);
                    LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ilp.rightMargin = dp(context, 12);
                    row.addView(icon, ilp);
                }
                TextView text = new TextView(context);
                text.setText(model.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                // Row text is always black in this stub, while QMUI's list rows take their text
                // color from its skin attributes.
                text.setTextColor(Color.BLACK);
                text.setSingleLine(true);
                if (model.typeface != null) text.setTypeface(model.typeface);
                row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (mNeedRightMark && position == mCheckedIndex) {
                    TextView mark = new TextView(context);
                    mark.setText("\u2713");
                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mlp.leftMargin = dp(context, 12);
                    row.addView(mark, mlp);
                }
                row.setEnabled(!model.disabled);
                row.setAlpha(model.disabled ? 0.5f : 1f);
                row.setOnClickListener(v -> {
                    if (mNeedRightMark) mCheckedIndex = position;
                    if (mOnSheetItemClickListener != null) mOnSheetItemClickListener.onClick(bottomSheet, v, position, model.tag);
                });
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            if (mItems.size() <= 8) return list;
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 8));
            return scroll;
        }
    }

    // ------------------------------------------------------------------------------------------ grid builder

    /** A sheet holding up to two rows of icon cells; a tap calls the listener with the sheet and the cell (whose tag is the item's tag). */
    public static class BottomGridSheetBuilder extends QMUIBottomSheetBaseBuilder<BottomGridSheetBuilder> {
        public static final int FIRST_LINE = 0;
        public static final int SECOND_LINE = 1;

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView);
        }

        /** Makes one cell's view. {@code style} is the item layout to inflate (0: a cell made in code). */
        public interface b_2 {
            View create(QMUIBottomSheet dialog, int style, int position, View.OnClickListener listener);
        }

        /** The stock cell: icon, title, tag, type, typeface. */
        public static class a_2 implements b_2 {
            protected final Drawable icon;
            protected final CharSequence title;
            protected final Object tag;
            protected final int type;
            protected final Typeface typeface;

            public a_2(Drawable icon, CharSequence title, Object tag, int type, Typeface typeface) {
                this.icon = icon; this.title = title; this.tag = tag; this.type = type; this.typeface = typeface;
            }

            @Override
            public View create(QMUIBottomSheet dialog, int style, int position, View.OnClickListener listener) {
                Context context = dialog.getContext();
                View view;
                if (style != 0) {
                    view = LayoutInflater.from(context).inflate(style, null, false);
                } else {
                    view = new QMUIBottomSheetItemView(context);
                }
                ImageView image = view instanceof QMUIBottomSheetItemView
                        ? ((QMUIBottomSheetItemView) view).getAppCompatImageView()
                        : QMUIBottomSheetItemView.find(view, ImageView.class);
                TextView text = view instanceof QMUIBottomSheetItemView
                        ? ((QMUIBottomSheetItemView) view).getTextView()
                        : (view instanceof TextView ? (TextView) view : QMUIBottomSheetItemView.find(view, TextView.class));
                if (image != null) image.setImageDrawable(icon);
                if (text != null) {
                    text.setText(title);
                    if (typeface != null) text.setTypeface(typeface);
                }
                view.setTag(tag);
                view.setOnClickListener(listener);
                return view;
            }
        }

        private final List<b_2> mFirstLine = new ArrayList<>();
        private final List<b_2> mSecondLine = new ArrayList<>();
        private OnSheetItemClickListener mOnSheetItemClickListener;
        private Typeface mItemTypeface;
        private final int mFirstLineContainerId = View.generateViewId();
        private final int mSecondLineContainerId = View.generateViewId();

        public BottomGridSheetBuilder(Context context) { super(context); }

        /**
         * Both layout ids are fixed at 0 here, so the content and every cell are built in code
         * unless a subclass overrides them. QMUI's grid builder returns its own layout resources.
         */
        public int getContentViewLayoutId() { return 0; }
        public int getItemViewLayoutId() { return 0; }
        public int getFirstLineContainerId() { return mFirstLineContainerId; }
        public int getSecondLineContainerId() { return mSecondLineContainerId; }

        public BottomGridSheetBuilder setItemTypeface(Typeface typeface) { mItemTypeface = typeface; return this; }

        public b_2 createItemViewFactory(Drawable icon, CharSequence title, Object tag, int type) {
            return createItemViewFactory(icon, title, tag, type, mItemTypeface);
        }

        public b_2 createItemViewFactory(Drawable icon, CharSequence title, Object tag, int type, Typeface typeface) {
            return new a_2(icon, title, tag, type, typeface);
        }

        /** Minified name of addItem(imageRes, text, line), as some callers use it. */
        public BottomGridSheetBuilder a(int imageRes, CharSequence text, int line) { return addItem(imageRes, text, line); }

        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, int line) {
            return addItem(imageRes, text, text, line);
        }

        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int line) {
            Drawable icon = imageRes != 0 ? ContextCompat.getDrawable(getContext(), imageRes) : null;
            return addItem(createItemViewFactory(icon, text, tag, 0), line);
        }

        public BottomGridSheetBuilder addItem(b_2 factory, int line) {
            (line == SECOND_LINE ? mSecondLine : mFirstLine).add(factory);
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) { mOnSheetItemClickListener = listener; return this; }

        @Override
        protected View onCreateContentView(@NonNull final QMUIBottomSheet bottomSheet, @NonNull QMUIBottomSheetRootLayout rootLayout, @NonNull Context context) {
            View content;
            ViewGroup holder;
            int layout = getContentViewLayoutId();
            if (layout != 0) {
                content = LayoutInflater.from(context).inflate(layout, rootLayout, false);
            } else {
                LinearLayout l = new LinearLayout(context);
                l.setOrientation(LinearLayout.VERTICAL);
                content = l;
            }
            holder = content instanceof ViewGroup ? (ViewGroup) content : null;
            View.OnClickListener click = v -> {
                if (mOnSheetItemClickListener != null) mOnSheetItemClickListener.onClick(bottomSheet, v);
            };
            addLine(bottomSheet, context, holder, mFirstLine, mFirstLineContainerId, 0, click);
            addLine(bottomSheet, context, holder, mSecondLine, mSecondLineContainerId, mFirstLine.size(), click);
            return content;
        }

        private void addLine(QMUIBottomSheet sheet, Context context, ViewGroup holder, List<b_2> items, int id, int start, View.OnClickListener click) {
            if (items.isEmpty() || holder == null) return;
            ViewGroup line = holder.findViewById(id);
            if (line == null) {
                HorizontalScrollView scroll = new HorizontalScrollView(context);
                scroll.setHorizontalScrollBarEnabled(false);
                LinearLayout row = new LinearLayout(context);
                row.setId(id);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(dp(context, 8), dp(context, 16), dp(context, 8), dp(context, 16));
                scroll.addView(row);
                holder.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                line = row;
            }
            int screen = context.getResources().getDisplayMetrics().widthPixels;
            int cellWidth = Math.max(dp(context, 72), screen / Math.max(1, Math.min(items.size(), 5)) - dp(context, 4));
            for (int i = 0; i < items.size(); i++) {
                View cell = items.get(i).create(sheet, getItemViewLayoutId(), start + i, click);
                line.addView(cell, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
