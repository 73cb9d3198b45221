package de.pelraro.android.mailapp.compose;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/** State of the new-fax screen: the recipients, shared with its recipient field. */
public class NewFaxViewModel extends ViewModel {
    public final List<ContactBubble> receivers = new ArrayList<>();
}
