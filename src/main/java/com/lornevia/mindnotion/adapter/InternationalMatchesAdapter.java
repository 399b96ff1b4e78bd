/*
 * Binds match models to scoreboard rows: the two team names, a description, overs, the ground,
 * team summaries, and a Live or Result badge. Two string flags choose the layout. is_live decides
 * the badge. isMatchEnd decides whether the over summary or the winning summary shows, and an
 * ended match forces the Result badge whatever is_live says. Every branch sets both visibility and
 * text, so a recycled row never keeps another match's state.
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
import com.lornevia.mindnotion.model.InternationalMatchModel;

import java.util.List;

public class InternationalMatchesAdapter extends RecyclerView.Adapter<InternationalMatchesAdapter.ScorerViewHolder> {
    private List<InternationalMatchModel> list;
    private Context context;
    private Activity activity;

    public class ScorerViewHolder extends RecyclerView.ViewHolder {
        public TextView versaceTv, teamASummaryTv, teamBSummaryTv, overSummaryTv, matchDescTv, winSummaryTv,
                        matchOverTV, liveTV, matchgrndTV;
        public ScorerViewHolder(View view)
        {
            super(view);
            versaceTv = (TextView) view.findViewById(R.id.versaceTv);
            teamASummaryTv = (TextView) view.findViewById(R.id.teamASummaryTv);
            teamBSummaryTv = (TextView) view.findViewById(R.id.teamBSummaryTv);
            overSummaryTv = (TextView) view.findViewById(R.id.overSummaryTv);
            matchDescTv = (TextView) view.findViewById(R.id.matchDescTv);
            winSummaryTv = (TextView) view.findViewById(R.id.winSummaryTv);
            matchOverTV = (TextView) view.findViewById(R.id.matchOverTV);
            liveTV = (TextView) view.findViewById(R.id.liveTV);
            matchgrndTV = (TextView) view.findViewById(R.id.matchgrndTV);
        }
    }

    @Override
    public InternationalMatchesAdapter.ScorerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.international_matches_row, parent, false);
        return new InternationalMatchesAdapter.ScorerViewHolder(itemView);
    }

    public InternationalMatchesAdapter(List<InternationalMatchModel> list, Context context, Activity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(InternationalMatchesAdapter.ScorerViewHolder holder, int position) {
        InternationalMatchModel stm = list.get(position);
        // Builds the heading as "A v/s B". For example, "India" and "Australia" become "India v/s
        // Australia".
        holder.versaceTv.setText(stm.getTeamAName() + " " + "v/s" + " " + stm.getTeamBName());
        holder.matchDescTv.setText(stm.getMatchDescription());
        // The overs value is shown with an " overs" suffix. For example, "20" becomes "20 overs".
        holder.matchOverTV.setText(stm.getMatchOvers() + " " + "overs");
        holder.matchgrndTV.setText(stm.getGround_address());
        // Only the exact text "0" counts as not live. Any other value, including an empty string,
        // shows the Live badge.
        if (stm.getIs_live().compareToIgnoreCase("0") == 0) {
            holder.liveTV.setText("Result");
            holder.liveTV.setBackgroundResource(R.drawable.result_round_button);
        } else {
            holder.liveTV.setText("Live");
            holder.liveTV.setBackgroundResource(R.drawable.live_round_button);
        }
        // isMatchEnd "0" means the match is still running: the over summary shows and the winning
        // summary is hidden. Any other value shows the winning summary instead.
        if (stm.getIsMatchEnd().compareToIgnoreCase("0") == 0) {
            holder.winSummaryTv.setVisibility(View.GONE);
            holder.overSummaryTv.setVisibility(View.VISIBLE);
            holder.teamASummaryTv.setText(stm.getTeamASummary());
            holder.teamBSummaryTv.setText(stm.getTeamBSummary());
            holder.overSummaryTv.setText(stm.getOverBSummary());
        } else {
            holder.winSummaryTv.setVisibility(View.VISIBLE);
            holder.overSummaryTv.setVisibility(View.GONE);
            holder.winSummaryTv.setText(stm.getWinngSummary());
            holder.teamASummaryTv.setText(stm.getTeamASummary());
            holder.teamBSummaryTv.setText(stm.getTeamBSummary());
            // This overrides the badge chosen above. With is_live "1" and isMatchEnd "1", the row
            // ends up showing Result, not Live.
            holder.liveTV.setText("Result");
            holder.liveTV.setBackgroundResource(R.drawable.result_round_button);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
