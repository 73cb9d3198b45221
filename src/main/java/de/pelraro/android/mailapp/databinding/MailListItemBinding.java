/*
 * Declares the fields a mail list row exposes: the swipe container, the text views and status
 * icons of the mail, the more and delete buttons, and a checkbox, a progress bar and a separator.
 * The two variables, the row's MailObject and the list's MailListViewModel, sit in protected
 * fields that subclasses fill through the abstract setters. The getters return whatever is stored
 * there, which is null until then. The static inflate and bind methods choose mail_list_item and
 * the default binding component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.daimajia.swipe.SwipeLayout;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.mail.MailObject;
import de.pelraro.android.mailapp.maillist.MailListViewModel;

/**
 * Binding for R.layout.mail_list_item: one row of the mail list, a swipe layout whose surface shows
 * the mail (or inbox ad) and whose bottom view holds the "more" and delete buttons. The adapter
 * sets the views; mail and vm are the row's mail and the list's view model.
 */
public abstract class MailListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomWraper;
  /**
   * btnDelete and btnMore are ImageViews, so taps reach them only through listeners set on these
   * references.
   */
  @NonNull
  public final ImageView btnDelete;
  @NonNull
  public final ImageView btnMore;
  /**
   * imageView2 is held like the other icons; nothing in this class sets it.
   */
  @NonNull
  public final ImageView imageView2;
  /**
   * The progress bar and checkbox are plain references; showing or checking them is left to the
   * code that owns the row.
   */
  @NonNull
  public final ProgressBar listItemProgressBar;
  @NonNull
  public final CheckBox mailItemCheckbox;
  @NonNull
  public final TextView mailListItemBetreff;
  /**
   * This class writes none of the text views; their content comes from the caller or from a
   * subclass's binding pass.
   */
  @NonNull
  public final TextView mailListItemDatum;
  /**
   * Each status icon (attachment, forwarded, inbox ad, replied, star) is a separate ImageView, so
   * each can be shown or hidden on its own.
   */
  @NonNull
  public final ImageView mailListItemIvAttachment;
  @NonNull
  public final ImageView mailListItemIvForwarded;
  @NonNull
  public final ImageView mailListItemIvInboxAd;
  @NonNull
  public final ImageView mailListItemIvReplied;
  @NonNull
  public final ImageView mailListItemIvStar;
  @NonNull
  public final TextView mailListItemTitle;
  @NonNull
  public final TextView mailListItemVorschau;
  @NonNull
  public final View separator;
  /**
   * Typed as SwipeLayout rather than a plain container, so callers can use its swipe methods
   * without a cast.
   */
  @NonNull
  public final SwipeLayout swipe;

  /**
   * Stays null until a subclass's setMail stores a value.
   */
  @Nullable
  protected MailObject mMail;

  /**
   * Null until set, so any code reading it must handle null.
   */
  @Nullable
  protected MailListViewModel mVm;

  /**
   * The base keeps _localFieldCount observable slots; each view is stored as passed.
   */
  protected MailListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomWraper, ImageView btnDelete, ImageView btnMore, ImageView imageView2, ProgressBar listItemProgressBar, CheckBox mailItemCheckbox, TextView mailListItemBetreff, TextView mailListItemDatum, ImageView mailListItemIvAttachment, ImageView mailListItemIvForwarded, ImageView mailListItemIvInboxAd, ImageView mailListItemIvReplied, ImageView mailListItemIvStar, TextView mailListItemTitle, TextView mailListItemVorschau, View separator, SwipeLayout swipe) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomWraper = bottomWraper;
    this.btnDelete = btnDelete;
    this.btnMore = btnMore;
    this.imageView2 = imageView2;
    this.listItemProgressBar = listItemProgressBar;
    this.mailItemCheckbox = mailItemCheckbox;
    this.mailListItemBetreff = mailListItemBetreff;
    this.mailListItemDatum = mailListItemDatum;
    this.mailListItemIvAttachment = mailListItemIvAttachment;
    this.mailListItemIvForwarded = mailListItemIvForwarded;
    this.mailListItemIvInboxAd = mailListItemIvInboxAd;
    this.mailListItemIvReplied = mailListItemIvReplied;
    this.mailListItemIvStar = mailListItemIvStar;
    this.mailListItemTitle = mailListItemTitle;
    this.mailListItemVorschau = mailListItemVorschau;
    this.separator = separator;
    this.swipe = swipe;
  }

  /**
   * Implemented by the subclass; getMail only returns mMail, so it reflects a setMail call only if
   * the subclass stored the value there.
   */
  public abstract void setMail(@Nullable MailObject mail);

  @Nullable
  public MailObject getMail() {
    return mMail;
  }

  /**
   * Same contract as setMail, for the view model held in mVm.
   */
  public abstract void setVm(@Nullable MailListViewModel vm);

  @Nullable
  public MailListViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static MailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<MailListItemBinding>inflateInternal(inflater, R.layout.mail_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MailListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout parameters from a container; the three-argument form
    // takes them from the list.
    return inflate(inflater, null, false);
  }

  public static MailListItemBinding bind(@NonNull View view) {
    // The view must be the root of a mail_list_item layout.
    return (MailListItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.mail_list_item);
  }
}
