/*
 * A dialog showing a book cover, an optional title and description, and a row of equal-width
 * buttons built from mButtonsText. A click logs a report, dismisses the dialog when mAutoDismiss
 * is set, and then calls the listener with the button's text. The title value HIDE_TITLE hides the
 * title and restyles the description and button row. Subclasses can hook in through afterBind and
 * override setCover.
 */
package com.tencent.calvaza.book.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.a_2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.google.common.a.ai;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.d.f;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.WRTextView;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.imgloader.CoverTarget;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

public class BookRemindDialogFragment extends WRCloseDialogFragment {
    protected Book mBook;
    protected String mTitle;
    protected String mDesc;
    /**
     * When true, a button click dismisses the dialog before the listener runs.
     */
    protected boolean mAutoDismiss = true;
    private CharSequence[] mButtonsText;
    OnDialogActionButtonClick mActionListener;
    /**
     * Set to true only for the duration of a click-driven dismiss(), so code reacting to the
     * dismissal can tell it apart through isDismissInClick.
     */
    boolean mDismissInClick = false;
    /**
     * A title equal to this value hides the title view rather than being shown as text.
     */
    public static final String HIDE_TITLE = "hide_title";
    /**
     * These fields are null until ButterKnife.bind runs in onCreateContentView.
     */
    @BindView(R.id.actions)
    protected LinearLayout mActionContainer;
    @BindView(com.tencent.calvaza.eink.R.id.book_cover)
    protected BookCoverView mBookCoverView;
    @BindView(R.id.title)
    protected WRTextView mTitleTv;
    @BindView(com.tencent.calvaza.eink.R.id.desc)
    protected WRTextView mDescTv;

    /**
     * With this constructor mTitle and mDesc stay null, so the layout's own title and description
     * texts are left as they are.
     */
    public BookRemindDialogFragment(Book book, CharSequence[] buttonsText, OnDialogActionButtonClick listener) {
        mBook = book;
        mButtonsText = buttonsText;
        mActionListener = listener;
        // The exact-class check keeps subclasses from logging these reports. Limited-free is
        // tested first, so a book that is both limited-free and free logs only the limited-free
        // report.
        if (getClass() == BookRemindDialogFragment.class) {
            if (BookHelper.isLimitedFree(mBook)) {
                OsslogCollect.logReport(OsslogDefine.FreeGift.LIMIT_FREE_BOOK_REMIND_TIPS);
            } else if (BookHelper.isFree(mBook)) {
                OsslogCollect.logReport(OsslogDefine.FreeGift.FREE_BOOK_REMIND_TIPS);
            }
        }
    }

    public BookRemindDialogFragment(Book book, CharSequence[] buttons, String title, String desc, OnDialogActionButtonClick listener) {
        this(book, buttons, listener);
        mTitle = title;
        mDesc = desc;
    }

    protected void setCover() {
        // mBook is dereferenced here, so the dialog needs a non-null book.
        WRImgLoader.getInstance().getCover(getContext(), mBook.getCover(), Covers.Size.Large)
                .into(new CoverTarget(mBookCoverView.getCoverView()));
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        // The parent is set not to clip its children, so content can draw beyond its own bounds.
        parent.setClipChildren(false);
        View contentView = LayoutInflater.from(getContext()).
                inflate(com.tencent.calvaza.eink.R.layout.buy_one_send_one_remind_layout, parent, false);
        ButterKnife.bind(this, contentView);
        setCover();
        if (HIDE_TITLE.equals(mTitle)) {
            mTitleTv.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDescTv.getLayoutParams();
            lp.topMargin = f.t(getContext(), 3);
            mDescTv.setTextColor(a_2.o(getContext(), com.tencent.calvaza.eink.R.color.config_color_gray_1));
            mDescTv.setTextSize(15);
            mDescTv.setLineSpacing(f.t(getContext(), 7), 1.f);
            LinearLayout.LayoutParams lpButton = (LinearLayout.LayoutParams) mActionContainer.getLayoutParams();
            lpButton.topMargin = f.t(getContext(), 37);
        } else if (!ai.isNullOrEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }
        if (!ai.isNullOrEmpty(mDesc)) {
            mDescTv.setText(mDesc);
        }

        if (mButtonsText != null && mButtonsText.length > 0) {
            // One LayoutParams instance is shared by all the buttons: width 0 and weight 1 split
            // the row evenly. For example, three buttons each get a third of the width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.pay_detail_btn_height));
            lp.weight = 1.0f;
            for (int i = 0; i < mButtonsText.length; i++) {
                QMUIAlphaTextView button = new QMUIAlphaTextView(new ContextThemeWrapper(getActivity(),
                        com.tencent.calvaza.eink.R.style.wr_dialog_pay_btn), null, 0);
                // A final copy of the button's text, so the click listener reports the text of its
                // own button.
                final CharSequence buttonText = mButtonsText[i];
                button.setText(buttonText);
                WRUIUtil.TextTools.setTextStyle(3, button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OsslogCollect.logReport(OsslogDefine.BuyWin.CLICK_BUY_WIN);
                        // The flag is true only while dismiss() runs and is reset before the
                        // listener is called.
                        if (mAutoDismiss) {
                            mDismissInClick = true;
                            dismiss();
                            mDismissInClick = false;
                        }
                        if (mActionListener != null) {
                            mActionListener.onClick(BookRemindDialogFragment.this, v, buttonText);
                        }
                    }
                });
                // Adding at index i keeps the buttons in array order.
                mActionContainer.addView(button, i, lp);
            }
        }
        // afterBind runs after the views are bound and the buttons are added.
        afterBind();
        return contentView;
    }

    public boolean isDismissInClick() {
        return mDismissInClick;
    }

    @Override
    protected Drawable getContainerBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    protected void afterBind() {
    }


    public interface OnDialogActionButtonClick {
        void onClick(BookRemindDialogFragment fragment, View button, CharSequence text);
    }
}
