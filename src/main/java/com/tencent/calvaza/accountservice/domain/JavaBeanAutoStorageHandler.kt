/*
 * Routes calls on a proxied settings bean to the account-sets store in AccountSettingManager,
 * keyed by the method name with its set, get or is prefix removed. Setters store the first
 * argument as text. Getters read that text back and convert it to the method's return type. When
 * nothing is stored, they fall back to the proxied class's own method through
 * ClassProxyBuilder.callSuper, so the bean's default applies. Other method names go straight to
 * the super implementation, and one shared instance serves through the companion.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.security.InvalidParameterException
import moai.proxy.ClassProxyBuilder

class JavaBeanAutoStorageHandler : InvocationHandler {
    @Throws(Throwable::class)
    override fun invoke(proxy: Any, method: Method, args: Array<Any>): Any? {
        var value: Any? = null
        val methodName = method.name
        if (methodName.startsWith("set")) {
            if (args.isEmpty()) {
                throw InvalidParameterException("set method with no args:" + method.name)
            }
            // For setFooBar the key is FooBar; toString() means any argument type is stored as
            // text, e.g. true becomes "true".
            AccountSettingManager.getInstance().setAccountSetsValue(method.name.substring("set".length), args[0].toString())
        } else if (methodName.startsWith("get")) {
            val returnType = method.returnType
            // An empty stored string counts the same as a missing one, so callSuper supplies the
            // default in every numeric and boolean branch.
            val ss = AccountSettingManager.getInstance().getAccountSetsValue(method.name.substring("get".length))
            if (returnType == Boolean::class.javaPrimitiveType || returnType == Boolean::class.java) {
                value = boolValue(ss, proxy, method, args)
            } else if (returnType == Long::class.javaPrimitiveType || returnType == Long::class.java) {
                value = if (ss.isNullOrEmpty()) {
                    ClassProxyBuilder.callSuper(proxy, method, *args)
                } else {
                    // Stored text that is not a number makes toLong throw NumberFormatException;
                    // the Int, Float and Double branches behave the same way.
                    ss.toLong()
                }
            } else if (returnType == Int::class.javaPrimitiveType || returnType == Int::class.java) {
                value = ((if ((ss.isNullOrEmpty()))
                        ClassProxyBuilder.callSuper(proxy, method, *args)
                else {
                    ss?.toInt()
                            ?: 0
                }))
            } else if (returnType == Float::class.javaPrimitiveType || returnType == Float::class.java) {
                value = if (ss.isNullOrEmpty()) {
                    ClassProxyBuilder.callSuper(proxy, method, *args)
                } else {
                    ss.toFloat()
                }
            } else if (returnType == Double::class.javaPrimitiveType || returnType == Double::class.java) {
                value = if (ss.isNullOrEmpty()) {
                    ClassProxyBuilder.callSuper(proxy, method, *args)
                } else {
                    ss.toDouble()
                }
            } else {
                // Any other return type, such as String, gets the raw stored text, or null when
                // nothing is stored.
                value = ss
            }
        } else if (methodName.startsWith("is")) {
            val ss = AccountSettingManager.getInstance().getAccountSetsValue(method.name.substring("is".length))
            value = boolValue(ss, proxy, method, args)
        } else {
            return ClassProxyBuilder.callSuper(proxy, method, *args)
        }
        return value
    }

    /**
     * toBoolean gives true only for "true" in any letter case; any other non-empty text gives
     * false.
     */
    private fun boolValue(ss: String?, proxy:Any, method: Method, args:Array<Any>) = if (ss.isNullOrEmpty())
        ClassProxyBuilder.callSuper(proxy, method, *args)
    else
        ss.toBoolean()

    companion object {
        // The handler holds no state, so one instance can back every proxy.
        private val handler: JavaBeanAutoStorageHandler = JavaBeanAutoStorageHandler()

        fun instance(): JavaBeanAutoStorageHandler {
            return JavaBeanAutoStorageHandler.handler
        }
    }
}
