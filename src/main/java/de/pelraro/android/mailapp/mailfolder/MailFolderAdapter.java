/*
 * Feeds a ListView of mail folders from its own copy of a folder list, plus a list of global names
 * whose rows are shown dimmed and reported as disabled. Each getView call sets every part of the
 * row again, so a recycled row never keeps the icon, count, colour, activation or delete listener
 * of the folder it showed before. Edit mode and the checked positions only take effect on the next
 * redraw. setFolders, deleteFolder and setTheme start a redraw themselves; setEditing and
 * setCheckedPositions do not.
 */
package de.pelraro.android.mailapp.mailfolder;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.settings.ThemeManager;

/**
 * The rows of the folder list: icon (sub-folders indented by level), name and unseen count. In
 * edit mode user folders show a delete icon. Grey folders (e.g. the source folders when moving
 * mails) are shown dimmed and cannot be picked.
 */
class MailFolderAdapter extends BaseAdapter {

    /**
     * Own copies, refilled by setFolders, so later changes to the caller's lists do not reach the
     * rows.
     */
    private final List<FolderObject> folders = new ArrayList<>();
    private final List<String> greyFolders = new ArrayList<>();
    /**
     * Positions whose rows are drawn activated. getCheckedPositions hands out this same list
     * object, so changes made through it show on the next redraw.
     */
    private ArrayList<Integer> checkedPositions = new ArrayList<>();
    private boolean editing = false;
    private MailFolderFragment.FolderDeleteListener folderDeleteListener;
    private Resources.Theme theme;

    MailFolderAdapter(Resources.Theme theme) {
        this.theme = theme;
    }

    void setFolders(List<FolderObject> folders, List<String> greyFolders) {
        this.folders.clear();
        this.folders.addAll(folders);
        this.greyFolders.clear();
        if (greyFolders != null) {
            this.greyFolders.addAll(greyFolders);
        }
        notifyDataSetChanged();
    }

    void deleteFolder(FolderObject folder) {
        // Removes by reference, since FolderObject does not override equals. The argument must be
        // the object this adapter holds, such as one from getItem.
        folders.remove(folder);
        notifyDataSetChanged();
    }

    /** The folder with this global name, or null. */
    FolderObject getFolderByGlobalName(String globalName) {
        for (FolderObject folder : folders) {
            if (folder.getGlobalName().equals(globalName)) {
                return folder;
            }
        }
        return null;
    }

    void setEditing(boolean editing) {
        this.editing = editing;
    }

    void setFolderDeleteListener(MailFolderFragment.FolderDeleteListener folderDeleteListener) {
        this.folderDeleteListener = folderDeleteListener;
    }

    void setTheme(Resources.Theme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    void setCheckedPositions(ArrayList<Integer> checkedPositions) {
        this.checkedPositions = checkedPositions == null ? new ArrayList<>() : checkedPositions;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public FolderObject getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A ListView does not report clicks on disabled rows, so grey folders cannot be picked.
        return !greyFolders.contains(getItem(position).getGlobalName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_folder_item, parent, false);
        FolderObject folder = getItem(position);
        ImageView icon = view.findViewById(R.id.folder_icon);
        TextView name = view.findViewById(R.id.folder_name);
        TextView unseen = view.findViewById(R.id.folder_unseen);
        ImageView delete = view.findViewById(R.id.folder_delete);

        // 16 dp per level, in pixels: level 2 at density 2.0 gives round(16 × 2 × 2) = 64 px, and
        // top-level folders get none.
        int indent = Math.round(16 * folder.getLevel() * view.getResources().getDisplayMetrics().density);
        icon.setPadding(indent, 0, 0, 0);
        icon.setImageResource(ThemeManager.getDrawableRessource(theme,
                folder.getLevel() > 0 ? R.attr.icon_subfolder : R.attr.icon_folder));
        name.setText(folder.getName());
        boolean grey = !isEnabled(position);
        name.setTextColor(ThemeManager.getColor(theme, grey ? R.attr.lightTextColor : R.attr.textColor));
        // Zero gives an empty text, so a recycled row loses its old count.
        unseen.setText(folder.getUnseen() > 0 ? String.valueOf(folder.getUnseen()) : "");
        unseen.setTextColor(ThemeManager.getColor(theme, R.attr.emphasizeColor));
        view.setAlpha(grey ? 0.5f : 1f);
        view.setActivated(checkedPositions.contains(position));

        delete.setImageResource(ThemeManager.getDrawableRessource(theme, R.attr.icon_delete_folder));
        delete.setVisibility(editing && folder.isUserFolder() ? View.VISIBLE : View.GONE);
        // Set anew on each bind, so a click deletes the folder this row shows now.
        delete.setOnClickListener(v -> {
            if (folderDeleteListener != null) {
                folderDeleteListener.onDeleteFolder(folder);
            }
        });
        return view;
    }
}
