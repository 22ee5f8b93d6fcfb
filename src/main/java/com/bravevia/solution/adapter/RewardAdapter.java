/*
 * Binds a list of reward history records to rows that show the amount, the date and, when present,
 * the source. The list passed to the constructor is kept as the same object and this class never
 * changes it. A caller that edits the list afterwards must notify the adapter itself.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.model.History;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {
    Context context;
    List<History> historyList;
    /**
     * Prefix placed before every amount; with a symbol of "$" and an amount of 5, the row shows
     * "$5".
     */
    String startSymbol;

    public RewardAdapter(Context context, List<History> historyList, String startSymbol) {
        this.context = context;
        this.historyList = historyList;
        this.startSymbol = startSymbol;
    }

    @Override
    public RewardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View postView = inflater.inflate(R.layout.item_reward_record, parent, false);

        // Return a new holder instance
        return new RewardAdapter.ViewHolder(postView);
    }

    @Override
    public void onBindViewHolder(RewardAdapter.ViewHolder holder, int position) {
        History reward = historyList.get(position);

        // The amount is joined to the prefix by string concatenation, so it appears in its plain
        // string form with no extra formatting.
        holder.amountView.setText(startSymbol + reward.getAmount());
        // The date is shown exactly as the record returns it.
        holder.dateView.setText(reward.getDate());
        // A null or empty source leaves fromView empty, so a reused row shows no earlier text.
        if (reward.getFrom() != null && !reward.getFrom().isEmpty()) {
            holder.fromView.setText(reward.getFrom());
        } else {
            holder.fromView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    // Provide a direct reference to each of the views within a data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amountView;
        TextView dateView;
        TextView fromView;

        public ViewHolder(View view) {
            super(view);
            // The three views come from the item_reward_record layout inflated in
            // onCreateViewHolder.
            amountView = view.findViewById(R.id.amount_view);
            dateView = view.findViewById(R.id.date_view);
            fromView = view.findViewById(R.id.from);
        }
    }
}
