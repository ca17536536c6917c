/*
 * Shows a book's lectures as an expandable list in groups of ten so the user can pick which to
 * buy, then hands the choice back to the previous screen. A background step reloads the lecture
 * cursor and sums the unpaid price. On the main thread the adapter preselects either every priced
 * unpaid lecture or the review ids passed in, and this is repeated after each cursor update while
 * mInitSelectAll is set. The adapter keeps the selected review ids with their prices in a TreeMap,
 * and every change goes through its add and remove methods, which also enable the pay button and
 * switch the select-all state, before a listener redraws the count and price. Group rows carry a
 * tri-state checkbox derived from their children, and the list pins the current group header using
 * the set of expanded groups kept by the expand and collapse listeners.
 */
package com.tencent.calvaza.pay.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.h.b_2;
import com.qmuiteam.qmui.h.e_2;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.PayLecture;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.pay.cursor.LectureCursor;
import com.tencent.calvaza.pay.view.ExpandableListViewWithFixedHeader;
import com.tencent.calvaza.pay.view.WRIndeterminateCheckBox;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.base.LineThroughTextView;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import moai.core.utilities.Maths;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Bound to one book and author. Of the buy-dialog callbacks it implements, only
 * onLectureBuyDismiss does any work: it re-enables the pay button that the confirm click disabled.
 */
public class LectureChapterBuyFragment extends BaseBuyFragment implements LectureBuyDialogFragment.OnBuyLecturesListener {
    private static final String TAG = "LectureChapterBuyFragment";
    private String mBookId;
    private String mUserVid;
    private Book mBook;
    private LectureExpandableAdapter mAdapter;
    Button mSelectAllButton = null;
    private LinearLayout mDisCountContainer;
    private TextView mDisCountTv;
    private TextView mSelectedCntTV;
    private LineThroughTextView mPriceTV;
    private QMUILinearLayout mBottomBar;
    private Button mPayConfirmBtn;
    private ExpandableListViewWithFixedHeader mListView;
    private View fixedHeaderView;
    private TopBar mTopBar;

    /**
     * Percentage taken off the price, where 0 means no discount. With 20, totals are multiplied by
     * 80/100 and the top bar subtitle receives (100-20)/10 = 8.0.
     */
    private int mDiscount = 0;
    /**
     * Last balance passed to refreshBalanceView; it is first read from AccountManager when the
     * view is built.
     */
    private double mBalance;
    /**
     * True while the selected sum equals the full unpaid total. It is sent with the result, and
     * cancelAllBuyState resets it when a lecture is removed.
     */
    private boolean mBuyall = false;
    /**
     * Sum of the prices of unpaid lectures with a positive price, in hundredths. It is compared
     * with the selected sum to detect a buy-all selection and is recomputed off the main thread
     * after each cursor reload.
     */
    private int mNeedTotalPrice = 0;
    /**
     * Drives the select-all button label and whether the shown total is struck through in
     * mOnDataChangeListener.
     */
    private boolean isAllSelected = false;

    /**
     * Positions of the groups currently open. The pinned-header code and the scroll offset in
     * prepareGroupView read it instead of asking the list.
     */
    private Set<Integer> expandedGroup = new HashSet<>();
    /**
     * Review ids to preselect after loading; null or empty means select every priced unpaid
     * lecture.
     */
    private List<String> mReviewSelected = null;
    /**
     * Gates preselection; both the first load and refreshLectures check it before calling
     * initSelectAllLecture.
     */
    private boolean mInitSelectAll = true;

    public static final int RESULT_CODE_LECTURES_PAY_SUCCESS = 1;
    public static final int RESULT_CODE_LECTURES_ASK_TO_PAY = 2;

    private final static String SELECTED_CHAPTER_COUNT_STRING = "%1$s 章";
    private static final String SELECTED_PRICE_STRING = "%1$s 元";

    /**
     * Height in pixels of the last laid-out child row. A layout listener in getChildView writes
     * it, and initSelectAllLecture uses it to place the scrolled-to row just under the pinned
     * header.
     */
    private  int childViewHeight;

    /**
     * Redraws the bottom bar from the adapter's selection; the adapter's refreshPrice calls it
     * after every change, and refresh calls it after a reload.
     */
    private OnDataChangeListener mOnDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(TreeMap<String, Integer> selectedLectures, boolean selectAll) {
            int _totalPrice = mAdapter.getSelectedLecturesTotalPrice();
            // Prices are stored in hundredths, so a total of 1250 becomes 12.5 before it is
            // rounded to two places and formatted.
            float price = _totalPrice / 100.f;

            WRLog.timeLine(Log.DEBUG, TAG, "selected lectures total Price :" + price);
            String priceStr = WRUIUtil.regularizePrice(Maths.round2(price));
            String unit;
            // With a discount and a full selection, the undiscounted total is struck through and
            // shown without a unit, while the discount container shows the reduced total.
            // Otherwise the strike flag is cleared and the unit is appended.
            if (mDiscount != 0 && isAllSelected) {
                mPriceTV.setPaintFlags(mPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                unit = "";
            } else {
                mPriceTV.setPaintFlags(mPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                unit = " " + getString(R.string.account_balance_unit);
            }
            // Only the numeric prefix gets the spans: for a priceStr of "12.5" that is the first 4
            // characters.
            mPriceTV.setText(setTextSpan(priceStr + unit, priceStr.length()));
            // The count text works the same way: with 3 lectures selected the text is "3 章" and
            // the span covers 1 character.
            mSelectedCntTV.setText(setTextSpan(String.format(SELECTED_CHAPTER_COUNT_STRING, selectedLectures.size()), String.valueOf(selectedLectures.size()).length()));
            // This only stores mBalance again; nothing about the balance is drawn here.
            refreshBalanceView(mBalance);
        }
    };

    /**
     * Tells the shared check listener whether a clicked box belongs to a group row or a lecture
     * row.
     */
    enum TagType {
        Group,
        Child
    }

    interface OnDataChangeListener {
        void onDataChange(TreeMap<String, Integer> reviewSelected, boolean selectAll);
    }

    /**
     * discount is a percentage and reviewSelected may be null. The book id and author vid are
     * later used to build the adapter's LectureCursor.
     */
    public LectureChapterBuyFragment(Book book, String authorVid, int discount, List<String> reviewSelected) {
        mBook = book;
        mBookId = book.getBookId();
        mUserVid = authorVid;
        mDiscount = discount;
        mReviewSelected = reviewSelected;
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // The top bar divider fades in as the list scrolls. It is fully opaque once the first
            // row has left the top; otherwise its alpha comes from how far the first row's top has
            // moved up, so a top of -12 passes 12 to computeAndSetDividerAlpha.
            View firstVisItemView = absListView.getChildAt(0);
            if (absListView.getFirstVisiblePosition() > 0) {
                mTopBar.setDividerAlpha(255);
            } else if (null != firstVisItemView && absListView.getFirstVisiblePosition() == 0) {
                int firstItemTop = firstVisItemView.getTop();
                int dividerAlpha = -firstItemTop;
                mTopBar.computeAndSetDividerAlpha(dividerAlpha);
            }
        }
    };

    private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Keeps expandedGroup in step with the list, so header and offset code know the
            // expansion state without inspecting views.
            expandedGroup.add(groupPosition);
        }
    };

    private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            // Integer boxing makes this remove the group position as an object, not as a set
            // index.
            expandedGroup.remove(groupPosition);
        }
    };

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
            // Returning true consumes the tap, so tapping a group row does not toggle expansion.
            // The tap is forwarded to the row's checkbox instead, and expansion is left to the
            // arrow.
            groupClick(v);
            return true;
        }
    };

    /**
     * Works for both list group rows and the pinned header, because both inflate the group layout
     * that holds this checkbox id. callOnClick runs mOnCheckClickListener.
     */
    private void groupClick(final View v) {
        WRIndeterminateCheckBox wrIndeterminateCheckBox = v.findViewById(R.id.chapter_buy_item_check_box);
        wrIndeterminateCheckBox.callOnClick();
    }

    /*
     * 监听底部的确认购买按钮
     */
    private View.OnClickListener mPayConfirmBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This is the adapter's live selection map, not a copy, so changing it here changes
            // the selection.
            TreeMap<String, Integer> jsonObject = mAdapter.getSelectedLectures();
            if (jsonObject.size() == 0) {
                Toasts.INSTANCE.s("请至少选择一个章节");
            } else {
                // Disabled to block repeat taps; onLectureBuyDismiss turns it back on.
                mPayConfirmBtn.setEnabled(false);
                int totalPrice = 0;
                List<String> lctSelectedAllLectureIds = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : jsonObject.entrySet()) {
                    lctSelectedAllLectureIds.add(entry.getKey());
                    totalPrice += entry.getValue();
                }
                // The discount is applied to the selected sum: 1000 with mDiscount 20 gives 1000 -
                // 200 = 800. The result is truncated to int when it is passed on.
                float discountedPrice = totalPrice;
                discountedPrice -= totalPrice * mDiscount * 0.01f;
                // If the selected sum matches the full unpaid total, the id list is replaced by
                // every lecture whose paid flag is 0, free lectures included.
                checkIfBuyAll();
                if (mBuyall) {
                    lctSelectedAllLectureIds.clear();
                    lctSelectedAllLectureIds.addAll(mAdapter.getAllUnPaidLecturesIds());
                }
                backToBuyLectures(lctSelectedAllLectureIds, (int) discountedPrice, mBuyall, mDiscount);
            }

        }
    };

    /**
     * Buy-all is decided by equal sums, not by comparing ids. It runs after each addition through
     * addSelectedLecture and again before paying.
     */
    private void checkIfBuyAll() {
        mBuyall = mAdapter.getSelectedLecturesTotalPrice() == mNeedTotalPrice;
        if (mBuyall) {
            transAllBuyState();
        }
    }

    /**
     * Puts the UI in select-all state. With a discount it also shows the reduced full total, so a
     * total of 1000 with discount 20 shows 800.
     */
    private void transAllBuyState() {
        isAllSelected = true;
        mBuyall = true;
        mSelectAllButton.setText(getString(R.string.cancle_select_all_btn));
        if (mDiscount > 0) {
            int total = mAdapter.getNeedAllNeedPrice();
            float discountedTotal = (100 - mDiscount) * total / 100.0f;
            updateDiscountPart(true, discountedTotal);
        }
    }

    /**
     * Hands the selection back under RESULT_CODE_LECTURES_ASK_TO_PAY and leaves the fragment. The
     * map holds the id list, the price in hundredths as an int, the buyall flag, the discount
     * percentage and the author vid.
     */
    private void backToBuyLectures(List<String> lctSelectedAllLectureIds, int totalPrice, boolean buyall, int discount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lectureIds", lctSelectedAllLectureIds);
        params.put("totalPrice", totalPrice);
        params.put("buyall", buyall);
        params.put("discount", discount);
        params.put("authorVid", mUserVid);
        setFragmentResult(RESULT_CODE_LECTURES_ASK_TO_PAY, params);
        popBackStack();
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.book_chapter_buy_fragment, null);

        mTopBar = view.findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.book_chapter_buy_title);
        // The subtitle shows the fraction paid, in tenths: a discount of 20 formats 8.0 into the
        // resource string.
        if (mDiscount != 0) {
            String discount= String.format(getResources().getString(R.string.book_buy_all_chapter_discount), (100-mDiscount)/10.0f);
            mTopBar.setSubTitle(discount);
        }
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        mSelectAllButton = mTopBar.addRightTextButton(R.string.select_all_btn, com.tencent.calvaza.ui.R.id.topbar_chapters_buy_select_all_button);
        mSelectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting all adds each unpaid lecture with a nonzero price. Re-adding an id
                // that is already selected only overwrites its price in the TreeMap, so nothing is
                // counted twice.
                if (!isAllSelected) {
                    isAllSelected = true;
                    mBuyall = true;
                    mSelectAllButton.setText(getString(R.string.cancle_select_all_btn));
                    int total = 0;
                    for (PayLecture value : mAdapter.getAllLectures()) {
                        if (value.getPrice() != 0 && value.getPaid() != 1) {
                            mAdapter.addSelectedLecture(value.getReviewId(), value.getPrice());
                            total += value.getPrice();
                        }
                    }
                    // The reduced total uses the sum of this pass: 1000 with discount 20 gives
                    // 800.
                    if (mDiscount != 0) {
                        float discountedTotal = (100 - mDiscount) * total / 100.0f;
                        updateDiscountPart(true, discountedTotal);
                    }
                    OsslogCollect.logReport(OsslogDefine.LectureList.CLICK_SELECT_ALL);
                } else {
                    // Deselecting hides the discount part and empties the whole selection map.
                    updateDiscountPart(false, 0);
                    isAllSelected = false;
                    mSelectAllButton.setText(getString(R.string.select_all_btn));
                    mAdapter.removeAllSelectedLectures();
                    OsslogCollect.logReport(OsslogDefine.LectureList.CANCEL_SELECTED_ALL);
                }
                // Reloads the cursor and drops the cached groups, so rows and totals are redrawn
                // from the new selection.
                mAdapter.refreshCursor();
                mAdapter.refresh(false);
            }
        });

        mListView = view.findViewById(R.id.chapter_list_view);
        mListView.setOnScrollListener(onScrollListener);
        // The pinned header uses the group row layout, so groupClick and prepareGroupView can
        // treat it like any group row.
        fixedHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.book_chapter_buy_list_group_item, mListView, false);
        mListView.setHeaderView(fixedHeaderView);
        mListView.setOnGroupExpandListener(onGroupExpandListener);
        mListView.setOnGroupCollapseListener(onGroupCollapseListener);
        mListView.setOnGroupClickListener(groupClickListener);
        // The default indicator is hidden because each group row draws and handles its own arrow
        // in prepareGroupView.
        mListView.setGroupIndicator(null);

        mAdapter = new LectureExpandableAdapter(getActivity(), mBookId, mUserVid, mOnDataChangeListener);

        mListView.setAdapter(mAdapter);
        mBottomBar = view.findViewById(R.id.rl_buy_all_discount_container);

        mBottomBar.onlyShowTopDivider(0, 0, 1, androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator_lighten));
        mDisCountContainer = view.findViewById(R.id.buy_all_chapter_discount_container);
        mDisCountTv = view.findViewById(R.id.buy_all_chapter_discount);
        mSelectedCntTV = view.findViewById(R.id.chapter_selected_count_tv);
        mPriceTV = view.findViewById(R.id.chapter_seleted_price_all);
        mPriceTV.setLineThroughEnabled(false);
        // The balance is read once here; after that only refreshBalanceView updates it.
        mBalance = AccountManager.getInstance().getBalance();
        refreshBalanceView(mBalance);
        mPayConfirmBtn = (Button) view.findViewById(R.id.chapter_buy_confirm);
        mPayConfirmBtn.setOnClickListener(mPayConfirmBtnOnClickListener);

        // Reloading the cursor and summing the total run on the background scheduler, and only the
        // lecture count is passed to the main thread. mNeedTotalPrice is written on the background
        // thread and read later from click handlers.
        Observable.just(null).subscribeOn(WRSchedulers.background()).map(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                mAdapter.refreshCursor();
                mNeedTotalPrice = mAdapter.getNeedAllNeedPrice();
                return mAdapter.getLectureCount();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // Runs after onNext for this single-item source, so preselection has already
                // happened before later cursor updates are subscribed.
                refreshLectures();
            }

            @Override
            public void onError(Throwable e) {
                // A failed first load only shows a toast and logs; refreshLectures is not
                // subscribed in that case.
                Toasts.INSTANCE.s("获取失败");
                WRLog.log(Log.ERROR, TAG, "Error while init local Lecture Datas : " + e);
            }

            @Override
            public void onNext(Integer count) {
                // An empty book skips preselection and leaves the list empty.
                if (count > 0) {
                    if (mInitSelectAll) {
                        initSelectAllLecture(mReviewSelected);
                    }
                    mAdapter.refresh(false);
                }
            }
        });

        return view;
    }

    /**
     * Preselects lectures on load. For an explicit id list it also expands the group of the first
     * match and scrolls to it.
     */
    private void initSelectAllLecture(List<String> lectureReviewIds) {
        // A null or empty id list means select every priced unpaid lecture and enter select-all
        // state.
        boolean selectAll = lectureReviewIds == null || lectureReviewIds.size() == 0;
        if (selectAll) {
            isAllSelected = true;
            mBuyall = true;
            mSelectAllButton.setText(getString(R.string.cancle_select_all_btn));
        }

        int total = 0;
        int index = 0;
        int selectedIndex = 0;
        // index counts every lecture, free and paid ones too, so it is a cursor position.
        // selectedIndex ends up as the first matching position above zero: a match at 0 leaves it
        // at 0, and the next match replaces it.
        for (PayLecture value : mAdapter.getAllLectures()) {
            if (value.getPrice() != 0 && value.getPaid() != 1) {
                if (selectAll || canReviewAdded(value.getReviewId(), lectureReviewIds)) {
                    mAdapter.addSelectedLecture(value.getReviewId(), value.getPrice());
                    total += value.getPrice();
                    if (selectedIndex == 0) {
                        selectedIndex = index;
                    }
                }
            }
            index++;
        }

        // With mDiscount 25 and a total of 400, the discount part shows 300 hundredths.
        if (mDiscount != 0) {
            float discountedTotal = (100 - mDiscount) * total / 100.0f;
            updateDiscountPart(true, discountedTotal);
        }

        mAdapter.refresh(false);
        // Scrolling happens only for an explicit id list with a match past position 0 that lies
        // inside the lecture list.
        if (!selectAll && mAdapter.getSelectedLectures().size() > 0 && selectedIndex > 0 && selectedIndex < mAdapter.getAllLectures().size()) {
            final int finalSelectedIndex = selectedIndex;
            // Maps the cursor position to a group with getGroupIdx before the group is expanded
            // without animation.
            final int groupPosition = mAdapter.getGroupIdx(finalSelectedIndex);
            mListView.expandGroup(groupPosition, false);
            // Posted so it runs after the list lays out the expanded group. The offset puts the
            // row just below the pinned header: a header of 120 and a row of 96 give 24.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int offset = fixedHeaderView.getHeight() - childViewHeight;
                    mListView.smoothScrollToPositionFromTop(groupPosition + finalSelectedIndex, offset, 0);
                }
            });
        }
    }

    /**
     * discountedPrice is in hundredths, so 800 becomes 8 before rounding and formatting. When the
     * part is hidden, the value is ignored.
     */
    private void updateDiscountPart(boolean visible, float discountedPrice) {
        if (visible) {
            mDisCountContainer.setVisibility(View.VISIBLE);
            float price = discountedPrice / 100.0f;
            String priceStr = WRUIUtil.regularizePrice(Maths.round2(price));
            mDisCountTv.setText(priceStr);
        } else {
            mDisCountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search with equals, so the order of ids in the list does not matter and a null id in
     * the list would throw.
     */
    private boolean canReviewAdded(String reviewId, List<String> lectureReviewIds) {
        for (String id : lectureReviewIds) {
            if (id.equals(reviewId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each emission of the cursor's update observable reloads the cursor and, if it has lectures,
     * recomputes the unpaid total. The handler then repeats preselection when mInitSelectAll is
     * set and redraws the list and totals. A count of 0 leaves the list untouched, and errors are
     * only logged.
     */
    private void refreshLectures() {
        bindObservable(
                mAdapter.getUpdateObservable().map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        mAdapter.refreshCursor();
                        if (mAdapter.getLectureCount() > 0) {
                            mNeedTotalPrice = mAdapter.getNeedAllNeedPrice();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (mInitSelectAll) {
                                initSelectAllLecture(mReviewSelected);
                            }
                            mAdapter.refresh(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WRLog.log(Log.ERROR, TAG, "Exception on updating lecture:" + throwable.toString());
                    }
                });
    }

    @Override
    public void onLectureBuyDismiss() {
        // Pairs with the confirm click, which disabled the button before handing the selection
        // back.
        mPayConfirmBtn.setEnabled(true);
    }

    @Override
    public void onBuyLecture(boolean success) {
    }

    @Override
    public void onBuyLectures(final Review chapter, List<String> chapterUids) {
    }

    /**
     * Only keeps the value; the bottom bar does not display it.
     */
    @Override
    public void refreshBalanceView(double balance) {
        mBalance = balance;
    }

    @Override
    public void onRefreshBalanceFail(Throwable e) {

    }

    @Override
    public int refreshData() {
        refreshAccountBalance();
        return 0;
    }

    @Override
    public void render(int state) {
    }

    /**
     * Releases the LectureCursor owned by the adapter, and clears mAdapter so a second destroy
     * skips the close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.close();
            mAdapter = null;
        }
    }

    /**
     * Leaves select-all state; removeSelectedLectures calls it when any lecture is removed while
     * mBuyall is set. The price argument is ignored because visible is false.
     */
    private void cancelAllBuyState() {
        isAllSelected = false;
        mBuyall = false;
        mSelectAllButton.setText(getString(R.string.select_all_btn));
        updateDiscountPart(false, mDiscount);
    }

    /**
     * Styles the first priceLength characters with the WECHAT_NUMBER typeface span and a second
     * span built from 22 and 1 for this context, leaving the unit unstyled.
     * SPAN_EXCLUSIVE_INCLUSIVE extends the styling to text inserted at its end.
     */
    private SpannableStringBuilder setTextSpan(String text, int priceLength) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        Typeface tf = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER);
        spannableString.setSpan(new b_2("WeChatNumber", tf), 0, priceLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new e_2(com.qmuiteam.qmui.util.e_2.c(getContext(), 22), com.qmuiteam.qmui.util.e_2.a(getContext(), 1), null), 0, priceLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Splits the cursor into groups of GROUP_SIZE lectures, caches each group's list the first
     * time it is asked for, and owns the selection map from review id to price.
     */
    private class LectureExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListViewWithFixedHeader.ExpandableListViewHeaderAdapter {
        public static final int GROUP_SIZE = 10;
        private static final String FREE_TEXT = "免费";
        private static final String BOUGHT_TEXT = "已购";
        private static final String PRICE_TEXT = "%1$s元";
        private static final String GROUP_TITLE_TEXT = "第%1$s-%2$s章";
        private static final String CHILD_TITLE_TEXT = "第%1$s章 %2$s";
        /**
         * Cache of group lists keyed by group position. refresh clears it, so after a cursor
         * reload the cached lists stay stale until refresh runs.
         */
        private SparseArray<List<PayLecture>> mGroupDatas;
        /**
         * Maps the review id of each selected lecture to its price in hundredths. The TreeMap
         * keeps the ids unique and sorted, so the result list is in id order.
         */
        private TreeMap<String, Integer> mSelectedLectureIds;
        private Context mContext;
        private LectureCursor mCursor;
        /**
         * Count used by the group math; only getLectureCount and refresh update it from the
         * cursor.
         */
        private int mLectureCnt = 0;
        private OnDataChangeListener mOnDataChangeListener;

        /**
         * Shared by lecture checkboxes, priced lecture rows and, through groupClick, group rows
         * and the pinned header. A row view is resolved to its checkbox first.
         */
        private View.OnClickListener mOnCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WRIndeterminateCheckBox checkBox;
                if (view instanceof WRIndeterminateCheckBox) {
                    checkBox = (WRIndeterminateCheckBox) view;
                } else {
                    checkBox = view.findViewById(R.id.chapter_buy_item_check_box);
                }

                // states: 1 checked, 2 indeterminate, 3 unchecked
                int curState = checkBox.getState();
                // Checked goes to unchecked, and any other state, indeterminate included, goes to
                // checked, so tapping a partly selected group selects all of it.
                int targetState = curState == 1 ? 3 : 1;
                checkBox.setState(targetState);

                // The tag set in getChildView or prepareGroupView tells which row the box is on,
                // since recycled views move between positions.
                CheckBoxTag tag = (CheckBoxTag) checkBox.getTag();
                boolean uiTargetState = targetState == 1 ? true : false;

                // Group toggles skip paid and free lectures, whose rows hide the box.
                if (tag.tagType == TagType.Group) {
                    final int groupPosition = tag.groupPos;
                    List<PayLecture> groupData = getGroup(groupPosition);
                    if (groupData != null) {
                        for (PayLecture rc : groupData) {
                            if (rc.getPaid() == 1 || rc.getPrice() == 0) {
                                continue;
                            }
                            if (uiTargetState) {
                                addSelectedLecture(rc.getReviewId(), rc.getPrice());
                            } else {
                                removeSelectedLectures(rc.getReviewId());
                            }
                        }
                    }
                    // Redraws so the group's tri-state box and its child boxes reflect the change.
                    notifyDataSetChanged();
                } else {
                    final int groupPosition = tag.groupPos;
                    final int childPos = tag.childPos;
                    PayLecture rc = getChild(groupPosition, childPos);
                    if (rc != null) {
                        // Only acts when the map disagrees with the target state, so a repeated
                        // add or remove does nothing.
                        boolean isChecked = mSelectedLectureIds.get(rc.getReviewId()) != null;
                        if (!isChecked && uiTargetState) {
                            addSelectedLecture(rc.getReviewId(), rc.getPrice());
                        } else if (isChecked && !uiTargetState) {
                            removeSelectedLectures(rc.getReviewId());
                        }
                    }
                    notifyDataSetChanged();
                }
                // Pushes the new count and total to the bottom bar.
                mAdapter.refreshPrice(false);
            }
        };

        /**
         * Mutable, so the tag of a recycled view can be updated in place instead of being
         * reallocated.
         */
        private class CheckBoxTag {
            public TagType tagType;
            public int groupPos;
            public int childPos;

            public CheckBoxTag(TagType tagType, int groupPos, int childPos) {
                this.tagType = tagType;
                this.groupPos = groupPos;
                this.childPos = childPos;
            }
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.book_chapter_buy_list_child_item, parent, false);
            }
            // Global lecture position: group 2, child 3 is position 23, titled as chapter 24.
            int index = groupPosition * GROUP_SIZE + childPosition;
            TextView chapName = convertView.findViewById(R.id.chapter_name);
            chapName.setText(String.format(CHILD_TITLE_TEXT, index + 1, getItemTitle(index)));
            TextView chapTip = convertView.findViewById(R.id.chapter_tip);
            PayLecture rc = getChild(groupPosition, childPosition);
            int price = rc != null ? rc.getPrice() : 0;

            final WRIndeterminateCheckBox checkBox = (WRIndeterminateCheckBox) convertView.findViewById(R.id.chapter_buy_item_check_box);

            // The box shows as checked only if the lecture's id is in the selection map.
            boolean targetState = rc != null && mSelectedLectureIds.get(rc.getReviewId()) != null;
            checkBox.setState(targetState ? 1 : 3);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(mOnCheckClickListener);
            if (checkBox.getTag() != null) {
                CheckBoxTag tag = (CheckBoxTag) checkBox.getTag();
                tag.tagType = TagType.Child;
                tag.groupPos = groupPosition;
                tag.childPos = childPosition;
            } else {
                checkBox.setTag(new CheckBoxTag(TagType.Child, groupPosition, childPosition));
            }

            // Free and bought lectures hide the box but keep its space with INVISIBLE, and their
            // row clicks are cleared. Priced unpaid rows show their price, and the whole row
            // toggles the box.
            if (rc != null && rc.getPrice() == 0) {
                chapTip.setText(FREE_TEXT);
                checkBox.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
            } else if (rc != null && rc.getPaid() == 1) {
                chapTip.setText(BOUGHT_TEXT);
                checkBox.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
            } else {
                // A price of 199 shows as 1.99 followed by the unit.
                float realPrice = price / 100.f;
                String priceStr = WRUIUtil.regularizePrice(Maths.round2(realPrice));
                chapTip.setText(priceStr + getString(R.string.account_balance_unit));
                checkBox.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(mOnCheckClickListener);
            }

            // A listener is added on every bind and keeps childViewHeight at the latest row
            // height.
            convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    childViewHeight = bottom - top;
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public int isHeaderViewExpanded(int groupPosition) {
            return expandedGroup.contains(groupPosition) ? 1 : 0;
        }

        @Override
        public void configureHeader(View view, int groupPosition, int childPosition) {
            boolean isExpand = expandedGroup.contains(groupPosition);
            prepareGroupView(view, groupPosition, isExpand, true);
        }

        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            final int childCount = getChildrenCount(groupPosition);
            // 2: pushed up, 0: gone, 1: visible
            if (childPosition == childCount - 1) {
                return 2;
            } else if (childPosition == -1
                    && !mListView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void headerViewClick(View view, int groupPosition) {
            LectureChapterBuyFragment.this.groupClick(view);
        }

        /**
         * Reads every cursor row into a new list on each call, so each call costs a full pass over
         * the cursor.
         */
        public List<PayLecture> getAllLectures() {
            List<PayLecture> data = new ArrayList<>();
            int lectureCount = mCursor.getCount();
            for (int i = 0; i < lectureCount; i++) {
                PayLecture lecture = mCursor.getItem(i);
                data.add(lecture);
            }
            return data;
        }

        /**
         * Selects by paid flag 0 only, without checking price.
         */
        public List<String> getAllUnPaidLecturesIds() {
            List<PayLecture> payLectures = getAllLectures();
            List<String> unPaidLectureIds = new ArrayList<>();
            for (PayLecture lecture : payLectures) {
                if (lecture.getPaid() == 0) {
                    unPaidLectureIds.add(lecture.getReviewId());
                }
            }
            return unPaidLectureIds;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.book_chapter_buy_list_group_item, parent, false);
            }
            prepareGroupView(convertView, groupPosition, isExpanded, false);
            return convertView;
        }

        /**
         * Shared by list group rows and the pinned header. It fills the arrow, the range title,
         * the price tip and a tri-state checkbox from the group's lectures and the current
         * selection.
         */
        private void prepareGroupView(View convertView, final int groupPosition, boolean isExpand, final boolean isFixedHeader) {
            ImageView arrow = convertView.findViewById(R.id.chapter_group_item_arrow);
            arrow.setVisibility(View.VISIBLE);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListView.isGroupExpanded(groupPosition)) {
                        // Collapsing keeps the view steady. From the pinned header it jumps to the
                        // group row at the top; from a list row it restores the first visible
                        // position with its current top.
                        View view = mListView.getChildAt(0);
                        mListView.collapseGroup(groupPosition);
                        if (isFixedHeader) {
                            mListView.setSelectionFromTop(groupPosition, 0);
                        } else {
                            mListView.setSelectionFromTop(mListView.getFirstVisiblePosition(), view.getTop());
                        }
                    } else {
                        // Expanding scrolls the group to the top. The flat position adds
                        // GROUP_SIZE for each open group before it: with groups 0 and 2 open,
                        // expanding group 3 targets 3 + 20 = 23.
                        mListView.expandGroup(groupPosition, false);
                        int offset = 0;
                        for (Integer integer : expandedGroup) {
                            if(integer < groupPosition){
                                offset += GROUP_SIZE;
                            }
                        }
                        mListView.smoothScrollToPositionFromTop( groupPosition + offset,0, 200);
                    }
                }
            });

            // An open group turns the arrow 90 degrees and nudges it by the dimension offsets; a
            // closed group resets both.
            if (isExpand) {
                arrow.setRotation(90);
                arrow.setTranslationY(getResources().getDimensionPixelSize(R.dimen.book_chapter_buy_list_item_arrow_translateY));
                arrow.setTranslationX(getResources().getDimensionPixelSize(R.dimen.book_chapter_buy_list_item_arrow_translateX));
            } else {
                arrow.setRotation(0);
                arrow.setTranslationY(0);
                arrow.setTranslationX(0);
            }

            // show group name
            int start = groupPosition * GROUP_SIZE + 1;
            int end = start + this.getChildrenCount(groupPosition) - 1;
            TextView chapterName = ((TextView) convertView.findViewById(R.id.chapter_name));
            chapterName.setText(String.format(GROUP_TITLE_TEXT, start,
                    end));

            // Set Tip
            TextView chapterTip = ((TextView) convertView.findViewById(R.id.chapters_tip));
            chapterTip.setVisibility(View.VISIBLE);
            List<PayLecture> groupData = getGroup(groupPosition);
            int totalPrice = 0;
            int paidChapter = 0;
            boolean allFree = true;

            if (groupData != null) {
                // paidChapter counts bought or free lectures, allFree stays true only while every
                // price is 0, and totalPrice adds the prices of lectures whose paid flag is 0.
                for (PayLecture data : groupData) {
                    if (data == null) {
                        continue;
                    }
                    if (data.getPaid() == 1 || data.getPrice() == 0) {
                        paidChapter++;
                    }
                    if (allFree && data.getPrice() != 0) {
                        allFree = false;
                    }
                    if (data.getPaid() == 0) {
                        totalPrice += data.getPrice();
                    }
                }
            }

            float realPrice = totalPrice / 100.f;
            String priceStr = WRUIUtil.regularizePrice(Maths.round2(realPrice));
            chapterTip.setText(priceStr + getString(R.string.account_balance_unit));

            WRIndeterminateCheckBox checkBox = convertView.findViewById(R.id.chapter_buy_item_check_box);
            checkBox.setOnClickListener(mOnCheckClickListener);

            // Scans only priced unpaid lectures and stops early once both kinds are seen. The
            // state is 2 when mixed and 1 when all are selected; otherwise it is 3, which includes
            // groups with nothing selectable.
            boolean hasUnchecked = false;
            boolean hasChecked = false;
            if (groupData != null && groupData.size() > 0) {
                for (int idx = 0; idx < groupData.size(); idx++) {
                    PayLecture rc = groupData.get(idx);
                    if (rc.getPrice() == 0 || rc.getPaid() == 1) {
                        continue;
                    }
                    if (mSelectedLectureIds.containsKey(rc.getReviewId())) {
                        hasChecked = true;
                    } else {
                        hasUnchecked = true;
                    }
                    if (hasChecked && hasUnchecked) {
                        //当有选中和未选中都存在的时候，直接退出循环
                        break;
                    }
                }
            }
            if (hasChecked && hasUnchecked) {
                checkBox.setState(2);
            } else if (hasChecked) {
                checkBox.setState(1);
            } else {
                checkBox.setState(3);
            }

            // The tag is reused with childPos 0 because group boxes have no child position.
            if (checkBox.getTag() != null) {
                CheckBoxTag tag = (CheckBoxTag) checkBox.getTag();
                tag.tagType = TagType.Group;
                tag.groupPos = groupPosition;
                tag.childPos = 0;
            } else {
                checkBox.setTag(new CheckBoxTag(TagType.Group, groupPosition, 0));
            }

            // A zero unpaid total hides the box and shows free when every price is 0, or bought
            // otherwise. A group where every lecture is bought or free also hides it.
            if (totalPrice == 0) {
                chapterTip.setText(allFree ? FREE_TEXT : BOUGHT_TEXT);
                checkBox.setVisibility(View.INVISIBLE);
            } else if (paidChapter == groupData.size()) {
                chapterTip.setText(BOUGHT_TEXT);
                checkBox.setVisibility(View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Creates the LectureCursor here; no rows are counted until refreshCursor and
         * getLectureCount run.
         */
        public LectureExpandableAdapter(Context context, String bookId, String authorVid, OnDataChangeListener listener) {
            super();
            mGroupDatas = new SparseArray<>();
            mContext = context;
            mSelectedLectureIds = new TreeMap<>();
            mCursor = new LectureCursor(bookId, authorVid);
            mOnDataChangeListener = listener;
        }

        public Observable<Boolean> getUpdateObservable() {
            return mCursor.update();
        }

        public void refreshCursor() {
            mCursor.refreshCursor();
        }

        @Override
        public PayLecture getChild(int groupPosition, int childPosition) {
            List<PayLecture> groupData = getGroup(groupPosition);
            if (childPosition < 0 || childPosition >= groupData.size())
                return null;
            return groupData.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public List<PayLecture> getGroup(int groupPosition) {
            // Builds and caches the slice from g*10 up to min((g+1)*10, mLectureCnt): with 23
            // lectures, group 2 reads positions 20 to 22. Null cursor items are skipped, so a
            // group may hold fewer entries than getChildrenCount reports.
            List<PayLecture> tmp = mGroupDatas.get(groupPosition);
            if (tmp == null) {
                tmp = new ArrayList<PayLecture>();
                int total = (groupPosition + 1) * GROUP_SIZE;
                if (total >= mLectureCnt) {
                    total = mLectureCnt;
                }

                for (int i = groupPosition * GROUP_SIZE; i < total; ++i) {
                    PayLecture rc = mCursor.getItem(i);
                    if (rc != null) {
                        tmp.add(rc);
                    }
                }
                mGroupDatas.put(groupPosition, tmp);
            }
            return tmp;
        }

        /**
         * An empty title is used when the cursor has no item at that position.
         */
        private String getItemTitle(int position) {
            if (mCursor.getItem(position) != null) {
                return mCursor.getItem(position).getTitle();
            }
            return "";
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            int remainder = mLectureCnt % GROUP_SIZE;
            int group = mLectureCnt / GROUP_SIZE;
            return remainder != 0 ? group + 1 : group;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition < getGroupCount() - 1) {
                return 10;
            } else {
                return mLectureCnt - groupPosition * GROUP_SIZE;
            }
        }

        /**
         * Computes (chapterIdx - 1) / GROUP_SIZE and returns 0 for inputs of zero or below: 15
         * gives 1 and 10 gives 0.
         */
        public int getGroupIdx(int chapterIdx) {
            if (chapterIdx > 0) {
                return (chapterIdx - 1) / GROUP_SIZE;
            }
            return 0;
        }

        /**
         * Also sets mLectureCnt, which all the group math reads, so it runs after refreshCursor
         * and before the list is drawn.
         */
        public int getLectureCount() {
            mLectureCnt = mCursor.getCount();
            return mLectureCnt;
        }

        /**
         * Counts only unpaid lectures with a positive price, so the result is 0 when everything is
         * free or bought.
         */
        public int getNeedAllNeedPrice() {
            List<PayLecture> reviews = mAdapter.getAllLectures();
            int total = 0;
            for (PayLecture review : reviews) {
                if (review != null && review.getPaid() == 0) {
                    if (review.getPrice() > 0) {
                        total = total + review.getPrice();
                    }
                }
            }
            return total;
        }

        /**
         * Drops the group cache and re-reads the count, then reports the selection. selectAll is
         * only passed through, and the listener does not read it.
         */
        public void refresh(boolean selectAll) {
            notifyDataSetChanged();
            mLectureCnt = mCursor.getCount();
            mGroupDatas.clear();
            refreshPrice(selectAll);
        }

        public void refreshPrice(boolean selectAll) {
            mOnDataChangeListener.onDataChange(mSelectedLectureIds, selectAll);
        }

        public void close() {
            mCursor.close();
        }

        /**
         * Puts or overwrites the price and enables pay, then checks whether the sum now equals the
         * full unpaid total, which may switch the UI to select-all state.
         */
        private void addSelectedLecture(String reviewId, int lecturePrice) {
            WRLog.log(Log.DEBUG, TAG, "addSelectedChapterUid:" + reviewId + ", and price"
                    + lecturePrice);
            mSelectedLectureIds.put(reviewId, lecturePrice);
            if (mAdapter.getSelectedLectures().size() > 0) {
                mPayConfirmBtn.setEnabled(true);
            }
            checkIfBuyAll();
        }

        /**
         * Any removal drops buy-all state, and pay is disabled once the map is empty.
         */
        private void removeSelectedLectures(String... reviewIds) {
            for (String reviewId : reviewIds) {
                mSelectedLectureIds.remove(reviewId);
            }
            if (mAdapter.getSelectedLectures().size() <= 0) {
                mPayConfirmBtn.setEnabled(false);
            }
            if (mBuyall) {
                cancelAllBuyState();
            }

        }

        /**
         * Empties the selection and disables pay without calling checkIfBuyAll or
         * cancelAllBuyState.
         */
        private void removeAllSelectedLectures() {
            mSelectedLectureIds.clear();
            mPayConfirmBtn.setEnabled(false);
        }

        /**
         * Sums the stored prices, in hundredths; the result is 0 for an empty selection.
         */
        public int getSelectedLecturesTotalPrice() {
            int total = 0;
            for (Map.Entry<String, Integer> entry : mSelectedLectureIds.entrySet()) {
                total += entry.getValue();
            }
            return total;
        }

        /**
         * Returns the live map itself, not a copy.
         */
        public TreeMap<String, Integer> getSelectedLectures() {
            return mSelectedLectureIds;
        }

    }

    @Override
    public void subscribeObserver(CompositeSubscription compositeSubscription) {
        OsslogCollect.logClickStream("1012");
    }

    @Override
    public void unsubscribeObserver() {
    }
}
