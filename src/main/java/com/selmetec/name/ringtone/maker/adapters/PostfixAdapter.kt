/*
 * Lists the postfix messages from a string-array resource as tappable cards, with a parallel flag
 * list deciding which rows show the selected icon. A tap first hands the message text to the
 * hosting ActivityPostfix, if the context is one, and then marks that row as the chosen one.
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
import com.selmetec.name.ringtone.maker.views.ActivityPostfix

class  PostfixAdapter(
    private val context: Context
) : RecyclerView.Adapter<PostfixAdapter.PostfixViewHolder>() {

    private var messages: ArrayList<String> = arrayListOf()
    /**
     * Selection flags, same index and length as messages, since onBindViewHolder reads both by
     * position.
     */
    private val selected: ArrayList<Boolean> = arrayListOf()

    init {
        messages = context.resources.getStringArray(R.array.postfix_messages).toCollection(ArrayList())
        // Every row starts unselected, so no icon shows until the first tap.
        messages.forEach {
            selected.add(false)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostfixViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_postfix, parent, false)
        return PostfixViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PostfixViewHolder, position: Int) {
        holder.messageView.text = messages[position]
        holder.selectedIcon.visibility = if (selected[position]) View.VISIBLE else View.GONE
        holder.cardView.setOnClickListener {
            val act = context
            // When the context is not an ActivityPostfix, nothing receives the text and only the
            // mark moves.
            if (act is ActivityPostfix) act.setPostfixText(messages[position])
            selectItem(position)
        }
    }

    private fun selectItem(position: Int) {
        // Unsets every flagged row and refreshes only the rows that changed before flagging the
        // tapped one; tapping row 1 while row 3 is flagged refreshes rows 3 and 1.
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
    class PostfixViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardView: CardView = v.findViewById(R.id.card_create)
        val messageView: TextView = v.findViewById(R.id.tv_message)
        val selectedIcon: ImageView = v.findViewById(R.id.iv_selected)
    }

}
