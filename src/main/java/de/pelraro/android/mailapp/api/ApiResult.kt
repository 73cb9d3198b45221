package de.pelraro.android.mailapp.api

import com.google.gson.JsonElement

/** The outcome of an ApiRequest delivered through LiveData: the JSON answer or the error. */
class ApiResult private constructor(val data: JsonElement?, val error: Throwable?) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        @JvmStatic
        fun success(data: JsonElement) = ApiResult(data, null)

        @JvmStatic
        fun error(error: Throwable) = ApiResult(null, error)
    }
}
