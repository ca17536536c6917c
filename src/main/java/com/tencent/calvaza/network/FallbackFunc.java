/*
 * Second stage of an intercepted proxy call. It takes InterceptFunc's output and turns it into the
 * Observable the proxied method returns. A non-null value is emitted as it is. Null means the call
 * was not intercepted, so the method is invoked reflectively on the real Retrofit service for its
 * interface.
 */
package com.tencent.calvaza.network;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.Observable;
import rx.functions.Func1;

class FallbackFunc implements Func1<Object, Observable<?>> {

	final ServiceInvocationHandler handler;
	final Method method;
	final Class interfaze;
	final Object[] args;

	FallbackFunc(ServiceInvocationHandler handler, Method method, Class interfaze, Object[] args) {
		this.handler = handler;
		this.method = method;
		this.interfaze = interfaze;
		this.args = args;
	}

	@Override
	public Observable<?> call(Object o) {
		Observable<?> ret;
		if (o == null) {
			// not intercepted: fall through to the real service call
			Object result;
			try {
				result = method.invoke(handler.service.getService(interfaze), args);
			} catch (Exception e) {
				if (e instanceof InvocationTargetException) {
					// Unwraps the reflection wrapper so subscribers see the service's own
					// exception.
					ret = Observable.error(e.getCause());
				} else {
					ret = Observable.error(e);
				}
				return ret;
			}
			ret = (Observable<?>) result;
		} else {
			ret = Observable.just(o);
		}
		return ret;
	}
}
