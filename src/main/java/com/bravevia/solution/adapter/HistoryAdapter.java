/*
 * Binds history entries to rows from item_history, prefixing each amount with the symbol given to
 * the constructor and showing the date and an optional upper-cased status. A status of success, in
 * any letter case and with surrounding spaces, is coloured color_7, and any other status color_1.
 */
package com.bravevia.solution.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.model.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>{
    List<History> historyList;
    Context context;
    String startSymbol;
    public HistoryAdapter(Context context, List<History> historyList, String startSymbol){
        this.context = context;
        this.historyList = historyList;
        this.startSymbol = startSymbol;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        History history = historyList.get(position);
        // The symbol is joined directly before the amount's text, with no space or number
        // formatting.
        holder.amountView.setText(startSymbol+ history.getAmount());
        holder.dateView.setText(history.getDate());
        // A null status hides the status view.
        if(history.getStatus() != null) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(history.getStatus().toUpperCase());
            // The layout's colour first, so a reused row keeps no green from an earlier success.
            holder.statusView.setTextColor(context.getColor(R.color.color_1));
            // Trimming and lower-casing first make values such as " Success " match.
            if(history.getStatus().trim().toLowerCase().equals("success")) {
                // The colour is read through a cast to Activity; if the context is not an
                // Activity, the cast throws, the exception is swallowed and the text keeps
                // color_1.
                try {
                    holder.statusView.setTextColor(((Activity)context).getColor(R.color.color_7));
                } catch (Exception e) {
                }
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return historyList.size();
    }
    /**
     * Holds the three text views, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amountView, dateView, statusView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.amount_view);
            dateView = itemView.findViewById(R.id.date_view);
            statusView = itemView.findViewById(R.id.status_view);
        }
    }
}
