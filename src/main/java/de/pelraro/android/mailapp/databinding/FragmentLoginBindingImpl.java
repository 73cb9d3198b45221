/*
 * Binds the login fragment, whose root FrameLayout includes two layouts. With sIncludes set,
 * mapBindings places the root in slot 0 and creates the child bindings for the included login and
 * onboarding layouts in slots 1 and 2; sViewsWithIds is null because no other view is looked up.
 * The binding keeps one dirty bit for itself. invalidateAll, hasPendingBindings and
 * executeBindings each pass through to both child bindings as well.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentLoginBindingImpl extends FragmentLoginBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  static {
    // The root (slot 0) includes the login form (slot 1) and the onboarding pages (slot 2).
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    // Include index 0 is the root view that holds the includes. The layout names, target slots and
    // layout ids are paired by array position.
    sIncludes.setIncludes(0, new String[] {"layout_login", "layout_onboarding"}, new int[] {1, 2},
        new int[] {R.layout.layout_login, R.layout.layout_onboarding});
  }

  private long mDirtyFlags = -1L;

  public FragmentLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count 3 is the root plus two included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LayoutLoginBinding) bindings[1]
        , (LayoutOnboardingBinding) bindings[2]
        , (FrameLayout) bindings[0]
    );
    // loginRoot is slot 0, the root itself, so this clears the root's layout tag before setRootTag
    // runs.
    this.loginRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the children as well ensures that the next pass rebinds them, not only this
    // binding.
    layoutLogin.invalidateAll();
    layoutOnboarding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // When this binding is clean, it still counts as pending if either child is. The children are
    // checked outside this binding's lock.
    return layoutLogin.hasPendingBindings() || layoutOnboarding.hasPendingBindings();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the flags first means a change that arrives during this pass marks the binding
      // dirty again.
      mDirtyFlags = 0;
    }
    // executeBindingsOn runs any pending child bindings within this pass, the login form before
    // the onboarding pages.
    executeBindingsOn(layoutLogin);
    executeBindingsOn(layoutOnboarding);
  }
}
