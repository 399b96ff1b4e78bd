/*
 * Lists players for team building in player_selection_row rows and tints each row by selection and
 * role. The caller supplies the selected user ids through setSelectedIds, which replaces the list
 * and redraws every row. Binding compares each row's user id with that list and, for selected
 * rows, with the captain, vice-captain and keeper ids read from the hosting MakeTeamActivity. The
 * constructor's context must therefore be a MakeTeamActivity whenever a selected row is bound, or
 * the cast fails. getItem lets callers map a position back to its player.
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
import com.lornevia.mindnotion.activity.MakeTeamActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamPlayerSelectionAdapter extends RecyclerView.Adapter<TeamPlayerSelectionAdapter.PlayerViewHolder> {
    private List<TeamPlayerModel> list;
    private Context context;
    /**
     * Starts empty, so no row is tinted until setSelectedIds is called.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_selection_row, parent, false);
        return new PlayerViewHolder(itemView);
    }

    public TeamPlayerSelectionAdapter(List<TeamPlayerModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        final TeamPlayerModel model = list.get(position);
        holder.playerName.setText(model.getName());
        holder.playerTelephone.setText(model.getTelephone());
        if (model.getIsPhoneVerfied().compareToIgnoreCase("1") == 0) {
            holder.playerVerified.setText("Verified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.playerVerified.setText("Unverified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
        if (model.getImagePath().length() != 0 && model.getImagePath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + model.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))//strategy for caching
                    .apply(RequestOptions.skipMemoryCacheOf(true))//to not read from cached directory
                    .apply(RequestOptions.placeholderOf(R.mipmap.cricket_player))
                    .into(holder.imgTournament);
        } else {
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.mipmap.cricket_player);
        }

        //get the current item ID
        int id = Integer.parseInt(list.get(position).getUserID());

        //used selectedIds list to keep track of the state of each list item.
        //get the captain ID just like the viceCaptain and keeper ID and compare them

        if (selectedIds.contains(id)) { //selected item
            // The role ids are read from the activity on every bind, so role changes made there
            // show after the next notify.
            String captain_id = ((MakeTeamActivity) context).getCaptainID();
            String viceCaptain_id = ((MakeTeamActivity) context).getViceCaptainID();
            String keeper_id = ((MakeTeamActivity) context).getKeeperID();
            // The roles are checked in order: captain, then vice-captain, then keeper, each as a
            // case-insensitive string match. If user "7" is both captain and keeper, the first
            // check matches and the row gets captain_color.
            if ((model.getUserID()).compareToIgnoreCase(captain_id) == 0) {
                holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.captain_color)));
            } else if ((model.getUserID()).compareToIgnoreCase(viceCaptain_id) == 0) {
                holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.vicecaptain_color)));
            } else if ((model.getUserID()).compareToIgnoreCase(keeper_id) == 0) {
                holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.keeper_color)));
            } else {
                // The player is selected but holds none of the three roles, so the generic
                // activated colour marks the selection.
                holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            }
        } else { //unselected item
            // Unselected rows are set transparent explicitly, so a recycled holder loses any tint
            // left from the row it showed before.
            holder.rootLL.setBackground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    /**
     * Stores the caller's list by reference and rebinds every row. Later edits to that list take
     * effect only after another notify.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Returns the model at an adapter position, and throws for an index outside the list.
     */
    public TeamPlayerModel getItem(int position) {
        return list.get(position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the text views, the photo and the root layout whose background carries the selection
     * tint.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public TextView playerName, playerTelephone, playerVerified;
        public CircleImageView imgTournament;
        public LinearLayout rootLL;

        public PlayerViewHolder(View view) {
            super(view);
            playerName = (TextView) view.findViewById(R.id.playerName);
            playerTelephone = (TextView) view.findViewById(R.id.playerTelephone);
            playerVerified = (TextView) view.findViewById(R.id.playerVerified);
            imgTournament = (CircleImageView) view.findViewById(R.id.imgTournament);
            rootLL = (LinearLayout) view.findViewById(R.id.rootLL);
        }
    }
}
