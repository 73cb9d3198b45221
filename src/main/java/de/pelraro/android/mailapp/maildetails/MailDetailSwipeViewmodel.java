/*
 * Holds the state that the mail detail pager shares with its pages: the global uid of the mail now
 * shown, published as LiveData, a flag for whether swiping is allowed, and an action for showing
 * toast text.
 */
package de.pelraro.android.mailapp.maildetails;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.pelraro.android.mailapp.interfaces.Consumer;

public class MailDetailSwipeViewmodel extends AndroidViewModel {

    private final MutableLiveData<String> currentGlobalUid = new MutableLiveData<>();
    /**
     * Swiping is allowed until a caller turns it off.
     */
    private       boolean                 swipeEnabled     = true;
    Consumer<String> makeToastAction;

    public MailDetailSwipeViewmodel(
            @NonNull
                    Application application
                                    ) {
        super(application);
    }

    boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    void setCurrentGlobalUid(String value) {
        // Setting the same uid again sends observers nothing, and value must not be null. setValue
        // must run on the main thread.
        if (! value.equals(currentGlobalUid.getValue())) {
            currentGlobalUid.setValue(value);
        }
    }

    public LiveData<String> getCurrentGlobalUid() {
        return currentGlobalUid;
    }

}
