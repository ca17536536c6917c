/*
 * Redirects ChatService's overridden methods, which cover session handling, message sending and
 * the Object methods, to an InvocationHandler. Each override boxes its arguments and passes them
 * to Utils.invoke with a fixed slot, this, the static Method table and the instance handler. clone
 * does the lookup inline, so that CloneNotSupportedException stays a checked exception. The super$
 * methods call the inherited bodies directly. Slots run from 0 to 24 in name order, with
 * upper-case names first.
 */
package moai.proxy;

import com.tencent.calvaza.chat.domain.ChatSession;
import com.tencent.calvaza.chat.domain.SentMessageResult;
import com.tencent.calvaza.chat.model.ChatService;
import com.tencent.calvaza.chat.model.SessionList;
import com.tencent.calvaza.model.customize.BookInventory;
import com.tencent.calvaza.model.customize.MessageContent;
import com.tencent.calvaza.model.customize.WRChatMessage;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.ChatMessage;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;

public final class ChatService_proxy extends ChatService {
  /**
   * Shared by all instances. clone reads slot 5 directly, and every other override passes the
   * table to Utils.invoke with its own slot.
   */
  private static Method[] $__methodArray;
  /**
   * While this is null, clone throws IllegalStateException before it makes any handler call.
   */
  private InvocationHandler $__handler = null;

  @Override
  public Observable<BooleanResult> Delete(String sessionId) {
    // Delete, Read, Send and SessionList take slots 0 to 3 and have no super$ counterpart below.
    return (Observable<BooleanResult>)Utils.invoke(0, new Object[]{sessionId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<BooleanResult> Read(String sessionId, String maxKey) {
    return (Observable<BooleanResult>)Utils.invoke(1, new Object[]{sessionId, maxKey}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<SentMessageResult> Send(int toType, String toId, MessageContent msg, long localId) {
    // The primitives are boxed in declaration order, so Send(1, id, msg, 42L) builds {Integer 1,
    // id, msg, Long 42}.
    return (Observable<SentMessageResult>)Utils.invoke(2, new Object[]{toType, toId, msg, localId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<SessionList> SessionList(long synckey) {
    return (Observable<SessionList>)Utils.invoke(3, new Object[]{synckey}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable.Transformer<WRChatMessage, WRChatMessage> addBook(Book book) {
    // The cast checks only that the result is an Observable.Transformer. Its type arguments are
    // unchecked, so a mismatch shows up later, where the transformer is applied.
    return (Observable.Transformer<WRChatMessage, WRChatMessage>)Utils.invoke(4, new Object[]{book}, this, $__methodArray, $__handler);
  }

  // Invoked directly so that CloneNotSupportedException can propagate unwrapped.
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Slot 5 falls between addBook (4) and deleteSession (6).
    Method method = $__methodArray[5];
    InvocationHandler handler = $__handler;
    // Failing here gives an IllegalStateException instead of a NullPointerException from the
    // invoke call.
    if (handler == null) {
      throw new IllegalStateException();
    }
    try {
      return handler.invoke(this, method, new Object[0]);
    } catch (CloneNotSupportedException e) {
      throw e;
    } catch (Throwable e) {
      // RuntimeException subclasses are rethrown unchanged.
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        // Errors also reach this branch, because Error is not a RuntimeException, and are wrapped
        // with the original as the cause.
        throw new RuntimeException("Undefined exception thrown while proxy method invoking.", e);
      }
    }
  }

  @Override
  public void deleteSession(String userId) {
    Utils.invoke(6, new Object[]{userId}, this, $__methodArray, $__handler);
  }

  @Override
  public boolean equals(Object object) {
    // Unboxing the result throws NullPointerException on null and ClassCastException on a
    // non-Boolean value; the int results of getChatUnreadCount and hashCode behave the same way.
    return (boolean) Utils.invoke(7, new Object[]{object}, this, $__methodArray, $__handler);
  }

  @Override
  public ChatSession<?> getChatSession(String id) {
    return (ChatSession<?>)Utils.invoke(8, new Object[]{id}, this, $__methodArray, $__handler);
  }

  @Override
  public int getChatUnreadCount() {
    return (int) Utils.invoke(9, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public int hashCode() {
    return (int) Utils.invoke(10, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public List<ChatMessage> loadMessageList(String maxId) {
    return (List<ChatMessage>)Utils.invoke(11, new Object[]{maxId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<List<ChatSession<?>>> loadSessionList() {
    return (Observable<List<ChatSession<?>>>)Utils.invoke(12, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public void markRead(String id) {
    Utils.invoke(13, new Object[]{id}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<ChatMessage> send(ChatMessage sendMessage) {
    // This method differs from Send only in letter case; the upper-case name sorts first, at slot
    // 2.
    return (Observable<ChatMessage>)Utils.invoke(14, new Object[]{sendMessage}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendBook(Book book) {
    return (Observable<WRChatMessage>)Utils.invoke(15, new Object[]{book}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendBookInventory(BookInventory bi) {
    return (Observable<WRChatMessage>)Utils.invoke(16, new Object[]{bi}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendChapter(Chapter chapter) {
    return (Observable<WRChatMessage>)Utils.invoke(17, new Object[]{chapter}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendMPArticle(String title, String cover, String url, String desc, int convid) {
    // All five arguments keep their declared order, with convid boxed as an Integer in the last
    // position.
    return (Observable<WRChatMessage>)Utils.invoke(18, new Object[]{title, cover, url, desc, convid}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendProfile(User user, UserInfo userInfo) {
    return (Observable<WRChatMessage>)Utils.invoke(19, new Object[]{user, userInfo}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendReviewLink(String cover, String url, String desc, String reviewId) {
    return (Observable<WRChatMessage>)Utils.invoke(20, new Object[]{cover, url, desc, reviewId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<WRChatMessage> sendText(String content) {
    return (Observable<WRChatMessage>)Utils.invoke(21, new Object[]{content}, this, $__methodArray, $__handler);
  }

  // Entry points the invocation handler uses to reach the original implementations.
  public Observable.Transformer<WRChatMessage, WRChatMessage> super$addBook$rx_Observable$Transformer(Book book) {
    // The nested type is encoded as rx_Observable$Transformer, keeping the $ of its binary name.
    // Calling super bypasses the addBook override, which would otherwise send the call back to the
    // handler.
    return super.addBook(book);
  }

  public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    // Keeps the checked exception of super.clone, which clone above rethrows unwrapped if it comes
    // out of the handler.
    return super.clone();
  }

  public void super$deleteSession$void(String userId) {
    super.deleteSession(userId);
  }

  public boolean super$equals$boolean(Object object) {
    return super.equals(object);
  }

  public ChatSession<?> super$getChatSession$com_tencent_calvaza_chat_domain_ChatSession(String id) {
    return super.getChatSession(id);
  }

  public int super$getChatUnreadCount$int() {
    return super.getChatUnreadCount();
  }

  public int super$hashCode$int() {
    return super.hashCode();
  }

  public List<ChatMessage> super$loadMessageList$java_util_List(String maxId) {
    return super.loadMessageList(maxId);
  }

  public Observable<List<ChatSession<?>>> super$loadSessionList$rx_Observable() {
    return super.loadSessionList();
  }

  public void super$markRead$void(String id) {
    super.markRead(id);
  }

  public Observable<ChatMessage> super$send$rx_Observable(ChatMessage sendMessage) {
    return super.send(sendMessage);
  }

  public Observable<WRChatMessage> super$sendBook$rx_Observable(Book book) {
    return super.sendBook(book);
  }

  public Observable<WRChatMessage> super$sendBookInventory$rx_Observable(BookInventory bi) {
    return super.sendBookInventory(bi);
  }

  public Observable<WRChatMessage> super$sendChapter$rx_Observable(Chapter chapter) {
    return super.sendChapter(chapter);
  }

  public Observable<WRChatMessage> super$sendMPArticle$rx_Observable(String title, String cover, String url, String desc, int convid) {
    return super.sendMPArticle(title, cover, url, desc, convid);
  }

  public Observable<WRChatMessage> super$sendProfile$rx_Observable(User user, UserInfo userInfo) {
    return super.sendProfile(user, userInfo);
  }

  public Observable<WRChatMessage> super$sendReviewLink$rx_Observable(String cover, String url, String desc, String reviewId) {
    return super.sendReviewLink(cover, url, desc, reviewId);
  }

  public Observable<WRChatMessage> super$sendText$rx_Observable(String content) {
    return super.sendText(content);
  }

  public String super$toString$java_lang_String() {
    return super.toString();
  }

  public Observable.Transformer<WRChatMessage, ChatMessage> super$toUser$rx_Observable$Transformer(String userId) {
    // This gives the handler the base toUser transformer, which maps WRChatMessage to ChatMessage.
    return super.toUser(userId);
  }

  public Observable<Boolean> super$updateSessionList$rx_Observable() {
    return super.updateSessionList();
  }

  @Override
  public String toString() {
    // Slot 22 follows sendText at 21. The super$ methods in between take no slot.
    return (String)Utils.invoke(22, new Object[0], this, $__methodArray, $__handler);
  }

  @Override
  public Observable.Transformer<WRChatMessage, ChatMessage> toUser(String userId) {
    // As with addBook, only the Transformer type is checked at runtime; its type arguments are
    // not.
    return (Observable.Transformer<WRChatMessage, ChatMessage>)Utils.invoke(23, new Object[]{userId}, this, $__methodArray, $__handler);
  }

  @Override
  public Observable<Boolean> updateSessionList() {
    // Slot 24 is the last one, so the slots used here run from 0 to 24 with no gaps.
    return (Observable<Boolean>)Utils.invoke(24, new Object[0], this, $__methodArray, $__handler);
  }
}
