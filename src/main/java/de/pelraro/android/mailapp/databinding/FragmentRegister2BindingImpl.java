/*
 * Concrete binding for fragment_register2. mapBindings fills a six-slot array: slot 0 is the root
 * LinearLayout, kept as mboundView0, and slots 1 to 5 are the ids in the static block. The private
 * constructor casts them into the parent's fields. A dirty flag, set by invalidateAll and cleared
 * by executeBindings, is the only state it tracks.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

@SuppressWarnings("unchecked")
public class FragmentRegister2BindingImpl extends FragmentRegister2Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // border_fragment takes slot 1 and is passed as the first parent argument, borderFragment.
    sViewsWithIds.put(R.id.border_fragment, 1);
    sViewsWithIds.put(R.id.scrollView, 2);
    sViewsWithIds.put(R.id.edt_register_password, 3);
    sViewsWithIds.put(R.id.edt_register_password_wdh, 4);
    sViewsWithIds.put(R.id.btn_register_choose_password, 5);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = -1L;

  public FragmentRegister2BindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size 6 is the root slot plus the five ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentRegister2BindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: bindings[5] holds btn_register_choose_password and is passed second, as
    // btnRegisterChoosePassword, because the parent's parameters are in alphabetical order rather
    // than slot order.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (Button) bindings[5]
        , (EditText) bindings[3]
        , (EditText) bindings[4]
        , (ScrollView) bindings[2]
    );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the root's tag once mapping has used it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves a full rebind pending, so hasPendingBindings reports true until the first
    // executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 marks a full rebind as pending until executeBindings resets the flag to 0.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;

    return variableSet;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Clearing the flag is all this rebind does.
      mDirtyFlags = 0;
    }
  }
}
