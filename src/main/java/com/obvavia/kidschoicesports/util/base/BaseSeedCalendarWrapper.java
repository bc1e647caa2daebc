package com.obvavia.kidschoicesports.util.base;

import android.content.Context;

/**
 * Subclasses supply addEvent using the stored context to write to the device calendar.
 */
public abstract class BaseSeedCalendarWrapper {

    protected Context mContext;


    protected BaseSeedCalendarWrapper(Context context) {
        mContext = context;
    }

    /**
     * This method is used to add events to the calendar on the android phone
     * @param timeInMilli - the time, in milliseconds since Jan 1st, 1970, that the new event should start
     * @param endTimeInMilli - the time, in milliseconds since Jan 1st, 1970, that the new event should end
     * @param strTitle - the name of the event
     * @param strLocation - this can be set to the name of a map feature, the raw address name, or the address latitude and longitude
     * @param strDescription - the description of the event that is being added
     */
    public abstract void addEvent(long timeInMilli, long endTimeInMilli, String strTitle, String strLocation, String strDescription);

}
