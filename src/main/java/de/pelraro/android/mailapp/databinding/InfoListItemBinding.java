/*
 * Gives callers direct fields for an info row's icon and its two text views. inflate and bind fix
 * the layout to info_list_item and use the default component; the subclass supplies the
 * references, and callers fill them for each row.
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

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.info_list_item: one row of the info list.
 */
public abstract class InfoListItemBinding extends ViewDataBinding {
  /**
   * Only the references are held; the caller sets the image and the texts for each row.
   */
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final TextView textView;
  /**
   * tvVersion is a separate view from textView, so the row's two texts can be set independently.
   */
  @NonNull
  public final TextView tvVersion;

  protected InfoListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, TextView textView, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.textView = textView;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public static InfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the list's parent with attachToRoot false lets the row take layout parameters from
    // that parent while the caller attaches it.
    return ViewDataBinding.<InfoListItemBinding>inflateInternal(inflater, R.layout.info_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InfoListItemBinding bind(@NonNull View view) {
    // The view must be the root of an info_list_item layout.
    return (InfoListItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.info_list_item);
  }
}
