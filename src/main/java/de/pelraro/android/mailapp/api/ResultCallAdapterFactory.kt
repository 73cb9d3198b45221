package de.pelraro.android.mailapp.api

import com.google.gson.JsonParser
import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets Retrofit interfaces declare `suspend fun ...: Result<T>`. HTTP errors and network failures
 * become Result.failure; the message is the answer's `error` code where it has one.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != Result::class.java || callType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, callType)
        return object : CallAdapter<Any, Call<Result<Any>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call)
        }
    }

    private class ResultCall<T : Any>(private val delegate: Call<T>) : Call<Result<T>> {

        /**
         * Kotlin hands a suspend fun declared to return kotlin.Result a wrongly boxed value when the
         * answer arrives before the caller has suspended (ClassCastException at the caller; fast
         * local answers do that). So the answer is handed on only after the caller's current work:
         * on a Looper thread as its next message, else a moment after enqueue has returned.
         */
        override fun enqueue(callback: Callback<Result<T>>) {
            val handler = Looper.myLooper()?.let { Handler(it) }
            val enqueued = CountDownLatch(1)
            fun deliver(result: Result<T>) {
                enqueued.await()
                val answer = { callback.onResponse(this@ResultCall, Response.success(result)) }
                if (handler != null) handler.post(answer) else { Thread.sleep(5); answer() }
            }
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) = deliver(toResult(response))

                override fun onFailure(call: Call<T>, t: Throwable) = deliver(Result.failure(t))
            })
            enqueued.countDown()
        }

        override fun execute(): Response<Result<T>> = try {
            Response.success(toResult(delegate.execute()))
        } catch (e: Exception) {
            Response.success(Result.failure(e))
        }

        private fun toResult(response: Response<T>): Result<T> {
            val body = response.body()
            if (response.isSuccessful && body != null) return Result.success(body)
            val text = response.errorBody()?.string()
            val code = try {
                JsonHelper.getString(JsonParser.parseString(text ?: ""), "error")
            } catch (e: Exception) {
                ""
            }
            return Result.failure(Exception(code.ifEmpty { "HTTP ${response.code()}" }))
        }

        override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())
        override fun isExecuted() = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled() = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
