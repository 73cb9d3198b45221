/*
 * Holds typed references to the five views of the folder list layout and creates or attaches the
 * binding for it. The two inflate methods and bind all go through the data binding library with
 * the default component. The library returns the matching Impl subclass, which assigns these final
 * fields once in its constructor; they never change afterwards.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_mail_list_folders: the folder list with its refresh line.
 */
public abstract class FragmentMailListFoldersBinding extends ViewDataBinding {
  @NonNull
  public final ImageView background;
  @NonNull
  public final ListView folderList;
  @NonNull
  public final View refreshSeperator;
  @NonNull
  public final SwipeRefreshLayout swipeFolderListRefresh;
  @NonNull
  public final TextView tvDate;

  /**
   * Receives views that have already been found in the inflated tree. _localFieldCount is the
   * number of observed fields the subclass tracks.
   */
  protected FragmentMailListFoldersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView background, ListView folderList, View refreshSeperator, SwipeRefreshLayout swipeFolderListRefresh, TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.folderList = folderList;
    this.refreshSeperator = refreshSeperator;
    this.swipeFolderListRefresh = swipeFolderListRefresh;
    this.tvDate = tvDate;
  }

  @NonNull
  public static FragmentMailListFoldersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the layout and returns its binding. With attachToRoot false, root only supplies
    // layout parameters and the new view is not added to it.
    return ViewDataBinding.<FragmentMailListFoldersBinding>inflateInternal(inflater, R.layout.fragment_mail_list_folders, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMailListFoldersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view gets no layout parameters from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  public static FragmentMailListFoldersBinding bind(@NonNull View view) {
    // The view must be the root of a tree inflated from fragment_mail_list_folders; the cast
    // relies on the library returning the binding for that layout.
    return (FragmentMailListFoldersBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_mail_list_folders);
  }
}
