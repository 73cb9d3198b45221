package de.pelraro.android.mailapp.api;

/** Told the percentage (0-100) of a body sent or received so far. */
public interface ProgressListener {
    void onProgress(int percent);
}
