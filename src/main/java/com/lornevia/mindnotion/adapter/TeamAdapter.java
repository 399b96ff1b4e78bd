/*
 * Lists teams in select_team_row rows with the team title, an owner line and a circular logo. The
 * logo is fetched from Constants.BASE_URL plus the team's logo path through Glide, with caching
 * disabled. When the path is empty or "null", the group drawable is shown instead.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {

    private List<AddTeamModel> list;
    private Context context;

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_team_row, parent, false);

        return new TeamViewHolder(itemView);
    }

    public TeamAdapter(List<AddTeamModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
        final AddTeamModel model = list.get(position);

        holder.teamTitle.setText(model.getTitle());
        // A null owner sets empty text rather than leaving the view untouched, so a recycled row
        // does not keep the previous team's owner. Otherwise the name is prefixed with "Owner: ".
        if(model.getOwnerName() == null) {
            holder.teamOwner.setText("");
        }
        else {
            String ownerName = model.getOwnerName().toString();
            holder.teamOwner.setText("Owner: " + ownerName);
        }
        // Only an empty path or the text "null" (any case) counts as no logo. Any other value is
        // requested as a URL, with the group drawable as placeholder while it loads.
        if (model.getLogoPath().length() != 0 && model.getLogoPath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + model.getLogoPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))//strategy for caching
                    .apply(RequestOptions.skipMemoryCacheOf(true))//to not read from cached directory
                    .apply(RequestOptions.placeholderOf(R.drawable.group))
                    .into(holder.thumbnail);
        } else {
            // Cancels any pending logo load on this recycled view before setting the default
            // drawable, so an earlier request cannot overwrite it.
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.group);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the title, owner and logo views of one inflated row.
     */
    public class TeamViewHolder extends RecyclerView.ViewHolder {

        public TextView teamTitle;
        public CircleImageView thumbnail;
        public TextView teamOwner;

        public TeamViewHolder(View view) {
            super(view);
            teamTitle = (TextView) view.findViewById(R.id.teamTitle);
            thumbnail = (CircleImageView) view.findViewById(R.id.thumbnail);
            teamOwner = (TextView) view.findViewById(R.id.teamOwner);

        }
    }
}
