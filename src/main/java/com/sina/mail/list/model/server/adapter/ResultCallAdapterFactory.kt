/*
 * Lets Retrofit build service methods that return ResultCall<T>. get() accepts only that return
 * type and returns an adapter that reports T as the response type, so the converter decodes the
 * body as T and the raw Call is wrapped in a ResultCall.
 */
package com.sina.mail.list.model.server.adapter

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResultCallAdapterFactory private constructor() : CallAdapter.Factory() {
    companion object {
        fun create(): ResultCallAdapterFactory = ResultCallAdapterFactory()
    }

    override fun get(returnType: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {

        // Returning null makes Retrofit try the next registered factory for any other return type.
        if (getRawType(returnType) != ResultCall::class.java) return null

        check(returnType is ParameterizedType) { "CustomCall return type must be parameterized as CustomCall<Foo> or CustomCall<out Foo>" }

        // The upper bound turns ResultCall<out Foo> into Foo.
        val type = getParameterUpperBound(0, returnType)
        return ResultCallAdapter<Any?>(type)
    }

    private class ResultCallAdapter<T>(private val responseType: Type) :
        CallAdapter<T, ResultCall<T>> {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<T>): ResultCall<T> = newResultCall(call)

        fun newResultCall(call: Call<T>) = ResultCall(call)
    }
}
