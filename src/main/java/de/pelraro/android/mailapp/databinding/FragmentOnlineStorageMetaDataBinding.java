/*
 * Holds typed references to the four views of the storage file details layout: a background image,
 * and a preview image with its frame layout and progress bar. Callers get an instance from inflate
 * or bind, which use the library's default component and return the Impl subclass. That class
 * assigns these final fields once, so each view reference stays fixed for the binding's life.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/** Binding for R.layout.fragment_online_storage_meta_data: the details screen of a storage file with its preview. */
public abstract class FragmentOnlineStorageMetaDataBinding extends ViewDataBinding {
  @NonNull
  public final ImageView background;
  @NonNull
  public final ImageView onlineStoragePreview;
  @NonNull
  public final FrameLayout onlineStoragePreviewLayout;
  @NonNull
  public final ProgressBar onlineStoragePreviewProgress;

  /**
   * Arguments are stored as given. In the Impl, the preview and its frame layout come from
   * different slots.
   */
  protected FragmentOnlineStorageMetaDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView background, ImageView onlineStoragePreview, FrameLayout onlineStoragePreviewLayout, ProgressBar onlineStoragePreviewProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.onlineStoragePreview = onlineStoragePreview;
    this.onlineStoragePreviewLayout = onlineStoragePreviewLayout;
    this.onlineStoragePreviewProgress = onlineStoragePreviewProgress;
  }

  @NonNull
  public static FragmentOnlineStorageMetaDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_online_storage_meta_data and returns its binding. With attachToRoot false,
    // the view is not added to root.
    return ViewDataBinding.<FragmentOnlineStorageMetaDataBinding>inflateInternal(inflater, R.layout.fragment_online_storage_meta_data, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentOnlineStorageMetaDataBinding bind(@NonNull View view) {
    // The view has to be the root of a tree inflated from this layout; the cast relies on the
    // library returning its binding.
    return (FragmentOnlineStorageMetaDataBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_online_storage_meta_data);
  }
}
