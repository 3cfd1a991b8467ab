/*
 * Schedules an alarm through AlarmManager and, when its broadcast arrives, opens Alarm_View while
 * holding a partial wake lock. setAlarm and cancelAlarm both build the broadcast PendingIntent
 * with the same action and request code 0. Because of this, cancelAlarm matches and removes what
 * setAlarm registered.
 */
package at.DS.mobilecis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock covers only the startActivity call and is released right after it.
        PowerManager.WakeLock wl = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        Intent in = new Intent(context, Alarm_View.class);
        // Needed because a receiver's context is not an activity, so the new activity must start
        // in its own task.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);

        wl.release();
    }

    public void setAlarm(Context context, long timeinmill) {
        AlarmManager am = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
        PendingIntent pi = PendingIntent.getBroadcast( context, 0, new Intent("at.DS.mobilecis.AlarmReceiver"), 0 );


        // From Lollipop, setAlarmClock registers a user-visible alarm, and piShow broadcasts the
        // SettingsReceiver action when the alarm is shown. From KitKat, plain set may be deferred,
        // so setExact keeps the time exact. Older versions use set, which is exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PendingIntent piShow = PendingIntent.getBroadcast( context, 0, new Intent("at.DS.mobilecis.SettingsReceiver"), 0 );
            am.setAlarmClock( new AlarmManager.AlarmClockInfo(timeinmill,piShow),pi);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, timeinmill, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, timeinmill, pi);
        }
    }

    public void cancelAlarm(Context context)
    {
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent("at.DS.mobilecis.AlarmReceiver"), 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
