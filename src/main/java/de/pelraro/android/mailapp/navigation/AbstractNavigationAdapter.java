/*
 * Supplies the left navigation drawer list. Position 0 is an account header built from the
 * logged-in accounts, with unseen-mail badges and a collapsible account list; positions 1 and up
 * are menu entries whose labels come from initData and whose icons come from the icons or defaults
 * arrays that a subclass fills. notifyDataSetChanged rebuilds the labels before the list redraws,
 * and setTheme and setSelectedIndex both lead there. The expanded flag and the unseen-count maps
 * persist across header rebuilds, so updateUnseenMails can update the badge shown now and also the
 * badge of any later rebuild.
 */
package de.pelraro.android.mailapp.navigation;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pelraro.android.mailapp.MainActivity;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.account.PinRepository;
import de.pelraro.android.mailapp.mailfolder.FolderObject;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.NavigationAccountListBinding;
import de.pelraro.android.mailapp.settings.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractNavigationAdapter extends BaseAdapter {
    private final static String TAG = "AbstractNavigationAdapter";

    /**
     * Also selects the icon source in getIcon: plain drawables for the default item layout, theme
     * attributes otherwise.
     */
    private final int layout_id;
    private final MainActivity activity;
    private final NavigationViewModel nav;
    private final LayoutInflater inflater;
    private List<String> names;
    private Resources.Theme theme;

    /**
     * Kept outside the header view, so the expanded or collapsed choice survives each rebuild of
     * position 0.
     */
    private boolean mAccountListExpanded = false;
    /**
     * Maps each account email to the badge view of the current header; it is cleared and refilled
     * on every header build, so it never points at rows of an older header.
     */
    private final Map<String, TextView> unSeenTextViews = new HashMap<>();
    /**
     * Latest unseen-count text per email, applied to badges when a header is built.
     */
    private final Map<String, String> unseenMails = new HashMap<>();

    /**
     * Theme attribute IDs, resolved against the current theme in getIcon; indexed like the labels
     * in names.
     */
    int[] icons;
    /**
     * Drawable resource IDs used directly with the default item layout; indexed like names.
     */
    int[] defaults;

    /**
     * Index into names, that is the list position minus one; it starts at 0, so the first menu
     * entry is bold until another is selected.
     */
    private int mSelectedIndex;

    /**
     * initData runs here, before a subclass constructor has assigned icons or defaults, so those
     * arrays are still null until construction finishes.
     */
    AbstractNavigationAdapter(MainActivity activity, NavigationViewModel nav, int listLayoutId, Resources.Theme theme) {
        this.activity = activity;
        this.nav = nav;
        this.layout_id = listLayoutId;
        this.theme = theme;
        this.inflater = activity.getLayoutInflater();
        this.initData();
    }

    /**
     * The count comes from the view model's menu items, not from names, so the two lists must have
     * the same length; otherwise names.get in getItem or getView goes out of range.
     */
    @Override
    public int getCount() {
        // daten + account view
        return nav.getNavigationMenuItems().size() + 1;
    }

    @Override
    public String getItem(int position)
    {
        // Because of the additional own view at position 0
        if (position == 0) {
            // Position 0 is the account header and has no label.
            return "";
        }

        return names.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // All positions report the same ID of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a new row or header.
        if (position > 0) {
            View item_view = inflater.inflate(this.layout_id, parent, false);
            ImageView imgIcon = item_view.findViewById(R.id.tv_folder_item_icon);
            TextView txtTitle = item_view.findViewById(R.id.tv_folder_item_label);

            int color = ThemeManager.getColor(theme, R.attr.textColor);
            txtTitle.setTextColor(color);
            item_view.findViewById(R.id.separator).setBackgroundColor(ThemeManager.getColor(theme, R.attr.separatorColor));

            // Positions are shifted by one for the header: position 3 uses icon index 2 and label
            // names.get(2).
            imgIcon.setImageResource(getIcon(position - 1));
            if (position - 1 == mSelectedIndex) {
                txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                txtTitle.setTypeface(Typeface.DEFAULT);
            }
            txtTitle.setText(names.get(position - 1));
            return item_view;

        } else {
            // Header
            NavigationAccountListBinding databinder;
            databinder = NavigationAccountListBinding.inflate(inflater, parent, false);
            View view = databinder.getRoot();
            databinder.parentLayout.setBackgroundColor(ThemeManager.getColor(theme, R.attr.selectionColor));

            // Toggling only reapplies row visibility and the arrow image on the existing header;
            // the list itself is not rebuilt.
            databinder.accountArrow.setOnClickListener(v -> {
                MyLog.d(TAG,"accountArrow clicked");
                mAccountListExpanded = !mAccountListExpanded;

                setVisibility(databinder.accountArrow, databinder.accountList);
            });

            // Clearing both prevents duplicate account rows and stale badge references when the
            // header is built again.
            databinder.accountList.removeAllViews();
            unSeenTextViews.clear();

            List<Account> accounts = AccountDetails.Companion.getLoggedInAccounts();
            int j = 0;
            while (j < accounts.size()) {
                Account account = accounts.get(j);
                View item = inflater.inflate(R.layout.account_item, databinder.accountList, false);

                TextView txtName = item.findViewById(R.id.account_item_name);
                int color = ThemeManager.getColor(theme, R.attr.textColor);
                txtName.setTextColor(color);

                TextView txtMailCount = item.findViewById(R.id.account_item_message_count);
                color = ThemeManager.getColor(theme, R.attr.navigationAccountListMailColor);
                txtMailCount.setTextColor(color);
                int drawable = ThemeManager.getDrawableRessource(theme, R.attr.navigationAccountListMailCircle);
                txtMailCount.setBackgroundResource(drawable);

                // Counts received before this header existed are shown here; an account with no
                // stored count keeps the layout's default text.
                if (unseenMails.containsKey(account.getEmail())) {
                    txtMailCount.setText(unseenMails.get(account.getEmail()));
                }

                item.findViewById(R.id.account_item_seperator).setBackgroundColor(ThemeManager.getColor(theme, R.attr.separatorColor));

                unSeenTextViews.put(account.getEmail(), txtMailCount);

                txtName.setText(account.getEmail());
                if (account.getSelected()) {
                    txtName.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // A tap closes the drawer, waits 250 ms, then looks the account up again by email,
                // so the switch uses the account state at that moment.
                txtName.setOnClickListener(v -> {
                    MyLog.d(TAG,"tv_name clicked");

                    // close drawer
                    nav.closeLeftDrawer.run();

                    // kurze zeit warten, dann account wechseln
                    new Handler().postDelayed(() -> {

                        Account acc = AccountDetails.getAccount(account.getEmail());
                        // Default fragments are shown before the validity check, so they are shown
                        // even when the switch is refused.
                        nav.showDefaultFragments("3");

                        // A missing or logged-out account, or one without an access token, is not
                        // selected: the switch fails.
                        if (acc == null || !acc.getLoggedIn() || acc.getTokens() == null || TextUtils.isEmpty(acc.getTokens().getAccessToken())) {
                            return;
                        }
                        AccountDetails.setSelectedAccount(acc);
                        activity.mvm.loadColorWorld(acc);
                        nav.loadAds.run();
                    }, 250);
                });

                // The tag is the account's index in the logged-in list, which setVisibility parses
                // back to find the account for each row.
                item.setTag(j);
                databinder.accountList.addView(item);

                j++;
            }

            // The arrow is shown only when more than one account is logged in.
            int visible = accounts.size() > 1 ? View.VISIBLE : View.GONE;
            databinder.accountArrow.setVisibility(visible);
            setVisibility(databinder.accountArrow, databinder.accountList);

            return view;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Labels are rebuilt first, so the redraw triggered by super already uses them, for
        // example the new PIN activate or deactivate text.
        this.initData();
        super.notifyDataSetChanged();
    }

    /**
     * With the mail_de flag set, the list has 13 labels including fax; without it, it has 12. The
     * order must match the icons and defaults arrays index for index.
     */
    private void initData() {
        final Resources resources = activity.getResources();
        boolean pinActive = PinRepository.isPinProtectionActive();
        names = new ArrayList<>();

        names.add(resources.getString(R.string.title_messages));
        names.add(resources.getString(R.string.title_new_mail));
        names.add(resources.getString(R.string.title_new_sms));
        if (resources.getBoolean(R.bool.mail_de)) {
            names.add(resources.getString(R.string.title_new_fax));
        }
        names.add(resources.getString(R.string.title_new_postcard));
        names.add(resources.getString(R.string.title_adressbook));
        names.add(resources.getString(R.string.title_calendar));
        names.add(resources.getString(R.string.title_onlinestoreage));
        names.add(resources.getString(R.string.title_colorworld));
        // The label reflects PIN protection at the time of the rebuild: deactivate when it is
        // active, activate otherwise.
        names.add(pinActive ? resources.getString(R.string.title_pin_deactivate) : resources.getString(R.string.title_pin_activate));
        names.add(resources.getString(R.string.title_ballance));
        names.add(resources.getString(R.string.title_settings));
        names.add(resources.getString((R.string.title_info)));
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // This notifies the view model's navigationAdapter, which goes through
        // notifyDataSetChanged and therefore initData, rather than directly notifying this
        // instance.
        nav.navigationAdapter.notifyDataSetChanged();
    }

    private int getIcon(int index) {

        if (this.layout_id == R.layout.navigation_drawer_item_default) {
            return defaults[index];
        }

        return ThemeManager.getDrawableRessource(theme, icons[index]);
    }

    /**
     * toggles the visibility of the non-selected accounts in the left menu
     * arrow wechselt zwischen up und down
     */
    public void setVisibility(ImageView accountArrow, LinearLayout list) {

        // Both arrow images are resolved from the current theme; the flag picks up when expanded,
        // down when collapsed.
        int down = ThemeManager.getDrawableRessource(theme, R.attr.account_arrow_down);
        int up = ThemeManager.getDrawableRessource(theme, R.attr.account_arrow_up);
        accountArrow.setImageResource(this.mAccountListExpanded ? up : down);

        int c = 0;
        while (c < list.getChildCount()) {
            View view = list.getChildAt(c);
            // The value comes from the tag set in getView, which is the row's index in the
            // logged-in account list.
            int accountIndex = Integer.parseInt(String.valueOf(view.getTag()));

            // The list is fetched again for each row, so logins or logouts since the header was
            // built are taken into account.
            List<Account> accounts = AccountDetails.Companion.getLoggedInAccounts();
            // Rows whose index no longer exists in the list are skipped and keep their current
            // visibility.
            if (accounts.isEmpty() || accountIndex >= accounts.size()) {
                c++;
                continue;
            }

            Account acc = accounts.get(accountIndex);
            view.setVisibility(View.VISIBLE);

            // When collapsed, only the selected account's row stays visible; when expanded, every
            // row is visible.
            if (!acc.getSelected() && !mAccountListExpanded) {
                view.setVisibility(View.GONE);
            }
            c++;
        }
    }

    /**
     * The count is stored before the UI update, so a header built later shows it even if no badge
     * exists right now; the view change is posted to the UI thread because the call may come from
     * another thread.
     */
    public void updateUnseenMails(String mail, String unseen) {
        unseenMails.put(mail, unseen);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = unSeenTextViews.get(mail);
                // The view is null when the email has no row in the current header, and then only
                // the stored count takes effect.
                if (view != null) {
                    view.setText(unseen);
                }
            }
        });
    }

    /**
     * A deleted top-level mail folder leaves the navigation. This drawer lists no mail folders (the
     * folder pane does), so there is nothing to remove here.
     */
    public void removeGlobalFolder(FolderObject folder) {
    }

    /** A deleted subfolder leaves the navigation; as with removeGlobalFolder, nothing is listed here. */
    public void removeSubFolder(FolderObject parent, FolderObject folder) {
    }

    /**
     * Item colors and icons are resolved from the theme on each view build, so notifying is enough
     * to redraw every row in the new theme.
     */
    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
        this.notifyDataSetChanged();
    }
}
