/*
 * Subclasses ChapterMessage so that each overridden method, instead of running its own body,
 * forwards the call through one shared path. It boxes its arguments into an Object array and
 * passes them to Utils.invoke along with a fixed index, this, the static $__methodArray and the
 * per-instance $__handler, then casts or unboxes the returned value. Each forwarding method is
 * paired with a super$ method that calls the ChapterMessage implementation directly, so the
 * original behaviour can still be reached without re-entering the override. The index selects
 * which Method is looked up, so it must stay aligned with the order of $__methodArray when methods
 * are added, removed or reordered.
 */
package moai.proxy;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.chat.domain.MessageContent;
import com.tencent.calvaza.chat.message.ChapterMessage;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Chapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import moai.storage.Domain;

public final class ChapterMessage_proxy extends ChapterMessage
{

    /**
     * Holds the Method objects, shared by all instances and looked up by the index each override
     * passes; for example, clone() reads entry 6 and hands it to the handler.
     */
    private static Method[] $__methodArray;
    /**
     * Receives every forwarded call on this instance. It starts as null, and clone() throws
     * IllegalStateException while it is still null.
     */
    private InvocationHandler $__handler = null;

    /**
     * Leaves $__handler at its null initial value.
     */
    public ChapterMessage_proxy()
    {
    }

    /**
     * Passes the chapter straight to the ChapterMessage constructor; the handler is still null
     * afterwards.
     */
    public ChapterMessage_proxy(Chapter chapter)
    {
        super(chapter);
    }

    public final ContentValues addAttrContentValues(ContentValues contentvalues)
    {
        // Uses index 0. The returned Object is cast to ContentValues, so a handler result of
        // another type fails here with ClassCastException.
        return (ContentValues)Utils.invoke(0, new Object[] {
            contentvalues
        }, this, $__methodArray, $__handler);
    }

    /**
     * Bridge for index 0. Its name encodes the method name and the return type, and its body calls
     * super directly, bypassing the forwarding override.
     */
    public final ContentValues super$addAttrContentValues$android_content_ContentValues(ContentValues contentvalues)
    {
        return super.addAttrContentValues(contentvalues);
    }

    public final void addBook(Book book)
    {
        Utils.invoke(1, new Object[] {
            book
        }, this, $__methodArray, $__handler);
    }

    public final void super$addBook$void(Book book)
    {
        super.addBook(book);
    }

    public final void addFlatDomainForUpdate(List<? extends Domain> list)
    {
        // The List overload uses index 2 and the Domain overload below uses index 3. Their two
        // bridges share the name super$addFlatDomainForUpdate$void and differ only by parameter
        // type.
        Utils.invoke(2, new Object[] {
            list
        }, this, $__methodArray, $__handler);
    }

    public final void super$addFlatDomainForUpdate$void(List<? extends Domain> list)
    {
        super.addFlatDomainForUpdate(list);
    }

    public final void addFlatDomainForUpdate(Domain domain)
    {
        Utils.invoke(3, new Object[] {
            domain
        }, this, $__methodArray, $__handler);
    }

    public final void super$addFlatDomainForUpdate$void(Domain domain)
    {
        super.addFlatDomainForUpdate(domain);
    }

    public final int cardinality()
    {
        // Unboxes the Integer that comes back; a null result would throw NullPointerException at
        // intValue().
        return ((Integer)Utils.invoke(4, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$cardinality$int()
    {
        return super.cardinality();
    }

    public final void clearMask(int i)
    {
        // The int is boxed with Integer.valueOf because the argument array can only hold Objects.
        Utils.invoke(5, new Object[] {
            Integer.valueOf(i)
        }, this, $__methodArray, $__handler);
    }

    public final void super$clearMask$void(int i)
    {
        super.clearMask(i);
    }

    public final Chapter clone()
        throws CloneNotSupportedException
    {
        // Unlike the other overrides, clone() dispatches inline: it looks up entry 6 itself, which
        // lets it rethrow the checked CloneNotSupportedException that its signature declares.
        Method method = $__methodArray[6];
        // Checked before the call, so with no handler installed clone() fails with
        // IllegalStateException rather than a NullPointerException from invoke.
        if($__handler == null)
            throw new IllegalStateException();
        try
        {
            // The result is cast to Chapter to match the covariant return type this override
            // declares.
            Chapter chapter = (Chapter)$__handler.invoke(this, method, new Object[0]);
            return chapter;
        }
        catch(Throwable throwable)
        {
            // InvocationHandler.invoke declares Throwable, so this catch sorts what it gets.
            // CloneNotSupportedException and any RuntimeException pass through unchanged, and
            // anything else, such as an Error or another checked exception, is wrapped in a
            // RuntimeException with the original as its cause.
            if(throwable instanceof CloneNotSupportedException)
                throw (CloneNotSupportedException)throwable;
            if(throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            else
                throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
        }
    }

    public final Chapter super$clone$com_tencent_calvaza_model_domain_Chapter()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Because T is erased to Domain, the handler receives the argument only as a plain Object in
     * the array.
     */
    public final <T extends Domain> void cloneFrom(T domain)
    {
        Utils.invoke(7, new Object[] {
            domain
        }, this, $__methodArray, $__handler);
    }

    public final <T extends Domain> void super$cloneFrom$void(T domain)
    {
        super.cloneFrom(domain);
    }

    public final void convertFrom(Cursor cursor)
    {
        Utils.invoke(8, new Object[] {
            cursor
        }, this, $__methodArray, $__handler);
    }

    public final void super$convertFrom$void(Cursor cursor)
    {
        super.convertFrom(cursor);
    }

    public final ContentValues convertTo()
    {
        return (ContentValues)Utils.invoke(9, new Object[0], this, $__methodArray, $__handler);
    }

    public final ContentValues super$convertTo$android_content_ContentValues()
    {
        return super.convertTo();
    }

    public final boolean equals(Object obj)
    {
        // equals (index 10) and hashCode (index 17) are forwarded too, so equality and hashing of
        // these objects are decided through the handler.
        return ((Boolean)Utils.invoke(10, new Object[] {
            obj
        }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$equals$boolean(Object obj)
    {
        return super.equals(obj);
    }

    public final void generatePrimaryKeyOrThrow()
    {
        Utils.invoke(11, new Object[0], this, $__methodArray, $__handler);
    }

    public final void super$generatePrimaryKeyOrThrow$void()
    {
        super.generatePrimaryKeyOrThrow();
    }

    public final int getIntegratedAttrCount()
    {
        return ((Integer)Utils.invoke(12, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$getIntegratedAttrCount$int()
    {
        return super.getIntegratedAttrCount();
    }

    public final String getPrimaryKeyName()
    {
        return (String)Utils.invoke(13, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$getPrimaryKeyName$java_lang_String()
    {
        return super.getPrimaryKeyName();
    }

    public final int getPrimaryKeyValue()
    {
        return ((Integer)Utils.invoke(14, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$getPrimaryKeyValue$int()
    {
        return super.getPrimaryKeyValue();
    }

    public final String getTableName()
    {
        return (String)Utils.invoke(15, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$getTableName$java_lang_String()
    {
        return super.getTableName();
    }

    public final boolean hasMask(int i)
    {
        return ((Boolean)Utils.invoke(16, new Object[] {
            Integer.valueOf(i)
        }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$hasMask$boolean(int i)
    {
        return super.hasMask(i);
    }

    public final int hashCode()
    {
        return ((Integer)Utils.invoke(17, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$hashCode$int()
    {
        return super.hashCode();
    }

    public final int insert(SQLiteDatabase sqlitedatabase, int i)
    {
        // Both arguments go in declaration order: the database first, then the boxed int.
        return ((Integer)Utils.invoke(18, new Object[] {
            sqlitedatabase, Integer.valueOf(i)
        }, this, $__methodArray, $__handler)).intValue();
    }

    public final int super$insert$int(SQLiteDatabase sqlitedatabase, int i)
    {
        return super.insert(sqlitedatabase, i);
    }

    public final boolean isDirty()
    {
        return ((Boolean)Utils.invoke(19, new Object[0], this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$isDirty$boolean()
    {
        return super.isDirty();
    }

    public final MessageContent message()
    {
        return (MessageContent)Utils.invoke(20, new Object[0], this, $__methodArray, $__handler);
    }

    public final MessageContent super$message$com_tencent_calvaza_chat_domain_MessageContent()
    {
        return super.message();
    }

    public final String messageDesc()
    {
        return (String)Utils.invoke(21, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$messageDesc$java_lang_String()
    {
        return super.messageDesc();
    }

    public final void onDelete(SQLiteDatabase sqlitedatabase)
    {
        Utils.invoke(22, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler);
    }

    public final void super$onDelete$void(SQLiteDatabase sqlitedatabase)
    {
        super.onDelete(sqlitedatabase);
    }

    public final void onReplace(SQLiteDatabase sqlitedatabase)
    {
        Utils.invoke(23, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler);
    }

    public final void super$onReplace$void(SQLiteDatabase sqlitedatabase)
    {
        super.onReplace(sqlitedatabase);
    }

    public final void onUpdate(SQLiteDatabase sqlitedatabase)
    {
        Utils.invoke(24, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler);
    }

    public final void super$onUpdate$void(SQLiteDatabase sqlitedatabase)
    {
        super.onUpdate(sqlitedatabase);
    }

    public final int replace(SQLiteDatabase sqlitedatabase)
    {
        return ((Integer)Utils.invoke(25, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler)).intValue();
    }

    public final int super$replace$int(SQLiteDatabase sqlitedatabase)
    {
        return super.replace(sqlitedatabase);
    }

    public final void setMask(int i)
    {
        Utils.invoke(26, new Object[] {
            Integer.valueOf(i)
        }, this, $__methodArray, $__handler);
    }

    public final void super$setMask$void(int i)
    {
        super.setMask(i);
    }

    public final String toString()
    {
        return (String)Utils.invoke(27, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$toString$java_lang_String()
    {
        return super.toString();
    }

    public final int type()
    {
        return ((Integer)Utils.invoke(28, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$type$int()
    {
        return super.type();
    }

    public final int update(SQLiteDatabase sqlitedatabase)
    {
        return ((Integer)Utils.invoke(29, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler)).intValue();
    }

    public final int super$update$int(SQLiteDatabase sqlitedatabase)
    {
        return super.update(sqlitedatabase);
    }

    public final int updateIntegratedAttr(SQLiteDatabase sqlitedatabase)
    {
        // This is the last forwarding method. The indices run from 0 through 30 without gaps, one
        // for each overridden method, in the order they appear in the class.
        return ((Integer)Utils.invoke(30, new Object[] {
            sqlitedatabase
        }, this, $__methodArray, $__handler)).intValue();
    }

    public final int super$updateIntegratedAttr$int(SQLiteDatabase sqlitedatabase)
    {
        return super.updateIntegratedAttr(sqlitedatabase);
    }
}
