// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

/**
 * An observable float. {@link #set} notifies listeners with field id 0 (BR._all) only when the
 * value changes.
 */
public class ObservableFloat extends BaseObservable {
    private float mValue;

    /** Starts out 0. */
    public ObservableFloat() {
    }

    public ObservableFloat(float value) {
        mValue = value;
    }

    public float get() {
        return mValue;
    }

    public void set(float value) {
        // Compares bit patterns, so NaN replacing NaN is no change while 0.0 and -0.0 differ.
        if (Float.floatToIntBits(value) != Float.floatToIntBits(mValue)) {
            mValue = value;
            notifyChange();
        }
    }
}
