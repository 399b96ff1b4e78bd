/*
 * Binds alerts to RecyclerView rows showing a title, a description and an image. The image comes
 * from BASE_URL plus the model's logo path through Glide, with no disk or memory caching. When the
 * path is empty or the text "null", it uses the group drawable, and any pending load for that view
 * is cleared.
 */
package com.lornevia.mindnotion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AlertModel;

import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.EventViewHolder> {
    private List<AlertModel> list;
    private Activity activity;

    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public ImageView snap;

        public EventViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.alertTitle);
            description = (TextView) view.findViewById(R.id.alertDescription);
            snap = (ImageView) view.findViewById(R.id.snap);
        }
    }

    @Override
    public AlertAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_row, parent, false);
        return new AlertAdapter.EventViewHolder(itemView);
    }

    public AlertAdapter(List<AlertModel> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(AlertAdapter.EventViewHolder holder, int position) {
        AlertModel stm = list.get(position);
        holder.title.setText(stm.getTitle());
        holder.description.setText(stm.getDescription());
        // Only a non-empty path that is not "null", in any letter case, is fetched. For example, a
        // path "" or "Null" shows the placeholder drawable.
        if (stm.getLogoPath().length() != 0 && stm.getLogoPath().compareToIgnoreCase("null") != 0) {
            Glide.with(activity)
                    .asBitmap()
                    .load(Constants.BASE_URL + stm.getLogoPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.group))
                    .into(holder.snap);
        } else {
            // Cancels any Glide load still pending from the row's earlier binding, so it cannot
            // replace the default image set below.
            Glide.with(activity).clear(holder.snap);
            holder.snap.setImageResource(R.drawable.group);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
