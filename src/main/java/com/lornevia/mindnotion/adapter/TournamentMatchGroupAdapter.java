/*
 * Lists a tournament's scheduled matches in tournament_match_schedule_row rows. Each row shows
 * both team names, the round, the group, and a date split into the day with an ordinal suffix, the
 * short month name and the year. The edit, delete and start controls in the layout are hidden on
 * every bind, so the rows are display only. getDayOfMonthSuffix supplies the st, nd, rd or th
 * shown after the day number.
 */
package com.lornevia.mindnotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.model.TournamentMatchScheduleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TournamentMatchGroupAdapter extends RecyclerView.Adapter<TournamentMatchGroupAdapter.TournamentViewHolder> {

    private List<TournamentMatchScheduleModel> list;

    private Context context;

    public class TournamentViewHolder extends RecyclerView.ViewHolder {
        public TextView round, group, teamATitle, day, month,year, teamBTitle;
        public ImageView editIV, deletIV;
        public LinearLayout editLL;
        public Button startBtn;

        public TournamentViewHolder(View view) {
            super(view);

            day = (TextView) view.findViewById(R.id.day);
            month = (TextView) view.findViewById(R.id.month);
            year = (TextView) view.findViewById(R.id.year);
            teamATitle = (TextView) view.findViewById(R.id.teamATitle);
            teamBTitle = (TextView) view.findViewById(R.id.teamBTitle);
            group = (TextView) view.findViewById(R.id.group);
            round = (TextView) view.findViewById(R.id.round);
            editIV = (ImageView) view.findViewById(R.id.editIV);
            // The edit icon is hidden here and again on each bind.
            editIV.setVisibility(View.GONE);
            deletIV = (ImageView) view.findViewById(R.id.deletIV);
            editLL = (LinearLayout) view.findViewById(R.id.editLL);
            startBtn = (Button) view.findViewById(R.id.startBtn);
        }
    }


    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tournament_match_schedule_row, parent, false);

        return new TournamentViewHolder(itemView);
    }

    public TournamentMatchGroupAdapter(List<TournamentMatchScheduleModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        TournamentMatchScheduleModel mtm = list.get(position);
        holder.teamATitle.setText(mtm.getTeamAName());
        holder.teamBTitle.setText(mtm.getTeamBName());
        holder.round.setText("Round: " + mtm.getRound());
        holder.group.setText("Group: " + mtm.getMatch_group());
        // The row position is kept as the start button's tag.
        holder.startBtn.setTag(position);
        // Dates are expected as yyyy-MM-dd. A blank, "null" or unparsable value leaves the day,
        // month and year views empty.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Cleared before parsing so a recycled row never keeps the previous match's date when this
        // match has none.
        holder.day.setText("");
        holder.month.setText("");
        holder.year.setText("");

        System.out.println("##date_of_match "+mtm.getStartDate());

        if (mtm.getStartDate().length() == 0 || mtm.getStartDate().compareToIgnoreCase("null") == 0) {

        } else {
            System.out.println("##date_of_match2222 "+mtm.getStartDate());

            try {
                Date aDate = formatter.parse(mtm.getStartDate());

                java.util.Calendar calendar = new GregorianCalendar();
                calendar.setTime(aDate);

                System.out.println("Day: " + calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH counts from zero, hence the added one in this log line.
                System.out.println("Month: " + (calendar.get(Calendar.MONTH)+1));
                System.out.println("Year: " + calendar.get(Calendar.YEAR));

                String daySuffix = getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
                // The suffix is set as small superscript through HTML, e.g. day 3 shows as 3 with
                // a raised rd.
                holder.day.setText(Html.fromHtml(calendar.get(Calendar.DAY_OF_MONTH)+"<sup><small>" + daySuffix+"</small></sup>"));

                // MMM gives the short month name in the default locale, taken from the same
                // calendar time.
                final SimpleDateFormat month = new SimpleDateFormat("MMM");

                holder.month.setText(month.format(calendar.getTime())+"");
                // The year gets a comma and space in front so the three views read as one date.
                holder.year.setText(", "+calendar.get(Calendar.YEAR));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // Edit, delete and start stay hidden in this list whatever the row shows.
        holder.deletIV.setVisibility(View.GONE);
        holder.editIV.setVisibility(View.GONE);
        holder.startBtn.setVisibility(View.GONE);
    }
    /**
     * Chooses the English ordinal suffix for a day number. Values whose last two digits are 11 to
     * 13 take th; otherwise the last digit indexes the table. For example, 22 gives 2 and so nd,
     * 13 gives th, and 31 gives 1 and so st.
     */
    String getDayOfMonthSuffix(final int n)
    {
        final String[] suffixes =
                {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (n % 100)
        {
            case 11:
            case 12:
            case 13:
                return suffixes[0];
            default:
                return suffixes[n % 10];
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
}
