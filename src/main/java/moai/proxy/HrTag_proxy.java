/*
 * Redirects HrTag's EPUB tag callbacks and its Object methods to an InvocationHandler through
 * Utils.invoke. Each call uses a fixed slot in the static $__methodArray; slots 0 to 7 run in
 * code-point order of the names, from clone to toString. clone calls the handler inline so that
 * its checked exception survives.
 */
package moai.proxy;

import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.plugin.hr.HrTag;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import jodd.lagarto.dom.Node;

/**
 * Forwards HrTag's overridden methods to $__handler. clone, equals, hashCode, toString, onAttribute
 * and onTag have super$ counterparts; onBeforeTag and onText are abstract in HrTag and have none.
 */
public final class HrTag_proxy extends HrTag {
    /**
     * Null at construction, and no member of this class assigns it. While it is null, clone throws
     * IllegalStateException.
     */
    private InvocationHandler $__handler = null;

    private static Method[] $__methodArray;

    /**
     * Slot 0. CloneNotSupportedException and RuntimeException are rethrown as they are; any other
     * Throwable comes out wrapped in a RuntimeException with the cause kept.
     */
    @Override
    public final Object clone() throws java.lang.CloneNotSupportedException {
        Object result = null;
        Method method = $__methodArray[0];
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
    public boolean equals(
            java.lang.Object param0){
        boolean result = false;
        result = (java.lang.Boolean) Utils.invoke(1, new Object[]{param0}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public int hashCode(){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(2, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public void onAttribute(
            EPubIndexer param0,
            Node param1,
            List<PropertyValue> param2){
        // The indexer, the node and the property list go into the array in that order; the result
        // of Utils.invoke is dropped.
        Utils.invoke(3, new Object[]{param0, param1, param2}, this, $__methodArray, $__handler);
    }

    @Override
    public boolean onBeforeTag(
            EPubIndexer param0,
            jodd.lagarto.Tag param1){
        boolean result = false;
        // The boolean comes only from the value Utils.invoke returns. A null there throws
        // NullPointerException on unboxing.
        result = (java.lang.Boolean) Utils.invoke(4, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public void onTag(
            EPubIndexer param0,
            jodd.lagarto.Tag param1){
        Utils.invoke(5, new Object[]{param0, param1}, this, $__methodArray, $__handler);
    }

    @Override
    public boolean onText(
            EPubIndexer param0,
            java.lang.String param1){
        boolean result = false;
        // Same as onBeforeTag: the result is unboxed, so a null result throws NullPointerException
        // instead of giving false.
        result = (java.lang.Boolean) Utils.invoke(6, new Object[]{param0, param1}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public java.lang.String toString(){
        java.lang.String result = null;
        result = (java.lang.String) Utils.invoke(7, new Object[0], this, $__methodArray, $__handler);
        return (java.lang.String)result;
    }

    /**
     * super$, the method name and the return type with dots as underscores form each bridge name.
     * Calling it runs the inherited body without the handler.
     */
    public java.lang.Object super$clone$java_lang_Object() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    public boolean super$equals$boolean(
            java.lang.Object param0){
        return super.equals(param0);
    }

    public int super$hashCode$int(){
        return super.hashCode();
    }

    /**
     * Runs the plugin tag's own onAttribute and onTag (ExtendTag has bodies for both, which
     * Reflections.defaults calls through these).
     */
    public void super$onAttribute$void(
            EPubIndexer param0,
            Node param1,
            List<PropertyValue> param2){
        super.onAttribute(param0, param1, param2);
    }

    public void super$onTag$void(
            EPubIndexer param0,
            jodd.lagarto.Tag param1){
        super.onTag(param0, param1);
    }

    public java.lang.String super$toString$java_lang_String(){
        return super.toString();
    }
}
