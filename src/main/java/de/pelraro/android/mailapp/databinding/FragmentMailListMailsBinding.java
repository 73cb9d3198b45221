/*
 * Holds typed references to the nine views of the mail list layout: the RecyclerView, its swipe
 * refresh container, a background image, a separator and the text and layout views placed around
 * the list. Callers obtain an instance through inflate or bind. Both go through the data binding
 * library with the default component and receive the matching Impl, which sets every field once in
 * its constructor. Because the fields are final and non-null, code using the binding can reach
 * each view without its own lookups.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_mail_list_mails: the mail list of a folder or a search, its refresh
 * line, the hints for an empty list or search and the empty-trash button.
 */
public abstract class FragmentMailListMailsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView background;
  @NonNull
  public final LinearLayout emptyTrashLayout;
  @NonNull
  public final RecyclerView mailList;
  @NonNull
  public final View refreshSeperator;
  @NonNull
  public final SwipeRefreshLayout swipeMailListRefresh;
  @NonNull
  public final TextView tvDate;
  @NonNull
  public final TextView tvGlobalSearch;
  @NonNull
  public final TextView tvNoMails;
  @NonNull
  public final TextView tvNoMailsGlobalSearch;

  /**
   * Each argument is stored unchanged in the field of the same name. The fields are final, so
   * views cannot be swapped after construction.
   */
  protected FragmentMailListMailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView background, LinearLayout emptyTrashLayout, RecyclerView mailList, View refreshSeperator, SwipeRefreshLayout swipeMailListRefresh, TextView tvDate, TextView tvGlobalSearch, TextView tvNoMails, TextView tvNoMailsGlobalSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.emptyTrashLayout = emptyTrashLayout;
    this.mailList = mailList;
    this.refreshSeperator = refreshSeperator;
    this.swipeMailListRefresh = swipeMailListRefresh;
    this.tvDate = tvDate;
    this.tvGlobalSearch = tvGlobalSearch;
    this.tvNoMails = tvNoMails;
    this.tvNoMailsGlobalSearch = tvNoMailsGlobalSearch;
  }

  @NonNull
  public static FragmentMailListMailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_mail_list_mails and returns its binding. With attachToRoot false, root
    // only supplies layout parameters and the view is not added to it.
    return ViewDataBinding.<FragmentMailListMailsBinding>inflateInternal(inflater, R.layout.fragment_mail_list_mails, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMailListMailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout parameters declared on the root of the layout do not apply until
    // the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  public static FragmentMailListMailsBinding bind(@NonNull View view) {
    // The view has to be the root of a tree inflated from fragment_mail_list_mails; otherwise the
    // library cannot return a binding of this type.
    return (FragmentMailListMailsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_mail_list_mails);
  }
}
