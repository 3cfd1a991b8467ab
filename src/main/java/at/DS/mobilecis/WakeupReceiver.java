/*
 * Runs on each wakeup broadcast. It first calls NotificationsAndMute.checker, then uses two
 * counters in the Settings preferences so that heavier work runs only every Nth broadcast. Those
 * tasks are a webmail check when mail notifications are enabled, and a general refresh.
 */
package at.DS.mobilecis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class WakeupReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationsAndMute notificationsAndMute = new NotificationsAndMute();
        notificationsAndMute.checker(context);
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.getBoolean("BooleanNotificationMailswanted",true)) {

            int Mailefrequentlycalled = preferences.getInt("Webmailfrequency",15);
            // The default equals the frequency, so the first broadcast with no stored count fires
            // at once. With 15 it then stores 0, counts up to 15, and fires again on the 17th
            // broadcast, so it runs once every 16 broadcasts.
            int recalledwebmail = preferences.getInt("Webmailcalled",Mailefrequentlycalled);
            if (recalledwebmail < Mailefrequentlycalled) {
                recalledwebmail += 1;
                editor.putInt("Webmailcalled",recalledwebmail);
                editor.commit();
            } else {
                editor.putInt("Webmailcalled",0);
                editor.commit();
                MainActivity.Webmail(context);
            }
        }

        // Same counting scheme with a fixed 60: the refresh runs on the first broadcast and then
        // once every 61 broadcasts.
        int refreshfrequency = 60;
        int recalled = preferences.getInt("refreshcalled",refreshfrequency);
        if (recalled < refreshfrequency) {
            recalled += 1;
            editor.putInt("refreshcalled",recalled);
            editor.commit();
        } else {
            editor.putInt("refreshcalled",0);
            editor.commit();
            MainActivity.refresh(context);
        }


    }


}
