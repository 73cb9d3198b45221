/*
 * Builds preview rows in code, each a vertical layout with a sender-and-date line above a subject
 * line, and colours them from the current theme at bind time. setTheme swaps the theme and rebinds
 * every row, so the preview changes without a new adapter.
 */
package de.pelraro.android.mailapp.settings

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.JsonHelper

/**
 * The theme picker's preview: sample mails (objects with "from", "subject" and "date") drawn in
 * the colours of the theme being previewed.
 */
class DummyAdapter(private val mails: JsonArray, private var theme: Resources.Theme) :
    RecyclerView.Adapter<DummyAdapter.MailViewHolder>() {

    fun setTheme(theme: Resources.Theme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mails.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailViewHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px on each side.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val from = TextView(parent.context)
        val subject = TextView(parent.context)
        row.addView(from)
        row.addView(subject)
        return MailViewHolder(row, from, subject)
    }

    override fun onBindViewHolder(holder: MailViewHolder, position: Int) {
        val mail = mails[position]
        // Sender and date share one line, joined by two spaces.
        holder.from.text = JsonHelper.getString(mail, "from") + "  " + JsonHelper.getString(mail, "date")
        holder.subject.text = JsonHelper.getString(mail, "subject")
        // Colours come from the held theme's textColor and lightTextColor attributes, so they
        // follow whatever setTheme last set.
        holder.from.setTextColor(ThemeManager.getColor(theme, R.attr.textColor))
        holder.subject.setTextColor(ThemeManager.getColor(theme, R.attr.lightTextColor))
    }

    class MailViewHolder(row: LinearLayout, val from: TextView, val subject: TextView) : RecyclerView.ViewHolder(row)
}
