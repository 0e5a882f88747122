/*
 * Shows a list of quote strings as clickable cards in a RecyclerView and hands the tapped quote
 * back to the hosting screen. Binding sets each row's text and a click listener, and the tap
 * reaches the screen only when the adapter's context is an ActivityQuotesList; any other context
 * ignores it.
 */
package com.selmetec.name.ringtone.maker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.views.ActivityQuotesList;

import java.util.ArrayList;

/**
 * Recycler view adapter for the quote list
 */

public final class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuoteViewHolder> {

    private final @NonNull Context context;
    /**
     * The list is stored by reference, so the item count and bound text follow whatever the
     * caller's list holds.
     */
    private final @NonNull ArrayList<String> quotes;

    public QuotesAdapter(@NonNull Context context, @NonNull ArrayList<String> mQuotesList) {
        this.context = context;
        this.quotes = mQuotesList;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(QuoteViewHolder holder, final int position) {
        holder.getQuoteText().setText(quotes.get(position));
        // A new listener is set on every bind, replacing the one from the row this view showed
        // before; it uses the position passed at bind time.
        holder.getCardQuote().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof ActivityQuotesList){
                    ((ActivityQuotesList)context).returnQuote(quotes.get(position));
                }
            }
        });
    }


    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_row_quote, parent, false);

        return new QuoteViewHolder(itemView);
    }

    public static final class QuoteViewHolder extends RecyclerView.ViewHolder {

        private final @NonNull CardView cardQuote;
        private final @NonNull TextView quoteText;

        public QuoteViewHolder(@NonNull View v) {
            super(v);
            // Both views are looked up once per holder and reused on every bind.
            cardQuote = v.findViewById(ViewIds.card_quote);
            quoteText = v.findViewById(ViewIds.tv_quote);

        }

        @NonNull
        public final CardView getCardQuote() {
            return cardQuote;
        }

        @NonNull
        public final TextView getQuoteText() {
            return quoteText;
        }
    }
}
