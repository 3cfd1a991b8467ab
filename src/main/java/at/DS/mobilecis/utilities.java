/*
 * Static helpers for dp/px conversion, a fixed lesson timetable and month abbreviations. The
 * timetable maps lesson numbers 1 to 16 to their start and end clock times; StundeAnfang also has
 * entry 17 (21:00) so the last lesson has a next start. getStunde finds which lesson contains a
 * clock time and getProgressinHour says how far through a lesson a time is, both using those
 * tables. Monat turns English or German three-letter month names into two-digit month numbers.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class utilities {

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The cast truncates, e.g. 10 dp at density 2.75 gives 27.5 and returns 27.
        return (int) (dp * displayMetrics.density);
    }
    public static int dpToPx(Context context, int dp) {
        // getSystem is static, so this reads the system display metrics and gives the same result
        // as the one-argument form whatever context is passed.
        DisplayMetrics displayMetrics = context.getResources().getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }
    public static int pxToDp(int px){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Truncates the same way, e.g. 27 px at density 2.75 gives 9.8 and returns 9.
        return (int) (px / displayMetrics.density);
    }

    public static int getStunde(String time){
        String[] timenow = time.split(":");
            Calendar Stunden_Anfang = new GregorianCalendar();
            Calendar Stunden_ende = new GregorianCalendar();
        Calendar time_cal = new GregorianCalendar();
        time_cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timenow[0]));
        time_cal.set(Calendar.MINUTE, Integer.parseInt(timenow[1]));
            // Each lesson runs from its own start to the next lesson's start, so breaks count
            // toward the lesson before them. For example, 09:35 falls in lesson 2 (08:45 up to
            // 09:40), and lesson 16 ends at entry 17, 21:00.
            for (int i = 1; i <= 16; i++){
                String[] starttime = StundeAnfang(i).split(":");
                Stunden_Anfang.set(Calendar.HOUR_OF_DAY, Integer.parseInt(starttime[0]));
                Stunden_Anfang.set(Calendar.MINUTE,Integer.parseInt(starttime[1]));

                // the hour counts until the next one starts
                String[] endtime = StundeAnfang(i+1).split(":");
                Stunden_ende.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endtime[0]));
                Stunden_ende.set(Calendar.MINUTE, Integer.parseInt(endtime[1]));
                // A time equal to a start belongs to that lesson and a time equal to the next
                // start belongs to the next one. Anything before 08:00 or from 21:00 on matches
                // nothing and returns 0.
                if(!Stunden_Anfang.after(time_cal) && Stunden_ende.after(time_cal)){
                    return i;
                }
            }


        return 0;
    }

    public static double getProgressinHour(int hour, String time) {
        try {
            // All three times are parsed as H:mm on the same base day, so their differences are
            // plain minutes of the day.
            Date sstart = new SimpleDateFormat("H:mm").parse(StundeAnfang(hour));
            Date sende = new SimpleDateFormat("H:mm").parse(StundeEnde(hour));
            Date current = new SimpleDateFormat("H:mm").parse(time);
            long startv = sstart.getTime();
            long endv = sende.getTime();
            long currentv = current.getTime();

            // For lesson 3 (09:40 to 10:25, 45 minutes) at 10:00 this gives 20/45, about 0.44. A
            // time before the start gives a negative value.
            double percentOfElapsed = (double) TimeUnit.MILLISECONDS.toMinutes(currentv - startv) / TimeUnit.MILLISECONDS.toMinutes(endv - startv);

            // Any time after the lesson's end is held at 1.
            if (percentOfElapsed > 1) {
                percentOfElapsed = 1;
                return percentOfElapsed;
            }else {
                return  percentOfElapsed;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing fails, e.g. a lesson number with no table entry yields an empty
        // string that cannot be parsed.
        return 0;
    }

    /**
     * Lessons last 45 minutes with breaks between some of them; 17 exists only as the end point of
     * lesson 16. Any other number gives an empty string.
     */
    public static String StundeAnfang(int Stunde){
        switch(Stunde){
            case 1:
                return "08:00";
            case 2:
                return "08:45";
            case 3:
                return "09:40";
            case 4:
                return "10:25";
            case 5:
                return "11:20";
            case 6:
                return "12:05";
            case 7:
                return "12:50";
            case 8:
                return "13:35";
            case 9:
                return "14:30";
            case 10:
                return "15:15";
            case 11:
                return "16:10";
            case 12:
                return "16:55";
            case 13:
                return "17:50";
            case 14:
                return "18:35";
            case 15:
                return "19:30";
            case 16:
                return "20:15";
            case 17:
                return "21:00";
            default:
                return "";

        }
    }
    /**
     * Covers lessons 1 to 16; each end is the start plus 45 minutes, and any other number gives an
     * empty string.
     */
    public static String StundeEnde(int Stunde){
        switch(Stunde){
            case 1:
                return "08:45";
            case 2:
                return "09:30";
            case 3:
                return "10:25";
            case 4:
                return "11:10";
            case 5:
                return "12:05";
            case 6:
                return "12:50";
            case 7:
                return "13:35";
            case 8:
                return "14:20";
            case 9:
                return "15:15";
            case 10:
                return "16:00";
            case 11:
                return "16:55";
            case 12:
                return "17:40";
            case 13:
                return "18:35";
            case 14:
                return "19:20";
            case 15:
                return "20:15";
            case 16:
                return "21:00";

            default:
                return "";

        }
    }

    /**
     * The text must be a plain integer such as "3", or parseInt throws NumberFormatException.
     */
    public static String StundeAnfang(String SStunde) {
        return StundeAnfang(Integer.parseInt(SStunde));
    }
    public static String StundeEnde(String SStunde) {
        return StundeEnde(Integer.parseInt(SStunde));
    }

    /**
     * Both English and German abbreviations map to the same number, e.g. "Okt" and "Oct" both give
     * "10". Matching is exact and case-sensitive, so anything else gives an empty string.
     */
    public static String Monat(String Monthletters){
        if (Monthletters.equals("Jan")){
            return "01";
        } else if (Monthletters.equals("Jän")){
            return "01";
        } else if (Monthletters.equals("Feb")){
            return "02";
        } else if (Monthletters.equals("Mar")){
            return "03";
        } else if (Monthletters.equals("Mär")){
            return "03";
        } else if (Monthletters.equals("Apr")){
            return "04";
        } else if (Monthletters.equals("May")){
            return "05";
        } else if (Monthletters.equals("Mai")){
            return "05";
        } else if (Monthletters.equals("Jun")){
            return "06";
        } else if (Monthletters.equals("Jul")){
            return "07";
        } else if (Monthletters.equals("Aug")){
            return "08";
        } else if (Monthletters.equals("Sep")){
            return "09";
        } else if (Monthletters.equals("Oct")){
            return "10";
        } else if (Monthletters.equals("Okt")){
            return "10";
        } else if (Monthletters.equals("Nov")){
            return "11";
        } else if (Monthletters.equals("Dec")){
            return "12";
        } else if (Monthletters.equals("Dez")){
            return "12";
        } else {
            return "";
        }
    }
}
