/*
 * Stands in for AccountService by routing each overridden call through an InvocationHandler. Each
 * method packs its arguments into an Object array, boxing primitives, and passes that array to
 * Utils.invoke with a fixed index into $__methodArray, this proxy and the handler. The static
 * method array and the per-instance handler are the only shared state, and both must be set before
 * a proxied call, as clone shows. The super$ methods run the superclass clone, equals, hashCode
 * and toString directly, without the handler.
 */
package moai.proxy;

import com.tencent.calvaza.account.domain.Configure;
import com.tencent.calvaza.account.domain.InviteInfo;
import com.tencent.calvaza.account.model.AccountService;
import com.tencent.calvaza.account.model.AccountSets;
import com.tencent.calvaza.account.model.WxInfoResult;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;

public final class AccountService_proxy extends AccountService {
  // Both fields are filled in by name by the proxy framework.
  private static Method[] $__methodArray;

  /**
   * Starts null, so each instance needs its own handler set before use; clone throws
   * IllegalStateException while it is missing.
   */
  private InvocationHandler $__handler = null;

  public Observable<UpdateConfig> BindRomPushToken(String string, String string2, String string3) {
    return (Observable<UpdateConfig>) Utils.invoke(0, new Object[]{ string, string2, string3 }, this, $__methodArray, $__handler);
  }

  public Observable<WxInfoResult> Signature(String string, String string2, String string3) {
    return (Observable<WxInfoResult>) Utils.invoke(1, new Object[]{ string, string2, string3 }, this, $__methodArray, $__handler);
  }

  public Observable<UpdateConfig> UnBindRomPushToken(String string, String string2, String string3) {
    return (Observable<UpdateConfig>) Utils.invoke(2, new Object[]{ string, string2, string3 }, this, $__methodArray, $__handler);
  }

  public Observable<UpdateConfig> UnbindHubToken(long j, String string) {
    // The long j is boxed to a Long inside the argument array, so the handler sees wrapper types
    // rather than primitives.
    return (Observable<UpdateConfig>) Utils.invoke(3, new Object[]{ j, string }, this, $__methodArray, $__handler);
  }

  public Observable<BooleanResult> accuseUser(int i, List<Integer> list) {
    return (Observable<BooleanResult>) Utils.invoke(4, new Object[]{ i, list }, this, $__methodArray, $__handler);
  }

  /**
   * Calls the handler directly instead of through Utils.invoke so it can keep its throws clause.
   * CloneNotSupportedException passes through unchanged, a RuntimeException is rethrown as is, and
   * any other Throwable is wrapped in a RuntimeException.
   */
  public Object clone() throws CloneNotSupportedException {
    Method method = $__methodArray[5];
    InvocationHandler handler = $__handler;
    if(handler == null) throw new IllegalStateException();
    try {
      return (Object)handler.invoke(this, method, new Object[0]);
    } catch(CloneNotSupportedException e) {
      throw e;
    } catch(Throwable ex) {
      if(ex instanceof RuntimeException)
        throw (RuntimeException)ex;
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", ex);
    }
  }

  public boolean equals(Object object) {
    // The Object result is cast to boolean, which unboxes it, so a null from the handler would
    // throw NullPointerException here.
    return (boolean) Utils.invoke(6, new Object[]{ object }, this, $__methodArray, $__handler);
  }

  public Observable<InviteInfo> getInviteInfo(int i, int i2, int i3, int i4, int i5, int i6) {
    return (Observable<InviteInfo>) Utils.invoke(7, new Object[]{ i, i2, i3, i4, i5, i6 }, this, $__methodArray, $__handler);
  }

  public int hashCode() {
    return (int) Utils.invoke(8, new Object[0], this, $__methodArray, $__handler);
  }

  public Observable<WxInfoResult> resumeWxAvatar(int i) {
    return (Observable<WxInfoResult>) Utils.invoke(9, new Object[]{ i }, this, $__methodArray, $__handler);
  }

  /**
   * Runs the superclass clone without the handler, the route that the overriding clone above no
   * longer takes.
   */
  public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    return super.clone();
  }

  public boolean super$equals$boolean(Object object) {
    return super.equals(object);
  }

  public int super$hashCode$int() {
    return super.hashCode();
  }

  public String super$toString$java_lang_String() {
    return super.toString();
  }

  public Observable<Configure> syncConfig(long j) {
    return (Observable<Configure>) Utils.invoke(10, new Object[]{ j }, this, $__methodArray, $__handler);
  }

  public Observable<UserInfo> syncUserInfoRemote(String string, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17, int i18, int i19, int i20, int i21, int i22, int i23, int i24, int i25, int i26, int i27, int i28, int i29, int i30, int i31, int i32, int i33, int i34, int i35, int i36, int i37, int i38, int i39, int i40, int i41, int i42, int i43, int i44, int i45) {
    // The string and forty-five ints become a 46-element array in declared order, so the handler's
    // argument positions must match this parameter list exactly.
    return (Observable<UserInfo>) Utils.invoke(11, new Object[]{ string, i, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12, i13, i14, i15, i16, i17, i18, i19, i20, i21, i22, i23, i24, i25, i26, i27, i28, i29, i30, i31, i32, i33, i34, i35, i36, i37, i38, i39, i40, i41, i42, i43, i44, i45 }, this, $__methodArray, $__handler);
  }

  public String toString() {
    return (String) Utils.invoke(12, new Object[0], this, $__methodArray, $__handler);
  }

  public Observable<UpdateConfig> updateConfig(AccountSets accountSets, String string) {
    // Index 13 is the highest, so $__methodArray must hold at least 14 methods.
    return (Observable<UpdateConfig>) Utils.invoke(13, new Object[]{ accountSets, string }, this, $__methodArray, $__handler);
  }
}
