/*
 * Builds a multi-choice correction dialog. It keeps positive actions disabled until at least one
 * item is checked, and it adds a free-text input below the checkable items. The input is shown
 * with the keyboard while the item whose text equals the reader_correction_other string is
 * checked, and hidden when that item is unchecked. getOutput returns what was typed. The enabled
 * state is recomputed on create, on show and after every item click, so it follows the checked
 * set. When the keyboard overlays the dialog during measure, the scroll view is scrolled down
 * until it can go no further.
 */
package com.tencent.calvaza.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.skin.QMUISkinHelper;
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.tencent.calvaza.ui.R;

import java.util.ArrayList;
import java.util.List;

public class WRCorrectionDialogBuilder extends QMUIDialog.MultiCheckableDialogBuilder {

    /**
     * Assigned in onCreateContent; onOverlayOccurredInMeasure and scrollToBottom dereference it,
     * so they rely on the content having been created first.
     */
    private ScrollView mScrollView;
    /**
     * Stays null until onCreateContent runs, which is why getOutput checks for null.
     */
    private EditText mInputView;

    public WRCorrectionDialogBuilder(Context context) {
        super(context);
        // Turns on the base builder's check for the keyboard overlaying the dialog, the case
        // handled in onOverlayOccurredInMeasure below.
        setCheckKeyboardOverlay(true);
    }

    /**
     * Collects the actions marked ACTION_PROP_POSITIVE and enables each one only while some item
     * is checked. For example, with nothing checked, needDisablePositiveButton is true and every
     * positive action is disabled. Nothing is changed when no actions have been added.
     */
    private void handleDisablePositiveButton() {
        List<QMUIDialogAction> positiveActions = new ArrayList<>();
        for (int i = 0; i< mActions.size(); i++) {
            QMUIDialogAction qmuiDialogAction = mActions.get(i);
            if (qmuiDialogAction.getActionProp() == QMUIDialogAction.ACTION_PROP_POSITIVE) {
                positiveActions.add(qmuiDialogAction);
            }
        }
        boolean hasPositiveActions = mActions.size() > 0;
        if (hasPositiveActions) {
            for (int i = 0; i < positiveActions.size(); i++) {
                if (needDisablePositiveButton()) {
                    positiveActions.get(i).setEnabled(false);
                } else {
                    positiveActions.get(i).setEnabled(true);
                }
            }
        }
    }

    /**
     * An empty checked-item record means no item is checked, which is the only case that disables
     * the positive actions.
     */
    private boolean needDisablePositiveButton() {
        return getCheckedItemRecord().isEmpty();
    }
    /**
     * Sets the positive actions' state before the base builder builds the dialog, so a dialog
     * opened with nothing checked starts with them disabled.
     */
    @Override
    public QMUIDialog create(int index) {
        handleDisablePositiveButton();
        return super.create(index);
    }

    /**
     * Returns the typed text, or an empty string before the content has been created.
     */
    public String getOutput() {
        if (mInputView == null || mInputView.getText() == null) {
            return "";
        }
        return mInputView.getText().toString();
    }

    @Nullable
    @Override
    protected View onCreateContent(final QMUIDialog qmuiDialog, final QMUIDialogView parent, final Context context) {
        // The base multi-check content is a ScrollView whose first child is the LinearLayout of
        // items. Both casts depend on that shape, and the input is appended after the last item.
        mScrollView = (ScrollView) super.onCreateContent(qmuiDialog, parent, context);
        LinearLayout contentView = (LinearLayout) mScrollView.getChildAt(0);
        mInputView = new EditText(context);
        mInputView.setTextSize(13);
        mInputView.setTextColor(ContextCompat.getColor(context, R.color.white_8));
        mInputView.setBackground(null);
        mInputView.setLineSpacing(QMUIDisplayHelper.dp2px(context, 3), 1);
        mInputView.setHintTextColor(ContextCompat.getColor(context, R.color.white_8));
        int horPadding = QMUIDisplayHelper.dp2px(context, 24);
        int bottomPadding = QMUIDisplayHelper.dp2px(context, 5);
        int minHeight = QMUIDisplayHelper.dp2px(context, 40);
        mInputView.setPadding(horPadding, 0, horPadding, bottomPadding);
        mInputView.setHint(R.string.reader_correction_other_write_hint);
        mInputView.setGravity(Gravity.TOP | Gravity.LEFT);
        // Starts hidden; onItemClick shows it only for the reader_correction_other item.
        mInputView.setVisibility(View.GONE);
        mInputView.setMinimumHeight(minHeight);
        mInputView.setMinHeight(minHeight);
        QMUISkinValueBuilder builder = QMUISkinValueBuilder.acquire();
        QMUISkinHelper.setSkinValue(mInputView, builder);
        LinearLayout.LayoutParams inputViewParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.addView(mInputView, inputViewParam);
        return mScrollView;
    }

    @Override
    public WRCorrectionDialogBuilder addAction(int iconResId, CharSequence text, int prop, QMUIDialogAction.ActionListener listener) {
        // Builds the action directly and adds it to mActions, returning this subclass so chained
        // calls keep its type.
        QMUIDialogAction action = new QMUIDialogAction(text).iconRes(iconResId).prop(prop).onClick(listener);
        mActions.add(action);
        return this;
    }

    /**
     * Lets the base builder toggle the check first, so isChecked already reflects the new state.
     * The label is then compared with the reader_correction_other string to decide whether to show
     * or hide the input and keyboard. Finally the positive actions are refreshed for the new
     * selection.
     */
    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        QMUIDialogMenuItemView menuItemView =  mMenuItemViews.get(position);
        QMUIDialogMenuItemView.CheckItemView checkItemView = (QMUIDialogMenuItemView.CheckItemView) menuItemView;
        if (getBaseContext().getString(R.string.reader_correction_other).equals(checkItemView.getText())) {
            if (checkItemView.isChecked()) {
                mInputView.setVisibility(View.VISIBLE);
                QMUIKeyboardHelper.showKeyboard(mInputView, true);
            } else {
                QMUIKeyboardHelper.hideKeyboard(mInputView);
                mInputView.setVisibility(View.GONE);
            }
        }
        handleDisablePositiveButton();
    }

    @Override
    protected void onOverlayOccurredInMeasure() {
        // The scroll is posted rather than run inline, so it happens after the current measure
        // pass.
        super.onOverlayOccurredInMeasure();
        // 键盘遮挡时把 scrollView 滚动到底部，让输入框显示到键盘上面
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        });
    }

    /**
     * Jumps to the bottom, then checks again every 100 ms and repeats while the view can still
     * scroll down, for example while the content is still resizing as the keyboard opens. It stops
     * once canScrollVertically(1) returns false.
     */
    public void scrollToBottom() {
        mScrollView.fullScroll(View.FOCUS_DOWN);
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScrollView.canScrollVertically(1)) {
                    scrollToBottom();
                }
            }
        }, 100);
    }

    /**
     * Refreshes the positive actions before the base show, as create does.
     */
    @Override
    public QMUIDialog show() {
        handleDisablePositiveButton();
        return super.show();
    }
}
