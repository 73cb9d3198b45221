package de.pelraro.android.mailapp.utilities;

/**
 * The state of a request for one item (e.g. a mail by its global uid): in flight, failed with a
 * message, or done with its result (the page).
 */
public class State<T> {
    private final String id;
    private final T page;
    private final String errorMessage;
    private final boolean inflight;

    private State(String id, T page, String errorMessage, boolean inflight) {
        this.id = id;
        this.page = page;
        this.errorMessage = errorMessage;
        this.inflight = inflight;
    }

    public static <T> State<T> result(String id, T page) {
        return new State<>(id, page, null, false);
    }

    public static <T> State<T> error(String id, String errorMessage) {
        return new State<>(id, null, errorMessage == null ? "" : errorMessage, false);
    }

    public static <T> State<T> inflight(String id) {
        return new State<>(id, null, null, true);
    }

    public String getId() {
        return id;
    }

    public T getPage() {
        return page;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isInflight() {
        return inflight;
    }

    public boolean isSuccess() {
        return !inflight && errorMessage == null;
    }
}
