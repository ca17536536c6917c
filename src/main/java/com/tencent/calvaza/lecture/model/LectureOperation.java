/*
 * Event value for lecture and TTS playback, paging and purchase events: an int code from the
 * constants plus the payload fields that event uses. Each static factory sets the code and only
 * its matching fields, leaving the others null or false. Readers branch on getOperation or the is*
 * checks and then read the relevant getters. Some codes are shared by several factories that
 * differ only in payload, e.g. LECTURE_AUTO_BUY carries either a LectureReview or a PayOperation
 * with a ReviewWithExtra. Every field except audioId, emptyAudioUrl and lectureReview can be
 * changed afterwards through setters.
 */
package com.tencent.calvaza.lecture.model;

import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.LectureReview;
import com.tencent.calvaza.pay.model.InfiniteResult;
import com.tencent.calvaza.pay.model.PayOperation;
import com.tencent.calvaza.review.model.ReviewWithExtra;

import java.util.List;

public class LectureOperation {
    /**
     * Event codes; 0 to 15 are distinct and EMPTY is -1, which createEmptyOperation uses.
     */
    public static final int LECTURE_PLAY_START = 0;
    public static final int LECTURE_PLAY_FORCE_END = 1;
    public static final int LECTURE_PLAY_END = 2;
    public static final int LECTURE_SHOW_BUY_DIALOG = 3;
    public static final int LECTURE_SHOW_FREE_SHARE_DIALOG = 4;
    public static final int LECTURE_CHANGE = 5;
    public static final int LECTURE_LOAD_MORE_ERROR = 6;
    public static final int LECTURE_AUTO_BUY_RESULT = 7;
    public static final int LECTURE_CHAPTER_BUY_INFO_CHANGE = 8;
    public static final int CHAPTER_AUTO_BUY = 9;
    public static final int LECTURE_CHAPTER_NEED_PAY = 10;
    public static final int MEMBERSIP_RECEIVE_SUCCESS = 11;
    public static final int LECTURE_AUTO_BUY = 12;
    public static final int TTS_FREE_AUTO_BUY = 13;
    public static final int LECTURE_FREE_AUTO_BUY = 14;
    public static final int MARK_FINISH_SUCCESS = 15;
    public static final int EMPTY = -1;
    /**
     * Set only by the three-argument createPlayForceEndOperation; there is no setter.
     */
    private String audioId;
    private Chapter chapter;
    /**
     * Also set only by that three-argument force-end factory.
     */
    private boolean emptyAudioUrl;
    private InfiniteResult infiniteResult;
    private boolean isLoadBefore;
    private boolean isPlayError;
    /**
     * Filled directly by the free auto-buy, auto-buy and mark-finish factories; there is no
     * setter.
     */
    private LectureReview lectureReview;
    /**
     * Defaults to 0, which equals LECTURE_PLAY_START, so an instance whose code was never set
     * reads as a play start.
     */
    private int operation;
    private PayOperation payOperation;
    private ReviewWithExtra reviewWithExtra;
    /**
     * Payload of LECTURE_CHANGE, together with userVid and isLoadBefore.
     */
    private List<ReviewWithExtra> reviews;
    private String userVid;

    /**
     * LECTURE_FREE_AUTO_BUY carrying the lecture review; payOperation stays null.
     */
    public static LectureOperation createAutoBuyFreeLectureOperation(LectureReview lectureReview) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_FREE_AUTO_BUY);
        operation.lectureReview = lectureReview;
        return operation;
    }

    /**
     * LECTURE_AUTO_BUY with only the lecture review; callers must check which payload is present.
     */
    public static LectureOperation createAutoBuyLectureOperation(LectureReview lectureReview) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_AUTO_BUY);
        operation.lectureReview = lectureReview;
        return operation;
    }

    /**
     * Carries the purchase result and the review bought, under LECTURE_AUTO_BUY.
     */
    public static LectureOperation createAutoBuyLectureOperation(PayOperation payOperation, ReviewWithExtra reviewWithExtra) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_AUTO_BUY);
        operation.payOperation = payOperation;
        operation.setReviewWithExtra(reviewWithExtra);
        return operation;
    }

    public static LectureOperation createAutoBuyTTSOperation(Chapter chapter) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(CHAPTER_AUTO_BUY);
        operation.setChapter(chapter);
        return operation;
    }

    /**
     * Carries the purchase result and the chapter, under CHAPTER_AUTO_BUY.
     */
    public static LectureOperation createAutoBuyTTSOperation(PayOperation payOperation, Chapter chapter) {
        // Reuses the single-argument factory so the code and chapter match it, then adds the
        // purchase result.
        LectureOperation operation = createAutoBuyTTSOperation(chapter);
        operation.payOperation = payOperation;
        return operation;
    }

    /**
     * TTS_FREE_AUTO_BUY with the chapter only, and no purchase result.
     */
    public static LectureOperation createAutoGetFreeTTSOperation(Chapter chapter) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(TTS_FREE_AUTO_BUY);
        operation.setChapter(chapter);
        return operation;
    }

    /**
     * isNeedShowBuyChapter is true for this event.
     */
    public static LectureOperation createBuyChapterOperation(Chapter chapter) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_CHAPTER_NEED_PAY);
        operation.setChapter(chapter);
        return operation;
    }

    /**
     * No payload; isNeedShowBuyReview is true for it.
     */
    public static LectureOperation createBuyReviewOperation() {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_SHOW_BUY_DIALOG);
        return operation;
    }

    /**
     * Same code, carrying the review whose trial ended.
     */
    public static LectureOperation createBuyReviewOperation(ReviewWithExtra reviewWithExtra) {
        LectureOperation operation = createBuyReviewOperation();
        operation.setReviewWithExtra(reviewWithExtra);
        return operation;
    }

    /**
     * Code only; any data that changed must be fetched elsewhere.
     */
    public static LectureOperation createChapterBuyInfoChangeOperation() {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_CHAPTER_BUY_INFO_CHANGE);
        return operation;
    }

    public static LectureOperation createEmptyOperation() {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(EMPTY);
        return operation;
    }

    /**
     * No payload; isNeedShowFreeShareReview is true for it.
     */
    public static LectureOperation createFreeShareReviewOperation() {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_SHOW_FREE_SHARE_DIALOG);
        return operation;
    }

    /**
     * Same code, carrying the free review that finished playing.
     */
    public static LectureOperation createFreeShareReviewOperation(ReviewWithExtra reviewWithExtra) {
        LectureOperation operation = createFreeShareReviewOperation();
        operation.setReviewWithExtra(reviewWithExtra);
        return operation;
    }

    /**
     * userVid and isLoadBefore are stored as given, so the receiver can match the page of reviews
     * to its request.
     */
    public static LectureOperation createLectureChangeOperation(String userVid, List<ReviewWithExtra> reviews, boolean isLoadBefore) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_CHANGE);
        operation.setReviews(reviews);
        operation.setUserVid(userVid);
        operation.setLoadBefore(isLoadBefore);
        return operation;
    }

    /**
     * Error counterpart of LECTURE_CHANGE: the same user and direction flag, but reviews stays
     * null.
     */
    public static LectureOperation createLectureLoadMoreErrorOperation(String userVid, boolean isLoadBefore) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_LOAD_MORE_ERROR);
        operation.setUserVid(userVid);
        operation.setLoadBefore(isLoadBefore);
        return operation;
    }

    /**
     * MARK_FINISH_SUCCESS carrying the review that was marked.
     */
    public static LectureOperation createMarkFinishOperation(LectureReview lectureReview) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(MARK_FINISH_SUCCESS);
        operation.lectureReview = lectureReview;
        return operation;
    }

    /**
     * Carries the membership result under MEMBERSIP_RECEIVE_SUCCESS.
     */
    public static LectureOperation createMemberShipReceiveSuccessOperation(InfiniteResult infiniteResult) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(MEMBERSIP_RECEIVE_SUCCESS);
        operation.setInfiniteResult(infiniteResult);
        return operation;
    }

    /**
     * isPlayEnd is true for this event, and the review that ended is attached.
     */
    public static LectureOperation createPlayEndOperation(ReviewWithExtra reviewWithExtra) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_PLAY_END);
        operation.setReviewWithExtra(reviewWithExtra);
        return operation;
    }

    /**
     * LECTURE_PLAY_FORCE_END without an audio id: only whether an error ended the play.
     */
    public static LectureOperation createPlayForceEndOperation(boolean isPlayError) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_PLAY_FORCE_END);
        operation.setPlayError(isPlayError);
        return operation;
    }

    /**
     * Adds the audio id and whether its URL was empty to the force-end event, unlike the
     * one-argument overload.
     */
    public static LectureOperation createPlayForceEndOperation(String audioId, boolean isPlayError, boolean emptyAudioUrl) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_PLAY_FORCE_END);
        operation.setPlayError(isPlayError);
        operation.audioId = audioId;
        operation.emptyAudioUrl = emptyAudioUrl;
        return operation;
    }

    /**
     * isPlayStart is true for this event; the same holds for any instance whose code was never
     * set.
     */
    public static LectureOperation createPlayStartOperation(ReviewWithExtra reviewWithExtra) {
        LectureOperation operation = new LectureOperation();
        operation.setOperation(LECTURE_PLAY_START);
        operation.setReviewWithExtra(reviewWithExtra);
        return operation;
    }

    public String getAudioId() {
        return audioId;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public InfiniteResult getInfiniteResult() {
        return infiniteResult;
    }

    public LectureReview getLectureReview() {
        return lectureReview;
    }

    /**
     * Returns 0 (LECTURE_PLAY_START) when no factory or setter assigned a code.
     */
    public int getOperation() {
        return operation;
    }

    /**
     * Set by the auto-buy factories that take the purchase result, or by setPayOperation().
     */
    public PayOperation getPayOperation() {
        return payOperation;
    }

    public ReviewWithExtra getReviewWithExtra() {
        return reviewWithExtra;
    }

    public List<ReviewWithExtra> getReviews() {
        return reviews;
    }

    public String getUserVid() {
        return userVid;
    }

    public boolean isEmptyAudioUrl() {
        return emptyAudioUrl;
    }

    /**
     * The is* checks from here on compare only the code; none of them looks at the payload.
     */
    public boolean isForceEnd() {
        return operation == LECTURE_PLAY_FORCE_END;
    }

    public boolean isLoadBefore() {
        return isLoadBefore;
    }

    public boolean isNeedShowBuyChapter() {
        return operation == LECTURE_CHAPTER_NEED_PAY;
    }

    public boolean isNeedShowBuyReview() {
        return operation == LECTURE_SHOW_BUY_DIALOG;
    }

    public boolean isNeedShowFreeShareReview() {
        return operation == LECTURE_SHOW_FREE_SHARE_DIALOG;
    }

    public boolean isPlayEnd() {
        return operation == LECTURE_PLAY_END;
    }

    /**
     * Unlike most is* methods, this reads a stored flag that is set only by the force-end
     * factories or setPlayError.
     */
    public boolean isPlayError() {
        return isPlayError;
    }

    public boolean isPlayStart() {
        return operation == LECTURE_PLAY_START;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public void setInfiniteResult(InfiniteResult infiniteResult) {
        this.infiniteResult = infiniteResult;
    }

    public void setLoadBefore(boolean isLoadBefore) {
        this.isLoadBefore = isLoadBefore;
    }

    /**
     * Changing the code does not clear payload left over from the previous code.
     */
    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * Lets a caller attach a purchase result to events whose factory did not set one.
     */
    public void setPayOperation(PayOperation payOperation) {
        this.payOperation = payOperation;
    }

    public void setPlayError(boolean isPlayError) {
        this.isPlayError = isPlayError;
    }

    public void setReviewWithExtra(ReviewWithExtra reviewWithExtra) {
        this.reviewWithExtra = reviewWithExtra;
    }

    public void setReviews(List<ReviewWithExtra> reviews) {
        this.reviews = reviews;
    }

    public void setUserVid(String userVid) {
        this.userVid = userVid;
    }
}
