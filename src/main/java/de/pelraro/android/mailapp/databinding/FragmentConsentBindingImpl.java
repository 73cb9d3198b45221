/*
 * Concrete binding for the consent screen. mapBindings fills eleven slots: the root ScrollView in
 * slot 0, and ten views found by id in slots 1 to 10. The constructor hands slots 1 to 10 to the
 * base class in field order, stores the root, and clears its layout tag before tagging the root
 * with this binding. The layout has no variables or expressions, so no dirty state is kept:
 * hasPendingBindings is always false and executeBindings does nothing.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentConsentBindingImpl extends FragmentConsentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These ids map to the slots that the private constructor casts. For example, slot 7 is
    // tv_consent2 and must be cast to AppCompatTextView.
    sViewsWithIds.put(R.id.btn_buy_premium, 1);
    sViewsWithIds.put(R.id.btn_cancel_contract, 2);
    sViewsWithIds.put(R.id.btn_consent, 3);
    sViewsWithIds.put(R.id.btn_impress, 4);
    sViewsWithIds.put(R.id.btn_login, 5);
    sViewsWithIds.put(R.id.btn_privacy, 6);
    sViewsWithIds.put(R.id.tv_consent2, 7);
    sViewsWithIds.put(R.id.tv_info_freemail, 8);
    sViewsWithIds.put(R.id.tv_info_freemail2, 9);
    sViewsWithIds.put(R.id.tv_privacy2, 10);
  }

  @NonNull
  private final ScrollView mboundView0;

  public FragmentConsentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count 11 is the root plus the ten ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private FragmentConsentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[1]
        , (TextView) bindings[2]
        , (Button) bindings[3]
        , (TextView) bindings[4]
        , (Button) bindings[5]
        , (TextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[10]
    );
    this.mboundView0 = (ScrollView) bindings[0];
    // Clearing the layout tag lets setRootTag mark the root with this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // No flags are kept, so this only schedules a pass that changes nothing.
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
    // The layout declares no variables, so every id returns false.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
