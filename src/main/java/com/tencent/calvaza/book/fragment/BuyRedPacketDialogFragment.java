/*
 * Shows the parent book-reminder dialog for a red packet earned by a purchase, replacing the
 * description text and the cover image. The constructor stores the packet count and the optional
 * description and blocks dismissal by tapping the mask. onCreateContentView picks the description
 * before delegating to the parent.
 */
package com.tencent.calvaza.book.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.a_2;

import com.google.common.a.ai;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;

/**
 * 购买书籍后，领取红包的对话框。继承自BookRemindDialogFragment，
 * 在逻辑不同的地方重写了父类的方法。
 */

public class BuyRedPacketDialogFragment extends BookRemindDialogFragment {
    private int mPacketNum = 0;
    private String mPacketDescription;

    public BuyRedPacketDialogFragment(Book book, CharSequence[] ct, int packetNum, @Nullable String packetDescription, boolean autoDismiss,
                                      BookRemindDialogFragment.OnDialogActionButtonClick onDialogActionButtonClick) {
        super(book, ct, onDialogActionButtonClick);
        mPacketNum = packetNum;
        mPacketDescription = packetDescription;
        mAutoDismiss = autoDismiss;
        setPreventMaskDismissEvent(true);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup1) {
        // Without a custom description, plain text substitution fills the template, e.g. 5 packets
        // turn every "%d" into "5".
        if (ai.isNullOrEmpty(mPacketDescription)) {
            mDesc = getString(R.string.pay_buy_book_detail_packet).replace("%d", ("" + mPacketNum));
        } else {
            mDesc = mPacketDescription;
        }
        return super.onCreateContentView(inflater, viewGroup1);
    }

    @Override
    protected void setCover() {
        // Always uses the pocket-money drawable, regardless of the Book passed in.
        mBookCoverView.setBookCover(a_2.getDrawable(getContext(), R.drawable.icon_book_cover_pocket_money));
    }
}
