/*
 * Binds players found by a search into team_row rows, showing the name, a telephone number with
 * its last three characters masked, a verified or unverified label, and the player photo. The
 * constructor takes the list and context, and each bind reads only its own model, so no state
 * carries over between rows.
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

public class TeamSearchPlayerAdapter extends RecyclerView.Adapter<TeamSearchPlayerAdapter.TournamentViewHolder> {

    private List<TeamPlayerModel> list;

    private Context context;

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


    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_row, parent, false);

        return new TournamentViewHolder(itemView);
    }

    public TeamSearchPlayerAdapter(List<TeamPlayerModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        TeamPlayerModel mtm = list.get(position);
        holder.playerName.setText(mtm.getName());

        // Numbers of three or more characters have their last three replaced by asterisks, e.g.
        // 12345678 becomes 12345***. A three-character number becomes just ***, and shorter ones
        // are shown unchanged.
        int lngth = mtm.getTelephone().length();
        if (lngth < 3) {
            holder.playerTelephone.setText(mtm.getTelephone());
        } else {
            holder.playerTelephone.setText((mtm.getTelephone()).substring(0, lngth - 3) + "***");
        }
        // Only the text 1 marks a verified phone. Any other value, including an empty one, is
        // shown as unverified in red.
        if (mtm.getIsPhoneVerfied().compareToIgnoreCase("1") == 0) {
            holder.playerVerified.setText("Verified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.playerVerified.setText("Unverified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }

        // No photo when the path is empty or reads null in any case. Clearing the Glide request
        // first keeps a late load for a recycled row from replacing the default image.
        if (mtm.getImagePath().length() == 0 || mtm.getImagePath().compareToIgnoreCase("null") == 0) {
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.mipmap.cricket_player);
        } else {
            // Loads Constants.BASE_URL plus the path with both caches skipped, so every bind
            // fetches the photo again.
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.mipmap.cricket_player))
                    .into(holder.imgTournament);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
