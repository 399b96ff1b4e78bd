/*
 * Binds a list of ScorerModel matches into match_scorer_row rows of a RecyclerView and routes each
 * row's start button to the next scoring screen. onCreateViewHolder inflates the row, and the
 * holder looks up its views once. onBindViewHolder fills those views from the model at that
 * position and stores the position as the button's tag. The click listener reads that tag back and
 * starts TossCoinActivity while no toss winner is recorded, or ScoreBoardActivity otherwise,
 * passing the same six extras to either. The list is held by reference, so changes to it appear
 * only after the caller notifies the adapter.
 */
package com.lornevia.mindnotion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.activity.ScoreBoardActivity;
import com.lornevia.mindnotion.activity.TossCoinActivity;
import com.lornevia.mindnotion.fragment.ScheduleMatchFragment;
import com.lornevia.mindnotion.model.ScorerModel;

import java.util.List;

public class MatchesScorerAdapter extends RecyclerView.Adapter<MatchesScorerAdapter.ScorerViewHolder> {

    /**
     * Backs every row. Positions index straight into it, both while binding and inside the click
     * listener.
     */
    private List<ScorerModel> list;
    private Context context;
    private Activity activity;
    private ScheduleMatchFragment smfObj;

    @Override
    public ScorerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.match_scorer_row, parent, false);

        return new ScorerViewHolder(itemView);
    }

    /**
     * The activity is the one whose startActivity launches the toss or scoreboard screen when a
     * row's button is pressed.
     */
    public MatchesScorerAdapter(List<ScorerModel> list, Context context, Activity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ScorerViewHolder holder, int position) {
        final ScorerModel model = list.get(position);

        // The row index is stored on the button so the listener can look up the model for the
        // position this holder was last bound to.
        holder.startBtn.setTag(position);
        holder.versaceTv.setText(model.getTournamentDetails());
        holder.matchOverTV.setText(model.getMatchOvers() + " overs");
        holder.matchgrndTV.setText(model.getGround_address());
        // An isMatchEnd of "0" (compared ignoring case) means the match is still in progress, so
        // the over summary is shown and the win summary is hidden. Any other value takes the
        // finished branch. Both branches set visibility explicitly because holders are recycled
        // between rows of either kind.
        if (model.getIsMatchEnd().compareToIgnoreCase("0") == 0) {
            holder.winSummaryTv.setVisibility(View.GONE);
            holder.overSummaryTv.setVisibility(View.VISIBLE);
            holder.teamASummaryTv.setText(model.getTeamASummary());
            holder.teamBSummaryTv.setText(model.getTeamBSummary());
            holder.overSummaryTv.setText(model.getOverBSummary());
        } else {
            holder.winSummaryTv.setVisibility(View.VISIBLE);
            holder.overSummaryTv.setVisibility(View.GONE);
            holder.winSummaryTv.setText(model.getWinngSummary());
            holder.teamASummaryTv.setText(model.getTeamASummary());
            holder.teamBSummaryTv.setText(model.getTeamBSummary());
        }
        holder.startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxes the Integer tag stored during binding.
                int position = (int) view.getTag();
                ScorerModel model = list.get(position);
                // A toss_winner_id of "0" means no toss has been recorded yet, so the coin toss
                // screen comes first. The extra keys must match the ones the receiving activity
                // reads.
                if (model.getToss_winner_id().compareToIgnoreCase("0") == 0) {
                    Intent intent = new Intent(activity, TossCoinActivity.class);
                    intent.putExtra("teamAName", model.getTeamAName());
                    intent.putExtra("teamBName", model.getTeamBName());
                    intent.putExtra("teamANameID", model.getTeamAId());
                    intent.putExtra("teamBNameID", model.getTeamBId());
                    intent.putExtra("matchId", model.getMatchId());
                    intent.putExtra("tournamentID", model.getTournamentId());
                    activity.startActivity(intent);
                } else {
                    // The toss is already decided, so scoring opens directly, with the same keys
                    // and values as the toss branch.
                    Intent intent = new Intent(activity, ScoreBoardActivity.class);
                    intent.putExtra("teamAName", model.getTeamAName());
                    intent.putExtra("teamBName", model.getTeamBName());
                    intent.putExtra("teamANameID", model.getTeamAId());
                    intent.putExtra("teamBNameID", model.getTeamBId());
                    intent.putExtra("matchId", model.getMatchId());
                    intent.putExtra("tournamentID", model.getTournamentId());
                    activity.startActivity(intent);
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the row's seven text views and start button, so binding does no findViewById lookups.
     */
    public class ScorerViewHolder extends RecyclerView.ViewHolder {

        public TextView winSummaryTv, overSummaryTv, teamASummaryTv, teamBSummaryTv, versaceTv, matchOverTV, matchgrndTV;
        public Button startBtn;

        public ScorerViewHolder(View view) {
            super(view);
            versaceTv = (TextView) view.findViewById(R.id.versaceTv);
            teamASummaryTv = (TextView) view.findViewById(R.id.teamASummaryTv);
            teamBSummaryTv = (TextView) view.findViewById(R.id.teamBSummaryTv);
            overSummaryTv = (TextView) view.findViewById(R.id.overSummaryTv);
            winSummaryTv = (TextView) view.findViewById(R.id.winSummaryTv);
            matchOverTV = (TextView) view.findViewById(R.id.matchOverTV);
            matchgrndTV = (TextView) view.findViewById(R.id.matchgrndTV);

            startBtn = (Button) view.findViewById(R.id.startBtn);

        }
    }
}
