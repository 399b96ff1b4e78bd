/*
 * Binds a list of matches to rows giving the tournament details, the number of overs, the ground
 * address and both teams' summaries. The match's end flag picks which of two summary lines is
 * visible, so a row shows either the over summary or the winning summary, never both.
 */
package com.lornevia.mindnotion.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.model.LocalMatchModel;

import java.util.List;

public class LocalMatchesAdapter extends RecyclerView.Adapter<LocalMatchesAdapter.ScorerViewHolder>{

    private Context context;
    private Activity activity;


    /**
     * Matches in display order, read directly by getItemCount and onBindViewHolder.
     */
    private List<LocalMatchModel> list;

    public LocalMatchesAdapter(List<LocalMatchModel> list, Context context, Activity activity) {

        this.list = list;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public LocalMatchesAdapter.ScorerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_matches_row, parent, false);

        return new LocalMatchesAdapter.ScorerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocalMatchesAdapter.ScorerViewHolder holder, int position) {

        final LocalMatchModel lmm = list.get(position);
        holder.versaceTv.setText(lmm.getTournamentDetails());
        // The overs value gets a fixed suffix, e.g. "20" becomes "20 overs".
        holder.matchOverTV.setText(lmm.getMatchOvers() + " overs");

        holder.matchgrndTV.setText(lmm.getGround_address());

        // A match still in progress shows the over summary, a finished one the result
        if (lmm.getIsMatchEnd().compareToIgnoreCase("0") == 0) {
            // Only "0", case ignored, counts as still in progress; any other value, including an
            // empty string, takes the finished branch. Both visibilities are set in each branch
            // because a recycled row may come from the other state.
            holder.winSummaryTv.setVisibility(View.GONE);
            holder.overSummaryTv.setVisibility(View.VISIBLE);
            holder.teamASummaryTv.setText(lmm.getTeamASummary());
            holder.teamBSummaryTv.setText(lmm.getTeamBSummary());
            holder.overSummaryTv.setText(lmm.getOverBSummary());
        } else {
            // The team summaries are set here too, so a recycled row never keeps the previous
            // match's text.
            holder.winSummaryTv.setVisibility(View.VISIBLE);
            holder.overSummaryTv.setVisibility(View.GONE);
            holder.winSummaryTv.setText(lmm.getWinngSummary());
            holder.teamASummaryTv.setText(lmm.getTeamASummary());
            holder.teamBSummaryTv.setText(lmm.getTeamBSummary());
        }

    }



    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the row's text views once per inflated row, so binding reuses them instead of
     * searching the layout each time.
     */
    public class ScorerViewHolder extends RecyclerView.ViewHolder {
        public TextView versaceTv;
        public TextView teamASummaryTv,teamBSummaryTv,overSummaryTv;
        public TextView winSummaryTv;
        public TextView matchOverTV, matchgrndTV;


        public ScorerViewHolder(View view) {
            super(view);
            versaceTv = (TextView) view.findViewById(R.id.versaceTv);
            teamASummaryTv = (TextView) view.findViewById(R.id.teamASummaryTv);
            teamBSummaryTv = (TextView) view.findViewById(R.id.teamBSummaryTv);
            overSummaryTv = (TextView) view.findViewById(R.id.overSummaryTv);
            winSummaryTv = (TextView) view.findViewById(R.id.winSummaryTv);
            matchOverTV = (TextView) view.findViewById(R.id.matchOverTV);
            matchgrndTV = (TextView) view.findViewById(R.id.matchgrndTV);
        }
    }
}
