/*
 * RecyclerView adapter that lists the strings from the info_items array resource and reports row
 * taps to a listener by adapter position. The last row hides its image and shows the app's version
 * name and code instead.
 */
package de.pelraro.android.mailapp.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.InfoListItemBinding;

public class InfoListAdapter extends RecyclerView.Adapter<InfoListAdapter.InfoViewHolder> {
    /**
     * Obtained once in the constructor and kept for the adapter's lifetime; it supplies both the
     * row count and the row texts.
     */
    private TypedArray items;
    private ListItemClickListener listItemClickListener;

    public InfoListAdapter(Context context, ListItemClickListener listener) {
        // Reads R.array.info_items from the context's resources; the listener is required, since
        // every click calls it.
        items = context.getResources().obtainTypedArray(R.array.info_items);
        listItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count equals the number of entries in the array, so the version row is the
        // resource's last entry.
        return items.length();
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        InfoListItemBinding binding = InfoListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new InfoViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        String item = items.getString(position);
        holder.binding.textView.setText(item);

        holder.binding.getRoot().setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so it stays
            // correct if rows shift. It can be RecyclerView.NO_POSITION, which is passed on as is.
            int clickedPosition = holder.getAdapterPosition();
            MyLog.d("InfoListAdapter", "list item " + clickedPosition + "clicked");
            listItemClickListener.onListItemClick(clickedPosition);
        });
        // Applies only to the final row; with 5 items, that is position 4.
        if (position == getItemCount() - 1) {
            holder.binding.imageView.setVisibility(View.INVISIBLE);
            holder.binding.tvVersion.setVisibility(View.VISIBLE);
            PackageInfo pinfo = null;
            String versionName = null;
            int versionNumber = 0;
            try {
                Context context = holder.binding.getRoot().getContext();
                pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionNumber = pinfo.versionCode;
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, versionName stays null and versionNumber stays
                // 0, so the label reads "null(0)".
                e.printStackTrace();
            }
            // For example, a versionName of "2.1" and a versionCode of 57 display as "2.1(57)".
            holder.binding.tvVersion.setText(versionName + "(" + versionNumber + ")");
        }

    }

    /**
     * Holds the inflated row binding, so binding code reaches its views without findViewById.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoListItemBinding binding;

        public InfoViewHolder(InfoListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Called with the adapter position of the tapped row.
     */
    public interface ListItemClickListener {
        void onListItemClick(int position);
    }
}
