/*
 * Routes every overridable FeedBackService method listed here through an InvocationHandler. Each
 * override sends Utils.invoke its slot number in the static $__methodArray, its boxed arguments,
 * the proxy and the per-instance $__handler, then casts what comes back. clone calls the handler
 * itself so that it can keep its checked exception. Most results are rx Observables or
 * Transformers, which the proxy only returns and never subscribes to. The super$ methods reach the
 * inherited FeedBackService bodies directly; Delete, Read, Send and SessionList have no such
 * counterpart in this class.
 */
package moai.proxy;

import com.tencent.calvaza.chat.domain.ChatSession;
import com.tencent.calvaza.chat.domain.SentMessageResult;
import com.tencent.calvaza.chat.model.SessionList;
import com.tencent.calvaza.feedback.model.FeedBackService;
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

public final class FeedBackService_proxy extends FeedBackService {
    /**
     * Per-instance handler. It is null at construction and no member of this class assigns it;
     * clone turns a null handler into IllegalStateException.
     */
    private InvocationHandler $__handler = null;

    /**
     * Slots 0 to 24 follow the code-point order of method names. The capitalised Delete, Read,
     * Send and SessionList therefore take slots 0 to 3, before addBook at 4. Send at 2 and send at
     * 14 differ only by case.
     */
    private static Method[] $__methodArray;

    /**
     * The cast to Observable<BooleanResult> checks only the raw Observable class at run time. A
     * result with other element types passes this line and fails later, where an element is used.
     */
    @Override
    public Observable<BooleanResult> Delete(
            String param0) {
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(0, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> Read(
            String param0,
            String param1) {
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(1, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<SentMessageResult> Send(
            int param0,
            String param1,
            MessageContent param2,
            long param3) {
        Observable<SentMessageResult> result = null;
        // The int and long arguments are boxed to Integer and Long, at positions 0 and 3 of the
        // array.
        result = (Observable<SentMessageResult>) Utils.invoke(2, new Object[]{param0, param1, param2, param3}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<SessionList> SessionList(
            long param0) {
        Observable<SessionList> result = null;
        result = (Observable<SessionList>) Utils.invoke(3, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable.Transformer<WRChatMessage, WRChatMessage> addBook(
            Book param0) {
        Observable.Transformer<WRChatMessage, WRChatMessage> result = null;
        // The result must be an rx.Observable.Transformer, or this cast throws ClassCastException;
        // its type arguments are not checked.
        result = (Observable.Transformer<WRChatMessage, WRChatMessage>) Utils.invoke(4, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    /**
     * Reads slot 5 and calls the handler inline. CloneNotSupportedException and RuntimeException
     * are rethrown as they are; any other Throwable is wrapped in a RuntimeException with the
     * cause kept.
     */
    @Override
    public final java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        Object result = null;
        Method method = $__methodArray[5];
        InvocationHandler handler = $__handler;
        if (handler != null) {
            try {
                result = handler.invoke(this, method, new Object[0]);
            } catch (java.lang.CloneNotSupportedException throwable) {
                throw throwable;
            } catch(Throwable throwable) {
                if (throwable instanceof java.lang.RuntimeException) {
                    throw (java.lang.RuntimeException)throwable;
                }
                throw new java.lang.RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
            }
        } else {
            throw new java.lang.IllegalStateException();
        }
        return (java.lang.Object)result;
    }

    @Override
    public void deleteSession(
            java.lang.String param0) {
        // The Object returned by Utils.invoke is ignored because deleteSession is void.
        Utils.invoke(6, new Object[]{param0}, this, $__methodArray, $__handler);
    }

    @Override
    public boolean equals(
            java.lang.Object param0){
        boolean result = false;
        // A null result would make the unboxing to boolean throw NullPointerException rather than
        // give false.
        result = (java.lang.Boolean) Utils.invoke(7, new Object[]{param0}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public ChatSession<?> getChatSession(
            java.lang.String param0){
        ChatSession<?> result = null;
        result = (ChatSession<?> ) Utils.invoke(8, new Object[]{param0}, this, $__methodArray, $__handler);
        // Both casts are to ChatSession<?>; the one on the return line only spells the type out in
        // full, so the two have the same effect.
        return (com.tencent.calvaza.chat.domain.ChatSession<?> )result;
    }

    @Override
    public int getChatUnreadCount(){
        int result = 0;
        // The initial 0 is always overwritten. A null result throws NullPointerException on
        // unboxing instead of leaving the count at 0.
        result = (java.lang.Integer) Utils.invoke(9, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public int hashCode(){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(10, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public List<ChatMessage> loadMessageList(
            java.lang.String param0) {
        List<ChatMessage> result = null;
        // Returns a plain List, not an Observable, so the value from Utils.invoke is handed back
        // as the data itself.
        result = (List<ChatMessage>) Utils.invoke(11, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<List<ChatSession<?>>> loadSessionList(){
        Observable<List<ChatSession<?>>> result = null;
        result = (Observable<List<ChatSession<?>>>) Utils.invoke(12, new Object[0], this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public void markRead(
            java.lang.String param0) {
        Utils.invoke(13, new Object[]{param0}, this, $__methodArray, $__handler);
    }

    @Override
    public Observable<ChatMessage> send(
            ChatMessage param0) {
        Observable<ChatMessage> result = null;
        result = (Observable<ChatMessage>) Utils.invoke(14, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendBook(
            Book param0){
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(15, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendBookInventory(
            BookInventory param0) {
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(16, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendChapter(
            Chapter param0) {
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(17, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendMPArticle(
            java.lang.String param0,
            java.lang.String param1,
            java.lang.String param2,
            java.lang.String param3,
            int param4) {
        Observable<WRChatMessage> result = null;
        // Five elements go into the array: the four Strings, then param4 boxed to Integer at
        // position 4.
        result = (Observable<WRChatMessage>) Utils.invoke(18, new Object[]{param0, param1, param2, param3, param4}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendProfile(
            User param0,
            UserInfo param1) {
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(19, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendReviewLink(
            java.lang.String param0,
            java.lang.String param1,
            java.lang.String param2,
            java.lang.String param3){
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(20, new Object[]{param0, param1, param2, param3}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WRChatMessage> sendText(
            java.lang.String param0){
        Observable<WRChatMessage> result = null;
        result = (Observable<WRChatMessage>) Utils.invoke(21, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public java.lang.String toString(){
        java.lang.String result = null;
        result = (java.lang.String) Utils.invoke(22, new Object[0], this, $__methodArray, $__handler);
        return (java.lang.String)result;
    }

    @Override
    public Observable.Transformer<WRChatMessage, ChatMessage> toUser(
            java.lang.String param0){
        Observable.Transformer<WRChatMessage, ChatMessage> result = null;
        result = (Observable.Transformer<WRChatMessage, ChatMessage> ) Utils.invoke(23, new Object[]{param0}, this, $__methodArray, $__handler);
        // The second cast names the same Transformer type with qualified names and changes nothing
        // at run time.
        return (rx.Observable.Transformer<com.tencent.calvaza.model.customize.WRChatMessage,com.tencent.calvaza.model.domain.ChatMessage> )result;
    }

    @Override
    public Observable<Boolean> updateSessionList(){
        Observable<Boolean> result = null;
        result = (Observable<Boolean>) Utils.invoke(24, new Object[0], this, $__methodArray, $__handler);
        return result;
    }

    /**
     * The name is super$, the method name, $ and the encoded return type.
     * rx.Observable.Transformer becomes rx_Observable$Transformer because the nested class keeps
     * its $. Calling it runs FeedBackService.addBook directly.
     */
    public Observable.Transformer<WRChatMessage, WRChatMessage> super$addBook$rx_Observable$Transformer(
            Book param0) {
        return super.addBook(param0);
    }

    public java.lang.Object super$clone$java_lang_Object() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    public void super$deleteSession$void(
            java.lang.String param0) {
        super.deleteSession(param0);
    }

    public boolean super$equals$boolean(
            java.lang.Object param0){
        return super.equals(param0);
    }

    /**
     * Type arguments are dropped from the encoded name, so ChatSession<?> appears only as
     * com_tencent_calvaza_chat_domain_ChatSession.
     */
    public ChatSession<?> super$getChatSession$com_tencent_calvaza_chat_domain_ChatSession(
            java.lang.String param0){
        return super.getChatSession(param0);
    }

    public int super$getChatUnreadCount$int(){
        return super.getChatUnreadCount();
    }

    public int super$hashCode$int(){
        return super.hashCode();
    }

    public List<ChatMessage> super$loadMessageList$java_util_List(
            java.lang.String param0) {
        return super.loadMessageList(param0);
    }

    /**
     * Observable<List<ChatSession<?>>> is encoded as just rx_Observable, so several bridges here
     * share that suffix and differ only by method name.
     */
    public Observable<List<ChatSession<?>>> super$loadSessionList$rx_Observable(){
        return super.loadSessionList();
    }

    public void super$markRead$void(
            java.lang.String param0) {
        super.markRead(param0);
    }

    public Observable<ChatMessage> super$send$rx_Observable(
            ChatMessage param0) {
        return super.send(param0);
    }

    public Observable<WRChatMessage> super$sendBook$rx_Observable(
            Book param0){
        return super.sendBook(param0);
    }

    public Observable<WRChatMessage> super$sendBookInventory$rx_Observable(
            BookInventory param0) {
        return super.sendBookInventory(param0);
    }

    public Observable<WRChatMessage> super$sendChapter$rx_Observable(
            Chapter param0) {
        return super.sendChapter(param0);
    }

    public Observable<WRChatMessage> super$sendMPArticle$rx_Observable(
            java.lang.String param0,
            java.lang.String param1,
            java.lang.String param2,
            java.lang.String param3,
            int param4) {
        return super.sendMPArticle(param0,param1,param2,param3,param4);
    }

    public Observable<WRChatMessage> super$sendProfile$rx_Observable(
            User param0,
            UserInfo param1) {
        return super.sendProfile(param0,param1);
    }

    public Observable<WRChatMessage> super$sendReviewLink$rx_Observable(
            java.lang.String param0,
            java.lang.String param1,
            java.lang.String param2,
            java.lang.String param3){
        return super.sendReviewLink(param0,param1,param2,param3);
    }

    public Observable<WRChatMessage> super$sendText$rx_Observable(
            java.lang.String param0){
        return super.sendText(param0);
    }

    public java.lang.String super$toString$java_lang_String(){
        return super.toString();
    }

    public Observable.Transformer<WRChatMessage, ChatMessage> super$toUser$rx_Observable$Transformer(
            java.lang.String param0){
        return super.toUser(param0);
    }

    public rx.Observable<java.lang.Boolean> super$updateSessionList$rx_Observable(){
        return super.updateSessionList();
    }
}
