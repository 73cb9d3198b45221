/*
 * Binds the billing screen layout to a binding object. mapBindings fills a seven-slot array: the
 * root ScrollView goes in slot 0, and three buttons and three text views, found through
 * sViewsWithIds, go in slots 1 to 6. The constructor passes those six views to the base binding in
 * slot order. No expression or variable is bound, so setVariable, onFieldChange and
 * executeBindings do nothing, and hasPendingBindings always reports false.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class ActivityBillingBindingImpl extends ActivityBillingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Each slot number here must match the bindings index that the private constructor casts. A
    // mismatch hands the wrong view to a field or throws a ClassCastException.
    sViewsWithIds.put(R.id.btn_billing1, 1);
    sViewsWithIds.put(R.id.btn_billing2, 2);
    sViewsWithIds.put(R.id.btn_billing3, 3);
    sViewsWithIds.put(R.id.tv_five_mails, 4);
    sViewsWithIds.put(R.id.tv_one_mail, 5);
    sViewsWithIds.put(R.id.tv_two_mails, 6);
  }

  @NonNull
  private final ScrollView mboundView0;

  public ActivityBillingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count 7 is the root plus one slot for each of the six id entries.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityBillingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[1]
        , (Button) bindings[2]
        , (Button) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
    );
    this.mboundView0 = (ScrollView) bindings[0];
    // The root's layout tag is cleared before setRootTag stores this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // This binding keeps no dirty flags, so invalidation only asks for a rebind.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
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
  }
}
