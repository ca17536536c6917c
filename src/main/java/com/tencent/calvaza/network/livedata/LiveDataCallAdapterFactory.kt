/*
 * Lets a Retrofit service method return LiveData<T>. The factory accepts only a parameterized
 * LiveData return type and builds an adapter for its type argument. The adapter wraps each Call in
 * a LiveData that enqueues the call once, on its first activation.
 */
package com.tencent.calvaza.network.livedata

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets a service method return LiveData<T>: the request is sent once, when the LiveData first gets
 * an active observer, and the body is posted (null when the request failed or the server said no).
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other factories for this return type.
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        require(returnType is ParameterizedType) { "LiveData return type must be parameterized as LiveData<Foo>" }
        // LiveData<List<Foo>> gives List<Foo>; a wildcard such as LiveData<out Foo> gives its
        // upper bound Foo.
        val bodyType = getParameterUpperBound(0, returnType)
        return LiveDataCallAdapter<Any>(bodyType)
    }

    private class LiveDataCallAdapter<R>(private val bodyType: Type) : CallAdapter<R, LiveData<R?>> {
        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<R>): LiveData<R?> = object : LiveData<R?>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // Only the first activation sends the request; later observers get the value
                // already posted.
                if (!started.compareAndSet(false, true)) {
                    return
                }
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        // postValue is used because the callback may run off the main thread.
                        postValue(if (response.isSuccessful) response.body() else null)
                    }

                    override fun onFailure(call: Call<R>, t: Throwable) {
                        postValue(null)
                    }
                })
            }
        }
    }
}
