/*
 * Wraps BookMarkPlugin so that each overridden method, void ones included, forwards its boxed
 * arguments and a fixed index into $__methodArray to Utils.invoke with this instance and the
 * handler. Void methods discard whatever comes back. The super$ methods call the BookMarkPlugin or
 * Object versions directly, so that behaviour stays reachable without the handler. Only some
 * proxied methods have such a counterpart.
 */
package moai.proxy;

import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.plugin.share.BookMarkPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class BookMarkPlugin_proxy extends BookMarkPlugin {
  // Both fields are filled in by name by the proxy framework.
  private static Method[] $__methodArray;

  /**
   * Must be set per instance before use; clone throws IllegalStateException while it is null.
   */
  private InvocationHandler $__handler = null;

  public long beforeShow(PageView pageView, WeTeXToolbar weTeXToolbar, SelectionType selectionType, int i, int i2) {
    // Indices here run from 0 to 14 in ASCII name order, separate from AccountService_proxy's
    // numbering because each class passes its own array. The long result is unboxed, so a null
    // from the handler would throw NullPointerException.
    return (long) Utils.invoke(0, new Object[]{ pageView, weTeXToolbar, selectionType, i, i2 }, this, $__methodArray, $__handler);
  }

  public Object clone() throws CloneNotSupportedException {
    // Index 1 matches clone's place in the name order.
    Method method = $__methodArray[1];
    InvocationHandler handler = $__handler;
    if(handler == null) throw new IllegalStateException();
    try {
      // CloneNotSupportedException passes through, RuntimeExceptions are rethrown as they are, and
      // any other Throwable is wrapped, so callers only see exceptions the signature allows.
      return (Object)handler.invoke(this, method, new Object[0]);
    } catch(CloneNotSupportedException e) {
      throw e;
    } catch(Throwable ex) {
      if(ex instanceof RuntimeException)
        throw (RuntimeException)ex;
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", ex);
    }
  }

  public void dismiss() {
    // Nothing is returned, so whatever the handler yields is ignored.
    Utils.invoke(2, new Object[0], this, $__methodArray, $__handler);
  }

  public boolean equals(Object object) {
    return (boolean) Utils.invoke(3, new Object[]{ object }, this, $__methodArray, $__handler);
  }

  public int getId() {
    // The result is unboxed to int, so the handler must return a non-null Integer for index 4.
    return (int) Utils.invoke(4, new Object[0], this, $__methodArray, $__handler);
  }

  public long getProcessingTime() {
    return (long) Utils.invoke(5, new Object[0], this, $__methodArray, $__handler);
  }

  public int hashCode() {
    return (int) Utils.invoke(6, new Object[0], this, $__methodArray, $__handler);
  }

  public int icon() {
    return (int) Utils.invoke(7, new Object[0], this, $__methodArray, $__handler);
  }

  public boolean isAvailableWhenGuest() {
    return (boolean) Utils.invoke(8, new Object[0], this, $__methodArray, $__handler);
  }

  public boolean isSticky() {
    return (boolean) Utils.invoke(9, new Object[0], this, $__methodArray, $__handler);
  }

  public void onClickToolbarItem(OnPluginOperator onPluginOperator, PageView pageView, int i, int i2) {
    Utils.invoke(10, new Object[]{ onPluginOperator, pageView, i, i2 }, this, $__methodArray, $__handler);
  }

  public void onShowInToolbar(PageView pageView, WeTeXToolbar weTeXToolbar, SelectionType selectionType, int i, int i2) {
    Utils.invoke(11, new Object[]{ pageView, weTeXToolbar, selectionType, i, i2 }, this, $__methodArray, $__handler);
  }

  public void shareText(PageView pageView, String string, int i, int i2) {
    Utils.invoke(12, new Object[]{ pageView, string, i, i2 }, this, $__methodArray, $__handler);
  }

  public Object super$clone$java_lang_Object() throws CloneNotSupportedException {
    return super.clone();
  }

  public boolean super$equals$boolean(Object object) {
    return super.equals(object);
  }

  public int super$getId$int() {
    // Runs BookMarkPlugin's own getId instead of the handler's, and likewise for the other super$
    // methods in this class.
    return super.getId();
  }

  public int super$hashCode$int() {
    return super.hashCode();
  }

  public int super$icon$int() {
    return super.icon();
  }

  public boolean super$isAvailableWhenGuest$boolean() {
    return super.isAvailableWhenGuest();
  }

  public boolean super$isSticky$boolean() {
    return super.isSticky();
  }

  public void super$onClickToolbarItem$void(OnPluginOperator onPluginOperator, PageView pageView, int i, int i2) {
    // Forwards the four arguments unboxed and in the same order to the superclass method, with no
    // index or handler involved.
    super.onClickToolbarItem(onPluginOperator, pageView, i, i2);
  }

  public void super$onShowInToolbar$void(PageView pageView, WeTeXToolbar weTeXToolbar, SelectionType selectionType, int i, int i2) {
    super.onShowInToolbar(pageView, weTeXToolbar, selectionType, i, i2);
  }

  public void super$shareText$void(PageView pageView, String string, int i, int i2) {
    super.shareText(pageView, string, i, i2);
  }

  public int super$title$int(String string) {
    // Takes the same string argument as title and returns the superclass result without passing
    // through the handler.
    return super.title(string);
  }

  public String super$toString$java_lang_String() {
    return super.toString();
  }

  public int title(String string) {
    return (int) Utils.invoke(13, new Object[]{ string }, this, $__methodArray, $__handler);
  }

  public String toString() {
    // Index 14 is the highest, so $__methodArray here needs at least 15 entries.
    return (String) Utils.invoke(14, new Object[0], this, $__methodArray, $__handler);
  }
}
