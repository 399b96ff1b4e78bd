/*
 * Binds the user's tournaments into tournament_row rows, showing the title, the city and ground
 * address, a start-to-end date range and the tournament logo. Dates arrive as yyyy-MM-dd text and
 * are reformatted in the device locale's default date style before display.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.MyTournamentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TournamentAdapter extends RecyclerView.Adapter<TournamentAdapter.TournamentViewHolder> {

    private List<MyTournamentModel> list;

    private Context context;

    public class TournamentViewHolder extends RecyclerView.ViewHolder {
        public TextView tournamentTitle, tournamentDesc, tournamentDates;
        public CircleImageView imgTournament;

        public TournamentViewHolder(View view) {
            super(view);
            tournamentTitle = (TextView) view.findViewById(R.id.tournamentTitle);
            tournamentDesc = (TextView) view.findViewById(R.id.tournamentDesc);
            tournamentDates = (TextView) view.findViewById(R.id.tournamentDates);
            imgTournament = (CircleImageView) view.findViewById(R.id.imgTournament);
        }
    }


    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tournament_row, parent, false);

        return new TournamentViewHolder(itemView);
    }

    public TournamentAdapter(List<MyTournamentModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        MyTournamentModel mtm = list.get(position);
        holder.tournamentTitle.setText(mtm.getTitle());
        holder.tournamentDesc.setText(mtm.getCity()+" / "+mtm.getGroundAddress());
        // One parser is created per bind and is used for both the start and the end date.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // The date text stays empty when the value is blank, reads null, or fails to parse. On a
        // parse failure the stack trace is printed and binding continues.
        String startDate = "";
        if (mtm.getStartDate().length() == 0 || mtm.getStartDate().compareToIgnoreCase("null") == 0) {

        } else {
            try {
                Date aDate = formatter.parse(mtm.getStartDate());

                // getDateInstance uses the default locale's medium style, so the displayed text
                // depends on device settings.
                DateFormat df = DateFormat.getDateInstance();

                startDate= df.format(aDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        String endDate = "";
        if (mtm.getEndDate().length() == 0 || mtm.getEndDate().compareToIgnoreCase("null") == 0) {

        } else {
            try {
                Date aDate = formatter.parse(mtm.getEndDate());

                DateFormat df = DateFormat.getDateInstance();

                endDate = df.format(aDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // With both dates missing the row reads " - "; with only a start date it reads the start
        // date followed by " - ".
        holder.tournamentDates.setText(startDate+" - "+endDate);
        // No logo when the path is empty or reads null. Glide is cleared first so a pending load
        // for a recycled row cannot replace the default tournament image.
        if (mtm.getLogoPath().length() == 0 || mtm.getLogoPath().compareToIgnoreCase("null") == 0) {
            Glide.with(context).clear(holder.imgTournament);
            holder.imgTournament.setImageResource(R.mipmap.tournament_logo);
        } else {
            // Both caches are skipped, so the logo is downloaded from Constants.BASE_URL plus the
            // path on every bind.
            Glide.with(context)
                    .asBitmap()
                    .load(Constants.BASE_URL + mtm.getLogoPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.placeholderOf(R.mipmap.tournament_logo))
                    .into(holder.imgTournament);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
