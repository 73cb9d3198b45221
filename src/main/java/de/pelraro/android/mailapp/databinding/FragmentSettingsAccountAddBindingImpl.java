/*
 * Connects the add-account layout to its binding, whose only dynamic part is the included login
 * form. The include table places the form's binding in slot 1 and the id table puts the cancel
 * view in slot 2. The constructor keeps the root LinearLayout, clears its tag and stores this
 * binding on it. The class keeps no flags of its own, so invalidateAll, hasPendingBindings and
 * executeBindings all pass through to layoutLogin.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentSettingsAccountAddBindingImpl extends FragmentSettingsAccountAddBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root (slot 0) includes the login form (slot 1); the cancel button is slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    // Index 0 is the view that holds the include. The tag layout_login, slot 1 and the layout id
    // are parallel arrays with one entry each.
    sIncludes.setIncludes(0, new String[] {"layout_login"}, new int[] {1},
        new int[] {R.layout.layout_login});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cancel, 2);
  }

  @NonNull
  private final LinearLayout mboundView0;

  public FragmentSettingsAccountAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root, the login binding and the cancel view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentSettingsAccountAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (LayoutLoginBinding) bindings[1]
    );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Invalidates the login form first, so the pass requested next finds it dirty.
    layoutLogin.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True only when the login form has a pass pending, since this binding keeps no state of its
    // own.
    return layoutLogin.hasPendingBindings();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables are declared, so every id returns false.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Runs the login form's pending bindings, if any, as part of this pass.
    executeBindingsOn(layoutLogin);
  }
}
