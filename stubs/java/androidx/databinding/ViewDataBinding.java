// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base class of the generated bindings.
 *
 * <p>Generated subclasses keep dirty flags, and this class decides when {@link #executeBindings()}
 * runs: {@link #requestRebind()} posts one pass to the main looper, and
 * {@link #executePendingBindings()} runs it at once when {@link #hasPendingBindings()} says so.
 *
 * <p>Observables are watched through {@link #updateRegistration(int, Observable)}. The callbacks hold
 * the binding only weakly, so a long-lived view model does not keep finished views alive.
 */
public abstract class ViewDataBinding extends BaseObservable implements androidx.viewbinding.ViewBinding {

    /**
     * Key under which {@link #setRootTag(View)} stores the binding on its root view.
     * {@code View.setTag(int, Object)} accepts only keys whose top byte is at least 2 (application
     * resource ids). This one lies in the app package (0x7f) with type byte 0xff, which aapt never
     * hands out, so it cannot collide with a real id of the app.
     */
    static final int BINDING_TAG_KEY = 0x7fffdb01;

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    /** Listeners whose binding was collected; they are removed from their observables lazily. */
    private static final ReferenceQueue<ViewDataBinding> COLLECTED_BINDINGS = new ReferenceQueue<>();

    protected final DataBindingComponent mBindingComponent;

    private final View mRoot;
    private final WeakPropertyListener[] mLocalFieldObservers;
    private final Handler mUiHandler;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            processCollectedBindings();
            executePendingBindings();
        }
    };

    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    /** Set on an included binding: rebinds are then driven by the binding that contains it. */
    private ViewDataBinding mContainingBinding;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
        mLocalFieldObservers = new WeakPropertyListener[localFieldCount];
        mUiHandler = new Handler(Looper.getMainLooper());
        processCollectedBindings();
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this(checkAndCastToBindingComponent(bindingComponent), root, localFieldCount);
    }

    private static DataBindingComponent checkAndCastToBindingComponent(Object component) {
        if (component == null) {
            return null;
        }
        if (!(component instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("The provided bindingComponent parameter must be an"
                    + " instance of DataBindingComponent, not " + component.getClass().getName());
        }
        return (DataBindingComponent) component;
    }

    /** The SDK level of the running device; generated code guards API-specific setters with it. */
    public static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    // ---------------------------------------------------------------------------------------------
    // Contract of the generated subclasses

    /** Writes the views from the current variables and observables, then clears the dirty flags. */
    protected abstract void executeBindings();

    /** Marks everything dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** Whether some dirty flag is set, i.e. whether the views may be out of date. */
    public abstract boolean hasPendingBindings();

    /** Sets the layout variable with the given BR id; returns false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Called when the observable registered in slot {@code localFieldId} reports a change of
     * property {@code fieldId}. Returns true if the change makes the views dirty.
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    // ---------------------------------------------------------------------------------------------
    // Running the bindings

    /** The outermost view of the layout this binding was created for. */
    public View getRoot() {
        return mRoot;
    }

    /**
     * Schedules one {@link #executePendingBindings()} on the main looper. Repeated requests before
     * that pass runs are merged into it.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mUiHandler.post(mRebindRunnable);
    }

    /**
     * Brings the views up to date now, if anything is dirty. Must be called on the main thread.
     * A call made while bindings are being executed schedules another pass instead of recursing.
     */
    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Runs the pending bindings of an included binding as part of this binding's pass. */
    protected void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /**
     * Declares {@code included} as the binding of an included layout; its rebinds are then
     * requested and run through this binding.
     */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.mContainingBinding = this;
        }
    }

    /** Stops watching every registered observable. Views keep their current values. */
    public void unbind() {
        for (WeakPropertyListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.unregister();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Observables

    /**
     * Makes slot {@code localFieldId} watch {@code observable}, dropping whatever it watched before.
     * A change reported by the observable goes to {@link #onFieldChange}, and a rebind is requested
     * when that returns true. Passing null only drops the old registration.
     *
     * @return true if the registration changed
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        WeakPropertyListener listener = mLocalFieldObservers[localFieldId];
        if (listener == null) {
            listener = new WeakPropertyListener(this, localFieldId);
            mLocalFieldObservers[localFieldId] = listener;
        } else if (listener.getTarget() == observable) {
            return false;
        }
        listener.setTarget(observable);
        return true;
    }

    /** Drops the registration of slot {@code localFieldId}; returns true if there was one. */
    protected boolean unregisterFrom(int localFieldId) {
        WeakPropertyListener listener = mLocalFieldObservers[localFieldId];
        return listener != null && listener.unregister();
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    private static void processCollectedBindings() {
        java.lang.ref.Reference<? extends ViewDataBinding> ref;
        while ((ref = COLLECTED_BINDINGS.poll()) != null) {
            if (ref instanceof BindingReference) {
                ((BindingReference) ref).listener.unregister();
            }
        }
    }

    private static final class BindingReference extends WeakReference<ViewDataBinding> {
        final WeakPropertyListener listener;

        BindingReference(ViewDataBinding binding, WeakPropertyListener listener) {
            super(binding, COLLECTED_BINDINGS);
            this.listener = listener;
        }
    }

    /** Forwards changes of one observable to one slot of a binding that it holds weakly. */
    private static final class WeakPropertyListener extends Observable.OnPropertyChangedCallback {
        private final BindingReference mBinding;
        private final int mLocalFieldId;
        private Observable mTarget;

        WeakPropertyListener(ViewDataBinding binding, int localFieldId) {
            mBinding = new BindingReference(binding, this);
            mLocalFieldId = localFieldId;
        }

        synchronized Observable getTarget() {
            return mTarget;
        }

        void setTarget(Observable target) {
            unregister();
            synchronized (this) {
                mTarget = target;
            }
            if (target != null) {
                target.addOnPropertyChangedCallback(this);
            }
        }

        boolean unregister() {
            Observable old;
            synchronized (this) {
                old = mTarget;
                mTarget = null;
            }
            if (old == null) {
                return false;
            }
            old.removeOnPropertyChangedCallback(this);
            return true;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding binding = mBinding.get();
            if (binding == null) {
                unregister();
                return;
            }
            if (getTarget() != sender) {
                return; // a stale notification from an observable this slot no longer watches
            }
            binding.handleFieldChange(mLocalFieldId, sender, propertyId);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Creating bindings

    /** Stores this binding on {@code root}, where {@link DataBindingUtil#getBinding(View)} finds it. */
    protected void setRootTag(View root) {
        root.setTag(BINDING_TAG_KEY, this);
    }

    /** The binding whose root is {@code view}, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object binding = view.getTag(BINDING_TAG_KEY);
        return binding instanceof ViewDataBinding ? (ViewDataBinding) binding : null;
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view, layoutId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                checkAndCastToBindingComponent(bindingComponent));
    }

    /**
     * Collects the views of a layout into an array of {@code numBindings} slots:
     * <ul>
     * <li>the root goes to the slot named by its tag {@code layout/<name>_<n>} (0 for an ordinary
     *     layout), or to slot 0 if it carries no such tag and its id is not listed;</li>
     * <li>a view tagged {@code binding_<n>} goes to slot n;</li>
     * <li>any other view whose id is a key of {@code viewsWithIds} goes to the slot mapped to it;</li>
     * <li>an included layout, i.e. a child tagged {@code layout/<name>_0} of a view whose slot has
     *     includes listed under {@code includes}, is bound on its own through
     *     {@link DataBindingUtil#bind(DataBindingComponent, View, int)} and that binding fills the
     *     include's slot. Its subtree is left to that binding.</li>
     * </ul>
     * Views that are already the root of another binding are skipped together with their subtree.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view,
            Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds,
            boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;

        int index = -1;
        if (tag != null && isRoot && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            index = parseTrailingIndex(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTrailingIndex(tag, BINDING_TAG_PREFIX.length());
        }
        boolean isBound = index >= 0;
        if (!isBound) {
            int id = view.getId();
            if (id != View.NO_ID && viewsWithIds != null) {
                index = viewsWithIds.get(id, -1);
            }
            if (index < 0 && isRoot) {
                index = 0; // an untagged root: generated code always reads the root from slot 0
            }
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }

        if (!(view instanceof ViewGroup)) {
            return;
        }
        // Included layouts are listed under the slot of the view that directly contains them.
        int includesSlot = isBound && includes != null && index < includes.layouts.length
                && includes.layouts[index] != null ? index : -1;
        ViewGroup group = (ViewGroup) view;
        int nextInclude = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (includesSlot >= 0) {
                int include = findInclude(includes, includesSlot, child, nextInclude);
                if (include >= 0) {
                    nextInclude = include + 1;
                    int slot = includes.indexes[includesSlot][include];
                    int layoutId = includes.layoutIds[includesSlot][include];
                    if (slot >= 0 && slot < bindings.length) {
                        bindings[slot] = DataBindingUtil.bind(bindingComponent, child, layoutId);
                    }
                    continue;
                }
            }
            mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
        }
    }

    /**
     * The position in {@code includes.layouts[slot]}, from {@code start} on, of the layout whose
     * root {@code child} is (by its tag {@code layout/<name>_0}), or -1.
     */
    private static int findInclude(IncludedLayouts includes, int slot, View child, int start) {
        Object tagObject = child.getTag();
        if (!(tagObject instanceof String)) {
            return -1;
        }
        String tag = (String) tagObject;
        int slash = tag.indexOf('/');
        if (!tag.startsWith(LAYOUT_TAG_PREFIX) || slash < 0 || !tag.endsWith("_0")) {
            return -1;
        }
        String name = tag.substring(slash + 1, tag.length() - 2);
        String[] layouts = includes.layouts[slot];
        for (int k = start; k < layouts.length; k++) {
            if (name.equals(layouts[k])) {
                return k;
            }
        }
        return -1;
    }

    /** The non-negative number that makes up {@code tag} from {@code start} to its end, or -1. */
    private static int parseTrailingIndex(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9' || value > (Integer.MAX_VALUE - 9) / 10) {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * Describes the included layouts of a binding: for the slot of each view that contains
     * includes, the layout names (as in their root tags), the slots their bindings fill, and their
     * layout ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
