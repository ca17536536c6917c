/*
 * Sends each FollowService method overridden here to an InvocationHandler. The override boxes its
 * arguments and passes its slot in the static $__methodArray to Utils.invoke along with
 * $__handler, then casts the Object it gets back. clone makes the handler call inline so that it
 * can keep CloneNotSupportedException. Overloads carry their own slots: Follow(int, int, int) is 1
 * and Follow(List, int) is 2. The super$ methods call the inherited FollowService bodies and skip
 * the handler. The eight methods from ApplyingFollowUsers to WechatFriend, plus agreeFollow and
 * hideMyStatus, have no super$ counterpart.
 */
package moai.proxy;

import com.tencent.calvaza.followservice.domain.FollowResult;
import com.tencent.calvaza.followservice.domain.WechatAuthStatus;
import com.tencent.calvaza.followservice.model.FollowService;
import com.tencent.calvaza.user.model.UserFollowList;
import com.tencent.calvaza.user.model.UserList;
import com.tencent.calvaza.user.model.WeChatUserList;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserFollow;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;

public final class FollowService_proxy extends FollowService {
    /**
     * Null at construction, and no member of this class assigns it. clone throws
     * IllegalStateException while it is null.
     */
    private InvocationHandler $__handler = null;

    /**
     * Slots 0 to 27 follow the code-point order of names. getWeChatUserListCount is 18 and
     * getWechatAuthStatus is 19 because uppercase C sorts before lowercase c.
     */
    private static Method[] $__methodArray;

    @Override
    public Observable<UserFollowList> ApplyingFollowUsers(
            long param0) {
        Observable<UserFollowList> result = null;
        // The long argument is autoboxed to Long before it goes into the array.
        result = (Observable<UserFollowList>) Utils.invoke(0, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<FollowResult> Follow(
            int param0,
            int param1,
            int param2) {
        Observable<FollowResult> result = null;
        result = (Observable<FollowResult>) Utils.invoke(1, new Object[]{param0, param1, param2}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<FollowResult> Follow(
            List<Integer> param0,
            int param1) {
        Observable<FollowResult> result = null;
        // This List overload uses slot 2, separate from the three-int Follow at slot 1, so the two
        // calls stay distinct by index.
        result = (Observable<FollowResult>) Utils.invoke(2, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<UserList> FollowedUser(
            long param0,
            long param1) {
        Observable<UserList> result = null;
        result = (Observable<UserList>) Utils.invoke(3, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<UserList> FollowingUser(
            long param0,
            long param1) {
        Observable<UserList> result = null;
        result = (Observable<UserList>) Utils.invoke(4, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> SubscribeUser(
            List<Integer> param0,
            int param1){
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(5, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WechatAuthStatus> WechatAuthScope(
            java.lang.String param0,
            int param1) {
        Observable<WechatAuthStatus> result = null;
        result = (Observable<WechatAuthStatus>) Utils.invoke(6, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WeChatUserList> WechatFriend(
            long param0,
            long param1,
            int param2,
            int param3) {
        Observable<WeChatUserList> result = null;
        // The array holds Long, Long, Integer and Integer, in parameter order.
        result = (Observable<WeChatUserList>) Utils.invoke(7, new Object[]{param0, param1, param2, param3}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> agreeFollow(
            int param0,
            int param1) {
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(8, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> cancelMutualFollow(
            User param0) {
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(9, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> cancelMutualUsers(
            List<? extends User> param0) {
        Observable<BooleanResult> result = null;
        // The list goes into the array as one element and is not spread into its members.
        result = (Observable<BooleanResult>) Utils.invoke(10, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public void clearFollowUser(
            int param0,
            java.lang.String param1){
        // The int argument is boxed to Integer; the result of Utils.invoke is dropped because the
        // method is void.
        Utils.invoke(11, new Object[]{param0, param1}, this, $__methodArray, $__handler);
    }

    /**
     * Reads slot 12. It rethrows CloneNotSupportedException and RuntimeException as they are and
     * wraps any other Throwable in a RuntimeException.
     */
    @Override
    public final java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        Object result = null;
        Method method = $__methodArray[12];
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
    public void deleteUserFollowsFromDB(
            java.util.List<java.lang.String> param0){
        Utils.invoke(13, new Object[]{param0}, this, $__methodArray, $__handler);
    }

    @Override
    public boolean equals(
            java.lang.Object param0){
        boolean result = false;
        result = (java.lang.Boolean) Utils.invoke(14, new Object[]{param0}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public Observable<FollowResult> followUser(
            User param0){
        Observable<FollowResult> result = null;
        result = (Observable<FollowResult>) Utils.invoke(15, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public List<UserFollow> getLocalApplyingFollowUsers() {
        List<UserFollow> result = null;
        // Returns a plain List rather than an Observable. The List<UserFollow> cast checks only
        // the raw List class.
        result = (List<UserFollow>) Utils.invoke(16, new Object[0], this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public int getUserFollowLocalNewCount(){
        int result = 0;
        // The result is unboxed to int, so a null result throws NullPointerException here.
        result = (java.lang.Integer) Utils.invoke(17, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public Integer getWeChatUserListCount() {
        Integer result = null;
        // Declared as Integer, so the result is only cast and not unboxed; a null result is
        // returned as null.
        result = (Integer) Utils.invoke(18, new Object[0], this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<WechatAuthStatus> getWechatAuthStatus(
            int param0) {
        Observable<WechatAuthStatus> result = null;
        result = (Observable<WechatAuthStatus>) Utils.invoke(19, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public int hashCode(){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(20, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public Observable<BooleanResult> hideMyStatus(
            List<Integer> param0,
            int param1) {
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(21, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> removeFollowers(
            List<? extends User> param0){
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(22, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    /**
     * The bridge name encodes only the method name and the raw return type, rx.Observable written
     * as rx_Observable. Calling it runs FollowService's body directly.
     */
    public Observable<BooleanResult> super$cancelMutualFollow$rx_Observable(
            User param0) {
        return super.cancelMutualFollow(param0);
    }

    public Observable<BooleanResult> super$cancelMutualUsers$rx_Observable(
            List<? extends User> param0) {
        return super.cancelMutualUsers(param0);
    }

    public void super$clearFollowUser$void(
            int param0,
            java.lang.String param1){
        super.clearFollowUser(param0,param1);
    }

    public java.lang.Object super$clone$java_lang_Object() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    public void super$deleteUserFollowsFromDB$void(
            java.util.List<java.lang.String> param0){
        super.deleteUserFollowsFromDB(param0);
    }

    public boolean super$equals$boolean(
            java.lang.Object param0){
        return super.equals(param0);
    }

    public Observable<FollowResult> super$followUser$rx_Observable(
            User param0){
        return super.followUser(param0);
    }

    public List<UserFollow> super$getLocalApplyingFollowUsers$java_util_List() {
        return super.getLocalApplyingFollowUsers();
    }

    public int super$getUserFollowLocalNewCount$int(){
        return super.getUserFollowLocalNewCount();
    }

    public Integer super$getWeChatUserListCount$java_lang_Integer() {
        return super.getWeChatUserListCount();
    }

    public Observable<WechatAuthStatus> super$getWechatAuthStatus$rx_Observable(
            int param0) {
        return super.getWechatAuthStatus(param0);
    }

    public int super$hashCode$int(){
        return super.hashCode();
    }

    public Observable<BooleanResult> super$removeFollowers$rx_Observable(
            List<? extends User> param0){
        return super.removeFollowers(param0);
    }

    public rx.Observable<java.lang.Boolean> super$syncApplyingFollowUsers$rx_Observable(){
        return super.syncApplyingFollowUsers();
    }

    public rx.Observable<java.lang.Boolean> super$syncWechatUserList$rx_Observable(
            boolean param0){
        return super.syncWechatUserList(param0);
    }

    public java.lang.String super$toString$java_lang_String(){
        return super.toString();
    }

    /**
     * Both unFollowUser bridges share one name because the encoding covers the name and return
     * type only. Java tells them apart by the User versus List<? extends User> parameter.
     */
    public Observable<BooleanResult> super$unFollowUser$rx_Observable(
            User param0){
        return super.unFollowUser(param0);
    }

    public Observable<BooleanResult> super$unFollowUser$rx_Observable(
            List<? extends User > param0){
        return super.unFollowUser(param0);
    }

    @Override
    public Observable<Boolean> syncApplyingFollowUsers(){
        // Observable<Boolean> and Observable<java.lang.Boolean> are the same type; the local only
        // spells it in full.
        Observable<java.lang.Boolean> result = null;
        result = (Observable<java.lang.Boolean>) Utils.invoke(23, new Object[0], this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<Boolean> syncWechatUserList(
            boolean param0){
        Observable<java.lang.Boolean> result = null;
        result = (Observable<java.lang.Boolean>) Utils.invoke(24, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public java.lang.String toString(){
        java.lang.String result = null;
        result = (java.lang.String) Utils.invoke(25, new Object[0], this, $__methodArray, $__handler);
        return (java.lang.String)result;
    }

    @Override
    public Observable<BooleanResult> unFollowUser(
            User param0){
        Observable<BooleanResult> result = null;
        result = (Observable<BooleanResult>) Utils.invoke(26, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }

    @Override
    public Observable<BooleanResult> unFollowUser(
            List<? extends  User> param0){
        Observable<BooleanResult> result = null;
        // This list overload has slot 27, one after the single-User unFollowUser at 26.
        result = (Observable<BooleanResult>) Utils.invoke(27, new Object[]{param0}, this, $__methodArray, $__handler);
        return result;
    }
}
