/*
 * Wraps an AccountSettingManager so that every public setting accessor, together with clone,
 * equals, hashCode and toString, is sent to a per-instance InvocationHandler instead of running
 * the inherited body. Each overriding method puts its arguments into an Object array, boxing any
 * primitives. It then passes that array to Utils.invoke with a fixed index into the shared static
 * Method table, this instance and the handler, and unboxes or casts whatever comes back. The
 * matching super$ methods call the superclass bodies straight away and never touch the handler or
 * the table. The indices run from 0 to 312 in the order the overriding methods are declared, which
 * is case-sensitive alphabetical by name. Each index chooses which Method the handler receives, so
 * adding, renaming or reordering an override means renumbering and keeping the table in step.
 */
package moai.proxy;

import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData;
import com.tencent.calvaza.accountservice.domain.MCardInfoInterface;
import com.tencent.calvaza.accountservice.domain.RateStyleInterface;
import com.tencent.calvaza.accountservice.domain.RedDot;
import com.tencent.calvaza.accountservice.domain.RedDotForLog;
import com.tencent.calvaza.accountservice.domain.RefluxBookInterface;
import com.tencent.calvaza.accountservice.domain.UserSignatureInfoInterface;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.accountservice.model.StoreSearchListInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Declared final, so no further subclass can override these forwarders. All the super$ methods are
 * public, so any caller holding this type can reach the superclass behaviour without going through
 * the handler.
 */
public final class AccountSettingManager_proxy extends AccountSettingManager
{
  /**
   * Static, so a single table serves every proxy instance. The entry at position i is the Method
   * that the forwarder using index i hands on, from 0 for addSearchKeyword to 312 for
   * updateTabRedDotForLog, so the table needs at least 313 entries. Nothing in this class assigns
   * it. clone reads entry 5 directly, so it fails with NullPointerException while the table is
   * still null.
   */
  private static Method[] $__methodArray;
  /**
   * Per-instance handler. It starts null and no method in this class assigns it. clone turns a
   * null handler into an IllegalStateException, while every other forwarder passes the field to
   * Utils.invoke as it is.
   */
  private InvocationHandler $__handler = null;
  
  /**
   * Index 0 because addSearchKeyword comes first in the sorted order. The keyword goes into a
   * one-element array unchanged, so a null keyword reaches the handler as a null element, not as
   * an empty array.
   */
  public void addSearchKeyword(String paramString)
  {
    Utils.invoke(0, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public boolean canShowPersonalTabRedDot()
  {
    // The result is cast to Boolean and then unboxed. A null result throws NullPointerException at
    // booleanValue(), and a result of any other type throws ClassCastException, so for index 1 the
    // handler has to return a real Boolean.
    return ((Boolean)Utils.invoke(1, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public void clearOfflineUserSignatureInfo()
  {
    // Takes no arguments, so an empty array is sent rather than null. Being void, this forwarder
    // discards whatever Utils.invoke returns. The value it clears is read back through
    // getOfflineUserSignatureInfo at 84.
    Utils.invoke(2, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public void clearSearchKeyword()
  {
    // Index 3 is placed between clearOfflineUserSignatureInfo (2) and clearSearchSuggestTags (4)
    // by name order. The keywords themselves are added at 0 and read back through
    // getSearchKeyWords at 116.
    Utils.invoke(3, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public void clearSearchSuggestTags()
  {
    Utils.invoke(4, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  /**
   * Unlike the other forwarders, this one calls the handler itself instead of going through
   * Utils.invoke. That lets a checked CloneNotSupportedException thrown by the handler leave with
   * its declared type. clone is the only overriding method here that declares a checked exception.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    // Entry 5 is read before the handler is checked. A null table therefore fails with
    // NullPointerException, and a table shorter than six entries fails with
    // ArrayIndexOutOfBoundsException, even when no handler is set.
    Method localMethod = $__methodArray[5];
    InvocationHandler localInvocationHandler = this.$__handler;
    // With no handler there is nothing to dispatch to, so the call fails at once with an
    // IllegalStateException that carries no message.
    if (localInvocationHandler == null) {
      throw new IllegalStateException();
    }
    try
    {
      // The handler receives this proxy, the Method from entry 5 and an empty argument array. Its
      // result is returned as an Object without any check, so whatever it returns, including null,
      // becomes the clone.
      Object localObject = localInvocationHandler.invoke(this, localMethod, new Object[0]);
      return localObject;
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
      // Rethrown unchanged because clone declares this exception. This clause has to stay ahead of
      // the Throwable clause, since Java rejects a catch clause that an earlier, broader clause
      // already covers.
      throw localCloneNotSupportedException;
    }
    catch (Throwable localThrowable)
    {
      // Unchecked exceptions pass through untouched. For example, an IllegalArgumentException
      // raised inside the handler reaches the caller of clone unwrapped.
      if ((localThrowable instanceof RuntimeException)) {
        throw ((RuntimeException)localThrowable);
      }
      // Everything else is wrapped in a RuntimeException with the original as its cause. That
      // covers other checked exceptions and also every Error, such as OutOfMemoryError, because
      // Error is not a subclass of RuntimeException.
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", localThrowable);
    }
  }
  
  /**
   * Equality is decided by the handler at index 6, not by the inherited equals. The other object
   * is passed on without a null check, so equals(null) still goes to the handler, and a null
   * result throws NullPointerException on unboxing.
   */
  public boolean equals(Object paramObject)
  {
    return ((Boolean)Utils.invoke(6, new Object[] { paramObject }, this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  /**
   * The key is the only argument, and the result is cast to String. A null result comes back as
   * null, because a reference cast accepts null, unlike the unboxing done in the primitive
   * getters. setAccountSetsValue at 162 stores values under the same kind of key.
   */
  public String getAccountSetsValue(String paramString)
  {
    return (String)Utils.invoke(7, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public boolean getAddToShelfSecret()
  {
    // A boolean read at index 8, paired with setAddToShelfSecret at 163. getRankSecret at 92 and
    // getWxFriendSecret at 150 return int instead, so these similarly named settings differ in
    // type.
    return ((Boolean)Utils.invoke(8, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getApplyUnReadCount()
  {
    // An int result has to arrive as an Integer. A Long or Short from the handler fails the cast
    // with ClassCastException rather than being converted, even for a value as small as 0.
    return ((Integer)Utils.invoke(9, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public AudioGlobalButtonData getAudioGlobalButtonData()
  {
    // Cast to AudioGlobalButtonData, so the handler may return null or any instance of that type.
    // The setter at 165 takes the same type.
    return (AudioGlobalButtonData)Utils.invoke(10, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public float getAudioPlaySpeed()
  {
    // Cast to Float and then unboxed. A Double from the handler throws ClassCastException, and
    // Double is what an untyped decimal literal such as 1.5 autoboxes to, so the handler must box
    // 1.5f instead.
    return ((Float)Utils.invoke(11, new Object[0], this, $__methodArray, this.$__handler)).floatValue();
  }
  
  public boolean getAutoReadHighLightTipColor()
  {
    // Index 12 comes before getAutolockWhenReading at 13 because the order is case-sensitive:
    // uppercase R (code 82) sorts ahead of lowercase l (code 108).
    return ((Boolean)Utils.invoke(12, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getAutolockWhenReading()
  {
    return ((Boolean)Utils.invoke(13, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getBonus()
  {
    // Index 14. The separate flag isAccountHasBonus sits at 154, and setBonus at 169 writes this
    // int, so the count and the flag travel through different table entries.
    return ((Integer)Utils.invoke(14, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getBookShelfSearchEnabled()
  {
    return ((Boolean)Utils.invoke(15, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getBookShelfSyncIndex()
  {
    // Returns the int index stored by setBookShelfSyncIndex at 171. No range is checked on the way
    // through, so a negative value from the handler is returned unchanged.
    return ((Integer)Utils.invoke(16, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getBrowsingActicity()
  {
    // The name is spelled getBrowsingActicity, and the setter at 172 uses the same spelling.
    // Searches for either method must use it as written.
    return ((Integer)Utils.invoke(17, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getCloseNovelRecommend()
  {
    return ((Boolean)Utils.invoke(18, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getCloseRecommend()
  {
    return ((Boolean)Utils.invoke(19, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getCloseStoryFeed()
  {
    return ((Boolean)Utils.invoke(20, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getConfigSyncKey()
  {
    // A long result has to come back as a Long. An Integer such as 0 from the handler throws
    // ClassCastException, so even zero must be boxed as 0L.
    return ((Long)Utils.invoke(21, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getContinueLastReading()
  {
    return ((Boolean)Utils.invoke(22, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getDepositWxDiscount()
  {
    return ((Integer)Utils.invoke(23, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getDisableShowToStranger()
  {
    return ((Boolean)Utils.invoke(24, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getDisableStrangerChat()
  {
    return ((Boolean)Utils.invoke(25, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getDisableWeChatNotify()
  {
    return ((Boolean)Utils.invoke(26, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getDiscoverActivityGuide()
  {
    return ((Integer)Utils.invoke(27, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getDiscoverHasDelete()
  {
    // Index 28 is the first of three Discover flags (28 to 30). Their setters sit at 183 to 185,
    // in the same relative order, because both groups sort by the same name suffixes.
    return ((Boolean)Utils.invoke(28, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getDiscoverHasNew()
  {
    return ((Boolean)Utils.invoke(29, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getDiscoverIsUpdated()
  {
    return ((Boolean)Utils.invoke(30, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getDistenceFromLastProgress()
  {
    return ((Integer)Utils.invoke(31, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getDoublePageReader()
  {
    return ((Boolean)Utils.invoke(32, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getExpirationDate()
  {
    // A long result read at index 33, paired with setExpirationDate at 188. The getter and setter
    // sit 155 positions apart because all getters sort ahead of all setters.
    return ((Long)Utils.invoke(33, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getFeatureSyncKey()
  {
    return ((Long)Utils.invoke(34, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getFictionMute()
  {
    return ((Boolean)Utils.invoke(35, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getFilterPageTurningCount()
  {
    // Indices 36 and 37 have no setter with a matching name in this class. setPageTurningCount and
    // setPageTurningTime, at 243 and 244, pair with the getters at 86 and 87 instead.
    return ((Integer)Utils.invoke(36, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getFilterPageTurningTime()
  {
    return ((Integer)Utils.invoke(37, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public long getFixDataSynckey()
  {
    return ((Long)Utils.invoke(38, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getFmColumnUpdateTime()
  {
    return ((Long)Utils.invoke(39, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getFmRedDotSyncver()
  {
    return ((Long)Utils.invoke(40, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public int getFollowerUnReadCount()
  {
    return ((Integer)Utils.invoke(41, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getFollowingUnReadCount()
  {
    return ((Integer)Utils.invoke(42, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getFontName()
  {
    // The result is cast to String, so a null font name is passed through as null. The setter at
    // 196 sends the name unchanged inside a one-element array.
    return (String)Utils.invoke(43, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getFontSize()
  {
    return ((Integer)Utils.invoke(44, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public float getFontWeight()
  {
    // Unboxed from Float, like getAudioPlaySpeed. The setter at 198 boxes with Float.valueOf, so a
    // value that is stored and read back keeps its exact float bits.
    return ((Float)Utils.invoke(45, new Object[0], this, $__methodArray, this.$__handler)).floatValue();
  }
  
  public String getFriendRankLikeVids()
  {
    return (String)Utils.invoke(46, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public String getFriendRankPokeVids()
  {
    return (String)Utils.invoke(47, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getGoToMarketType()
  {
    return ((Integer)Utils.invoke(48, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getHasShaken()
  {
    // The matching setter at 204 takes no argument. The pair is therefore not a plain get and set
    // of one value: the flag can only be changed through an argument-free call.
    return ((Boolean)Utils.invoke(49, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getHideOtherReviewsWhenReading()
  {
    return ((Boolean)Utils.invoke(50, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getHomeTabToStoryFeed()
  {
    return ((Boolean)Utils.invoke(51, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getIndentFirstLine()
  {
    return ((Boolean)Utils.invoke(52, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getInfiniteFieldGuideAniShowTime()
  {
    // A long read at index 53. Its setter at 208 boxes the argument with Long.valueOf, so values
    // beyond the int range pass through both directions intact.
    return ((Long)Utils.invoke(53, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getInventoryHasNew()
  {
    return ((Boolean)Utils.invoke(54, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public String getLastFmReadColumnId()
  {
    return (String)Utils.invoke(55, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public long getLastLocalTime()
  {
    return ((Long)Utils.invoke(56, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getLastMonitorUploadTime()
  {
    return ((Long)Utils.invoke(57, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public String getLastReadBook()
  {
    return (String)Utils.invoke(58, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public long getLastWakeTime()
  {
    return ((Long)Utils.invoke(59, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getLimitFreeBookPush()
  {
    return ((Boolean)Utils.invoke(60, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getLimitFreeBookPushRemind()
  {
    return ((Boolean)Utils.invoke(61, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getLimitFreeBookRemindCount()
  {
    // An int count read at index 62, written by setLimitFreeBookRemindCount at 218. The boolean
    // flags of the same feature sit at 60 and 61.
    return ((Integer)Utils.invoke(62, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getListeningBookId()
  {
    return (String)Utils.invoke(63, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public MCardInfoInterface getMcardInfo()
  {
    // Cast to MCardInfoInterface, so the handler may return any implementation of that interface,
    // or null. The separate sync key is a long read at 65.
    return (MCardInfoInterface)Utils.invoke(64, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public long getMcardSyncKey()
  {
    return ((Long)Utils.invoke(65, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public String getMemberCardPromotion()
  {
    return (String)Utils.invoke(66, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getMembershipInvalidTipsShowTime()
  {
    // No setter with this name exists in this class. The value is changed only through
    // increaseMembershipInvalidTipsShowTime at 153, which sends no amount.
    return ((Integer)Utils.invoke(67, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getMpAuthGranted()
  {
    return ((Boolean)Utils.invoke(68, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getMpBookGranted()
  {
    return ((Boolean)Utils.invoke(69, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getMpReadMode()
  {
    return ((Boolean)Utils.invoke(70, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public String getMyRankMessage()
  {
    return (String)Utils.invoke(71, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public boolean getNeedResetTranslateSynckey()
  {
    return ((Boolean)Utils.invoke(72, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNeedShowWeChatFollowAnnouncement()
  {
    return ((Boolean)Utils.invoke(73, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getNoBookNotes()
  {
    return ((Integer)Utils.invoke(74, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getNotesModes()
  {
    // The setter is spelled setNotesMode (index 232), without the trailing s, so the pair does not
    // share a common suffix.
    return ((Integer)Utils.invoke(75, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getNoticeFriendNewReview()
  {
    return ((Boolean)Utils.invoke(76, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNoticeFriendRecommendation()
  {
    return ((Boolean)Utils.invoke(77, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNoticeMessageListUpdate()
  {
    return ((Boolean)Utils.invoke(78, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNoticeNewBook()
  {
    return ((Boolean)Utils.invoke(79, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNoticeNewFollower()
  {
    return ((Boolean)Utils.invoke(80, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getNoticeSerialBookUpdate()
  {
    return ((Boolean)Utils.invoke(81, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getNotificationUnReadCount()
  {
    return ((Integer)Utils.invoke(82, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getNotifyPushAccept()
  {
    return ((Boolean)Utils.invoke(83, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public UserSignatureInfoInterface getOfflineUserSignatureInfo()
  {
    // Returns the value stored at 241 and cleared at 2. After a clear, what this returns is
    // whatever the handler yields, and a null passes the interface cast without error.
    return (UserSignatureInfoInterface)Utils.invoke(84, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getPageFlippingAnimation()
  {
    return ((Integer)Utils.invoke(85, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getPageTurningCount()
  {
    return ((Integer)Utils.invoke(86, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getPageTurningTime()
  {
    return ((Integer)Utils.invoke(87, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getParagraphSpaceEnabled()
  {
    return ((Boolean)Utils.invoke(88, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getPayingMemberCardExpirationDate()
  {
    return ((Long)Utils.invoke(89, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getPersonalMemberShipHasNew()
  {
    return ((Boolean)Utils.invoke(90, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getPersonalTurnPageTypeHasNew()
  {
    return ((Boolean)Utils.invoke(91, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getRankSecret()
  {
    // Returns an int read at index 92, while the hint text for it is a String at 93. The two
    // values are stored by separate setters, at 249 and 250.
    return ((Integer)Utils.invoke(92, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getRankSecretHint()
  {
    return (String)Utils.invoke(93, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public RateStyleInterface getRateStyle()
  {
    // Cast to RateStyleInterface. The long sync key that goes with it is read separately at 95,
    // and a null style passes the cast.
    return (RateStyleInterface)Utils.invoke(94, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public long getRateSynckey()
  {
    return ((Long)Utils.invoke(95, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public String getReadAloudBanner()
  {
    return (String)Utils.invoke(96, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getReadTimeExchangeUnreadCount()
  {
    return ((Integer)Utils.invoke(97, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getReaderTapLeft()
  {
    return ((Boolean)Utils.invoke(98, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public String getReadingBookId()
  {
    // Index 99 follows getReaderTapLeft at 98, because lowercase e in "Reader" sorts after
    // uppercase B in "ReadingBook". The book type is a separate int at 100.
    return (String)Utils.invoke(99, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getReadingBookType()
  {
    return ((Integer)Utils.invoke(100, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getReadingMpBookReviewId()
  {
    return (String)Utils.invoke(101, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public String getReadingMpReviewId()
  {
    return (String)Utils.invoke(102, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getReadingStoryChapterUid()
  {
    return ((Integer)Utils.invoke(103, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getReadingStoryHints()
  {
    return (String)Utils.invoke(104, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public String getReadingStoryReviewId()
  {
    return (String)Utils.invoke(105, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getReadingStoryReviewType()
  {
    return ((Integer)Utils.invoke(106, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public String getReadingStoryTargetReviewId()
  {
    return (String)Utils.invoke(107, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getReadingStoryVideoCutoutMode()
  {
    return ((Integer)Utils.invoke(108, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getReadingStoryVideoType()
  {
    return ((Integer)Utils.invoke(109, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getReadingTeam()
  {
    return ((Boolean)Utils.invoke(110, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getRedDot(RedDot paramRedDot)
  {
    // This getter, like getAccountSetsValue, takes an argument, so the RedDot travels as element 0
    // and the handler can answer for each dot. The writer counterpart is updateRedDot at 311,
    // which takes the dot together with a flag.
    return ((Boolean)Utils.invoke(111, new Object[] { paramRedDot }, this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getRedPointShowTimesForStoryFeed()
  {
    return ((Integer)Utils.invoke(112, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public RefluxBookInterface getRefluxBook()
  {
    // Cast to RefluxBookInterface. The reflux sync key is read as a long at 114 and is stored
    // independently, by setRefluxSynckey at 270.
    return (RefluxBookInterface)Utils.invoke(113, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public long getRefluxSynckey()
  {
    return ((Long)Utils.invoke(114, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getReviewRecommend()
  {
    // Returns a primitive long, while two setters accept it: one taking Long at 271 and one taking
    // long at 272. A null stored through the Long setter can only come back here if the handler
    // supplies a non-null Long, otherwise unboxing throws.
    return ((Long)Utils.invoke(115, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public List<String> getSearchKeyWords()
  {
    // The cast is to the raw List type, so the element type is not checked here. A list holding
    // non-String elements fails with ClassCastException only when a caller reads an element as a
    // String.
    return (List)Utils.invoke(116, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getSharePictureBackgroundColorIndex()
  {
    return ((Integer)Utils.invoke(117, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getSharePictureStyleIndex()
  {
    return ((Integer)Utils.invoke(118, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getSharePictureWithQrCode()
  {
    return ((Boolean)Utils.invoke(119, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getShelfMemberShipReceiveIgnoreDate()
  {
    return ((Long)Utils.invoke(120, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public String getShelfUpdatedBook()
  {
    return (String)Utils.invoke(121, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getShelfUpdatedType()
  {
    return ((Integer)Utils.invoke(122, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getShouldInitStoreFromLocal()
  {
    return ((Boolean)Utils.invoke(123, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getShowAlbumLyric()
  {
    return ((Boolean)Utils.invoke(124, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getShowTimeInReader()
  {
    return ((Boolean)Utils.invoke(125, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getShowWxFloatingBook()
  {
    return ((Boolean)Utils.invoke(126, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getShowWxMpBook()
  {
    return ((Boolean)Utils.invoke(127, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getShowWxSubscribeBook()
  {
    return ((Boolean)Utils.invoke(128, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public long getStoreMarketSyncver()
  {
    return ((Long)Utils.invoke(129, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public boolean getStoreRedDot()
  {
    return ((Boolean)Utils.invoke(130, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getStoreSearchBooksHasMore()
  {
    return ((Boolean)Utils.invoke(131, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public StoreSearchListInterface getStoreSearchData()
  {
    // Unlike the other interface types, which come from the domain package,
    // StoreSearchListInterface is imported from the model package. The matching super$ name spells
    // out that package.
    return (StoreSearchListInterface)Utils.invoke(132, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public int getStoryFontLevel()
  {
    // getStoryFontLevel (133) precedes getStoryfeed (134) because uppercase F sorts before
    // lowercase f. The ordering is by character code, not case-insensitive.
    return ((Integer)Utils.invoke(133, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public long getStoryfeed()
  {
    return ((Long)Utils.invoke(134, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getSynckey()
  {
    return ((Long)Utils.invoke(135, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public long getSysPushOpenGuide()
  {
    return ((Long)Utils.invoke(136, new Object[0], this, $__methodArray, this.$__handler)).longValue();
  }
  
  public int getThroughPageToastShowTime()
  {
    return ((Integer)Utils.invoke(137, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getTimeLineHomeTabLineHasNew()
  {
    // The setter is named setTimeLineHomeTabHasNew (index 295), without "Line", so the two are not
    // found by swapping the get and set prefixes.
    return ((Boolean)Utils.invoke(138, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getTotalBuyBookHistoryCount()
  {
    return ((Integer)Utils.invoke(139, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getTotalConsumeRecordCount()
  {
    return ((Integer)Utils.invoke(140, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getUnderlineDefaultStyle()
  {
    return ((Integer)Utils.invoke(141, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getUsePageLandscape()
  {
    return ((Boolean)Utils.invoke(142, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getUseVolumeButtonToFlipPage()
  {
    return ((Boolean)Utils.invoke(143, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getUserAgreement()
  {
    return ((Boolean)Utils.invoke(144, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getUserPrivacyUpdate()
  {
    return ((Boolean)Utils.invoke(145, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getVersioncode()
  {
    // An int read at index 146. It is boxed and unboxed like the other counts, so the full signed
    // int range passes through without change.
    return ((Integer)Utils.invoke(146, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public int getWeChatUnReadCount()
  {
    return ((Integer)Utils.invoke(147, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean getWechatFirstLogin()
  {
    return ((Boolean)Utils.invoke(148, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean getWechatUserHasNew()
  {
    return ((Boolean)Utils.invoke(149, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int getWxFriendSecret()
  {
    return ((Integer)Utils.invoke(150, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public boolean hasGiftBookHistoryUnread()
  {
    // Index 151 comes before hashCode at 152 because uppercase G sorts ahead of lowercase h in
    // "hasG" versus "hash".
    return ((Boolean)Utils.invoke(151, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public int hashCode()
  {
    // The hash comes from the handler at index 152, as equals does at 6. The two stay consistent
    // only if the handler keeps equal objects producing equal hashes, which matters once proxies
    // are used as map keys.
    return ((Integer)Utils.invoke(152, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public void increaseMembershipInvalidTipsShowTime()
  {
    // No argument is sent, so how far the count moves is decided by the handler or by the super$
    // method it may call. The count is read back through getMembershipInvalidTipsShowTime at 67.
    Utils.invoke(153, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public boolean isAccountHasBonus()
  {
    // An is-prefixed getter; its setter is setAccountHasBonus at 161. The is-prefix places it
    // after every get-prefixed method, at 154.
    return ((Boolean)Utils.invoke(154, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean isApplyArticleBookBeta()
  {
    return ((Boolean)Utils.invoke(155, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean isLayoutPageVertically()
  {
    return ((Boolean)Utils.invoke(156, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean isLimitFreeBookPushTipsShown()
  {
    // Read at 157, written at 217 by setLimitFreeBookPushTipsShown. A null result from the handler
    // throws on unboxing, like every boolean getter here.
    return ((Boolean)Utils.invoke(157, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean isWeChatMpGranted()
  {
    return ((Boolean)Utils.invoke(158, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean isWeChatUserListGranted()
  {
    return ((Boolean)Utils.invoke(159, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public boolean needUpdateConfig()
  {
    // Read at 160 and written at 230 by setNeedUpdateConfig. The getter lacks the get prefix, so
    // it sorts among the n-names rather than the getters.
    return ((Boolean)Utils.invoke(160, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public void setAccountHasBonus(boolean paramBoolean)
  {
    // The boolean is boxed with Boolean.valueOf, which yields the shared Boolean.TRUE or
    // Boolean.FALSE instance. The handler therefore always receives one of those two objects.
    Utils.invoke(161, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setAccountSetsValue(String paramString1, String paramString2)
  {
    // Key and value travel as elements 0 and 1, in that order. Swapping the arguments at a call
    // site is not caught, because both are plain Strings.
    Utils.invoke(162, new Object[] { paramString1, paramString2 }, this, $__methodArray, this.$__handler);
  }
  
  public void setAddToShelfSecret(boolean paramBoolean)
  {
    Utils.invoke(163, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setApplyUnReadCount(int paramInt)
  {
    // Boxed with Integer.valueOf. No range check is made, so a negative count such as -1 is sent
    // to the handler unchanged.
    Utils.invoke(164, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setAudioGlobalButtonData(AudioGlobalButtonData paramAudioGlobalButtonData)
  {
    Utils.invoke(165, new Object[] { paramAudioGlobalButtonData }, this, $__methodArray, this.$__handler);
  }
  
  public void setAudioPlaySpeed(float paramFloat)
  {
    // Float.valueOf keeps the value a Float, so 1.5f arrives as Float 1.5. NaN and the infinities
    // are passed through unchecked.
    Utils.invoke(166, new Object[] { Float.valueOf(paramFloat) }, this, $__methodArray, this.$__handler);
  }
  
  public void setAutoReadHighLightTipColor(boolean paramBoolean)
  {
    Utils.invoke(167, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setAutolockWhenReading(boolean paramBoolean)
  {
    Utils.invoke(168, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setBonus(int paramInt)
  {
    Utils.invoke(169, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setBookShelfSearchEnabled(boolean paramBoolean)
  {
    Utils.invoke(170, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setBookShelfSyncIndex(int paramInt)
  {
    Utils.invoke(171, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setBrowsingActicity(int paramInt)
  {
    Utils.invoke(172, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setCloseNovelRecommend(boolean paramBoolean)
  {
    Utils.invoke(173, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setCloseRecommend(boolean paramBoolean)
  {
    Utils.invoke(174, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setCloseStoryFeed(boolean paramBoolean)
  {
    Utils.invoke(175, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setConfigSyncKey(long paramLong)
  {
    // Long.valueOf boxes the 64-bit key unchanged. Values above Integer.MAX_VALUE, such as
    // 3000000000L, survive because nothing narrows them to int.
    Utils.invoke(176, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setContinueLastReading(boolean paramBoolean)
  {
    Utils.invoke(177, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDepositWxDiscount(int paramInt)
  {
    Utils.invoke(178, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDisableShowToStranger(boolean paramBoolean)
  {
    Utils.invoke(179, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDisableStrangerChat(boolean paramBoolean)
  {
    Utils.invoke(180, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDisableWeChatNotify(boolean paramBoolean)
  {
    Utils.invoke(181, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDiscoverActivityGuide(int paramInt)
  {
    Utils.invoke(182, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDiscoverHasDelete(boolean paramBoolean)
  {
    Utils.invoke(183, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDiscoverHasNew(boolean paramBoolean)
  {
    Utils.invoke(184, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDiscoverIsUpdated(boolean paramBoolean)
  {
    Utils.invoke(185, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDistenceFromLastProgress(int paramInt)
  {
    Utils.invoke(186, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setDoublePageReader(boolean paramBoolean)
  {
    Utils.invoke(187, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setExpirationDate(long paramLong)
  {
    Utils.invoke(188, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFeatureSyncKey(long paramLong)
  {
    Utils.invoke(189, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFictionMute(boolean paramBoolean)
  {
    Utils.invoke(190, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFixDataSynckey(long paramLong)
  {
    Utils.invoke(191, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFmColumnUpdateTime(long paramLong)
  {
    Utils.invoke(192, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFmRedDotSyncver(long paramLong)
  {
    Utils.invoke(193, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFollowerUnReadCount(int paramInt)
  {
    Utils.invoke(194, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFollowingUnReadCount(int paramInt)
  {
    Utils.invoke(195, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFontName(String paramString)
  {
    Utils.invoke(196, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setFontSize(int paramInt)
  {
    Utils.invoke(197, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFontWeight(float paramFloat)
  {
    Utils.invoke(198, new Object[] { Float.valueOf(paramFloat) }, this, $__methodArray, this.$__handler);
  }
  
  public void setFriendRankLikeVids(String paramString)
  {
    Utils.invoke(199, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setFriendRankPokeVids(String paramString)
  {
    Utils.invoke(200, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setFriendsNewReviewRemind(boolean paramBoolean)
  {
    // No getter with this name exists in this class. The similarly named getNoticeFriendNewReview
    // (76) and setNoticeFriendNewReview (233) form a separate pair with their own table entries.
    Utils.invoke(201, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setGoToMarketType(int paramInt)
  {
    Utils.invoke(202, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setHasApplyArticleBookBeta(boolean paramBoolean)
  {
    // The getter for this flag is isApplyArticleBookBeta at 155, so the pair does not share a
    // common suffix after the prefix.
    Utils.invoke(203, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setHasShaken()
  {
    // Takes no value, so an empty array is sent. What the flag becomes is decided by the handler
    // or the super$ method, and it is read back through getHasShaken at 49.
    Utils.invoke(204, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public void setHideOtherReviewsWhenReading(boolean paramBoolean)
  {
    Utils.invoke(205, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setHomeTabToStoryFeed(boolean paramBoolean)
  {
    Utils.invoke(206, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setIndentFirstLine(boolean paramBoolean)
  {
    Utils.invoke(207, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setInfiniteFieldGuideAniShowTime(long paramLong)
  {
    Utils.invoke(208, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setInventoryHasNew(boolean paramBoolean)
  {
    Utils.invoke(209, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLastFmReadColumnId(String paramString)
  {
    Utils.invoke(210, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setLastLocalTime(long paramLong)
  {
    Utils.invoke(211, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLastMonitorUploadTime(long paramLong)
  {
    Utils.invoke(212, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLastReadBook(String paramString)
  {
    Utils.invoke(213, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setLastWakeTime(long paramLong)
  {
    Utils.invoke(214, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLayoutPageVertically(boolean paramBoolean)
  {
    // The getter is isLayoutPageVertically at 156. Index 215 places this setter between
    // setLastWakeTime (214) and setLimitFreeBookPush (216).
    Utils.invoke(215, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLimitFreeBookPush(boolean paramBoolean)
  {
    Utils.invoke(216, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLimitFreeBookPushTipsShown(boolean paramBoolean)
  {
    Utils.invoke(217, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLimitFreeBookRemindCount(int paramInt)
  {
    Utils.invoke(218, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setLimitFreePushRemind(boolean paramBoolean)
  {
    // The getter is spelled getLimitFreeBookPushRemind (61). This setter drops "Book", so it sorts
    // after setLimitFreeBookRemindCount (218) at 219.
    Utils.invoke(219, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setListeningBookId(String paramString)
  {
    Utils.invoke(220, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setMcardInfo(MCardInfoInterface paramMCardInfoInterface)
  {
    Utils.invoke(221, new Object[] { paramMCardInfoInterface }, this, $__methodArray, this.$__handler);
  }
  
  public void setMcardSyncKey(long paramLong)
  {
    Utils.invoke(222, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setMemberCardPromotion(String paramString)
  {
    Utils.invoke(223, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setMpAuthGranted(boolean paramBoolean)
  {
    Utils.invoke(224, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setMpBookGranted(boolean paramBoolean)
  {
    Utils.invoke(225, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setMpReadMode(boolean paramBoolean)
  {
    Utils.invoke(226, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setMyRankMessage(String paramString)
  {
    Utils.invoke(227, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setNeedResetTranslateSynckey(boolean paramBoolean)
  {
    Utils.invoke(228, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNeedShowWeChatFollowAnnouncement(boolean paramBoolean)
  {
    Utils.invoke(229, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNeedUpdateConfig(boolean paramBoolean)
  {
    Utils.invoke(230, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoBookNotes(int paramInt)
  {
    Utils.invoke(231, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNotesMode(int paramInt)
  {
    Utils.invoke(232, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeFriendNewReview(boolean paramBoolean)
  {
    Utils.invoke(233, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeFriendRecommendation(boolean paramBoolean)
  {
    Utils.invoke(234, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeMessageListUpdate(boolean paramBoolean)
  {
    Utils.invoke(235, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeNewBook(boolean paramBoolean)
  {
    Utils.invoke(236, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeNewFollower(boolean paramBoolean)
  {
    Utils.invoke(237, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNoticeSerialBookUpdate(boolean paramBoolean)
  {
    Utils.invoke(238, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNotificationUnReadCount(int paramInt)
  {
    Utils.invoke(239, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setNotifyPushAccept(boolean paramBoolean)
  {
    Utils.invoke(240, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setOfflineUserSignatureInfo(UserSignatureInfoInterface paramUserSignatureInfoInterface)
  {
    // Passes the interface reference unchanged, null included. Clearing the value goes through the
    // separate argument-free clearOfflineUserSignatureInfo at 2, not through a null here.
    Utils.invoke(241, new Object[] { paramUserSignatureInfoInterface }, this, $__methodArray, this.$__handler);
  }
  
  public void setPageFlippingAnimation(int paramInt)
  {
    Utils.invoke(242, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setPageTurningCount(int paramInt)
  {
    Utils.invoke(243, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setPageTurningTime(int paramInt)
  {
    Utils.invoke(244, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setParagraphSpaceEnabled(boolean paramBoolean)
  {
    Utils.invoke(245, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setPayingMemberCardExpirationDate(long paramLong)
  {
    Utils.invoke(246, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setPersonalMemberShipHasNew(boolean paramBoolean)
  {
    Utils.invoke(247, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setPersonalTurnPageTypeHasNew(boolean paramBoolean)
  {
    Utils.invoke(248, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setRankSecret(int paramInt)
  {
    Utils.invoke(249, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setRankSecretHint(String paramString)
  {
    Utils.invoke(250, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setRateStyle(RateStyleInterface paramRateStyleInterface)
  {
    Utils.invoke(251, new Object[] { paramRateStyleInterface }, this, $__methodArray, this.$__handler);
  }
  
  public void setRateSynckey(long paramLong)
  {
    Utils.invoke(252, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadAloudBanner(String paramString)
  {
    Utils.invoke(253, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadTimeExchangeUnreadCount(int paramInt)
  {
    Utils.invoke(254, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReaderTapLeft(boolean paramBoolean)
  {
    Utils.invoke(255, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingBookId(String paramString)
  {
    Utils.invoke(256, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingBookType(int paramInt)
  {
    Utils.invoke(257, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingMpBookReviewId(String paramString)
  {
    Utils.invoke(258, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingMpReviewId(String paramString)
  {
    Utils.invoke(259, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryChapterUid(int paramInt)
  {
    Utils.invoke(260, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryHints(String paramString)
  {
    Utils.invoke(261, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryReviewId(String paramString)
  {
    Utils.invoke(262, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryReviewType(int paramInt)
  {
    Utils.invoke(263, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryTargetReviewId(String paramString)
  {
    Utils.invoke(264, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryVideoCutoutMode(int paramInt)
  {
    Utils.invoke(265, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingStoryVideoType(int paramInt)
  {
    Utils.invoke(266, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setReadingTeam(boolean paramBoolean)
  {
    Utils.invoke(267, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setRedPointShowTimesForStoryFeed(int paramInt)
  {
    Utils.invoke(268, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setRefluxBook(RefluxBookInterface paramRefluxBookInterface)
  {
    Utils.invoke(269, new Object[] { paramRefluxBookInterface }, this, $__methodArray, this.$__handler);
  }
  
  public void setRefluxSynckey(long paramLong)
  {
    Utils.invoke(270, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  /**
   * The overload taking long has index 272, after the Long overload at 271. Java chooses this one
   * for a call such as setReviewRecommend(5L), so the handler receives entry 272 and a Long built
   * by Long.valueOf.
   */
  public void setReviewRecommend(long paramLong)
  {
    Utils.invoke(272, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  /**
   * The boxed parameter is passed on as it is, so null reaches the handler as a null element.
   * Because both overloads share a name, the index, 271 here, is what separates them in the table.
   */
  public void setReviewRecommend(Long paramLong)
  {
    Utils.invoke(271, new Object[] { paramLong }, this, $__methodArray, this.$__handler);
  }
  
  public void setSharePictureBackgroundColorIndex(int paramInt)
  {
    Utils.invoke(273, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setSharePictureStyleIndex(int paramInt)
  {
    Utils.invoke(274, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setSharePictureWithQrCode(boolean paramBoolean)
  {
    Utils.invoke(275, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShelfMemberShipReceiveIgnoreDate(long paramLong)
  {
    Utils.invoke(276, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShelfUpdatedBook(String paramString)
  {
    Utils.invoke(277, new Object[] { paramString }, this, $__methodArray, this.$__handler);
  }
  
  public void setShelfUpdatedType(int paramInt)
  {
    Utils.invoke(278, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShouldInitStoreFromLocal(boolean paramBoolean)
  {
    Utils.invoke(279, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShowAlbumLyric(boolean paramBoolean)
  {
    Utils.invoke(280, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShowTimeInReader(boolean paramBoolean)
  {
    Utils.invoke(281, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShowWxFloatingBook(boolean paramBoolean)
  {
    Utils.invoke(282, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShowWxMpBook(boolean paramBoolean)
  {
    Utils.invoke(283, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setShowWxSubscribeBook(boolean paramBoolean)
  {
    Utils.invoke(284, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoreMarketSyncver(long paramLong)
  {
    Utils.invoke(285, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoreRedDot(boolean paramBoolean)
  {
    Utils.invoke(286, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoreSearchBooksHasMore(boolean paramBoolean)
  {
    Utils.invoke(287, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoreSearchData(StoreSearchListInterface paramStoreSearchListInterface)
  {
    Utils.invoke(288, new Object[] { paramStoreSearchListInterface }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoreUpdateTime(long paramLong)
  {
    // No getStoreUpdateTime exists in this class. getStoreMarketSyncver at 129 is a different
    // value, with its own setter at 285.
    Utils.invoke(289, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoryFontLevel(int paramInt)
  {
    Utils.invoke(290, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setStoryfeed(long paramLong)
  {
    Utils.invoke(291, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setSynckey(long paramLong)
  {
    // Stores the long read by getSynckey at 135. The other sync keys (config, feature, mcard,
    // rate, reflux) each have their own pair of indices.
    Utils.invoke(292, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setSysPushOpenGuide(long paramLong)
  {
    Utils.invoke(293, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler);
  }
  
  public void setThroughPageToastShowTime(int paramInt)
  {
    Utils.invoke(294, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setTimeLineHomeTabHasNew(boolean paramBoolean)
  {
    Utils.invoke(295, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setTotalBuyBookHistoryCount(int paramInt)
  {
    Utils.invoke(296, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setTotalConsumeRecordCount(int paramInt)
  {
    Utils.invoke(297, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setUnderlineDefaultStyle(int paramInt)
  {
    Utils.invoke(298, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setUsePageLandscape(boolean paramBoolean)
  {
    Utils.invoke(299, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setUseVolumeButtonToFlipPage(boolean paramBoolean)
  {
    Utils.invoke(300, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setUserAgreement(boolean paramBoolean)
  {
    Utils.invoke(301, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setUserPrivacyUpdate(boolean paramBoolean)
  {
    Utils.invoke(302, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setVersioncode(int paramInt)
  {
    // Boxed with Integer.valueOf and read back by getVersioncode at 146. The lowercase c in the
    // name is kept in both methods.
    Utils.invoke(303, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWeChatMpGranted(boolean paramBoolean)
  {
    Utils.invoke(304, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWeChatUnReadCount(int paramInt)
  {
    Utils.invoke(305, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWeChatUserListGranted(boolean paramBoolean)
  {
    Utils.invoke(306, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWechatFirstLogin(boolean paramBoolean)
  {
    Utils.invoke(307, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWechatUserHasNew(boolean paramBoolean)
  {
    Utils.invoke(308, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public void setWxFriendSecret(int paramInt)
  {
    // Index 309 is the last setter. toString, updateRedDot and updateTabRedDotForLog follow at 310
    // to 312, because t and u sort after s.
    Utils.invoke(309, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler);
  }
  
  // The super$ methods below give the invocation handler access to the original implementations.
  
  public void super$addSearchKeyword$void(String paramString)
  {
    // Each super$ name is "super$", then the method name, then "$", then the return type with dots
    // turned into underscores, for example super$getFontName$java_lang_String. Parameter types are
    // not encoded.
    super.addSearchKeyword(paramString);
  }
  
  public boolean super$canShowPersonalTabRedDot$boolean()
  {
    // Calls the superclass body directly. It neither reads $__handler nor the method table, so it
    // works even while both are still null.
    return super.canShowPersonalTabRedDot();
  }
  
  public void super$clearOfflineUserSignatureInfo$void()
  {
    super.clearOfflineUserSignatureInfo();
  }
  
  public void super$clearSearchKeyword$void()
  {
    super.clearSearchKeyword();
  }
  
  public void super$clearSearchSuggestTags$void()
  {
    super.clearSearchSuggestTags();
  }
  
  public Object super$clone$java_lang_Object()
    throws CloneNotSupportedException
  {
    // Keeps the throws clause so that a CloneNotSupportedException from the superclass clone
    // reaches the caller as the same checked exception, with no wrapping.
    return super.clone();
  }
  
  public boolean super$equals$boolean(Object paramObject)
  {
    // Calls the inherited equals, bypassing index 6. Calling the public equals from code that is
    // itself serving index 6 would re-enter the handler, while this method does not.
    return super.equals(paramObject);
  }
  
  public String super$getAccountSetsValue$java_lang_String(String paramString)
  {
    // Forwards the same key to the superclass getter. Calling it skips any handling the handler
    // would give index 7.
    return super.getAccountSetsValue(paramString);
  }
  
  public boolean super$getAddToShelfSecret$boolean()
  {
    return super.getAddToShelfSecret();
  }
  
  public int super$getApplyUnReadCount$int()
  {
    return super.getApplyUnReadCount();
  }
  
  /**
   * The return-type suffix spells out
   * com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData with dots replaced by
   * underscores. If that type changes package, this name no longer fits the naming rule.
   */
  public AudioGlobalButtonData super$getAudioGlobalButtonData$com_tencent_calvaza_accountservice_domain_AudioGlobalButtonData()
  {
    return super.getAudioGlobalButtonData();
  }
  
  public float super$getAudioPlaySpeed$float()
  {
    // Returns the superclass float as a primitive, so it involves no boxing and none of the Float
    // cast that the public forwarder at index 11 needs.
    return super.getAudioPlaySpeed();
  }
  
  public boolean super$getAutoReadHighLightTipColor$boolean()
  {
    return super.getAutoReadHighLightTipColor();
  }
  
  public boolean super$getAutolockWhenReading$boolean()
  {
    return super.getAutolockWhenReading();
  }
  
  public int super$getBonus$int()
  {
    return super.getBonus();
  }
  
  public boolean super$getBookShelfSearchEnabled$boolean()
  {
    return super.getBookShelfSearchEnabled();
  }
  
  public int super$getBookShelfSyncIndex$int()
  {
    return super.getBookShelfSyncIndex();
  }
  
  public int super$getBrowsingActicity$int()
  {
    return super.getBrowsingActicity();
  }
  
  public boolean super$getCloseNovelRecommend$boolean()
  {
    return super.getCloseNovelRecommend();
  }
  
  public boolean super$getCloseRecommend$boolean()
  {
    return super.getCloseRecommend();
  }
  
  public boolean super$getCloseStoryFeed$boolean()
  {
    return super.getCloseStoryFeed();
  }
  
  public long super$getConfigSyncKey$long()
  {
    // The value is returned as a primitive long straight from the superclass. The public forwarder
    // at 21, by contrast, must unbox a Long from the handler.
    return super.getConfigSyncKey();
  }
  
  public boolean super$getContinueLastReading$boolean()
  {
    return super.getContinueLastReading();
  }
  
  public int super$getDepositWxDiscount$int()
  {
    return super.getDepositWxDiscount();
  }
  
  public boolean super$getDisableShowToStranger$boolean()
  {
    return super.getDisableShowToStranger();
  }
  
  public boolean super$getDisableStrangerChat$boolean()
  {
    return super.getDisableStrangerChat();
  }
  
  public boolean super$getDisableWeChatNotify$boolean()
  {
    return super.getDisableWeChatNotify();
  }
  
  public int super$getDiscoverActivityGuide$int()
  {
    return super.getDiscoverActivityGuide();
  }
  
  public boolean super$getDiscoverHasDelete$boolean()
  {
    return super.getDiscoverHasDelete();
  }
  
  public boolean super$getDiscoverHasNew$boolean()
  {
    return super.getDiscoverHasNew();
  }
  
  public boolean super$getDiscoverIsUpdated$boolean()
  {
    return super.getDiscoverIsUpdated();
  }
  
  public int super$getDistenceFromLastProgress$int()
  {
    return super.getDistenceFromLastProgress();
  }
  
  public boolean super$getDoublePageReader$boolean()
  {
    return super.getDoublePageReader();
  }
  
  public long super$getExpirationDate$long()
  {
    return super.getExpirationDate();
  }
  
  public long super$getFeatureSyncKey$long()
  {
    return super.getFeatureSyncKey();
  }
  
  public boolean super$getFictionMute$boolean()
  {
    return super.getFictionMute();
  }
  
  public int super$getFilterPageTurningCount$int()
  {
    return super.getFilterPageTurningCount();
  }
  
  public int super$getFilterPageTurningTime$int()
  {
    return super.getFilterPageTurningTime();
  }
  
  public long super$getFixDataSynckey$long()
  {
    return super.getFixDataSynckey();
  }
  
  public long super$getFmColumnUpdateTime$long()
  {
    return super.getFmColumnUpdateTime();
  }
  
  public long super$getFmRedDotSyncver$long()
  {
    return super.getFmRedDotSyncver();
  }
  
  public int super$getFollowerUnReadCount$int()
  {
    return super.getFollowerUnReadCount();
  }
  
  public int super$getFollowingUnReadCount$int()
  {
    return super.getFollowingUnReadCount();
  }
  
  public String super$getFontName$java_lang_String()
  {
    return super.getFontName();
  }
  
  public int super$getFontSize$int()
  {
    return super.getFontSize();
  }
  
  public float super$getFontWeight$float()
  {
    return super.getFontWeight();
  }
  
  public String super$getFriendRankLikeVids$java_lang_String()
  {
    return super.getFriendRankLikeVids();
  }
  
  public String super$getFriendRankPokeVids$java_lang_String()
  {
    return super.getFriendRankPokeVids();
  }
  
  public int super$getGoToMarketType$int()
  {
    return super.getGoToMarketType();
  }
  
  public boolean super$getHasShaken$boolean()
  {
    return super.getHasShaken();
  }
  
  public boolean super$getHideOtherReviewsWhenReading$boolean()
  {
    return super.getHideOtherReviewsWhenReading();
  }
  
  public boolean super$getHomeTabToStoryFeed$boolean()
  {
    return super.getHomeTabToStoryFeed();
  }
  
  public boolean super$getIndentFirstLine$boolean()
  {
    return super.getIndentFirstLine();
  }
  
  public long super$getInfiniteFieldGuideAniShowTime$long()
  {
    return super.getInfiniteFieldGuideAniShowTime();
  }
  
  public boolean super$getInventoryHasNew$boolean()
  {
    return super.getInventoryHasNew();
  }
  
  public String super$getLastFmReadColumnId$java_lang_String()
  {
    return super.getLastFmReadColumnId();
  }
  
  public long super$getLastLocalTime$long()
  {
    return super.getLastLocalTime();
  }
  
  public long super$getLastMonitorUploadTime$long()
  {
    return super.getLastMonitorUploadTime();
  }
  
  public String super$getLastReadBook$java_lang_String()
  {
    return super.getLastReadBook();
  }
  
  public long super$getLastWakeTime$long()
  {
    return super.getLastWakeTime();
  }
  
  public boolean super$getLimitFreeBookPush$boolean()
  {
    return super.getLimitFreeBookPush();
  }
  
  public boolean super$getLimitFreeBookPushRemind$boolean()
  {
    return super.getLimitFreeBookPushRemind();
  }
  
  public int super$getLimitFreeBookRemindCount$int()
  {
    return super.getLimitFreeBookRemindCount();
  }
  
  public String super$getListeningBookId$java_lang_String()
  {
    return super.getListeningBookId();
  }
  
  public MCardInfoInterface super$getMcardInfo$com_tencent_calvaza_accountservice_domain_MCardInfoInterface()
  {
    // The suffix encodes the domain package of MCardInfoInterface. Because only the return type is
    // encoded, two methods with the same name and return type would need different parameters to
    // coexist.
    return super.getMcardInfo();
  }
  
  public long super$getMcardSyncKey$long()
  {
    return super.getMcardSyncKey();
  }
  
  public String super$getMemberCardPromotion$java_lang_String()
  {
    return super.getMemberCardPromotion();
  }
  
  public int super$getMembershipInvalidTipsShowTime$int()
  {
    return super.getMembershipInvalidTipsShowTime();
  }
  
  public boolean super$getMpAuthGranted$boolean()
  {
    return super.getMpAuthGranted();
  }
  
  public boolean super$getMpBookGranted$boolean()
  {
    return super.getMpBookGranted();
  }
  
  public boolean super$getMpReadMode$boolean()
  {
    return super.getMpReadMode();
  }
  
  public String super$getMyRankMessage$java_lang_String()
  {
    return super.getMyRankMessage();
  }
  
  public boolean super$getNeedResetTranslateSynckey$boolean()
  {
    return super.getNeedResetTranslateSynckey();
  }
  
  public boolean super$getNeedShowWeChatFollowAnnouncement$boolean()
  {
    return super.getNeedShowWeChatFollowAnnouncement();
  }
  
  public int super$getNoBookNotes$int()
  {
    return super.getNoBookNotes();
  }
  
  public int super$getNotesModes$int()
  {
    return super.getNotesModes();
  }
  
  public boolean super$getNoticeFriendNewReview$boolean()
  {
    return super.getNoticeFriendNewReview();
  }
  
  public boolean super$getNoticeFriendRecommendation$boolean()
  {
    return super.getNoticeFriendRecommendation();
  }
  
  public boolean super$getNoticeMessageListUpdate$boolean()
  {
    return super.getNoticeMessageListUpdate();
  }
  
  public boolean super$getNoticeNewBook$boolean()
  {
    return super.getNoticeNewBook();
  }
  
  public boolean super$getNoticeNewFollower$boolean()
  {
    return super.getNoticeNewFollower();
  }
  
  public boolean super$getNoticeSerialBookUpdate$boolean()
  {
    return super.getNoticeSerialBookUpdate();
  }
  
  public int super$getNotificationUnReadCount$int()
  {
    return super.getNotificationUnReadCount();
  }
  
  public boolean super$getNotifyPushAccept$boolean()
  {
    return super.getNotifyPushAccept();
  }
  
  public UserSignatureInfoInterface super$getOfflineUserSignatureInfo$com_tencent_calvaza_accountservice_domain_UserSignatureInfoInterface()
  {
    return super.getOfflineUserSignatureInfo();
  }
  
  public int super$getPageFlippingAnimation$int()
  {
    return super.getPageFlippingAnimation();
  }
  
  public int super$getPageTurningCount$int()
  {
    return super.getPageTurningCount();
  }
  
  public int super$getPageTurningTime$int()
  {
    return super.getPageTurningTime();
  }
  
  public boolean super$getParagraphSpaceEnabled$boolean()
  {
    return super.getParagraphSpaceEnabled();
  }
  
  public long super$getPayingMemberCardExpirationDate$long()
  {
    return super.getPayingMemberCardExpirationDate();
  }
  
  public boolean super$getPersonalMemberShipHasNew$boolean()
  {
    return super.getPersonalMemberShipHasNew();
  }
  
  public boolean super$getPersonalTurnPageTypeHasNew$boolean()
  {
    return super.getPersonalTurnPageTypeHasNew();
  }
  
  public int super$getRankSecret$int()
  {
    return super.getRankSecret();
  }
  
  public String super$getRankSecretHint$java_lang_String()
  {
    return super.getRankSecretHint();
  }
  
  public RateStyleInterface super$getRateStyle$com_tencent_calvaza_accountservice_domain_RateStyleInterface()
  {
    // Returns the superclass RateStyleInterface as it is. No cast is needed, unlike the public
    // getRateStyle at 94.
    return super.getRateStyle();
  }
  
  public long super$getRateSynckey$long()
  {
    return super.getRateSynckey();
  }
  
  public String super$getReadAloudBanner$java_lang_String()
  {
    return super.getReadAloudBanner();
  }
  
  public int super$getReadTimeExchangeUnreadCount$int()
  {
    return super.getReadTimeExchangeUnreadCount();
  }
  
  public boolean super$getReaderTapLeft$boolean()
  {
    return super.getReaderTapLeft();
  }
  
  public String super$getReadingBookId$java_lang_String()
  {
    return super.getReadingBookId();
  }
  
  public int super$getReadingBookType$int()
  {
    return super.getReadingBookType();
  }
  
  public String super$getReadingMpBookReviewId$java_lang_String()
  {
    return super.getReadingMpBookReviewId();
  }
  
  public String super$getReadingMpReviewId$java_lang_String()
  {
    return super.getReadingMpReviewId();
  }
  
  public int super$getReadingStoryChapterUid$int()
  {
    return super.getReadingStoryChapterUid();
  }
  
  public String super$getReadingStoryHints$java_lang_String()
  {
    return super.getReadingStoryHints();
  }
  
  public String super$getReadingStoryReviewId$java_lang_String()
  {
    return super.getReadingStoryReviewId();
  }
  
  public int super$getReadingStoryReviewType$int()
  {
    return super.getReadingStoryReviewType();
  }
  
  public String super$getReadingStoryTargetReviewId$java_lang_String()
  {
    return super.getReadingStoryTargetReviewId();
  }
  
  public int super$getReadingStoryVideoCutoutMode$int()
  {
    return super.getReadingStoryVideoCutoutMode();
  }
  
  public int super$getReadingStoryVideoType$int()
  {
    return super.getReadingStoryVideoType();
  }
  
  public boolean super$getReadingTeam$boolean()
  {
    return super.getReadingTeam();
  }
  
  public boolean super$getRedDot$boolean(RedDot paramRedDot)
  {
    // Only the return type appears in the name, not the RedDot parameter. The two
    // setReviewRecommend forwarders below share one name for that reason, and Java separates them
    // by parameter type.
    return super.getRedDot(paramRedDot);
  }
  
  public int super$getRedPointShowTimesForStoryFeed$int()
  {
    return super.getRedPointShowTimesForStoryFeed();
  }
  
  public RefluxBookInterface super$getRefluxBook$com_tencent_calvaza_accountservice_domain_RefluxBookInterface()
  {
    // The suffix names the domain package of RefluxBookInterface, in the same way as the other
    // interface-typed getters.
    return super.getRefluxBook();
  }
  
  public long super$getRefluxSynckey$long()
  {
    return super.getRefluxSynckey();
  }
  
  public long super$getReviewRecommend$long()
  {
    return super.getReviewRecommend();
  }
  
  public List<String> super$getSearchKeyWords$java_util_List()
  {
    // The suffix is java_util_List, without the String type argument, because type arguments are
    // erased and not part of the encoded name.
    return super.getSearchKeyWords();
  }
  
  public int super$getSharePictureBackgroundColorIndex$int()
  {
    return super.getSharePictureBackgroundColorIndex();
  }
  
  public int super$getSharePictureStyleIndex$int()
  {
    return super.getSharePictureStyleIndex();
  }
  
  public boolean super$getSharePictureWithQrCode$boolean()
  {
    return super.getSharePictureWithQrCode();
  }
  
  public long super$getShelfMemberShipReceiveIgnoreDate$long()
  {
    return super.getShelfMemberShipReceiveIgnoreDate();
  }
  
  public String super$getShelfUpdatedBook$java_lang_String()
  {
    return super.getShelfUpdatedBook();
  }
  
  public int super$getShelfUpdatedType$int()
  {
    return super.getShelfUpdatedType();
  }
  
  public boolean super$getShouldInitStoreFromLocal$boolean()
  {
    return super.getShouldInitStoreFromLocal();
  }
  
  public boolean super$getShowAlbumLyric$boolean()
  {
    return super.getShowAlbumLyric();
  }
  
  public boolean super$getShowTimeInReader$boolean()
  {
    return super.getShowTimeInReader();
  }
  
  public boolean super$getShowWxFloatingBook$boolean()
  {
    return super.getShowWxFloatingBook();
  }
  
  public boolean super$getShowWxMpBook$boolean()
  {
    return super.getShowWxMpBook();
  }
  
  public boolean super$getShowWxSubscribeBook$boolean()
  {
    return super.getShowWxSubscribeBook();
  }
  
  public long super$getStoreMarketSyncver$long()
  {
    return super.getStoreMarketSyncver();
  }
  
  public boolean super$getStoreRedDot$boolean()
  {
    return super.getStoreRedDot();
  }
  
  public boolean super$getStoreSearchBooksHasMore$boolean()
  {
    return super.getStoreSearchBooksHasMore();
  }
  
  public StoreSearchListInterface super$getStoreSearchData$com_tencent_calvaza_accountservice_model_StoreSearchListInterface()
  {
    // The suffix spells model rather than domain, since StoreSearchListInterface is imported from
    // the model package.
    return super.getStoreSearchData();
  }
  
  public int super$getStoryFontLevel$int()
  {
    return super.getStoryFontLevel();
  }
  
  public long super$getStoryfeed$long()
  {
    return super.getStoryfeed();
  }
  
  public long super$getSynckey$long()
  {
    return super.getSynckey();
  }
  
  public long super$getSysPushOpenGuide$long()
  {
    return super.getSysPushOpenGuide();
  }
  
  public int super$getThroughPageToastShowTime$int()
  {
    return super.getThroughPageToastShowTime();
  }
  
  public boolean super$getTimeLineHomeTabLineHasNew$boolean()
  {
    return super.getTimeLineHomeTabLineHasNew();
  }
  
  public int super$getTotalBuyBookHistoryCount$int()
  {
    return super.getTotalBuyBookHistoryCount();
  }
  
  public int super$getTotalConsumeRecordCount$int()
  {
    return super.getTotalConsumeRecordCount();
  }
  
  public int super$getUnderlineDefaultStyle$int()
  {
    return super.getUnderlineDefaultStyle();
  }
  
  public boolean super$getUsePageLandscape$boolean()
  {
    return super.getUsePageLandscape();
  }
  
  public boolean super$getUseVolumeButtonToFlipPage$boolean()
  {
    return super.getUseVolumeButtonToFlipPage();
  }
  
  public boolean super$getUserAgreement$boolean()
  {
    return super.getUserAgreement();
  }
  
  public boolean super$getUserPrivacyUpdate$boolean()
  {
    return super.getUserPrivacyUpdate();
  }
  
  public int super$getVersioncode$int()
  {
    return super.getVersioncode();
  }
  
  public int super$getWeChatUnReadCount$int()
  {
    return super.getWeChatUnReadCount();
  }
  
  public boolean super$getWechatFirstLogin$boolean()
  {
    return super.getWechatFirstLogin();
  }
  
  public boolean super$getWechatUserHasNew$boolean()
  {
    return super.getWechatUserHasNew();
  }
  
  public int super$getWxFriendSecret$int()
  {
    return super.getWxFriendSecret();
  }
  
  public boolean super$hasGiftBookHistoryUnread$boolean()
  {
    // Calls the superclass check directly. It sits just before super$hashCode$int by the same
    // case-sensitive ordering as indices 151 and 152.
    return super.hasGiftBookHistoryUnread();
  }
  
  public int super$hashCode$int()
  {
    // Unless AccountSettingManager overrides hashCode, this is the identity-based hash inherited
    // from Object, independent of the handler's answer at 152.
    return super.hashCode();
  }
  
  public void super$increaseMembershipInvalidTipsShowTime$void()
  {
    // Runs the superclass increment. Calling it does not route through index 153, so any
    // handler-side effects for that index are skipped.
    super.increaseMembershipInvalidTipsShowTime();
  }
  
  public boolean super$isAccountHasBonus$boolean()
  {
    return super.isAccountHasBonus();
  }
  
  public boolean super$isApplyArticleBookBeta$boolean()
  {
    return super.isApplyArticleBookBeta();
  }
  
  public boolean super$isLayoutPageVertically$boolean()
  {
    return super.isLayoutPageVertically();
  }
  
  public boolean super$isLimitFreeBookPushTipsShown$boolean()
  {
    return super.isLimitFreeBookPushTipsShown();
  }
  
  public boolean super$isWeChatMpGranted$boolean()
  {
    return super.isWeChatMpGranted();
  }
  
  public boolean super$isWeChatUserListGranted$boolean()
  {
    return super.isWeChatUserListGranted();
  }
  
  public boolean super$needUpdateConfig$boolean()
  {
    return super.needUpdateConfig();
  }
  
  public void super$setAccountHasBonus$void(boolean paramBoolean)
  {
    // The primitive boolean goes straight to the superclass, so no Boolean boxing takes place on
    // this path.
    super.setAccountHasBonus(paramBoolean);
  }
  
  public void super$setAccountSetsValue$void(String paramString1, String paramString2)
  {
    // Passes the key and value to the superclass in the same order as the public forwarder: key
    // first, then value.
    super.setAccountSetsValue(paramString1, paramString2);
  }
  
  public void super$setAddToShelfSecret$void(boolean paramBoolean)
  {
    super.setAddToShelfSecret(paramBoolean);
  }
  
  public void super$setApplyUnReadCount$void(int paramInt)
  {
    super.setApplyUnReadCount(paramInt);
  }
  
  public void super$setAudioGlobalButtonData$void(AudioGlobalButtonData paramAudioGlobalButtonData)
  {
    super.setAudioGlobalButtonData(paramAudioGlobalButtonData);
  }
  
  public void super$setAudioPlaySpeed$void(float paramFloat)
  {
    // The primitive float is passed unboxed. NaN or a negative speed reaches the superclass
    // unchanged, since nothing here checks the range.
    super.setAudioPlaySpeed(paramFloat);
  }
  
  public void super$setAutoReadHighLightTipColor$void(boolean paramBoolean)
  {
    super.setAutoReadHighLightTipColor(paramBoolean);
  }
  
  public void super$setAutolockWhenReading$void(boolean paramBoolean)
  {
    super.setAutolockWhenReading(paramBoolean);
  }
  
  public void super$setBonus$void(int paramInt)
  {
    super.setBonus(paramInt);
  }
  
  public void super$setBookShelfSearchEnabled$void(boolean paramBoolean)
  {
    super.setBookShelfSearchEnabled(paramBoolean);
  }
  
  public void super$setBookShelfSyncIndex$void(int paramInt)
  {
    super.setBookShelfSyncIndex(paramInt);
  }
  
  public void super$setBrowsingActicity$void(int paramInt)
  {
    super.setBrowsingActicity(paramInt);
  }
  
  public void super$setCloseNovelRecommend$void(boolean paramBoolean)
  {
    super.setCloseNovelRecommend(paramBoolean);
  }
  
  public void super$setCloseRecommend$void(boolean paramBoolean)
  {
    super.setCloseRecommend(paramBoolean);
  }
  
  public void super$setCloseStoryFeed$void(boolean paramBoolean)
  {
    super.setCloseStoryFeed(paramBoolean);
  }
  
  public void super$setConfigSyncKey$void(long paramLong)
  {
    super.setConfigSyncKey(paramLong);
  }
  
  public void super$setContinueLastReading$void(boolean paramBoolean)
  {
    super.setContinueLastReading(paramBoolean);
  }
  
  public void super$setDepositWxDiscount$void(int paramInt)
  {
    super.setDepositWxDiscount(paramInt);
  }
  
  public void super$setDisableShowToStranger$void(boolean paramBoolean)
  {
    super.setDisableShowToStranger(paramBoolean);
  }
  
  public void super$setDisableStrangerChat$void(boolean paramBoolean)
  {
    super.setDisableStrangerChat(paramBoolean);
  }
  
  public void super$setDisableWeChatNotify$void(boolean paramBoolean)
  {
    super.setDisableWeChatNotify(paramBoolean);
  }
  
  public void super$setDiscoverActivityGuide$void(int paramInt)
  {
    super.setDiscoverActivityGuide(paramInt);
  }
  
  public void super$setDiscoverHasDelete$void(boolean paramBoolean)
  {
    super.setDiscoverHasDelete(paramBoolean);
  }
  
  public void super$setDiscoverHasNew$void(boolean paramBoolean)
  {
    super.setDiscoverHasNew(paramBoolean);
  }
  
  public void super$setDiscoverIsUpdated$void(boolean paramBoolean)
  {
    super.setDiscoverIsUpdated(paramBoolean);
  }
  
  public void super$setDistenceFromLastProgress$void(int paramInt)
  {
    super.setDistenceFromLastProgress(paramInt);
  }
  
  public void super$setDoublePageReader$void(boolean paramBoolean)
  {
    super.setDoublePageReader(paramBoolean);
  }
  
  public void super$setExpirationDate$void(long paramLong)
  {
    super.setExpirationDate(paramLong);
  }
  
  public void super$setFeatureSyncKey$void(long paramLong)
  {
    super.setFeatureSyncKey(paramLong);
  }
  
  public void super$setFictionMute$void(boolean paramBoolean)
  {
    super.setFictionMute(paramBoolean);
  }
  
  public void super$setFixDataSynckey$void(long paramLong)
  {
    super.setFixDataSynckey(paramLong);
  }
  
  public void super$setFmColumnUpdateTime$void(long paramLong)
  {
    super.setFmColumnUpdateTime(paramLong);
  }
  
  public void super$setFmRedDotSyncver$void(long paramLong)
  {
    super.setFmRedDotSyncver(paramLong);
  }
  
  public void super$setFollowerUnReadCount$void(int paramInt)
  {
    super.setFollowerUnReadCount(paramInt);
  }
  
  public void super$setFollowingUnReadCount$void(int paramInt)
  {
    super.setFollowingUnReadCount(paramInt);
  }
  
  public void super$setFontName$void(String paramString)
  {
    super.setFontName(paramString);
  }
  
  public void super$setFontSize$void(int paramInt)
  {
    super.setFontSize(paramInt);
  }
  
  public void super$setFontWeight$void(float paramFloat)
  {
    super.setFontWeight(paramFloat);
  }
  
  public void super$setFriendRankLikeVids$void(String paramString)
  {
    super.setFriendRankLikeVids(paramString);
  }
  
  public void super$setFriendRankPokeVids$void(String paramString)
  {
    super.setFriendRankPokeVids(paramString);
  }
  
  public void super$setFriendsNewReviewRemind$void(boolean paramBoolean)
  {
    super.setFriendsNewReviewRemind(paramBoolean);
  }
  
  public void super$setGoToMarketType$void(int paramInt)
  {
    super.setGoToMarketType(paramInt);
  }
  
  public void super$setHasApplyArticleBookBeta$void(boolean paramBoolean)
  {
    super.setHasApplyArticleBookBeta(paramBoolean);
  }
  
  public void super$setHasShaken$void()
  {
    // Takes no parameter, matching setHasShaken; its name ends in $void because only the return
    // type is encoded.
    super.setHasShaken();
  }
  
  public void super$setHideOtherReviewsWhenReading$void(boolean paramBoolean)
  {
    super.setHideOtherReviewsWhenReading(paramBoolean);
  }
  
  public void super$setHomeTabToStoryFeed$void(boolean paramBoolean)
  {
    super.setHomeTabToStoryFeed(paramBoolean);
  }
  
  public void super$setIndentFirstLine$void(boolean paramBoolean)
  {
    super.setIndentFirstLine(paramBoolean);
  }
  
  public void super$setInfiniteFieldGuideAniShowTime$void(long paramLong)
  {
    super.setInfiniteFieldGuideAniShowTime(paramLong);
  }
  
  public void super$setInventoryHasNew$void(boolean paramBoolean)
  {
    super.setInventoryHasNew(paramBoolean);
  }
  
  public void super$setLastFmReadColumnId$void(String paramString)
  {
    super.setLastFmReadColumnId(paramString);
  }
  
  public void super$setLastLocalTime$void(long paramLong)
  {
    super.setLastLocalTime(paramLong);
  }
  
  public void super$setLastMonitorUploadTime$void(long paramLong)
  {
    // Passes the long timestamp unchanged. Values outside the int range are kept because the
    // parameter stays a long.
    super.setLastMonitorUploadTime(paramLong);
  }
  
  public void super$setLastReadBook$void(String paramString)
  {
    super.setLastReadBook(paramString);
  }
  
  public void super$setLastWakeTime$void(long paramLong)
  {
    super.setLastWakeTime(paramLong);
  }
  
  public void super$setLayoutPageVertically$void(boolean paramBoolean)
  {
    super.setLayoutPageVertically(paramBoolean);
  }
  
  public void super$setLimitFreeBookPush$void(boolean paramBoolean)
  {
    super.setLimitFreeBookPush(paramBoolean);
  }
  
  public void super$setLimitFreeBookPushTipsShown$void(boolean paramBoolean)
  {
    super.setLimitFreeBookPushTipsShown(paramBoolean);
  }
  
  public void super$setLimitFreeBookRemindCount$void(int paramInt)
  {
    super.setLimitFreeBookRemindCount(paramInt);
  }
  
  public void super$setLimitFreePushRemind$void(boolean paramBoolean)
  {
    super.setLimitFreePushRemind(paramBoolean);
  }
  
  public void super$setListeningBookId$void(String paramString)
  {
    super.setListeningBookId(paramString);
  }
  
  public void super$setMcardInfo$void(MCardInfoInterface paramMCardInfoInterface)
  {
    // Passes the MCardInfoInterface reference, null included, to the superclass without boxing or
    // copying.
    super.setMcardInfo(paramMCardInfoInterface);
  }
  
  public void super$setMcardSyncKey$void(long paramLong)
  {
    super.setMcardSyncKey(paramLong);
  }
  
  public void super$setMemberCardPromotion$void(String paramString)
  {
    super.setMemberCardPromotion(paramString);
  }
  
  public void super$setMpAuthGranted$void(boolean paramBoolean)
  {
    super.setMpAuthGranted(paramBoolean);
  }
  
  public void super$setMpBookGranted$void(boolean paramBoolean)
  {
    super.setMpBookGranted(paramBoolean);
  }
  
  public void super$setMpReadMode$void(boolean paramBoolean)
  {
    super.setMpReadMode(paramBoolean);
  }
  
  public void super$setMyRankMessage$void(String paramString)
  {
    super.setMyRankMessage(paramString);
  }
  
  public void super$setNeedResetTranslateSynckey$void(boolean paramBoolean)
  {
    super.setNeedResetTranslateSynckey(paramBoolean);
  }
  
  public void super$setNeedShowWeChatFollowAnnouncement$void(boolean paramBoolean)
  {
    super.setNeedShowWeChatFollowAnnouncement(paramBoolean);
  }
  
  public void super$setNeedUpdateConfig$void(boolean paramBoolean)
  {
    super.setNeedUpdateConfig(paramBoolean);
  }
  
  public void super$setNoBookNotes$void(int paramInt)
  {
    super.setNoBookNotes(paramInt);
  }
  
  public void super$setNotesMode$void(int paramInt)
  {
    super.setNotesMode(paramInt);
  }
  
  public void super$setNoticeFriendNewReview$void(boolean paramBoolean)
  {
    super.setNoticeFriendNewReview(paramBoolean);
  }
  
  public void super$setNoticeFriendRecommendation$void(boolean paramBoolean)
  {
    super.setNoticeFriendRecommendation(paramBoolean);
  }
  
  public void super$setNoticeMessageListUpdate$void(boolean paramBoolean)
  {
    super.setNoticeMessageListUpdate(paramBoolean);
  }
  
  public void super$setNoticeNewBook$void(boolean paramBoolean)
  {
    super.setNoticeNewBook(paramBoolean);
  }
  
  public void super$setNoticeNewFollower$void(boolean paramBoolean)
  {
    super.setNoticeNewFollower(paramBoolean);
  }
  
  public void super$setNoticeSerialBookUpdate$void(boolean paramBoolean)
  {
    super.setNoticeSerialBookUpdate(paramBoolean);
  }
  
  public void super$setNotificationUnReadCount$void(int paramInt)
  {
    super.setNotificationUnReadCount(paramInt);
  }
  
  public void super$setNotifyPushAccept$void(boolean paramBoolean)
  {
    super.setNotifyPushAccept(paramBoolean);
  }
  
  public void super$setOfflineUserSignatureInfo$void(UserSignatureInfoInterface paramUserSignatureInfoInterface)
  {
    super.setOfflineUserSignatureInfo(paramUserSignatureInfoInterface);
  }
  
  public void super$setPageFlippingAnimation$void(int paramInt)
  {
    super.setPageFlippingAnimation(paramInt);
  }
  
  public void super$setPageTurningCount$void(int paramInt)
  {
    super.setPageTurningCount(paramInt);
  }
  
  public void super$setPageTurningTime$void(int paramInt)
  {
    super.setPageTurningTime(paramInt);
  }
  
  public void super$setParagraphSpaceEnabled$void(boolean paramBoolean)
  {
    super.setParagraphSpaceEnabled(paramBoolean);
  }
  
  public void super$setPayingMemberCardExpirationDate$void(long paramLong)
  {
    super.setPayingMemberCardExpirationDate(paramLong);
  }
  
  public void super$setPersonalMemberShipHasNew$void(boolean paramBoolean)
  {
    super.setPersonalMemberShipHasNew(paramBoolean);
  }
  
  public void super$setPersonalTurnPageTypeHasNew$void(boolean paramBoolean)
  {
    super.setPersonalTurnPageTypeHasNew(paramBoolean);
  }
  
  public void super$setRankSecret$void(int paramInt)
  {
    super.setRankSecret(paramInt);
  }
  
  public void super$setRankSecretHint$void(String paramString)
  {
    super.setRankSecretHint(paramString);
  }
  
  public void super$setRateStyle$void(RateStyleInterface paramRateStyleInterface)
  {
    super.setRateStyle(paramRateStyleInterface);
  }
  
  public void super$setRateSynckey$void(long paramLong)
  {
    super.setRateSynckey(paramLong);
  }
  
  public void super$setReadAloudBanner$void(String paramString)
  {
    super.setReadAloudBanner(paramString);
  }
  
  public void super$setReadTimeExchangeUnreadCount$void(int paramInt)
  {
    super.setReadTimeExchangeUnreadCount(paramInt);
  }
  
  public void super$setReaderTapLeft$void(boolean paramBoolean)
  {
    super.setReaderTapLeft(paramBoolean);
  }
  
  public void super$setReadingBookId$void(String paramString)
  {
    super.setReadingBookId(paramString);
  }
  
  public void super$setReadingBookType$void(int paramInt)
  {
    super.setReadingBookType(paramInt);
  }
  
  public void super$setReadingMpBookReviewId$void(String paramString)
  {
    super.setReadingMpBookReviewId(paramString);
  }
  
  public void super$setReadingMpReviewId$void(String paramString)
  {
    super.setReadingMpReviewId(paramString);
  }
  
  public void super$setReadingStoryChapterUid$void(int paramInt)
  {
    super.setReadingStoryChapterUid(paramInt);
  }
  
  public void super$setReadingStoryHints$void(String paramString)
  {
    super.setReadingStoryHints(paramString);
  }
  
  public void super$setReadingStoryReviewId$void(String paramString)
  {
    super.setReadingStoryReviewId(paramString);
  }
  
  public void super$setReadingStoryReviewType$void(int paramInt)
  {
    super.setReadingStoryReviewType(paramInt);
  }
  
  public void super$setReadingStoryTargetReviewId$void(String paramString)
  {
    super.setReadingStoryTargetReviewId(paramString);
  }
  
  public void super$setReadingStoryVideoCutoutMode$void(int paramInt)
  {
    super.setReadingStoryVideoCutoutMode(paramInt);
  }
  
  public void super$setReadingStoryVideoType$void(int paramInt)
  {
    super.setReadingStoryVideoType(paramInt);
  }
  
  public void super$setReadingTeam$void(boolean paramBoolean)
  {
    super.setReadingTeam(paramBoolean);
  }
  
  public void super$setRedPointShowTimesForStoryFeed$void(int paramInt)
  {
    super.setRedPointShowTimesForStoryFeed(paramInt);
  }
  
  public void super$setRefluxBook$void(RefluxBookInterface paramRefluxBookInterface)
  {
    super.setRefluxBook(paramRefluxBookInterface);
  }
  
  public void super$setRefluxSynckey$void(long paramLong)
  {
    super.setRefluxSynckey(paramLong);
  }
  
  public void super$setReviewRecommend$void(long paramLong)
  {
    // Has the same name as the next method. The two differ only in taking long versus Long, and
    // Java uses that difference to pick super.setReviewRecommend(long) here.
    super.setReviewRecommend(paramLong);
  }
  
  public void super$setReviewRecommend$void(Long paramLong)
  {
    // The Long argument selects super.setReviewRecommend(Long) without any unboxing, so a null
    // argument reaches the superclass instead of failing here.
    super.setReviewRecommend(paramLong);
  }
  
  public void super$setSharePictureBackgroundColorIndex$void(int paramInt)
  {
    super.setSharePictureBackgroundColorIndex(paramInt);
  }
  
  public void super$setSharePictureStyleIndex$void(int paramInt)
  {
    super.setSharePictureStyleIndex(paramInt);
  }
  
  public void super$setSharePictureWithQrCode$void(boolean paramBoolean)
  {
    super.setSharePictureWithQrCode(paramBoolean);
  }
  
  public void super$setShelfMemberShipReceiveIgnoreDate$void(long paramLong)
  {
    super.setShelfMemberShipReceiveIgnoreDate(paramLong);
  }
  
  public void super$setShelfUpdatedBook$void(String paramString)
  {
    super.setShelfUpdatedBook(paramString);
  }
  
  public void super$setShelfUpdatedType$void(int paramInt)
  {
    super.setShelfUpdatedType(paramInt);
  }
  
  public void super$setShouldInitStoreFromLocal$void(boolean paramBoolean)
  {
    super.setShouldInitStoreFromLocal(paramBoolean);
  }
  
  public void super$setShowAlbumLyric$void(boolean paramBoolean)
  {
    super.setShowAlbumLyric(paramBoolean);
  }
  
  public void super$setShowTimeInReader$void(boolean paramBoolean)
  {
    super.setShowTimeInReader(paramBoolean);
  }
  
  public void super$setShowWxFloatingBook$void(boolean paramBoolean)
  {
    super.setShowWxFloatingBook(paramBoolean);
  }
  
  public void super$setShowWxMpBook$void(boolean paramBoolean)
  {
    super.setShowWxMpBook(paramBoolean);
  }
  
  public void super$setShowWxSubscribeBook$void(boolean paramBoolean)
  {
    super.setShowWxSubscribeBook(paramBoolean);
  }
  
  public void super$setStoreMarketSyncver$void(long paramLong)
  {
    super.setStoreMarketSyncver(paramLong);
  }
  
  public void super$setStoreRedDot$void(boolean paramBoolean)
  {
    super.setStoreRedDot(paramBoolean);
  }
  
  public void super$setStoreSearchBooksHasMore$void(boolean paramBoolean)
  {
    super.setStoreSearchBooksHasMore(paramBoolean);
  }
  
  public void super$setStoreSearchData$void(StoreSearchListInterface paramStoreSearchListInterface)
  {
    super.setStoreSearchData(paramStoreSearchListInterface);
  }
  
  public void super$setStoreUpdateTime$void(long paramLong)
  {
    // Reaches the superclass setter, which this class exposes only as a setter. No getter of the
    // same name is overridden here.
    super.setStoreUpdateTime(paramLong);
  }
  
  public void super$setStoryFontLevel$void(int paramInt)
  {
    super.setStoryFontLevel(paramInt);
  }
  
  public void super$setStoryfeed$void(long paramLong)
  {
    super.setStoryfeed(paramLong);
  }
  
  public void super$setSynckey$void(long paramLong)
  {
    // Sets the main sync key in the superclass directly, skipping index 292. A value written here
    // is seen through the handler only if the handler reads the superclass state.
    super.setSynckey(paramLong);
  }
  
  public void super$setSysPushOpenGuide$void(long paramLong)
  {
    super.setSysPushOpenGuide(paramLong);
  }
  
  public void super$setThroughPageToastShowTime$void(int paramInt)
  {
    super.setThroughPageToastShowTime(paramInt);
  }
  
  public void super$setTimeLineHomeTabHasNew$void(boolean paramBoolean)
  {
    super.setTimeLineHomeTabHasNew(paramBoolean);
  }
  
  public void super$setTotalBuyBookHistoryCount$void(int paramInt)
  {
    super.setTotalBuyBookHistoryCount(paramInt);
  }
  
  public void super$setTotalConsumeRecordCount$void(int paramInt)
  {
    super.setTotalConsumeRecordCount(paramInt);
  }
  
  public void super$setUnderlineDefaultStyle$void(int paramInt)
  {
    super.setUnderlineDefaultStyle(paramInt);
  }
  
  public void super$setUsePageLandscape$void(boolean paramBoolean)
  {
    super.setUsePageLandscape(paramBoolean);
  }
  
  public void super$setUseVolumeButtonToFlipPage$void(boolean paramBoolean)
  {
    super.setUseVolumeButtonToFlipPage(paramBoolean);
  }
  
  public void super$setUserAgreement$void(boolean paramBoolean)
  {
    super.setUserAgreement(paramBoolean);
  }
  
  public void super$setUserPrivacyUpdate$void(boolean paramBoolean)
  {
    super.setUserPrivacyUpdate(paramBoolean);
  }
  
  public void super$setVersioncode$void(int paramInt)
  {
    super.setVersioncode(paramInt);
  }
  
  public void super$setWeChatMpGranted$void(boolean paramBoolean)
  {
    super.setWeChatMpGranted(paramBoolean);
  }
  
  public void super$setWeChatUnReadCount$void(int paramInt)
  {
    super.setWeChatUnReadCount(paramInt);
  }
  
  public void super$setWeChatUserListGranted$void(boolean paramBoolean)
  {
    super.setWeChatUserListGranted(paramBoolean);
  }
  
  public void super$setWechatFirstLogin$void(boolean paramBoolean)
  {
    super.setWechatFirstLogin(paramBoolean);
  }
  
  public void super$setWechatUserHasNew$void(boolean paramBoolean)
  {
    super.setWechatUserHasNew(paramBoolean);
  }
  
  public void super$setWxFriendSecret$void(int paramInt)
  {
    // The last superclass-forwarding setter. It passes the int unchanged, without Integer boxing.
    super.setWxFriendSecret(paramInt);
  }
  
  public String super$toString$java_lang_String()
  {
    // Calling toString() instead would go back through the handler at index 310. String
    // concatenation with a proxy also calls that public toString, so it runs handler code too.
    return super.toString();
  }
  
  public void super$updateRedDot$void(RedDot paramRedDot, boolean paramBoolean)
  {
    // Forwards both the RedDot and the primitive flag to the superclass. No boxing happens, since
    // this path never builds an Object array.
    super.updateRedDot(paramRedDot, paramBoolean);
  }
  
  public boolean super$updateTabRedDotForLog$boolean(RedDotForLog paramRedDotForLog, boolean paramBoolean)
  {
    // Returns the superclass boolean directly, so unlike the public method at 312 it cannot fail
    // on a null Boolean.
    return super.updateTabRedDotForLog(paramRedDotForLog, paramBoolean);
  }
  
  public String toString()
  {
    // Index 310. The handler decides the text, so logging a proxy runs handler code, and a null
    // result passes the String cast as null.
    return (String)Utils.invoke(310, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public void updateRedDot(RedDot paramRedDot, boolean paramBoolean)
  {
    // Arguments go in declared order: the RedDot as element 0 and the boxed flag as element 1. The
    // dot's state is read back through getRedDot at 111, which takes only the RedDot.
    Utils.invoke(311, new Object[] { paramRedDot, Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler);
  }
  
  public boolean updateTabRedDotForLog(RedDotForLog paramRedDotForLog, boolean paramBoolean)
  {
    // Uses the last index, 312, and builds its argument array the same way as updateRedDot. The
    // result must be a non-null Boolean, because booleanValue() throws NullPointerException on
    // null.
    return ((Boolean)Utils.invoke(312, new Object[] { paramRedDotForLog, Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler)).booleanValue();
  }
}
