// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

/**
 * An observable object holder. {@link #set} notifies listeners with field id 0 (BR._all) when the
 * new value is not the same instance as the current one.
 */
public class ObservableField<T> extends BaseObservable {
    private T mValue;

    /** Starts out holding null. */
    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
