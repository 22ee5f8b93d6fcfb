/*
 * Binds a list of advertising models to rows inflated from item_advertising, showing a shortened
 * headline, the status, the ad type, the cost per view, the balance and a banner loaded with
 * Glide. Rows for ads that are neither pending nor rejected get a report button. That button opens
 * AdReportActivity with the row's model as the "model" extra. The adapter reads the list it was
 * given directly, so the owner must call a notify method after changing it.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.AdReportActivity;
import com.bravevia.solution.model.AdvertisingModel;

import java.util.List;

public class AdvertisingListAdapter extends RecyclerView.Adapter<AdvertisingListAdapter.ViewHolder>{
    Context context;
    List<AdvertisingModel> advertisingModelList;
    public AdvertisingListAdapter(Context context, List<AdvertisingModel> advertisingModelList){
        this.context = context;
        this.advertisingModelList = advertisingModelList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_advertising, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdvertisingModel model = advertisingModelList.get(position);

        // Headlines over 60 characters keep their first 60 and gain an ellipsis, so a 75-character
        // headline shows as 63 characters.
        String headline = model.getHeadline().length() > 60 ? model.getHeadline().substring(0, 60) + "..." : model.getHeadline();

        holder.titleView.setText(headline);
        holder.setStatus(model.getStatus());
        // Only the exact value in_stream_ad reads as In stream; every other ad type is labelled
        // Video.
        holder.adTypeView.setText(model.getAdType().equals("in_stream_ad") ? "In stream" : "Video");
        // A pending ad shows a placeholder instead of its cost per view.
        holder.costParView.setText(model.getStatus().equals("pending") ? "-- --" : "$" + model.getCpv());
        holder.balanceView.setText("$" + model.getTotalBalance());
        Glide.with(context).load(model.getBannerImage()).into(holder.bannerView);

        // The listener is set again on each bind because holders are reused; a hidden button keeps
        // its old listener but cannot be tapped while gone.
        if(model.getStatus().equals("pending") || model.getStatus().equals("rejected")) {
            holder.viewReportButton.setVisibility(View.GONE);
        } else {
            holder.viewReportButton.setVisibility(View.VISIBLE);
            holder.viewReportButton.setOnClickListener(view -> {
                Intent intent = new Intent(context, AdReportActivity.class);
                intent.putExtra("model", model);
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return advertisingModelList.size();
    }
    /**
     * Looks up each child view once, when the row is created, so binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView statusView, adTypeView, titleView, costParView, balanceView, viewReportButton;
        public ImageView bannerView;
        public LinearLayout d_view;
        public View border;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewReportButton = itemView.findViewById(R.id.view_report_button);
            statusView = itemView.findViewById(R.id.status_view);
            titleView = itemView.findViewById(R.id.title_view);
            adTypeView = itemView.findViewById(R.id.ad_type_view);
            costParView = itemView.findViewById(R.id.cost_par_view);
            balanceView = itemView.findViewById(R.id.balance_view);
            bannerView = itemView.findViewById(R.id.banner_view);
            d_view = itemView.findViewById(R.id.d_view);
            border = itemView.findViewById(R.id.border);
        }
        public void setStatus(String status) {
            statusView.setText(status);
        }

    }
}
