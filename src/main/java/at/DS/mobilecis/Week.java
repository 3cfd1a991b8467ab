/*
 * Holds one timetable week as its first day and a list of day entries, with the last day derived
 * from the first.
 */
package at.DS.mobilecis;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class Week {
    private  Date FirstDay;
    public Date getFirstDay() {
        return FirstDay;
    }

    public Date getLastDay() {
        Calendar LastDay = new GregorianCalendar();
        LastDay.setTime(FirstDay);
        // Adds 144 hours, so a first day at Monday 00:00 gives Sunday 00:00. The hours are elapsed
        // time, so across a daylight-saving change the clock time moves by an hour, and a null
        // FirstDay makes setTime throw.
        LastDay.add(Calendar.HOUR,6*24);
        return LastDay.getTime();
    }

    public void setFirstDay(Date firstDay) {
        FirstDay = firstDay;
    }

    public List<Parent_n> getDays() {
        return mArrayDays;
    }

    public void setDays(List<Parent_n> Days) {
        mArrayDays = Days;
    }

    private  List<Parent_n> mArrayDays;



}
