/*
 * Holds typed references to ten views of the fragment_mail_list layout, plus a bindable
 * MailListViewModel. The view model is read through getVm and written only through the abstract
 * setVm, which the subclass implements so that setting it also schedules a rebind. As in the other
 * bindings, the inflate overloads without a component supply DataBindingUtil's default component.
 * Those overloads call ViewDataBinding.inflateInternal with the fragment_mail_list layout id, and
 * bind goes through ViewDataBinding.bind with the same id. View fields are final and set once by
 * the constructor from the views the subclass located.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.maillist.MailListViewModel;
import de.pelraro.android.mailapp.utilities.SwipeRefreshLayout;

public abstract class FragmentMailListBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnEmptyTrash;

  @NonNull
  public final TextView delete;

  /**
   * Container holding the edit actions such as delete.
   */
  @NonNull
  public final ConstraintLayout editMailsLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView mark;

  @NonNull
  public final TextView move;

  @NonNull
  public final SearchView searchView;

  /**
   * Typed as the app's own SwipeRefreshLayout class from the utilities package, not the AndroidX
   * widget.
   */
  @NonNull
  public final SwipeRefreshLayout swipeListRefresh;

  @NonNull
  public final TextView tvNoMails;

  @NonNull
  public final TextView tvRefreshDate;

  /**
   * Current view model; it stays null until setVm is called. It is protected so the subclass can
   * read it when evaluating bindings.
   */
  @Bindable
  protected MailListViewModel mVm;

  /**
   * The view arguments must follow this parameter order. _localFieldCount is the number of
   * observable fields the subclass registers; the mail-list subclass passes 2.
   */
  protected FragmentMailListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnEmptyTrash, TextView delete, ConstraintLayout editMailsLayout,
      RecyclerView list, TextView mark, TextView move, SearchView searchView,
      SwipeRefreshLayout swipeListRefresh, TextView tvNoMails, TextView tvRefreshDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEmptyTrash = btnEmptyTrash;
    this.delete = delete;
    this.editMailsLayout = editMailsLayout;
    this.list = list;
    this.mark = mark;
    this.move = move;
    this.searchView = searchView;
    this.swipeListRefresh = swipeListRefresh;
    this.tvNoMails = tvNoMails;
    this.tvRefreshDate = tvRefreshDate;
  }

  /**
   * Implementations must store the model and trigger re-evaluation of the expressions that depend
   * on it.
   */
  public abstract void setVm(@Nullable MailListViewModel vm);

  @Nullable
  public MailListViewModel getVm() {
    // Returns whatever setVm last stored, which may be null.
    return mVm;
  }

  @NonNull
  public static FragmentMailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component before delegating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_mail_list, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentMailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot follow LayoutInflater rules: root supplies layout parameters and is
    // the parent only when attachToRoot is true.
    return ViewDataBinding.<FragmentMailListBinding>inflateInternal(inflater, R.layout.fragment_mail_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMailListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_mail_list, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentMailListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view is not attached to any container.
    return ViewDataBinding.<FragmentMailListBinding>inflateInternal(inflater, R.layout.fragment_mail_list, null, false, component);
  }

  public static FragmentMailListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentMailListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being the root of a fragment_mail_list layout.
    return (FragmentMailListBinding)bind(component, view, R.layout.fragment_mail_list);
  }
}
