/*
 * Shows team players in a RecyclerView where ticking a row selects the player and reveals buttons
 * for making that player captain or keeper. Ticked user IDs are kept in this adapter's own list,
 * while the captain and keeper IDs are read from and written to the hosting
 * LatestTeamDetailsActivity, so the context passed in must be that activity. Each bind rebuilds a
 * row's tick, name suffixes and button backgrounds from those two sources. Captain or keeper taps
 * call notifyDataSetChanged so every row is redrawn. The activity can reset, replace or read the
 * selection through clearAllSelection, setAllSelection and getSelection.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.LatestTeamDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LatestTeamAdapter extends RecyclerView.Adapter<LatestTeamAdapter.PlayerViewHolder> {

    private Context context;
    /**
     * User IDs of the ticked players in the order they were ticked; the row toggle keeps it free
     * of duplicates, and onBindViewHolder reads it to restore each recycled row's tick.
     */
    private ArrayList<String> selectedListId = new ArrayList<>();


    private List<TeamPlayerModel> list;

    public LatestTeamAdapter(List<TeamPlayerModel> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_selection_row, parent, false);

        return new PlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PlayerViewHolder holder, int position) {

        final TeamPlayerModel mtm = list.get(position);
        holder.playerName.setText(mtm.getName());



        // Both backgrounds are reset to the unselected drawables first because the row may be
        // recycled from the captain or keeper; the checks below then switch back only the ones
        // that match this player.
        holder.captainBtnTV.setBackgroundResource(R.drawable.captain_round_button);
        holder.keeperBtnTV.setBackgroundResource(R.drawable.keeper_round_button);


        // Tick and button visibility come from selectedListId rather than from the reused view, so
        // a recycled row never keeps the tick of the player it showed before.
        if (selectedListId.contains(mtm.getUserID())) {
            holder.captainBtnLL.setVisibility(View.VISIBLE);
            holder.keeperBtnLL.setVisibility(View.VISIBLE);
            holder.playerName.setChecked(true);
        } else {
            holder.captainBtnLL.setVisibility(View.GONE);
            holder.keeperBtnLL.setVisibility(View.GONE);
            holder.playerName.setChecked(false);
        }

        // The IDs are compared ignoring case, and the cast throws ClassCastException for any other
        // context. A player who is both gets both suffixes in this order, e.g. the name followed
        // by " - Captain - Keeper".
        if (mtm.getUserID().compareToIgnoreCase(((LatestTeamDetailsActivity) context).getCaptainID()) == 0) {
            holder.playerName.setText(holder.playerName.getText() + " - Captain");
            holder.captainBtnTV.setBackgroundResource(R.drawable.selected_captain_round_button);
        }

        if (mtm.getUserID().compareToIgnoreCase(((LatestTeamDetailsActivity) context).getKeeperID()) == 0) {
            holder.playerName.setText(holder.playerName.getText() + " - Keeper");
            holder.keeperBtnTV.setBackgroundResource(R.drawable.selected_keeper_round_button);
        }


        // Stores this player's ID as captain in the activity and redraws every row, so the
        // previous captain's row loses its suffix and selected background; the rebind rebuilds
        // this row's text from the name, replacing the text appended just before.
        holder.captainBtnLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.playerName.setText(holder.playerName.getText() + " - Captain");
                ((LatestTeamDetailsActivity) context).setCaptainID(mtm.getUserID());
                LatestTeamAdapter.this.notifyDataSetChanged();
            }
        });


        // Works like the captain button for the keeper ID; since the activity takes one keeper ID,
        // choosing a new keeper clears the mark from the old one on the redraw.
        holder.keeperBtnLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.playerName.setText(holder.playerName.getText() + " - Keeper");
                ((LatestTeamDetailsActivity) context).setKeeperID(mtm.getUserID());
                LatestTeamAdapter.this.notifyDataSetChanged();
            }
        });


        // Toggles the player's selection and reports the new count to the activity
        holder.playerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates only this row's views, without notifyDataSetChanged, and reports the
                // count as a string, e.g. unticking one of three ticked players sends "2".
                // Unticking leaves the captain and keeper IDs in the activity as they are.
                if (holder.playerName.isChecked()) {
                    holder.playerName.setChecked(false);
                    holder.captainBtnLL.setVisibility(View.GONE);
                    holder.keeperBtnLL.setVisibility(View.GONE);
                    if (selectedListId.contains(mtm.getUserID()))
                        selectedListId.remove(mtm.getUserID());
                    ((LatestTeamDetailsActivity) context).setPlayerCount(String.valueOf(selectedListId.size()));
                } else {
                    if (!selectedListId.contains(mtm.getUserID()))
                        selectedListId.add(mtm.getUserID());
                    holder.playerName.setChecked(true);
                    holder.captainBtnLL.setVisibility(View.VISIBLE);
                    holder.keeperBtnLL.setVisibility(View.VISIBLE);
                    ((LatestTeamDetailsActivity) context).setPlayerCount(String.valueOf(selectedListId.size()));
                }
            }
        });


        holder.playerTelephone.setText(mtm.getTelephone());
        // Only "1", case ignored, counts as verified; any other value, such as "0" or an empty
        // string, shows Unverified in red.
        if (mtm.getIsPhoneVerfied().compareToIgnoreCase("1") == 0) {
            holder.playerVerified.setText("Verified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.playerVerified.setText("Unverified");
            holder.playerVerified.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }

        // An empty path or the text "null" in any case means no picture. Otherwise the path is
        // appended to Constants.BASE_URL and loaded with disk and memory caching off, so each bind
        // fetches it again while the default player drawable shows.
        if (mtm.getImagePath().length() != 0 && mtm.getImagePath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.cricket_player))
                    .into(holder.imgTournament);
        } else {
            // Clearing cancels any load still pending on this recycled view, so an earlier
            // player's picture cannot replace the default drawable after it is set.
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.drawable.cricket_player);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {

        public CheckedTextView playerName;
        public TextView playerTelephone, playerVerified, captainBtnTV, keeperBtnTV;
        public CircleImageView imgTournament;
        public LinearLayout captainBtnLL, keeperBtnLL;
        public PlayerViewHolder(View view) {
            super(view);

            playerName = (CheckedTextView) view.findViewById(R.id.playerName);
            playerTelephone =  view.findViewById(R.id.playerTelephone);
            playerVerified =  view.findViewById(R.id.playerVerified);
            imgTournament = (CircleImageView) view.findViewById(R.id.imgTournament);
            captainBtnLL = view.findViewById(R.id.captainBtnLL);
            keeperBtnLL = view.findViewById(R.id.keeperBtnLL);
            captainBtnTV = view.findViewById(R.id.captainBtnTV);
            keeperBtnTV = view.findViewById(R.id.keeperBtnTV);
        }
    }
    /**
     * Unticks every row; the activity's captain and keeper IDs are not touched.
     */
    public void clearAllSelection() {
        selectedListId.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces, rather than merges, the selection with the given IDs in their given order and
     * redraws all rows so their ticks match.
     */
    public void setAllSelection(List<String> userIds){
        selectedListId.clear();
        selectedListId.addAll(userIds);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so later ticks appear in it and any change the
     * caller makes alters what rows show on the next bind.
     */
    public ArrayList<String> getSelection() {
        return selectedListId;
    }
}
