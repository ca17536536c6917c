/*
 * Forwards each toolbar-plugin call on ReviewPlugin, and the Object methods, to a per-instance
 * InvocationHandler, naming the call by an index into a static Method table shared by all
 * instances. All twelve overrides have a super$ companion, so a handler can fall back to the
 * plugin's own behaviour for any of them. Results come back as Object and are cast or unboxed to
 * each declared type, so a handler must return the matching wrapper. The class and every method
 * are final, so no further subclass can skip the routing.
 */
package moai.proxy;

import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.plugin.review.ReviewPlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The generated-form proxy of ReviewPlugin (Plugins' toolbars add it through Reflections.defaults):
 * each override routes through $__handler, passing its slot in $__methodArray. The super$ methods
 * call ReviewPlugin's own code (or the interface's default) without the handler. Slots follow the
 * alphabetical order of method names, so adding an override shifts every later index.
 */
public final class ReviewPlugin_proxy extends ReviewPlugin
{
  /**
   * Never assigned here beyond its null start; read on each call, not cached.
   */
  private InvocationHandler $__handler = null;
  /**
   * Shared by all instances and only read by this class, at the index each override hard-codes.
   */
  private static Method[] $__methodArray;

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    Method method = $__methodArray[0];
    InvocationHandler handler = this.$__handler;
    // Checked before invoking, so a missing handler surfaces as IllegalStateException rather than
    // a NullPointerException.
    if (handler == null) {
      throw new IllegalStateException();
    }
    try
    {
      return handler.invoke(this, method, new Object[0]);
    }
    catch (CloneNotSupportedException cloneException)
    {
      // Kept as the checked exception clone declares.
      throw cloneException;
    }
    catch (Throwable throwable)
    {
      if (throwable instanceof RuntimeException) {
        // A RuntimeException from the handler reaches the caller as is; anything else is wrapped.
        throw ((RuntimeException)throwable);
      }
      throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
    }
  }

  public final Object super$clone$java_lang_Object()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  @Override
  public final void dismiss()
  {
    // Takes no arguments, so the handler gets an empty array.
    Utils.invoke(1, new Object[0], this, $__methodArray, this.$__handler);
  }

  public final void super$dismiss$void()
  {
    super.dismiss();
  }

  @Override
  public final boolean equals(Object other)
  {
    return ((Boolean)Utils.invoke(2, new Object[] { other }, this, $__methodArray, this.$__handler)).booleanValue();
  }

  public final boolean super$equals$boolean(Object other)
  {
    return super.equals(other);
  }

  @Override
  public final int getId()
  {
    // The handler must return an Integer; null would fail on unboxing.
    return ((Integer)Utils.invoke(3, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }

  public final int super$getId$int()
  {
    return super.getId();
  }

  @Override
  public final int hashCode()
  {
    return ((Integer)Utils.invoke(4, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }

  public final int super$hashCode$int()
  {
    return super.hashCode();
  }

  @Override
  public final int icon()
  {
    return ((Integer)Utils.invoke(5, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }

  public final int super$icon$int()
  {
    return super.icon();
  }

  @Override
  public final boolean isAvailableWhenGuest()
  {
    return ((Boolean)Utils.invoke(6, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }

  public final boolean super$isAvailableWhenGuest$boolean()
  {
    return super.isAvailableWhenGuest();
  }

  @Override
  public final boolean isSticky()
  {
    return ((Boolean)Utils.invoke(7, new Object[0], this, $__methodArray, this.$__handler)).booleanValue();
  }

  public final boolean super$isSticky$boolean()
  {
    return super.isSticky();
  }

  @Override
  public final void onClickToolbarItem(OnPluginOperator operator, PageView pageView, int start, int end)
  {
    // start and end are boxed into the array, so the handler sees two Integer objects after the
    // operator and page view.
    Utils.invoke(8, new Object[] { operator, pageView, start, end }, this, $__methodArray, this.$__handler);
  }

  public final void super$onClickToolbarItem$void(OnPluginOperator operator, PageView pageView, int start, int end)
  {
    super.onClickToolbarItem(operator, pageView, start, end);
  }

  @Override
  public final void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType type, int start, int end)
  {
    // The selection type and both bounds follow the signature's order; start and end arrive boxed.
    Utils.invoke(9, new Object[] { pageView, toolbar, type, start, end }, this, $__methodArray, this.$__handler);
  }

  public final void super$onShowInToolbar$void(PageView pageView, WeTeXToolbar toolbar, SelectionType type, int start, int end)
  {
    super.onShowInToolbar(pageView, toolbar, type, start, end);
  }

  @Override
  public final int title(String content)
  {
    // The content string is the only argument; the int result comes from unboxing the handler's
    // Integer.
    return ((Integer)Utils.invoke(10, new Object[] { content }, this, $__methodArray, this.$__handler)).intValue();
  }

  public final int super$title$int(String content)
  {
    // Runs ReviewPlugin's own title for the same content, with no handler involved.
    return super.title(content);
  }

  @Override
  public final String toString()
  {
    return (String)Utils.invoke(11, new Object[0], this, $__methodArray, this.$__handler);
  }

  public final String super$toString$java_lang_String()
  {
    return super.toString();
  }
}
