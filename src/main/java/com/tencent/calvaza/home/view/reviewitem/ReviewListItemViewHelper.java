/*
 * Static rules deciding which parts of a review are shown and which of its comments count as
 * friend comments. The friend test drives both the visible comment counts and getFriendComment,
 * which maps a shown comment position back to its index in the review's comment list;
 * isShowAllComments compares the total count against commentSize.
 */
package com.tencent.calvaza.home.view.reviewitem;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Comment;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.model.ReviewWithExtra;

import java.util.List;

public class ReviewListItemViewHelper {
    /**
     * 是否显示摘要
     */
    public static boolean hasAbs(Review review) {
        return (review != null) && !Strings.isNullOrEmpty(review.getAbs());
    }

    /**
     * 是否显示正文
     */
    public static boolean hasContent(Review review) {
        return (review != null) && !Strings.isNullOrEmpty(review.getContent());
    }

    /**
     * 是否显示书籍详情
     */
    public static boolean hasBook(Review review) {
        return (review != null) && (review.getBook() != null);
    }

    /**
     * 是否显示引用
     */
    public static boolean hasRefReview(Review review) {
        // Needs a ReviewWithExtra as well as a referenced review id.
        return (review != null) && (review instanceof ReviewWithExtra) && (review.getRefReviewId() != null);
    }

    /**
     * 返回统一的评论展示数字
     */
    public static int commentSize(Review review) {
        if(review == null || review.getCommentsCount() == 0) {
            return 0;
        }
        List<Comment> comments = review.getComments();
        if (comments != null && comments.size() > 0) {
            int friendCount = 0;

                for (Comment c : review.getComments()) {
                    if (isFriendComment(c)) {
                        friendCount++;
                    }
                }

                // With no friend comments the first comments are shown instead, at most 2: 5
                // comments and no friends gives 2, while 3 friend comments give 3 with no cap.
                if (friendCount <= 0) {
                    friendCount = review.getComments().size() > 2 ? 2 : review.getComments().size();
                }

            if (friendCount > 0) {
                return friendCount;
            }
        }
        return 0;
    }
    /**
     * 返回统一的评论展示数字
     */
    public static int commentStorySize(Review review, int max) {
        if(review == null || review.getCommentsCount() == 0) {
            return 0;
        }
        List<Comment> comments = review.getComments();
        if (comments != null && comments.size() > 0) {
            int friendCount = 0;

            for (Comment c : review.getComments()) {
                if (isFriendComment(c)) {
                    friendCount++;
                }
            }

            // Unlike commentSize, the fallback takes every comment, and both paths are capped by
            // max: 5 comments, no friends and max 3 give 3.
            if (friendCount <= 0) {
                friendCount = review.getComments().size();
            }
            return Math.min(friendCount, max);
        }
        return 0;
    }


    /**
     * 是否显示更多评论
     */
    public static boolean isShowAllComments(Review review) {
        // review must be non-null here; e.g. a count of 10 with 2 shown gives true.
        return review.getCommentsCount() > commentSize(review);
    }

    /***
     * 是否有作者
     */
    private static boolean isCommentHasAuthor(Comment comment) {
        return (comment.getAuthor() != null) && (comment.getAuthor().getName() != null);
    }
    /**
     * 是否是回复类型
     */
    private static boolean isCommentHasReply(Comment comment) {
        return (comment.getReplyUser() != null) && (comment.getReplyUser().getName() != null);
    }

    /**
     * 是否是交错评论
     */
    private static boolean isInteractiveComment(Comment comment) {
        return isCommentHasReply(comment) && isCommentHasAuthor(comment);
    }



    /**
     * 如果是一级朋友评论 或者是回复我的userid 显示
     */
    private static boolean isFriendComment(Comment comment) {
        return (isUserICare(comment.getAuthor()) && !isCommentHasReply(comment)) || (isInteractiveComment(comment) &&
                (AccountManager.getInstance().isMySelf(comment.getReplyUser()) || (isUserICare(comment.getReplyUser()) && isUserICare(comment.getAuthor()))));
    }

    private static boolean isUserICare(User user) {
        // Cared-about means friend, followed or the current account.
        return user.getIsFriend() || user.getIsFollowing() || AccountManager.getInstance().isMySelf(user);
    }

    public static class CommentHolder {
        public CommentHolder(Comment c, int position, int listPosition) {
            this.comment = c;
            this.realPostion = position;
            this.listPosition = listPosition;
        }

        private Comment comment;
        /**
         * realPostion is the index in the review's comment list, listPosition the index among
         * shown comments.
         */
        private int realPostion;

        public Comment getComment() {
            return comment;
        }

        public int getListPosition() {
            return listPosition;
        }

        private int listPosition;

        public int getRealPostion() {
            return realPostion;
        }
    }

    public static CommentHolder getFriendComment(Review review ,int position) {
        List<Comment> comments = review.getComments();
        if (comments != null && comments.size() > 0) {

            // Counts the friend comments seen so far, so position 1 in [other, friend, friend]
            // returns the third comment with real position 2 and list position 1.
            int friendIndex = -1;
            for (int i = 0; i < comments.size(); i++) {
                Comment c = comments.get(i);
                if (isFriendComment(c)) {
                    friendIndex++;
                    if (position == friendIndex) {
                        return new CommentHolder(c, i , friendIndex);
                    }
                }
            }
            // When there are fewer friend comments than position + 1, this falls back to the raw
            // list, where both indexes equal position; position must then be below the list size.
            return new CommentHolder(comments.get(position) , position, position);

        } else {
            return null;
        }
    }
}
