/*
 * Subclasses ShareBookPlugin so that overridden calls are routed through an InvocationHandler.
 * Each public method passes its slot index, its arguments, the static Method array and the handler
 * to Utils.invoke. A matching super$ method lets the handler reach the parent's own code. Both the
 * array and the handler field must be set before use, and clone throws IllegalStateException when
 * the handler is null. Results are cast and unboxed, so a null or mistyped result throws
 * NullPointerException or ClassCastException.
 */
package moai.proxy;

import android.content.Context;

import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.plugin.share.ShareBookPlugin;
import com.tencent.calvaza.ui.BottomThemeGridSheetBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Wrapped class : 'ShareBookPlugin'.
 */
public final class ShareBookPlugin_proxy extends ShareBookPlugin {
    /**
     * Slot 0 is read by clone. Slots 1 to 9 go to equals, getId, hashCode, icon, the two
     * onClickMenuItem overloads, onShowInMenu, title and toString, in that order.
     */
    private static Method $__methodArray[];

    public ShareBookPlugin_proxy() {
    }

    /**
     * Calls the handler itself, which lets CloneNotSupportedException pass through unchanged.
     * RuntimeExceptions are rethrown as they are, and any other throwable, Errors included, is
     * wrapped in a RuntimeException.
     */
    public final Object clone() throws CloneNotSupportedException {
        Method method = $__methodArray[0];
        InvocationHandler handler = $__handler;
        if (handler == null)
            throw new IllegalStateException();
        try {
            return handler.invoke(this, method, new Object[0]);
        } catch (CloneNotSupportedException throwable) {
            throw throwable;
        } catch (Throwable throwable) {
            if (throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            else
                throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
        }
    }

    /**
     * Calling clone on this object would dispatch back into the proxy, so the handler needs this
     * method to run ShareBookPlugin's implementation.
     */
    public final Object super$clone$java_lang_Object() throws CloneNotSupportedException {
        return super.clone();
    }

    public final boolean equals(Object obj) {
        return ((Boolean)Utils.invoke(1, new Object[] { obj }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$equals$boolean(Object obj) {
        return super.equals(obj);
    }

    public final int getId() {
        return ((Integer)Utils.invoke(2, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$getId$int() {
        return super.getId();
    }

    public final int hashCode() {
        return ((Integer)Utils.invoke(3, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$hashCode$int() {
        return super.hashCode();
    }

    public final int icon() {
        return ((Integer)Utils.invoke(4, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$icon$int() {
        return super.icon();
    }

    public final boolean onClickMenuItem(Context context, Book book, String s) {
        return ((Boolean)Utils.invoke(5, new Object[] { context, book, s }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$onClickMenuItem$boolean(Context context, Book book, String s) {
        return super.onClickMenuItem(context, book, s);
    }

    /**
     * The two overloads get separate slots, 5 and 6, and super$ methods that share a name but
     * differ in parameters.
     */
    public final boolean onClickMenuItem(Context context, WRReaderCursor wrreadercursor, PageView pageview, String s) {
        return ((Boolean)Utils.invoke(6, new Object[] { context, wrreadercursor, pageview, s }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$onClickMenuItem$boolean(Context context, WRReaderCursor wrreadercursor, PageView pageview, String s) {
        return super.onClickMenuItem(context, wrreadercursor, pageview, s);
    }

    public final void onShowInMenu(Context context, BottomThemeGridSheetBuilder bottomthemegridsheetbuilder) {
        // Whatever Utils.invoke returns is discarded.
        Utils.invoke(7, new Object[] { context, bottomthemegridsheetbuilder }, this, $__methodArray, $__handler);
    }

    public final void super$onShowInMenu$void(Context context, BottomThemeGridSheetBuilder bottomthemegridsheetbuilder) {
        super.onShowInMenu(context, bottomthemegridsheetbuilder);
    }

    public final int title() {
        return ((Integer)Utils.invoke(8, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$title$int() {
        return super.title();
    }

    public final String toString() {
        return (String)Utils.invoke(9, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$toString$java_lang_String() {
        return super.toString();
    }

    /**
     * Held per instance, unlike the static method array, so each proxy object can have its own
     * handler.
     */
    private InvocationHandler $__handler;
}
