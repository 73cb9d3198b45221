/*
 * Hosts the registration steps as fragments in registration_container. onCreate adds
 * AdressdatenFragment only when no fragment with its tag exists, since after recreation the
 * fragment manager restores it. Back looks the steps up by tag from the deepest one down, pops the
 * back stack and shows the step before it. When no step past the address form exists, Back closes
 * the activity.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.pelraro.android.mailapp.R;

public class RegistrationActivity  extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // After recreation the restored fragment is already present, and adding it again would put
        // a second copy in the container.
        if(!isAdressDatenFragmentRetained()){
            showAdressDatenFragment();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm        = getSupportFragmentManager();
        // "regInfo" is a literal tag, while the step fragments are found by their class names, the
        // tags they were added with.
        Fragment regInfo          = fm.findFragmentByTag("regInfo");
        Fragment adressDaten      = fm.findFragmentByTag(AdressdatenFragment.class.getName());
        Fragment password         = fm.findFragmentByTag(PasswordChoiceFragment.class.getName());
        Fragment smsAuth1         = fm.findFragmentByTag(SMSAuth1Fragment.class.getName());
        Fragment smsAuth2         = fm.findFragmentByTag(SMSAuth2Fragment.class.getName());
        // Order matters: with both SMSAuth1 and SMSAuth2 present, the deeper SMSAuth2 is matched,
        // so Back goes to SMSAuth1.
        if(regInfo != null){
            fm.popBackStack();
            // show makes the previous step visible again in case it had been hidden.
            fm.beginTransaction().show(adressDaten).commit();
        }else if (smsAuth2 != null){
            fm.popBackStack();
            fm.beginTransaction().show(smsAuth1).commit();
        }else if (smsAuth1 != null) {
            fm.popBackStack();
            fm.beginTransaction().show(password).commit();
        }else if (password != null){
            fm.popBackStack();
            fm.beginTransaction().show(adressDaten).commit();
        }else{
            // Only the address step or nothing is left, so Back leaves the registration.
            finish();
        }
    }

    private boolean isAdressDatenFragmentRetained(){
        FragmentManager manager = getSupportFragmentManager();
        AdressdatenFragment adf = (AdressdatenFragment) manager.findFragmentByTag(AdressdatenFragment.class.getName());
        return adf != null;
    }

    private void showAdressDatenFragment(){
        FragmentManager manager =  getSupportFragmentManager();
        Fragment fragment       =  AdressdatenFragment.newInstance();
        String tag              =  fragment.getClass().getName();
        // Added without a back-stack entry, so popBackStack never removes this first step.
        manager.beginTransaction().add(R.id.registration_container, fragment, tag).commit();
    }
}
