/*
 * Holds typed references to the views of the fragment_event_detail layout: twelve TextViews and
 * one plain View. It also offers static factories that either inflate that layout or attach to an
 * already inflated view, and each factory returns a concrete subclass instance. The overloads
 * without a component pass DataBindingUtil's default component to the overloads that take one.
 * Those overloads call ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout id.
 * Every field is final and assigned once in the constructor, which a subclass calls after locating
 * the views. No bindable variables are declared, so callers only read the view fields.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public abstract class FragmentEventDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView deleteEvent;

  @NonNull
  public final TextView eventEnde;

  @NonNull
  public final TextView eventEndeWiederholung;

  @NonNull
  public final TextView eventErinnerung;

  @NonNull
  public final TextView eventKalender;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventNotiz;

  @NonNull
  public final TextView eventReminderTitle;

  @NonNull
  public final TextView eventRepeat;

  @NonNull
  public final TextView eventShowAs;

  @NonNull
  public final TextView eventStart;

  @NonNull
  public final TextView notesTitle;

  /**
   * Typed as a plain View rather than a TextView, so only View methods are available on it.
   */
  @NonNull
  public final View reminderLine;

  /**
   * Each view argument is stored unchanged in the field of the same name, so a subclass must pass
   * them in this exact order. _localFieldCount tells the base class how many observable fields the
   * subclass tracks.
   */
  protected FragmentEventDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView deleteEvent, TextView eventEnde, TextView eventEndeWiederholung,
      TextView eventErinnerung, TextView eventKalender, TextView eventName, TextView eventNotiz,
      TextView eventReminderTitle, TextView eventRepeat, TextView eventShowAs, TextView eventStart,
      TextView notesTitle, View reminderLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteEvent = deleteEvent;
    this.eventEnde = eventEnde;
    this.eventEndeWiederholung = eventEndeWiederholung;
    this.eventErinnerung = eventErinnerung;
    this.eventKalender = eventKalender;
    this.eventName = eventName;
    this.eventNotiz = eventNotiz;
    this.eventReminderTitle = eventReminderTitle;
    this.eventRepeat = eventRepeat;
    this.eventShowAs = eventShowAs;
    this.eventStart = eventStart;
    this.notesTitle = notesTitle;
    this.reminderLine = reminderLine;
  }

  @NonNull
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, so callers never need to supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_event_detail, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater: with attachToRoot false, root only
    // supplies layout parameters and the view is not added to it.
    return ViewDataBinding.<FragmentEventDetailBinding>inflateInternal(inflater, R.layout.fragment_event_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_event_detail, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root's layout parameters are not
    // resolved against any container.
    return ViewDataBinding.<FragmentEventDetailBinding>inflateInternal(inflater, R.layout.fragment_event_detail, null, false, component);
  }

  public static FragmentEventDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentEventDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_event_detail, since the lookup is keyed
    // by that layout id.
    return (FragmentEventDetailBinding)bind(component, view, R.layout.fragment_event_detail);
  }
}
