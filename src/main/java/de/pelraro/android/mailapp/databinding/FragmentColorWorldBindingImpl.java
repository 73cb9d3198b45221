/*
 * Binds the theme picker to a ColorWorldViewModel. mapBindings fills eleven slots: the root in
 * slot 0, the four theme names and the lock image in slots 1 to 5, and the toolbar, buttons,
 * background and list in slots 6 to 10. The constructor sets click listeners on the theme names,
 * which forward to vm.onStyleClicked through select. setVm stores the model and sets the 0x4 flag.
 * executeBindings reads the model's style-name and lock observables, registers them as local
 * fields 0 and 1 so that later changes reach onFieldChange, and recomputes the lock image's
 * visibility.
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
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.settings.ColorWorldViewModel;
import de.pelraro.android.mailapp.settings.ThemeManager;

public class FragmentColorWorldBindingImpl extends FragmentColorWorldBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 1-5 are the views tagged binding_1..5; the others are found by id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 6);
    sViewsWithIds.put(R.id.btn_cancel, 7);
    sViewsWithIds.put(R.id.btn_save, 8);
    sViewsWithIds.put(R.id.iv_colorworld_background, 9);
    sViewsWithIds.put(R.id.mail_list, 10);
  }

  @NonNull
  private final LinearLayout mboundView0;

  // Flags: 0x1 currentStyleName, 0x2 showLockImages, 0x4 vm, 0x8 everything.
  private long mDirtyFlags = -1L;

  public FragmentColorWorldBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count 11 is slot 0 plus ten views, matching the highest id slot, 10.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private FragmentColorWorldBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the local field count, covering the two observables registered in executeBindings. The
    // bindings indexes put styleDefault in slot 1, styleDark in 2, styleGreen in 3, styleRed in 4
    // and ivLock in 5, while slots 6 to 10 come from the id table.
    super(bindingComponent, root, 2
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (ImageView) bindings[9]
        , (ImageView) bindings[5]
        , (RecyclerView) bindings[10]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (LinearLayout) bindings[6]
    );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // The binding tags on the bound views are cleared once those views have been resolved.
    this.ivLock.setTag(null);
    this.styleDark.setTag(null);
    this.styleDefault.setTag(null);
    this.styleGreen.setTag(null);
    this.styleRed.setTag(null);
    // android:onClick="@{() -> vm.onStyleClicked(...)}" on each theme's name.
    this.styleDefault.setOnClickListener(v -> select(ThemeManager.DEFAULT));
    // Each listener passes a fixed style name. The default theme uses the ThemeManager.DEFAULT
    // constant instead of a literal.
    this.styleDark.setOnClickListener(v -> select("style_dark"));
    this.styleGreen.setOnClickListener(v -> select("style_green"));
    this.styleRed.setOnClickListener(v -> select("style_red"));
    setRootTag(root);
    invalidateAll();
  }

  private void select(String styleName) {
    // A click that arrives before setVm, or after setVm(null), is dropped.
    if (mVm != null) {
      mVm.onStyleClicked(styleName);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x8 is the catch-all bit. executeBindings tests no individual bit and recomputes
      // everything on every pass.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.vm == variableId) {
      // An unchecked cast: a value that is not a ColorWorldViewModel throws a ClassCastException
      // here.
      setVm((ColorWorldViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVm(@Nullable ColorWorldViewModel Vm) {
    this.mVm = Vm;
    synchronized (this) {
      // The 0x4 bit marks the model as changed. notifyPropertyChanged(BR.vm) informs listeners on
      // this binding, and requestRebind schedules executeBindings.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Observable fields report a value change with the BR._all id. Any other id is answered with
    // false, which tells the library that no rebind is needed.
    if (fieldId != BR._all) {
      return false;
    }
    synchronized (this) {
      // Shifting by the local field id turns registration 0 into bit 0x1 and registration 1 into
      // bit 0x2. The registration ids must stay 0 and 1 to keep clear of the 0x4 and 0x8 bits.
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flags are cleared before the model is read, so a change that arrives during this pass
      // marks the binding dirty again.
      mDirtyFlags = 0;
    }
    ColorWorldViewModel vm = mVm;
    // With a null vm, both observables are null, and the lock ends up hidden.
    ObservableField<String> styleName = vm == null ? null : vm.getCurrentStyleName();
    ObservableBoolean showLock = vm == null ? null : vm.getShowLockImages();
    // updateRegistration stops listening to the observable previously held at that id and starts
    // listening to the new one. Passing null only unregisters, so a replaced model no longer
    // drives the view.
    updateRegistration(0, styleName);
    updateRegistration(1, showLock);
    // android:visibility="@{vm.showLockImages && !ThemeManager.isFreeTheme(vm.currentStyleName) ? View.VISIBLE : View.GONE}"
    boolean locked = showLock != null && showLock.get()
        && !ThemeManager.isFreeTheme(styleName == null ? null : styleName.get());
    // With showLockImages true and the style "style_red", the image is VISIBLE exactly when
    // ThemeManager.isFreeTheme("style_red") is false. A null or false lock flag gives GONE without
    // calling isFreeTheme. A null style field passes null to isFreeTheme.
    ivLock.setVisibility(locked ? View.VISIBLE : View.GONE);
  }
}
