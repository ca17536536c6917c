/*
 * Subclasses SingleReviewService so that each overridden call becomes a fixed method index plus an
 * Object array of its arguments. That index and array go, together with this instance, the static
 * $__methodArray table and this instance's $__handler, to Utils.invoke, and the result is cast
 * back to the declared return type. Primitive arguments are boxed on the way in, and primitive
 * results are unboxed on the way out. clone is the one override that calls the InvocationHandler
 * itself and translates exceptions on its own. The public super$ methods run the superclass
 * implementation directly, so the original behaviour can be reached without passing through the
 * overriding method.
 */
package moai.proxy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.calvaza.review.model.domain.ReviewItem;
import com.tencent.calvaza.model.customize.PencilNote;
import com.tencent.calvaza.model.customizeDomain.RefMpInfo;
import com.tencent.calvaza.model.customize.ReviewLectureExtra;
import com.tencent.calvaza.model.customizeDomain.SenseExtra;
import com.tencent.calvaza.model.domain.ChapterFakeReview;
import com.tencent.calvaza.model.domain.Comment;
import com.tencent.calvaza.model.domain.RefContent;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.ReviewExtra;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.offlineresend.domain.BaseRequestArgs;
import com.tencent.calvaza.review.domain.CommentLikeResult;
import com.tencent.calvaza.review.domain.Draft;
import com.tencent.calvaza.review.domain.ReviewItemsResult;
import com.tencent.calvaza.review.domain.RichDataReviewItem;
import com.tencent.calvaza.review.model.AddReviewBuilderInterface;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.singlereviewservice.domain.CommentLoadMoreResult;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.functions.Func2;

/**
 * Being final, no further subclass can replace the routing in these overrides.
 */
public final class SingleReviewService_proxy extends SingleReviewService {
    /**
     * Static table shared by every instance and indexed by the number each override passes.
     * Nothing in this class assigns it, so it has to be filled from outside. clone reads slot 28
     * directly: a null table makes clone throw NullPointerException, and a table with fewer than
     * 29 entries makes it throw ArrayIndexOutOfBoundsException.
     */
    private static Method[] $__methodArray;

    /**
     * Per-instance handler that starts as null and is never assigned in this class. clone checks
     * it and throws IllegalStateException when it is null. Every other override hands it to
     * Utils.invoke unchecked, so their behaviour with a null handler rests on Utils.invoke.
     */
    private InvocationHandler $__handler = null;

    @Override
    public Observable<Review> AddAudioReview(String str, int i, String str2, String str3, int i2, int i3, String str4, int i4, String str5) {
        // The four int parameters are boxed with Integer.valueOf, so the array holds nine objects
        // in declared order and the handler sees Integer values, not ints. The cast to
        // Observable<Review> is unchecked because of generic erasure, so a result with the wrong
        // element type fails only where an element is later used.
        return (Observable<Review>) Utils.invoke(0, new Object[]{str, Integer.valueOf(i), str2, str3, Integer.valueOf(i2), Integer.valueOf(i3), str4, Integer.valueOf(i4), str5}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Review> AddReview(String str, String str2, int i, String str3, String str4, String str5, String str6, int i2, int i3, List<String> list, int i4, int i5, String str7, String str8, String str9, List<String> list2, String str10, int i6, PencilNote pencilNote) {
        // The AddReview overloads are told apart only by their index: this 19-argument form passes
        // 1 and the 16-argument form below passes 2. Swapping the numbers would pair each argument
        // array with the other overload's Method entry.
        return (Observable<Review>) Utils.invoke(1, new Object[]{str, str2, Integer.valueOf(i), str3, str4, str5, str6, Integer.valueOf(i2), Integer.valueOf(i3), list, Integer.valueOf(i4), Integer.valueOf(i5), str7, str8, str9, list2, str10, Integer.valueOf(i6), pencilNote}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Review> AddReview(String str, String str2, String str3, String str4, String str5, int i, int i2, List<String> list, int i3, int i4, String str6, String str7, String str8, List<String> list2, String str9, int i5) {
        // Sixteen elements are passed here; the two List parameters are passed by reference.
        return (Observable<Review>) Utils.invoke(2, new Object[]{str, str2, str3, str4, str5, Integer.valueOf(i), Integer.valueOf(i2), list, Integer.valueOf(i3), Integer.valueOf(i4), str6, str7, str8, list2, str9, Integer.valueOf(i5)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Review> AddReviewWithStar(String str, String str2, String str3, String str4, String str5, int i, int i2, List<String> list, int i3, int i4, int i5, String str6, List<String> list2, String str7) {
        // The three trailing int ranks are boxed between the first List and the String that
        // follows, keeping declared order in the array.
        return (Observable<Review>) Utils.invoke(3, new Object[]{str, str2, str3, str4, str5, Integer.valueOf(i), Integer.valueOf(i2), list, Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5), str6, list2, str7}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Comment> Comment(String str, String str2) {
        // The two-argument Comment overload uses index 4 and the four-argument overload uses 5,
        // even though both return Observable<Comment>.
        return (Observable<Comment>) Utils.invoke(4, new Object[]{str, str2}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Comment> Comment(String str, String str2, int i, String str3) {
        return (Observable<Comment>) Utils.invoke(5, new Object[]{str, str2, Integer.valueOf(i), str3}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<CommentLikeResult> CommentLike(String str, int i) {
        // The int is boxed, so the two-element array is always a String (possibly null) followed
        // by a non-null Integer.
        return (Observable<CommentLikeResult>) Utils.invoke(6, new Object[]{str, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<CommentLoadMoreResult> CommentLoadMore(String str, String str2, String str3, Integer num, Integer num2, int i) {
        // num and num2 are already Integer objects and go in unchanged, so a null reaches the
        // handler as null. The trailing int is boxed and can never be null.
        return (Observable<CommentLoadMoreResult>) Utils.invoke(7, new Object[]{str, str2, str3, num, num2, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> DeleteComment(String str) {
        return (Observable<BooleanResult>) Utils.invoke(8, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> DeleteReview(String str) {
        return (Observable<BooleanResult>) Utils.invoke(9, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Review> EditReview(String str, String str2, int i, int i2, int i3, Integer num, JSONArray jSONArray, Integer num2, Integer num3, JSONObject jSONObject, String str3, Integer num4, RefMpInfo refMpInfo, String str4, String str5, String str6, String str7, Integer num5, String str8, String str9, String str10, List<String> list, String str11, String str12, String str13, List<String> list2, String str14, Integer num6, PencilNote pencilNote, Integer num7) {
        // This is the longest call, with thirty elements. The three leading ints are always boxed
        // to non-null Integers, while the seven Integer parameters may arrive as null. The JSON
        // objects, RefMpInfo and PencilNote are passed as the same references the caller gave.
        return (Observable<Review>) Utils.invoke(10, new Object[]{str, str2, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), num, jSONArray, num2, num3, jSONObject, str3, num4, refMpInfo, str4, str5, str6, str7, num5, str8, str9, str10, list, str11, str12, str13, list2, str14, num6, pencilNote, num7}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> EditReview(String str, String str2, int i, String str3) {
        // This overload returns Observable<BooleanResult>, unlike the Observable<Review> of index
        // 10. The handler has to produce the type that matches the index it receives.
        return (Observable<BooleanResult>) Utils.invoke(11, new Object[]{str, str2, Integer.valueOf(i), str3}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> EditReview(String str, String str2, String str3) {
        // Three Strings with no boxing; index 12 keeps this form distinct from the four-argument
        // overload at 11.
        return (Observable<BooleanResult>) Utils.invoke(12, new Object[]{str, str2, str3}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<RichDataReviewItem> GetReview(String str, int i) {
        return (Observable<RichDataReviewItem>) Utils.invoke(13, new Object[]{str, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<RichDataReviewItem> GetReview(String str, int i, long j, int i2, int i3, int i4, int i5) {
        // The long is boxed with Long.valueOf, not Integer.valueOf, so the handler sees a Long in
        // the third slot of the seven-element array.
        return (Observable<RichDataReviewItem>) Utils.invoke(14, new Object[]{str, Integer.valueOf(i), Long.valueOf(j), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> LikeReview(String str, int i) {
        return (Observable<BooleanResult>) Utils.invoke(15, new Object[]{str, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<RichDataReviewItem> LoadMoreReviewComments(String str, long j, int i, int i2, int i3) {
        // The argument layout (String, boxed long, three boxed ints) matches LoadMoreReviewLikes
        // below; only the index, 16 versus 17, tells them apart.
        return (Observable<RichDataReviewItem>) Utils.invoke(16, new Object[]{str, Long.valueOf(j), Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<RichDataReviewItem> LoadMoreReviewLikes(String str, long j, int i, int i2, int i3) {
        return (Observable<RichDataReviewItem>) Utils.invoke(17, new Object[]{str, Long.valueOf(j), Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> Repost(String str, int i) {
        return (Observable<BooleanResult>) Utils.invoke(18, new Object[]{str, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Comment> RewardComment(String str, String str2, int i) {
        return (Observable<Comment>) Utils.invoke(19, new Object[]{str, str2, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addDigest(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        // Review is not generic, so this cast is checked at runtime: a non-Review result throws
        // ClassCastException here, while null passes through to the caller.
        return (Review) Utils.invoke(20, new Object[]{addReviewBuilderInterface, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void addDraft(String str, String str2, boolean z) {
        // For void overrides the value returned by Utils.invoke is discarded; only its side
        // effects and exceptions reach the caller.
        Utils.invoke(21, new Object[]{str, str2, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addMpReview(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return (Review) Utils.invoke(22, new Object[]{addReviewBuilderInterface, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addQuoteReview(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return (Review) Utils.invoke(23, new Object[]{addReviewBuilderInterface, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addRecommend(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return (Review) Utils.invoke(24, new Object[]{addReviewBuilderInterface, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addReview(AddReviewBuilderInterface addReviewBuilderInterface, Func2<Integer, ReviewWithExtra, Observable<Review>> func2, String str) {
        // This Func2 overload passes 26 while the two-argument addReview below passes 25, so
        // indices do not follow source order. Keep each number tied to its signature if methods
        // are moved.
        return (Review) Utils.invoke(26, new Object[]{addReviewBuilderInterface, func2, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Review addReview(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return (Review) Utils.invoke(25, new Object[]{addReviewBuilderInterface, str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void clearLocalReview(int i, String str, int i2) {
        // The int, String, int order is kept in the array, and both ints are boxed.
        Utils.invoke(27, new Object[]{Integer.valueOf(i), str, Integer.valueOf(i2)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The Method is fetched before the handler is checked, so a missing table fails before a
        // missing handler does.
        Method method = $__methodArray[28];
        InvocationHandler invocationHandler = this.$__handler;
        // With no handler there is nothing to delegate to, and the call ends in an
        // IllegalStateException with no message.
        if (invocationHandler != null) {
            try {
                // An empty array, not null, is passed for the zero arguments, so the handler can
                // read args.length safely.
                return invocationHandler.invoke(this, method, new Object[0]);
            } catch (CloneNotSupportedException e) {
                // CloneNotSupportedException is the only checked exception clone declares, so it
                // is the only checked one rethrown unchanged.
                throw e;
            } catch (Throwable th) {
                // RuntimeExceptions are rethrown as they are. Anything else, including other
                // checked exceptions and Error subclasses such as OutOfMemoryError, is wrapped.
                // For example, an IOException thrown by the handler reaches the caller as a
                // RuntimeException whose getCause() is that IOException.
                if (th instanceof RuntimeException) {
                    throw ((RuntimeException) th);
                } else {
                    throw new RuntimeException("Undefined exception thrown while proxy method invoking.", th);
                }
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void commentReview(Review review, Comment comment) {
        Utils.invoke(29, new Object[]{review, comment}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void deleteComment(Comment comment, Review review) {
        Utils.invoke(30, new Object[]{comment, review}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void deleteHotComment(String str) {
        Utils.invoke(31, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void deleteLocalReview(Review review) {
        Utils.invoke(32, new Object[]{review}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Boolean> deleteReviewObservable(ReviewWithExtra reviewWithExtra) {
        return (Observable<Boolean>) Utils.invoke(33, new Object[]{reviewWithExtra}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void deleteReviewRelatedFactor(String str) {
        Utils.invoke(34, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void deleteReviews(List<Integer> list, int i) {
        Utils.invoke(35, new Object[]{list, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public <T> void doResend(String str, List<? extends T> list, Function1<? super T, Unit> function1) {
        // T is erased at runtime, so the handler receives the list and the Kotlin Function1 as
        // plain objects and cannot recover the element type.
        Utils.invoke(36, new Object[]{str, list, function1}, this, $__methodArray, this.$__handler);
    }

    @Override
    public boolean equals(Object obj) {
        // The result is cast to Boolean and unboxed: a null result throws NullPointerException and
        // a non-Boolean throws ClassCastException. Since equals and hashCode both go through the
        // handler, a HashMap or HashSet holding these instances works only if the handler keeps
        // the two consistent.
        return ((Boolean) Utils.invoke(37, new Object[]{obj}, this, $__methodArray, this.$__handler)).booleanValue();
    }

    @Override
    public List<Comment> getCommentsByReviewId(int i, int i2, int i3, boolean z) {
        // Three ints and a boolean are boxed, giving three Integers and a Boolean in the
        // four-element array.
        return (List<Comment>) Utils.invoke(38, new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public User getCurrentUser() {
        // Zero-argument overrides pass new Object[0] rather than null, and so do
        // getCurrentUserVid, getDraftMap, getLocalIdMap, hashCode, resendOfflineReview and
        // toString.
        return (User) Utils.invoke(39, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public String getCurrentUserVid() {
        return (String) Utils.invoke(40, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public Draft getDraft(String str) {
        return (Draft) Utils.invoke(41, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Map<String, Draft> getDraftMap() {
        // The cast is to the raw Map type, so the String-to-Draft typing is unchecked. A map with
        // other key or value types fails only when its entries are read.
        return (Map) Utils.invoke(42, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public List<Comment> getHotCommentsByReviewId(String str) {
        return (List<Comment>) Utils.invoke(43, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public String getHtmlContentByRefReviewId(String str) {
        return (String) Utils.invoke(44, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public List<User> getLikesByReviewId(int i, int i2, int i3) {
        return (List<User>) Utils.invoke(45, new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public List<User> getLikesForListByFactorId(int i) {
        return (List<User>) Utils.invoke(46, new Object[]{Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public HashMap<String, String> getLocalIdMap() {
        // Casting to the concrete HashMap means a result that is some other Map implementation
        // throws ClassCastException right here, not at the caller.
        return (HashMap) Utils.invoke(47, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public List<RefContent> getRefContentsByRefReviewId(String str) {
        return (List<RefContent>) Utils.invoke(48, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public String getRelatedBookIds(String str) {
        return (String) Utils.invoke(49, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public String getRelatedReviewIds(String str) {
        return (String) Utils.invoke(50, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public List<User> getRepostByReviewId(int i) {
        return (List<User>) Utils.invoke(51, new Object[]{Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public ReviewWithExtra getReview(String str, boolean z) {
        return (ReviewWithExtra) Utils.invoke(52, new Object[]{str, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public User getReviewAuthor(String str) {
        return (User) Utils.invoke(53, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public ReviewExtra getReviewExtraByReviewId(String str) {
        return (ReviewExtra) Utils.invoke(54, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public int getReviewType(String str) {
        // The Integer result is unboxed, so if Utils.invoke returns null this throws
        // NullPointerException instead of returning a default such as 0.
        return ((Integer) Utils.invoke(55, new Object[]{str}, this, $__methodArray, this.$__handler)).intValue();
    }

    @Override
    public ReviewWithExtra getReviewWithoutRelated(int i) {
        // The int overload passes index 56 and the String overload below passes 57. The boxed
        // Integer and the String never share an index.
        return (ReviewWithExtra) Utils.invoke(56, new Object[]{Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public ReviewWithExtra getReviewWithoutRelated(String str) {
        return (ReviewWithExtra) Utils.invoke(57, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public List<ReviewWithExtra> getReviewsWithoutRelated(List<String> list) {
        // The list of ids is forwarded by reference in a one-element array.
        return (List<ReviewWithExtra>) Utils.invoke(58, new Object[]{list}, this, $__methodArray, this.$__handler);
    }

    @Override
    public ReviewWithExtra getSimpleReview(String str, int i, int i2, boolean z, boolean z2) {
        // Of the five elements, two are boxed Integers and two are boxed Booleans, in declared
        // order after the String.
        return (ReviewWithExtra) Utils.invoke(59, new Object[]{str, Integer.valueOf(i), Integer.valueOf(i2), Boolean.valueOf(z), Boolean.valueOf(z2)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public ReviewWithExtra getStoryReview(String str) {
        return (ReviewWithExtra) Utils.invoke(60, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public List<Review> getUnderLineReviews(List<String> list) {
        return (List<Review>) Utils.invoke(61, new Object[]{list}, this, $__methodArray, this.$__handler);
    }

    @Override
    public int getUserLastRateByBookId(String str) {
        // Like getReviewType, this unboxes an Integer, so a null result throws
        // NullPointerException.
        return ((Integer) Utils.invoke(62, new Object[]{str}, this, $__methodArray, this.$__handler)).intValue();
    }

    @Override
    public void handleOffline(BaseRequestArgs baseRequestArgs, int i) {
        Utils.invoke(63, new Object[]{baseRequestArgs, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public boolean hasReview(String str) {
        // The Boolean result is unboxed; a null result throws NullPointerException and never reads
        // as false.
        return ((Boolean) Utils.invoke(64, new Object[]{str}, this, $__methodArray, this.$__handler)).booleanValue();
    }

    @Override
    public int hashCode() {
        // hashCode is routed like any other call, and its result is unboxed from Integer with the
        // same null rule as equals.
        return ((Integer) Utils.invoke(65, new Object[0], this, $__methodArray, this.$__handler)).intValue();
    }

    @Override
    public boolean isOfflineComment(String str) {
        return ((Boolean) Utils.invoke(66, new Object[]{str}, this, $__methodArray, this.$__handler)).booleanValue();
    }

    @Override
    public void likeChapterReview(ChapterFakeReview chapterFakeReview, boolean z) {
        // The boolean is boxed with Boolean.valueOf, so the handler sees Boolean.TRUE or
        // Boolean.FALSE.
        Utils.invoke(67, new Object[]{chapterFakeReview, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void likeComment(Comment comment) {
        Utils.invoke(68, new Object[]{comment}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void likeReview(Review review, boolean z) {
        Utils.invoke(69, new Object[]{review, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<BooleanResult> likeReviewOnline(String str, boolean z) {
        return (Observable<BooleanResult>) Utils.invoke(70, new Object[]{str, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<ReviewWithExtra> loadMoreReviewComments(ReviewWithExtra reviewWithExtra, boolean z) {
        return (Observable<ReviewWithExtra>) Utils.invoke(71, new Object[]{reviewWithExtra, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<ReviewWithExtra> loadMoreReviewLikes(ReviewWithExtra reviewWithExtra, boolean z, boolean z2) {
        // The two booleans are boxed separately and keep their order, which is the only thing that
        // distinguishes them for the handler.
        return (Observable<ReviewWithExtra>) Utils.invoke(72, new Object[]{reviewWithExtra, Boolean.valueOf(z), Boolean.valueOf(z2)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Boolean> loadRelatedReviews(String str) {
        return (Observable<Boolean>) Utils.invoke(73, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<ReviewWithExtra> loadReviewByReviewId(String str) {
        return (Observable<ReviewWithExtra>) Utils.invoke(74, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<ReviewWithExtra> loadReviewWithExtraDataWithoutRelated(String str) {
        return (Observable<ReviewWithExtra>) Utils.invoke(75, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void markMPReviewAsSoldOut(String str) {
        Utils.invoke(76, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<ReviewItemsResult> relatedReviews(String str, int i) {
        // Unlike most lowercase overrides, relatedReviews has no super$ counterpart in this class.
        return (Observable<ReviewItemsResult>) Utils.invoke(77, new Object[]{str, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void removeDraft(String str) {
        Utils.invoke(78, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void repostReview(Review review) {
        Utils.invoke(79, new Object[]{review}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void repostReview(Review review, boolean z) {
        // The one-argument repostReview passes 79 and this two-argument form passes 80; the
        // boolean is boxed.
        Utils.invoke(80, new Object[]{review, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void resendOfflineReview() {
        Utils.invoke(81, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public Review saveReview(ReviewItem reviewItem, boolean z) {
        // A ReviewItem goes in and the result is cast to Review, which is checked at runtime and
        // throws ClassCastException on a mismatch.
        return (Review) Utils.invoke(82, new Object[]{reviewItem, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void saveReviewAsync(Review review) {
        Utils.invoke(83, new Object[]{review}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Review> sendOuterBookReview(AddReviewBuilderInterface addReviewBuilderInterface) {
        return (Observable<Review>) Utils.invoke(84, new Object[]{addReviewBuilderInterface}, this, $__methodArray, this.$__handler);
    }

    @Override
    public void setReviewListAttr(List<String> list, int i) {
        Utils.invoke(85, new Object[]{list, Integer.valueOf(i)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Boolean> syncReviewByReviewId(String str) {
        return (Observable<Boolean>) Utils.invoke(86, new Object[]{str}, this, $__methodArray, this.$__handler);
    }

    @Override
    public Observable<Boolean> syncReviewByReviewId(String str, boolean z) {
        // Index 87 goes with the String-and-boolean overload and 86 with the String-only one.
        return (Observable<Boolean>) Utils.invoke(87, new Object[]{str, Boolean.valueOf(z)}, this, $__methodArray, this.$__handler);
    }

    @Override
    public String toString() {
        // toString goes through the handler as well, so string concatenation with this instance
        // and logging of it also reach Utils.invoke.
        return (String) Utils.invoke(88, new Object[0], this, $__methodArray, this.$__handler);
    }

    @Override
    public void updateReviewExtra(String str, ReviewLectureExtra reviewLectureExtra, RefMpInfo refMpInfo, SenseExtra senseExtra, String str2) {
        // Index 89 is the highest number used by any override; the five arguments pass through
        // with no boxing.
        Utils.invoke(89, new Object[]{str, reviewLectureExtra, refMpInfo, senseExtra, str2}, this, $__methodArray, this.$__handler);
    }

    /**
     * Each super$ name is built from the method name, a dollar sign and the return type with dots
     * turned into underscores. For example, Review yields the suffix seen here, and void or int
     * appear as they are.
     */
    public Review super$addDigest$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        // Calling super.addDigest and not this.addDigest matters, because the latter would
        // dispatch back to the override and into Utils.invoke again.
        return super.addDigest(addReviewBuilderInterface, str);
    }

    public void super$addDraft$void(String str, String str2, boolean z) {
        super.addDraft(str, str2, z);
    }

    public Review super$addMpReview$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return super.addMpReview(addReviewBuilderInterface, str);
    }

    public Review super$addQuoteReview$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return super.addQuoteReview(addReviewBuilderInterface, str);
    }

    public Review super$addRecommend$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return super.addRecommend(addReviewBuilderInterface, str);
    }

    /**
     * The two addReview bridges share one name because they share a return type; Java tells them
     * apart by their parameter lists.
     */
    public Review super$addReview$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, Func2<Integer, ReviewWithExtra, Observable<Review>> func2, String str) {
        return super.addReview(addReviewBuilderInterface, func2, str);
    }

    public Review super$addReview$com_tencent_calvaza_model_domain_Review(AddReviewBuilderInterface addReviewBuilderInterface, String str) {
        return super.addReview(addReviewBuilderInterface, str);
    }

    public void super$clearLocalReview$void(int i, String str, int i2) {
        super.clearLocalReview(i, str, i2);
    }

    /**
     * The superclass clone runs directly here, so a CloneNotSupportedException from it propagates
     * without the wrapping the clone override applies.
     */
    public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
        return super.clone();
    }

    public void super$commentReview$void(Review review, Comment comment) {
        super.commentReview(review, comment);
    }

    public void super$deleteComment$void(Comment comment, Review review) {
        super.deleteComment(comment, review);
    }

    public void super$deleteHotComment$void(String str) {
        super.deleteHotComment(str);
    }

    public void super$deleteLocalReview$void(Review review) {
        super.deleteLocalReview(review);
    }

    public Observable<Boolean> super$deleteReviewObservable$rx_Observable(ReviewWithExtra reviewWithExtra) {
        return super.deleteReviewObservable(reviewWithExtra);
    }

    public void super$deleteReviewRelatedFactor$void(String str) {
        super.deleteReviewRelatedFactor(str);
    }

    public void super$deleteReviews$void(List<Integer> list, int i) {
        super.deleteReviews(list, i);
    }

    /**
     * The type parameter is kept only at compile time; at runtime this bridge forwards the same
     * erased arguments as doResend.
     */
    public <T> void super$doResend$void(String str, List<? extends T> list, Function1<? super T, Unit> function1) {
        super.doResend(str, list, function1);
    }

    public boolean super$equals$boolean(Object obj) {
        // This gives superclass equality with no call to the handler, unlike the equals override.
        return super.equals(obj);
    }

    public List<Comment> super$getCommentsByReviewId$java_util_List(int i, int i2, int i3, boolean z) {
        return super.getCommentsByReviewId(i, i2, i3, z);
    }

    public User super$getCurrentUser$com_tencent_calvaza_model_domain_User() {
        return super.getCurrentUser();
    }

    public String super$getCurrentUserVid$java_lang_String() {
        return super.getCurrentUserVid();
    }

    public Draft super$getDraft$com_tencent_calvaza_review_domain_Draft(String str) {
        return super.getDraft(str);
    }

    public Map<String, Draft> super$getDraftMap$java_util_Map() {
        return super.getDraftMap();
    }

    public List<Comment> super$getHotCommentsByReviewId$java_util_List(String str) {
        return super.getHotCommentsByReviewId(str);
    }

    public String super$getHtmlContentByRefReviewId$java_lang_String(String str) {
        return super.getHtmlContentByRefReviewId(str);
    }

    public List<User> super$getLikesByReviewId$java_util_List(int i, int i2, int i3) {
        return super.getLikesByReviewId(i, i2, i3);
    }

    public List<User> super$getLikesForListByFactorId$java_util_List(int i) {
        return super.getLikesForListByFactorId(i);
    }

    public HashMap<String, String> super$getLocalIdMap$java_util_HashMap() {
        return super.getLocalIdMap();
    }

    public List<RefContent> super$getRefContentsByRefReviewId$java_util_List(String str) {
        return super.getRefContentsByRefReviewId(str);
    }

    public String super$getRelatedBookIds$java_lang_String(String str) {
        return super.getRelatedBookIds(str);
    }

    public String super$getRelatedReviewIds$java_lang_String(String str) {
        return super.getRelatedReviewIds(str);
    }

    public List<User> super$getRepostByReviewId$java_util_List(int i) {
        return super.getRepostByReviewId(i);
    }

    public ReviewWithExtra super$getReview$com_tencent_calvaza_review_model_ReviewWithExtra(String str, boolean z) {
        return super.getReview(str, z);
    }

    public User super$getReviewAuthor$com_tencent_calvaza_model_domain_User(String str) {
        return super.getReviewAuthor(str);
    }

    public ReviewExtra super$getReviewExtraByReviewId$com_tencent_calvaza_model_domain_ReviewExtra(String str) {
        return super.getReviewExtraByReviewId(str);
    }

    public int super$getReviewType$int(String str) {
        // The result comes back as a primitive int, so no unboxing or null check is involved,
        // unlike getReviewType above.
        return super.getReviewType(str);
    }

    public ReviewWithExtra super$getReviewWithoutRelated$com_tencent_calvaza_review_model_ReviewWithExtra(int i) {
        return super.getReviewWithoutRelated(i);
    }

    public ReviewWithExtra super$getReviewWithoutRelated$com_tencent_calvaza_review_model_ReviewWithExtra(String str) {
        return super.getReviewWithoutRelated(str);
    }

    public List<ReviewWithExtra> super$getReviewsWithoutRelated$java_util_List(List<String> list) {
        return super.getReviewsWithoutRelated(list);
    }

    public ReviewWithExtra super$getSimpleReview$com_tencent_calvaza_review_model_ReviewWithExtra(String str, int i, int i2, boolean z, boolean z2) {
        return super.getSimpleReview(str, i, i2, z, z2);
    }

    public ReviewWithExtra super$getStoryReview$com_tencent_calvaza_review_model_ReviewWithExtra(String str) {
        return super.getStoryReview(str);
    }

    public List<Review> super$getUnderLineReviews$java_util_List(List<String> list) {
        return super.getUnderLineReviews(list);
    }

    public int super$getUserLastRateByBookId$int(String str) {
        return super.getUserLastRateByBookId(str);
    }

    public void super$handleOffline$void(BaseRequestArgs baseRequestArgs, int i) {
        super.handleOffline(baseRequestArgs, i);
    }

    public boolean super$hasReview$boolean(String str) {
        return super.hasReview(str);
    }

    public int super$hashCode$int() {
        // The superclass hash code is returned with no boxing and no handler involved.
        return super.hashCode();
    }

    public boolean super$isOfflineComment$boolean(String str) {
        return super.isOfflineComment(str);
    }

    public void super$likeChapterReview$void(ChapterFakeReview chapterFakeReview, boolean z) {
        super.likeChapterReview(chapterFakeReview, z);
    }

    public void super$likeComment$void(Comment comment) {
        super.likeComment(comment);
    }

    public void super$likeReview$void(Review review, boolean z) {
        super.likeReview(review, z);
    }

    public Observable<BooleanResult> super$likeReviewOnline$rx_Observable(String str, boolean z) {
        return super.likeReviewOnline(str, z);
    }

    public Observable<ReviewWithExtra> super$loadMoreReviewComments$rx_Observable(ReviewWithExtra reviewWithExtra, boolean z) {
        return super.loadMoreReviewComments(reviewWithExtra, z);
    }

    public Observable<ReviewWithExtra> super$loadMoreReviewLikes$rx_Observable(ReviewWithExtra reviewWithExtra, boolean z, boolean z2) {
        return super.loadMoreReviewLikes(reviewWithExtra, z, z2);
    }

    public Observable<Boolean> super$loadRelatedReviews$rx_Observable(String str) {
        return super.loadRelatedReviews(str);
    }

    public Observable<ReviewWithExtra> super$loadReviewByReviewId$rx_Observable(String str) {
        return super.loadReviewByReviewId(str);
    }

    public Observable<ReviewWithExtra> super$loadReviewWithExtraDataWithoutRelated$rx_Observable(String str) {
        return super.loadReviewWithExtraDataWithoutRelated(str);
    }

    public void super$markMPReviewAsSoldOut$void(String str) {
        super.markMPReviewAsSoldOut(str);
    }

    public void super$removeDraft$void(String str) {
        super.removeDraft(str);
    }

    public void super$repostReview$void(Review review) {
        super.repostReview(review);
    }

    public void super$repostReview$void(Review review, boolean z) {
        // The two repostReview bridges share a name and are told apart by the extra boolean
        // parameter, mirroring indices 79 and 80.
        super.repostReview(review, z);
    }

    public void super$resendOfflineReview$void() {
        super.resendOfflineReview();
    }

    public Review super$saveReview$com_tencent_calvaza_model_domain_Review(ReviewItem reviewItem, boolean z) {
        return super.saveReview(reviewItem, z);
    }

    public void super$saveReviewAsync$void(Review review) {
        super.saveReviewAsync(review);
    }

    public Observable<Review> super$sendOuterBookReview$rx_Observable(AddReviewBuilderInterface addReviewBuilderInterface) {
        return super.sendOuterBookReview(addReviewBuilderInterface);
    }

    public void super$setReviewListAttr$void(List<String> list, int i) {
        super.setReviewListAttr(list, i);
    }

    public Observable<Boolean> super$syncReviewByReviewId$rx_Observable(String str) {
        return super.syncReviewByReviewId(str);
    }

    public Observable<Boolean> super$syncReviewByReviewId$rx_Observable(String str, boolean z) {
        return super.syncReviewByReviewId(str, z);
    }

    public String super$toString$java_lang_String() {
        // The superclass toString runs directly, so text produced here never goes through the
        // handler.
        return super.toString();
    }

    public void super$updateReviewExtra$void(String str, ReviewLectureExtra reviewLectureExtra, RefMpInfo refMpInfo, SenseExtra senseExtra, String str2) {
        // The final bridge, which forwards all five arguments unchanged to the superclass
        // updateReviewExtra.
        super.updateReviewExtra(str, reviewLectureExtra, refMpInfo, senseExtra, str2);
    }
}
