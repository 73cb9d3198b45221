/*
 * Concrete drawer adapter that fills the icons and defaults arrays once the base constructor has
 * built the labels. It chooses the set that includes fax when the mail_de flag is set, so that
 * each icon lines up with the label at the same index in initData.
 */
package de.pelraro.android.mailapp.navigation;

import android.content.res.Resources;

import de.pelraro.android.mailapp.MainActivity;
import de.pelraro.android.mailapp.R;

public class NavigationDrawerAdapter extends AbstractNavigationAdapter {
    public NavigationDrawerAdapter(MainActivity activity, NavigationViewModel nav, int listLayoutId, Resources.Theme theme) {
        super(activity, nav, listLayoutId, theme);

        // This is the same flag initData uses to decide whether to add the fax label, which keeps
        // the label and icon positions aligned.
        if (activity.getResources().getBoolean(R.bool.mail_de)) {
            // There are 13 theme attributes, one for each of the 13 labels: index 3 is fax and
            // index 9 is PIN protection.
            icons = new int[] {
                    R.attr.icon_messages,
                    R.attr.icon_new_mail,
                    R.attr.icon_new_sms,
                    R.attr.icon_new_fax,
                    R.attr.icon_new_postcard,
                    R.attr.icon_addressbook,
                    R.attr.icon_calendar,
                    R.attr.icon_onlinespeicher,
                    R.attr.icon_themes,
                    R.attr.icon_pin_protection,
                    R.attr.icon_balance,
                    R.attr.icon_settings,
                    R.attr.icon_info
            };

            // This array has 14 entries; the trailing ic_logout_default has no matching label
            // among the 13 that initData builds.
            defaults = new int[] {
                    R.drawable.ic_messages_default,
                    R.drawable.ic_new_mail_default,
                    R.drawable.ic_new_sms_default,
                    R.drawable.ic_new_fax_default,
                    R.drawable.ic_new_postcard_default,
                    R.drawable.ic_addressbook_default,
                    R.drawable.ic_calendar_default,
                    R.drawable.ic_onlinespeicher_default,
                    R.drawable.ic_themes_default,
                    R.drawable.ic_pin_protection,
                    R.drawable.ic_balance_default,
                    R.drawable.ic_settings_default,
                    R.drawable.ic_info_default,
                    R.drawable.ic_logout_default
            };
        } else {
            // There are 12 attributes without fax, so index 3 is the postcard icon, matching the
            // postcard label's position when fax is left out.
            icons = new int[] {
                    R.attr.icon_messages,
                    R.attr.icon_new_mail,
                    R.attr.icon_new_sms,
                    R.attr.icon_new_postcard,
                    R.attr.icon_addressbook,
                    R.attr.icon_calendar,
                    R.attr.icon_onlinespeicher,
                    R.attr.icon_themes,
                    R.attr.icon_pin_protection,
                    R.attr.icon_balance,
                    R.attr.icon_settings,
                    R.attr.icon_info
            };

            // This array has 13 entries for 12 labels; as in the fax set, ic_logout_default is the
            // extra trailing entry.
            defaults = new int[] {
                    R.drawable.ic_messages_default,
                    R.drawable.ic_new_mail_default,
                    R.drawable.ic_new_sms_default,
                    R.drawable.ic_new_postcard_default,
                    R.drawable.ic_addressbook_default,
                    R.drawable.ic_calendar_default,
                    R.drawable.ic_onlinespeicher_default,
                    R.drawable.ic_themes_default,
                    R.drawable.ic_pin_protection,
                    R.drawable.ic_balance_default,
                    R.drawable.ic_settings_default,
                    R.drawable.ic_info_default,
                    R.drawable.ic_logout_default
            };
        }
    }
}
