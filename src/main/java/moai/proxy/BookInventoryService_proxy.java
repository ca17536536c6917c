/*
 * Subclasses BookInventoryService so that each overridden call, including equals, hashCode,
 * toString and clone, goes to an InvocationHandler instead of running the inherited body. Each
 * override boxes its arguments into an Object[] and passes them to Utils.invoke together with a
 * fixed slot number, this, the shared static Method table and the instance's handler. clone does
 * the same table lookup and handler call inline. The super$ methods call the inherited bodies
 * directly. Slot numbers follow method-name order, with upper-case names before lower-case ones
 * and overloads ordered by parameter count, so they have to stay lined up with $__methodArray.
 */
package moai.proxy;

import com.tencent.calvaza.bookinventoryservice.domain.CollectResult;
import com.tencent.calvaza.bookinventoryservice.domain.RichDataBookInventoryItem;
import com.tencent.calvaza.bookinventoryservice.domain.SynBookInventoryListResult;
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryList;
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService;
import com.tencent.calvaza.model.customize.BookInventory;
import com.tencent.calvaza.model.customize.InventoryAddItem;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookInventoryComment;
import com.tencent.calvaza.model.domain.BookInventoryContent;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.review.domain.CommentLikeResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;

/**
 * Declared final, so these overrides cannot be overridden again; any inherited method not
 * overridden here runs as it does in the base class.
 */
public final class BookInventoryService_proxy extends BookInventoryService {
  /**
   * Static, so every instance shares one table indexed by slot number. clone reads slot 17 from it
   * directly, and every other override hands it to Utils.invoke with its own slot. Nothing in this
   * class fills it, so if it is still null, the array access in clone throws NullPointerException.
   */
  private static Method[] $__methodArray;
  /**
   * The per-instance target of every redirected call. It starts null, and while it is null, clone
   * throws IllegalStateException before it reaches the handler.
   */
  private InvocationHandler $__handler = null;

  /**
   * Slots 0 to 14 are the upper-case names, which sort first. None of them has a super$ entry
   * below, unlike the lower-case methods from slot 15 on.
   */
  @Override
  public Observable<BookInventoryContent> AddBookInventory(String inventoryName, String inventoryComment, List<InventoryAddItem> items) {
    // The Object[] keeps declaration order, so items sits at index 2 of the array.
    return (Observable<BookInventoryContent>)Utils.invoke(0, new Object[]{inventoryName, inventoryComment, items}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<CollectResult> Collect(String inventoryId, int action) {
    // The int action is autoboxed, so Collect("a", 1) builds {"a", Integer.valueOf(1)}.
    return (Observable<CollectResult>)Utils.invoke(1, new Object[]{inventoryId, action}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BookInventoryComment> Comment(String inventoryId, String replyId) {
    // The two overloads of Comment share a name, so the two-argument one takes slot 2 and the
    // four-argument one takes slot 3.
    return (Observable<BookInventoryComment>)Utils.invoke(2, new Object[]{inventoryId, replyId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BookInventoryComment> Comment(String inventoryId, String comment, int action, String uniqueId) {
    return (Observable<BookInventoryComment>)Utils.invoke(3, new Object[]{inventoryId, comment, action, uniqueId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<CommentLikeResult> CommentLike(String replyId, int action) {
    return (Observable<CommentLikeResult>)Utils.invoke(4, new Object[]{replyId, action}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> DeleteBookInventory(String inventoryId) {
    return (Observable<BooleanResult>)Utils.invoke(5, new Object[]{inventoryId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> DeleteComment(String replyId) {
    return (Observable<BooleanResult>)Utils.invoke(6, new Object[]{replyId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<RichDataBookInventoryItem> GetBookInventory(String inventoryId, long synckey) {
    // synckey is boxed as a Long here, whereas the int synckey of the second GetBookInventoryList
    // overload becomes an Integer.
    return (Observable<RichDataBookInventoryItem>)Utils.invoke(7, new Object[]{inventoryId, synckey}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BookInventoryList> GetBookInventoryList(String vid, int count, long createTime) {
    return (Observable<BookInventoryList>)Utils.invoke(8, new Object[]{vid, count, createTime}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BookInventoryList> GetBookInventoryList(String bookId, int synckey, long createTime, int count) {
    // Slot 9 follows the three-parameter overload at 8. The argument order here is bookId,
    // synckey, createTime, count, while the first overload puts count second.
    return (Observable<BookInventoryList>)Utils.invoke(9, new Object[]{bookId, synckey, createTime, count}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<RichDataBookInventoryItem> GetMostMatchedBookInventory(String bookId, long synckey, int bookInventoryFlag) {
    return (Observable<RichDataBookInventoryItem>)Utils.invoke(10, new Object[]{bookId, synckey, bookInventoryFlag}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> Like(String inventoryId, int like) {
    return (Observable<BooleanResult>)Utils.invoke(11, new Object[]{inventoryId, like}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> ReadBookInventory(String inventoryId) {
    return (Observable<BooleanResult>)Utils.invoke(12, new Object[]{inventoryId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> ShareToDiscover(String inventoryId, int type) {
    return (Observable<BooleanResult>)Utils.invoke(13, new Object[]{inventoryId, type}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BookInventoryContent> UpdateBookInventory(String inventoryId, String inventoryName, String inventoryComment, List<InventoryAddItem> items) {
    return (Observable<BookInventoryContent>)Utils.invoke(14, new Object[]{inventoryId, inventoryName, inventoryComment, items}, this, $__methodArray, $__handler);
  }

  @Override
  public void addBookInventory(String content, String comment, List<? extends Book> books) {
    // Void overrides discard whatever Utils.invoke returns.
    Utils.invoke(15, new Object[]{content, comment, books}, this, $__methodArray, $__handler);
  }

  @Override
  public void addBookInventoryDraft(String vid, String content) {
    Utils.invoke(16, new Object[]{vid, content}, this, $__methodArray, $__handler);
  }

  // Invoked directly so that CloneNotSupportedException can propagate unwrapped.
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Slot 17 sits between addBookInventoryDraft (16) and collectBookInventory (18) in the name
    // order, and this Method is what the handler receives as the called method.
    Method method = $__methodArray[17];
    InvocationHandler handler = $__handler;
    // Checking first makes a proxy without a handler fail with IllegalStateException rather than
    // with a NullPointerException from handler.invoke.
    if (handler == null) {
      throw new IllegalStateException();
    }
    try {
      // clone takes no parameters, so the handler gets an empty argument array.
      return handler.invoke(this, method, new Object[0]);
    } catch (CloneNotSupportedException e) {
      throw e;
    } catch (Throwable e) {
      // RuntimeException subclasses are rethrown as they are.
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        // Checked exceptions other than CloneNotSupportedException land here, and so do Errors,
        // because Error is not a RuntimeException; both are wrapped with the original as the
        // cause.
        throw new RuntimeException("Undefined exception thrown while proxy method invoking.", e);
      }
    }
  }

  @Override
  public void collectBookInventory(BookInventory bookInventory, boolean isCollect, Action0 action) {
    // isCollect is boxed to Boolean. The Action0 is only passed along as a reference, and this
    // override never calls it itself.
    Utils.invoke(18, new Object[]{bookInventory, isCollect, action}, this, $__methodArray, $__handler);
  }

  @Override
  public void commentBookInventory(BookInventory bookInventory, BookInventoryComment bookInventoryComment) {
    Utils.invoke(19, new Object[]{bookInventory, bookInventoryComment}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<Boolean> deleteBookInventory(BookInventory bookInventory) {
    // This method differs from DeleteBookInventory only in letter case; the upper-case name sorts
    // first at slot 5, which puts this one at 20.
    return (Observable<Boolean>)Utils.invoke(20, new Object[]{bookInventory}, this, $__methodArray, $__handler);
  }

  @Override
  public void deleteBookInventoryComment(BookInventoryComment bookInventoryComment) {
    Utils.invoke(21, new Object[]{bookInventoryComment}, this, $__methodArray, $__handler);
  }

  @Override
  public void deleteLocalBookInventory(BookInventory bookInventory) {
    Utils.invoke(22, new Object[]{bookInventory}, this, $__methodArray, $__handler);
  }

  @Override
  public boolean equals(Object object) {
    // Casting the Object result to boolean unboxes it, so a null result throws
    // NullPointerException and a non-Boolean result throws ClassCastException. The same holds for
    // hashCode and for the isOffline checks.
    return (boolean) Utils.invoke(23, new Object[]{object}, this, $__methodArray, $__handler);
  }

  @Override
  public BookInventory getBookInventory(String bookId) {
    return (BookInventory)Utils.invoke(24, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public String getBookInventoryAuthorVid(String vid) {
    return (String)Utils.invoke(25, new Object[]{vid}, this, $__methodArray, $__handler);
  }

  @Override
  public Map<String, String> getBookInventoryDraftMap() {
    // With no parameters, an empty array is passed rather than null, and the same is done by
    // getCurrentUser, getCurrentUserVid, hashCode, resendOfflineBookInventory and toString.
    return (Map<String, String>)Utils.invoke(26, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public List<BookInventoryComment> getBookInventoryHotComment(String bookId) {
    return (List<BookInventoryComment>)Utils.invoke(27, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<List<BookInventory>> getBookInventoryList(int createTime) {
    return (Observable<List<BookInventory>>)Utils.invoke(28, new Object[]{createTime}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<List<BookInventory>> getBookInventoryList(String synckey, int createTime) {
    return (Observable<List<BookInventory>>)Utils.invoke(29, new Object[]{synckey, createTime}, this, $__methodArray, $__handler);
  }

  @Override
  public long getBookInventorySynckeyByBookInventoryId(String bookId) {
    // Casting an Object to long accepts only a Long. An Integer result throws ClassCastException,
    // because the cast does not widen boxed values.
    return (long) Utils.invoke(30, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public User getCurrentUser() {
    return (User)Utils.invoke(31, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public String getCurrentUserVid() {
    return (String)Utils.invoke(32, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public BookInventory getMostWatchedBookInventory(String bookId) {
    return (BookInventory)Utils.invoke(33, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public Review getMyReviewByBookId(String bookId) {
    return (Review)Utils.invoke(34, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public BookInventory getSimpleBookInventory(String bookId) {
    return (BookInventory)Utils.invoke(35, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public int hashCode() {
    // equals and hashCode both go to the handler, so using this proxy as a HashMap key or HashSet
    // element depends on the handler giving answers that agree with each other.
    return (int) Utils.invoke(36, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public boolean isOfflineBookInventory(String bookId) {
    return (boolean) Utils.invoke(37, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public boolean isOfflineComment(String bookId) {
    return (boolean) Utils.invoke(38, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public void likeBookInventory(BookInventory bookInventory) {
    Utils.invoke(39, new Object[]{bookInventory}, this, $__methodArray, $__handler);
  }

  @Override
  public void likeComment(BookInventoryComment bookInventoryComment, boolean isLike) {
    Utils.invoke(40, new Object[]{bookInventoryComment, isLike}, this, $__methodArray, $__handler);
  }

  @Override
  public void removeBookInventoryDraft(String key) {
    Utils.invoke(41, new Object[]{key}, this, $__methodArray, $__handler);
  }

  @Override
  public void resendOfflineBookInventory() {
    Utils.invoke(42, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> shareBookInventory(BookInventory bookInventory, boolean isShare) {
    // isShare is boxed to Boolean. This method is distinct from ShareToDiscover at slot 13, which
    // takes an id and an int type instead of a BookInventory.
    return (Observable<BooleanResult>)Utils.invoke(43, new Object[]{bookInventory, isShare}, this, $__methodArray, $__handler);
  }

  // Entry points the invocation handler uses to reach the original implementations.
  public void super$addBookInventory$void(String content, String comment, List<? extends Book> books) {
    // A super call is not redispatched. Calling addBookInventory on this would hit the override
    // above and go back to the handler instead of reaching the base body.
    super.addBookInventory(content, comment, books);
  }

  /**
   * Each name is built from super$, the method name and the return type with package dots turned
   * into underscores and generics dropped, such as java_lang_String or rx_Observable.
   */
  public void super$addBookInventoryDraft$void(String vid, String content) {
    super.addBookInventoryDraft(vid, content);
  }

  public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    // Keeps the throws clause of super.clone, so that exception can come back out of
    // handler.invoke, where clone above rethrows it unwrapped.
    return super.clone();
  }

  public void super$collectBookInventory$void(BookInventory bookInventory, boolean isCollect, Action0 action) {
    super.collectBookInventory(bookInventory, isCollect, action);
  }

  public void super$commentBookInventory$void(BookInventory bookInventory, BookInventoryComment bookInventoryComment) {
    super.commentBookInventory(bookInventory, bookInventoryComment);
  }

  public Observable<Boolean> super$deleteBookInventory$rx_Observable(BookInventory bookInventory) {
    return super.deleteBookInventory(bookInventory);
  }

  public void super$deleteBookInventoryComment$void(BookInventoryComment bookInventoryComment) {
    super.deleteBookInventoryComment(bookInventoryComment);
  }

  public void super$deleteLocalBookInventory$void(BookInventory bookInventory) {
    super.deleteLocalBookInventory(bookInventory);
  }

  public boolean super$equals$boolean(Object object) {
    // Together with super$hashCode$int and super$toString$java_lang_String, this gives the handler
    // a way to reach the base behaviour of the Object methods that the overrides redirect.
    return super.equals(object);
  }

  public BookInventory super$getBookInventory$com_tencent_calvaza_model_customize_BookInventory(String bookId) {
    return super.getBookInventory(bookId);
  }

  public String super$getBookInventoryAuthorVid$java_lang_String(String vid) {
    return super.getBookInventoryAuthorVid(vid);
  }

  public Map<String, String> super$getBookInventoryDraftMap$java_util_Map() {
    return super.getBookInventoryDraftMap();
  }

  public List<BookInventoryComment> super$getBookInventoryHotComment$java_util_List(String bookId) {
    return super.getBookInventoryHotComment(bookId);
  }

  public Observable<List<BookInventory>> super$getBookInventoryList$rx_Observable(int createTime) {
    // The two getBookInventoryList entries share an encoded name, because the suffix records only
    // the return type; their parameter lists keep them apart.
    return super.getBookInventoryList(createTime);
  }

  public Observable<List<BookInventory>> super$getBookInventoryList$rx_Observable(String synckey, int createTime) {
    return super.getBookInventoryList(synckey, createTime);
  }

  public long super$getBookInventorySynckeyByBookInventoryId$long(String bookId) {
    return super.getBookInventorySynckeyByBookInventoryId(bookId);
  }

  public User super$getCurrentUser$com_tencent_calvaza_model_domain_User() {
    return super.getCurrentUser();
  }

  public String super$getCurrentUserVid$java_lang_String() {
    return super.getCurrentUserVid();
  }

  public BookInventory super$getMostWatchedBookInventory$com_tencent_calvaza_model_customize_BookInventory(String bookId) {
    return super.getMostWatchedBookInventory(bookId);
  }

  public Review super$getMyReviewByBookId$com_tencent_calvaza_model_domain_Review(String bookId) {
    return super.getMyReviewByBookId(bookId);
  }

  public BookInventory super$getSimpleBookInventory$com_tencent_calvaza_model_customize_BookInventory(String bookId) {
    return super.getSimpleBookInventory(bookId);
  }

  public int super$hashCode$int() {
    return super.hashCode();
  }

  public boolean super$isOfflineBookInventory$boolean(String bookId) {
    return super.isOfflineBookInventory(bookId);
  }

  public boolean super$isOfflineComment$boolean(String bookId) {
    return super.isOfflineComment(bookId);
  }

  public void super$likeBookInventory$void(BookInventory bookInventory) {
    super.likeBookInventory(bookInventory);
  }

  public void super$likeComment$void(BookInventoryComment bookInventoryComment, boolean isLike) {
    super.likeComment(bookInventoryComment, isLike);
  }

  public void super$removeBookInventoryDraft$void(String key) {
    super.removeBookInventoryDraft(key);
  }

  public void super$resendOfflineBookInventory$void() {
    super.resendOfflineBookInventory();
  }

  public Observable<BooleanResult> super$shareBookInventory$rx_Observable(BookInventory bookInventory, boolean isShare) {
    return super.shareBookInventory(bookInventory, isShare);
  }

  public Observable<Boolean> super$synBookInventoryByBookInventoryId$rx_Observable(String bookInventoryId) {
    return super.synBookInventoryByBookInventoryId(bookInventoryId);
  }

  public Observable<Boolean> super$syncBookInventoryList$rx_Observable(int size) {
    return super.syncBookInventoryList(size);
  }

  public Observable<Boolean> super$syncBookInventoryList$rx_Observable(String bookId, int size) {
    return super.syncBookInventoryList(bookId, size);
  }

  public Observable<SynBookInventoryListResult> super$syncBookInventoryList$rx_Observable(String bookId, int createTime, int count) {
    // This overload returns SynBookInventoryListResult rather than Boolean, yet it shares the
    // rx_Observable suffix with the other two syncBookInventoryList entries.
    return super.syncBookInventoryList(bookId, createTime, count);
  }

  public Observable<Boolean> super$syncMostWatchedBookInventory$rx_Observable(String bookId) {
    return super.syncMostWatchedBookInventory(bookId);
  }

  public String super$toString$java_lang_String() {
    return super.toString();
  }

  public void super$updateBookInventory$void(BookInventory bookInventory, String desc) {
    super.updateBookInventory(bookInventory, desc);
  }

  @Override
  public Observable<Boolean> synBookInventoryByBookInventoryId(String bookInventoryId) {
    // Slot 44 continues from shareBookInventory's 43. The super$ methods in between have no slot,
    // because they are plain calls rather than redirected overrides.
    return (Observable<Boolean>)Utils.invoke(44, new Object[]{bookInventoryId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<Boolean> syncBookInventoryList(int size) {
    return (Observable<Boolean>)Utils.invoke(45, new Object[]{size}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<Boolean> syncBookInventoryList(String bookId, int size) {
    return (Observable<Boolean>)Utils.invoke(46, new Object[]{bookId, size}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<SynBookInventoryListResult> syncBookInventoryList(String bookId, int createTime, int count) {
    // The three syncBookInventoryList overloads take slots 45 to 47 in order of parameter count.
    return (Observable<SynBookInventoryListResult>)Utils.invoke(47, new Object[]{bookId, createTime, count}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<Boolean> syncMostWatchedBookInventory(String bookId) {
    return (Observable<Boolean>)Utils.invoke(48, new Object[]{bookId}, this, $__methodArray, $__handler);
  }

  @Override
  public String toString() {
    // Even toString goes to the handler, so logging or concatenating this proxy calls into it; the
    // base text is available through super$toString$java_lang_String.
    return (String)Utils.invoke(49, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public void updateBookInventory(BookInventory bookInventory, String desc) {
    // Slot 50 is the last one, so the slots used here run from 0 to 50 with no gaps.
    Utils.invoke(50, new Object[]{bookInventory, desc}, this, $__methodArray, $__handler);
  }
}
