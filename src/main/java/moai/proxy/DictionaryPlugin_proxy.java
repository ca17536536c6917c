/*
 * Subclasses DictionaryPlugin so that each of its twelve overridable methods shown here goes to an
 * InvocationHandler instead of running the inherited body. Every override passes Utils.invoke four
 * things: a fixed slot number in the static $__methodArray, its arguments boxed into an Object
 * array, the proxy itself and the per-instance $__handler. It then casts the returned Object to
 * the declared type. clone alone calls the handler inline. The super$ methods expose the inherited
 * DictionaryPlugin bodies, which the overrides otherwise hide.
 */
package moai.proxy;

import com.tencent.calvaza.reader.plugin.dictionary.DictionaryPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class DictionaryPlugin_proxy extends DictionaryPlugin {
    /**
     * Starts null, and no member of this class assigns it. While it is null, clone throws
     * IllegalStateException; the other overrides pass it to Utils.invoke as it is.
     */
    private InvocationHandler $__handler = null;

    /**
     * Shared by all instances. The slot numbers 0 to 11 used by the overrides follow the
     * code-point order of the method names, so clone is 0, getId is 3 and toString is 11.
     */
    private static Method[] $__methodArray;

    /**
     * Calls the handler directly rather than through Utils.invoke. This lets the checked
     * CloneNotSupportedException leave with its own type and RuntimeExceptions pass through
     * unchanged, while any other Throwable is wrapped in a RuntimeException with the cause kept.
     */
    @Override
    public final Object clone() throws java.lang.CloneNotSupportedException {
        Object result = null;
        Method method = $__methodArray[0];
        // Copying the field to a local means the null check and the invoke use the same reference.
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
    public void dismiss() {
        // The Object returned by Utils.invoke is dropped because dismiss returns nothing.
        Utils.invoke(1, new Object[0], this, $__methodArray, $__handler);
    }

    @Override
    public boolean equals(
            java.lang.Object param0){
        boolean result = false;
        // The argument goes into a one-element array even when it is null. A null result would
        // make the unboxing to boolean throw NullPointerException.
        result = (java.lang.Boolean) Utils.invoke(2, new Object[]{param0}, this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public int getId(){
        int result = 0;
        // The result is cast to Integer and then unboxed, so a result of any other type fails here
        // with ClassCastException.
        result = (java.lang.Integer) Utils.invoke(3, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public int hashCode(){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(4, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public int icon(){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(5, new Object[0], this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public boolean isAvailableWhenGuest(){
        boolean result = false;
        result = (java.lang.Boolean) Utils.invoke(6, new Object[0], this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public boolean isSticky(){
        boolean result = false;
        result = (java.lang.Boolean) Utils.invoke(7, new Object[0], this, $__methodArray, $__handler);
        return (boolean)result;
    }

    @Override
    public void onClickToolbarItem(
            com.tencent.calvaza.reader.container.OnPluginOperator param0,
            com.tencent.calvaza.reader.container.pageview.PageView param1,
            int param2,
            int param3){
        // The two int arguments are autoboxed to Integer, so the handler chain sees four elements
        // in parameter order at positions 0 to 3.
        Utils.invoke(8, new Object[]{param0, param1, param2, param3}, this, $__methodArray, $__handler);
    }

    @Override
    public void onShowInToolbar(
            com.tencent.calvaza.reader.container.pageview.PageView param0,
            com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar param1,
            com.tencent.calvaza.reader.container.touch.selection.SelectionType param2,
            int param3,
            int param4){
        Utils.invoke(9, new Object[]{param0, param1, param2, param3, param4}, this, $__methodArray, $__handler);
    }

    @Override
    public int title(
            java.lang.String param0){
        int result = 0;
        result = (java.lang.Integer) Utils.invoke(10, new Object[]{param0}, this, $__methodArray, $__handler);
        return (int)result;
    }

    @Override
    public java.lang.String toString(){
        java.lang.String result = null;
        result = (java.lang.String) Utils.invoke(11, new Object[0], this, $__methodArray, $__handler);
        return (java.lang.String)result;
    }

    /**
     * Each super$ name joins the method name and its return type, with dots turned into
     * underscores: clone returning java.lang.Object becomes super$clone$java_lang_Object. Calling
     * one runs DictionaryPlugin's body without touching the handler.
     */
    public java.lang.Object super$clone$java_lang_Object() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    public void super$dismiss$void() {
        super.dismiss();
    }

    public boolean super$equals$boolean(
            java.lang.Object param0){
        return super.equals(param0);
    }

    public int super$getId$int(){
        return super.getId();
    }

    public int super$hashCode$int(){
        return super.hashCode();
    }

    public int super$icon$int(){
        return super.icon();
    }

    public boolean super$isAvailableWhenGuest$boolean(){
        return super.isAvailableWhenGuest();
    }

    public boolean super$isSticky$boolean(){
        return super.isSticky();
    }

    public void super$onClickToolbarItem$void(
            com.tencent.calvaza.reader.container.OnPluginOperator param0,
            com.tencent.calvaza.reader.container.pageview.PageView param1,
            int param2,
            int param3){
        super.onClickToolbarItem(param0,param1,param2,param3);
    }

    public void super$onShowInToolbar$void(
            com.tencent.calvaza.reader.container.pageview.PageView param0,
            com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar param1,
            com.tencent.calvaza.reader.container.touch.selection.SelectionType param2,
            int param3,
            int param4){
        super.onShowInToolbar(param0,param1,param2,param3,param4);
    }

    public int super$title$int(
            java.lang.String param0){
        return super.title(param0);
    }

    public java.lang.String super$toString$java_lang_String(){
        return super.toString();
    }
}
