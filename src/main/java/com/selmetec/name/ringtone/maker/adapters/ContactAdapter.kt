/*
 * Shows contacts in a RecyclerView list, each row with a round colored letter avatar, the name,
 * the number and a button that hands that contact to the ContactBookDialog to set its ringtone.
 * Rows come from a working list filled from ItemHolder's items at construction and refilled by
 * filter, which rebuilds from ItemHolder each time instead of narrowing the current list, so
 * queries never compound.
 */
package com.selmetec.name.ringtone.maker.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.name.ringtone.maker.R
import com.selmetec.name.ringtone.maker.dialogs.ContactBookDialog
import com.selmetec.name.ringtone.maker.helpers.ItemHolder
import com.selmetec.name.ringtone.maker.model.ContactInfo

class ContactAdapter(
    private val dialogContactBook: ContactBookDialog,
    context: Context
) : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {

    /**
     * Working list the rows are drawn from; getItemCount and onBindViewHolder read only this list.
     */
    private var contacts: ArrayList<ContactInfo> = arrayListOf()

    init {
        contacts.addAll((ItemHolder.Companion as ItemHolder.Companion).getItems())
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Filters the contacts by name (ignoring case)
     * or by number; an empty query shows all contacts
     */
    fun filter(query: String) {
        // Cleared first so only this query's matches remain; query "an" matches a contact named
        // "Anna" by name ignoring case, while the number test is a case-sensitive substring check,
        // so "555" matches "0555123".
        contacts.clear()

        if (query.isEmpty()) {
            contacts.addAll((ItemHolder.Companion as ItemHolder.Companion).getItems())
        } else {
            for (contact in (ItemHolder.Companion as ItemHolder.Companion).getItems()) {

                if (contact.mContactName.contains(query, true) || contact.mContactNumber.contains(
                        query
                    )
                ) {
                    contacts.add(contact)
                }
            }
        }
        // Size and order may both change, so a full refresh is used instead of per-item
        // notifications.
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        holder.contactImage.visibility = View.VISIBLE
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(contact.mColor)
        // A 1-pixel black outline around an oval filled with the contact's own color.
        drawable.setStroke(1, Color.BLACK)

        // The avatar letter is the name's first character. An empty name gives no letter.
        holder.contactImage.text = contact.mContactName.take(1)
        holder.contactImage.background = drawable

        holder.contactName.text = contact.mContactName
        holder.contactNumber.text = contact.mContactNumber

        // The listener captures this contact object, so a tap passes the contact bound here.
        holder.ringtoneButton.setOnClickListener {
            dialogContactBook.setContactRingtone(contact)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_contact, parent, false)
        return ContactViewHolder(v)
    }

    /**
     * Create a view holder to avoid multiple instantiation of the
     * layout ids upon every iteration on the list
     */
    class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val contactImage: TextView = itemView.findViewById(R.id.tv_contact_image)
        val contactName: TextView = itemView.findViewById(R.id.tv_contact_name)
        val contactNumber: TextView = itemView.findViewById(R.id.tv_contact_number)
        /**
         * Wired as the ringtone button in onBindViewHolder, although it is a TextView.
         */
        val ringtoneButton: TextView = itemView.findViewById(R.id.btn_set_ringtone)
    }


}
