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
        // The pager tags each page's fragment with this id, so it is the uid's hash: the same for
        // a uid after recreation, and not shared by uids whose digits are the same (e.g.
        // "U2VudA==|1" and "VHJhc2g=|1", both 21) or that have none.
        return uids.get(position).hashCode();
    }
}
