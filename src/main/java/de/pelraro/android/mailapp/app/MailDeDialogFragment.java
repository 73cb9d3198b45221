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
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;


import de.pelraro.android.mailapp.MainActivity;
import de.pelraro.android.mailapp.MainViewModel;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.compose.NewMailViewModel;
import de.pelraro.android.mailapp.interfaces.Consumer;
import de.pelraro.android.mailapp.maillist.MailListViewModel;
import de.pelraro.android.mailapp.navigation.NavigationViewModel;

/**
 * Base of the app's dialogs and of screens that can also be shown as one. Newer dialogs give their
 * view through createBinding() and use the one-argument onViewCreated; older ones inflate their
 * own view.
 */
public class MailDeDialogFragment<B extends ViewBinding> extends DialogFragment {

    protected MainViewModel mvm;
    protected B binding;
    /** The activity-scoped navigator of the older screens. */
    protected NavigationViewModel nav;
    /** The activity-scoped mail list state, shared with the mail list (e.g. its search). */
    protected MailListViewModel listVm;
    /** The activity-scoped mail being written (the new-mail screen's state). */
    protected NewMailViewModel mailVm;

    public MainViewModel getMvm() {
        return mvm;
    }

    public NavigationViewModel getNav() {
        return nav;
    }

    public NewMailViewModel getMailVm() {
        return mailVm;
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

    /** See MailDeFragment.updateAccountMe. */
    public void updateAccountMe(FragmentActivity activity, Account account, boolean countAppStart, Consumer<Account> done) {
        MailDeFragmentKt.updateAccountMe(mvm, activity, account, countAppStart, done);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            mvm = ((MainActivity) getActivity()).mvm;
        }
        nav = new ViewModelProvider(requireActivity()).get(NavigationViewModel.class);
        listVm = new ViewModelProvider(requireActivity()).get(MailListViewModel.class);
        mailVm = new ViewModelProvider(requireActivity()).get(NewMailViewModel.class);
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
