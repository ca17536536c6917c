/*
 * Drives the review list screen's clicks, operation events, likes, reposts and inline comment
 * editor. It takes the root view, the shared list of ReviewWithExtra items and a callback, then
 * looks up the list, the operation panel, the comment editor, the emoji pager and the main
 * container. Operations pushed through the subscriber from getListAdapterSubscriber either
 * navigate through the callback, change the review list or a review's likes and comments in place
 * and ask for an adapter refresh, or open the comment editor. Opening the editor records a target
 * review and optionally a comment, raises the keyboard, polls until the list has shrunk, then
 * scrolls the target row above the editor; closing it saves any unsent text as a draft. The panel
 * buttons, item clicks and emoji pager are wired only when setEvent is called, and fields such as
 * targetReviewPosition, commentReview and commentComment are shared by the operation handler, the
 * editor callbacks and the draft helpers.
 */
package com.tencent.calvaza.review.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.widget.QMUIAnimationListView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.chat.view.ChatEditor;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Comment;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.review.ReviewHelper;
import com.tencent.calvaza.review.ReviewListOperation;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.callback.ReviewListCallBack;
import com.tencent.calvaza.review.domain.Draft;
import com.tencent.calvaza.review.model.AddReviewBuilderInterface;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.ui.ReviewAnimationListView;
import com.tencent.calvaza.ui.antitremble.AntiTrembleItemClickListener;
import com.tencent.calvaza.ui.qqface.QQFaceViewPager;
import com.tencent.calvaza.userservice.model.UserService;

import java.util.ArrayList;
import java.util.List;

import moai.core.utilities.string.StringExtention;

import org.jetbrains.annotations.Nullable;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class ReviewListEvent {
    private static String TAG = "ReviewListEvent";
    /**
     * Set by showCommentEditor and showCommentEditorNew and cleared only by hideCommentEditor; the
     * delayed positioning runnables read it so an editor closed while they wait is not shown
     * again.
     */
    private boolean isShowCommentEditor;
    /**
     * Guards hideEmojiPallet so the main container height saved in defaultHeight is put back once
     * per showEmojiPallet.
     */
    private boolean isShowEmojiPallet;
    /**
     * Stays -1 until a positioning runnable computes it as viewOriginHeight minus the current main
     * container height; showEmojiPallet uses it in portrait to size the container.
     */
    private int keyboardHeight;
    private int defaultHeight;
    /**
     * Main container height captured the first time either editor opener runs, before the keyboard
     * has shrunk it; for example 1800 before and 1100 after gives a keyboardHeight of 700.
     */
    private int viewOriginHeight;
    /**
     * List height read 500 ms after construction; the waitlayout runnables treat any smaller
     * height as a sign that the keyboard is up.
     */
    private int listViewOriginHeight;
    /**
     * Shared with the adapter's owner: refreshReviewList swaps the reference, and the delete, add,
     * like, comment and comment-dialog paths change it or its items in place.
     */
    private List<ReviewWithExtra> mReviewList;
    private ListView mReviewListView;
    private ChatEditor mChatEditor;
    private LinearLayout mReviewOptPanel;
    private LinearLayout mEmojiContainer;
    private QQFaceViewPager mQqFaceViewPager;
    private FrameLayout mMainContainer;
    private Context mContext;
    private ReviewListCallBack mCallBack;
    /**
     * Index into mReviewList of the review the current operation or editor is about; -1 means
     * none.
     */
    private int targetReviewPosition;
    /**
     * Index into the target review's comments that is being replied to; -1 means the comment goes
     * to the review itself.
     */
    private int targetCommentPosition;
    /**
     * Set from the operation and used by showCommentEditor to compute the scroll offset; a value
     * of 0 makes it scroll to the row after the target.
     */
    private int itemOffset;
    /**
     * Set from the operation and used by showCommentEditorNew to leave room for the whole target
     * row above the editor.
     */
    private int itemHeight;

    private AntiTrembleItemClickListener mOnAntiTrembleItemClickListener;
    /**
     * Bottom padding from the layout, saved before anything changes it so hideBottomPadding can
     * restore it.
     */
    private int mListViewPaddingBottom;
    /**
     * Adapter row index, without headers, that showCommentEditorNew scrolls to; it is kept apart
     * from targetReviewPosition because rows and reviews need not line up.
     */
    private int listViewItemPosition;
    private View mBaseView;
    /**
     * Review the next submitted comment attaches to; comment() reads it and then resets it to
     * null.
     */
    private ReviewWithExtra commentReview;
    /**
     * Comment being replied to, whose author becomes the reply user; cleared after a submit and
     * whenever the editor hides.
     */
    private Comment commentComment;

    /**
     * Every position and size field starts at -1, meaning not yet known. The emoji container must
     * be present in the layout, because the face pager is looked up through it.
     */
    public ReviewListEvent(View baseView, List<ReviewWithExtra> reviewList, ReviewListCallBack callBack, final Context context) {
        this.isShowCommentEditor = false;
        this.isShowEmojiPallet = false;
        this.keyboardHeight = -1;
        this.viewOriginHeight = -1;
        this.defaultHeight = -1;
        this.commentReview = null;
        this.commentComment = null;
        this.listViewItemPosition = -1;
        this.targetReviewPosition = -1;
        this.targetCommentPosition = -1;
        this.itemOffset = -1;
        this.itemHeight = -1;
        this.mBaseView = baseView;
        mReviewList = reviewList;
        mContext = context;
        mCallBack = callBack;
        mReviewOptPanel = (LinearLayout) mBaseView.findViewById(R.id.review_opt_panel);
        mReviewListView = (ListView) mBaseView.findViewById(R.id.review_list);
        // Lets rows keep drawing inside the bottom padding that showBottomPadding adds while the
        // editor covers the end of the list.
        mReviewListView.setClipToPadding(false);
        mListViewPaddingBottom = mReviewListView.getPaddingBottom();
        mEmojiContainer = (LinearLayout) mBaseView.findViewById(com.tencent.calvaza.qr.R.id.emoji_container);
        mQqFaceViewPager = (QQFaceViewPager) mEmojiContainer.findViewById(com.tencent.calvaza.qr.R.id.qqface_viewpager);
        mMainContainer = (FrameLayout) mBaseView.findViewById(R.id.main_container);
        mChatEditor = (ChatEditor) mBaseView.findViewById(R.id.chat_editor);
        // Giving the editor a click listener makes it clickable, so taps on it are consumed rather
        // than reaching the list beneath.
        mChatEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mChatEditor.setExtraFuncType(ChatEditor.ExtraFuncType.Comment);
        mChatEditor.setCallback(new ChatEditor.ChatEditorCallback() {
            @Override
            public boolean isInputLegal(@Nullable String s) {
                // Text that is null, empty or only whitespace counts as illegal input.
                return !StringExtention.isBlank(s);
            }

            @Override
            public void requireCompose() {
                // Submitting runs comment() before hideCommentEditor. comment() reads the text and
                // then empties the editor, so hideCommentEditor finds no text and removes the
                // draft for this target instead of saving one.
                if (!Strings.isNullOrEmpty(mChatEditor.getEditTextText().toString())) {
                    // 字数限制
                    if (mChatEditor.getEditTextText().length() > 1000) {
                        Toasts.INSTANCE.s("输入的内容过长");
                        return;
                    } else {
                        comment();
                        if (mCallBack != null) {
                            mCallBack.hideKeyBoard();
                        }
                        hideCommentEditor();
                    }
                }
            }

            @Override
            public void requireShowEmojiPanel(boolean isShow) {
                if (isShow) {
                    showEmojiPallet();
                } else {
                    hideEmojiPallet();
                }
            }

            @Override
            public void requireShowKeyboard(boolean isShow) {
                if (isShow) {
                    showKeyBordButNotRequestFocus();
                } else {
                    mCallBack.hideKeyBoard();
                }
            }

            @Override
            public void onCheckChanged(boolean isChecked) {

            }
        });

        // Waits for the first layout, since getHeight returns 0 before it. Until this runs
        // listViewOriginHeight stays 0, so the waitlayout pollers keep rescheduling.
        mReviewListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewOriginHeight = mReviewListView.getHeight();
            }
        }, 500);
        mOnAntiTrembleItemClickListener = new AntiTrembleItemClickListener() {
            @Override
            public void onAntiTrembleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions count header views, so they are subtracted to index
                // mReviewList; with one header, a tap on the first review gives 1 and becomes 0,
                // and a tap on the header gives -1 and returns.
                position = position - mReviewListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                if (mReviewList != null) {
                    if (position < mReviewList.size()) {
                        ReviewWithExtra r = mReviewList.get(position);
                        if (mCallBack != null) {
                            mCallBack.onListItemClick(position, r);
                        }
                    }

                    // A tap on any row while the editor is open closes the panel, editor, emoji
                    // pallet and padding, even after the click has been passed to the callback.
                    if (isShowCommentEditor()) {
                        hideReviewOptPanelWithAnimation();
                        hideCommentEditor();
                        hideEmojiPallet();
                        hideBottomPadding();
                    }
                }
            }
        };
    }

    public void setCallBack(ReviewListCallBack callBack) {
        mCallBack = callBack;
    }

    public void clearCallBack() {
        // After this, handlers guarded by a null check skip their callback work but still change
        // local state.
        mCallBack = null;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Only swaps the reference; no refresh happens here, and later positions from operations are
     * resolved against the new list.
     */
    public void refreshReviewList(List<ReviewWithExtra> reviewList) {
        mReviewList = reviewList;
    }

    /**
     * Each call returns a new subscriber that shares this object's state. onNext chooses a branch
     * from getType(); errors are only printed, and under the RxJava contract no further events
     * reach a subscriber after onError.
     */
    public Subscriber<ReviewListOperation> getListAdapterSubscriber() {
        return new Subscriber<ReviewListOperation>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ReviewListOperation reviewListOperation) {
                // Stores the target review, target comment, offset and height, opens the editor at
                // the adapter row, then resolves the replied-to comment and shows its author's
                // name as the hint.
                if (reviewListOperation.getType() == 16) {
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    targetCommentPosition = reviewListOperation.getTargetCommentPosition();
                    itemOffset = reviewListOperation.getItemOffset();
                    itemHeight = reviewListOperation.getItemHeight();
                    if (reviewListOperation.getType() == 16) {
                        listViewItemPosition = reviewListOperation.getListViewItemPosition();
                        // The editor is opened before the hint is set, because opening clears any
                        // non-blank hint and loads the draft text.
                        showCommentEditorNew();
                    } else {
                        showCommentEditor();
                    }
                    // With a position of -1, commentReview keeps whatever value it already had.
                    if (targetReviewPosition != -1) {
                        commentReview = mReviewList.get(targetReviewPosition);
                    }
                    if (commentReview != null && targetCommentPosition != -1) {
                        // The comment index is checked against getCommentsCount before it is read
                        // from the comments list.
                        if (commentReview.getCommentsCount() > targetCommentPosition) {
                            commentComment = commentReview.getComments().get(targetCommentPosition);
                        }
                    }
                    if (commentComment != null) {
                        String replayContentHit = String.format(mContext.getResources().getString(R.string.review_comment_reply_hint),
                                                                ServiceHolder.userHelper
                                                                        .getUserNameShowForMySelf(commentComment.getAuthor()));
                        mChatEditor.getEditText().setHint(replayContentHit);
                    }
                    // Only the last review needs the extra bottom padding, since no later rows
                    // exist to let it scroll up above the editor.
                    if (targetReviewPosition == mReviewList.size() - 1) {
                        showBottomPadding();
                    }
                } else if (reviewListOperation.getType() == 2) {
                    // Shows the comment dialog for one comment of a review; if the dialog emits 3,
                    // that comment is removed from the review's list in place, and the adapter is
                    // refreshed for any result.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    targetCommentPosition = reviewListOperation.getTargetCommentPosition();
                    final ReviewWithExtra r = mReviewList.get(targetReviewPosition);
                    final List<Comment> likes = r.getComments();
                    final Comment comment = likes.get(targetCommentPosition);
                    ReviewUIHelper.INSTANCE.showCommentDialog(mContext, r, comment)
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    if (integer == 3) {
                                        likes.remove(targetCommentPosition);
                                    }
                                    if (mCallBack != null) {
                                        mCallBack.refreshAdapter(false);
                                    }
                                }
                            });

                } else if (reviewListOperation.getType() == 1) {
                    // Official recommendation reviews of types 16 or 18 go straight to the
                    // official book detail. Otherwise a comment or like user is selected from the
                    // operation's user position, and the panel, editor and keyboard are closed.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    targetCommentPosition = reviewListOperation.getTargetCommentPosition();
                    int position = reviewListOperation.getTargetUserPosition();

                    ReviewWithExtra reviewWithExtra = mReviewList.get(targetReviewPosition);
                    if (reviewWithExtra.getType() == 16 || reviewWithExtra.getType() == 18) {
                        // 到推荐语
                        hideReviewOptPanel();
                        hideCommentEditor();
                        if (mCallBack != null) {
                            mCallBack.hideKeyBoard();
                            mCallBack.gotoOfficialBookDetail(reviewWithExtra);
                        }
                        return;
                    }
                    if (targetCommentPosition != -1 && reviewWithExtra.getCommentsCount() > targetCommentPosition) {
                        Comment comment = reviewWithExtra.getComments().get(targetCommentPosition);
                        User user = null;
                        if (position == 1) {
                            user = comment.getAuthor();
                        } else {
                            user = comment.getReplyUser();
                        }
                    } else {
                        User user = null;
                        if (position == -1) {
                            // Position -1 is the review author; a review with no vid but with book
                            // info sends the user to the book detail instead.
                            if (ReviewUIHelper.INSTANCE.emptyVidButExitsBookInfo(reviewWithExtra)) {
                                hideReviewOptPanel();
                                hideCommentEditor();
                                if (mCallBack != null) {
                                    mCallBack.hideKeyBoard();
                                    mCallBack.goToBookDetailFragment(reviewWithExtra.getBook());
                                }
                                return;
                            } else {
                                user = reviewWithExtra.getAuthor();
                            }
                        } else {
                            // Any other position indexes the review's likes list, so it must lie
                            // within that list.
                            user = reviewWithExtra.getLikes().get(position);
                        }

                    }
                    hideReviewOptPanel();
                    hideCommentEditor();
                    if (mCallBack != null) {
                        mCallBack.hideKeyBoard();
                    }
                } else if (reviewListOperation.getType() == 3) {
                    // Closes the panel, editor and keyboard before asking the callback to load the
                    // following page; the branch for type 19 does the same for the preceding page.
                    hideReviewOptPanel();
                    hideCommentEditor();
                    if (mCallBack != null) {
                        mCallBack.hideKeyBoard();
                        mCallBack.reviewListLoadAfter();
                    }
                } else if (reviewListOperation.getType() == 19) {
                    hideReviewOptPanel();
                    hideCommentEditor();
                    if (mCallBack != null) {
                        mCallBack.hideKeyBoard();
                        mCallBack.reviewListLoadBefore();
                    }
                    
                } else if (reviewListOperation.getType() == 4) {
                    // Looks up the review by position and opens its book's chapter list through
                    // the callback after closing the editor UI.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    ReviewWithExtra r = mReviewList.get(targetReviewPosition);
                    if (r != null) {
                        hideReviewOptPanel();
                        hideCommentEditor();
                        if (mCallBack != null) {
                            mCallBack.hideKeyBoard();
                            mCallBack.goToBookChapterListFragment(r);
                        }
                    }
                } else if (reviewListOperation.getType() == 5) {
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    ReviewWithExtra r = mReviewList.get(targetReviewPosition);
                    if (r != null) {
                        hideReviewOptPanel();
                        hideCommentEditor();
                        if (mCallBack != null) {
                            mCallBack.hideKeyBoard();
                            // Comic books open the comic screen; every other book opens the book
                            // detail.
                            if (BookHelper.INSTANCE.isComicBook(r.getBook())) {
                                mCallBack.gotoComicFragment(r);
                            } else {
                                mCallBack.goToBookDetailFragment(r.getBook());
                            }
                        }
                    }

                } else if (reviewListOperation.getType() == 15) {
                    // Opens the editor for a comment on the review itself: targetCommentPosition
                    // is forced to -1 so the new comment goes to the top. commentReview is set
                    // before the editor opens, so the repost option check inside
                    // showCommentEditorNew sees this review.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    targetCommentPosition = -1;
                    itemOffset = reviewListOperation.getItemOffset();
                    itemHeight = reviewListOperation.getItemHeight();
                    if (targetReviewPosition != -1) {
                        commentReview = mReviewList.get(targetReviewPosition);
                    }
                    if (reviewListOperation.getType() == 15) {
                        listViewItemPosition = reviewListOperation.getListViewItemPosition();
                        showCommentEditorNew();
                    } else {
                        showCommentEditor();
                    }
                    if (targetReviewPosition == mReviewList.size() - 1) {
                        showBottomPadding();
                    }
                } else if (reviewListOperation.getType() == 6) {
                    // Toggles the current user's like on the target review, then refreshes.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    like();
                    if (mCallBack != null) {
                        mCallBack.refreshAdapter(false);
                    }
                } else if (reviewListOperation.getType() == 7) {
                    // Deletes a review through the service, then changes the list locally. The
                    // local change runs inside the animation list's manipulate when available, so
                    // the change can be animated, and runs directly otherwise.
                    final int targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    final ReviewWithExtra r = mReviewList.get(targetReviewPosition);
                    SingleReviewServiceKt.singleReviewService().deleteReviewObservable(r).subscribe();
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            // 加到 位置上
                            mReviewList.addAll(targetReviewPosition, r.getFoldList());
                            mReviewList.remove(r);

                            String reviewId = r.getReviewId();
                            // Reviews that referenced the deleted one get their refReviewId
                            // prefixed with "delete_art_" when the deleted review is type 9 and
                            // with "delete_" otherwise, so the reference no longer matches the old
                            // id.
                            for (Review review : mReviewList) {
                                if (!reviewId.equals(review.getRefReviewId()))
                                    continue;
                                // 处理该帖子的子类
                                if (r.getType() == 9) {
                                    review.setRefReviewId("delete_art_" + review.getRefReviewId());
                                } else {
                                    review.setRefReviewId("delete_" + review.getRefReviewId());
                                }
                            }

                            if (mCallBack != null) {
                                mCallBack.onDeleteReview(r);
                                mCallBack.refreshAdapter(false);
                            }
                        }

                    };
                    if (mReviewListView instanceof ReviewAnimationListView) {
                        ((ReviewAnimationListView) mReviewListView).manipulate(new QMUIAnimationListView.Manipulator<ListAdapter>() {
                            @Override
                            public void manipulate(ListAdapter adapter) {
                                runnable.run();
                            }
                        });
                    } else {
                        runnable.run();
                    }
                } else if (reviewListOperation.getType() == 8) {
                    // 添加回复
                    final int targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    // Inserts the operation's reviews at the target index, shifting the review
                    // there and all later ones down; the insert is animated the same way as the
                    // delete.
                    final List addReviews = reviewListOperation.getReviews();
                    Action0 addAction = new Action0() {

                        @Override
                        public void call() {
                            // 加到位置上
                            mReviewList.addAll(targetReviewPosition, addReviews);

                            if (mCallBack != null) {
                                mCallBack.refreshAdapter(false);
                            }
                        }

                    };
                    if (mReviewListView instanceof ReviewAnimationListView) {
                        ((ReviewAnimationListView) mReviewListView).manipulate(new QMUIAnimationListView.Manipulator<ListAdapter>() {
                            @Override
                            public void manipulate(ListAdapter adapter) {
                                addAction.call();
                            }
                        });
                    } else {
                        addAction.call();
                    }
                } else if (reviewListOperation.getType() == 9) {
                    // Opens the repost menu dialog for the target review.
                    targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    repost();
                    if (mCallBack != null) {
                        mCallBack.refreshAdapter(false);
                    }
                } else if (reviewListOperation.getType() == 10) {
                    // 点击了帖子列表的帖子体
                    final int targetReviewPosition = reviewListOperation.getTargetReviewPosition();
                    // Opens the review detail; when the review has comments, the first comment's
                    // id is passed along, otherwise an empty id.
                    ReviewWithExtra r = mReviewList.get(targetReviewPosition);
                    if (r == null) {
                        return;
                    }
                    String commentId = "";
                    if (mCallBack != null) {

                        if (r.getCommentsCount() > 0 && r.getComments() != null && r.getComments().size() > 0)
                            commentId = r.getComments().get(0).getCommentId();
                        mCallBack.goToReviewDetail(r, commentId);
                    }
                    richCloseEditorIfNeeded();
                } else if (reviewListOperation.getType() == 13) {
                    // 点击了帖子列表的被引用帖子体
                    final ReviewWithExtra r = reviewListOperation.getRefReview();
                    if (r == null) {
                        return;
                    }
                    if (mCallBack != null) {

                        mCallBack.goToReviewDetail(r, "");
                    }
                    richCloseEditorIfNeeded();
                } else if (reviewListOperation.getType() == 14) {
                    final ReviewWithExtra r = reviewListOperation.getReview();
                    if (r == null) {
                        return;
                    }
                    if (mCallBack != null) {
                        mCallBack.goToReviewDetail(r, "");
                    }
                    richCloseEditorIfNeeded();
                } else if (reviewListOperation.getType() == 18) {
                    // Closes the panel and editor first; the keyboard is hidden and the lecture
                    // list opened only when a callback and a review are both present.
                    hideReviewOptPanel();
                    hideCommentEditor();
                    if (mCallBack != null) {
                        ReviewWithExtra r = reviewListOperation.getReview();
                        if (r == null) {
                            return;
                        }
                        mCallBack.hideKeyBoard();
                        mCallBack.gotoLectureList(r);
                    }
                    
                }
            }
        };
    }

    /**
     * Runs the same four-step teardown as a row tap, and only while the editor is open.
     */
    private void richCloseEditorIfNeeded() {
        if (isShowCommentEditor()) {
            hideReviewOptPanelWithAnimation();
            hideCommentEditor();
            hideEmojiPallet();
            hideBottomPadding();
        }
    }

    /**
     * Builds a two-item menu: a repost item labelled repost or cancel repost from getIsReposted,
     * and a quote item whose label depends on the review type (9, 17 or other). Both items dismiss
     * the dialog after acting.
     */
    private void repost() {
        final ReviewWithExtra r = mReviewList.get(targetReviewPosition);

        String repost;
        if (r.getIsReposted()) {
            repost = mContext.getResources().getString(R.string.timeline_cancel_repost);
        } else {
            repost = mContext.getResources().getString(R.string.timeline_repost);
        }
        String like = mContext.getResources().getString((r.getType() == 9) ? R.string.timeline_quote_article
                : ((r.getType() == 17) ? R.string.timeline_quote_chatstory : R.string.timeline_quote_review));
        QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(mContext);
        QMUIDialogMenuItemView.TextItemView repostItem = new QMUIDialogMenuItemView.TextItemView(mContext, repost);
        // Only the repost label, not the cancel label, is drawn in blue.
        if (repost.equals(mContext.getResources().getString(R.string.timeline_repost))) {
            repostItem.setTextColor(mContext.getResources().getColor(com.tencent.calvaza.qr.R.color.config_color_blue));
        }
        builder.addItem(repostItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SingleReviewServiceKt.singleReviewService().repostReview(r);
                if (mCallBack != null) {
                    mCallBack.refreshAdapter(false);
                }
                dialog.dismiss();
            }
        }).addItem(like, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallBack != null) {
                    mCallBack.quoteForwardReview(r);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Toggles the current user's like by searching the likes list for a user with the same id. For
     * example, with likes [u1, me, u3] and a count of 5, "me" is found at index 1, the count drops
     * to 4 and index 1 is removed; if not found, the user is appended and the count goes up by
     * one.
     */
    private void like() {
        hideReviewOptPanelWithAnimation();
        Review r = mReviewList.get(targetReviewPosition);
        List<User> likes = r.getLikes();
        // A null likes list is replaced with a new empty one stored on the review, so the append
        // below has a list to write to.
        if (likes == null) {
            likes = new ArrayList<>();
            r.setLikes(likes);
        }
        int pos = -1;
        boolean like = false;
        User user = WRKotlinService.of(UserService.class).getUserByUserVid(AccountManager.getInstance().getCurrentLoginAccount().getVid());
        // 遍历点过赞的用户，看一下点赞列表是否存在
        if (likes.size() > 0) {
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i).getId() == user.getId()) {
                    like = true;
                    pos = i;
                    break;
                }
            }
        }

        if (like) {
            r.setIsLike(false);
            // The count never drops below 0, even when the stored count is already 0.
            r.setLikesCount(Math.max(r.getLikesCount() - 1, 0));
            SingleReviewServiceKt.singleReviewService().likeReview(r, true);
            likes.remove(pos);
        } else {
            r.setIsLike(true);
            r.setLikesCount(r.getLikesCount() + 1);
            likes.add(user);
            SingleReviewServiceKt.singleReviewService().likeReview(r, false);
        }

        hideCommentEditor();

        if (mCallBack != null) {
            mCallBack.refreshAdapter(false);
        }

    }

    /**
     * Submits the editor text as a comment on commentReview, which must be set. The review is
     * looked up again by id in the current list, because refreshReviewList may have swapped in new
     * objects since the editor opened; if no match is found, the original reference is used.
     */
    private void comment() {
        ReviewWithExtra r = commentReview;
        for (int i = 0; i < mReviewList.size(); i++) {
            if (mReviewList.get(i) == null) {
                continue;
            }
            if (mReviewList.get(i).getId() == commentReview.getId()) {
                r = mReviewList.get(i);
                break;
            }
        }

        // Both targets are captured into locals and cleared first, so the next editor session
        // starts without a stale review or reply target.
        commentReview = null;
        Comment comment = commentComment;
        commentComment = null;

        List<Comment> comments = r.getComments();
        if (comments == null) {
            comments = new ArrayList<>();
            r.setComments(comments);
        }

        User beReplyUser = comment == null ? null : comment.getAuthor();
        // 拼装新的即将提交的Comment对象
        Comment newComment = new Comment();
        newComment.setAuthor(WRKotlinService.of(UserService.class).getUserByUserVid(AccountManager.getInstance().getCurrentLoginAccount().getVid()));
        int index = -1;
        if (beReplyUser != null) {
            // 确定是回复某个人
            newComment.setReplyUser(beReplyUser);
            newComment.setToCommentId(comment.getCommentId());
            // A reply is inserted right after the comment it answers: for [c0, c1, c2], replying
            // to c1 gives index 1, and the new comment goes in at 2. A plain comment, or a reply
            // whose target is no longer in the list, goes to the top.
            index = comments.indexOf(comment);
        }
        newComment.setContent(mChatEditor.getEditTextText().toString().trim());
        // The text is read before the editor is cleared; the cleared editor then leaves
        // hideCommentEditor with no draft to save.
        mChatEditor.getEditText().setText("");
        newComment.setReviewId(r.getReviewId());
        if (index < 0) {
            comments.add(0, newComment);
        } else {
            comments.add(index + 1, newComment);
        }
        r.setComments(comments);
        r.setCommentsCount(r.getCommentsCount() + 1);
        SingleReviewServiceKt.singleReviewService().commentReview(r, newComment);

        // With the repost box checked, a quote review with the same content is also created. Its
        // original id is the review's own original id, or else its ref id, and the refresh call is
        // told whether that happened.
        boolean isCheck = mChatEditor.getRepostCheckBox().isChecked();
        if (isCheck){
            AddReviewBuilderInterface builder = new AddReviewBuilder()
                    .setBookId(r.getBook() == null ? "" : r.getBook().getBookId())
                    .setContent(newComment.getContent()).setRefReviewId(r.getReviewId());
            if(!Strings.isNullOrEmpty(r.getOriginalReviewId())) {
                builder.setOriginalReviewId(r.getOriginalReviewId());
            }else{
                if(!Strings.isNullOrEmpty(r.getRefReviewId())) {
                    builder.setOriginalReviewId(r.getRefReviewId());
                }
            }
            SingleReviewServiceKt.singleReviewService().addQuoteReview(builder, "");
        }

        if (mCallBack != null) {
            mCallBack.refreshAdapter(isCheck);
        }
    }

    private void addDraft() {
        SingleReviewServiceKt.singleReviewService().addDraft(generateDraftKey(),mChatEditor.getEditTextText().toString(), mChatEditor.getRepostCheckBox().isChecked());
    }

    /**
     * The key has the form "<review id>_<user id>", where the user is the replied-to comment's
     * author or else the review's author; review 42 with a reply to user 7 gives "42_7". With no
     * valid target, an empty key is returned.
     */
    private String generateDraftKey() {
        String key = "";
        if (targetReviewPosition != -1 && targetReviewPosition < mReviewList.size()) {
            ReviewWithExtra review = mReviewList.get(targetReviewPosition);
            Comment comment = null;
            User user = null;
            if (targetCommentPosition != -1 && review.getCommentsCount() > targetCommentPosition) {
                comment = review.getComments().get(targetCommentPosition);
            }
            if (comment != null) {
                user = comment.getAuthor();
            }
            key = new StringBuilder().append(review.getId()).append("_").append(user != null ? user.getId() : review.getAuthor().getId()).toString();
        }

        return key;
    }

    /**
     * Restores the saved text, with the cursor at its end, and the repost box for the current
     * target; with no draft it clears both.
     */
    private void showDraft() {
        Draft draft = SingleReviewServiceKt.singleReviewService().getDraft(generateDraftKey());
        if (draft == null || Strings.isNullOrEmpty(draft.getContent())) {
            mChatEditor.getEditText().setText("");
            mChatEditor.getRepostCheckBox().setChecked(false);
        } else {
            mChatEditor.getEditText().setText(draft.getContent());
            mChatEditor.getEditText().setSelection(draft.getContent().length());
            mChatEditor.getRepostCheckBox().setChecked(draft.isCommentWithRepost());
        }
    }

    private void removeDraft() {
        SingleReviewServiceKt.singleReviewService().removeDraft(generateDraftKey());
    }

    /**
     * Wires the panel's comment and like buttons, the row click and long-click listeners and the
     * emoji pager. The comment button uses targetReviewPosition left by the last operation and
     * opens the older editor, which scrolls by itemOffset.
     */
    public void setEvent() {
        mBaseView.findViewById(R.id.review_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetReviewPosition != -1) {
                    commentReview = mReviewList.get(targetReviewPosition);
                }
                showCommentEditor();
            }
        });
        mBaseView.findViewById(R.id.review_like_or_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                like();
            }
        });

        mReviewListView.setOnItemClickListener(mOnAntiTrembleItemClickListener);
        mReviewListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw long-click position is checked against the list size, and the callback's
                // return value decides whether the long click is consumed.
                if (position < mReviewList.size()) {
                    ReviewWithExtra r = mReviewList.get(position);
                    if (mCallBack != null) {
                        return mCallBack.onListItemLongClick(position, r);
                    }
                }
                return false;
            }
        });

        mQqFaceViewPager.bindWithEditText(mChatEditor.getEditText());
    }

    /**
     * Does nothing when the editor is not open. The old draft for the current target is removed
     * and then saved again from any text left in the editor, before the text is cleared, so the
     * draft key must still reflect the same target here.
     */
    public void hideCommentEditor() {
        if (mChatEditor != null) {
            if (!isShowCommentEditor) {
                return;
            }
            mChatEditor.setVisibility(View.GONE);
            hideBottomPadding();
            hideEmojiPallet();
            isShowCommentEditor = false;
            removeDraft();
            if (!mChatEditor.getEditTextText().toString().equals("")) {
                addDraft();
            }
            commentComment = null;
            mChatEditor.getEditText().setText("");
            mChatEditor.getEditText().setHint("");
            if (mCallBack != null) {
                mCallBack.hideEditor();
            }
        }

    }

    /**
     * Hides the panel and the editor view at once, but leaves isShowCommentEditor, the text and
     * the draft alone; callers pair it with hideCommentEditor for that.
     */
    public void hideReviewOptPanel() {
        if (mReviewOptPanel != null && mReviewOptPanel.getVisibility() == View.VISIBLE) {
            mReviewOptPanel.setVisibility(View.GONE);
        }
        if (mChatEditor != null && mChatEditor.getVisibility() == View.VISIBLE) {
            mChatEditor.setVisibility(View.GONE);
            hideBottomPadding();
            if (mCallBack != null) {
                mCallBack.hideKeyBoard();
            }
        }
    }

    public void hideReviewOptPanelWithAnimation() {
        if (mReviewOptPanel != null && mReviewOptPanel.getVisibility() == View.VISIBLE) {
            // Shrinks the panel horizontally from full width to zero, pivoting on its right edge
            // and vertical centre, over 300 ms; RemoveAnimationListener sets it GONE at the end,
            // since the animation alone does not change visibility.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setAnimationListener(new RemoveAnimationListener());
            mReviewOptPanel.startAnimation(scaleAnimation);
        }
        if (mChatEditor != null && mChatEditor.getVisibility() == View.VISIBLE) {
            mChatEditor.setVisibility(View.GONE);
            hideBottomPadding();
            if (mCallBack != null) {
                mCallBack.hideKeyBoard();
            }
        }
    }

    public boolean isShowCommentEditor() {
        return isShowCommentEditor;
    }

    public boolean isShowEmojiPallet() {
        return isShowEmojiPallet;
    }

    private class RemoveAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mReviewOptPanel.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public void showBottomPadding() {
        // With no callback the padding is always shown. A height of 0 means the editor has not
        // been laid out yet, so it is measured with unspecified specs instead.
        if (mCallBack != null ? mCallBack.shouldShowBottomPadding() : true) {
            int chatEditorHeight = mChatEditor.getHeight();
            if (chatEditorHeight == 0) {
                mChatEditor.measure(0, 0);
                chatEditorHeight = mChatEditor.getMeasuredHeight();
            }

            // Replaces the bottom padding with exactly the editor's height, so the last row can
            // scroll fully above the editor.
            if (mReviewListView.getPaddingBottom() != chatEditorHeight) {
                mReviewListView.setPadding(mReviewListView.getPaddingLeft(), mReviewListView.getPaddingTop(), mReviewListView.getPaddingRight(),
                        (chatEditorHeight));
            }
        }
    }

    public void hideBottomPadding() {
        if (mReviewListView.getPaddingBottom() != mListViewPaddingBottom) {
            mReviewListView.setPadding(mReviewListView.getPaddingLeft(), mReviewListView.getPaddingTop(), mReviewListView.getPaddingRight(),
                    mListViewPaddingBottom);
        }
    }

    /**
     * Toggles the soft keyboard through the application's input service without moving focus; the
     * caller must request focus on the edit text first.
     */
    private void showKeyBordButNotRequestFocus() {
        InputMethodManager inputMethodManager = (InputMethodManager) WRApplicationContext.sharedContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Opens the editor targeting a review row, scrolled by itemOffset. A non-blank hint means the
     * last session was a reply, so its text and hint are cleared. The editor itself becomes
     * visible only once the list has shrunk for the keyboard.
     */
    public void showCommentEditor() {
        isShowCommentEditor = true;
        if (!StringExtention.isBlank(mChatEditor.getEditText().getHint())) {
            mChatEditor.getEditText().setText("");
            mChatEditor.getEditText().setHint("");
        }
        mReviewOptPanel.setVisibility(View.GONE);
        if (viewOriginHeight == -1) {
            viewOriginHeight = mMainContainer.getHeight();
        }

        // The repost extra function is turned off for reviews that ReviewHelper says cannot be
        // sent with a repost.
        mChatEditor.setExtraFuncType(ReviewHelper.INSTANCE.isReviewCanNotSendWithRepost(commentReview) ? ChatEditor.ExtraFuncType.None : ChatEditor.ExtraFuncType.Comment);

        mChatEditor.getEditText().requestFocus();
        showKeyBordButNotRequestFocus();

        final Runnable process = new Runnable() {
            @Override
            public void run() {
                if (!isShowCommentEditor()) {
                    hideEmojiPallet();
                    if (mCallBack != null) {
                        mCallBack.hideKeyBoard();
                    }
                    return;
                }
                // The keyboard height is the drop in main container height since it was first
                // captured.
                int keyboardHeight = viewOriginHeight - mMainContainer.getHeight();
                ReviewListEvent.this.keyboardHeight = keyboardHeight;
                mChatEditor.setVisibility(View.VISIBLE);
                int reviewListViewItemPositionWithHeader = targetReviewPosition + mReviewListView.getHeaderViewsCount();
                int containerHeight = mReviewListView.getHeight();
                int chatEditorHeight = mChatEditor.getHeight();
                if (chatEditorHeight == 0) {
                    mChatEditor.measure(0, 0);
                    chatEditorHeight = mChatEditor.getMeasuredHeight();
                }
                // Places the row so its lower part sits just above the editor: with a container of
                // 1200, an itemOffset of 300 and an editor of 150, the row top goes to 750. An
                // offset of 0 targets the following row instead.
                int selection = containerHeight - itemOffset - chatEditorHeight;
                if (itemOffset == 0) {
                    mReviewListView.setSelectionFromTop(reviewListViewItemPositionWithHeader + 1, selection);
                } else {
                    mReviewListView.setSelectionFromTop(reviewListViewItemPositionWithHeader, selection);

                }

            }
        };

        // Polls every 200 ms until the list height, plus any positive bottom margin, is below the
        // height recorded at start-up, so positioning uses the height the list has with the
        // keyboard up.
        final Runnable waitlayout = new Runnable() {
            @Override
            public void run() {
                int reviewListViewHeight = mReviewListView.getHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mReviewListView.getLayoutParams();
                if (layoutParams.bottomMargin > 0) {
                    reviewListViewHeight += layoutParams.bottomMargin;
                }
                if (reviewListViewHeight < listViewOriginHeight) {
                    // 列表因键盘弹起变矮后再定位
                    process.run();
                } else {
                    mReviewListView.postDelayed(this, 200);
                }
            }
        };

        mReviewListView.postDelayed(waitlayout, 200);
        // Loads the draft right away, replacing the text cleared above, while positioning is still
        // pending.
        showDraft();
        if (mCallBack != null) {
            mCallBack.showEditor();
        }
    }

    /**
     * Same flow as showCommentEditor, but it scrolls listViewItemPosition and reserves itemHeight,
     * so the whole target row ends up above the editor: with a container of 1200, an item of 400
     * and an editor of 150, the row top goes to 650.
     */
    public void showCommentEditorNew() {
        isShowCommentEditor = true;
        if (!StringExtention.isBlank(mChatEditor.getEditText().getHint())) {
            mChatEditor.getEditText().setText("");
            mChatEditor.getEditText().setHint("");
        }
        mChatEditor.setExtraFuncType(ReviewHelper.INSTANCE.isReviewCanNotSendWithRepost(commentReview) ? ChatEditor.ExtraFuncType.None : ChatEditor.ExtraFuncType.Comment);
        mReviewOptPanel.setVisibility(View.GONE);
        if (viewOriginHeight == -1) {
            viewOriginHeight = mMainContainer.getHeight();
        }


        mChatEditor.getEditText().requestFocus();
        showKeyBordButNotRequestFocus();

        final Runnable process = new Runnable() {
            @Override
            public void run() {
                if (!isShowCommentEditor()) {
                    hideEmojiPallet();
                    if (mCallBack != null) {
                        mCallBack.hideKeyBoard();
                    }
                    return;
                }
                int keyboardHeight = viewOriginHeight - mMainContainer.getHeight();
                ReviewListEvent.this.keyboardHeight = keyboardHeight;
                mChatEditor.setVisibility(View.VISIBLE);
                int reviewListViewItemPositionWithHeader = listViewItemPosition + mReviewListView.getHeaderViewsCount();
                int containerHeight = mReviewListView.getHeight();
                int chatEditorHeight = mChatEditor.getHeight();
                if (chatEditorHeight == 0) {
                    mChatEditor.measure(0, 0);
                    chatEditorHeight = mChatEditor.getMeasuredHeight();
                }
                int selection = containerHeight - itemHeight - chatEditorHeight;
                mReviewListView.setSelectionFromTop(reviewListViewItemPositionWithHeader, selection);
            }
        };

        final Runnable waitlayout = new Runnable() {
            @Override
            public void run() {
                int reviewListViewHeight = mReviewListView.getHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mReviewListView.getLayoutParams();
                if (layoutParams.bottomMargin > 0) {
                    reviewListViewHeight += layoutParams.bottomMargin;
                }
                if (reviewListViewHeight < listViewOriginHeight) {
                    // 列表因键盘弹起变矮后再定位
                    process.run();
                } else {
                    mReviewListView.postDelayed(this, 200);
                }

            }
        };

        mReviewListView.postDelayed(waitlayout, 200);
        showDraft();
        if (mCallBack != null) {
            mCallBack.showEditor();
        }
    }

    /**
     * Lets the emoji panel take the keyboard's place by shrinking the main container: in portrait
     * to viewOriginHeight minus keyboardHeight (1800 − 700 = 1100), in landscape to half the
     * original height; other orientations keep the height. The container's layout params must be
     * RelativeLayout params.
     */
    public void showEmojiPallet() {
        isShowEmojiPallet = true;
        RelativeLayout.LayoutParams mcLayoutParams = (RelativeLayout.LayoutParams) mMainContainer.getLayoutParams();
        // Saves the height before changing it, for hideEmojiPallet to restore.
        defaultHeight = mcLayoutParams.height;
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mcLayoutParams.height = viewOriginHeight / 2;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mcLayoutParams.height = viewOriginHeight - keyboardHeight;
        }
        mMainContainer.setLayoutParams(mcLayoutParams);
        mEmojiContainer.setVisibility(View.VISIBLE);
        mChatEditor.setEmojiButtonSelected(true);
        if (mCallBack != null) {
            mCallBack.showEmojiPallet();
        }
    }

    /**
     * The flag check makes repeated calls harmless and keeps the saved height from being applied
     * when the pallet was never shown.
     */
    public void hideEmojiPallet() {
        if (!isShowEmojiPallet) {
            return;
        }
        if (mMainContainer != null) {
            RelativeLayout.LayoutParams mcLayoutParams = (RelativeLayout.LayoutParams) mMainContainer.getLayoutParams();
            mcLayoutParams.height = defaultHeight;
            isShowEmojiPallet = false;
            mMainContainer.setLayoutParams(mcLayoutParams);
            mEmojiContainer.setVisibility(View.GONE);
            mChatEditor.setEmojiButtonSelected(false);
            if (mCallBack != null) {
                mCallBack.hideEmojiPallet();
            }
        }
    }

}
