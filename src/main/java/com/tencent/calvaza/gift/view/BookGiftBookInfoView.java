/*
 * Gift card view that shows a book's cover, title, author or lecturer, the gift message and the
 * signer, and can render a given container into a square share image. onFinishInflate looks up the
 * child views, so render, adjustEditText and getShareBitMap only work after inflation. render
 * fills the children from a Book and a PresentStatus, and onLayout removes the title's top margin
 * once the title wraps to two lines. getShareBitMap hides the add-book container while it lays the
 * container out at a fixed size, draws it centred on a white square bitmap and scales the result
 * down.
 */
package com.tencent.calvaza.gift.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.c.f;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.PresentStatus;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.imgloader.CoverTarget;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;

public class BookGiftBookInfoView extends LinearLayout {

    private static final String TAG = "PresentBookInfoView";
    private TextView mGiftBookName;
    private TextView mGiftBookAuthor;
    private BookCoverView mGiftBookCover;
    private EditTextWithDoneAction mGiftMsgEditText;
    private TextView mGiftMsgUser;
    private LinearLayout mBookAddContainer;

    public BookGiftBookInfoView(Context context) {
        this(context, null);
    }

    public BookGiftBookInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGiftBookName = findViewById(R.id.gift_book_name);
        mGiftBookAuthor = findViewById(R.id.gift_book_author);
        mGiftBookCover = findViewById(R.id.gift_book_cover);
        mGiftMsgEditText = findViewById(R.id.gift_msg_edittext);
        mGiftMsgUser = findViewById(R.id.gift_msg_user);
        mBookAddContainer = findViewById(R.id.gift_book_add_container);
    }

    /**
     * Does nothing when either argument is null. The listener is attached only to the cover.
     */
    public void render(Book book, PresentStatus status, OnClickListener listener) {
        if (book == null || status == null) {
            return;
        }
        setBookCoverData(mGiftBookCover, book.getCover());
        mGiftBookCover.setOnClickListener(listener);

        // For lecture-bought gifts the author line shows the lecturer's name, and the line keeps
        // its old text when the lecture has no user.
        if (BookHelper.isLectureBuyWinGift(status.getSource())) {
            mGiftBookCover.showCenterIcon(1, 3);
            if (status.getLecture().getUser() != null) {
                mGiftBookAuthor.setText("讲书人：" + status.getLecture().getUser().getName());
            }
        } else {
            mGiftBookAuthor.setText(book.getAuthor());
        }
        mGiftBookName.setText(book.getTitle());

        // The message box is read-only here: it is disabled, unfocusable, and hidden when the
        // message is null or empty.
        mGiftMsgEditText.setEnabled(false);
        mGiftMsgEditText.setFocusable(false);
        if (Strings.isNullOrEmpty(status.getMsg())) {
            mGiftMsgEditText.setVisibility(GONE);
        } else {
            mGiftMsgEditText.setText(status.getMsg());
        }
        // The signature is the current login account's user name, not a value taken from status.
        mGiftMsgUser.setText(AccountManager.getInstance().getCurrentLoginAccount().getUserName());
    }

    /**
     * Loads the large-size cover for coverStr into the inner cover image of view through the
     * shared image loader.
     */
    private void setBookCoverData(BookCoverView view, String coverStr){
        WRImgLoader.getInstance().getCover(getContext(), coverStr,
                Covers.Size.Large).into(new CoverTarget(view.getCoverView()));
    }
    /**
     * 隐藏加书按钮
     */
    public void hideAddContainer() {
        findViewById(R.id.gift_book_add_container).setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout pass. setLayoutParams is called only while the margin is still
        // non-zero, because each call requests another layout.
        if (mGiftBookName != null && mGiftBookName.getLineCount() == 2) {
            // 如果书名是两行，就去掉书名的上边距
            LayoutParams layoutParams = (LayoutParams) mGiftBookName.getLayoutParams();
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0;
                mGiftBookName.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 绘制分享大图
     *
     * @return 返回一个图片的bitmap
     */
    public Bitmap getShareBitMap(FrameLayout shareContainer) {
        Bitmap shareBitmap;
        // Worked example: a height of 800 gives cutTop 800/4/2 = 100 and ratioWidth 800/4*5 =
        // 1000. The bitmap is 1000 by 1000, and the 800-high content is shifted down 100, leaving
        // 100 blank above and below.
        int ratioHeight = shareContainer.getHeight();
        int cutTop = ratioHeight / 4 / 2;
        int ratioWidth = ratioHeight / 4 * 5;
        LayoutParams originContainerLayoutParams = new LayoutParams(shareContainer.getLayoutParams());
        // The add container's visibility is saved so it can be put back after drawing. Hiding it
        // keeps it out of the image.
        int visibility = mBookAddContainer.getVisibility();
        mBookAddContainer.setVisibility(GONE);
        try {
            // On OutOfMemoryError the method returns null, so callers must handle a null image.
            shareBitmap = Bitmap.createBitmap(ratioWidth, ratioWidth/*边长为高度的四分之五*/, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            WRLog.log(Log.INFO, TAG, "get shareBitmap OOM");
            return null;
        }
        Canvas canvas = new Canvas(shareBitmap);
        // 图片是正方形，内容高度只有边长的五分之四，下移八分之一高度让内容上下居中
        canvas.translate(0, cutTop);
        canvas.drawColor(Color.WHITE);
        // Forces the container to exactly ratioWidth by ratioHeight, replacing its on-screen size,
        // before it draws into the translated canvas.
        shareContainer.measure(MeasureSpec.makeMeasureSpec(ratioWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ratioHeight, MeasureSpec.EXACTLY));
        shareContainer.layout(0, 0, ratioWidth, ratioHeight);
        shareContainer.draw(canvas);
        mBookAddContainer.setVisibility(visibility);
        // 还原size
        shareContainer.setLayoutParams(originContainerLayoutParams);
        shareContainer.requestLayout();
        // The output side is half the bitmap side, capped at 750 px. A side of 1000 gives 500, and
        // a side of 2000 gives 1000, which is capped to 750.
        int outWidth = ratioWidth / 2;
        int maxWidth = 750;
        //大图要压缩到比较小的尺寸
        if (outWidth > maxWidth) {
            outWidth = maxWidth;
        }
        // Passing false for the filter flag scales without bilinear filtering.
        Bitmap target = Bitmap.createScaledBitmap(shareBitmap, outWidth, outWidth, false);
        return target;
    }

    /**
     * Lets the message box grow with its text and puts the signature 34 dp below it. Each
     * setLayoutParams call runs only when the value differs, so repeated calls don't trigger new
     * layouts. The parent must use RelativeLayout params, or the casts fail.
     */
    public void adjustEditText() {
        RelativeLayout.LayoutParams editTextLayoutParams =
                (RelativeLayout.LayoutParams) mGiftMsgEditText.getLayoutParams();
        RelativeLayout.LayoutParams userTextLayoutParams =
                (RelativeLayout.LayoutParams) mGiftMsgUser.getLayoutParams();
        if (editTextLayoutParams.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            editTextLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mGiftMsgEditText.setLayoutParams(editTextLayoutParams);
        }
        if (userTextLayoutParams.topMargin != f.dp2px(getContext(), 34)) {
            userTextLayoutParams.topMargin = f.dp2px(getContext(), 34);
            mGiftMsgUser.setLayoutParams(userTextLayoutParams);
        }
    }

}
