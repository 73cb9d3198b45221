/*
 * Keeps the login form and a LoginViewModel in step in both directions. A rebind reads four
 * observables from the model and registers for their changes. It then writes the two text fields,
 * the register button's visibility and the login button's enabled state, while text watchers push
 * typed text back into the model. A dirty mask records what changed: onFieldChange and setVm set
 * bits, and executeBindings takes and clears them, updating only the views whose bits are set. The
 * mask is read and written under the instance lock so that a change made on another thread is not
 * lost.
 */
package de.pelraro.android.mailapp.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.login.LoginViewModel;

public class LayoutLoginBindingImpl extends LayoutLoginBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * There is no ID table, so all five views are found through their binding tags and get slots 0
   * to 4.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // Flags: 0x1 loginText, 0x2 passwordText, 0x4 registrationButtonVisible, 0x8 loginButtonEnabled,
  // 0x10 vm, 0x20 everything.
  private long mDirtyFlags = -1L;

  public LayoutLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots, one per bound view including the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private LayoutLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 4 reserves observable slots 0 to 3, matching the four updateRegistration calls and the bits
    // 0x1 to 0x8 of the mask.
    super(bindingComponent, root, 4
        , (Button) bindings[4]
        , (Button) bindings[3]
        , (EditText) bindings[1]
        , (EditText) bindings[2]
        , (LinearLayout) bindings[0]
    );
    // Tags are cleared once mapping has read them.
    this.btnLogin.setTag(null);
    this.btnRegisterStart.setTag(null);
    this.edtLoginEmail.setTag(null);
    this.edtLoginPwd.setTag(null);
    this.loginForm.setTag(null);
    // The inverse direction: what the user types goes into the view model.
    this.edtLoginEmail.addTextChangedListener(new InverseText() {
      @Override
      public void afterTextChanged(Editable s) {
        // The null check keeps typing from failing before setVm; text typed then is not stored,
        // and the rebind that follows setVm overwrites the field with the model's text.
        if (mVm != null) {
          mVm.getLoginText().set(s.toString());
        }
      }
    });
    this.edtLoginPwd.addTextChangedListener(new InverseText() {
      @Override
      public void afterTextChanged(Editable s) {
        if (mVm != null) {
          mVm.getPasswordText().set(s.toString());
        }
      }
    });
    // The click is forwarded with the clicked view; without a model it is dropped.
    this.btnRegisterStart.setOnClickListener(v -> {
      if (mVm != null) {
        mVm.onButtonRegisterClicked(v);
      }
    });
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Base for the two watchers, so each one only has to override afterTextChanged.
   */
  private abstract static class InverseText implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x20 is the everything bit and appears in every mask in executeBindings, so the next pass
      // rewrites all four view properties.
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True between a change and the pass that consumes it; the initial -1L also counts as
      // pending.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false and stores nothing.
    if (BR.vm == variableId) {
      setVm((LoginViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVm(@Nullable LoginViewModel Vm) {
    this.mVm = Vm;
    synchronized (this) {
      // 0x10 is part of every mask below, so a new model refreshes all views even when its
      // observables hold the same values as the old model's.
      mDirtyFlags |= 0x10L;
    }
    // Tells property listeners on this binding that vm changed, before the rebind is scheduled.
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object notification (BR._all), which is how ObservableField and
    // ObservableBoolean report a change, marks the slot dirty; any other field id is ignored.
    if (fieldId != BR._all) {
      return false;
    }
    synchronized (this) {
      // The slot id becomes its flag bit: a change to passwordText, in slot 1, sets 1L << 1 = 0x2.
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Taking and clearing the mask in one locked step keeps any change that arrives during the
      // pass for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LoginViewModel vm = mVm;
    ObservableField<String> loginText = vm == null ? null : vm.getLoginText();
    ObservableField<String> passwordText = vm == null ? null : vm.getPasswordText();
    ObservableBoolean registrationVisible = vm == null ? null : vm.getRegistrationButtonVisible();
    ObservableBoolean loginEnabled = vm == null ? null : vm.getLoginButtonEnabled();
    // Registers this binding on the current observables under slots 0 to 3, so later changes come
    // back through onFieldChange; passing null, as with no model, clears the slot.
    updateRegistration(0, loginText);
    updateRegistration(1, passwordText);
    updateRegistration(2, registrationVisible);
    updateRegistration(3, loginEnabled);

    // Mask 0x31 covers loginText, vm and everything. A password change alone (0x2) gives 0x2 &
    // 0x31 = 0 and leaves the email field untouched.
    if ((dirtyFlags & 0x31L) != 0) {
      setTextIfChanged(edtLoginEmail, loginText == null ? null : loginText.get());
    }
    if ((dirtyFlags & 0x32L) != 0) {
      setTextIfChanged(edtLoginPwd, passwordText == null ? null : passwordText.get());
    }
    if ((dirtyFlags & 0x34L) != 0) {
      // A missing model or observable hides the register button, because null counts as false.
      boolean visible = registrationVisible != null && registrationVisible.get();
      btnRegisterStart.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    if ((dirtyFlags & 0x38L) != 0) {
      // Here null defaults the other way: without a model the login button stays enabled.
      btnLogin.setEnabled(loginEnabled == null || loginEnabled.get());
    }
  }

  /** Leaves the field alone when it already shows the text, so the cursor does not jump. */
  private static void setTextIfChanged(EditText view, String text) {
    // Null model text shows as an empty field instead of keeping the previous contents.
    String value = text == null ? "" : text;
    // Without this check, every rebind would call setText, which fires the watcher, which sets the
    // model text again; comparing first stops that loop on the first pass where the texts match.
    if (!TextUtils.equals(view.getText(), value)) {
      view.setText(value);
    }
  }
}
