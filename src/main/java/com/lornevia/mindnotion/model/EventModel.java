package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One event with its place and start and end dates, as the event list shows it.
 */
public class EventModel implements Serializable {
    private String eventTitle, eventLocation, eventDesc, eventStDt, eventEdDt;

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getEventStDt() {
        return eventStDt;
    }

    public String getEventEdDt() {
        return eventEdDt;
    }
}
