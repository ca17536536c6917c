/*
 * Intercepts the public methods of OfficialSetMessage that it overrides, so that a handler held by
 * the instance can decide what happens on each call. Most overrides pass Utils.invoke a fixed slot
 * number, their arguments boxed into a new Object array, the instance, the static Method table and
 * this instance's handler, then cast and unbox whatever comes back. clone is the exception: it
 * reads slot 6 of the table itself and calls the handler directly. A parallel set of super$
 * methods reaches the inherited OfficialSetMessage code, so code reached through the handler can
 * still run the real behaviour. clone throws when no handler is present, so the handler has to be
 * installed before clone is used.
 */
package moai.proxy;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.chat.message.OfficialSetMessage;
import com.tencent.calvaza.model.customizeDomain.MessageContent;
import com.tencent.calvaza.model.domain.Book;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import moai.storage.Domain;

/**
 * Declared final, so no further subclass can change how these calls are routed. The slot numbers
 * run from 0 to 160 and follow the ASCII order of the method names. For example, getAuthorVids
 * (14) comes before getAuthorvid (16) because 'V' sorts before 'v', and hasMask (81) comes before
 * hashCode (82).
 */
public final class OfficialSetMessage_proxy extends OfficialSetMessage {
  // Both fields are filled in reflectively by the proxy runtime.
  private static Method[] $__methodArray;
  
  /**
   * Each instance has its own handler, while the Method table is shared. The explicit null
   * initializer runs after the superclass constructor returns. Anything written to this field
   * while the superclass constructor is running is therefore reset to null before the subclass
   * constructor body starts.
   */
  private InvocationHandler $__handler = null;
  
  /**
   * Runs the superclass no-argument constructor and installs nothing, so the new instance starts
   * with a null handler.
   */
  public OfficialSetMessage_proxy() {}
  
  /**
   * Forwards the Book to the matching OfficialSetMessage constructor. The handler is still null
   * afterwards, just as with the no-argument constructor.
   */
  public OfficialSetMessage_proxy(Book paramBook) { super(paramBook); }
  
  /**
   * Slot 0. The returned Object is cast to ContentValues. A result of any other non-null type
   * fails here with ClassCastException before the caller ever sees it.
   */
  public ContentValues addAttrContentValues(ContentValues paramContentValues) { return (ContentValues)Utils.invoke(0, new Object[] { paramContentValues }, this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 1. For methods that return nothing, the value Utils.invoke returns is simply dropped.
   */
  public void addBook(Book paramBook) { Utils.invoke(1, new Object[] { paramBook }, this, $__methodArray, this.$__handler); }
  
  /**
   * This overload uses slot 3, while the List overload declared below uses slot 2. The table order
   * for the two same-named methods does not follow their order in this file. Java chooses between
   * them at compile time from the argument's static type, and each one passes its own slot.
   */
  public void addFlatDomainForUpdate(Domain paramDomain) { Utils.invoke(3, new Object[] { paramDomain }, this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 2. The list goes into the argument array as the same reference the caller passed in.
   */
  public void addFlatDomainForUpdate(List<? extends Domain> paramList) { Utils.invoke(2, new Object[] { paramList }, this, $__methodArray, this.$__handler); }
  
  /**
   * For an int result, the Object is cast to Integer and then unboxed. A null result throws
   * NullPointerException during unboxing. A result of a different wrapper type, such as a Long
   * holding 4, throws ClassCastException, because no widening happens on a boxed value.
   */
  public int cardinality() { return ((Integer)Utils.invoke(4, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * The int mask is boxed with Integer.valueOf before it goes into the array, so the handler
   * receives an Integer rather than a primitive. clearMask (slot 5), setMask (slot 122) and
   * hasMask (slot 81) all pass their int the same way.
   */
  public void clearMask(int paramInt) { Utils.invoke(5, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  /**
   * Returns Book and declares CloneNotSupportedException. It is the only override here that does
   * its dispatch inline instead of through Utils.invoke, which lets it rethrow that checked
   * exception unchanged.
   */
  public Book clone() throws CloneNotSupportedException {
    // The array is read before the handler is checked. If the table is still null, this throws
    // NullPointerException even when no handler is set. If the table has fewer than 7 entries, it
    // throws ArrayIndexOutOfBoundsException.
    Method method = $__methodArray[6];
    // With no handler installed this always throws IllegalStateException, with no message. It
    // never falls back to the superclass clone; super$clone$com_tencent_calvaza_model_domain_Book
    // does that.
    if (this.$__handler != null) {
      try {
        // clone takes no parameters, so the handler gets an empty argument array along with this
        // instance and the Method from slot 6. Whatever it returns must be a Book or null, or the
        // cast throws ClassCastException.
        return (Book)this.$__handler.invoke(this, method, new Object[0]);
      } catch (CloneNotSupportedException localCloneNotSupportedException) {
        // Caught first so that the declared checked exception reaches the caller as-is. If it fell
        // through to the generic Throwable branch, it would be wrapped in a RuntimeException.
        throw localCloneNotSupportedException;
      } catch (Throwable localThrowable) {
        // Unchecked exceptions propagate with their original type and stack trace.
        if (localThrowable instanceof RuntimeException)
          throw (RuntimeException)localThrowable; 
        // Everything that remains is wrapped, keeping the original as the cause. This covers other
        // checked exceptions and also Errors, since an Error is not a RuntimeException. For
        // example, an IOException from the handler reaches the caller as a RuntimeException whose
        // cause is that IOException.
        throw new RuntimeException("Undefined exception thrown while proxy method invoking.", localThrowable);
      } 
    } else {
      throw new IllegalStateException();
    } 
  }
  
  /**
   * After erasure, T is just a Domain reference inside the Object array. The bound on T is checked
   * only at the call site, by the compiler.
   */
  public <T extends Domain> void cloneFrom(T paramT) { Utils.invoke(7, new Object[] { paramT }, this, $__methodArray, this.$__handler); }
  
  public String completeString() { return (String)Utils.invoke(8, new Object[0], this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 9. The Cursor is passed through unchanged. Where the Cursor is positioned, and who closes
   * it, stays with the caller and the handler.
   */
  public void convertFrom(Cursor paramCursor) { Utils.invoke(9, new Object[] { paramCursor }, this, $__methodArray, this.$__handler); }
  
  public ContentValues convertTo() { return (ContentValues)Utils.invoke(10, new Object[0], this, $__methodArray, this.$__handler); }
  
  /**
   * Equality is routed through the handler, so whether two proxies compare equal depends on what
   * the handler does. It is not fixed by OfficialSetMessage. The inherited test is still reachable
   * through super$equals$boolean.
   */
  public boolean equals(Object paramObject) { return ((Boolean)Utils.invoke(11, new Object[] { paramObject }, this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * Slot 12. An exception thrown from this path reaches the caller through Utils.invoke rather
   * than through an inline catch like the one in clone.
   */
  public void generatePrimaryKeyOrThrow() { Utils.invoke(12, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getAuthor() { return (String)Utils.invoke(13, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getAuthorVids() { return (String)Utils.invoke(14, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getAuthorWordImage() { return (String)Utils.invoke(15, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getAuthorvid() { return ((Integer)Utils.invoke(16, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getBookId() { return (String)Utils.invoke(17, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getBookSize() { return ((Integer)Utils.invoke(18, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int getBookStatus() { return ((Integer)Utils.invoke(19, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getCategory() { return (String)Utils.invoke(20, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getChapterSize() { return ((Integer)Utils.invoke(21, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getCover() { return (String)Utils.invoke(22, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getCpName() { return (String)Utils.invoke(23, new Object[0], this, $__methodArray, this.$__handler); }
  
  /**
   * A boolean result must come back as a Boolean. Returning null gives a NullPointerException on
   * unboxing rather than false.
   */
  public boolean getFinishReading() { return ((Boolean)Utils.invoke(24, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getFinished() { return ((Boolean)Utils.invoke(25, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public String getFormat() { return (String)Utils.invoke(26, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getFromGiftId() { return (String)Utils.invoke(27, new Object[0], this, $__methodArray, this.$__handler); }
  
  public boolean getHasAuthorReview() { return ((Boolean)Utils.invoke(28, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getHasLecture() { return ((Boolean)Utils.invoke(29, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getHasNewReviews() { return ((Boolean)Utils.invoke(30, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getHasShowRedDot() { return ((Boolean)Utils.invoke(31, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * Slot 32. getPrimaryKeyValue (slot 57) is a separate int slot, so the two can return different
   * values depending on the handler.
   */
  public int getId() { return ((Integer)Utils.invoke(32, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int getIntegratedAttrCount() { return ((Integer)Utils.invoke(33, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int getIntergrateAttr() { return ((Integer)Utils.invoke(34, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getIntro() { return (String)Utils.invoke(35, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getIsAutoPay() { return ((Integer)Utils.invoke(36, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public boolean getIsChapterPaid() { return ((Boolean)Utils.invoke(37, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getIsLike() { return ((Boolean)Utils.invoke(38, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public String getIsbn() { return (String)Utils.invoke(39, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getIspub() { return ((Integer)Utils.invoke(40, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getLPushName() { return (String)Utils.invoke(41, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getLastChapterIdx() { return ((Integer)Utils.invoke(42, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public boolean getLectureRecommended() { return ((Boolean)Utils.invoke(43, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public int getMaxFreeChapter() { return ((Integer)Utils.invoke(44, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int getMcardDiscount() { return ((Integer)Utils.invoke(45, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getMpAuthorName() { return (String)Utils.invoke(46, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getNewRating() { return ((Integer)Utils.invoke(47, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * A long result must arrive as a Long. An Integer holding 7 fails the cast even though the int
   * value 7 would widen to long in plain Java.
   */
  public long getNewRatingCount() { return ((Long)Utils.invoke(48, new Object[0], this, $__methodArray, this.$__handler)).longValue(); }
  
  public int getOfflineStatus() { return ((Integer)Utils.invoke(49, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * A float result must arrive as a Float. A Double holding 9.9 fails the cast, because no
   * narrowing happens on a boxed value.
   */
  public float getOriginalPrice() { return ((Float)Utils.invoke(50, new Object[0], this, $__methodArray, this.$__handler)).floatValue(); }
  
  public boolean getPaid() { return ((Boolean)Utils.invoke(51, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getPaidFreeOffline() { return ((Boolean)Utils.invoke(52, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public int getPayType() { return ((Integer)Utils.invoke(53, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public long getPresellEndTime() { return ((Long)Utils.invoke(54, new Object[0], this, $__methodArray, this.$__handler)).longValue(); }
  
  public float getPrice() { return ((Float)Utils.invoke(55, new Object[0], this, $__methodArray, this.$__handler)).floatValue(); }
  
  public String getPrimaryKeyName() { return (String)Utils.invoke(56, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getPrimaryKeyValue() { return ((Integer)Utils.invoke(57, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public float getPublishPrice() { return ((Float)Utils.invoke(58, new Object[0], this, $__methodArray, this.$__handler)).floatValue(); }
  
  public String getPublishTime() { return (String)Utils.invoke(59, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String getPublisher() { return (String)Utils.invoke(60, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getRatingCount() { return ((Integer)Utils.invoke(61, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public boolean getRealHasAuthorReview() { return ((Boolean)Utils.invoke(62, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getRecommended() { return ((Boolean)Utils.invoke(63, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * The raw List cast does not check element types. A list holding non-String elements passes this
   * line and only fails later, when the caller reads an element as a String.
   */
  public List<String> getRelatedBookIds() { return (List)Utils.invoke(64, new Object[0], this, $__methodArray, this.$__handler); }
  
  public boolean getSecret() { return ((Boolean)Utils.invoke(65, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getShouldHideTTS() { return ((Boolean)Utils.invoke(66, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean getShowLectureButton() { return ((Boolean)Utils.invoke(67, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public int getSoldout() { return ((Integer)Utils.invoke(68, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getSource() { return (String)Utils.invoke(69, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getStar() { return ((Integer)Utils.invoke(70, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * Slot 71. It shares the routing of the getters, so the table name reported for this object also
   * comes from the handler.
   */
  public String getTableName() { return (String)Utils.invoke(71, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getTheme() { return ((Integer)Utils.invoke(72, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public String getTitle() { return (String)Utils.invoke(73, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getTotalChapterCount() { return ((Integer)Utils.invoke(74, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public long getTotalWords() { return ((Long)Utils.invoke(75, new Object[0], this, $__methodArray, this.$__handler)).longValue(); }
  
  public int getTtsOfflineStatus() { return ((Integer)Utils.invoke(76, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int getType() { return ((Integer)Utils.invoke(77, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * Casting a reference result lets null through unchanged. So a null from the handler is a valid
   * Date result here, unlike in the primitive getters, where null throws.
   */
  public Date getUpdateTime() { return (Date)Utils.invoke(78, new Object[0], this, $__methodArray, this.$__handler); }
  
  public int getVersion() { return ((Integer)Utils.invoke(79, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public boolean getWxtts() { return ((Boolean)Utils.invoke(80, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * Takes an int that is boxed on the way in and returns a Boolean that is unboxed on the way out.
   * A null result from the handler therefore throws instead of meaning "not set".
   */
  public boolean hasMask(int paramInt) { return ((Boolean)Utils.invoke(81, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * hashCode is routed too, with equals and toString at slots 11 and 157. Using a proxy as a hash
   * key is only consistent if the handler keeps equals and hashCode in step with each other.
   */
  public int hashCode() { return ((Integer)Utils.invoke(82, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * The argument array keeps the parameter order: the database first, then the int boxed as an
   * Integer. A handler that reads the arguments by position depends on that order.
   */
  public int insert(SQLiteDatabase paramSQLiteDatabase, int paramInt) { return ((Integer)Utils.invoke(83, new Object[] { paramSQLiteDatabase, Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler)).intValue(); }
  
  public boolean isDirty() { return ((Boolean)Utils.invoke(84, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  public boolean isSetIntergrateAttrMask() { return ((Boolean)Utils.invoke(85, new Object[0], this, $__methodArray, this.$__handler)).booleanValue(); }
  
  /**
   * Slot 86 returns a MessageContent by reference cast. messageDesc at slot 87 is routed
   * separately, so the two can disagree if the handler treats them differently.
   */
  public MessageContent message() { return (MessageContent)Utils.invoke(86, new Object[0], this, $__methodArray, this.$__handler); }
  
  public String messageDesc() { return (String)Utils.invoke(87, new Object[0], this, $__methodArray, this.$__handler); }
  
  /**
   * onDelete, onReplace and onUpdate use slots 88, 89 and 90. Each passes the database as its only
   * argument and discards any result.
   */
  public void onDelete(SQLiteDatabase paramSQLiteDatabase) { Utils.invoke(88, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler); }
  
  public void onReplace(SQLiteDatabase paramSQLiteDatabase) { Utils.invoke(89, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler); }
  
  public void onUpdate(SQLiteDatabase paramSQLiteDatabase) { Utils.invoke(90, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 91. The int row result is unboxed from an Integer, as with insert (83) and update (159).
   */
  public int replace(SQLiteDatabase paramSQLiteDatabase) { return ((Integer)Utils.invoke(91, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * A setter wraps its value in a one-element array. A null String is passed through as a null
   * element, and any null check is left to whatever the handler calls.
   */
  public void setAuthor(String paramString) { Utils.invoke(92, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setAuthorVids(String paramString) { Utils.invoke(93, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setAuthorWordImage(String paramString) { Utils.invoke(94, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setAuthorvid(int paramInt) { Utils.invoke(95, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setBookId(String paramString) { Utils.invoke(96, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setBookSize(int paramInt) { Utils.invoke(97, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setBookStatus(int paramInt) { Utils.invoke(98, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setCategory(String paramString) { Utils.invoke(99, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setChapterSize(int paramInt) { Utils.invoke(100, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setCover(String paramString) { Utils.invoke(101, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setCpName(String paramString) { Utils.invoke(102, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  /**
   * boolean values are boxed with Boolean.valueOf. The handler therefore sees Boolean.TRUE or
   * Boolean.FALSE, never a primitive.
   */
  public void setFinishReading(boolean paramBoolean) { Utils.invoke(103, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setFinished(boolean paramBoolean) { Utils.invoke(104, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setFormat(String paramString) { Utils.invoke(105, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setFromGiftId(String paramString) { Utils.invoke(106, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setHasAuthorReview(boolean paramBoolean) { Utils.invoke(107, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setHasLecture(boolean paramBoolean) { Utils.invoke(108, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setHasNewReviews(boolean paramBoolean) { Utils.invoke(109, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setHasShowRedDot(boolean paramBoolean) { Utils.invoke(110, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setId(int paramInt) { Utils.invoke(111, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setIntergrateAttr(int paramInt) { Utils.invoke(112, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setIntro(String paramString) { Utils.invoke(113, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setIsAutoPay(int paramInt) { Utils.invoke(114, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setIsChapterPaid(boolean paramBoolean) { Utils.invoke(115, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setIsLike(boolean paramBoolean) { Utils.invoke(116, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setIsbn(String paramString) { Utils.invoke(117, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setIspub(int paramInt) { Utils.invoke(118, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setLPushName(String paramString) { Utils.invoke(119, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setLastChapterIdx(int paramInt) { Utils.invoke(120, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setLectureRecommended(boolean paramBoolean) { Utils.invoke(121, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 122. The mask methods are spread across the table by name: clearMask at 5, hasMask at 81
   * and setMask at 122.
   */
  public void setMask(int paramInt) { Utils.invoke(122, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setMaxFreeChapter(int paramInt) { Utils.invoke(123, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setMcardDiscount(int paramInt) { Utils.invoke(124, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setMpAuthorName(String paramString) { Utils.invoke(125, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setNewRating(int paramInt) { Utils.invoke(126, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  /**
   * The long is boxed with Long.valueOf. A handler that forwards this argument to a method
   * expecting int would have to unbox and narrow it itself.
   */
  public void setNewRatingCount(long paramLong) { Utils.invoke(127, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler); }
  
  public void setOfflineStatus(int paramInt) { Utils.invoke(128, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  /**
   * The float is boxed with Float.valueOf. A value such as 12.5f arrives at the handler as a
   * Float, not a Double.
   */
  public void setOriginalPrice(float paramFloat) { Utils.invoke(129, new Object[] { Float.valueOf(paramFloat) }, this, $__methodArray, this.$__handler); }
  
  public void setPaid(boolean paramBoolean) { Utils.invoke(130, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setPaidFreeOffline(boolean paramBoolean) { Utils.invoke(131, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setPayType(int paramInt) { Utils.invoke(132, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setPresellEndTime(long paramLong) { Utils.invoke(133, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler); }
  
  public void setPrice(float paramFloat) { Utils.invoke(134, new Object[] { Float.valueOf(paramFloat) }, this, $__methodArray, this.$__handler); }
  
  public void setPublishPrice(float paramFloat) { Utils.invoke(135, new Object[] { Float.valueOf(paramFloat) }, this, $__methodArray, this.$__handler); }
  
  public void setPublishTime(String paramString) { Utils.invoke(136, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setPublisher(String paramString) { Utils.invoke(137, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setRatingCount(int paramInt) { Utils.invoke(138, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setRealHasAuthorReview(boolean paramBoolean) { Utils.invoke(139, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setRecommended(boolean paramBoolean) { Utils.invoke(140, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  /**
   * The array holds the caller's own list reference. Changes the caller makes to that list
   * afterwards can be seen by anything that kept the reference.
   */
  public void setRelatedBookIds(List<String> paramList) { Utils.invoke(141, new Object[] { paramList }, this, $__methodArray, this.$__handler); }
  
  public void setSecret(boolean paramBoolean) { Utils.invoke(142, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setShouldHideTTS(boolean paramBoolean) { Utils.invoke(143, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setShowLectureButton(boolean paramBoolean) { Utils.invoke(144, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  public void setSoldout(int paramInt) { Utils.invoke(145, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setSource(String paramString) { Utils.invoke(146, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setStar(int paramInt) { Utils.invoke(147, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setTheme(int paramInt) { Utils.invoke(148, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setTitle(String paramString) { Utils.invoke(149, new Object[] { paramString }, this, $__methodArray, this.$__handler); }
  
  public void setTotalChapterCount(int paramInt) { Utils.invoke(150, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setTotalWords(long paramLong) { Utils.invoke(151, new Object[] { Long.valueOf(paramLong) }, this, $__methodArray, this.$__handler); }
  
  public void setTtsOfflineStatus(int paramInt) { Utils.invoke(152, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setType(int paramInt) { Utils.invoke(153, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  /**
   * The Date reference is placed in the array as given. Date is mutable, so later changes by the
   * caller can affect whatever the handler stored.
   */
  public void setUpdateTime(Date paramDate) { Utils.invoke(154, new Object[] { paramDate }, this, $__methodArray, this.$__handler); }
  
  public void setVersion(int paramInt) { Utils.invoke(155, new Object[] { Integer.valueOf(paramInt) }, this, $__methodArray, this.$__handler); }
  
  public void setWxtts(boolean paramBoolean) { Utils.invoke(156, new Object[] { Boolean.valueOf(paramBoolean) }, this, $__methodArray, this.$__handler); }
  
  /**
   * toString is routed, so string concatenation and String.valueOf on a proxy also go through the
   * handler. A null result makes String.valueOf(Object) produce "null".
   */
  public String toString() { return (String)Utils.invoke(157, new Object[0], this, $__methodArray, this.$__handler); }
  
  /**
   * Slot 158 is a separate method from getType at slot 77. They are routed independently and can
   * return different values.
   */
  public int type() { return ((Integer)Utils.invoke(158, new Object[0], this, $__methodArray, this.$__handler)).intValue(); }
  
  public int update(SQLiteDatabase paramSQLiteDatabase) { return ((Integer)Utils.invoke(159, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler)).intValue(); }
  
  /**
   * Slot 160, the highest slot here. The Method table needs at least 161 entries for this call's
   * slot to exist.
   */
  public int updateIntegratedAttr(SQLiteDatabase paramSQLiteDatabase) { return ((Integer)Utils.invoke(160, new Object[] { paramSQLiteDatabase }, this, $__methodArray, this.$__handler)).intValue(); }
  
  // Direct calls to the superclass implementations, reached by name from the proxy runtime.
  public ContentValues super$addAttrContentValues$android_content_ContentValues(ContentValues paramContentValues) { return super.addAttrContentValues(paramContentValues); }
  
  /**
   * Each super$ method calls the superclass version directly and never touches the handler, so it
   * runs the inherited behaviour without going back into Utils.invoke. Names follow
   * super$<method>$<return type>. Dots in the return type become underscores, methods with no
   * result use void, and parameter types are not part of the name. Example: message() maps to
   * super$message$com_tencent_calvaza_model_customizeDomain_MessageContent.
   */
  public void super$addBook$void(Book paramBook) { super.addBook(paramBook); }
  
  /**
   * Both addFlatDomainForUpdate passthroughs share this name because parameter types are left out
   * of it. Only the parameter type, List here and Domain below, tells them apart.
   */
  public void super$addFlatDomainForUpdate$void(List<? extends Domain> paramList) { super.addFlatDomainForUpdate(paramList); }
  
  /**
   * Calls the Domain overload of the inherited method, the counterpart of slot 3.
   */
  public void super$addFlatDomainForUpdate$void(Domain paramDomain) { super.addFlatDomainForUpdate(paramDomain); }
  
  /**
   * Calls the inherited cardinality directly, which pairs with the routed version at slot 4.
   */
  public int super$cardinality$int() { return super.cardinality(); }
  
  public void super$clearMask$void(int paramInt) { super.clearMask(paramInt); }
  
  /**
   * Among the passthroughs shown, this is the only one that declares a checked exception.
   * CloneNotSupportedException from the inherited clone propagates straight to the caller.
   */
  public Book super$clone$com_tencent_calvaza_model_domain_Book() throws CloneNotSupportedException { return super.clone(); }
  
  /**
   * Keeps the same type bound as cloneFrom, so a caller must pass a Domain subtype here as well.
   */
  public <T extends Domain> void super$cloneFrom$void(T paramT) { super.cloneFrom(paramT); }
  
  public String super$completeString$java_lang_String() { return super.completeString(); }
  
  public void super$convertFrom$void(Cursor paramCursor) { super.convertFrom(paramCursor); }
  
  public ContentValues super$convertTo$android_content_ContentValues() { return super.convertTo(); }
  
  /**
   * Runs the inherited equality test without the handler. It can disagree with the routed equals
   * at slot 11.
   */
  public boolean super$equals$boolean(Object paramObject) { return super.equals(paramObject); }
  
  public void super$generatePrimaryKeyOrThrow$void() { super.generatePrimaryKeyOrThrow(); }
  
  public String super$getAuthor$java_lang_String() { return super.getAuthor(); }
  
  public String super$getAuthorVids$java_lang_String() { return super.getAuthorVids(); }
  
  public String super$getAuthorWordImage$java_lang_String() { return super.getAuthorWordImage(); }
  
  public int super$getAuthorvid$int() { return super.getAuthorvid(); }
  
  public String super$getBookId$java_lang_String() { return super.getBookId(); }
  
  public int super$getBookSize$int() { return super.getBookSize(); }
  
  public int super$getBookStatus$int() { return super.getBookStatus(); }
  
  public String super$getCategory$java_lang_String() { return super.getCategory(); }
  
  public int super$getChapterSize$int() { return super.getChapterSize(); }
  
  public String super$getCover$java_lang_String() { return super.getCover(); }
  
  public String super$getCpName$java_lang_String() { return super.getCpName(); }
  
  public boolean super$getFinishReading$boolean() { return super.getFinishReading(); }
  
  public boolean super$getFinished$boolean() { return super.getFinished(); }
  
  public String super$getFormat$java_lang_String() { return super.getFormat(); }
  
  public String super$getFromGiftId$java_lang_String() { return super.getFromGiftId(); }
  
  public boolean super$getHasAuthorReview$boolean() { return super.getHasAuthorReview(); }
  
  public boolean super$getHasLecture$boolean() { return super.getHasLecture(); }
  
  public boolean super$getHasNewReviews$boolean() { return super.getHasNewReviews(); }
  
  public boolean super$getHasShowRedDot$boolean() { return super.getHasShowRedDot(); }
  
  /**
   * Calls the inherited getId directly, bypassing the handler.
   */
  public int super$getId$int() { return super.getId(); }
  
  public int super$getIntegratedAttrCount$int() { return super.getIntegratedAttrCount(); }
  
  public int super$getIntergrateAttr$int() { return super.getIntergrateAttr(); }
  
  public String super$getIntro$java_lang_String() { return super.getIntro(); }
  
  public int super$getIsAutoPay$int() { return super.getIsAutoPay(); }
  
  public boolean super$getIsChapterPaid$boolean() { return super.getIsChapterPaid(); }
  
  public boolean super$getIsLike$boolean() { return super.getIsLike(); }
  
  public String super$getIsbn$java_lang_String() { return super.getIsbn(); }
  
  public int super$getIspub$int() { return super.getIspub(); }
  
  public String super$getLPushName$java_lang_String() { return super.getLPushName(); }
  
  public int super$getLastChapterIdx$int() { return super.getLastChapterIdx(); }
  
  public boolean super$getLectureRecommended$boolean() { return super.getLectureRecommended(); }
  
  public int super$getMaxFreeChapter$int() { return super.getMaxFreeChapter(); }
  
  public int super$getMcardDiscount$int() { return super.getMcardDiscount(); }
  
  public String super$getMpAuthorName$java_lang_String() { return super.getMpAuthorName(); }
  
  public int super$getNewRating$int() { return super.getNewRating(); }
  
  /**
   * Returns the inherited long without boxing, since no Object result is involved on this path.
   */
  public long super$getNewRatingCount$long() { return super.getNewRatingCount(); }
  
  public int super$getOfflineStatus$int() { return super.getOfflineStatus(); }
  
  public float super$getOriginalPrice$float() { return super.getOriginalPrice(); }
  
  public boolean super$getPaid$boolean() { return super.getPaid(); }
  
  public boolean super$getPaidFreeOffline$boolean() { return super.getPaidFreeOffline(); }
  
  public int super$getPayType$int() { return super.getPayType(); }
  
  public long super$getPresellEndTime$long() { return super.getPresellEndTime(); }
  
  public float super$getPrice$float() { return super.getPrice(); }
  
  public String super$getPrimaryKeyName$java_lang_String() { return super.getPrimaryKeyName(); }
  
  public int super$getPrimaryKeyValue$int() { return super.getPrimaryKeyValue(); }
  
  public float super$getPublishPrice$float() { return super.getPublishPrice(); }
  
  public String super$getPublishTime$java_lang_String() { return super.getPublishTime(); }
  
  public String super$getPublisher$java_lang_String() { return super.getPublisher(); }
  
  public int super$getRatingCount$int() { return super.getRatingCount(); }
  
  public boolean super$getRealHasAuthorReview$boolean() { return super.getRealHasAuthorReview(); }
  
  public boolean super$getRecommended$boolean() { return super.getRecommended(); }
  
  /**
   * The generic element type is dropped from the name, so List<String> appears only as
   * java_util_List.
   */
  public List<String> super$getRelatedBookIds$java_util_List() { return super.getRelatedBookIds(); }
  
  public boolean super$getSecret$boolean() { return super.getSecret(); }
  
  public boolean super$getShouldHideTTS$boolean() { return super.getShouldHideTTS(); }
  
  public boolean super$getShowLectureButton$boolean() { return super.getShowLectureButton(); }
  
  public int super$getSoldout$int() { return super.getSoldout(); }
  
  public String super$getSource$java_lang_String() { return super.getSource(); }
  
  public int super$getStar$int() { return super.getStar(); }
  
  public String super$getTableName$java_lang_String() { return super.getTableName(); }
  
  public int super$getTheme$int() { return super.getTheme(); }
  
  public String super$getTitle$java_lang_String() { return super.getTitle(); }
  
  public int super$getTotalChapterCount$int() { return super.getTotalChapterCount(); }
  
  public long super$getTotalWords$long() { return super.getTotalWords(); }
  
  public int super$getTtsOfflineStatus$int() { return super.getTtsOfflineStatus(); }
  
  public int super$getType$int() { return super.getType(); }
  
  /**
   * Returns the inherited Date as-is, including null if the superclass returns null.
   */
  public Date super$getUpdateTime$java_util_Date() { return super.getUpdateTime(); }
  
  public int super$getVersion$int() { return super.getVersion(); }
  
  public boolean super$getWxtts$boolean() { return super.getWxtts(); }
  
  public boolean super$hasMask$boolean(int paramInt) { return super.hasMask(paramInt); }
  
  /**
   * Calls the inherited hashCode directly. It pairs with super$equals$boolean when the inherited
   * equality contract is needed.
   */
  public int super$hashCode$int() { return super.hashCode(); }
  
  /**
   * Calls the inherited insert with the same two arguments in the same order: the database, then
   * the int.
   */
  public int super$insert$int(SQLiteDatabase paramSQLiteDatabase, int paramInt) { return super.insert(paramSQLiteDatabase, paramInt); }
  
  public boolean super$isDirty$boolean() { return super.isDirty(); }
  
  public boolean super$isSetIntergrateAttrMask$boolean() { return super.isSetIntergrateAttrMask(); }
  
  public MessageContent super$message$com_tencent_calvaza_model_customizeDomain_MessageContent() { return super.message(); }
  
  public String super$messageDesc$java_lang_String() { return super.messageDesc(); }
  
  public void super$onDelete$void(SQLiteDatabase paramSQLiteDatabase) { super.onDelete(paramSQLiteDatabase); }
  
  public void super$onReplace$void(SQLiteDatabase paramSQLiteDatabase) { super.onReplace(paramSQLiteDatabase); }
  
  public void super$onUpdate$void(SQLiteDatabase paramSQLiteDatabase) { super.onUpdate(paramSQLiteDatabase); }
  
  public int super$replace$int(SQLiteDatabase paramSQLiteDatabase) { return super.replace(paramSQLiteDatabase); }
  
  public void super$setAuthor$void(String paramString) { super.setAuthor(paramString); }
  
  public void super$setAuthorVids$void(String paramString) { super.setAuthorVids(paramString); }
  
  public void super$setAuthorWordImage$void(String paramString) { super.setAuthorWordImage(paramString); }
  
  public void super$setAuthorvid$void(int paramInt) { super.setAuthorvid(paramInt); }
  
  public void super$setBookId$void(String paramString) { super.setBookId(paramString); }
  
  public void super$setBookSize$void(int paramInt) { super.setBookSize(paramInt); }
  
  public void super$setBookStatus$void(int paramInt) { super.setBookStatus(paramInt); }
  
  public void super$setCategory$void(String paramString) { super.setCategory(paramString); }
  
  public void super$setChapterSize$void(int paramInt) { super.setChapterSize(paramInt); }
  
  public void super$setCover$void(String paramString) { super.setCover(paramString); }
  
  public void super$setCpName$void(String paramString) { super.setCpName(paramString); }
  
  public void super$setFinishReading$void(boolean paramBoolean) { super.setFinishReading(paramBoolean); }
  
  public void super$setFinished$void(boolean paramBoolean) { super.setFinished(paramBoolean); }
  
  public void super$setFormat$void(String paramString) { super.setFormat(paramString); }
  
  public void super$setFromGiftId$void(String paramString) { super.setFromGiftId(paramString); }
  
  public void super$setHasAuthorReview$void(boolean paramBoolean) { super.setHasAuthorReview(paramBoolean); }
  
  public void super$setHasLecture$void(boolean paramBoolean) { super.setHasLecture(paramBoolean); }
  
  public void super$setHasNewReviews$void(boolean paramBoolean) { super.setHasNewReviews(paramBoolean); }
  
  public void super$setHasShowRedDot$void(boolean paramBoolean) { super.setHasShowRedDot(paramBoolean); }
  
  public void super$setId$void(int paramInt) { super.setId(paramInt); }
  
  public void super$setIntergrateAttr$void(int paramInt) { super.setIntergrateAttr(paramInt); }
  
  public void super$setIntro$void(String paramString) { super.setIntro(paramString); }
  
  public void super$setIsAutoPay$void(int paramInt) { super.setIsAutoPay(paramInt); }
  
  public void super$setIsChapterPaid$void(boolean paramBoolean) { super.setIsChapterPaid(paramBoolean); }
  
  public void super$setIsLike$void(boolean paramBoolean) { super.setIsLike(paramBoolean); }
  
  public void super$setIsbn$void(String paramString) { super.setIsbn(paramString); }
  
  public void super$setIspub$void(int paramInt) { super.setIspub(paramInt); }
  
  public void super$setLPushName$void(String paramString) { super.setLPushName(paramString); }
  
  public void super$setLastChapterIdx$void(int paramInt) { super.setLastChapterIdx(paramInt); }
  
  public void super$setLectureRecommended$void(boolean paramBoolean) { super.setLectureRecommended(paramBoolean); }
  
  /**
   * Calls the inherited setMask directly, without boxing the int.
   */
  public void super$setMask$void(int paramInt) { super.setMask(paramInt); }
  
  public void super$setMaxFreeChapter$void(int paramInt) { super.setMaxFreeChapter(paramInt); }
  
  public void super$setMcardDiscount$void(int paramInt) { super.setMcardDiscount(paramInt); }
  
  public void super$setMpAuthorName$void(String paramString) { super.setMpAuthorName(paramString); }
  
  public void super$setNewRating$void(int paramInt) { super.setNewRating(paramInt); }
  
  public void super$setNewRatingCount$void(long paramLong) { super.setNewRatingCount(paramLong); }
  
  public void super$setOfflineStatus$void(int paramInt) { super.setOfflineStatus(paramInt); }
  
  public void super$setOriginalPrice$void(float paramFloat) { super.setOriginalPrice(paramFloat); }
  
  public void super$setPaid$void(boolean paramBoolean) { super.setPaid(paramBoolean); }
  
  public void super$setPaidFreeOffline$void(boolean paramBoolean) { super.setPaidFreeOffline(paramBoolean); }
  
  public void super$setPayType$void(int paramInt) { super.setPayType(paramInt); }
  
  public void super$setPresellEndTime$void(long paramLong) { super.setPresellEndTime(paramLong); }
  
  public void super$setPrice$void(float paramFloat) { super.setPrice(paramFloat); }
  
  public void super$setPublishPrice$void(float paramFloat) { super.setPublishPrice(paramFloat); }
  
  public void super$setPublishTime$void(String paramString) { super.setPublishTime(paramString); }
  
  public void super$setPublisher$void(String paramString) { super.setPublisher(paramString); }
  
  public void super$setRatingCount$void(int paramInt) { super.setRatingCount(paramInt); }
  
  public void super$setRealHasAuthorReview$void(boolean paramBoolean) { super.setRealHasAuthorReview(paramBoolean); }
  
  public void super$setRecommended$void(boolean paramBoolean) { super.setRecommended(paramBoolean); }
  
  /**
   * Passes the caller's list straight to the inherited setter.
   */
  public void super$setRelatedBookIds$void(List<String> paramList) { super.setRelatedBookIds(paramList); }
  
  public void super$setSecret$void(boolean paramBoolean) { super.setSecret(paramBoolean); }
  
  public void super$setShouldHideTTS$void(boolean paramBoolean) { super.setShouldHideTTS(paramBoolean); }
  
  public void super$setShowLectureButton$void(boolean paramBoolean) { super.setShowLectureButton(paramBoolean); }
  
  public void super$setSoldout$void(int paramInt) { super.setSoldout(paramInt); }
  
  public void super$setSource$void(String paramString) { super.setSource(paramString); }
  
  public void super$setStar$void(int paramInt) { super.setStar(paramInt); }
  
  public void super$setTheme$void(int paramInt) { super.setTheme(paramInt); }
  
  public void super$setTitle$void(String paramString) { super.setTitle(paramString); }
  
  public void super$setTotalChapterCount$void(int paramInt) { super.setTotalChapterCount(paramInt); }
  
  public void super$setTotalWords$void(long paramLong) { super.setTotalWords(paramLong); }
  
  public void super$setTtsOfflineStatus$void(int paramInt) { super.setTtsOfflineStatus(paramInt); }
  
  public void super$setType$void(int paramInt) { super.setType(paramInt); }
  
  public void super$setUpdateTime$void(Date paramDate) { super.setUpdateTime(paramDate); }
  
  public void super$setVersion$void(int paramInt) { super.setVersion(paramInt); }
  
  public void super$setWxtts$void(boolean paramBoolean) { super.setWxtts(paramBoolean); }
  
  /**
   * Calls the inherited toString directly, bypassing the handler's slot 157.
   */
  public String super$toString$java_lang_String() { return super.toString(); }
  
  public int super$type$int() { return super.type(); }
  
  public int super$update$int(SQLiteDatabase paramSQLiteDatabase) { return super.update(paramSQLiteDatabase); }
  
  /**
   * Calls the inherited updateIntegratedAttr directly. It is the direct counterpart of the last
   * routed slot, 160.
   */
  public int super$updateIntegratedAttr$int(SQLiteDatabase paramSQLiteDatabase) { return super.updateIntegratedAttr(paramSQLiteDatabase); }
}
