package moai.proxy;

import com.tencent.calvaza.QMUIDebugLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The generated-form proxy of QMUIDebugLog (WRApplicationContext hands QMUILog the delegate
 * Reflections.defaults(QMUIDebugLog.class) builds through it): each override routes through
 * $__handler, passing its slot in $__methodArray. The super$ methods call QMUIDebugLog's own code
 * without the handler; the five log methods are abstract there (QMUILogDelegate's), so they have
 * none. Slots follow the alphabetical order of method names, so adding an override shifts every
 * later index.
 */
public final class QMUIDebugLog_proxy extends QMUIDebugLog
{
  private InvocationHandler $__handler = null;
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
      return handler.invoke(this, method, new Object[0]);
    }
    catch (CloneNotSupportedException cloneException)
    {
      throw cloneException;
    }
    catch (Throwable throwable)
    {
      if (throwable instanceof RuntimeException) {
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
  public final void d(String tag, String msg, Object... obj)
  {
    Utils.invoke(1, new Object[] { tag, msg, obj }, this, $__methodArray, this.$__handler);
  }

  @Override
  public final void e(String tag, String msg, Object... obj)
  {
    Utils.invoke(2, new Object[] { tag, msg, obj }, this, $__methodArray, this.$__handler);
  }

  @Override
  public final boolean equals(Object other)
  {
    return ((Boolean)Utils.invoke(3, new Object[] { other }, this, $__methodArray, this.$__handler)).booleanValue();
  }

  public final boolean super$equals$boolean(Object other)
  {
    return super.equals(other);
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
  public final void i(String tag, String msg, Object... obj)
  {
    Utils.invoke(5, new Object[] { tag, msg, obj }, this, $__methodArray, this.$__handler);
  }

  @Override
  public final void printErrStackTrace(String tag, Throwable tr, String format, Object... obj)
  {
    Utils.invoke(6, new Object[] { tag, tr, format, obj }, this, $__methodArray, this.$__handler);
  }

  @Override
  public final String toString()
  {
    return (String)Utils.invoke(7, new Object[0], this, $__methodArray, this.$__handler);
  }

  public final String super$toString$java_lang_String()
  {
    return super.toString();
  }

  @Override
  public final void w(String tag, String msg, Object... obj)
  {
    Utils.invoke(8, new Object[] { tag, msg, obj }, this, $__methodArray, this.$__handler);
  }
}
