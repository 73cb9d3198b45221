// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

/**
 * An observable boolean. {@link #set} notifies listeners with field id 0 (BR._all) only when the
 * value changes.
 */
public class ObservableBoolean extends BaseObservable {
    private boolean mValue;

    /** Starts out false. */
    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
