// Stands in for the androidx data binding runtime (databinding-runtime), which is not served here.
package androidx.databinding;

/**
 * Passed through to generated bindings. The real runtime generates getters for binding-adapter
 * instances here; the shipped bindings use no instance adapters, so the interface is empty.
 */
public interface DataBindingComponent {
}
