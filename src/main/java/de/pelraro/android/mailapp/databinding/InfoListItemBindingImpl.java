/*
 * Maps the info row's three IDs to slots 1 to 3, with the LinearLayout root in slot 0, and hands
 * the found views to the abstract constructor. No variables are declared, so a binding pass never
 * has work to do.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class InfoListItemBindingImpl extends InfoListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Each number is read back below as bindings[1] to bindings[3], in the order ImageView,
    // TextView, TextView; the two places must stay in step.
    sViewsWithIds.put(R.id.imageView, 1);
    sViewsWithIds.put(R.id.textView, 2);
    sViewsWithIds.put(R.id.tv_version, 3);
  }

  @NonNull
  private final LinearLayout mboundView0;

  public InfoListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: the root plus three IDs.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private InfoListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
    );
    this.mboundView0 = (LinearLayout) bindings[0];
    // The root's tag is cleared once mapping has read it, and setRootTag then links this binding
    // to the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Always false, since nothing can become dirty.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, because the layout declares no variables.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
