/*
 * Concrete binding for fragment_register1. The public constructor has mapBindings walk the view
 * tree into a 17-slot array: slot 0 is the root, and slots 1 to 16 are the ids listed in the
 * static block. The private constructor casts each slot into the position the parent constructor
 * expects. The root LinearLayout becomes borderFragment directly, so there is no separate root
 * field. The dirty flag only records that a rebind is pending.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

@SuppressWarnings("unchecked")
public class FragmentRegister1BindingImpl extends FragmentRegister1Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each number is an index into the array from mapBindings. For example, R.id.at_mail maps to
    // 9, so bindings[9] is cast to TextView and passed as atMail.
    sViewsWithIds.put(R.id.scrollView, 1);
    sViewsWithIds.put(R.id.emptyFocusView, 2);
    sViewsWithIds.put(R.id.rb_register_herr, 3);
    sViewsWithIds.put(R.id.rb_register_frau, 4);
    sViewsWithIds.put(R.id.edt_register_vorname, 5);
    sViewsWithIds.put(R.id.edt_register_nachname, 6);
    sViewsWithIds.put(R.id.border_mail, 7);
    sViewsWithIds.put(R.id.edt_register_email, 8);
    sViewsWithIds.put(R.id.at_mail, 9);
    sViewsWithIds.put(R.id.btn_check_email, 10);
    sViewsWithIds.put(R.id.mail_available, 11);
    sViewsWithIds.put(R.id.suggestions, 12);
    sViewsWithIds.put(R.id.cb_register_agb, 13);
    sViewsWithIds.put(R.id.btn_agb, 14);
    sViewsWithIds.put(R.id.txt_agb, 15);
    sViewsWithIds.put(R.id.btn_register_start, 16);
  }

  // dirty flag
  private long mDirtyFlags = -1L;

  public FragmentRegister1BindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size 17 must equal one root slot plus the sixteen ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private FragmentRegister1BindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Casts follow the parent's parameter order, not slot order. For example, rb_register_herr
    // sits in slot 3, yet rbRegisterHerr is the fourteenth argument, after rbRegisterFrau from
    // slot 4.
    super(bindingComponent, root, 0
        , (TextView) bindings[9]
        , (LinearLayout) bindings[0]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[14]
        , (Button) bindings[10]
        , (Button) bindings[16]
        , (CheckBox) bindings[13]
        , (EditText) bindings[8]
        , (EditText) bindings[6]
        , (EditText) bindings[5]
        , (View) bindings[2]
        , (TextView) bindings[11]
        , (RadioButton) bindings[4]
        , (RadioButton) bindings[3]
        , (ScrollView) bindings[1]
        , (LinearLayout) bindings[12]
        , (TextView) bindings[15]
    );
    // Clears the root's tag after mapping; here borderFragment is the same view as root.
    this.borderFragment.setTag(null);
    setRootTag(root);
    // Starts with a full rebind pending, so hasPendingBindings reports true until executeBindings
    // runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 marks a full rebind as pending. The lock on this keeps the flag consistent between
      // this write and the read in hasPendingBindings.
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
