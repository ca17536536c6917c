/*
 * Subclasses LectureBookMessage so that calls to its public methods go to an InvocationHandler
 * instead of straight to the inherited code. Each intercepting override packs its arguments into
 * an Object array and passes a fixed index, the shared static Method table and this instance's
 * handler to Utils.invoke, then casts or unboxes the result. clone is the one exception: it calls
 * the handler itself. A second set of super$ methods calls the inherited implementation directly,
 * which gives a route to the original behaviour that does not loop back through the interception.
 * Neither constructor sets the handler.
 */
package moai.proxy;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.chat.message.LectureBookMessage;
import com.tencent.calvaza.model.customizeDomain.MessageContent;
import com.tencent.calvaza.model.domain.Book;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import moai.storage.Domain;

/**
 * The class is final, so the interception cannot be bypassed by a further subclass overriding
 * these methods again. The overrides from addAttrContentValues down to updateIntegratedAttr use
 * indices 0 through 160 in order, with one index per method.
 */
public final class LectureBookMessage_proxy extends LectureBookMessage {
    /**
     * This table is static, so every instance shares it. Slot k must hold the Method that matches
     * the override passing k. For example, getTitle passes 73, so $__methodArray[73] must describe
     * getTitle. The highest index used is 160, so the table needs at least 161 entries. Nothing in
     * this class assigns it.
     */
    private static Method[] $__methodArray;
    /**
     * Each instance has its own handler. It starts as null and no constructor or method in this
     * class changes it. clone checks it for null explicitly; the other overrides pass it to
     * Utils.invoke unchecked.
     */
    private InvocationHandler $__handler = null;
    /**
     * Index 0. The incoming ContentValues is the only element of the argument array. The handler's
     * result is cast to ContentValues, so any other non-null type would raise ClassCastException
     * here.
     */
    public ContentValues addAttrContentValues(ContentValues contentvalues) {
        return (ContentValues)Utils.invoke(0, new Object[]{contentvalues}, this, $__methodArray, $__handler);
    }
    /**
     * Index 1. The method is void, so whatever Utils.invoke returns is discarded.
     */
    public void addBook(Book book) {
        Utils.invoke(1, new Object[]{book}, this, $__methodArray, $__handler);
    }
    /**
     * This overload uses index 2, and the single-Domain overload below uses 3. Keeping them apart
     * lets the handler tell which overload the caller chose, even though both carry one argument.
     */
    public void addFlatDomainForUpdate(List<? extends Domain> list) {
        Utils.invoke(2, new Object[]{list}, this, $__methodArray, $__handler);
    }
    /**
     * Index 3 is the single-Domain overload. If a caller passes a List, Java's compile-time
     * overload resolution sends it to the index 2 method above, not here.
     */
    public void addFlatDomainForUpdate(Domain domain) {
        Utils.invoke(3, new Object[]{domain}, this, $__methodArray, $__handler);
    }
    /**
     * The result is cast to Integer and then unboxed with intValue(). If the handler returns null,
     * this line throws NullPointerException instead of returning 0. Every int, long, float and
     * boolean getter below works the same way.
     */
    public int cardinality() {
        return ((Integer)Utils.invoke(4, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * The int argument is autoboxed to an Integer inside the argument array. The handler therefore
     * always receives wrapper objects, never primitives.
     */
    public void clearMask(int i) {
        Utils.invoke(5, new Object[]{i}, this, $__methodArray, $__handler);
    }
    /**
     * The return type narrows to Book, which is allowed because Java permits covariant return
     * types. This override calls the handler directly instead of through Utils.invoke so it can
     * let the checked CloneNotSupportedException through unchanged.
     */
    public com.tencent.calvaza.model.domain.Book clone() throws java.lang.CloneNotSupportedException {
        // An explicit guard: with no handler installed, clone fails at once with
        // IllegalStateException and never reaches the table lookup.
        if($__handler == null)
            throw new IllegalStateException();
        try {
            // Uses slot 6 with an empty argument array. The result is cast to Book, so the handler
            // must return a Book, or null, for the cast to succeed.
            return (com.tencent.calvaza.model.domain.Book)$__handler.invoke(this, $__methodArray[6], new Object[]{});
        } catch(CloneNotSupportedException e) {
            throw e;
        } catch(Throwable e) {
            // Unchecked exceptions pass through unwrapped, so callers see the same
            // RuntimeException type the handler threw.
            if(e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                // Anything else is wrapped with the original as its cause, so the stack trace is
                // kept. Because Error is not a RuntimeException, an Error raised by the handler
                // also ends up wrapped here.
                throw new RuntimeException("Undefined exception thrown while proxy method invoking.", e);
            }
        }
    }
    /**
     * Index 7. Because of erasure, T travels in the Object array as a plain reference, with no
     * record of its type parameter.
     */
    public <T extends Domain> void cloneFrom(T t) {
        Utils.invoke(7, new Object[]{t}, this, $__methodArray, $__handler);
    }
    public String completeString() {
        return ((String)Utils.invoke(8, new Object[]{}, this, $__methodArray, $__handler));
    }
    /**
     * Index 9. The Cursor is handed to the handler as it is; this method neither moves nor closes
     * it.
     */
    public void convertFrom(Cursor cursor) {
        Utils.invoke(9, new Object[]{cursor}, this, $__methodArray, $__handler);
    }
    /**
     * Index 10, with no arguments. Compare convertFrom at index 9, which takes the Cursor going
     * the other way.
     */
    public ContentValues convertTo() {
        return (ContentValues)Utils.invoke(10, new Object[]{}, this, $__methodArray, $__handler);
    }
    /**
     * Index 11. Equality is decided by the handler, and a null result would throw on unboxing.
     * Anything that hashes or compares these objects therefore depends on the handler being
     * present and returning consistent answers for equals and hashCode.
     */
    public boolean equals(Object obj) {
        return ((Boolean)Utils.invoke(11, new Object[]{obj}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * Index 12. Any exception the method raises comes from the handler or from Utils.invoke.
     */
    public void generatePrimaryKeyOrThrow() {
        Utils.invoke(12, new Object[]{}, this, $__methodArray, $__handler);
    }
    public String getAuthor() {
        return ((String)Utils.invoke(13, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String getAuthorVids() {
        return ((String)Utils.invoke(14, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String getAuthorWordImage() {
        return ((String)Utils.invoke(15, new Object[]{}, this, $__methodArray, $__handler));
    }
    /**
     * Index 16. Note that getAuthorvid (16) and getAuthorVids (14) differ only by letter case and
     * by return type, and each has its own slot.
     */
    public int getAuthorvid() {
        return ((Integer)Utils.invoke(16, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getBookId() {
        return ((String)Utils.invoke(17, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getBookSize() {
        return ((Integer)Utils.invoke(18, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public int getBookStatus() {
        return ((Integer)Utils.invoke(19, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getCategory() {
        return ((String)Utils.invoke(20, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getChapterSize() {
        return ((Integer)Utils.invoke(21, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getCover() {
        return ((String)Utils.invoke(22, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String getCpName() {
        return ((String)Utils.invoke(23, new Object[]{}, this, $__methodArray, $__handler));
    }
    /**
     * Index 24. A boolean getter needs a Boolean back; a null result throws NullPointerException
     * rather than yielding false.
     */
    public boolean getFinishReading() {
        return ((Boolean)Utils.invoke(24, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getFinished() {
        return ((Boolean)Utils.invoke(25, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public String getFormat() {
        return ((String)Utils.invoke(26, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String getFromGiftId() {
        return ((String)Utils.invoke(27, new Object[]{}, this, $__methodArray, $__handler));
    }
    public boolean getHasAuthorReview() {
        return ((Boolean)Utils.invoke(28, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getHasLecture() {
        return ((Boolean)Utils.invoke(29, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getHasNewReviews() {
        return ((Boolean)Utils.invoke(30, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getHasShowRedDot() {
        return ((Boolean)Utils.invoke(31, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * Index 32. Compare getPrimaryKeyValue at 57, which also returns int but has its own slot.
     */
    public int getId() {
        return ((Integer)Utils.invoke(32, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public int getIntegratedAttrCount() {
        return ((Integer)Utils.invoke(33, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public int getIntergrateAttr() {
        return ((Integer)Utils.invoke(34, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getIntro() {
        return ((String)Utils.invoke(35, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getIsAutoPay() {
        return ((Integer)Utils.invoke(36, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public boolean getIsChapterPaid() {
        return ((Boolean)Utils.invoke(37, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getIsLike() {
        return ((Boolean)Utils.invoke(38, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public String getIsbn() {
        return ((String)Utils.invoke(39, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getIspub() {
        return ((Integer)Utils.invoke(40, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getLPushName() {
        return ((String)Utils.invoke(41, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getLastChapterIdx() {
        return ((Integer)Utils.invoke(42, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public boolean getLectureRecommended() {
        return ((Boolean)Utils.invoke(43, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public int getMaxFreeChapter() {
        return ((Integer)Utils.invoke(44, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public int getMcardDiscount() {
        return ((Integer)Utils.invoke(45, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getMpAuthorName() {
        return ((String)Utils.invoke(46, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getNewRating() {
        return ((Integer)Utils.invoke(47, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * The cast is to Long, so the handler must return a Long. An Integer of the same value would
     * fail with ClassCastException, because casts do not widen boxed types.
     */
    public long getNewRatingCount() {
        return ((Long)Utils.invoke(48, new Object[]{}, this, $__methodArray, $__handler)).longValue();
    }
    public int getOfflineStatus() {
        return ((Integer)Utils.invoke(49, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * The cast is to Float, so a Double from the handler would fail the cast even if its value
     * fits in a float.
     */
    public float getOriginalPrice() {
        return ((Float)Utils.invoke(50, new Object[]{}, this, $__methodArray, $__handler)).floatValue();
    }
    public boolean getPaid() {
        return ((Boolean)Utils.invoke(51, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getPaidFreeOffline() {
        return ((Boolean)Utils.invoke(52, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public int getPayType() {
        return ((Integer)Utils.invoke(53, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * Index 54. Like getNewRatingCount and getTotalWords, this needs a Long back, not an Integer.
     */
    public long getPresellEndTime() {
        return ((Long)Utils.invoke(54, new Object[]{}, this, $__methodArray, $__handler)).longValue();
    }
    public float getPrice() {
        return ((Float)Utils.invoke(55, new Object[]{}, this, $__methodArray, $__handler)).floatValue();
    }
    public String getPrimaryKeyName() {
        return ((String)Utils.invoke(56, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getPrimaryKeyValue() {
        return ((Integer)Utils.invoke(57, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public float getPublishPrice() {
        return ((Float)Utils.invoke(58, new Object[]{}, this, $__methodArray, $__handler)).floatValue();
    }
    public String getPublishTime() {
        return ((String)Utils.invoke(59, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String getPublisher() {
        return ((String)Utils.invoke(60, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getRatingCount() {
        return ((Integer)Utils.invoke(61, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public boolean getRealHasAuthorReview() {
        return ((Boolean)Utils.invoke(62, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getRecommended() {
        return ((Boolean)Utils.invoke(63, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * The raw List cast is unchecked, so the element types are not verified here. A list holding
     * non-String elements would only fail later, when a caller reads an element as a String.
     */
    public List<String> getRelatedBookIds() {
        return ((List)Utils.invoke(64, new Object[]{}, this, $__methodArray, $__handler));
    }
    public boolean getSecret() {
        return ((Boolean)Utils.invoke(65, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getShouldHideTTS() {
        return ((Boolean)Utils.invoke(66, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean getShowLectureButton() {
        return ((Boolean)Utils.invoke(67, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public int getSoldout() {
        return ((Integer)Utils.invoke(68, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getSource() {
        return ((String)Utils.invoke(69, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getStar() {
        return ((Integer)Utils.invoke(70, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * Index 71, with no arguments. Compare getPrimaryKeyName at 56: both return a String and take
     * no arguments, and only the index tells them apart.
     */
    public String getTableName() {
        return ((String)Utils.invoke(71, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getTheme() {
        return ((Integer)Utils.invoke(72, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public String getTitle() {
        return ((String)Utils.invoke(73, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getTotalChapterCount() {
        return ((Integer)Utils.invoke(74, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public long getTotalWords() {
        return ((Long)Utils.invoke(75, new Object[]{}, this, $__methodArray, $__handler)).longValue();
    }
    public int getTtsOfflineStatus() {
        return ((Integer)Utils.invoke(76, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public int getType() {
        return ((Integer)Utils.invoke(77, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * Index 78. The Date is returned as the handler gives it, so a null result is returned as null
     * rather than throwing.
     */
    public Date getUpdateTime() {
        return ((Date)Utils.invoke(78, new Object[]{}, this, $__methodArray, $__handler));
    }
    public int getVersion() {
        return ((Integer)Utils.invoke(79, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    public boolean getWxtts() {
        return ((Boolean)Utils.invoke(80, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * Index 81. The mask argument is boxed to Integer and the Boolean result is unboxed, so a null
     * result throws.
     */
    public boolean hasMask(int i) {
        return ((Boolean)Utils.invoke(81, new Object[]{i}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * Index 82. A null result throws NullPointerException. Placing this object in a hash-based
     * collection before a handler is installed relies on whatever Utils.invoke does in that case.
     */
    public int hashCode() {
        return ((Integer)Utils.invoke(82, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * Index 83. The two arguments go into the array in declaration order: the database first, then
     * the int boxed as an Integer. The handler must read them in that order.
     */
    public int insert(SQLiteDatabase sqlitedatabase, int i) {
        return ((Integer)Utils.invoke(83, new Object[]{sqlitedatabase, i}, this, $__methodArray, $__handler)).intValue();
    }
    public boolean isDirty() {
        return ((Boolean)Utils.invoke(84, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    public boolean isSetIntergrateAttrMask() {
        return ((Boolean)Utils.invoke(85, new Object[]{}, this, $__methodArray, $__handler)).booleanValue();
    }
    /**
     * Index 86. Compare messageDesc at 87, which returns a String instead of a MessageContent.
     */
    public MessageContent message() {
        return ((MessageContent)Utils.invoke(86, new Object[]{}, this, $__methodArray, $__handler));
    }
    public String messageDesc() {
        return ((String)Utils.invoke(87, new Object[]{}, this, $__methodArray, $__handler));
    }
    /**
     * Indices 88, 89 and 90 are the three database callbacks onDelete, onReplace and onUpdate.
     * Each forwards the database and discards the result.
     */
    public void onDelete(SQLiteDatabase sqlitedatabase) {
        Utils.invoke(88, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler);
    }
    public void onReplace(SQLiteDatabase sqlitedatabase) {
        Utils.invoke(89, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler);
    }
    public void onUpdate(SQLiteDatabase sqlitedatabase) {
        Utils.invoke(90, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler);
    }
    /**
     * Index 91. An Integer is expected back. Compare onReplace at 89, which takes the same
     * argument but is void.
     */
    public int replace(SQLiteDatabase sqlitedatabase) {
        return ((Integer)Utils.invoke(91, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * The setters run from index 92 for setAuthor up to 156 for setWxtts. Each passes its single
     * argument, boxed if it is a primitive, and discards the result.
     */
    public void setAuthor(String s) {
        Utils.invoke(92, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setAuthorVids(String s) {
        Utils.invoke(93, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setAuthorWordImage(String s) {
        Utils.invoke(94, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setAuthorvid(int i) {
        Utils.invoke(95, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setBookId(String s) {
        Utils.invoke(96, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setBookSize(int i) {
        Utils.invoke(97, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setBookStatus(int i) {
        Utils.invoke(98, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setCategory(String s) {
        Utils.invoke(99, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setChapterSize(int i) {
        Utils.invoke(100, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setCover(String s) {
        Utils.invoke(101, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setCpName(String s) {
        Utils.invoke(102, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setFinishReading(boolean flag) {
        Utils.invoke(103, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setFinished(boolean flag) {
        Utils.invoke(104, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setFormat(String s) {
        Utils.invoke(105, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setFromGiftId(String s) {
        Utils.invoke(106, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setHasAuthorReview(boolean flag) {
        Utils.invoke(107, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setHasLecture(boolean flag) {
        Utils.invoke(108, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setHasNewReviews(boolean flag) {
        Utils.invoke(109, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setHasShowRedDot(boolean flag) {
        Utils.invoke(110, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    /**
     * Index 111, with the int boxed. Compare getId at 32.
     */
    public void setId(int i) {
        Utils.invoke(111, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setIntergrateAttr(int i) {
        Utils.invoke(112, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setIntro(String s) {
        Utils.invoke(113, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setIsAutoPay(int i) {
        Utils.invoke(114, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setIsChapterPaid(boolean flag) {
        Utils.invoke(115, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setIsLike(boolean flag) {
        Utils.invoke(116, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setIsbn(String s) {
        Utils.invoke(117, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setIspub(int i) {
        Utils.invoke(118, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setLPushName(String s) {
        Utils.invoke(119, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setLastChapterIdx(int i) {
        Utils.invoke(120, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setLectureRecommended(boolean flag) {
        Utils.invoke(121, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    /**
     * Index 122. Together with clearMask (5) and hasMask (81), these three mask operations each
     * have their own slot.
     */
    public void setMask(int i) {
        Utils.invoke(122, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setMaxFreeChapter(int i) {
        Utils.invoke(123, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setMcardDiscount(int i) {
        Utils.invoke(124, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setMpAuthorName(String s) {
        Utils.invoke(125, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setNewRating(int i) {
        Utils.invoke(126, new Object[]{i}, this, $__methodArray, $__handler);
    }
    /**
     * The long is boxed to Long. A handler reading it must cast to Long, not Integer.
     */
    public void setNewRatingCount(long l) {
        Utils.invoke(127, new Object[]{l}, this, $__methodArray, $__handler);
    }
    public void setOfflineStatus(int i) {
        Utils.invoke(128, new Object[]{i}, this, $__methodArray, $__handler);
    }
    /**
     * The float is boxed to Float, matching the Float that getOriginalPrice expects back at index
     * 50.
     */
    public void setOriginalPrice(float f) {
        Utils.invoke(129, new Object[]{f}, this, $__methodArray, $__handler);
    }
    public void setPaid(boolean flag) {
        Utils.invoke(130, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setPaidFreeOffline(boolean flag) {
        Utils.invoke(131, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setPayType(int i) {
        Utils.invoke(132, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setPresellEndTime(long l) {
        Utils.invoke(133, new Object[]{l}, this, $__methodArray, $__handler);
    }
    public void setPrice(float f) {
        Utils.invoke(134, new Object[]{f}, this, $__methodArray, $__handler);
    }
    public void setPublishPrice(float f) {
        Utils.invoke(135, new Object[]{f}, this, $__methodArray, $__handler);
    }
    public void setPublishTime(String s) {
        Utils.invoke(136, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setPublisher(String s) {
        Utils.invoke(137, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setRatingCount(int i) {
        Utils.invoke(138, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setRealHasAuthorReview(boolean flag) {
        Utils.invoke(139, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setRecommended(boolean flag) {
        Utils.invoke(140, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    /**
     * The list reference itself goes into the argument array. Whatever the handler does with it
     * affects the caller's list, if it changes it.
     */
    public void setRelatedBookIds(List<String> list) {
        Utils.invoke(141, new Object[]{list}, this, $__methodArray, $__handler);
    }
    public void setSecret(boolean flag) {
        Utils.invoke(142, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setShouldHideTTS(boolean flag) {
        Utils.invoke(143, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setShowLectureButton(boolean flag) {
        Utils.invoke(144, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    public void setSoldout(int i) {
        Utils.invoke(145, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setSource(String s) {
        Utils.invoke(146, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setStar(int i) {
        Utils.invoke(147, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setTheme(int i) {
        Utils.invoke(148, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setTitle(String s) {
        Utils.invoke(149, new Object[]{s}, this, $__methodArray, $__handler);
    }
    public void setTotalChapterCount(int i) {
        Utils.invoke(150, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setTotalWords(long l) {
        Utils.invoke(151, new Object[]{l}, this, $__methodArray, $__handler);
    }
    public void setTtsOfflineStatus(int i) {
        Utils.invoke(152, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setType(int i) {
        Utils.invoke(153, new Object[]{i}, this, $__methodArray, $__handler);
    }
    /**
     * Index 154. A null Date is placed in the array as null, with no check here.
     */
    public void setUpdateTime(Date date) {
        Utils.invoke(154, new Object[]{date}, this, $__methodArray, $__handler);
    }
    public void setVersion(int i) {
        Utils.invoke(155, new Object[]{i}, this, $__methodArray, $__handler);
    }
    public void setWxtts(boolean flag) {
        Utils.invoke(156, new Object[]{flag}, this, $__methodArray, $__handler);
    }
    /**
     * Index 157. String conversion, including string concatenation with this object, goes through
     * the handler.
     */
    public String toString() {
        return ((String)Utils.invoke(157, new Object[]{}, this, $__methodArray, $__handler));
    }
    /**
     * type() at 158 is a different method from getType() at 77, and the handler sees them as
     * different slots.
     */
    public int type() {
        return ((Integer)Utils.invoke(158, new Object[]{}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * Index 159. Compare updateIntegratedAttr at 160, which takes the same SQLiteDatabase
     * argument.
     */
    public int update(SQLiteDatabase sqlitedatabase) {
        return ((Integer)Utils.invoke(159, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler)).intValue();
    }
    public int updateIntegratedAttr(SQLiteDatabase sqlitedatabase) {
        return ((Integer)Utils.invoke(160, new Object[]{sqlitedatabase}, this, $__methodArray, $__handler)).intValue();
    }
    /**
     * From here on, each super$ method calls the inherited method of the same name and skips the
     * handler entirely. The name follows the pattern super$, the method name, $, and the return
     * type with dots replaced by underscores; for example, ContentValues becomes
     * android_content_ContentValues.
     */
    public ContentValues super$addAttrContentValues$android_content_ContentValues(ContentValues contentvalues) {
        return super.addAttrContentValues(contentvalues);
    }
    /**
     * Void methods get the suffix $void, so this name is super$addBook$void.
     */
    public void super$addBook$void(Book book) {
        super.addBook(book);
    }
    /**
     * The two addFlatDomainForUpdate bridges share one name and differ only in parameter type.
     * Java's overload resolution picks between them, just as it does for the public overloads at
     * indices 2 and 3.
     */
    public void super$addFlatDomainForUpdate$void(List<? extends Domain> list) {
        super.addFlatDomainForUpdate(list);
    }
    /**
     * Calls the single-Domain overload of the superclass directly.
     */
    public void super$addFlatDomainForUpdate$void(Domain domain) {
        super.addFlatDomainForUpdate(domain);
    }
    public int super$cardinality$int() {
        return super.cardinality();
    }
    public void super$clearMask$void(int i) {
        super.clearMask(i);
    }
    /**
     * Declares the checked exception because the inherited clone may throw it. This bridge does
     * not pass through the wrapping logic in the intercepting clone.
     */
    public Book super$clone$com_tencent_calvaza_model_domain_Book() throws CloneNotSupportedException {
        return super.clone();
    }
    /**
     * The generic signature matches cloneFrom, so the same bound on T applies when the superclass
     * method is called.
     */
    public <T extends Domain> void super$cloneFrom$void(T t) {
        super.cloneFrom(t);
    }
    public String super$completeString$java_lang_String() {
        return super.completeString();
    }
    public void super$convertFrom$void(Cursor cursor) {
        super.convertFrom(cursor);
    }
    public ContentValues super$convertTo$android_content_ContentValues() {
        return super.convertTo();
    }
    /**
     * Gives the inherited equality check without the handler. Calling equals on this object would
     * instead go through index 11.
     */
    public boolean super$equals$boolean(Object obj) {
        return super.equals(obj);
    }
    public void super$generatePrimaryKeyOrThrow$void() {
        super.generatePrimaryKeyOrThrow();
    }
    public String super$getAuthor$java_lang_String() {
        return super.getAuthor();
    }
    public String super$getAuthorVids$java_lang_String() {
        return super.getAuthorVids();
    }
    public String super$getAuthorWordImage$java_lang_String() {
        return super.getAuthorWordImage();
    }
    public int super$getAuthorvid$int() {
        return super.getAuthorvid();
    }
    public String super$getBookId$java_lang_String() {
        return super.getBookId();
    }
    public int super$getBookSize$int() {
        return super.getBookSize();
    }
    public int super$getBookStatus$int() {
        return super.getBookStatus();
    }
    public String super$getCategory$java_lang_String() {
        return super.getCategory();
    }
    public int super$getChapterSize$int() {
        return super.getChapterSize();
    }
    public String super$getCover$java_lang_String() {
        return super.getCover();
    }
    public String super$getCpName$java_lang_String() {
        return super.getCpName();
    }
    public boolean super$getFinishReading$boolean() {
        return super.getFinishReading();
    }
    public boolean super$getFinished$boolean() {
        return super.getFinished();
    }
    public String super$getFormat$java_lang_String() {
        return super.getFormat();
    }
    public String super$getFromGiftId$java_lang_String() {
        return super.getFromGiftId();
    }
    public boolean super$getHasAuthorReview$boolean() {
        return super.getHasAuthorReview();
    }
    public boolean super$getHasLecture$boolean() {
        return super.getHasLecture();
    }
    public boolean super$getHasNewReviews$boolean() {
        return super.getHasNewReviews();
    }
    public boolean super$getHasShowRedDot$boolean() {
        return super.getHasShowRedDot();
    }
    /**
     * Returns the inherited id directly. Calling getId would go through the handler at index 32
     * instead.
     */
    public int super$getId$int() {
        return super.getId();
    }
    public int super$getIntegratedAttrCount$int() {
        return super.getIntegratedAttrCount();
    }
    public int super$getIntergrateAttr$int() {
        return super.getIntergrateAttr();
    }
    public String super$getIntro$java_lang_String() {
        return super.getIntro();
    }
    public int super$getIsAutoPay$int() {
        return super.getIsAutoPay();
    }
    public boolean super$getIsChapterPaid$boolean() {
        return super.getIsChapterPaid();
    }
    public boolean super$getIsLike$boolean() {
        return super.getIsLike();
    }
    public String super$getIsbn$java_lang_String() {
        return super.getIsbn();
    }
    public int super$getIspub$int() {
        return super.getIspub();
    }
    public String super$getLPushName$java_lang_String() {
        return super.getLPushName();
    }
    public int super$getLastChapterIdx$int() {
        return super.getLastChapterIdx();
    }
    public boolean super$getLectureRecommended$boolean() {
        return super.getLectureRecommended();
    }
    public int super$getMaxFreeChapter$int() {
        return super.getMaxFreeChapter();
    }
    public int super$getMcardDiscount$int() {
        return super.getMcardDiscount();
    }
    public String super$getMpAuthorName$java_lang_String() {
        return super.getMpAuthorName();
    }
    public int super$getNewRating$int() {
        return super.getNewRating();
    }
    /**
     * A primitive return type appears in the suffix as its keyword, giving
     * super$getNewRatingCount$long.
     */
    public long super$getNewRatingCount$long() {
        return super.getNewRatingCount();
    }
    public int super$getOfflineStatus$int() {
        return super.getOfflineStatus();
    }
    public float super$getOriginalPrice$float() {
        return super.getOriginalPrice();
    }
    public boolean super$getPaid$boolean() {
        return super.getPaid();
    }
    public boolean super$getPaidFreeOffline$boolean() {
        return super.getPaidFreeOffline();
    }
    public int super$getPayType$int() {
        return super.getPayType();
    }
    public long super$getPresellEndTime$long() {
        return super.getPresellEndTime();
    }
    public float super$getPrice$float() {
        return super.getPrice();
    }
    public String super$getPrimaryKeyName$java_lang_String() {
        return super.getPrimaryKeyName();
    }
    public int super$getPrimaryKeyValue$int() {
        return super.getPrimaryKeyValue();
    }
    public float super$getPublishPrice$float() {
        return super.getPublishPrice();
    }
    public String super$getPublishTime$java_lang_String() {
        return super.getPublishTime();
    }
    public String super$getPublisher$java_lang_String() {
        return super.getPublisher();
    }
    public int super$getRatingCount$int() {
        return super.getRatingCount();
    }
    public boolean super$getRealHasAuthorReview$boolean() {
        return super.getRealHasAuthorReview();
    }
    public boolean super$getRecommended$boolean() {
        return super.getRecommended();
    }
    /**
     * The suffix shows only the erased List type, java_util_List, with no generic element type.
     */
    public List<String> super$getRelatedBookIds$java_util_List() {
        return super.getRelatedBookIds();
    }
    public boolean super$getSecret$boolean() {
        return super.getSecret();
    }
    public boolean super$getShouldHideTTS$boolean() {
        return super.getShouldHideTTS();
    }
    public boolean super$getShowLectureButton$boolean() {
        return super.getShowLectureButton();
    }
    public int super$getSoldout$int() {
        return super.getSoldout();
    }
    public String super$getSource$java_lang_String() {
        return super.getSource();
    }
    public int super$getStar$int() {
        return super.getStar();
    }
    public String super$getTableName$java_lang_String() {
        return super.getTableName();
    }
    public int super$getTheme$int() {
        return super.getTheme();
    }
    public String super$getTitle$java_lang_String() {
        return super.getTitle();
    }
    public int super$getTotalChapterCount$int() {
        return super.getTotalChapterCount();
    }
    public long super$getTotalWords$long() {
        return super.getTotalWords();
    }
    public int super$getTtsOfflineStatus$int() {
        return super.getTtsOfflineStatus();
    }
    public int super$getType$int() {
        return super.getType();
    }
    public Date super$getUpdateTime$java_util_Date() {
        return super.getUpdateTime();
    }
    public int super$getVersion$int() {
        return super.getVersion();
    }
    public boolean super$getWxtts$boolean() {
        return super.getWxtts();
    }
    public boolean super$hasMask$boolean(int i) {
        return super.hasMask(i);
    }
    /**
     * Gives the inherited hashCode. The public hashCode at index 82 instead goes through the
     * handler.
     */
    public int super$hashCode$int() {
        return super.hashCode();
    }
    /**
     * Passes both arguments to the inherited insert in the same order as the intercepting version.
     */
    public int super$insert$int(SQLiteDatabase sqlitedatabase, int i) {
        return super.insert(sqlitedatabase, i);
    }
    public boolean super$isDirty$boolean() {
        return super.isDirty();
    }
    public boolean super$isSetIntergrateAttrMask$boolean() {
        return super.isSetIntergrateAttrMask();
    }
    /**
     * A fully qualified return type makes a long suffix:
     * com.tencent.calvaza.model.customizeDomain.MessageContent becomes
     * com_tencent_calvaza_model_customizeDomain_MessageContent.
     */
    public MessageContent super$message$com_tencent_calvaza_model_customizeDomain_MessageContent() {
        return super.message();
    }
    public String super$messageDesc$java_lang_String() {
        return super.messageDesc();
    }
    public void super$onDelete$void(SQLiteDatabase sqlitedatabase) {
        super.onDelete(sqlitedatabase);
    }
    public void super$onReplace$void(SQLiteDatabase sqlitedatabase) {
        super.onReplace(sqlitedatabase);
    }
    public void super$onUpdate$void(SQLiteDatabase sqlitedatabase) {
        super.onUpdate(sqlitedatabase);
    }
    /**
     * The inherited replace is called directly, so nothing here reaches the handler's replace slot
     * at 91.
     */
    public int super$replace$int(SQLiteDatabase sqlitedatabase) {
        return super.replace(sqlitedatabase);
    }
    public void super$setAuthor$void(String s) {
        super.setAuthor(s);
    }
    public void super$setAuthorVids$void(String s) {
        super.setAuthorVids(s);
    }
    public void super$setAuthorWordImage$void(String s) {
        super.setAuthorWordImage(s);
    }
    public void super$setAuthorvid$void(int i) {
        super.setAuthorvid(i);
    }
    public void super$setBookId$void(String s) {
        super.setBookId(s);
    }
    public void super$setBookSize$void(int i) {
        super.setBookSize(i);
    }
    public void super$setBookStatus$void(int i) {
        super.setBookStatus(i);
    }
    public void super$setCategory$void(String s) {
        super.setCategory(s);
    }
    public void super$setChapterSize$void(int i) {
        super.setChapterSize(i);
    }
    public void super$setCover$void(String s) {
        super.setCover(s);
    }
    public void super$setCpName$void(String s) {
        super.setCpName(s);
    }
    public void super$setFinishReading$void(boolean flag) {
        super.setFinishReading(flag);
    }
    public void super$setFinished$void(boolean flag) {
        super.setFinished(flag);
    }
    public void super$setFormat$void(String s) {
        super.setFormat(s);
    }
    public void super$setFromGiftId$void(String s) {
        super.setFromGiftId(s);
    }
    public void super$setHasAuthorReview$void(boolean flag) {
        super.setHasAuthorReview(flag);
    }
    public void super$setHasLecture$void(boolean flag) {
        super.setHasLecture(flag);
    }
    public void super$setHasNewReviews$void(boolean flag) {
        super.setHasNewReviews(flag);
    }
    public void super$setHasShowRedDot$void(boolean flag) {
        super.setHasShowRedDot(flag);
    }
    public void super$setId$void(int i) {
        super.setId(i);
    }
    public void super$setIntergrateAttr$void(int i) {
        super.setIntergrateAttr(i);
    }
    public void super$setIntro$void(String s) {
        super.setIntro(s);
    }
    public void super$setIsAutoPay$void(int i) {
        super.setIsAutoPay(i);
    }
    public void super$setIsChapterPaid$void(boolean flag) {
        super.setIsChapterPaid(flag);
    }
    public void super$setIsLike$void(boolean flag) {
        super.setIsLike(flag);
    }
    public void super$setIsbn$void(String s) {
        super.setIsbn(s);
    }
    public void super$setIspub$void(int i) {
        super.setIspub(i);
    }
    public void super$setLPushName$void(String s) {
        super.setLPushName(s);
    }
    public void super$setLastChapterIdx$void(int i) {
        super.setLastChapterIdx(i);
    }
    public void super$setLectureRecommended$void(boolean flag) {
        super.setLectureRecommended(flag);
    }
    /**
     * Sets the mask through the inherited implementation, skipping index 122.
     */
    public void super$setMask$void(int i) {
        super.setMask(i);
    }
    public void super$setMaxFreeChapter$void(int i) {
        super.setMaxFreeChapter(i);
    }
    public void super$setMcardDiscount$void(int i) {
        super.setMcardDiscount(i);
    }
    public void super$setMpAuthorName$void(String s) {
        super.setMpAuthorName(s);
    }
    public void super$setNewRating$void(int i) {
        super.setNewRating(i);
    }
    public void super$setNewRatingCount$void(long l) {
        super.setNewRatingCount(l);
    }
    public void super$setOfflineStatus$void(int i) {
        super.setOfflineStatus(i);
    }
    public void super$setOriginalPrice$void(float f) {
        super.setOriginalPrice(f);
    }
    public void super$setPaid$void(boolean flag) {
        super.setPaid(flag);
    }
    public void super$setPaidFreeOffline$void(boolean flag) {
        super.setPaidFreeOffline(flag);
    }
    public void super$setPayType$void(int i) {
        super.setPayType(i);
    }
    public void super$setPresellEndTime$void(long l) {
        super.setPresellEndTime(l);
    }
    public void super$setPrice$void(float f) {
        super.setPrice(f);
    }
    public void super$setPublishPrice$void(float f) {
        super.setPublishPrice(f);
    }
    public void super$setPublishTime$void(String s) {
        super.setPublishTime(s);
    }
    public void super$setPublisher$void(String s) {
        super.setPublisher(s);
    }
    public void super$setRatingCount$void(int i) {
        super.setRatingCount(i);
    }
    public void super$setRealHasAuthorReview$void(boolean flag) {
        super.setRealHasAuthorReview(flag);
    }
    public void super$setRecommended$void(boolean flag) {
        super.setRecommended(flag);
    }
    public void super$setRelatedBookIds$void(List<String> list) {
        super.setRelatedBookIds(list);
    }
    public void super$setSecret$void(boolean flag) {
        super.setSecret(flag);
    }
    public void super$setShouldHideTTS$void(boolean flag) {
        super.setShouldHideTTS(flag);
    }
    public void super$setShowLectureButton$void(boolean flag) {
        super.setShowLectureButton(flag);
    }
    public void super$setSoldout$void(int i) {
        super.setSoldout(i);
    }
    public void super$setSource$void(String s) {
        super.setSource(s);
    }
    public void super$setStar$void(int i) {
        super.setStar(i);
    }
    public void super$setTheme$void(int i) {
        super.setTheme(i);
    }
    public void super$setTitle$void(String s) {
        super.setTitle(s);
    }
    public void super$setTotalChapterCount$void(int i) {
        super.setTotalChapterCount(i);
    }
    public void super$setTotalWords$void(long l) {
        super.setTotalWords(l);
    }
    public void super$setTtsOfflineStatus$void(int i) {
        super.setTtsOfflineStatus(i);
    }
    public void super$setType$void(int i) {
        super.setType(i);
    }
    public void super$setUpdateTime$void(Date date) {
        super.setUpdateTime(date);
    }
    public void super$setVersion$void(int i) {
        super.setVersion(i);
    }
    public void super$setWxtts$void(boolean flag) {
        super.setWxtts(flag);
    }
    /**
     * Gives the inherited string form. Use it where text is needed without involving the handler.
     */
    public String super$toString$java_lang_String() {
        return super.toString();
    }
    /**
     * Calls the inherited type(), not getType(). The two bridges are separate, just as their
     * intercepting slots are.
     */
    public int super$type$int() {
        return super.type();
    }
    public int super$update$int(SQLiteDatabase sqlitedatabase) {
        return super.update(sqlitedatabase);
    }
    /**
     * The last bridge. It matches the highest intercepting index, 160, so there is one bridge for
     * every intercepted method.
     */
    public int super$updateIntegratedAttr$int(SQLiteDatabase sqlitedatabase) {
        return super.updateIntegratedAttr(sqlitedatabase);
    }
    /**
     * Leaves $__handler as null. Calling clone before a handler is assigned throws
     * IllegalStateException.
     */
    public LectureBookMessage_proxy() {
    }
    /**
     * Passes the Book to the superclass constructor. It does not install a handler either, so the
     * same rule holds for clone.
     */
    public LectureBookMessage_proxy(Book book) {
        super(book);
    }
}
