/*
 * Fills the compose screen's attachment list from the view model's attachments list, which it
 * reads on every call rather than copying, so the list stays in step with the view model. Each row
 * shows the file name, an icon picked from the MIME type, and a delete button that removes the
 * attachment through the view model and then redraws the list.
 */
package de.pelraro.android.mailapp.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.app.FileHelper;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.mail.Attachment;

public class AttachmentComposeAdapter extends BaseAdapter {

    private NewMailViewModel viewModel;
    private Context         context;

    public AttachmentComposeAdapter(NewMailViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public int getCount() {
        return viewModel.attachments.size();
    }

    @Override
    public Attachment getItem(int position) {
        // A position past the end gives null instead of throwing, and getView then leaves the
        // row's text and icon as they were.
        return position < viewModel.attachments.size() ? viewModel.attachments.get(
                position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share the id -1, so the adapter offers no stable ids.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws.
            convertView = ((Activity) context).getLayoutInflater()
                                              .inflate(R.layout.attachment_listitem2, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = convertView.findViewById(R.id.anhang_icon);
            holder.txtFilename = convertView.findViewById(R.id.attachment_item_name);
            holder.delete = convertView.findViewById(R.id.attachment_item_delete);
            // The holder is kept in the tag so recycled rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Attachment item = getItem(position);

        if (item != null) {
            holder.txtFilename.setText(item.getName());
            setIcons(holder.iv_icon, item.getName());
        }


        // The listener is set again on each bind, so a recycled row deletes the attachment it now
        // shows.
        holder.delete.setOnClickListener(v -> {
            MyLog.d("AttachmentCompAdapter", "delete clicked");
            viewModel.removeAttachment(item);
            notifyDataSetChanged();
        });

        return convertView;
    }

    private void setIcons(ImageView imageView, String filename) {
        // Substring checks run in order and the first match wins, e.g. "text/plain" gets the doc
        // icon and "video/mp4" the video icon, while null or unmatched types get the general icon.
        Drawable drawable = null;
        String mimetype = FileHelper.getMimeType(filename);
        if (mimetype == null) {
            drawable = context.getResources().getDrawable(R.drawable.general);
        } else if (mimetype.contains("image")) {
            drawable = context.getResources().getDrawable(R.drawable.image);
        } else if (mimetype.contains("video")) {
            drawable = context.getResources().getDrawable(R.drawable.video);
        } else if (mimetype.contains("pdf")) {
            drawable = context.getResources().getDrawable(R.drawable.pdf);
        } else if (mimetype.contains("word") || mimetype.contains("text")) {
            drawable = context.getResources().getDrawable(R.drawable.doc);
        } else if (mimetype.contains("excel")) {
            drawable = context.getResources().getDrawable(R.drawable.xls);
        } else if (mimetype.contains("powerpoint")) {
            drawable = context.getResources().getDrawable(R.drawable.ppt);
        } else if (mimetype.contains("audio")) {
            drawable = context.getResources().getDrawable(R.drawable.audio);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.general);
        }

        imageView.setImageDrawable(drawable);
    }

    public class ViewHolder {
        ImageView iv_icon;
        TextView txtFilename;
        ImageView delete;
    }
}
