/*
 * Intercepts ShareSelectionPlugin's toolbar and identity methods, along with Object's clone,
 * equals, hashCode and toString, by forwarding each call to an InvocationHandler. Each override
 * passes Utils.invoke a constant index into the static $__methodArray, the call's arguments as an
 * Object array, this instance and its handler. The indices follow method-name order: clone 0,
 * equals 1, getId 2, hashCode 3, icon 4, isAvailableWhenGuest 5, isSticky 6, onClickToolbarItem 7,
 * onShowInToolbar 8, title 9 and toString 10. Every other override has a super$ twin, named after
 * the method and its return type, that runs the inherited code and skips the handler.
 */
package moai.proxy;

import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.plugin.share.ShareSelectionPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ShareSelectionPlugin_proxy extends ShareSelectionPlugin
{
  /**
   * Starts null and is never set in this class; clone checks it explicitly and throws
   * IllegalStateException while it is null.
   */
  private InvocationHandler $__handler = null;
  /**
   * Static, so every instance resolves an index against the same eleven-slot table; slot 9, for
   * example, must describe title(String).
   */
  private static Method[] $__methodArray;
  
  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    Method method = $__methodArray[0];
    InvocationHandler handler = this.$__handler;
    if (handler == null) {
      throw new IllegalStateException();
    }
    try
    {
      // An empty array stands for clone's lack of parameters, matching how the no-argument
      // overrides call Utils.invoke.
      return handler.invoke(this, method, new Object[0]);
    }
    catch (CloneNotSupportedException cloneException)
    {
      throw cloneException;
    }
    catch (Throwable throwable)
    {
      // Unchecked exceptions pass through, other checked ones get wrapped
      if (throwable instanceof RuntimeException) {
        throw ((RuntimeException)throwable);
      }
      // Checked exceptions other than CloneNotSupportedException, and Errors, end up here, because
      // only RuntimeException is rethrown directly above.
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
    }
  }
  
  public final Object super$clone$java_lang_Object()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
  
  @Override
  public final boolean equals(Object other)
  {
    return ((Boolean)Utils.invoke(1, new Object[] { other }, this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public final boolean super$equals$boolean(Object other)
  {
    return super.equals(other);
  }
  
  @Override
  public final int getId()
  {
    // The handler must return an Integer: the cast and unboxing throw on null or on any other
    // type.
    return ((Integer)Utils.invoke(2, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public final int super$getId$int()
  {
    return super.getId();
  }
  
  @Override
  public final int hashCode()
  {
    return ((Integer)Utils.invoke(3, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public final int super$hashCode$int()
  {
    return super.hashCode();
  }
  
  @Override
  public final int icon()
  {
    return ((Integer)Utils.invoke(4, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }
  
  public final int super$icon$int()
  {
    return super.icon();
  }
  
  @Override
  public final boolean isAvailableWhenGuest()
  {
    return ((Boolean)Utils.invoke(5, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public final boolean super$isAvailableWhenGuest$boolean()
  {
    return super.isAvailableWhenGuest();
  }
  
  @Override
  public final boolean isSticky()
  {
    return ((Boolean)Utils.invoke(6, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }
  
  public final boolean super$isSticky$boolean()
  {
    return super.isSticky();
  }
  
  @Override
  public final void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int first, int second)
  {
    // The int arguments are boxed with Integer.valueOf because the argument array holds only
    // objects; a handler receives Integer values in slots 2 and 3.
    Utils.invoke(7, new Object[] { operator, pageView, Integer.valueOf(first), Integer.valueOf(second) }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$onClickToolbarItem$void(OnPluginOperator operator, PageView pageView, int first, int second)
  {
    super.onClickToolbarItem(operator, pageView, first, second);
  }
  
  @Override
  public final void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int first, int second)
  {
    // Same boxing for the two trailing ints, which sit at array positions 3 and 4 after pageView,
    // toolbar and selectionType.
    Utils.invoke(8, new Object[] { pageView, toolbar, selectionType, Integer.valueOf(first), Integer.valueOf(second) }, this, $__methodArray, this.$__handler);
  }
  
  public final void super$onShowInToolbar$void(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int first, int second)
  {
    super.onShowInToolbar(pageView, toolbar, selectionType, first, second);
  }
  
  @Override
  public final int title(String content)
  {
    // The String is passed through as given, so a null content reaches the handler as a null array
    // element.
    return ((Integer)Utils.invoke(9, new Object[] { content }, this, $__methodArray, this.$__handler)).intValue();
  }
  
  public final int super$title$int(String content)
  {
    return super.title(content);
  }
  
  @Override
  public final String toString()
  {
    return (String)Utils.invoke(10, new Object[0], this, $__methodArray, this.$__handler);
  }
  
  public final String super$toString$java_lang_String()
  {
    // Object's toString runs here unless ShareSelectionPlugin overrides it, and the handler is
    // never consulted.
    return super.toString();
  }
}
