package de.pelraro.android.mailapp.interfaces;

/** Receives one value, e.g. the result of an asynchronous request. */
public interface Consumer<T> {
    void accept(T value);
}
