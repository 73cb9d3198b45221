package de.pelraro.android.mailapp.addressbook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The rows of a contact's details: one per mail address or number, with its label. */
class ContactDetailsAdapter(private val rows: List<ContactAdapterDetails>) : BaseAdapter() {

    /** One row: what it is (e.g. "Mobile, private"), the address or number, and its kind (MAIL, SMS, FAX). */
    data class ContactAdapterDetails(val label: String, val data: String, val kind: Int = MAIL)

    companion object {
        const val MAIL = 0
        const val SMS = 1
        const val FAX = 2
    }

    override fun getCount(): Int = rows.size

    override fun getItem(position: Int): ContactAdapterDetails = rows[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = rows[position].data
        view.findViewById<TextView>(android.R.id.text2).text = rows[position].label
        return view
    }
}
