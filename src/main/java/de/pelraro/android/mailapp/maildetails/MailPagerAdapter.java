package de.pelraro.android.mailapp.maildetails;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class MailPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> uids = new ArrayList<>();

    MailPagerAdapter(
            @NonNull
                    FragmentManager fm, ArrayList<String> uids) {
        super(fm);
        this.uids = uids;
    }

    /**
     * Only swaps the list reference; callers must call notifyDataSetChanged() for the pager to
     * update.
     */
    public void setData(ArrayList<String> uids) {
        this.uids = uids;
    }

    @Override
    public Fragment getItem(int position) {
        return MailDetailFragment.newMailDetailInstance(uids.get(position));
    }

    @Override
    public int getCount() {

        return uids.size();
    }

    @Override
    public int getItemPosition(Object object) {
        MailDetailFragment fragment = (MailDetailFragment) object;
        int index = uids.indexOf(fragment.getGlobalUid());
        // POSITION_NONE makes the pager drop fragments whose uid has left the list. Others move to
        // their new index.
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public long getItemId(int position) {
        try {
            // The id is every digit in the uid, e.g. "YWJj|42" gives 42. No digits or a value
            // beyond long range gives -1, and different uids can share an id.
            return Long.parseLong(uids.get(position).replaceAll("[^\\d]", ""));
        } catch (Exception ignored) {
            return - 1;
        }
    }
}
