// Stand-in for QMUI's QMUIBottomSheetBaseBuilder (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

/**
 * Builds a QMUIBottomSheet: an optional title, the content a subclass makes in onCreateContentView, and an
 * optional cancel button that cancels the sheet.
 */
@SuppressWarnings("unchecked")
public abstract class QMUIBottomSheetBaseBuilder<T extends QMUIBottomSheetBaseBuilder> {
    private final Context mContext;
    protected QMUIBottomSheet mDialog;
    private CharSequence mTitle;
    private boolean mAddCancelBtn = false;
    private String mCancelText = "Cancel";
    private boolean mAllowDrag = false;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private QMUISkinManager mSkinManager;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private int mRadius = -1;

    public QMUIBottomSheetBaseBuilder(Context context) { mContext = context; }

    public Context getContext() { return mContext; }

    public T setTitle(CharSequence title) { mTitle = title; return (T) this; }
    public T setAddCancelBtn(boolean addCancelBtn) { mAddCancelBtn = addCancelBtn; return (T) this; }
    public T setCancelText(String cancelText) { mCancelText = cancelText; return (T) this; }
    public T setAllowDrag(boolean allowDrag) { mAllowDrag = allowDrag; return (T) this; }
    public T setCancelable(boolean cancelable) { mCancelable = cancelable; return (T) this; }
    public T setCanceledOnTouchOutside(boolean cancel) { mCanceledOnTouchOutside = cancel; return (T) this; }
    public T setSkinManager(@Nullable QMUISkinManager skinManager) { mSkinManager = skinManager; return (T) this; }
    public T setOnBottomDialogDismissListener(DialogInterface.OnDismissListener listener) { mOnDismissListener = listener; return (T) this; }
    public T setRadius(int radius) { mRadius = radius; return (T) this; }

    protected boolean hasTitle() { return mTitle != null && mTitle.length() != 0; }

    public QMUIBottomSheet build() { return build(0); }

    public QMUIBottomSheet build(int style) {
        mDialog = new QMUIBottomSheet(mContext, style);
        Context context = mDialog.getContext();
        QMUIBottomSheetRootLayout rootLayout = mDialog.getRootView();
        rootLayout.removeAllViews();
        if (mRadius > 0) rootLayout.setRadius(mRadius, com.qmuiteam.qmui.layout.IQMUILayout.HIDE_RADIUS_SIDE_BOTTOM);
        View title = onCreateTitleView(mDialog, rootLayout, context);
        if (title != null) {
            mDialog.addContentView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = onCreateContentView(mDialog, rootLayout, context);
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (!(lp instanceof LinearLayout.LayoutParams)) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mDialog.setContentView(content, lp);
        }
        if (mAddCancelBtn) {
            View cancel = onCreateCancelBtn(mDialog, rootLayout, context);
            mDialog.addContentView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIBottomSheet.dp(context, 56)));
        }
        mDialog.getBehavior().setAllowDrag(mAllowDrag);
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        if (mOnDismissListener != null) mDialog.setOnDismissListener(mOnDismissListener);
        if (mSkinManager != null) mDialog.setSkinManager(mSkinManager);
        return mDialog;
    }

    @Nullable
    protected View onCreateTitleView(@NonNull QMUIBottomSheet bottomSheet, @NonNull QMUIBottomSheetRootLayout rootLayout, @NonNull Context context) {
        // Title styling is fixed in this stub (gray 15sp text, 16dp padding on every side),
        // whereas QMUI reads the title's look from theme attributes and the skin.
        if (!hasTitle()) return null;
        QMUISpanTouchFixTextView title = new QMUISpanTouchFixTextView(context);
        title.setId(QMUIBottomSheet.idByName(context, "qmui_bottom_sheet_title"));
        title.setText(mTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.GRAY);
        int pad = QMUIBottomSheet.dp(context, 16);
        title.setPadding(pad, pad, pad, pad);
        return title;
    }

    @Nullable
    protected abstract View onCreateContentView(@NonNull QMUIBottomSheet bottomSheet, @NonNull QMUIBottomSheetRootLayout rootLayout, @NonNull Context context);

    protected View onCreateCancelBtn(@NonNull final QMUIBottomSheet bottomSheet, @NonNull QMUIBottomSheetRootLayout rootLayout, @NonNull Context context) {
        // The cancel button's look is fixed here as black 17sp text on white, where QMUI styles it
        // from theme attributes.
        QMUIButton button = new QMUIButton(context);
        button.setId(QMUIBottomSheet.idByName(context, "qmui_bottom_sheet_cancel"));
        button.setText(mCancelText);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(v -> bottomSheet.cancel());
        return button;
    }
}
