/*
 * A subclass of MemberCardService that routes every overridden public method through a
 * per-instance InvocationHandler instead of running the inherited body. Each override passes a
 * fixed index, its arguments boxed into an Object array, the instance itself, the shared static
 * Method array and the handler to Utils.invoke, then casts the returned Object to the declared
 * type. Most overrides have a public super$ companion that calls the inherited implementation
 * directly, bypassing the handler. The handler and the method table must both be set before any
 * overridden method is called.
 */
package moai.proxy;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.membership.fragment.MemCardBenefitDetailList;
import com.tencent.calvaza.membership.fragment.MemberCardList;
import com.tencent.calvaza.membership.fragment.MemberCardPromotion;
import com.tencent.calvaza.membership.fragment.MemberCardService;
import com.tencent.calvaza.membership.fragment.MemberShipCard;
import com.tencent.calvaza.membership.model.CollageCardResult;
import com.tencent.calvaza.membership.domain.CouponItem;
import com.tencent.calvaza.membership.model.MemberCardCouponResult;
import com.tencent.calvaza.membership.model.MemberCardInfo;
import com.tencent.calvaza.model.domain.CardBenefit;
import com.tencent.calvaza.model.domain.CollageRedDot;
import com.tencent.calvaza.model.domain.MemberCard;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper;
import com.tencent.calvaza.pay.model.PayOperation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;

/**
 * Final, with every method final, so no further subclass can reroute these calls around the
 * handler.
 */
public final class MemberCardService_proxy extends MemberCardService {
  // Field names are fixed by the proxy runtime, which fills them reflectively.
  private static Method[] $__methodArray;
  
  /**
   * Per instance and null until assigned, so each instance can have its own handler; clone throws
   * IllegalStateException while it is still null.
   */
  private InvocationHandler $__handler = null;
  
  @Override
  public final Observable<CollageCardResult> BuyCollageCard(String paramString1, int paramInt1, int paramInt2, String paramString2) {
    // Primitive ints are boxed with Integer.valueOf because the argument array holds only Objects;
    // order in the array matches the parameter order.
    return (Observable<CollageCardResult>)Utils.invoke(0, new Object[] { paramString1, Integer.valueOf(paramInt1), Integer.valueOf(paramInt2), paramString2 }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<BooleanResult> BuyMemberCardWithCoupon(String paramString1, String paramString2, int paramInt) {
    // The unchecked cast to Observable is not checked for the generic element type, so a handler
    // returning another Observable type fails later, where items are consumed.
    return (Observable<BooleanResult>)Utils.invoke(1, new Object[] { paramString1, paramString2, Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<CollageCardResult> CollageDetail(String paramString) {
    return (Observable<CollageCardResult>)Utils.invoke(2, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<MemberCardList> LoadCollageInfos(String paramString, int paramInt) {
    return (Observable<MemberCardList>)Utils.invoke(3, new Object[] { paramString, Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<MemCardBenefitDetailList> LoadMemCardBenefits(String paramString, int paramInt) {
    return (Observable<MemCardBenefitDetailList>)Utils.invoke(4, new Object[] { paramString, Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<MemberCardInfo> LoadMemberCardSummary(String paramString1, int paramInt, String paramString2) {
    return (Observable<MemberCardInfo>)Utils.invoke(5, new Object[] { paramString1, Integer.valueOf(paramInt), paramString2 }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<MemberCardList> LoadMemberCardsInfo(String paramString) {
    return (Observable<MemberCardList>)Utils.invoke(6, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<MemberCardCouponResult> MemberCardCoupons(long paramLong, String paramString) {
    // A long parameter is boxed as Long, so the handler sees a Long in slot 0 and the String in
    // slot 1.
    return (Observable<MemberCardCouponResult>)Utils.invoke(7, new Object[] { Long.valueOf(paramLong), paramString }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final Observable<PayOperation> buyMemberCardWithCoupon(MemberCard paramMemberCard, CouponItem paramCouponItem) {
    return (Observable<PayOperation>)Utils.invoke(8, new Object[] { paramMemberCard, paramCouponItem }, this, $__methodArray, this.$__handler);
  }
  
  /**
   * Name encodes the target method and its return type's package and simple name, so overloads
   * with the same name stay distinct; calling it skips the handler and runs the inherited body
   * directly.
   */
  public final Observable<PayOperation> super$buyMemberCardWithCoupon$rx_Observable(MemberCard paramMemberCard, CouponItem paramCouponItem) {
    return super.buyMemberCardWithCoupon(paramMemberCard, paramCouponItem);
  }
  
  @Override
  public final Observable<PayOperation> buyOrJoinCollageCard(String paramString1, String paramString2, int paramInt1, int paramInt2) {
    return (Observable<PayOperation>)Utils.invoke(9, new Object[] { paramString1, paramString2, Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }, this, $__methodArray, this.$__handler);
  }
  
  public final Observable<PayOperation> super$buyOrJoinCollageCard$rx_Observable(String paramString1, String paramString2, int paramInt1, int paramInt2) {
    return super.buyOrJoinCollageCard(paramString1, paramString2, paramInt1, paramInt2);
  }
  
  @Override
  public final Object clone() throws CloneNotSupportedException {
    // Unlike the other overrides, clone does the dispatch inline so it can rethrow its declared
    // checked exception unchanged.
    Method method = $__methodArray[10];
    InvocationHandler invocationHandler = this.$__handler;
    // Without a handler there is nothing to dispatch to, so the call fails at once rather than
    // passing null along.
    if (invocationHandler == null)
      throw new IllegalStateException(); 
    try {
      // A no-argument method gets an empty array rather than null.
      return invocationHandler.invoke(this, method, new Object[0]);
    } catch (CloneNotSupportedException cloneNotSupportedException) {
      throw cloneNotSupportedException;
    } catch (Throwable throwable) {
      // Unchecked exceptions are rethrown as they are; any other Throwable, including Errors,
      // falls through to the wrapping below.
      if (throwable instanceof RuntimeException)
        throw (RuntimeException)throwable; 
      // Any other checked exception cannot leave this method, so it is wrapped; for example a
      // handler throwing IOException reaches the caller as a RuntimeException whose cause is that
      // IOException.
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
    } 
  }
  
  /**
   * Reaches the superclass clone without the handler, so the handler can call it to get the
   * inherited copy behaviour.
   */
  public final Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    return super.clone();
  }
  
  @Override
  public final Observable<BooleanResult> couponPacketOperate(String paramString1, String paramString2) {
    return (Observable<BooleanResult>)Utils.invoke(11, new Object[] { paramString1, paramString2 }, this, $__methodArray, this.$__handler);
  }
  
  @Override
  public final boolean equals(Object paramObject) {
    // The handler's result is cast to Boolean and unboxed, so a null result throws
    // NullPointerException here.
    return ((Boolean)Utils.invoke(12, new Object[] { paramObject }, this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public final boolean super$equals$boolean(Object paramObject) {
    // Gives the superclass equality, which the handler can use when it has no equality of its own.
    return super.equals(paramObject);
  }
  
  @Override
  public final List<String> getCollageIdsHasRedDot() {
    // No arguments, so an empty array is passed.
    return (List<String>)Utils.invoke(13, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final List<String> super$getCollageIdsHasRedDot$java_util_List() {
    return super.getCollageIdsHasRedDot();
  }
  
  @Override
  public final List<CardBenefit> getLocalCardBenefits() {
    return (List<CardBenefit>)Utils.invoke(14, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final List<CardBenefit> super$getLocalCardBenefits$java_util_List() {
    return super.getLocalCardBenefits();
  }
  
  @Override
  public final List<MemberShipCard> getLocalMemberCard() {
    return (List<MemberShipCard>)Utils.invoke(15, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final List<MemberShipCard> super$getLocalMemberCard$java_util_List() {
    return super.getLocalMemberCard();
  }
  
  @Override
  public final MemberShipCard getLocalMemberCard(String paramString) {
    // Slot 16 belongs to this one-argument overload, slot 15 to the no-argument one; swapping them
    // would send calls to the wrong Method.
    return (MemberShipCard)Utils.invoke(16, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  /**
   * The long suffix is the package-qualified return type, which tells this companion apart from
   * the no-argument one's list-typed name.
   */
  public final MemberShipCard super$getLocalMemberCard$com_tencent_calvaza_membership_fragment_MemberShipCard(String paramString) {
    return super.getLocalMemberCard(paramString);
  }
  
  @Override
  public final Observable<MemberShipCard> getLocalMemberCardInfo(String paramString) {
    return (Observable<MemberShipCard>)Utils.invoke(17, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public final Observable<MemberShipCard> super$getLocalMemberCardInfo$rx_Observable(String paramString) {
    return super.getLocalMemberCardInfo(paramString);
  }
  
  @Override
  public final MemberCardPromotion getPromotion() {
    return (MemberCardPromotion)Utils.invoke(18, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final MemberCardPromotion super$getPromotion$com_tencent_calvaza_membership_fragment_MemberCardPromotion() {
    return super.getPromotion();
  }
  
  @Override
  public final SQLiteDatabase getReadableDatabase() {
    // Even database access goes through the handler, so the handler decides whether the
    // superclass's readable database is returned.
    return (SQLiteDatabase)Utils.invoke(19, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final SQLiteDatabase super$getReadableDatabase$com_tencent_moai_database_sqlite_SQLiteDatabase() {
    return super.getReadableDatabase();
  }
  
  @Override
  public final WRBookSQLiteHelper getSqliteHelper() {
    return (WRBookSQLiteHelper)Utils.invoke(20, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final WRBookSQLiteHelper super$getSqliteHelper$com_tencent_calvaza_modelComponent_storage_WRBookSQLiteHelper() {
    return super.getSqliteHelper();
  }
  
  @Override
  public final SQLiteDatabase getWritableDatabase() {
    return (SQLiteDatabase)Utils.invoke(21, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final SQLiteDatabase super$getWritableDatabase$com_tencent_moai_database_sqlite_SQLiteDatabase() {
    return super.getWritableDatabase();
  }
  
  @Override
  public final boolean hasCollageCardStateChanged() {
    // Same unboxing rule as equals: a null from the handler throws NullPointerException.
    return ((Boolean)Utils.invoke(22, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public final boolean super$hasCollageCardStateChanged$boolean() {
    return super.hasCollageCardStateChanged();
  }
  
  @Override
  public final int hashCode() {
    // Cast to Integer and unboxed; a hash code from the handler that disagrees with its equals
    // result breaks hash-based collections.
    return ((Integer)Utils.invoke(23, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public final int super$hashCode$int() {
    return super.hashCode();
  }
  
  @Override
  public final Observable<Boolean> loadMemberCardCoupons(String paramString) {
    return (Observable<Boolean>)Utils.invoke(24, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public final Observable<Boolean> super$loadMemberCardCoupons$rx_Observable(String paramString) {
    return super.loadMemberCardCoupons(paramString);
  }
  
  @Override
  public final Observable<BooleanResult> receiveBounCouponPacketShare(String paramString) {
    return (Observable<BooleanResult>)Utils.invoke(25, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public final Observable<BooleanResult> super$receiveBounCouponPacketShare$rx_Observable(String paramString) {
    return super.receiveBounCouponPacketShare(paramString);
  }
  
  @Override
  public final void removeCollageRedDot(String paramString) {
    // Void method: whatever the handler returns is discarded.
    Utils.invoke(26, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$removeCollageRedDot$void(String paramString) {
    super.removeCollageRedDot(paramString);
  }
  
  @Override
  public final void removeCollageRedDots(List<String> paramList) {
    // The list is passed in as given, so the handler and the superclass see the same list the
    // caller holds.
    Utils.invoke(27, new Object[] { paramList }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$removeCollageRedDots$void(List<String> paramList) {
    super.removeCollageRedDots(paramList);
  }
  
  @Override
  public final void saveCollageRedDot(CollageRedDot paramCollageRedDot) {
    Utils.invoke(28, new Object[] { paramCollageRedDot }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$saveCollageRedDot$void(CollageRedDot paramCollageRedDot) {
    super.saveCollageRedDot(paramCollageRedDot);
  }
  
  @Override
  public final void saveStateChangedCollage(List<String> paramList) {
    Utils.invoke(29, new Object[] { paramList }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$saveStateChangedCollage$void(List<String> paramList) {
    super.saveStateChangedCollage(paramList);
  }
  
  @Override
  public final Observable<MemberShipCard> syncCollageCardInfo(String paramString) {
    return (Observable<MemberShipCard>)Utils.invoke(30, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public final Observable<MemberShipCard> super$syncCollageCardInfo$rx_Observable(String paramString) {
    return super.syncCollageCardInfo(paramString);
  }
  
  @Override
  public final Observable<MemberCardList> syncCollageCardInfos() {
    return (Observable<MemberCardList>)Utils.invoke(31, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final Observable<MemberCardList> super$syncCollageCardInfos$rx_Observable() {
    return super.syncCollageCardInfos();
  }
  
  @Override
  public final Observable<MemberCardList> syncCollageRedDot() {
    return (Observable<MemberCardList>)Utils.invoke(32, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final Observable<MemberCardList> super$syncCollageRedDot$rx_Observable() {
    return super.syncCollageRedDot();
  }
  
  @Override
  public final Observable<Boolean> syncMemCardBenefits() {
    return (Observable<Boolean>)Utils.invoke(33, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final Observable<Boolean> super$syncMemCardBenefits$rx_Observable() {
    return super.syncMemCardBenefits();
  }
  
  @Override
  public final Observable<List<MemberShipCard>> syncMemberCardInfo() {
    return (Observable<List<MemberShipCard>>)Utils.invoke(34, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final Observable<List<MemberShipCard>> super$syncMemberCardInfo$rx_Observable() {
    return super.syncMemberCardInfo();
  }
  
  @Override
  public final Observable<Boolean> syncMemberCardInfos() {
    return (Observable<Boolean>)Utils.invoke(35, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final Observable<Boolean> super$syncMemberCardInfos$rx_Observable() {
    return super.syncMemberCardInfos();
  }
  
  @Override
  public final String toString() {
    // toString also goes through the handler; super$toString gives the inherited text.
    return (String)Utils.invoke(36, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final String super$toString$java_lang_String() {
    return super.toString();
  }
}
