/*
 * Lists teams as rows with a name, a logo and a delete icon for a RecyclerView. Logos load through
 * Glide from BASE_URL plus the model's path, with disk and memory caching turned off; a blank or
 * "null" path shows the default group drawable instead. Deleting asks for confirmation and then
 * hands the team id to the owning AddTeamsFragment. The adapter itself never changes its list.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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
import com.lornevia.mindnotion.fragment.AddTeamsFragment;
import com.lornevia.mindnotion.model.AddTeamModel;

import java.util.List;

public class AddTeamAdapter extends RecyclerView.Adapter<AddTeamAdapter.TeamViewHolder> {
    private List<AddTeamModel> list;
    private Context context;
    /**
     * The fragment that performs deletions. The adapter only reports which team id to delete.
     */
    private AddTeamsFragment atfObj;
    public class TeamViewHolder extends RecyclerView.ViewHolder {
        public TextView teamTitle;
        public ImageView thumbnail, deleteTeam;
        public TeamViewHolder(View view) {
            super(view);
            teamTitle = (TextView) view.findViewById(R.id.teamTitle);
            deleteTeam = (ImageView) view.findViewById(R.id.deleteTeam);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public AddTeamAdapter.TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_team_row, parent, false);
        return new AddTeamAdapter.TeamViewHolder(itemView);
    }

    public AddTeamAdapter(List<AddTeamModel> list, Context context, AddTeamsFragment atfObj) {
        this.list = list;
        this.context = context;
        this.atfObj = atfObj;
    }

    @Override
    public void onBindViewHolder(final AddTeamAdapter.TeamViewHolder holder, final int position) {
        final AddTeamModel stm = list.get(position);
        holder.teamTitle.setText(stm.getTitle());
        // A path is used only when it is non-empty and is not the text "null" in any letter case.
        // For example, "NULL" falls to the else branch.
        if (stm.getLogoPath().length() != 0 && stm.getLogoPath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + stm.getLogoPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.group))
                    .into(holder.thumbnail);
        } else {
            // Clearing the view's Glide request stops an earlier load, started for a recycled row,
            // from later overwriting the default icon.
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.group);
        }
        holder.deleteTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted until the user confirms. The negative button has no listener
                // and only dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("Warning")
                        .setMessage("Are you sure you want to delete?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The row is looked up by the position captured when it was bound.
                                // Removing the team from the list and notifying the adapter is
                                // left to deleteTeamById's side.
                                AddTeamModel model = list.get(position);
                                atfObj.deleteTeamById(model.getTeam_id());
                            }
                        })

                        .setNegativeButton(android.R.string.no, null).show();
            }

        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
