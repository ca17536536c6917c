/*
 * Overlay holding a back button and a book-info button, laid over the reader and fed by a custom
 * touch pipeline. interceptTouch decides on each ACTION_DOWN whether the gesture starts on a
 * visible child, and onLogicTouchEvent then forwards events to the children through
 * dispatchTouchEvent so they press and click as usual. Clicks go to the PageViewActionDelegate,
 * which also supplies the book whose title is shown once the delegate is set.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.touch.TouchInterface;

public class ReaderReadOnlyActionFrame extends RelativeLayout implements View.OnClickListener, TouchInterface {
    private boolean mNeedHandleTouch;
    private PageViewActionDelegate mActionHandler;
    private ReaderReadOnlyActionButton mBookInfoButton;
    private View mDownView;
    /**
     * Reused by hitChildView so no rect is allocated per event.
     */
    private Rect mOutRect;

    public ReaderReadOnlyActionFrame(Context context) {
        super(context);
        this.mOutRect = new Rect();
    }

    public ReaderReadOnlyActionFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mOutRect = new Rect();
    }

    public ReaderReadOnlyActionFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mOutRect = new Rect();
    }

    /**
     * Returns the lowest-index visible child whose hit rect, in this view's coordinates, contains
     * the point, or null.
     */
    private View hitChildView(int x, int y) {
        int childCount = getChildCount();
        Rect hitRect = this.mOutRect;
        for (int index = 0; ; index++) {
            if (index >= childCount) {
                return null;
            }
            View child = getChildAt(index);
            if (child.getVisibility() != View.VISIBLE) continue;
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return child;
            }
        }
    }

    /**
     * Needs both the delegate and its book; otherwise the title view keeps its current text.
     */
    private void renderBookName() {
        if (this.mActionHandler == null) return;
        if (this.mActionHandler.getBook() == null) return;
        ((TextView) findViewById(R.id.bookname_textview)).setText(this.mActionHandler.getBook().getTitle());
    }

    /**
     * The decision is made only on ACTION_DOWN (0) and held for the rest of the gesture; while
     * hidden the frame never claims touches.
     */
    public boolean interceptTouch(MotionEvent event) {
        if (getVisibility() == View.VISIBLE) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (action == 0) {
                if (hitChildView(x, y) != null)
                    this.mNeedHandleTouch = true;
                else
                    this.mNeedHandleTouch = false;
            }
        } else {
            this.mNeedHandleTouch = false;
        }
        return this.mNeedHandleTouch;
    }

    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    /**
     * Records the child under ACTION_DOWN; any event over a child is dispatched to the view tree
     * and consumed.
     */
    public boolean onLogicTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        View hitView = hitChildView(x, y);
        if (action == 0) {
            this.mDownView = hitView;
        }
        if (hitView != null) {
            dispatchTouchEvent(event);
            return true;
        }
        // the touch left the buttons it started on, so cancel their pressed state
        if (((action == 1) || (action == 3)) && (
                this.mDownView != null)) {
            // Rewriting to ACTION_CANCEL (3) changes the caller's event object too.
            event.setAction(3);
            dispatchTouchEvent(event);
        }

        return false;
    }

    /**
     * The book-info button starts invisible and disabled, so hitChildView skips it and it takes no
     * clicks; nothing in this class makes it visible.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((ReaderReadOnlyActionButton) findViewById(R.id.reader_back_button)).setOnClickListener(this);
        this.mBookInfoButton = ((ReaderReadOnlyActionButton) findViewById(R.id.reader_book_info_button));
        this.mBookInfoButton.setVisibility(View.INVISIBLE);
        this.mBookInfoButton.setOnClickListener(this);
        this.mBookInfoButton.setEnabled(false);
    }

    /**
     * Clicks are ignored until a delegate is set.
     */
    public void onClick(View view) {
        if (this.mActionHandler == null) {
            return;
        }
        switch (view.getId()) {
        case R.id.reader_back_button:
            this.mActionHandler.popbackFragment();
            break;
        case R.id.reader_book_info_button:
            this.mActionHandler.bookDetailFragment(this.mActionHandler.getBook());
            break;
        }
    }

    public void cancel() {}

    /**
     * A null delegate is ignored, so an existing one is never cleared; the title is rendered right
     * away.
     */
    public void setReaderActionHandler(PageViewActionDelegate actionHandler) {
        if (actionHandler == null) {
            return;
        }
        this.mActionHandler = actionHandler;
        renderBookName();
    }

    /**
     * Clears the held decision so nothing is claimed until a new ACTION_DOWN lands on a child.
     */
    public void resetTouch() {
        this.mNeedHandleTouch = false;
    }
}
