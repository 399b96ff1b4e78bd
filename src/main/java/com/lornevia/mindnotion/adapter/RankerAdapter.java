/*
 * Renders LeaderboardModel entries as leaderboard_row rows showing a name, a title and a picture
 * loaded with Glide. The picture path is appended to Constants.BASE_URL. An empty path or the text
 * "null" instead shows the default player drawable.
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

public class RankerAdapter extends RecyclerView.Adapter<RankerAdapter.LeaderboardViewHolder> {

    private List<LeaderboardModel> list;
    private Context context;

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false);
        return new LeaderboardViewHolder(itemView);
    }


    public RankerAdapter(List<LeaderboardModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        final LeaderboardModel model = list.get(position);
        holder.name.setText(model.getName());
        holder.title.setText(model.getTitle());
        // getImagePath must not be null, or length() throws. Only empty and "null" (any case) are
        // treated as having no picture.
        if (model.getImagePath().length() != 0 && model.getImagePath().compareToIgnoreCase("null") != 0) {
            // Disk caching is off and the memory cache is skipped, so every bind fetches the image
            // from the server again. The placeholder shows while it loads.
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + model.getImagePath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))//strategy for caching
                    .apply(RequestOptions.skipMemoryCacheOf(true))//to not read from cached directory
                    .apply(RequestOptions.placeholderOf(R.drawable.cricket_player))
                    .into(holder.leaderPic);
        } else {
            // Clearing cancels any load still pending for this recycled view, so a late result for
            // an earlier row cannot replace the default picture set next.
            Glide.with(context).clear(holder.leaderPic);
            holder.leaderPic.setImageResource(R.drawable.cricket_player);
        }


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the title, name and picture views looked up once per inflated row.
     */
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
