/*
 * Shows the user's matches as my_matches_row rows, each with both team names and the start date
 * split into day, month and year, and opens MatchDetailsActivity for the tapped row. Binding
 * clears the three date views first and fills them only when the start date parses. The button tag
 * carries the row position to the click listener, which sends only the match and tournament ids.
 */
package com.lornevia.mindnotion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.MatchDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.model.ScorerModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyMatchesAdapter extends RecyclerView.Adapter<MyMatchesAdapter.ScorerViewHolder> {

    private List<ScorerModel> list;
    private Context context;
    private Activity activity;

    @Override
    public ScorerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_matches_row, parent, false);

        return new ScorerViewHolder(itemView);
    }

    public MyMatchesAdapter(List<ScorerModel> list, Context context, Activity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ScorerViewHolder holder, int position) {
        final ScorerModel model = list.get(position);

        holder.teamATitle.setText(model.getTeamAName());
        holder.teamBTitle.setText(model.getTeamBName());
        holder.startBtn.setTag(position);
        // Start dates are parsed as yyyy-MM-dd. Any other form throws ParseException, which is
        // only logged and leaves the date views empty.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Cleared before parsing because holders are recycled. Without this, a row with no usable
        // date would keep the date of the row it previously showed.
        holder.day.setText("");
        holder.month.setText("");
        holder.year.setText("");
        // An empty string or the literal text "null" (any case) skips parsing, so the date views
        // stay blank. getStartDate must not return null, or length() throws.
        if (model.getStartDate().length() != 0 && model.getStartDate().compareToIgnoreCase("null") != 0) {
            try {
                Date date = format.parse(model.getStartDate());
                Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                // Output goes to standard out only and does not affect the views.
                System.out.println("Day: " + cal.get(Calendar.DAY_OF_MONTH));
                System.out.println("Month: " + cal.get(Calendar.MONTH) + "1");
                System.out.println("Year: " + cal.get(Calendar.YEAR));
                // The day number is followed by a fixed small superscript "th", written as HTML
                // and rendered by Html.fromHtml.
                holder.day.setText(Html.fromHtml(cal.get(Calendar.DAY_OF_MONTH) + "<sup><small>th</small></sup>"));
                // "MMM" yields the short month name in the device's default locale.
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                String month_name = month_date.format(cal.getTime());
                holder.month.setText("" + month_name);
                holder.year.setText("" + cal.get(Calendar.YEAR));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        holder.startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recovers the row index stored during binding, so the details screen opens for
                // the match at that position.
                int position = (int) view.getTag();
                ScorerModel model = list.get(position);
                Intent intent = new Intent(activity, MatchDetailsActivity.class);
                intent.putExtra("matchId", model.getMatchId());
                intent.putExtra("tournamentID", model.getTournamentId());
                activity.startActivity(intent);

            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the date, team title and button views found once when the row is inflated.
     */
    public class ScorerViewHolder extends RecyclerView.ViewHolder {

        public TextView day, month, year, teamATitle, teamBTitle;
        public Button startBtn;

        public ScorerViewHolder(View view) {
            super(view);
            day = (TextView) view.findViewById(R.id.day);
            month = (TextView) view.findViewById(R.id.month);
            year = (TextView) view.findViewById(R.id.year);
            teamATitle = (TextView) view.findViewById(R.id.teamATitle);
            teamBTitle = (TextView) view.findViewById(R.id.teamBTitle);
            startBtn = (Button) view.findViewById(R.id.startBtn);

        }
    }
}
