package de.pelraro.android.mailapp.api;

/** Receives the successful Retrofit response of a request, or why it failed. */
public interface ApiResponseListener<T> {
    void onResult(retrofit2.Response<T> response);

    void onError(Throwable e);
}
