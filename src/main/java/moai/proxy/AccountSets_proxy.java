/*
 * Subclasses AccountSets so that each overridden public call, from clone through toString, is sent
 * to an InvocationHandler together with a java.lang.reflect.Method taken from a shared static
 * table by a fixed slot number. Every override except clone hands this dispatch to Utils.invoke,
 * passing the slot, the boxed arguments, this instance, the table and the handler. clone does the
 * same dispatch inline. Slots follow the alphabetical order of the method names: clone is 0,
 * equals is 1, the getters run 2 to 46, hashCode is 47, the setters run 48 to 92 and toString is
 * 93. The super$ methods call the inherited AccountSets versions directly, so a handler can reach
 * the inherited behaviour without re-entering the overrides.
 */
package moai.proxy;

import com.tencent.calvaza.accountservice.domain.AccountSets;
import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * An instance can be passed anywhere an AccountSets is expected. Each covered call then lands in
 * an override here instead of the inherited logic, and the only route back to that logic is a
 * super$ bridge.
 */
public final class AccountSets_proxy extends AccountSets {

  /**
   * Shared by all instances and read only by position: entry i must be the Method that slot i
   * stands for. toString reads slot 93, so any array shorter than 94 entries makes that call throw
   * ArrayIndexOutOfBoundsException.
   */
  private static Method[] $__methodArray;

  /**
   * Starts as null for each instance. clone checks it before dispatching, while the other
   * overrides pass it to Utils.invoke as it is.
   */
  private InvocationHandler $__handler = null;

  /**
   * Unlike every other override, this one dispatches inline. The handler receives this proxy, the
   * Method in slot 0 and an empty argument array, and whatever it returns is handed back with no
   * conversion.
   */
  public Object clone() throws CloneNotSupportedException {
    // The lookup runs before the null check on the handler, so a null table fails here with
    // NullPointerException even when no handler is attached.
    Method method = $__methodArray[0];
    if ($__handler != null) {
      try {
        // A no-argument call gets an empty array, not null, as its argument list.
        final Object result = $__handler.invoke(this, method, new Object[]{});
        return (Object) result;
      } catch (java.lang.RuntimeException ex) {
        // Unchecked exceptions thrown by the handler reach the caller unchanged and unwrapped.
        throw ex;
      } catch (java.lang.Throwable ex) {
        // Of the checked exceptions, only CloneNotSupportedException, the one this signature
        // declares, is rethrown as itself. Any other Throwable, including an Error, is wrapped in
        // a RuntimeException that keeps the original as its cause.
        if (ex instanceof CloneNotSupportedException)
          throw (CloneNotSupportedException) ex;
        throw new java.lang.RuntimeException("Undefined exception thrown while proxy method invoking.",
            ex);
      }
    } else {
      // With no handler there is no fallback to the inherited clone and the call fails at once;
      // super$clone$java_lang_Object is the path to the inherited copy.
      throw new java.lang.IllegalStateException();
    }
  }

  public boolean equals(Object other) {
    // The other object is the single element of the argument array for slot 1. The result is cast
    // to Boolean and unboxed, so a null from the handler throws NullPointerException and a
    // non-Boolean throws ClassCastException.
    return (Boolean) Utils.invoke(1, new Object[]{other}, this, $__methodArray, $__handler);
  }

  public boolean getAddToShelfSecret() {
    // Getters pass an empty argument array and cast the result to the wrapper of their declared
    // type before Java unboxes it. For a primitive return such as this boolean, the handler must
    // supply a non-null Boolean.
    return (Boolean) Utils.invoke(2, new Object[]{}, this, $__methodArray, $__handler);
  }

  public AudioGlobalButtonData getAudioGlobalButtonData() {
    // Reference-typed getters, such as this one and getFontName, only cast the result. A null from
    // the handler therefore comes back as null instead of throwing.
    return (AudioGlobalButtonData) Utils.invoke(3, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getAutolockWhenReading() {
    return (Boolean) Utils.invoke(4, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getBonus() {
    // Worked slot: counting names alphabetically from clone at 0 gives equals 1,
    // getAddToShelfSecret 2, getAudioGlobalButtonData 3, getAutolockWhenReading 4, so getBonus
    // reads index 5. The cast demands an Integer, so a Long from the handler throws
    // ClassCastException even when its value would fit in an int.
    return (Integer) Utils.invoke(5, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getBookShelfSearchEnabled() {
    return (Boolean) Utils.invoke(6, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getCloseNovelRecommend() {
    return (Boolean) Utils.invoke(7, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getCloseRecommend() {
    return (Boolean) Utils.invoke(8, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getCloseStoryFeed() {
    return (Boolean) Utils.invoke(9, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getContinueLastReading() {
    return (Boolean) Utils.invoke(10, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getDisableShowToStranger() {
    return (Boolean) Utils.invoke(11, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getDisableStrangerChat() {
    return (Boolean) Utils.invoke(12, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getDisableWeChatNotify() {
    return (Boolean) Utils.invoke(13, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getDistenceFromLastProgress() {
    return (Integer) Utils.invoke(14, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getDoublePageReader() {
    return (Boolean) Utils.invoke(15, new Object[]{}, this, $__methodArray, $__handler);
  }

  public String getFontName() {
    return (String) Utils.invoke(16, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getFontSize() {
    return (Integer) Utils.invoke(17, new Object[]{}, this, $__methodArray, $__handler);
  }

  public float getFontWeight() {
    // A float getter needs a Float back; a Double, even one holding the same value, fails the
    // cast.
    return (Float) Utils.invoke(18, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getHideOtherReviewsWhenReading() {
    return (Boolean) Utils.invoke(19, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getIndentFirstLine() {
    return (Boolean) Utils.invoke(20, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getLimitFreeBookPush() {
    return (Boolean) Utils.invoke(21, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getMpAuthGranted() {
    return (Boolean) Utils.invoke(22, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getMpBookGranted() {
    return (Boolean) Utils.invoke(23, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeFriendNewReview() {
    return (Boolean) Utils.invoke(24, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeFriendRecommendation() {
    return (Boolean) Utils.invoke(25, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeMessageListUpdate() {
    return (Boolean) Utils.invoke(26, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeNewBook() {
    return (Boolean) Utils.invoke(27, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeNewFollower() {
    return (Boolean) Utils.invoke(28, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNoticeSerialBookUpdate() {
    return (Boolean) Utils.invoke(29, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getNotifyPushAccept() {
    return (Boolean) Utils.invoke(30, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getPageFlippingAnimation() {
    return (Integer) Utils.invoke(31, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getPageTurningCount() {
    return (Integer) Utils.invoke(32, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getPageTurningTime() {
    return (Integer) Utils.invoke(33, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getParagraphSpaceEnabled() {
    return (Boolean) Utils.invoke(34, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getRankSecret() {
    return (Integer) Utils.invoke(35, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getReaderTapLeft() {
    return (Boolean) Utils.invoke(36, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getShowAlbumLyric() {
    return (Boolean) Utils.invoke(37, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getShowTimeInReader() {
    return (Boolean) Utils.invoke(38, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getShowWxFloatingBook() {
    return (Boolean) Utils.invoke(39, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getShowWxMpBook() {
    return (Boolean) Utils.invoke(40, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getShowWxSubscribeBook() {
    return (Boolean) Utils.invoke(41, new Object[]{}, this, $__methodArray, $__handler);
  }

  public long getSynckey() {
    // The cast requires a Long. An Integer result throws ClassCastException here rather than
    // widening the way an int-to-long assignment would.
    return (Long) Utils.invoke(42, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getUsePageLandscape() {
    return (Boolean) Utils.invoke(43, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getUseVolumeButtonToFlipPage() {
    return (Boolean) Utils.invoke(44, new Object[]{}, this, $__methodArray, $__handler);
  }

  public boolean getUserAgreement() {
    return (Boolean) Utils.invoke(45, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int getWxFriendSecret() {
    return (Integer) Utils.invoke(46, new Object[]{}, this, $__methodArray, $__handler);
  }

  public int hashCode() {
    // hashCode and equals are routed like any getter, so how these objects behave as keys in
    // hash-based collections depends entirely on what the handler returns for slots 47 and 1.
    return (Integer) Utils.invoke(47, new Object[]{}, this, $__methodArray, $__handler);
  }

  public void setAddToShelfSecret(boolean value) {
    // Setters box their single argument into a one-element array and ignore whatever Utils.invoke
    // returns. Nothing in the override writes a field, so any change to the object's state has to
    // come from the handler.
    Utils.invoke(48, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setAudioGlobalButtonData(AudioGlobalButtonData value) {
    // A null value still travels as a one-element array whose only entry is null, so the handler
    // always sees an argument count of one.
    Utils.invoke(49, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setAutolockWhenReading(boolean value) {
    Utils.invoke(50, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setBonus(int value) {
    // The int is autoboxed to an Integer before dispatch, so the handler sees a wrapper object,
    // never a primitive.
    Utils.invoke(51, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setBookShelfSearchEnabled(boolean value) {
    Utils.invoke(52, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setCloseNovelRecommend(boolean value) {
    Utils.invoke(53, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setCloseRecommend(boolean value) {
    Utils.invoke(54, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setCloseStoryFeed(boolean value) {
    Utils.invoke(55, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setContinueLastReading(boolean value) {
    Utils.invoke(56, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setDisableShowToStranger(boolean value) {
    Utils.invoke(57, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setDisableStrangerChat(boolean value) {
    Utils.invoke(58, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setDisableWeChatNotify(boolean value) {
    Utils.invoke(59, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setDistenceFromLastProgress(int value) {
    Utils.invoke(60, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setDoublePageReader(boolean value) {
    Utils.invoke(61, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setFontName(String value) {
    Utils.invoke(62, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setFontSize(int value) {
    Utils.invoke(63, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setFontWeight(float value) {
    // The float arrives at the handler boxed as a Float, not as a Double.
    Utils.invoke(64, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setHideOtherReviewsWhenReading(boolean value) {
    Utils.invoke(65, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setIndentFirstLine(boolean value) {
    Utils.invoke(66, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setLimitFreeBookPush(boolean value) {
    Utils.invoke(67, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setMpAuthGranted(boolean value) {
    Utils.invoke(68, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setMpBookGranted(boolean value) {
    Utils.invoke(69, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeFriendNewReview(boolean value) {
    Utils.invoke(70, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeFriendRecommendation(boolean value) {
    Utils.invoke(71, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeMessageListUpdate(boolean value) {
    Utils.invoke(72, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeNewBook(boolean value) {
    Utils.invoke(73, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeNewFollower(boolean value) {
    Utils.invoke(74, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNoticeSerialBookUpdate(boolean value) {
    Utils.invoke(75, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setNotifyPushAccept(boolean value) {
    Utils.invoke(76, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setPageFlippingAnimation(int value) {
    Utils.invoke(77, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setPageTurningCount(int value) {
    Utils.invoke(78, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setPageTurningTime(int value) {
    Utils.invoke(79, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setParagraphSpaceEnabled(boolean value) {
    Utils.invoke(80, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setRankSecret(int value) {
    Utils.invoke(81, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setReaderTapLeft(boolean value) {
    Utils.invoke(82, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setShowAlbumLyric(boolean value) {
    Utils.invoke(83, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setShowTimeInReader(boolean value) {
    Utils.invoke(84, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setShowWxFloatingBook(boolean value) {
    Utils.invoke(85, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setShowWxMpBook(boolean value) {
    Utils.invoke(86, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setShowWxSubscribeBook(boolean value) {
    Utils.invoke(87, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setSynckey(long value) {
    // The long is boxed as a Long. It reaches the handler as a Long, not narrowed to an int.
    Utils.invoke(88, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setUsePageLandscape(boolean value) {
    Utils.invoke(89, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setUseVolumeButtonToFlipPage(boolean value) {
    Utils.invoke(90, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setUserAgreement(boolean value) {
    Utils.invoke(91, new Object[]{value}, this, $__methodArray, $__handler);
  }

  public void setWxFriendSecret(int value) {
    // Slot 92 is the last setter. toString takes 93 even though it is declared after the bridges,
    // because slots follow name order, not position in the source.
    Utils.invoke(92, new Object[]{value}, this, $__methodArray, $__handler);
  }

  // Bridges to the superclass implementations.
  public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    // super.clone() binds to the nearest inherited clone and skips the override above, so calling
    // it from the handler does not loop back into slot 0. Any CloneNotSupportedException it raises
    // reaches the caller unchanged.
    return super.clone();
  }

  /**
   * Bridge names join super$, the method name and the return type with its dots turned into
   * underscores, as in super$getFontName$java_lang_String.
   */
  public boolean super$equals$boolean(Object other) {
    // This uses the inherited definition of equals, not the routed one. A handler can therefore
    // ask for it from inside slot 1 without recursing.
    return super.equals(other);
  }

  public boolean super$getAddToShelfSecret$boolean() {
    return super.getAddToShelfSecret();
  }

  /**
   * A package-qualified return type is spelled out in full in the bridge name, with each dot of
   * the type replaced by an underscore.
   */
  public AudioGlobalButtonData super$getAudioGlobalButtonData$com_tencent_calvaza_accountservice_domain_AudioGlobalButtonData() {
    return super.getAudioGlobalButtonData();
  }

  public boolean super$getAutolockWhenReading$boolean() {
    return super.getAutolockWhenReading();
  }

  public int super$getBonus$int() {
    // The inherited getter returns a primitive int. A handler that calls this bridge through
    // reflection gets it back boxed, which matches what the getBonus cast expects.
    return super.getBonus();
  }

  public boolean super$getBookShelfSearchEnabled$boolean() {
    return super.getBookShelfSearchEnabled();
  }

  public boolean super$getCloseNovelRecommend$boolean() {
    return super.getCloseNovelRecommend();
  }

  public boolean super$getCloseRecommend$boolean() {
    return super.getCloseRecommend();
  }

  public boolean super$getCloseStoryFeed$boolean() {
    return super.getCloseStoryFeed();
  }

  public boolean super$getContinueLastReading$boolean() {
    return super.getContinueLastReading();
  }

  public boolean super$getDisableShowToStranger$boolean() {
    return super.getDisableShowToStranger();
  }

  public boolean super$getDisableStrangerChat$boolean() {
    return super.getDisableStrangerChat();
  }

  public boolean super$getDisableWeChatNotify$boolean() {
    return super.getDisableWeChatNotify();
  }

  public int super$getDistenceFromLastProgress$int() {
    return super.getDistenceFromLastProgress();
  }

  public boolean super$getDoublePageReader$boolean() {
    return super.getDoublePageReader();
  }

  public String super$getFontName$java_lang_String() {
    return super.getFontName();
  }

  public int super$getFontSize$int() {
    // Getter bridges return the exact primitive or reference type of the inherited getter and
    // perform no casting of their own.
    return super.getFontSize();
  }

  public float super$getFontWeight$float() {
    return super.getFontWeight();
  }

  public boolean super$getHideOtherReviewsWhenReading$boolean() {
    return super.getHideOtherReviewsWhenReading();
  }

  public boolean super$getIndentFirstLine$boolean() {
    return super.getIndentFirstLine();
  }

  public boolean super$getLimitFreeBookPush$boolean() {
    return super.getLimitFreeBookPush();
  }

  public boolean super$getMpAuthGranted$boolean() {
    return super.getMpAuthGranted();
  }

  public boolean super$getMpBookGranted$boolean() {
    return super.getMpBookGranted();
  }

  public boolean super$getNoticeFriendNewReview$boolean() {
    return super.getNoticeFriendNewReview();
  }

  public boolean super$getNoticeFriendRecommendation$boolean() {
    return super.getNoticeFriendRecommendation();
  }

  public boolean super$getNoticeMessageListUpdate$boolean() {
    return super.getNoticeMessageListUpdate();
  }

  public boolean super$getNoticeNewBook$boolean() {
    return super.getNoticeNewBook();
  }

  public boolean super$getNoticeNewFollower$boolean() {
    return super.getNoticeNewFollower();
  }

  public boolean super$getNoticeSerialBookUpdate$boolean() {
    return super.getNoticeSerialBookUpdate();
  }

  public boolean super$getNotifyPushAccept$boolean() {
    return super.getNotifyPushAccept();
  }

  public int super$getPageFlippingAnimation$int() {
    return super.getPageFlippingAnimation();
  }

  public int super$getPageTurningCount$int() {
    return super.getPageTurningCount();
  }

  public int super$getPageTurningTime$int() {
    return super.getPageTurningTime();
  }

  public boolean super$getParagraphSpaceEnabled$boolean() {
    return super.getParagraphSpaceEnabled();
  }

  public int super$getRankSecret$int() {
    return super.getRankSecret();
  }

  public boolean super$getReaderTapLeft$boolean() {
    return super.getReaderTapLeft();
  }

  public boolean super$getShowAlbumLyric$boolean() {
    return super.getShowAlbumLyric();
  }

  public boolean super$getShowTimeInReader$boolean() {
    return super.getShowTimeInReader();
  }

  public boolean super$getShowWxFloatingBook$boolean() {
    return super.getShowWxFloatingBook();
  }

  public boolean super$getShowWxMpBook$boolean() {
    return super.getShowWxMpBook();
  }

  public boolean super$getShowWxSubscribeBook$boolean() {
    return super.getShowWxSubscribeBook();
  }

  public long super$getSynckey$long() {
    return super.getSynckey();
  }

  public boolean super$getUsePageLandscape$boolean() {
    return super.getUsePageLandscape();
  }

  public boolean super$getUseVolumeButtonToFlipPage$boolean() {
    return super.getUseVolumeButtonToFlipPage();
  }

  public boolean super$getUserAgreement$boolean() {
    return super.getUserAgreement();
  }

  public int super$getWxFriendSecret$int() {
    return super.getWxFriendSecret();
  }

  public int super$hashCode$int() {
    // The inherited hashCode, reachable without passing through slot 47 and the handler.
    return super.hashCode();
  }

  public void super$setAddToShelfSecret$void(boolean value) {
    // Setter bridges take the same primitive parameter as the override. A handler that holds the
    // boxed Boolean from its argument array must unbox it when calling this method, which
    // reflection does automatically.
    super.setAddToShelfSecret(value);
  }

  public void super$setAudioGlobalButtonData$void(AudioGlobalButtonData value) {
    // A null passed here reaches the inherited setter unchanged; no null check is made on the way.
    super.setAudioGlobalButtonData(value);
  }

  public void super$setAutolockWhenReading$void(boolean value) {
    super.setAutolockWhenReading(value);
  }

  public void super$setBonus$void(int value) {
    super.setBonus(value);
  }

  public void super$setBookShelfSearchEnabled$void(boolean value) {
    super.setBookShelfSearchEnabled(value);
  }

  public void super$setCloseNovelRecommend$void(boolean value) {
    super.setCloseNovelRecommend(value);
  }

  public void super$setCloseRecommend$void(boolean value) {
    super.setCloseRecommend(value);
  }

  public void super$setCloseStoryFeed$void(boolean value) {
    super.setCloseStoryFeed(value);
  }

  public void super$setContinueLastReading$void(boolean value) {
    super.setContinueLastReading(value);
  }

  public void super$setDisableShowToStranger$void(boolean value) {
    super.setDisableShowToStranger(value);
  }

  public void super$setDisableStrangerChat$void(boolean value) {
    super.setDisableStrangerChat(value);
  }

  public void super$setDisableWeChatNotify$void(boolean value) {
    super.setDisableWeChatNotify(value);
  }

  public void super$setDistenceFromLastProgress$void(int value) {
    super.setDistenceFromLastProgress(value);
  }

  public void super$setDoublePageReader$void(boolean value) {
    super.setDoublePageReader(value);
  }

  public void super$setFontName$void(String value) {
    super.setFontName(value);
  }

  public void super$setFontSize$void(int value) {
    // Pairs with slot 63. The Integer the handler received unboxes back to the int this bridge
    // expects.
    super.setFontSize(value);
  }

  public void super$setFontWeight$void(float value) {
    super.setFontWeight(value);
  }

  public void super$setHideOtherReviewsWhenReading$void(boolean value) {
    super.setHideOtherReviewsWhenReading(value);
  }

  public void super$setIndentFirstLine$void(boolean value) {
    super.setIndentFirstLine(value);
  }

  public void super$setLimitFreeBookPush$void(boolean value) {
    super.setLimitFreeBookPush(value);
  }

  public void super$setMpAuthGranted$void(boolean value) {
    super.setMpAuthGranted(value);
  }

  public void super$setMpBookGranted$void(boolean value) {
    super.setMpBookGranted(value);
  }

  public void super$setNoticeFriendNewReview$void(boolean value) {
    super.setNoticeFriendNewReview(value);
  }

  public void super$setNoticeFriendRecommendation$void(boolean value) {
    super.setNoticeFriendRecommendation(value);
  }

  public void super$setNoticeMessageListUpdate$void(boolean value) {
    super.setNoticeMessageListUpdate(value);
  }

  public void super$setNoticeNewBook$void(boolean value) {
    super.setNoticeNewBook(value);
  }

  public void super$setNoticeNewFollower$void(boolean value) {
    super.setNoticeNewFollower(value);
  }

  public void super$setNoticeSerialBookUpdate$void(boolean value) {
    super.setNoticeSerialBookUpdate(value);
  }

  public void super$setNotifyPushAccept$void(boolean value) {
    super.setNotifyPushAccept(value);
  }

  public void super$setPageFlippingAnimation$void(int value) {
    super.setPageFlippingAnimation(value);
  }

  public void super$setPageTurningCount$void(int value) {
    super.setPageTurningCount(value);
  }

  public void super$setPageTurningTime$void(int value) {
    super.setPageTurningTime(value);
  }

  public void super$setParagraphSpaceEnabled$void(boolean value) {
    super.setParagraphSpaceEnabled(value);
  }

  public void super$setRankSecret$void(int value) {
    super.setRankSecret(value);
  }

  public void super$setReaderTapLeft$void(boolean value) {
    super.setReaderTapLeft(value);
  }

  public void super$setShowAlbumLyric$void(boolean value) {
    super.setShowAlbumLyric(value);
  }

  public void super$setShowTimeInReader$void(boolean value) {
    super.setShowTimeInReader(value);
  }

  public void super$setShowWxFloatingBook$void(boolean value) {
    super.setShowWxFloatingBook(value);
  }

  public void super$setShowWxMpBook$void(boolean value) {
    super.setShowWxMpBook(value);
  }

  public void super$setShowWxSubscribeBook$void(boolean value) {
    super.setShowWxSubscribeBook(value);
  }

  public void super$setSynckey$void(long value) {
    // The long parameter matches the Long boxed by setSynckey, so unboxing restores the value
    // without loss.
    super.setSynckey(value);
  }

  public void super$setUsePageLandscape$void(boolean value) {
    super.setUsePageLandscape(value);
  }

  public void super$setUseVolumeButtonToFlipPage$void(boolean value) {
    super.setUseVolumeButtonToFlipPage(value);
  }

  public void super$setUserAgreement$void(boolean value) {
    super.setUserAgreement(value);
  }

  public void super$setWxFriendSecret$void(int value) {
    // Last setter bridge, the counterpart of slot 92.
    super.setWxFriendSecret(value);
  }

  public String super$toString$java_lang_String() {
    // Inherited toString, reachable without going through slot 93 and the handler.
    return super.toString();
  }

  public java.lang.String toString() {
    // Slot 93, the highest index used anywhere in the class. The result is cast to String, so a
    // non-String from the handler throws ClassCastException and a null is returned as null.
    return (java.lang.String) Utils.invoke(93, new Object[]{}, this, $__methodArray, $__handler);
  }
}
