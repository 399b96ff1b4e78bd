/*
 * Lists a team's players in team_row rows with name, telephone number, a coloured verification
 * label and a circular photo. Each bind sets every view from the TeamPlayerModel at that position.
 * The photo is loaded by Glide from Constants.BASE_URL plus the image path, or replaced by the
 * default player icon when that path is empty or "null".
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
import com.lornevia.mindnotion.model.TeamPlayerModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamPlayerAdapter extends RecyclerView.Adapter<TeamPlayerAdapter.TournamentViewHolder> {

    private List<TeamPlayerModel> list;
    private Context context;

    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_row, parent, false);
        return new TournamentViewHolder(itemView);
    }

    public TeamPlayerAdapter(List<TeamPlayerModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        final TeamPlayerModel model = list.get(position);
        holder.playerName.setText(model.getName());
        holder.playerTelephone.setText(model.getTelephone());
        // Only "1" (ignoring case) counts as verified and gets green text. Every other value shows
        // "Unverified" in red. Both branches set text and colour because recycled holders keep
        // whatever the last row set.
        if(model.getIsPhoneVerfied().compareToIgnoreCase("1") == 0) {
            holder.playerVerified.setText("Verified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.playerVerified.setText("Unverified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
        // The same rule as the other adapters: an empty path or "null" text skips the network
        // request. Any other path is loaded with both disk and memory caching disabled.
        if (model.getImagePath().length() != 0 && model.getImagePath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + model.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))//strategy for caching
                    .apply(RequestOptions.skipMemoryCacheOf(true))//to not read from cached directory
                    .apply(RequestOptions.placeholderOf(R.mipmap.cricket_player))
                    .into(holder.imgTournament);
        } else {
            // Clears pending Glide work on this view first, so an in-flight photo for a previous
            // row cannot land after the default icon is set.
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.mipmap.cricket_player);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the name, telephone, verification and photo views found once per row.
     */
    public class TournamentViewHolder extends RecyclerView.ViewHolder {
        public TextView playerName, playerTelephone, playerVerified;
        public CircleImageView imgTournament;

        public TournamentViewHolder(View view) {
            super(view);
            playerName = (TextView) view.findViewById(R.id.playerName);
            playerTelephone = (TextView) view.findViewById(R.id.playerTelephone);
            playerVerified = (TextView) view.findViewById(R.id.playerVerified);
            imgTournament = (CircleImageView) view.findViewById(R.id.imgTournament);
        }
    }
}
