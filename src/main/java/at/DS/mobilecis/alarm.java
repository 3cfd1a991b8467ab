/*
 * Decides whether to schedule a wake-up alarm before the next day that has lectures and keeps the
 * scheduled state in the "Settings" preferences. check_alarm reads the next day from Interpreter
 * and works out the alarm time from the first lecture's start. Once that time is known,
 * check_alarm calls set_alarm, which clears the old alarm, stores and schedules the new one
 * through AlarmReceiver, and posts a notification with a skip action. remove_alarm clears the
 * stored time, the scheduled alarm and that notification; check_alarm calls it whenever alarms are
 * turned off.
 */
package at.DS.mobilecis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class alarm {
    private Context mContext;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    public alarm(Context context){
        mContext = context;
        settings = mContext.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * One id is shared by posting and cancelling, so a new alarm notification replaces the old one
     * and remove_alarm clears it.
     */
    public int mNotificationId = 3;

    public void check_alarm(){
        if (settings.getBoolean("BooleanAlarmwanted",false)) {
            Parent_n courses = new Interpreter().getNextDay(mContext, "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?format=html", "FH-Kalender_new.ics", settings.getString("Username", "User"));
            if (courses != null) {
                Calendar DayBefore = new GregorianCalendar();
                DayBefore.setTime(courses.getTitle());
                // Goes back 24 hours and then sets the clock to AlarmSetTime (default 20:00), so a
                // next day of Tuesday gives Monday 20:00.
                DayBefore.add(Calendar.HOUR, -24);

                String[] SetTime = settings.getString("AlarmSetTime", "20:00").split(":");
                DayBefore.set(Calendar.HOUR_OF_DAY, Integer.parseInt(SetTime[0]));
                DayBefore.set(Calendar.MINUTE, Integer.parseInt(SetTime[1]));
                // forces the calendar fields to be recomputed
                DayBefore.getTime();
                Calendar now = new GregorianCalendar();

                // Nothing is scheduled until that evening time has passed, so the alarm for a day
                // is decided no earlier than the evening before it.
                if (DayBefore.before(now)) {
                    Calendar till = new GregorianCalendar();
                    till.setTime(courses.getTitle());
                    till.add(Calendar.HOUR_OF_DAY, settings.getInt("AlarmTillHour", 10));
                    till.add(Calendar.MINUTE, settings.getInt("AlarmTillMinute", 0));
                    Calendar lektion = new GregorianCalendar();
                    lektion.setTime(courses.getTitle());
                    // Field 4 of the first lecture holds a lesson range such as "3-4". Lesson 3
                    // starts at 09:40, and taking away AlarmTime minutes (default 90) gives 08:10.
                    String[] firstLecture = courses.getArrayChildren().get(0).get(4).split("-");
                    String Anfang = utilities.StundeAnfang(firstLecture[0]);

                    String[] starttime = Anfang.split(":");
                    lektion.set(Calendar.HOUR, Integer.parseInt(starttime[0]));
                    lektion.set(Calendar.MINUTE, Integer.parseInt(starttime[1]));
                    lektion.add(Calendar.MINUTE, -settings.getInt("AlarmTime", 90));


                    // When the limit is on, the first lecture must start before the day plus
                    // AlarmTillHour:AlarmTillMinute (default 10:00); when it is off, the lecture
                    // always qualifies.
                    if ((till.after(lektion) && settings.getBoolean("BooleanAlarmTillwanted", false)) || !settings.getBoolean("BooleanAlarmTillwanted", false)) {
                        Long Alarm = settings.getLong("Alarm", 0);
                        // A stored alarm time already in the past counts as no pending alarm.
                        if (Alarm <= now.getTimeInMillis()) {
                            Alarm = 0L;
                        }
                        Calendar AlarmCalendar = new GregorianCalendar();
                        AlarmCalendar.setTimeInMillis(Alarm);
                        // A pending alarm is replaced only when the new time is earlier, or when
                        // there is none.
                        if (AlarmCalendar.after(lektion) || Alarm == 0) {
                            Calendar Skip = new GregorianCalendar();
                            Skip.setTimeInMillis(settings.getLong("AlarmSkip", 0));

                            // AlarmSkip holds the time the user skipped from the notification, and
                            // an alarm at that same instant is not set again.
                            if (!Skip.equals(lektion)) {
                                set_alarm(lektion, courses.getArrayChildren().get(0).get(0));
                            }
                        }
                    }
                }
            }
        }else{
            // Turning alarms off also cancels any alarm already scheduled.
            remove_alarm();
        }
    }

    public void set_alarm(Calendar Time, String Lecture_Abrev){
        // commit writes synchronously, so the lecture is stored before the alarm is set up.
        editor.putString("AlarmLecture",Lecture_Abrev);
        editor.commit();
        // remove_alarm writes Alarm as 0 and cancels the old alarm and notification, so the new
        // time must be stored after it.
        remove_alarm();
        try {
            editor.putLong("Alarm", Time.getTimeInMillis());
            editor.commit();
            new AlarmReceiver().setAlarm(mContext, Time.getTimeInMillis());
            Notification_Alarm_Set(Time);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void remove_alarm(){

        try{
            editor.putLong("Alarm", 0);
            editor.commit();
            new AlarmReceiver().cancelAlarm(mContext);
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(mNotificationId);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void Notification_Alarm_Set(Calendar Time){
        Intent viewIntent = new Intent(mContext, Settings.class);
        viewIntent.putExtra("Position", 5);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_alarm)
                        .setContentTitle(mContext.getString(R.string.set_alarm) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(Time.getTime()))
                        .setContentIntent(viewPendingIntent);
        // Tapping the notification opens Settings and dismisses the notification.
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        mBuilder.setCategory(Notification.CATEGORY_ALARM);

        Intent snoozeIntent = new Intent(mContext, AlarmSkipReceiver.class);
        snoozeIntent.putExtra("AlarmSkip", Time.getTimeInMillis());
        PendingIntent snoozePendingIntent =
                PendingIntent.getBroadcast(mContext, 1, snoozeIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel,
                        mContext.getString(R.string.AlarmSkip), snoozePendingIntent)
                        .build();
        mBuilder.addAction(action);
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
