/*
 * Lists teams in add_team_row rows and lets the user pick several by tapping a team's thumbnail,
 * which switches between the team logo and a tick image. The chosen team ids live in selectedIds.
 * Taps change that list in place, and setSelectedIds can replace it with a list from the caller
 * and trigger a full rebind. Each bind first draws the logo or the default group image, then
 * replaces it with the tick if the team's id is selected, so the marks survive scrolling. The
 * row's delete icon stays hidden.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.AddTeamModel;

import java.util.ArrayList;
import java.util.List;

public class TeamSelectAdapter extends RecyclerView.Adapter<TeamSelectAdapter.TeamViewHolder> {

    private List<AddTeamModel> list;
    /**
     * Ids of the currently picked teams, compared ignoring case. The list starts empty until
     * setSelectedIds supplies one.
     */
    private List<String> selectedIds = new ArrayList<>();

    private Context context;
    private int row_index = -1;


    public class TeamViewHolder extends RecyclerView.ViewHolder {
        public TextView teamTitle;
        public ImageView deleteTeam, thumbnail;
        public RelativeLayout cardRL;
        public LinearLayout rootView;

        public TeamViewHolder(View view) {
            super(view);
            rootView = (LinearLayout) view.findViewById(R.id.rootview);
            teamTitle = (TextView) view.findViewById(R.id.teamTitle);
            deleteTeam = (ImageView) view.findViewById(R.id.deleteTeam);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            // The row's delete icon is hidden and given a plus image. In this adapter only the
            // thumbnail has a click handler.
            deleteTeam.setVisibility(View.GONE);
            deleteTeam.setImageResource(android.R.drawable.btn_plus);
            cardRL = (RelativeLayout) view.findViewById(R.id.cardRL);

        }
    }


    public TeamSelectAdapter(List<AddTeamModel> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_team_row, parent, false);

        return new TeamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TeamViewHolder holder, final int position) {
        final AddTeamModel mtm = list.get(position);
        holder.teamTitle.setText(mtm.getTitle());
        final String teamId = list.get(position).getTeam_id();
        // An empty logo path, or the text null in any case, shows the default group image.
        if (mtm.getLogoPath().length() == 0 || mtm.getLogoPath().compareToIgnoreCase("null") == 0) {
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.group);
        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getLogoPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.group))
                    .into(holder.thumbnail);
        }
        // A selected team keeps its tick whenever its row is bound again.
        for (String id : selectedIds) {
            // The tick replaces whatever the logo load above started. The clear cancels that
            // request so it cannot overwrite the tick when it finishes.
            if (id.compareToIgnoreCase(teamId) == 0) {
                Glide.with(context).clear(holder.thumbnail);
                holder.thumbnail.setImageResource(R.drawable.success);
            }
        }

        // A new listener is set on each bind and captures this row's holder and model, so a
        // recycled view toggles the team it is now showing.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("### CLICK DETECTED ");
                boolean removed = false;
                // Removes the team's id if it is present and notes that the team was selected.
                // When the id was absent it is added and the tick is drawn; otherwise the logo is
                // restored the same way as in bind.
                for(int i =0;i<selectedIds.size();i++) {
                    if(selectedIds.get(i).compareToIgnoreCase(mtm.getTeam_id()) == 0){
                        selectedIds.remove(i);
                        removed = true;
                    }
                }
                if(!removed){
                    selectedIds.add(mtm.getTeam_id());
                    holder.thumbnail.setImageResource(R.drawable.success);
                }else{
                    if (mtm.getLogoPath().length() == 0 || mtm.getLogoPath().compareToIgnoreCase("null") == 0) {
                        Glide.with(context).clear(holder.thumbnail);
                        holder.thumbnail.setImageResource(R.drawable.group);
                    } else {
                        Glide.with(context)
                                .asBitmap()
                                .load(Constants.BASE_URL + mtm.getLogoPath())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.group))
                                .into(holder.thumbnail);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public AddTeamModel getItem(int position) {
        return list.get(position);
    }

    /**
     * Keeps the given list itself rather than a copy, so later taps add to and remove from the
     * caller's list. notifyDataSetChanged rebinds every row so the ticks match the new selection.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }


}
