/*
 * Shows the registration info list built by InfoListRegistrationAdapter and reacts to taps on it.
 * Position 0 opens a chooser for an email to the support address, position 6 does nothing, and
 * each other position adds an InfoWebViewFragment for that position over registration_container
 * with a back-stack entry. The options menu is emptied and the list gets a white background and
 * thin gray dividers once its view exists.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import de.pelraro.android.mailapp.MainActivity;
import de.pelraro.android.mailapp.MainViewModel;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.settings.InfoWebViewFragment;

public class InfoRegistrationFragment extends ListFragment {

    public static InfoRegistrationFragment newInstance() {
        return new InfoRegistrationFragment();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that other components added, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment at all.
        setHasOptionsMenu(true);
        Activity activity = getActivity();
        // The title is only set when hosted by MainActivity; it is entry 12 of navigation_items.
        if (activity instanceof MainActivity && activity != null) {
            activity.setTitle(getResources().getStringArray(R.array.navigation_items)[12]);
        }
        // The adapter needs an Activity context, since its getView casts it to get an inflater.
        InfoListRegistrationAdapter adapter = new InfoListRegistrationAdapter(activity);
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs in onViewCreated because getListView needs the fragment's view to exist.
        getListView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        getListView().setDivider(new ColorDrawable(Color.GRAY));
        // 0.4 dp is converted to pixels and truncated, so at density 3.0 it becomes 1.2 and then 1
        // pixel.
        getListView().setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.4f, this.getResources().getDisplayMetrics()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (position == 0) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{MailApp.get(R.string.support)});
            // Subject and body are set empty, so the mail app opens with only the recipient
            // filled.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            try {
                // The pause flag is set before the external app is started.
                MainViewModel.setPinProtectionPaused(true);
                startActivity(Intent.createChooser(emailIntent, MailApp.get(R.string.info_send_mail)));
            } catch (ActivityNotFoundException ex) {
                // When no app can take the intent, the error is only logged and the user sees
                // nothing.
                ex.printStackTrace();
            }
            return;
        } else if (position == 6) {
            // Taps on this row are ignored.
            return;
        }

        InfoWebViewFragment f = InfoWebViewFragment.newInstance(position);
        // add keeps this list underneath, and the back-stack entry lets popping the stack remove
        // the web view again.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.registration_container, f, "infoWebView").addToBackStack(null).commit();
    }
}
