/*
 * Backs a list of online-storage folders, drawing each row with an icon, its name and left padding
 * that grows with the folder's level. In edit mode, user folders show a delete icon that passes
 * the folder's global name to the DeleteFolderListener. setData replaces the list and rebuilds the
 * global-name lookup used by getStorageFolderByGlobalName. Checked positions are only stored for
 * callers to read and replace.
 */
package de.pelraro.android.mailapp.onlineStorage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.interfaces.DeleteFolderListener;
import de.pelraro.android.mailapp.settings.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class OnlineStorageFolderAdapter extends BaseAdapter {

    private final Context context;
    private final DeleteFolderListener deleteListener;
    /**
     * Keyed by global name; entries with an empty global name are left out, and if two entries
     * share a name the later one wins.
     */
    private final Map<String, StorageFolderObject> folderMap = new HashMap<>();
    /**
     * Never null, because the setter swaps a null argument for an empty list.
     */
    private ArrayList<Integer> checkedPositions = new ArrayList<>();
    private List<StorageFolderObject> folders;
    private boolean editing;
    private Resources.Theme theme;

    OnlineStorageFolderAdapter(Context c, Resources.Theme theme, DeleteFolderListener deleteListener) {
        this.folders = new ArrayList<>();
        this.context = c;
        this.theme = theme;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public StorageFolderObject getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    void removeFolder(String folderPath) {

        // Removal goes through the iterator so the list can change during the loop; every entry
        // with that path is removed, not just the first.
        for (Iterator<StorageFolderObject> it = folders.iterator(); it.hasNext(); ) {
            StorageFolderObject folder = it.next();
            if (folder.getGlobalName().equals(folderPath))
                it.remove();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            // Casts the context to Activity, so the adapter must be built with an Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.folder_list_item, parent, false);
            holder = new Holder();
            holder.icon = convertView.findViewById(R.id.iv_folder_item_icon);
            holder.deleteIcon = convertView.findViewById(R.id.iv_folder_item_delete_icon);
            holder.label = convertView.findViewById(R.id.tv_folder_item_label);
            holder.itemCount = convertView.findViewById(R.id.tv_folder_item_message_count);
            holder.separator = convertView.findViewById(R.id.separator);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final StorageFolderObject currentObject = getItem(position);

        int iconResource;
        // Trash gets its own icon; other folders get icon_folder when they have children and
        // icon_subfolder when they do not.
        if (currentObject.isTrashFolder())
            iconResource = ThemeManager.getDrawableRessource(theme, R.attr.icon_trash);
        else
            iconResource = ThemeManager.getDrawableRessource(theme, currentObject.hasChildren() ? R.attr.icon_folder : R.attr.icon_subfolder);

        holder.icon.setImageResource(iconResource);
        holder.label.setText(currentObject.getName());
        holder.itemCount.setVisibility(View.INVISIBLE);

        // Indent is 38 dp per folder level, converted to pixels: level 2 at density 2.0 gives 152
        // px.
        float scale = context.getResources().getDisplayMetrics().density;
        convertView.setPadding((int) (currentObject.getFolderLevel() * 38 * scale), 0, 0, 0);

        // Set again on every bind because recycled rows would otherwise keep the previous folder's
        // listener.
        holder.deleteIcon.setOnClickListener(view -> {
            MyLog.d("OSFolderAdapter", "deleteIcon clicked");
            deleteListener.delete(currentObject.getGlobalName());
        });

        // In edit mode, non-user folders get INVISIBLE so rows stay aligned; outside edit mode the
        // icon is GONE and takes no space.
        if (editing) {
            holder.deleteIcon.setVisibility(currentObject.isUserFolder() ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        holder.label.setTextColor(ThemeManager.getColor(theme, R.attr.textColor));
        holder.separator.setBackgroundColor(ThemeManager.getColor(theme, R.attr.separatorColor));
        holder.deleteIcon.setImageResource(ThemeManager.getDrawableRessource(theme, R.attr.icon_delete_folder));
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so rows change only when the caller next refreshes the
     * list.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    void setCheckedPositions(ArrayList<Integer> checkedPositions) {
        if (checkedPositions == null)
            this.checkedPositions = new ArrayList<>();
        else
            this.checkedPositions = checkedPositions;
    }

    /**
     * A null list becomes an empty one; a non-null list is kept as given rather than copied into a
     * new list.
     */
    public void setData(List<StorageFolderObject> folders) {
        if (null == folders) {
            folders = new ArrayList<>();
        }
        this.folders = folders;
        this.folderMap.clear();
        for (StorageFolderObject folder : folders) {
            if (!folder.getGlobalName().equals(""))
                this.folderMap.put(folder.getGlobalName(), folder);
        }
        notifyDataSetChanged();
    }

    StorageFolderObject getStorageFolderByGlobalName(String globalName) {
        return folderMap.get(globalName);
    }

    public void setTheme(Resources.Theme theme) {
        this.theme = theme;
    }

    private static class Holder {
        ImageView icon;
        ImageView deleteIcon;
        TextView label;
        TextView itemCount;
        View separator;
    }

}
