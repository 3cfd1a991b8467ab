/*
 * Saves the "AlarmSkip" long from the intent into the "Settings" preferences, defaulting to 0 if
 * the extra is absent. It then shows a confirmation toast and removes the current alarm through
 * the alarm helper.
 */
package at.DS.mobilecis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class AlarmSkipReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("AlarmSkip", intent.getLongExtra("AlarmSkip",0));
        // commit writes synchronously, so the stored skip value is in place before remove_alarm
        // runs.
        editor.commit();

        Toast.makeText(context, R.string.AlarmSkipYes, Toast.LENGTH_LONG).show();

        new alarm(context).remove_alarm();
    }
}
