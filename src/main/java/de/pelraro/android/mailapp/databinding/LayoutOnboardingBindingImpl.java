/*
 * Builds the onboarding binding. The ID table gives nine views slots 1 to 9, and mapBindings fills
 * a ten-slot array with the FrameLayout root in slot 0. The private constructor casts each slot
 * into the abstract constructor's parameters. A dirty mask exists only to answer
 * hasPendingBindings, and a pass just clears it.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class LayoutOnboardingBindingImpl extends LayoutOnboardingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot order differs from the constructor's parameter order: cancel is slot 8 and continue is
    // slot 9, read back as bindings[8] and bindings[9] for the second and third arguments. Each
    // number must match its cast below.
    sViewsWithIds.put(R.id.onboading_logo, 1);
    sViewsWithIds.put(R.id.onboading_headline, 2);
    sViewsWithIds.put(R.id.onboading_text, 3);
    sViewsWithIds.put(R.id.onboading_page1, 4);
    sViewsWithIds.put(R.id.onboading_page2, 5);
    sViewsWithIds.put(R.id.onboading_page3, 6);
    sViewsWithIds.put(R.id.onboading_page4, 7);
    sViewsWithIds.put(R.id.onboading_cancel, 8);
    sViewsWithIds.put(R.id.onboading_continue, 9);
  }

  private long mDirtyFlags = -1L;

  public LayoutOnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: the root plus nine IDs.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private LayoutOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[0]
        , (Button) bindings[8]
        , (Button) bindings[9]
        , (TextView) bindings[2]
        , (ImageView) bindings[1]
        , (View) bindings[4]
        , (View) bindings[5]
        , (View) bindings[6]
        , (View) bindings[7]
        , (TextView) bindings[3]
    );
    // onboading is the root, so this clears the root's tag; setRootTag then puts this binding
    // there.
    this.onboading.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting 0x1 marks a pass as pending; no code reads which bit it is.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Starts true because of the initial -1L and turns false only when executeBindings clears
      // the mask.
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observables are registered, so no field can report a change.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There are no views to update; clearing the mask is the whole effect of a pass.
      mDirtyFlags = 0;
    }
  }
}
