/*
 * Binds event models to rows with a title, a description, a location, a start time and an end
 * time, plus a share button. Sharing opens the system chooser with a plain-text summary of that
 * row's event. The row's position is kept as the button's tag and read back at click time to find
 * the event.
 */
package com.lornevia.mindnotion.adapter;

import android.app.Activity;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.model.EventModel;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    private List<EventModel> list;
    private Activity activity;

    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description, location, startTime, endTime;
        public Button shareBtn;

        public EventViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.eventTitle);
            description = (TextView) view.findViewById(R.id.eventDesc);
            location = (TextView) view.findViewById(R.id.eventLocation);
            startTime = (TextView) view.findViewById(R.id.eventStDt);
            endTime = (TextView) view.findViewById(R.id.eventEdDt);
            shareBtn = (Button) view.findViewById(R.id.shareBtn);
        }
    }

    @Override
    public EventAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_event_row, parent, false);
        return new EventAdapter.EventViewHolder(itemView);
    }

    public EventAdapter(List<EventModel> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(EventAdapter.EventViewHolder holder, final int position) {
        EventModel stm = list.get(position);
        holder.title.setText(stm.getEventTitle());
        holder.location.setText(stm.getEventLocation());
        holder.description.setText(stm.getEventDesc());
        holder.startTime.setText(stm.getEventStDt());
        holder.endTime.setText(stm.getEventEdDt());
        // The position is stored on the button so the click handler below can recover which event
        // this row shows.
        holder.shareBtn.setTag(position);
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds a boxed Integer set in onBindViewHolder, and the cast unboxes it.
                int pos = (int) view.getTag();
                EventModel model = list.get(pos);
                // The shared text joins the title, the location and the start date with single
                // spaces. For example, "Final", "Main Ground" and "10:00" become "Final Main
                // Ground 10:00". Neither the description nor the end time is included.
                ShareCompat.IntentBuilder.from(activity)
                        .setType("text/plain")
                        .setChooserTitle("Share Event Details")
                        .setText(model.getEventTitle() + " " + model.getEventLocation() + " " + model.getEventStDt())
                        .startChooser();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
