/*
 * Feeds the suggestion dropdown of a recipient field from a fixed list of contacts. Its Filter
 * builds a fresh list of matches from items and publishes it into shown. getCount, getItem and
 * getView all read shown, which is items itself until the first filtering. Each row shows the
 * bubble's label above its address or number.
 */
package de.pelraro.android.mailapp.compose;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Suggestions of a BubbleTextView: the contacts whose name or number contains the typed text. */
public class ContactsAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final List<ContactBubble> items;
    /**
     * The rows on display, replaced as a whole by publishResults.
     */
    private List<ContactBubble> shown;

    public ContactsAdapter(Activity activity, ArrayList<ContactBubble> items) {
        this.activity = activity;
        this.items = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ContactBubble getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it changes whenever filtering changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one, else inflates the platform's two-line list item.
        View view = convertView != null ? convertView : activity.getLayoutInflater()
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ContactBubble item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getLabel());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.data);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint counts as empty. An empty text is contained in every string,
                // so it matches all contacts.
                String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<ContactBubble> matches = new ArrayList<>();
                for (ContactBubble item : items) {
                    // The typed text and the name are both lowercased, but data is compared as it
                    // stands. Typing "Ann" finds the name "Anna", while data only matches where
                    // its own case fits the lowercased text.
                    if (item.name.toLowerCase(Locale.ROOT).contains(typed) || item.data.contains(typed)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The Filter runs performFiltering off the UI thread and this method on it, so
                // shown is only swapped here before the list is redrawn.
                shown = (List<ContactBubble>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked row enters the field as its label: the name, or the address or number
                // when the name is empty.
                return ((ContactBubble) resultValue).getLabel();
            }
        };
    }
}
