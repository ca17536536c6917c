/*
 * Makes a BookMessage whose public methods do not run their inherited code directly but hand each
 * call to a per-instance InvocationHandler. Each call passes the receiver, a Method picked from a
 * static array by a fixed index, and the arguments boxed into an Object[]. Most overrides go
 * through Utils.invoke and then cast or unbox the returned Object to their declared type. clone
 * makes the handler call itself so that its checked exception can pass through. Each paired super$
 * method calls the BookMessage implementation with a plain super call, so that call never reaches
 * the handler. The array is shared by all instances, while the handler belongs to one object and
 * starts null.
 */
package moai.proxy;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.chat.domain.MessageContent;
import com.tencent.calvaza.chat.message.BookMessage;
import com.tencent.calvaza.model.domain.Book;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import moai.storage.Domain;

/**
 * Every override forwards to the handler with its index into the method array;
 * the matching super$ methods expose the original implementations. Book has no attr, offline,
 * localOffline, lectureOffline, localLectureOffline or lectureOfflineStatus property, so those
 * accessors keep their slots (the indices stay in name order) but have no super$ method.
 */
public final class BookMessage_proxy extends BookMessage {
    /**
     * Shared by every instance and read only by index. The literal index in each override must
     * match its slot, and slots 0 to 166 follow the name order of the overrides, for example 6 for
     * clone and 7 for cloneFrom. Adding or removing an override shifts every later index, so the
     * array contents and every later literal must change together.
     */
    private static Method[] $__methodArray;
    /**
     * The target of every dispatch for this object. The explicit null initializer runs after the
     * superclass constructor returns, so the field is null when construction finishes. clone turns
     * a null handler into IllegalStateException.
     */
    private InvocationHandler $__handler = null;

    /**
     * Uses the implicit call to the no-argument BookMessage constructor. The new object leaves
     * construction with no handler.
     */
    public BookMessage_proxy() {
        return;
    }

    /**
     * Hands the Book straight to the BookMessage(Book) constructor. If that constructor calls an
     * overridden method on this object, the proxy override runs while the handler field still
     * holds its default null.
     */
    public BookMessage_proxy(Book book) {
        super(book);
        return;
    }

    /**
     * Slot 0, the first entry. The result is cast to ContentValues. A null result passes through
     * unchanged, and a result of any other type throws ClassCastException here.
     */
    public final ContentValues addAttrContentValues(ContentValues values) {
        Object result = Utils.invoke(0, new Object[] {values}, this, $__methodArray, this.$__handler);
        return ((ContentValues) result);
    }

    /**
     * Runs BookMessage's version and never reaches the handler. The text after the second $ spells
     * the return type, with the dots of a qualified name turned into underscores.
     */
    public final ContentValues super$addAttrContentValues$android_content_ContentValues(ContentValues values) {
        return super.addAttrContentValues(values);
    }

    /**
     * Void overrides discard whatever Utils.invoke returns, so any value the handler gives back
     * for slot 1 has no effect on the caller.
     */
    public final void addBook(Book book) {
        Utils.invoke(1, new Object[] {book}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * The suffix here is void, the return type of addBook, and not the Book parameter type.
     */
    public final void super$addBook$void(Book book) {
        super.addBook(book);
    }

    /**
     * addFlatDomainForUpdate has two overloads, and only the slot tells them apart in dispatch.
     * This List form uses slot 2 and the single-Domain form uses slot 3.
     */
    public final void addFlatDomainForUpdate(List<? extends Domain> list) {
        Utils.invoke(2, new Object[] {list}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Both companions are named super$addFlatDomainForUpdate$void because the suffix records only
     * the return type. Java picks between them by parameter type: List here, Domain in the next
     * one.
     */
    public final void super$addFlatDomainForUpdate$void(List<? extends Domain> list) {
        super.addFlatDomainForUpdate(list);
    }

    /**
     * Slot 3. The single Domain becomes the only element of the argument array, where the List
     * overload above puts the whole List there instead.
     */
    public final void addFlatDomainForUpdate(Domain domain) {
        Utils.invoke(3, new Object[] {domain}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Calls the Domain overload in BookMessage. A List argument resolves to the other companion at
     * compile time.
     */
    public final void super$addFlatDomainForUpdate$void(Domain domain) {
        super.addFlatDomainForUpdate(domain);
    }

    /**
     * The first int-returning override. The result is cast to Integer before intValue, so a null
     * result throws NullPointerException and a Long or other wrapper throws ClassCastException.
     * Every int override below unboxes the same way.
     */
    public final int cardinality() {
        Object result = Utils.invoke(4, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    /**
     * Calls BookMessage's cardinality directly, so slot 4 and the handler are never involved.
     */
    public final int super$cardinality$int() {
        return super.cardinality();
    }

    /**
     * The primitive mask is boxed with Integer.valueOf before it goes into the array, so
     * clearMask(4) hands the handler a one-element array holding Integer 4. Primitive parameters
     * throughout the class are boxed the same way.
     */
    public final void clearMask(int mask) {
        Utils.invoke(5, new Object[] {Integer.valueOf(mask)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Runs the inherited clearMask with the raw int and does no boxing.
     */
    public final void super$clearMask$void(int mask) {
        super.clearMask(mask);
    }

    /**
     * Takes its Method from slot 6 and calls the handler directly instead of using Utils.invoke.
     * This lets the checked CloneNotSupportedException declared here reach the caller as itself.
     */
    public final Book clone()
      throws CloneNotSupportedException {
        Method method = $__methodArray[6];
        // Read once into a local, so the null check and the call below both use the same handler
        // reference.
        InvocationHandler handler = this.$__handler;
        // With no handler, control falls through to the IllegalStateException at the end rather
        // than to super.clone().
        if (handler != null) {
            try {
                // Cast to Book, the covariant return type of this clone, so the handler must
                // return a Book or null.
                return ((Book) handler.invoke(this, method, new Object[0]));
            } catch (CloneNotSupportedException e) {
                throw e;
            } catch (Throwable e) {
                // Other checked exceptions and Errors are both wrapped. For example, an
                // IOException from the handler surfaces as a RuntimeException carrying that
                // message and the IOException as its cause. An IllegalArgumentException is
                // rethrown as it is.
                if (!(e instanceof RuntimeException)) {
                    throw new RuntimeException("Undefined exception thrown while proxy method invoking.", e);
                }
                throw ((RuntimeException) e);
            }
        }
        // Reached only when the handler is null.
        throw new IllegalStateException();
    }

    /**
     * Lets the inherited clone run without dispatch. It keeps the checked exception, so a handler
     * that calls it and lets the exception escape has it rethrown by clone's first catch.
     */
    public final Book super$clone$com_tencent_calvaza_model_domain_Book() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * T is erased at run time, so the handler receives the argument as a plain element of Object[]
     * with no generic information. cloneFrom takes slot 7, right after clone in name order.
     */
    public final <T extends Domain> void cloneFrom(T domain) {
        Utils.invoke(7, new Object[] {domain}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Forwards the same erased argument to BookMessage's cloneFrom.
     */
    public final <T extends Domain> void super$cloneFrom$void(T domain) {
        super.cloneFrom(domain);
    }

    /**
     * Slot 8. The cast to String does no conversion, so a handler returning a non-String value
     * throws ClassCastException here.
     */
    public final String completeString() {
        Object result = Utils.invoke(8, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$completeString$java_lang_String() {
        return super.completeString();
    }

    /**
     * Only the Cursor reference is forwarded to slot 9. This override reads nothing from it and
     * does not move it.
     */
    public final void convertFrom(Cursor cursor) {
        Utils.invoke(9, new Object[] {cursor}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Passes the Cursor to the inherited convertFrom, which is where any reading of it happens.
     */
    public final void super$convertFrom$void(Cursor cursor) {
        super.convertFrom(cursor);
    }

    /**
     * Slot 10. The caller receives whatever ContentValues object the handler returns, whether or
     * not it came from the companion below.
     */
    public final ContentValues convertTo() {
        Object result = Utils.invoke(10, new Object[0], this, $__methodArray, this.$__handler);
        return ((ContentValues) result);
    }

    public final ContentValues super$convertTo$android_content_ContentValues() {
        return super.convertTo();
    }

    /**
     * equals is dispatched like any other method, so any collection that compares this object gets
     * the handler's answer. The Boolean result is unboxed, so a null answer throws
     * NullPointerException.
     */
    public final boolean equals(Object other) {
        Object result = Utils.invoke(11, new Object[] {other}, this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Runs BookMessage's equals, which gives a handler the inherited comparison for the same
     * argument.
     */
    public final boolean super$equals$boolean(Object other) {
        return super.equals(other);
    }

    /**
     * Methods without parameters pass a new empty Object[0], allocated on every call.
     */
    public final void generatePrimaryKeyOrThrow() {
        Utils.invoke(12, new Object[0], this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$generatePrimaryKeyOrThrow$void() {
        super.generatePrimaryKeyOrThrow();
    }

    /**
     * Slot 13 has no super$getAttr companion, so a handler for this slot has no inherited method
     * in this class to delegate to.
     */
    public final int getAttr() {
        Object result = Utils.invoke(13, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    /**
     * Getter slots 14 to 83 follow name order by char value. For example, getAuthor is 14,
     * getAuthorVids 15, getAuthorWordImage 16 and getAuthorvid 17: the shortest name comes first,
     * and uppercase V and W sort before lowercase v.
     */
    public final String getAuthor() {
        Object result = Utils.invoke(14, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    /**
     * Runs the inherited getAuthor and bypasses slot 14.
     */
    public final String super$getAuthor$java_lang_String() {
        return super.getAuthor();
    }

    /**
     * Slot 15 sits between getAuthor and getAuthorWordImage because V precedes W.
     */
    public final String getAuthorVids() {
        Object result = Utils.invoke(15, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getAuthorVids$java_lang_String() {
        return super.getAuthorVids();
    }

    /**
     * Slot 16. Its String result is cast as returned, with null allowed.
     */
    public final String getAuthorWordImage() {
        Object result = Utils.invoke(16, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getAuthorWordImage$java_lang_String() {
        return super.getAuthorWordImage();
    }

    /**
     * Slot 17 follows getAuthorWordImage because lowercase v has a higher char value than
     * uppercase W.
     */
    public final int getAuthorvid() {
        Object result = Utils.invoke(17, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getAuthorvid$int() {
        return super.getAuthorvid();
    }

    /**
     * Slot 18. The String the handler returns, including null, is what the caller sees.
     */
    public final String getBookId() {
        Object result = Utils.invoke(18, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getBookId$java_lang_String() {
        return super.getBookId();
    }

    /**
     * Slot 19. An Integer result is unboxed, so Integer 0 gives 0 and null throws.
     */
    public final int getBookSize() {
        Object result = Utils.invoke(19, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getBookSize$int() {
        return super.getBookSize();
    }

    /**
     * Slot 20, one of the int getters, unboxed like the others.
     */
    public final int getBookStatus() {
        Object result = Utils.invoke(20, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getBookStatus$int() {
        return super.getBookStatus();
    }

    /**
     * Slot 21. A null String from the handler passes through the cast.
     */
    public final String getCategory() {
        Object result = Utils.invoke(21, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getCategory$java_lang_String() {
        return super.getCategory();
    }

    /**
     * getChapterSize at 22 and getTotalChapterCount at 78 are separate slots with separate
     * companions.
     */
    public final int getChapterSize() {
        Object result = Utils.invoke(22, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getChapterSize$int() {
        return super.getChapterSize();
    }

    /**
     * Slot 23, a String getter cast without conversion.
     */
    public final String getCover() {
        Object result = Utils.invoke(23, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getCover$java_lang_String() {
        return super.getCover();
    }

    /**
     * getCpName at 24 follows getCover at 23 because C precedes o in char order.
     */
    public final String getCpName() {
        Object result = Utils.invoke(24, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getCpName$java_lang_String() {
        return super.getCpName();
    }

    /**
     * The first boolean getter. The result is cast to Boolean and unboxed with booleanValue, so
     * the handler must return a Boolean, and null throws NullPointerException.
     */
    public final boolean getFinishReading() {
        Object result = Utils.invoke(25, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getFinishReading$boolean() {
        return super.getFinishReading();
    }

    /**
     * getFinishReading at 25 precedes getFinished at 26 because R sorts before e.
     */
    public final boolean getFinished() {
        Object result = Utils.invoke(26, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getFinished$boolean() {
        return super.getFinished();
    }

    /**
     * Slot 27.
     */
    public final String getFormat() {
        Object result = Utils.invoke(27, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getFormat$java_lang_String() {
        return super.getFormat();
    }

    /**
     * Slot 28, a String getter.
     */
    public final String getFromGiftId() {
        Object result = Utils.invoke(28, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getFromGiftId$java_lang_String() {
        return super.getFromGiftId();
    }

    /**
     * getHasAuthorReview at 29 and getRealHasAuthorReview at 66 are distinct slots, so each needs
     * its own array entry.
     */
    public final boolean getHasAuthorReview() {
        Object result = Utils.invoke(29, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getHasAuthorReview$boolean() {
        return super.getHasAuthorReview();
    }

    /**
     * Slot 30, unboxed from Boolean.
     */
    public final boolean getHasLecture() {
        Object result = Utils.invoke(30, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getHasLecture$boolean() {
        return super.getHasLecture();
    }

    /**
     * Slot 31.
     */
    public final boolean getHasNewReviews() {
        Object result = Utils.invoke(31, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getHasNewReviews$boolean() {
        return super.getHasNewReviews();
    }

    /**
     * Slot 32.
     */
    public final boolean getHasShowRedDot() {
        Object result = Utils.invoke(32, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getHasShowRedDot$boolean() {
        return super.getHasShowRedDot();
    }

    /**
     * getId at 33 and getPrimaryKeyValue at 61 both return int but are dispatched independently,
     * so their answers come from separate handler calls.
     */
    public final int getId() {
        Object result = Utils.invoke(33, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getId$int() {
        return super.getId();
    }

    /**
     * getIntegratedAttrCount takes slot 34, before getIntergrateAttr at 35, because g precedes r
     * at the first letter where the names differ.
     */
    public final int getIntegratedAttrCount() {
        Object result = Utils.invoke(34, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getIntegratedAttrCount$int() {
        return super.getIntegratedAttrCount();
    }

    /**
     * Slot 35. Its int result is unboxed from Integer.
     */
    public final int getIntergrateAttr() {
        Object result = Utils.invoke(35, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getIntergrateAttr$int() {
        return super.getIntergrateAttr();
    }

    /**
     * Slot 36.
     */
    public final String getIntro() {
        Object result = Utils.invoke(36, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getIntro$java_lang_String() {
        return super.getIntro();
    }

    /**
     * The getIs group runs 37 to 41: getIsAutoPay, getIsChapterPaid, getIsLike, getIsbn, getIspub.
     */
    public final int getIsAutoPay() {
        Object result = Utils.invoke(37, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getIsAutoPay$int() {
        return super.getIsAutoPay();
    }

    /**
     * Slot 38, Boolean result.
     */
    public final boolean getIsChapterPaid() {
        Object result = Utils.invoke(38, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getIsChapterPaid$boolean() {
        return super.getIsChapterPaid();
    }

    /**
     * Slot 39.
     */
    public final boolean getIsLike() {
        Object result = Utils.invoke(39, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getIsLike$boolean() {
        return super.getIsLike();
    }

    /**
     * getIsbn at 40 comes after getIsLike at 39 because capital L has a lower char value than
     * lowercase b.
     */
    public final String getIsbn() {
        Object result = Utils.invoke(40, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getIsbn$java_lang_String() {
        return super.getIsbn();
    }

    /**
     * Slot 41, an int getter.
     */
    public final int getIspub() {
        Object result = Utils.invoke(41, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getIspub$int() {
        return super.getIspub();
    }

    /**
     * getLPushName at 42 comes before getLastChapterIdx at 43 because P has a lower char value
     * than a.
     */
    public final String getLPushName() {
        Object result = Utils.invoke(42, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getLPushName$java_lang_String() {
        return super.getLPushName();
    }

    /**
     * Slot 43.
     */
    public final int getLastChapterIdx() {
        Object result = Utils.invoke(43, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getLastChapterIdx$int() {
        return super.getLastChapterIdx();
    }

    /**
     * Slots 44 and 45 have no companion, so the next super$ method after this one belongs to slot
     * 46.
     */
    public final boolean getLectureOffline() {
        Object result = Utils.invoke(44, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Slot 45, unboxed from Integer with no companion below it.
     */
    public final int getLectureOfflineStatus() {
        Object result = Utils.invoke(45, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    /**
     * Slot 46, the first companion after the two slots above that have none.
     */
    public final boolean getLectureRecommended() {
        Object result = Utils.invoke(46, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getLectureRecommended$boolean() {
        return super.getLectureRecommended();
    }

    /**
     * Slots 47 and 48 are further getters without companions. Name order puts them between
     * getLectureRecommended and getMaxFreeChapter.
     */
    public final boolean getLocalLectureOffline() {
        Object result = Utils.invoke(47, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Slot 48. A Boolean result is unboxed as in the other boolean getters.
     */
    public final boolean getLocalOffline() {
        Object result = Utils.invoke(48, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Slot 49.
     */
    public final int getMaxFreeChapter() {
        Object result = Utils.invoke(49, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getMaxFreeChapter$int() {
        return super.getMaxFreeChapter();
    }

    /**
     * Slot 50, an int getter.
     */
    public final int getMcardDiscount() {
        Object result = Utils.invoke(50, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getMcardDiscount$int() {
        return super.getMcardDiscount();
    }

    /**
     * Slot 51, a String getter.
     */
    public final String getMpAuthorName() {
        Object result = Utils.invoke(51, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getMpAuthorName$java_lang_String() {
        return super.getMpAuthorName();
    }

    /**
     * getOffline at 52 has no companion, while getOfflineStatus at 53, the next slot, has one.
     */
    public final boolean getOffline() {
        Object result = Utils.invoke(52, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    /**
     * Slot 53.
     */
    public final int getOfflineStatus() {
        Object result = Utils.invoke(53, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getOfflineStatus$int() {
        return super.getOfflineStatus();
    }

    /**
     * Float results are cast to Float before floatValue. A handler returning Double 9.9 instead of
     * Float 9.9f throws ClassCastException.
     */
    public final float getOriginalPrice() {
        Object result = Utils.invoke(54, new Object[0], this, $__methodArray, this.$__handler);
        return ((Float) result).floatValue();
    }

    public final float super$getOriginalPrice$float() {
        return super.getOriginalPrice();
    }

    /**
     * Slot 55.
     */
    public final boolean getPaid() {
        Object result = Utils.invoke(55, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getPaid$boolean() {
        return super.getPaid();
    }

    /**
     * Slot 56, a separate slot from getPaid.
     */
    public final boolean getPaidFreeOffline() {
        Object result = Utils.invoke(56, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getPaidFreeOffline$boolean() {
        return super.getPaidFreeOffline();
    }

    /**
     * Slot 57.
     */
    public final int getPayType() {
        Object result = Utils.invoke(57, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getPayType$int() {
        return super.getPayType();
    }

    /**
     * Long results are cast to Long, so an Integer from the handler fails the cast even when its
     * value would fit in a long.
     */
    public final long getPresellEndTime() {
        Object result = Utils.invoke(58, new Object[0], this, $__methodArray, this.$__handler);
        return ((Long) result).longValue();
    }

    public final long super$getPresellEndTime$long() {
        return super.getPresellEndTime();
    }

    /**
     * Slot 59, unboxed from Float.
     */
    public final float getPrice() {
        Object result = Utils.invoke(59, new Object[0], this, $__methodArray, this.$__handler);
        return ((Float) result).floatValue();
    }

    public final float super$getPrice$float() {
        return super.getPrice();
    }

    /**
     * getPrimaryKeyName at 60 and getPrimaryKeyValue at 61 are proxied like the data getters, so
     * both come from the handler.
     */
    public final String getPrimaryKeyName() {
        Object result = Utils.invoke(60, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getPrimaryKeyName$java_lang_String() {
        return super.getPrimaryKeyName();
    }

    /**
     * Slot 61.
     */
    public final int getPrimaryKeyValue() {
        Object result = Utils.invoke(61, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getPrimaryKeyValue$int() {
        return super.getPrimaryKeyValue();
    }

    /**
     * Slot 62, a float getter.
     */
    public final float getPublishPrice() {
        Object result = Utils.invoke(62, new Object[0], this, $__methodArray, this.$__handler);
        return ((Float) result).floatValue();
    }

    public final float super$getPublishPrice$float() {
        return super.getPublishPrice();
    }

    /**
     * getPublishTime at 63 returns a String, unlike the Date returned by getUpdateTime.
     */
    public final String getPublishTime() {
        Object result = Utils.invoke(63, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getPublishTime$java_lang_String() {
        return super.getPublishTime();
    }

    /**
     * Slot 64.
     */
    public final String getPublisher() {
        Object result = Utils.invoke(64, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getPublisher$java_lang_String() {
        return super.getPublisher();
    }

    /**
     * Slot 65.
     */
    public final int getRatingCount() {
        Object result = Utils.invoke(65, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getRatingCount$int() {
        return super.getRatingCount();
    }

    /**
     * Slot 66.
     */
    public final boolean getRealHasAuthorReview() {
        Object result = Utils.invoke(66, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getRealHasAuthorReview$boolean() {
        return super.getRealHasAuthorReview();
    }

    /**
     * Slot 67.
     */
    public final boolean getRecommended() {
        Object result = Utils.invoke(67, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getRecommended$boolean() {
        return super.getRecommended();
    }

    /**
     * The unchecked cast checks only that the result is a List, not its elements. A non-String
     * element fails only when a caller reads it as a String.
     */
    @SuppressWarnings("unchecked")
    public final List<String> getRelatedBookIds() {
        Object result = Utils.invoke(68, new Object[0], this, $__methodArray, this.$__handler);
        return ((List<String>) result);
    }

    /**
     * Returns whatever list BookMessage's getRelatedBookIds gives, with no element checks here.
     */
    public final List<String> super$getRelatedBookIds$java_util_List() {
        return super.getRelatedBookIds();
    }

    /**
     * Slot 69.
     */
    public final boolean getSecret() {
        Object result = Utils.invoke(69, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getSecret$boolean() {
        return super.getSecret();
    }

    /**
     * getShouldHideTTS at 70 precedes getShowLectureButton at 71 because u sorts before w.
     */
    public final boolean getShouldHideTTS() {
        Object result = Utils.invoke(70, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getShouldHideTTS$boolean() {
        return super.getShouldHideTTS();
    }

    /**
     * Slot 71.
     */
    public final boolean getShowLectureButton() {
        Object result = Utils.invoke(71, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getShowLectureButton$boolean() {
        return super.getShowLectureButton();
    }

    /**
     * Slot 72, an int getter.
     */
    public final int getSoldout() {
        Object result = Utils.invoke(72, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getSoldout$int() {
        return super.getSoldout();
    }

    /**
     * Slot 73.
     */
    public final String getSource() {
        Object result = Utils.invoke(73, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getSource$java_lang_String() {
        return super.getSource();
    }

    /**
     * Slot 74.
     */
    public final int getStar() {
        Object result = Utils.invoke(74, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getStar$int() {
        return super.getStar();
    }

    /**
     * getTableName at 75 is dispatched like any getter, so the handler's String is what callers
     * use as the table name.
     */
    public final String getTableName() {
        Object result = Utils.invoke(75, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getTableName$java_lang_String() {
        return super.getTableName();
    }

    /**
     * Slot 76.
     */
    public final int getTheme() {
        Object result = Utils.invoke(76, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getTheme$int() {
        return super.getTheme();
    }

    /**
     * Slot 77.
     */
    public final String getTitle() {
        Object result = Utils.invoke(77, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$getTitle$java_lang_String() {
        return super.getTitle();
    }

    /**
     * Slot 78.
     */
    public final int getTotalChapterCount() {
        Object result = Utils.invoke(78, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getTotalChapterCount$int() {
        return super.getTotalChapterCount();
    }

    /**
     * Slot 79, unboxed from Long.
     */
    public final long getTotalWords() {
        Object result = Utils.invoke(79, new Object[0], this, $__methodArray, this.$__handler);
        return ((Long) result).longValue();
    }

    public final long super$getTotalWords$long() {
        return super.getTotalWords();
    }

    /**
     * getType at 80 is a different slot from type at 164, although both return int.
     */
    public final int getType() {
        Object result = Utils.invoke(80, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getType$int() {
        return super.getType();
    }

    /**
     * A Date result is cast directly, and null passes through.
     */
    public final Date getUpdateTime() {
        Object result = Utils.invoke(81, new Object[0], this, $__methodArray, this.$__handler);
        return ((Date) result);
    }

    public final Date super$getUpdateTime$java_util_Date() {
        return super.getUpdateTime();
    }

    /**
     * Slot 82.
     */
    public final int getVersion() {
        Object result = Utils.invoke(82, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$getVersion$int() {
        return super.getVersion();
    }

    /**
     * Slot 83, the last getter slot.
     */
    public final boolean getWxtts() {
        Object result = Utils.invoke(83, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$getWxtts$boolean() {
        return super.getWxtts();
    }

    /**
     * hasMask at 84 sorts before hashCode at 85 because capital M precedes lowercase h.
     */
    public final boolean hasMask(int mask) {
        Object result = Utils.invoke(84, new Object[] {Integer.valueOf(mask)}, this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$hasMask$boolean(int mask) {
        return super.hasMask(mask);
    }

    /**
     * hashCode is dispatched, so this object's position in hash-based collections depends on the
     * handler. A null result throws NullPointerException.
     */
    public final int hashCode() {
        Object result = Utils.invoke(85, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$hashCode$int() {
        return super.hashCode();
    }

    /**
     * Both arguments go into the array in declaration order, database first and then the boxed
     * option. For example, insert(db, 2) hands slot 86 the array {db, Integer 2}.
     */
    public final int insert(SQLiteDatabase database, int option) {
        Object result = Utils.invoke(86, new Object[] {database, Integer.valueOf(option)}, this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    /**
     * Calls the inherited insert with the raw int option.
     */
    public final int super$insert$int(SQLiteDatabase database, int option) {
        return super.insert(database, option);
    }

    /**
     * Slot 87, a Boolean result.
     */
    public final boolean isDirty() {
        Object result = Utils.invoke(87, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$isDirty$boolean() {
        return super.isDirty();
    }

    /**
     * Slot 88.
     */
    public final boolean isSetIntergrateAttrMask() {
        Object result = Utils.invoke(88, new Object[0], this, $__methodArray, this.$__handler);
        return ((Boolean) result).booleanValue();
    }

    public final boolean super$isSetIntergrateAttrMask$boolean() {
        return super.isSetIntergrateAttrMask();
    }

    /**
     * message at 89 and messageDesc at 90 are cast to MessageContent and String respectively.
     */
    public final MessageContent message() {
        Object result = Utils.invoke(89, new Object[0], this, $__methodArray, this.$__handler);
        return ((MessageContent) result);
    }

    public final MessageContent super$message$com_tencent_calvaza_chat_domain_MessageContent() {
        return super.message();
    }

    /**
     * Slot 90.
     */
    public final String messageDesc() {
        Object result = Utils.invoke(90, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$messageDesc$java_lang_String() {
        return super.messageDesc();
    }

    /**
     * onDelete, onReplace and onUpdate take slots 91 to 93, each passing only the database and
     * discarding the handler's result.
     */
    public final void onDelete(SQLiteDatabase database) {
        Utils.invoke(91, new Object[] {database}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$onDelete$void(SQLiteDatabase database) {
        super.onDelete(database);
    }

    /**
     * Slot 92.
     */
    public final void onReplace(SQLiteDatabase database) {
        Utils.invoke(92, new Object[] {database}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$onReplace$void(SQLiteDatabase database) {
        super.onReplace(database);
    }

    /**
     * Slot 93.
     */
    public final void onUpdate(SQLiteDatabase database) {
        Utils.invoke(93, new Object[] {database}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$onUpdate$void(SQLiteDatabase database) {
        super.onUpdate(database);
    }

    /**
     * replace at 94 returns the handler's Integer unboxed, not a count taken from the database
     * here.
     */
    public final int replace(SQLiteDatabase database) {
        Object result = Utils.invoke(94, new Object[] {database}, this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$replace$int(SQLiteDatabase database) {
        return super.replace(database);
    }

    /**
     * Setter slots start at 95 with setAttr, which has no companion.
     */
    public final void setAttr(int value) {
        Utils.invoke(95, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Slot 96. The String is passed as given, null included.
     */
    public final void setAuthor(String value) {
        Utils.invoke(96, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setAuthor$void(String value) {
        super.setAuthor(value);
    }

    /**
     * Slot 97.
     */
    public final void setAuthorVids(String value) {
        Utils.invoke(97, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setAuthorVids$void(String value) {
        super.setAuthorVids(value);
    }

    /**
     * Slot 98.
     */
    public final void setAuthorWordImage(String value) {
        Utils.invoke(98, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setAuthorWordImage$void(String value) {
        super.setAuthorWordImage(value);
    }

    /**
     * Slot 99. setAuthorvid(7) hands the handler Integer 7.
     */
    public final void setAuthorvid(int value) {
        Utils.invoke(99, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setAuthorvid$void(int value) {
        super.setAuthorvid(value);
    }

    /**
     * Slot 100.
     */
    public final void setBookId(String value) {
        Utils.invoke(100, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setBookId$void(String value) {
        super.setBookId(value);
    }

    /**
     * Slot 101.
     */
    public final void setBookSize(int value) {
        Utils.invoke(101, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setBookSize$void(int value) {
        super.setBookSize(value);
    }

    /**
     * Slot 102.
     */
    public final void setBookStatus(int value) {
        Utils.invoke(102, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setBookStatus$void(int value) {
        super.setBookStatus(value);
    }

    /**
     * Slot 103.
     */
    public final void setCategory(String value) {
        Utils.invoke(103, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setCategory$void(String value) {
        super.setCategory(value);
    }

    /**
     * Slot 104.
     */
    public final void setChapterSize(int value) {
        Utils.invoke(104, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setChapterSize$void(int value) {
        super.setChapterSize(value);
    }

    /**
     * Slot 105.
     */
    public final void setCover(String value) {
        Utils.invoke(105, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setCover$void(String value) {
        super.setCover(value);
    }

    /**
     * Slot 106.
     */
    public final void setCpName(String value) {
        Utils.invoke(106, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setCpName$void(String value) {
        super.setCpName(value);
    }

    /**
     * Boolean parameters are boxed with Boolean.valueOf, so setFinishReading(true) passes
     * Boolean.TRUE.
     */
    public final void setFinishReading(boolean value) {
        Utils.invoke(107, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setFinishReading$void(boolean value) {
        super.setFinishReading(value);
    }

    /**
     * Slot 108.
     */
    public final void setFinished(boolean value) {
        Utils.invoke(108, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setFinished$void(boolean value) {
        super.setFinished(value);
    }

    /**
     * Slot 109.
     */
    public final void setFormat(String value) {
        Utils.invoke(109, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setFormat$void(String value) {
        super.setFormat(value);
    }

    /**
     * Slot 110.
     */
    public final void setFromGiftId(String value) {
        Utils.invoke(110, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setFromGiftId$void(String value) {
        super.setFromGiftId(value);
    }

    /**
     * Slot 111.
     */
    public final void setHasAuthorReview(boolean value) {
        Utils.invoke(111, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setHasAuthorReview$void(boolean value) {
        super.setHasAuthorReview(value);
    }

    /**
     * Slot 112.
     */
    public final void setHasLecture(boolean value) {
        Utils.invoke(112, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setHasLecture$void(boolean value) {
        super.setHasLecture(value);
    }

    /**
     * Slot 113.
     */
    public final void setHasNewReviews(boolean value) {
        Utils.invoke(113, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setHasNewReviews$void(boolean value) {
        super.setHasNewReviews(value);
    }

    /**
     * Slot 114.
     */
    public final void setHasShowRedDot(boolean value) {
        Utils.invoke(114, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setHasShowRedDot$void(boolean value) {
        super.setHasShowRedDot(value);
    }

    /**
     * setId at 115 is dispatched on its own, separate from the getId slot at 33.
     */
    public final void setId(int value) {
        Utils.invoke(115, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setId$void(int value) {
        super.setId(value);
    }

    /**
     * Slot 116.
     */
    public final void setIntergrateAttr(int value) {
        Utils.invoke(116, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIntergrateAttr$void(int value) {
        super.setIntergrateAttr(value);
    }

    /**
     * Slot 117.
     */
    public final void setIntro(String value) {
        Utils.invoke(117, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIntro$void(String value) {
        super.setIntro(value);
    }

    /**
     * Slot 118, boxed Integer argument.
     */
    public final void setIsAutoPay(int value) {
        Utils.invoke(118, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIsAutoPay$void(int value) {
        super.setIsAutoPay(value);
    }

    /**
     * Slot 119.
     */
    public final void setIsChapterPaid(boolean value) {
        Utils.invoke(119, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIsChapterPaid$void(boolean value) {
        super.setIsChapterPaid(value);
    }

    /**
     * Slot 120.
     */
    public final void setIsLike(boolean value) {
        Utils.invoke(120, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIsLike$void(boolean value) {
        super.setIsLike(value);
    }

    /**
     * Slot 121.
     */
    public final void setIsbn(String value) {
        Utils.invoke(121, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIsbn$void(String value) {
        super.setIsbn(value);
    }

    /**
     * Slot 122.
     */
    public final void setIspub(int value) {
        Utils.invoke(122, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setIspub$void(int value) {
        super.setIspub(value);
    }

    /**
     * Slot 123.
     */
    public final void setLPushName(String value) {
        Utils.invoke(123, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setLPushName$void(String value) {
        super.setLPushName(value);
    }

    /**
     * Slot 124.
     */
    public final void setLastChapterIdx(int value) {
        Utils.invoke(124, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setLastChapterIdx$void(int value) {
        super.setLastChapterIdx(value);
    }

    /**
     * Slots 125 and 126 are setters without companions.
     */
    public final void setLectureOffline(boolean value) {
        Utils.invoke(125, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Slot 126.
     */
    public final void setLectureOfflineStatus(int value) {
        Utils.invoke(126, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Slot 127, which has a companion.
     */
    public final void setLectureRecommended(boolean value) {
        Utils.invoke(127, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setLectureRecommended$void(boolean value) {
        super.setLectureRecommended(value);
    }

    /**
     * Slots 128 and 129 are setters without companions.
     */
    public final void setLocalLectureOffline(boolean value) {
        Utils.invoke(128, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Slot 129.
     */
    public final void setLocalOffline(boolean value) {
        Utils.invoke(129, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * setMask at 130 sits between setLocalOffline and setMaxFreeChapter. clearMask, hasMask and
     * setMask use slots 5, 84 and 130.
     */
    public final void setMask(int mask) {
        Utils.invoke(130, new Object[] {Integer.valueOf(mask)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setMask$void(int mask) {
        super.setMask(mask);
    }

    /**
     * Slot 131.
     */
    public final void setMaxFreeChapter(int value) {
        Utils.invoke(131, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setMaxFreeChapter$void(int value) {
        super.setMaxFreeChapter(value);
    }

    /**
     * Slot 132.
     */
    public final void setMcardDiscount(int value) {
        Utils.invoke(132, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setMcardDiscount$void(int value) {
        super.setMcardDiscount(value);
    }

    /**
     * Slot 133.
     */
    public final void setMpAuthorName(String value) {
        Utils.invoke(133, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setMpAuthorName$void(String value) {
        super.setMpAuthorName(value);
    }

    /**
     * setOffline at 134 has no companion, while setOfflineStatus at 135 does.
     */
    public final void setOffline(boolean value) {
        Utils.invoke(134, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    /**
     * Slot 135.
     */
    public final void setOfflineStatus(int value) {
        Utils.invoke(135, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setOfflineStatus$void(int value) {
        super.setOfflineStatus(value);
    }

    /**
     * Float parameters are boxed with Float.valueOf, so setOriginalPrice(12.5f) hands the handler
     * Float 12.5.
     */
    public final void setOriginalPrice(float value) {
        Utils.invoke(136, new Object[] {Float.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setOriginalPrice$void(float value) {
        super.setOriginalPrice(value);
    }

    /**
     * Slot 137.
     */
    public final void setPaid(boolean value) {
        Utils.invoke(137, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPaid$void(boolean value) {
        super.setPaid(value);
    }

    /**
     * Slot 138.
     */
    public final void setPaidFreeOffline(boolean value) {
        Utils.invoke(138, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPaidFreeOffline$void(boolean value) {
        super.setPaidFreeOffline(value);
    }

    /**
     * Slot 139.
     */
    public final void setPayType(int value) {
        Utils.invoke(139, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPayType$void(int value) {
        super.setPayType(value);
    }

    /**
     * Long.valueOf boxes the argument, so the handler sees a Long even for small values such as 0.
     */
    public final void setPresellEndTime(long value) {
        Utils.invoke(140, new Object[] {Long.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPresellEndTime$void(long value) {
        super.setPresellEndTime(value);
    }

    /**
     * Slot 141, boxed Float argument.
     */
    public final void setPrice(float value) {
        Utils.invoke(141, new Object[] {Float.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPrice$void(float value) {
        super.setPrice(value);
    }

    /**
     * Slot 142.
     */
    public final void setPublishPrice(float value) {
        Utils.invoke(142, new Object[] {Float.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPublishPrice$void(float value) {
        super.setPublishPrice(value);
    }

    /**
     * Slot 143.
     */
    public final void setPublishTime(String value) {
        Utils.invoke(143, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPublishTime$void(String value) {
        super.setPublishTime(value);
    }

    /**
     * Slot 144.
     */
    public final void setPublisher(String value) {
        Utils.invoke(144, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setPublisher$void(String value) {
        super.setPublisher(value);
    }

    /**
     * Slot 145.
     */
    public final void setRatingCount(int value) {
        Utils.invoke(145, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setRatingCount$void(int value) {
        super.setRatingCount(value);
    }

    /**
     * Slot 146.
     */
    public final void setRealHasAuthorReview(boolean value) {
        Utils.invoke(146, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setRealHasAuthorReview$void(boolean value) {
        super.setRealHasAuthorReview(value);
    }

    /**
     * Slot 147.
     */
    public final void setRecommended(boolean value) {
        Utils.invoke(147, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setRecommended$void(boolean value) {
        super.setRecommended(value);
    }

    /**
     * Only the list reference goes into the argument array, so later changes the caller makes to
     * that list are visible to whoever keeps it.
     */
    public final void setRelatedBookIds(List<String> list) {
        Utils.invoke(148, new Object[] {list}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setRelatedBookIds$void(List<String> list) {
        super.setRelatedBookIds(list);
    }

    /**
     * Slot 149.
     */
    public final void setSecret(boolean value) {
        Utils.invoke(149, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setSecret$void(boolean value) {
        super.setSecret(value);
    }

    /**
     * Slot 150.
     */
    public final void setShouldHideTTS(boolean value) {
        Utils.invoke(150, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setShouldHideTTS$void(boolean value) {
        super.setShouldHideTTS(value);
    }

    /**
     * Slot 151.
     */
    public final void setShowLectureButton(boolean value) {
        Utils.invoke(151, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setShowLectureButton$void(boolean value) {
        super.setShowLectureButton(value);
    }

    /**
     * Slot 152.
     */
    public final void setSoldout(int value) {
        Utils.invoke(152, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setSoldout$void(int value) {
        super.setSoldout(value);
    }

    /**
     * Slot 153.
     */
    public final void setSource(String value) {
        Utils.invoke(153, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setSource$void(String value) {
        super.setSource(value);
    }

    /**
     * Slot 154.
     */
    public final void setStar(int value) {
        Utils.invoke(154, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setStar$void(int value) {
        super.setStar(value);
    }

    /**
     * Slot 155.
     */
    public final void setTheme(int value) {
        Utils.invoke(155, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setTheme$void(int value) {
        super.setTheme(value);
    }

    /**
     * Slot 156.
     */
    public final void setTitle(String value) {
        Utils.invoke(156, new Object[] {value}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setTitle$void(String value) {
        super.setTitle(value);
    }

    /**
     * Slot 157.
     */
    public final void setTotalChapterCount(int value) {
        Utils.invoke(157, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setTotalChapterCount$void(int value) {
        super.setTotalChapterCount(value);
    }

    /**
     * Slot 158, boxed Long argument.
     */
    public final void setTotalWords(long value) {
        Utils.invoke(158, new Object[] {Long.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setTotalWords$void(long value) {
        super.setTotalWords(value);
    }

    /**
     * Slot 159.
     */
    public final void setType(int value) {
        Utils.invoke(159, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setType$void(int value) {
        super.setType(value);
    }

    /**
     * Slot 160. The Date reference is passed as given, null included.
     */
    public final void setUpdateTime(Date date) {
        Utils.invoke(160, new Object[] {date}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setUpdateTime$void(Date date) {
        super.setUpdateTime(date);
    }

    /**
     * Slot 161.
     */
    public final void setVersion(int value) {
        Utils.invoke(161, new Object[] {Integer.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setVersion$void(int value) {
        super.setVersion(value);
    }

    /**
     * Slot 162, the last setter slot.
     */
    public final void setWxtts(boolean value) {
        Utils.invoke(162, new Object[] {Boolean.valueOf(value)}, this, $__methodArray, this.$__handler);
        return;
    }

    public final void super$setWxtts$void(boolean value) {
        super.setWxtts(value);
    }

    /**
     * toString at 163 is dispatched too, so string concatenation and logging of this object show
     * the handler's result.
     */
    public final String toString() {
        Object result = Utils.invoke(163, new Object[0], this, $__methodArray, this.$__handler);
        return ((String) result);
    }

    public final String super$toString$java_lang_String() {
        return super.toString();
    }

    /**
     * Slot 164, distinct from getType at 80.
     */
    public final int type() {
        Object result = Utils.invoke(164, new Object[0], this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$type$int() {
        return super.type();
    }

    /**
     * Slot 165.
     */
    public final int update(SQLiteDatabase database) {
        Object result = Utils.invoke(165, new Object[] {database}, this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    public final int super$update$int(SQLiteDatabase database) {
        return super.update(database);
    }

    /**
     * Slot 166, the highest index used, so the method array needs at least 167 entries for every
     * override to find its Method.
     */
    public final int updateIntegratedAttr(SQLiteDatabase database) {
        Object result = Utils.invoke(166, new Object[] {database}, this, $__methodArray, this.$__handler);
        return ((Integer) result).intValue();
    }

    /**
     * The last companion. Like the others, it reaches BookMessage's updateIntegratedAttr without
     * the handler.
     */
    public final int super$updateIntegratedAttr$int(SQLiteDatabase database) {
        return super.updateIntegratedAttr(database);
    }
}
