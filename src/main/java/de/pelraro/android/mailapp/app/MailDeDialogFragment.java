package de.pelraro.android.mailapp.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import de.pelraro.android.mailapp.MainActivity;
import de.pelraro.android.mailapp.MainViewModel;

/**
 * Base of the app's dialogs and of screens that can also be shown as one. Newer dialogs give their
 * view through createBinding() and use the one-argument onViewCreated; older ones inflate their
 * own view.
 */
public class MailDeDialogFragment<B extends ViewBinding> extends DialogFragment {

    protected MainViewModel mvm;
    protected B binding;

    public MainViewModel getMvm() {
        return mvm;
    }

    public B getBinding() {
        return binding;
    }

    /** Newer dialogs return their binding here; older ones keep null and inflate their own view. */
    @Nullable
    protected B createBinding() {
        return null;
    }

    public void onViewCreated(@Nullable Bundle savedInstanceState) {
    }

    /** What back does while this is shown as a dialog: close it. */
    public void handleOnBackPressed() {
        dismiss();
    }

    @Nullable
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            mvm = ((MainActivity) getActivity()).mvm;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = createBinding();
        return binding != null ? binding.getRoot() : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog instanceof ComponentDialog) {
            ((ComponentDialog) dialog).getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    MailDeDialogFragment.this.handleOnBackPressed();
                }
            });
        }
        return dialog;
    }
}
