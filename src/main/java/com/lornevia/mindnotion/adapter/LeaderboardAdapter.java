/*
 * Binds leaderboard entries to rows showing each entry's name, title and picture, with the picture
 * loaded by Glide from a path relative to Constants.BASE_URL.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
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
import com.lornevia.mindnotion.model.LeaderboardModel;

import java.util.List;

public class LeaderboardAdapter  extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>{

    private Context context;

    /**
     * Entries in display order; the adapter reads this list directly, so changes to it show only
     * after a notify call.
     */
    private List<LeaderboardModel> list;

    public LeaderboardAdapter(List<LeaderboardModel> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public LeaderboardAdapter.LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_row, parent, false);

        return new LeaderboardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LeaderboardAdapter.LeaderboardViewHolder holder, int position) {

        LeaderboardModel lm = list.get(position);
        holder.name.setText(lm.getName());
        holder.title.setText(lm.getTitle());
        // An empty path or the literal text "null" in any case means no picture. Otherwise disk
        // and memory caching are both off, so every bind fetches the image again, with the default
        // player drawable shown meanwhile. getImagePath must not return null because length() is
        // called on it.
        if (lm.getImagePath().length() != 0 && lm.getImagePath().compareToIgnoreCase("null") != 0) {
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + lm.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.drawable.cricket_player))
                    .into(holder.leaderPic);
        } else {
            // Clearing cancels any load still pending on this recycled view, so a previous entry's
            // picture cannot land on top of the default drawable.
            Glide.with(context).clear(holder.leaderPic);
            holder.leaderPic.setImageResource(R.drawable.cricket_player);
        }


    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        public TextView title, name;
        public ImageView leaderPic;
        public LeaderboardViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            name = (TextView) view.findViewById(R.id.name);
            leaderPic = (ImageView) view.findViewById(R.id.leaderPic);
        }
    }
}
