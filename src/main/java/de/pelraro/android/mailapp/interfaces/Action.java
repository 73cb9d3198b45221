package de.pelraro.android.mailapp.interfaces;

/** A deferred action without arguments (also written as a Kotlin SAM lambda). */
public interface Action {
    void run();
}
