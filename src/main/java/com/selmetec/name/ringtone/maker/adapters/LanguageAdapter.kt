/*
 * Lists the language names from a string-array resource as tappable cards, with a parallel flag
 * list deciding which rows show the selected icon. A tap first reports the tapped name to the
 * hosting ActivityLanguage, if the context is one, and then moves the selection mark to that row.
 */
package com.selmetec.name.ringtone.maker.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.name.ringtone.maker.R
import com.selmetec.name.ringtone.maker.views.ActivityLanguage

class LanguageAdapter(private val context: Context) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var languages: ArrayList<String> = arrayListOf()
    /**
     * One flag per language at the same index; both lists must keep the same length, since binding
     * indexes both by position.
     */
    private val selected: ArrayList<Boolean> = arrayListOf()

    init {
        languages = context.resources.getStringArray(R.array.language_list).toCollection(ArrayList())
        // At the start only entries equal to "English" are flagged; if the array holds none, no
        // row starts selected.
        languages.forEach { lang->
            selected.add(lang == "English")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val v = LayoutInflater
            .from(parent.context).inflate(R.layout.item_row_postfix, parent, false)
        return LanguageViewHolder(v)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.messageView.text = languages[position]
        holder.selectedIcon.visibility = if (selected[position]) View.VISIBLE else View.GONE
        holder.cardView.setOnClickListener {
            val act = context
            // If the context is not an ActivityLanguage, the tap only moves the selection mark.
            if (act is ActivityLanguage) act.setLanguage(languages[position])
            selectItem(position)
        }
    }

    private fun selectItem(position: Int) {
        // Clears each set flag and refreshes just those rows, then sets the new one; tapping row 2
        // while row 0 is marked updates rows 0 and 2 only.
        for ((i, selection) in selected.withIndex()) {
            if (selection) {
                selected[i] = false
                notifyItemChanged(i)
            }
        }
        selected[position] = true
        notifyItemChanged(position)
    }

    /**
     * This holder handles initialization and reference
     * mapping to the needed layout views
     */
    class LanguageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardView: CardView = v.findViewById(R.id.card_create)
        val messageView: TextView = v.findViewById(R.id.tv_message)
        val selectedIcon: ImageView = v.findViewById(R.id.iv_selected)
    }

}
