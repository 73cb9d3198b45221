/*
 * Holds the views of the theme picker and a nullable ColorWorldViewModel that drives them. The
 * abstract setVm is implemented by the concrete subclass, which stores the model in mVm and
 * schedules a rebind, while getVm reads mVm back. inflate and bind create or wrap
 * R.layout.fragment_color_world with the library's default component. Unlike the other bindings
 * here, this one offers no single-argument inflate.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.settings.ColorWorldViewModel;

/**
 * Binding for R.layout.fragment_color_world: the theme picker. A tap on a theme's name selects it
 * in vm; the lock shows while vm.showLockImages is set and the selected theme is not free.
 */
public abstract class FragmentColorWorldBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;
  @NonNull
  public final TextView btnSave;
  @NonNull
  public final ImageView ivColorworldBackground;
  @NonNull
  public final ImageView ivLock;
  @NonNull
  public final RecyclerView mailList;
  @NonNull
  public final TextView styleDark;
  @NonNull
  public final TextView styleDefault;
  @NonNull
  public final TextView styleGreen;
  @NonNull
  public final TextView styleRed;
  @NonNull
  public final LinearLayout toolbar;

  /**
   * mVm is null until setVm is called. The subclass ignores theme clicks while it is null and then
   * shows no lock.
   */
  @Nullable
  protected ColorWorldViewModel mVm;

  protected FragmentColorWorldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, TextView btnSave, ImageView ivColorworldBackground, ImageView ivLock,
      RecyclerView mailList, TextView styleDark, TextView styleDefault, TextView styleGreen,
      TextView styleRed, LinearLayout toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.ivColorworldBackground = ivColorworldBackground;
    this.ivLock = ivLock;
    this.mailList = mailList;
    this.styleDark = styleDark;
    this.styleDefault = styleDefault;
    this.styleGreen = styleGreen;
    this.styleRed = styleRed;
    this.toolbar = toolbar;
  }

  /**
   * Implementations must store the model in mVm and mark the binding dirty, so that the next pass
   * reads the new model.
   */
  public abstract void setVm(@Nullable ColorWorldViewModel vm);

  @Nullable
  public ColorWorldViewModel getVm() {
    // Returns the same reference that setVm last stored, or null if setVm was never called.
    return mVm;
  }

  @NonNull
  public static FragmentColorWorldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // R.layout.fragment_color_world must be a data binding layout for the library to return this
    // type.
    return ViewDataBinding.<FragmentColorWorldBinding>inflateInternal(inflater, R.layout.fragment_color_world, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentColorWorldBinding bind(@NonNull View view) {
    return (FragmentColorWorldBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_color_world);
  }
}
