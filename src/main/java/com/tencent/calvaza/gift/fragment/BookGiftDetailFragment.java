/*
 * Shows one book gift, found by its gift id: the book card, a refund row, the receiver rows,
 * status tips, a send bar and share buttons. The base class calls subscribe, which starts
 * loadData. loadData fetches the gift detail in the background and stores it in presentDetail. It
 * fetches the book over the network only while mBook is still null, then calls render on the
 * fragment's scheduler when key counts changed. render fills the receiver rows and calls
 * renderTopbar, renderBottomTips, onCreateShare and renderSendButton, which all read the shared
 * presentDetail and mBook, so both must be set first. Leaving through the back button or back key
 * marks the gift history as read in the background.
 */
package com.tencent.calvaza.gift.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.base.Optional;
import com.qmuiteam.qmui.c.g;
import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.BookEntrance;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom;
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureShareToWXTarget;
import com.tencent.calvaza.gift.FeatureShareGiftToMiniProgram;
import com.tencent.calvaza.gift.model.BookGiftFrom;
import com.tencent.calvaza.gift.model.EventType;
import com.tencent.calvaza.gift.model.GiftService;
import com.tencent.calvaza.gift.view.BookGiftBookInfoView;
import com.tencent.calvaza.lecture.fragment.BookLectureFragment;
import com.tencent.calvaza.lecture.fragment.BookLectureFrom;
import com.tencent.calvaza.lecture.fragment.LectureConstructorData;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.PresentDetail;
import com.tencent.calvaza.model.domain.PresentReceiveInfo;
import com.tencent.calvaza.model.domain.PresentStatus;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.pay.view.BookPresentView;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.ui.AntiTrembleClickListener;
import com.tencent.calvaza.ui.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.WRButton;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.util.DateUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.imgloader.AvatarTarget;
import com.tencent.calvaza.util.imgloader.WRImgLoader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.wxapi.WXEntryActivity;

import java.util.Date;
import java.util.List;

import moai.core.utilities.Maths;
import moai.core.utilities.string.StringExtention;
import moai.feature.Features;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import com.tencent.calvaza.fragment.base.TransitionType;

/**
 * Fragment for a single gift. presentDetail and mBook are filled by initDataSource, the
 * two-argument constructor or loadData, and every render helper reads them.
 */
public class BookGiftDetailFragment extends CalvaZaFragment {
    String TAG = "BookGiftDetailFragment";
    Book mBook;

    EmptyView mEmptyView;
    String mGiftId;
    /**
     * Stays null until initDataSource finds a local copy or loadData receives one; render shows
     * only the loading state while this or mBook is null.
     */
    PresentDetail presentDetail;

    TopBar mTopBar;
    private BookGiftBookInfoView mBookInfoView;
    private TextView mReceiverCountTextView;
    private LinearLayout mReceiverList;
    /**
     * Pixel offsets read from dimension resources in onCreateView; the scroll listener passes them
     * with the scroll position to the top bar to compute divider and shadow alpha.
     */
    int mTopbarAlphaTargetOffset;
    int mTopbarAlphaBeginOffset;

    QMUIObservableScrollView mScrollView;
    private LinearLayout mGiftBottomBar;
    private FrameLayout mBookBuyGiftHeader;
    private TextView mGiftFreeEventEndTips;
    private TextView mGiftDetailNoBodyReceiveTv;
    private TextView mGiftDetailBottomTips;
    private View mRootView;

    /**
     * mBook stays null with this constructor, so loadData fetches the book from the network once
     * the gift detail arrives.
     */
    public BookGiftDetailFragment(String giftId) {
        super(false);
        this.mGiftId = giftId;
    }

    public BookGiftDetailFragment(String giftId, String bookId) {
        super(false);
        this.mGiftId = giftId;
        // Local database lookup; if it yields null, loadData falls back to the network fetch just
        // as with the one-argument constructor.
        this.mBook = WRKotlinService.of(BookService.class).getBookInfoFromDB(bookId);

    }

    /**
     * Inflates the layout, caches the views and wires the back button and scroll listener; no gift
     * data is drawn here, render does that later.
     */
    protected View onCreateView() {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.book_gift_detail_fragment, null, false);
        this.mTopBar = (TopBar) this.mRootView.findViewById(R.id.topbar);
        this.mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marking the gift read before popping keeps the history entry updated when the
                // page is left by the top-bar back button, matching onKeyDown and onBackPressed.
                BookGiftDetailFragment.this.makeGiftRead(BookGiftDetailFragment.this.mGiftId);
                BookGiftDetailFragment.this.popBackStack();
            }
        });
        // If presentDetail is not yet loaded, this sets the generic gift title; render calls
        // renderTopbar again once data exists.
        renderTopbar();

        this.mScrollView = (QMUIObservableScrollView) this.mRootView.findViewById(R.id.gift_scrollview);
        this.mEmptyView = (EmptyView) this.mRootView.findViewById(R.id.gift_detail_loading_view);

        this.mGiftBottomBar = (LinearLayout) this.mRootView.findViewById(R.id.gift_detail_bottom_bar);

        this.mGiftDetailNoBodyReceiveTv = (TextView) this.mRootView.findViewById(R.id.gift_detail_no_body_receive);
        this.mBookInfoView = (BookGiftBookInfoView) this.mRootView.findViewById(R.id.gift_header);
        this.mBookInfoView.hideAddContainer();
        this.mBookInfoView.adjustEditText();
        this.mBookBuyGiftHeader = (FrameLayout) this.mRootView.findViewById(R.id.book_buy_gift_header);

        this.mReceiverCountTextView = (TextView) this.mRootView.findViewById(R.id.receiver_count);

        this.mReceiverList = (LinearLayout) this.mRootView.findViewById(R.id.receiver_list);
        this.mGiftFreeEventEndTips = (TextView) this.mRootView.findViewById(R.id.gift_free_event_end_tips);

        this.mGiftDetailBottomTips = (TextView) this.mRootView.findViewById(R.id.gift_detail_bottom_tips);

        this.mTopbarAlphaBeginOffset =
                getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        this.mTopbarAlphaTargetOffset =
                getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_target_offset);
        // Only the vertical position t is used, so the top bar divider and shadow fade in as the
        // page scrolls down between the two offsets.
        this.mScrollView.addOnScrollChangedListener(new QMUIObservableScrollView.a_2() {
            public void onScrollChanged(QMUIObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                BookGiftDetailFragment.this.mTopBar.computeAndSetDividerAndShadowAlpha(t,
                        BookGiftDetailFragment.this.mTopbarAlphaBeginOffset, BookGiftDetailFragment.this.mTopbarAlphaTargetOffset);
            }
        });
        return this.mRootView;
    }

    /**
     * Chooses the title from PresentStatusType: for example a gift with event type 2 maps to ZYDY
     * and gets the win-win title, while UNKNOW or a null presentDetail gets the generic detail
     * title.
     */
    private void renderTopbar() {
        if (presentDetail != null) {
            PresentStatusType presentStatusType = PresentStatusType.fromPresentStatus(presentDetail.getGift());
            switch (presentStatusType) {
                case ZYDY:
                    this.mTopBar.setTitle(R.string.gift_winwin);
                    return;
                case MYZY:
                    this.mTopBar.setTitle(R.string.gift_buy_win);
                    return;
                case FREE_GIFT:
                    this.mTopBar.setTitle(R.string.promote_free);
                    return;
                default:
                    this.mTopBar.setTitle(R.string.gift_detail_title);
                    return;
            }
        }
        this.mTopBar.setTitle(R.string.gift_detail_title);
    }

    /**
     * Synchronous database read; when no cached detail exists presentDetail stays null, which
     * later forces loadData to set needRender.
     */
    public void initDataSource() {
        presentDetail = WRKotlinService.of(GiftService.class).getGiftDetailFromDB(mGiftId);
    }

    /**
     * With true, every content view is hidden behind the empty view. With false they are shown and
     * renderBottomTips decides the tip text, so presentDetail must be non-null then; render
     * guarantees this before calling it.
     */
    protected void showLoading(Boolean isLoading) {
        if (isLoading) {
            mEmptyView.show();
            this.mRootView.findViewById(R.id.gift_detail_wrapper).setVisibility(View.GONE);
            this.mBookInfoView.setVisibility(View.GONE);
            this.mGiftDetailBottomTips.setVisibility(View.GONE);
            this.mGiftBottomBar.setVisibility(View.GONE);
            return;
        }
        this.mEmptyView.hide();
        this.mRootView.findViewById(R.id.gift_detail_wrapper).setVisibility(View.VISIBLE);
        this.mBookInfoView.setVisibility(View.VISIBLE);
        // Runs before the margin check below so that check reads the tip visibility just decided.
        renderBottomTips();
        this.mGiftBottomBar.setVisibility(View.VISIBLE);
        // When neither tip is shown, the wrapper's top margin is dropped by replacing its layout
        // params with width MATCH_PARENT (-1) and height WRAP_CONTENT (-2).
        if (this.mGiftDetailBottomTips.getVisibility() == View.GONE && this.mGiftFreeEventEndTips.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = 0;
            this.mRootView.findViewById(R.id.gift_detail_wrapper).setLayoutParams(params);
        }
    }

    /**
     * Shows the message with a retry button through the empty view, then hides the content views
     * through showLoading(true).
     */
    final void showEmptyView(String message, String retryMessage, View.OnClickListener retryOnClickListener) {
        mEmptyView.show(false, message, null, retryMessage, retryOnClickListener);
        showLoading(true);
    }

    /**
     * Reuses the receiver row layout for a refund entry: an announce icon as the background with
     * no image, the refund label plus the amount after Maths.round2 and a "书币" suffix, and the
     * refund time. render adds it before the receivers, so it sits at the top of the list.
     */
    private void addRepayItemView(double worth, Date dateString) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.book_gift_detail_receiver_view,
                this.mReceiverList, false);
        ImageView userAvatar = (ImageView) itemView.findViewById(R.id.receiver_avatar);
        TextView userName = (TextView) itemView.findViewById(R.id.receiver_name);
        TextView comment = (TextView) itemView.findViewById(R.id.receiver_time);
        userAvatar.setBackground(androidx.core.content.a_2.getDrawable(getContext(), R.drawable.icon_announce));
        userAvatar.setImageDrawable(null);
        userName.setText(getString(R.string.gift_refund) + String.valueOf(Maths.round2(worth)) + "书币");
        comment.setText(DateUtil.getReadableFormat(dateString));
        this.mReceiverList.addView(itemView);
    }

    /**
     * Draws the whole page from presentDetail and mBook; loadData calls it only when the loaded
     * data changed, and it clears and rebuilds the receiver list each time.
     */
    public void render(int reason) {
        // Both values are needed by the card and by every helper below; until both exist only the
        // loading state is shown.
        if (presentDetail == null || mBook == null) {
            showLoading(true);
            return;
        }
        // This first pass of showLoading also runs renderBottomTips, so the tip visibility is
        // already set when the placeholder margin is checked below.
        showLoading(false);
        PresentStatus gift = presentDetail.getGift();
        // Tapping the book card opens the lecture page, set to play the gift's review, for lecture
        // buy-win gifts, and otherwise the book detail page.
        this.mBookInfoView.render(this.mBook, presentDetail.getGift(), new View.OnClickListener() {
            public void onClick(View view) {
                if (BookHelper.isLectureBuyWinGift(gift.getSource())) {
                    LectureConstructorData data = new LectureConstructorData(BookGiftDetailFragment.this.mBook.getBookId(),
                            BookLectureFrom.GiftRecord);
                    data.setShouldPlayReviewId(gift.getLecture().getReviewId());
                    BookLectureFragment fragment = new BookLectureFragment(data);
                    BookGiftDetailFragment.this.startFragment(fragment);
                    return;
                }
                BookEntrance.gotoBookDetailFragment(BookGiftDetailFragment.this,
                        BookGiftDetailFragment.this.mBook, new BookDetailEntranceData(BookDetailFrom.BookPresent));
            }
        });
        // With no receivers, the count line gives way to the placeholder text.
        if (presentDetail.getReceiver() == null || presentDetail.getReceiver().size() == 0) {
            this.mReceiverCountTextView.setVisibility(View.GONE);
            this.mGiftDetailNoBodyReceiveTv.setVisibility(View.VISIBLE);
            // Free, limited-free or zero-available gifts show only "未赠出"; otherwise the remaining
            // count is appended, e.g. available 3 gives "未赠出 共3本".
            if (gift.getAvailable() == 0 || presentDetail.getGift().getIsFree() || presentDetail.getGift().getIsLimitFree()) {
                this.mGiftDetailNoBodyReceiveTv.setText("未赠出");
            } else {
                this.mGiftDetailNoBodyReceiveTv.setText("未赠出 共" + gift.getAvailable() + "本");
            }
            // With the bottom tips hidden, the placeholder's top margin is cleared; the params are
            // written back only when the margin was nonzero, avoiding a needless layout pass.
            if (mGiftDetailBottomTips.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) mGiftDetailNoBodyReceiveTv.getLayoutParams();
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    mGiftDetailNoBodyReceiveTv.setLayoutParams(layoutParams);
                }
            }
        } else {
            this.mGiftDetailNoBodyReceiveTv.setVisibility(View.GONE);
            this.mReceiverCountTextView.setVisibility(View.VISIBLE);
            // The count line is built from the expiry and free flags plus total, available and
            // receiver count; in this branch the receiver list is non-empty, so the last argument
            // is its size.
            this.mReceiverCountTextView.setText(BookPresentView.Companion.getPresentStatusText(false, gift.getIsExpired(),
                    gift.getIsFree(),
                    gift.getIsLimitFree(),
                    gift.getIsEventFree(),
                    gift.getTotal(),
                    gift.getAvailable(),
                    presentDetail.getReceiver() == null ? 0 : presentDetail.getReceiver().size()));
        }
        // These helpers read presentDetail and mBook, which the check above made non-null.
        // renderSendButton first hides the bottom bar that showLoading made visible, then decides
        // whether to show it again.
        renderTopbar();
        renderBottomTips();
        onCreateShare();
        renderSendButton();
        // Cleared first because loadData may render again after an earlier pass, which would
        // otherwise duplicate the refund and receiver rows.
        this.mReceiverList.removeAllViews();
        if (presentDetail.getRefund() != null) {
            addRepayItemView(presentDetail.getRefund().getCount(), presentDetail.getRefund().getTime());
        }
        List<PresentReceiveInfo> receiver = presentDetail.getReceiver();
        for (int i = 0; i < receiver.size(); i++) {
            PresentReceiveInfo receiveInfo = receiver.get(i);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.book_gift_detail_receiver_view,
                    this.mReceiverList, false);
            ImageView userAvatar = (ImageView) itemView.findViewById(R.id.receiver_avatar);
            TextView userName = (TextView) itemView.findViewById(R.id.receiver_name);
            TextView comment = (TextView) itemView.findViewById(R.id.receiver_time);
            TextView giftBlessing = (TextView) itemView.findViewById(R.id.receiver_msg);
            // Each avatar also opens that receiver's profile when tapped.
            setReceiverAvatar(userAvatar, receiveInfo.getUser());
            comment.setText(DateUtil.getReadableFormat(receiveInfo.getTime()));
            // The blessing line is made visible only when the receiver left a non-empty comment.
            if (!Strings.isNullOrEmpty(receiveInfo.getComment())) {
                giftBlessing.setText(receiveInfo.getComment());
                giftBlessing.setVisibility(View.VISIBLE);
            }
            userName.setText(UserHelper.getUserNameShowForMySelf(receiveInfo.getUser()));
            this.mReceiverList.addView(itemView);
            User user = receiveInfo.getUser();
            // A profile exposure is logged for each receiver with a non-empty user vid, on every
            // render pass.
            if (!(user == null || Strings.isNullOrEmpty(user.getUserVid()))) {
                OsslogCollect.logProfileFromExposure(ProfileFragment.From.BOOKGIFTDETAIL, "", user.getUserVid());
            }
        }
    }

    /**
     * Checks in order: lecture buy-win gifts show the received tip only once someone received;
     * event gifts (event type > 0) pick text by event kind; other gifts hide the tip when free,
     * none remain or a refund exists. Example: a win-win gift whose event and gift are both
     * unexpired shows the valid-until label followed by its end time in MMddHHMM format.
     */
    private void renderBottomTips() {
        PresentStatus gift = presentDetail.getGift();
        if (BookHelper.isLectureBuyWinGift(gift.getSource())) {
            if (presentDetail.getReceiver().size() > 0) {
                this.mGiftDetailBottomTips.setVisibility(View.VISIBLE);
                this.mGiftDetailBottomTips.setText(getString(R.string.gift_received));
                return;
            }
            this.mGiftDetailBottomTips.setVisibility(View.GONE);
        } else if (gift.getEventType() > 0) {
            // Visible by default for event gifts; only the last else below hides it for event
            // kinds other than read-together, win-win and free gift.
            this.mGiftDetailBottomTips.setVisibility(View.VISIBLE);
            if (EventType.isReadTogether(gift)) {
                if (presentDetail.getReceiver().size() > 0) {
                    this.mGiftDetailBottomTips.setText(getString(R.string.gift_received));
                } else if (gift.getEventExpired()) {
                    // An expired event shows the server-supplied expiry message rather than a
                    // local string.
                    this.mGiftDetailBottomTips.setText(gift.getEventExpireMsg());
                } else {
                    this.mGiftDetailBottomTips.setText(getString(R.string.gift_not_received));
                }
            } else if (EventType.isWinWinGift(gift)) {
                if (gift.getEventExpired()) {
                    this.mGiftDetailBottomTips.setText(gift.getEventExpireMsg());
                } else if (gift.getIsExpired()) {
                    this.mGiftDetailBottomTips.setText(getString(R.string.gift_time_out));
                } else {
                    this.mGiftDetailBottomTips.setText(String.format("%s %s", getString(R.string.gift_event_valid_until),
                            DateUtil.getFormat_MMddHHMM(gift.getEndTime())));
                }
            } else if (EventType.isFreeGift(gift)) {
                if (gift.getEventExpired()) {
                    this.mGiftDetailBottomTips.setText(gift.getEventExpireMsg());
                } else if (gift.getIsExpired()) {
                    this.mGiftDetailBottomTips.setText(getString(R.string.gift_time_out));
                } else {
                    this.mGiftDetailBottomTips.setText(String.format("%s %s", getString(R.string.gift_event_valid_until),
                            DateUtil.getFormat_MMddHHMM(gift.getEndTime())));
                }
            } else {
                this.mGiftDetailBottomTips.setVisibility(View.GONE);
            }
        } else if (isGiftFree() || gift.getAvailable() == 0 || presentDetail.getRefund() != null) {
            this.mGiftDetailBottomTips.setVisibility(View.GONE);
        } else {
            // Only visibility changes here; the text is whatever the view already holds.
            this.mGiftDetailBottomTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bottom bar is hidden first and each branch may show it again; the lecture buy-win check
     * comes before the sold-out check, so lecture gifts ignore the book's sold-out flag.
     */
    private void renderSendButton() {
        PresentStatus gift = presentDetail.getGift();
        // The book's sold-out value is reduced to 0 or 1 so any nonzero value counts as sold out.
        int isSoldout = this.mBook.getSoldout() == 0 ? 0 : 1;
        boolean isExpired = gift.getIsExpired();
        boolean isLimitFree = gift.getIsLimitFree();
        boolean isLimitExpired = gift.getIsLimitExpired();
        boolean isEventFree = gift.getIsEventFree();
        boolean isEventExpired = gift.getIsEventExpired();
        this.mGiftBottomBar.setVisibility(View.GONE);
        if (BookHelper.isLectureBuyWinGift(gift.getSource())) {
            // 1 when the gift is free or limited-free and neither of those periods has expired.
            int isAbleGift = (presentDetail.getGift().getIsFree() || presentDetail.getGift().getIsLimitFree())
                            && !presentDetail.getGift().getIsFreeExpired() && !presentDetail.getGift().getIsLimitExpired()
                    ? 1 : 0;
            // For an unsold lecture, the bar appears if the gift is still freely giftable or
            // nobody has received it yet.
            if (gift.getLecture().getSoldout() == 0) {
                if (isAbleGift != 0 || presentDetail.getReceiver() == null ||
                        presentDetail.getReceiver().size() == 0) {
                    this.mGiftBottomBar.setVisibility(View.VISIBLE);
                }
            }
        } else if (isSoldout != 0 || ((!isGiftFree() && isExpired) || ((!isGiftFree() && gift.getAvailable() == 0) || EventType
                .isReadTogether(gift)))) {
            // the send button stays hidden
        } else if (isBookCostMoney(this.mBook) && isEventFree && isEventExpired) {
            // A paying book whose event-free period has expired shows the end tip instead of the
            // bar.
            this.mGiftFreeEventEndTips.setVisibility(View.VISIBLE);
        } else if (!isLimitFree || !isLimitExpired) {
            // Reached unless the gift is limited-free with that limit expired; expired win-win and
            // free-gift events still keep the bar hidden.
            if (EventType.isWinWinGift(gift) && (gift.getEventExpired() || gift.getIsExpired())) {
                // expired win-win gift: the send button stays hidden
            } else if (EventType.isFreeGift(gift) && (gift.getEventExpired() ||
                    gift.getIsExpired())) {
                // expired free gift: the send button stays hidden
            } else if (!BookHelper.isBuyWinGift(gift.getSource()) || gift.getAvailable() != 0) {
                // Buy-win gifts need copies left (available not 0); any other source shows the bar
                // here.
                this.mGiftBottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            // A limited-free gift whose limit expired shows the time-out text in the end-tips
            // view.
            this.mGiftFreeEventEndTips.setText(getString(R.string.gift_time_out));
            this.mGiftFreeEventEndTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the avatar into an AvatarTarget that shows the medium default avatar as its
     * placeholder; tapping it opens the user's profile with the gift-detail source.
     */
    private void setReceiverAvatar(ImageView userAvatar, final User user) {
        WRImgLoader.getInstance().getAvatar(getActivity(), user).into(new AvatarTarget(userAvatar,
                R.drawable.avatar_default_medium));
        userAvatar.setOnClickListener(new AntiTrembleClickListener() {
            public boolean onAntiTrembleClick(View view) {
                startFragment(new ProfileFragment(user,
                        ProfileFragment.From.BOOKGIFTDETAIL));
                return false;
            }
        });
    }

    /**
     * True only when the book is neither limited-free nor free.
     */
    private boolean isBookCostMoney(Book book) {
        return !BookHelper.isLimitedFree(book) && !BookHelper.isFree(book);
    }

    /**
     * True if any of the three free flags is set; reads presentDetail, so it must be loaded first.
     */
    private boolean isGiftFree() {
        return presentDetail.getGift().getIsEventFree() ||
                presentDetail.getGift().getIsFree() ||
                presentDetail.getGift().getIsLimitFree();
    }

    public int refreshData() {
        return 0;
    }

    /**
     * Starts the gift detail load whenever the base class subscribes.
     */
    protected void subscribe(CompositeSubscription compositeSubscription) {
        loadData();
    }

    /**
     * Flow: load gift detail, remember whether it changed, store it, then use mBook or fetch the
     * book, all on the background scheduler. The result is delivered on the fragment's scheduler.
     */
    final void loadData() {
        // A one-element array lets the anonymous stages share a flag: it is set in doOnNext and
        // read later in the subscriber.
        final boolean[] needRender = new boolean[1];
        WRKotlinService.of(GiftService.class).loadGiftDetail(this.mGiftId)
                .doOnNext(new Action1<PresentDetail>() {
                    public void call(PresentDetail presentDetail) {
                        // Rendering is needed when the book or the previous detail is missing, or
                        // receiver count, available or total differ. E.g. a cached detail with 2
                        // receivers and a new one with 3 re-renders, while equal counts skip
                        // rendering even though presentDetail is still replaced below.
                        needRender[0] = (BookGiftDetailFragment.this.mBook == null || BookGiftDetailFragment.this.presentDetail == null || BookGiftDetailFragment.this.presentDetail.getReceiver().size() != presentDetail.getReceiver().size() || BookGiftDetailFragment.this.presentDetail.getGift().getAvailable() != presentDetail.getGift().getAvailable() || BookGiftDetailFragment.this.presentDetail.getGift().getTotal() != presentDetail.getGift().getTotal());
                        BookGiftDetailFragment.this.presentDetail = presentDetail;
                    }
                }).flatMap(new Func1<PresentDetail, Observable<Book>>() {
            public Observable<com.tencent.calvaza.model.domain.Book> call(PresentDetail presentDetail) {
                // The book is fetched only when no copy exists yet, and it is stored in mBook
                // before the subscriber runs render.
                if (BookGiftDetailFragment.this.mBook == null) {
                    return WRKotlinService.of(BookService.class).getNetworkBookInfo(presentDetail.getBook().getBookId()).doOnNext(new Action1<Book>() {
                        public void call(Book book) {
                            BookGiftDetailFragment.this.mBook = book;
                        }
                    });
                }
                return Observable.just(BookGiftDetailFragment.this.mBook);
            }
        })
                .subscribeOn(WRSchedulers.background()).observeOn(WRSchedulers.context(this)).subscribe(new Action1<Book>() {
            public void call(Book book) {
                // The empty view is hidden even when needRender is false, because the cached data
                // is already on screen.
                BookGiftDetailFragment.this.mEmptyView.hide();
                if (needRender[0]) {
                    BookGiftDetailFragment.this.render(0);
                }
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                WRLog.log(3, BookGiftDetailFragment.this.TAG,
                        "loadData fail:" + throwable);
                // Errors show the retry screen only when nothing was ever loaded; a cached detail
                // stays on screen otherwise.
                if (BookGiftDetailFragment.this.presentDetail == null) {
                    BookGiftDetailFragment.this.showEmptyView(BookGiftDetailFragment.this.getString(R.string.load_error),
                            BookGiftDetailFragment.this.getString(R.string.tryagain), new View.OnClickListener() {
                        public void onClick(View view) {
                            // Retry reruns the whole load and shows the loading state again until
                            // it completes.
                            BookGiftDetailFragment.this.loadData();
                            BookGiftDetailFragment.this.showLoading(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Key code 4 is the Android back key; returning false leaves the key to the default handling
     * after the gift is marked read.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            makeGiftRead(this.mGiftId);
        }
        return false;
    }

    /**
     * Marks the gift read before the base class handles the back press.
     */
    public void onBackPressed() {
        makeGiftRead(this.mGiftId);
        super.onBackPressed();
    }

    /**
     * Runs markGiftHistoryRead for the id on the background scheduler; nothing waits for it and no
     * error handler is attached.
     */
    final void makeGiftRead(String giftId) {
        Observable.just(giftId).subscribeOn(WRSchedulers.background()).subscribe(new Action1<String>() {
            public void call(String s) {
                WRKotlinService.of(GiftService.class).markGiftHistoryRead(s);
            }
        });
    }

    public static void handleSchemeJump(Context context, CalvaZaFragment fragment, String giftId,
            TransitionType transitionType, String extra) {
        // With no fragment, or a host that is not a CalvaZaFragmentActivity, a new activity is
        // started instead of pushing a fragment.
        if (fragment == null || !(fragment.getActivity() instanceof CalvaZaFragmentActivity)) {
            context.startActivity(CalvaZaFragmentActivity.createIntentForBookGiftDetailFragment(context,
                    giftId));
            return;
        }
        // When the current fragment already shows this gift id, nothing is pushed, so the same
        // page is not stacked twice.
        if (!(fragment instanceof BookGiftDetailFragment) || !StringExtention.equals(giftId,
                ((BookGiftDetailFragment) fragment).mGiftId)) {
            BookGiftDetailFragment giftDetailFragment = new BookGiftDetailFragment(giftId);
            giftDetailFragment.setTransitionType(transitionType);
            fragment.startFragment(giftDetailFragment);
        }
    }

    /**
     * isFriends is true for the friend button and false for the timeline button. Lecture buy-win
     * gifts share the lecture with its review id and title, and every other gift shares the book
     * present with its message, audio and share URL.
     */
    final void shareBookGift(boolean isFriends) {
        PresentStatus gift = this.presentDetail.getGift();
        if (BookHelper.isLectureBuyWinGift(this.presentDetail.getGift().getSource())) {
            WXEntryActivity.shareMyzyLecture(getActivity(), isFriends, this.mBook,
                    WXEntryActivity.generateShareUrl("https://open.weixin" +
                                    ".qq.com/connect/oauth2/authorize?appid=YOUR_WX_APP_ID&redirect_uri=%s&response_type=code&scope=snsapi_base&state=%s#wechat_redirect",
                            String.format("https://gifts.example/wrpage/lecture/gift/%s", gift.getGiftId()),
                            gift.getLecture().getReviewId()), gift.getLecture().getTitle());
            return;
        }
        OsslogCollect.logBookPresent("BookGiven_Friend_GivenHistory");
        // A missing gift message becomes an empty string so the share call always gets text.
        String msg = Optional.fromNullable(gift.getMsg()).or("");
        // The book card bitmap is generated only when the mini-program feature is on and the event
        // type is not 2; otherwise null is passed with the flag false.
        boolean showBookCard =
                ((Boolean) Features.get(FeatureShareGiftToMiniProgram.class)).booleanValue() && gift.getEventType() != 2;
        WXEntryActivity.sharePresent(getActivity(), gift.getGiftId(), isFriends, msg, gift.getAudioId(),
                gift.getDuration(), this.mBook, getShareUrl(gift), showBookCard ? this.mBookInfoView.getShareBitMap(this.mBookBuyGiftHeader) : null, showBookCard);
    }

    /**
     * Event type 2 uses the win-win link, 3 the free-gift link, and anything else the gift detail
     * page link; a null message is passed as an empty string.
     */
    private String getShareUrl(PresentStatus gift) {
        String msg = Optional.fromNullable(gift.getMsg()).or("");
        switch (gift.getEventType()) {
            case 2:
                return BookGiftFrom.BOOK_DETAIL_WIN_WIN.shareUrl(gift.getGiftId(), msg);
            case 3:
                return BookGiftFrom.BOOK_DETAIL_FREE_GIFT.shareUrl(gift.getGiftId(), msg);
            default:
                return BookGiftFrom.GIFT_DETAIL_PAGE.shareUrl(gift.getGiftId(), msg);
        }
    }

    /**
     * The friend button is wired even before data loads. The timeline button is made visible only
     * for ZYDY gifts with the share-target feature on, or for FREE_GIFT and MYZY gifts; otherwise
     * its visibility comes from the layout.
     */
    private void onCreateShare() {
        Drawable d = g.v(getActivity(), R.drawable.icon_invite_wechat);
        WRButton giftToFriend = (WRButton) this.mRootView.findViewById(R.id.gift_share_wx_friends);
        giftToFriend.setTextWithIcon(true, getString(R.string.gift_to_friends), d,
                androidx.core.content.a_2.o(getActivity(), R.color.config_color_white));
        giftToFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BookGiftDetailFragment.this.shareBookGift(true);
            }
        });
        if (this.presentDetail == null) {
            return;
        }
        PresentStatusType giftStatusType = PresentStatusType.fromPresentStatus(this.presentDetail.getGift());
        boolean isShowMomentShareBtn = false;
        if (giftStatusType == PresentStatusType.ZYDY && ((Boolean) Features.get(FeatureShareToWXTarget.class)).booleanValue()) {
            isShowMomentShareBtn = true;
        }
        if (giftStatusType == PresentStatusType.FREE_GIFT || giftStatusType == PresentStatusType.MYZY) {
            isShowMomentShareBtn = true;
        }
        if (isShowMomentShareBtn) {
            Drawable d2 = g.v(getActivity(), R.drawable.icon_invite_moment);
            WRButton giftToMoment =
                    (WRButton) this.mRootView.findViewById(R.id.gift_promotion_share_wx_timeline);
            giftToMoment.setTextWithIcon(true, getString(R.string.gift_to_timeline), d2,
                    androidx.core.content.a_2.o(getActivity(), R.color.config_color_white));
            giftToMoment.setVisibility(View.VISIBLE);
            giftToMoment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BookGiftDetailFragment.this.shareBookGift(false);
                }
            });
        }
    }

    public boolean needShowGlobalAudioButton() {
        return false;
    }

    /**
     * Classifies a gift for titles and share buttons: event types 2 and 3 win first, then buy-win
     * sources, then the free flags.
     */
    enum PresentStatusType {
        ZYDY,
        FREE_GIFT,
        MYZY,
        UNKNOW;

        static PresentStatusType fromPresentStatus(PresentStatus status) {
            if (status.getEventType() == 2) {
                return ZYDY;
            }
            if (status.getEventType() == 3) {
                return FREE_GIFT;
            }
            if (BookHelper.isLectureBuyWinGift(status.getSource()) || BookHelper.isBuyWinGift(status.getSource())) {
                // Buy-win gifts count as FREE_GIFT only while free or limited-free and unexpired;
                // e.g. isFree true with isFreeExpired true gives MYZY.
                return ((!status.getIsFree() && !status.getIsLimitFree()) || status.getIsFreeExpired() || status.getIsLimitExpired()) ? MYZY : FREE_GIFT;
            } else if (status.getIsEventFree() || status.getIsFree() || status.getIsLimitFree()) {
                return FREE_GIFT;
            } else {
                // UNKNOW leads renderTopbar to the generic title and onCreateShare to no timeline
                // button.
                return UNKNOW;
            }
        }
    }
}
