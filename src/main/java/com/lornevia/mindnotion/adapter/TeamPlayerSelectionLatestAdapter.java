/*
 * Binds a list of team players into team_row rows, showing each player's name, telephone and
 * photo, and tints each row's background by the player's role in the team. The captain,
 * vice-captain and keeper ids are fixed at construction and compared against each player's user id
 * on every bind. The verified label from the shared row layout is hidden in this list. Photos load
 * from Constants.BASE_URL joined with the player's image path, with a default player image when
 * there is no path.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamPlayerSelectionLatestAdapter extends RecyclerView.Adapter<TeamPlayerSelectionLatestAdapter.TournamentViewHolder> {

    /**
     * Backing list, held by reference. The row count and bound rows follow whatever it holds when
     * RecyclerView asks.
     */
    private List<TeamPlayerModel> list;
    /**
     * Role ids start empty and are replaced by the constructor values. A player whose id equals
     * one of them, ignoring case, gets that role's colour.
     */
    private String captainID = "";
    String vicecaptainID = "";
    String keeperID = "";


    private Context context;

    public TeamPlayerSelectionLatestAdapter(List<TeamPlayerModel> list, String captainId, String viceCaptainId, String keeperID, Context context) {
        this.list = list;
        this.captainID = captainId;
        this.vicecaptainID = viceCaptainId;
        this.keeperID = keeperID;
        this.context = context;
    }

    public class TournamentViewHolder extends RecyclerView.ViewHolder {
        public TextView playerName, playerTelephone, playerVerified;
        public CircleImageView imgTournament;
        public LinearLayout rootLL;

        public TournamentViewHolder(View view) {
            super(view);
            playerName = (TextView) view.findViewById(R.id.playerName);
            playerTelephone = (TextView) view.findViewById(R.id.playerTelephone);
            playerVerified = (TextView) view.findViewById(R.id.playerVerified);
            // The same layout carries a verified label that the search list fills in; here it is
            // always hidden.
            playerVerified.setVisibility(View.GONE);
            imgTournament = (CircleImageView) view.findViewById(R.id.imgTournament);
            rootLL = (LinearLayout) view.findViewById(R.id.rootLL);
        }
    }


    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_row, parent, false);

        return new TournamentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        TeamPlayerModel mtm = list.get(position);
        holder.playerName.setText(mtm.getName());
        holder.playerTelephone.setText(mtm.getTelephone());

        // An empty path, or the literal text null in any case, counts as no photo. Clearing Glide
        // first stops a pending load for a recycled row from later replacing the default image.
        if (mtm.getImagePath().length() == 0 || mtm.getImagePath().compareToIgnoreCase("null") == 0) {
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.mipmap.cricket_player);
        } else {
            // Caching is off on disk and in memory, so the photo is fetched again on each bind
            // while the placeholder shows.
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.mipmap.cricket_player))
                    .into(holder.imgTournament);
        }

        String userId = list.get(position).getUserID();
        // Only a numeric id is parsed; an empty one, which the role ids allow for, stays 0.
        int userID = userId.matches("\\d+") ? Integer.parseInt(userId) : 0;
        // Roles are checked in the order captain, vice-captain, keeper, and the first match wins,
        // so an id equal to both captain and keeper is tinted as captain. Every branch sets a
        // background because a recycled row would otherwise keep the last player's colour.
        if (mtm.getUserID().compareToIgnoreCase(captainID) == 0) {
            holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.captain_color)));
        }else if (mtm.getUserID().compareToIgnoreCase(vicecaptainID) == 0) {
            holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.vicecaptain_color)));
        }else if (mtm.getUserID().compareToIgnoreCase(keeperID) == 0) {
            holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.keeper_color)));
        }else{
            holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
        }

    }

    /**
     * Reads straight from the backing list, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public TeamPlayerModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
