/*
 * First stage of an intercepted proxy call. It collects the arguments marked with InterceptField
 * into a map keyed by each annotation's value and passes that map to the interceptor's check. It
 * returns the intercepted value, or null when no interception is needed or the check fails, and
 * FallbackFunc reads null as a signal to call the real service.
 */
package com.tencent.calvaza.network;

import android.util.Pair;

import com.tencent.calvaza.network.intercept.InterceptField;
import com.tencent.calvaza.network.intercept.InterceptResult;
import com.tencent.calvaza.network.intercept.Interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;

import rx.functions.Func1;

class InterceptFunc implements Func1<Pair<Method, Interceptor>, Object> {

	final ServiceInvocationHandler handler;
	final Object[] args;

	InterceptFunc(ServiceInvocationHandler handler, Object[] args) {
		this.handler = handler;
		this.args = args;
	}

	@Override
	public Object call(Pair<Method, Interceptor> pair) {
		if (pair.second.isNeedIntercept()) {
			Annotation[][] annotations = pair.first.getParameterAnnotations();
			HashMap data = new HashMap<>();
			for (int i = 0; i < annotations.length; i++) {
				for (Annotation annotation : annotations[i]) {
					if (annotation.annotationType().equals(InterceptField.class)) {
						// Parameter annotations come in parameter order, so i also indexes args;
						// if two parameters share a key, the later argument wins.
						data.put(((InterceptField) annotation).value(), args[i]);
					}
				}
			}
			InterceptResult check = pair.second.check(data);
			if (check.isResult()) {
				return pair.second.intercept(check);
			}
		}
		return null;
	}
}
