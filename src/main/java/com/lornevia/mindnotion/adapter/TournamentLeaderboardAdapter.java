/*
 * Shows a tournament leaderboard in player_tournament_row rows: rank, name, runs, balls, matches
 * and photo, plus a wickets column when the adapter is built for bowlers. The rank is the row's
 * list position plus one, so the list must already be in leaderboard order.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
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
import com.lornevia.mindnotion.model.TournamentLeaderboardModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TournamentLeaderboardAdapter extends RecyclerView.Adapter<TournamentLeaderboardAdapter.LeaderboardViewHolder> {

    private List<TournamentLeaderboardModel> list;

    private Context context;
    /**
     * Fixed at construction, this flag decides for every row whether the wickets block is shown.
     */
    private boolean isBowler;

    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        public TextView positionTV, playerNameTv, runTV,ballsTV,matchTV, wicketTV;
        public CircleImageView leaderPic;
        public LinearLayout wicketLL;

        public LeaderboardViewHolder(View view) {
            super(view);
            playerNameTv = (TextView) view.findViewById(R.id.playerNameTv);
            positionTV = (TextView) view.findViewById(R.id.positionTV);
            leaderPic = (CircleImageView) view.findViewById(R.id.leaderPic);
            runTV = (TextView) view.findViewById(R.id.runTV);
            ballsTV = (TextView) view.findViewById(R.id.ballsTV);
            wicketTV = (TextView) view.findViewById(R.id.wicketTV);
            matchTV = (TextView) view.findViewById(R.id.matchTV);
            wicketLL = (LinearLayout) view.findViewById(R.id.wicketLL);
        }
    }


    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_tournament_row, parent, false);

        return new LeaderboardViewHolder(itemView);
    }

    public TournamentLeaderboardAdapter(List<TournamentLeaderboardModel> list, Context context, boolean isBowler) {
        this.list = list;
        this.context = context;
        this.isBowler = isBowler;
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        TournamentLeaderboardModel mtm = list.get(position);
        holder.playerNameTv.setText(mtm.getName());
        holder.runTV.setText(mtm.getRuns());
        // Position 0 shows rank 1. Appending empty text turns the number into a string for
        // setText.
        holder.positionTV.setText((position+1)+"");
        holder.ballsTV.setText(mtm.getBalls());
        holder.matchTV.setText(mtm.getMatches());
        // Visibility is set in both branches, so a row's layout never depends on what an earlier
        // bind left behind.
        if(isBowler){
            holder.wicketTV.setText(mtm.getWickets());
            holder.wicketLL.setVisibility(View.VISIBLE);
        }else{
            holder.wicketLL.setVisibility(View.GONE);
        }
        // An empty path, or the text null, shows the default player drawable after clearing any
        // pending Glide request on this view.
        if (mtm.getImagePath().length() == 0 || mtm.getImagePath().compareToIgnoreCase("null") == 0) {
            Glide.with(context).clear(holder.leaderPic);
            holder.leaderPic.setImageResource(R.drawable.cricket_player);
        } else {
            // Each bind fetches the photo again from Constants.BASE_URL plus the path, because
            // disk and memory caching are both off.
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.cricket_player))
                    .into(holder.leaderPic);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
