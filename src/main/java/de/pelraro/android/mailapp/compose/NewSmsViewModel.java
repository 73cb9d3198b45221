package de.pelraro.android.mailapp.compose;

import androidx.lifecycle.ViewModel;

import java.util.List;

import de.pelraro.android.mailapp.interfaces.Action;

/** State of the new-SMS screen: the recipients (bound to the recipient field of its layout). */
public class NewSmsViewModel extends ViewModel {
    /** Run after every change of receivers. */
    public Action onReceiversChangedAction;

    public final List<ContactBubble> receivers = new ObservedList<>(() -> {
        if (onReceiversChangedAction != null) {
            onReceiversChangedAction.run();
        }
    });
}
