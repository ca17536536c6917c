/*
 * Sends MPImageTag's EPub indexing callbacks (onAttribute, onBeforeTag, onTag and onText), along
 * with equals, hashCode, toString and clone, to an InvocationHandler. Each override places its
 * parameters in an Object array. It passes that array with its slot, this proxy, the static Method
 * table and the instance's handler to Utils.invoke, casting boolean and int results back and
 * unboxing them. clone calls the handler directly instead, which lets CloneNotSupportedException
 * escape unwrapped.
 */
package moai.proxy;

import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.plugin.mp.MPImageTag;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import jodd.lagarto.Tag;
import jodd.lagarto.dom.Node;

/**
 * The generated-form proxy of MPImageTag (Reflections.defaults builds the tag plugin through it):
 * each override routes through $__handler, passing its slot in $__methodArray. The super$ methods
 * call MPImageTag's own code without the handler; onBeforeTag and onText are abstract there, so they
 * have none. Slots follow the alphabetical order of method names, so adding an override shifts
 * every later index.
 */
public final class MPImageTag_proxy extends MPImageTag
{
  /**
   * Null until assigned; clone throws IllegalStateException while it is null.
   */
  private InvocationHandler $__handler = null;
  /**
   * One table for all instances; slots 0 to 7 are read, the same layout as IFrameTag_proxy since
   * both override the same methods.
   */
  private static Method[] $__methodArray;

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    // With an unfilled table this throws NullPointerException before the handler is checked.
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
      // A RuntimeException passes through unchanged; other throwables, Errors included, are
      // wrapped next.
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
  public final boolean equals(Object other)
  {
    return ((Boolean)Utils.invoke(1, new Object[] { other }, this, $__methodArray, this.$__handler)).booleanValue();
  }

  public final boolean super$equals$boolean(Object other)
  {
    return super.equals(other);
  }

  @Override
  public final int hashCode()
  {
    return ((Integer)Utils.invoke(2, new Object[0], this, $__methodArray, this.$__handler)).intValue();
  }

  public final int super$hashCode$int()
  {
    return super.hashCode();
  }

  @Override
  public final void onAttribute(EPubIndexer indexer, Node node, List<PropertyValue> properties)
  {
    // indexer, node and properties go into the array as references, in that order.
    Utils.invoke(3, new Object[] { indexer, node, properties }, this, $__methodArray, this.$__handler);
  }

  public final void super$onAttribute$void(EPubIndexer indexer, Node node, List<PropertyValue> properties)
  {
    super.onAttribute(indexer, node, properties);
  }

  @Override
  public final boolean onBeforeTag(EPubIndexer indexer, Tag tag)
  {
    // Unboxing a null result here throws NullPointerException.
    return ((Boolean)Utils.invoke(4, new Object[] { indexer, tag }, this, $__methodArray, this.$__handler)).booleanValue();
  }

  @Override
  public final void onTag(EPubIndexer indexer, Tag tag)
  {
    // Void, so the value Utils.invoke returns is dropped.
    Utils.invoke(5, new Object[] { indexer, tag }, this, $__methodArray, this.$__handler);
  }

  public final void super$onTag$void(EPubIndexer indexer, Tag tag)
  {
    super.onTag(indexer, tag);
  }

  @Override
  public final boolean onText(EPubIndexer indexer, String text)
  {
    // Slot 6, carrying indexer and text.
    return ((Boolean)Utils.invoke(6, new Object[] { indexer, text }, this, $__methodArray, this.$__handler)).booleanValue();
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
}
