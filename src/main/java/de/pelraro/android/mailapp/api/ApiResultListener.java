package de.pelraro.android.mailapp.api;

import com.google.gson.JsonElement;

/** Receives the parsed JSON answer of a request, or why it failed. */
public interface ApiResultListener {
    void onResult(JsonElement output);

    void onError(Throwable e);
}
