/*
 * Supplies the rows of an info list from the string array resource info_items_register. Each row
 * is inflated from info_list_item once, and a ViewHolder kept in the view's tag lets recycled rows
 * skip the findViewById lookups. getView fills the text and, for the last entry only, hides the
 * icon and shows the app's version name and code read from PackageManager.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.pelraro.android.mailapp.R;

public class InfoListRegistrationAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater.
     */
    private Context context;
    TypedArray items;


    public InfoListRegistrationAdapter(Context context) {
        this.context = context;
        // The typed array is read once here and used for both the count and each row's text.
        items = this.context.getResources().obtainTypedArray(R.array.info_items_register);
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public String getItem(int position) {
        return items.getString(position);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // Kept if the package lookup fails, in which case the version text reads "null(0)".
        int versionCode = 0;

        String versionName = null;
        if (v == null) {
            // A non-Activity context throws ClassCastException at this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.info_list_item, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.textView = rowView.findViewById(R.id.textView);
            holder.imageView = rowView.findViewById(R.id.imageView);
            holder.tv_version = rowView.findViewById(R.id.tv_version);
            rowView.setTag(holder);
        } else {
            rowView = v;
            // fill data
            holder = (ViewHolder) rowView.getTag();
        }

        holder.textView.setText(getItem(position));
        // With 7 items, only position 6 takes this branch.
        if (position == items.length() - 1) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.tv_version.setVisibility(View.VISIBLE);
            try {
                // Flags 0 asks for the basic package info, enough for the version fields.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // e.g. versionName "1.2" and versionCode 12 produce "1.2(12)".
            holder.tv_version.setText(versionName + "(" + versionCode + ")");
        } else {
            // A recycled row of the last entry gets its icon back and loses the version.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.tv_version.setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    /**
     * Holds the three views of one row so a recycled row is filled without searching its tree
     * again.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
        TextView tv_version;
    }


}
