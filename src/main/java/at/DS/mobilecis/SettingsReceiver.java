/*
 * On a broadcast, holds a partial wake lock while it starts the Settings activity with an int
 * extra "Position" of 5, then releases the lock.
 */
package at.DS.mobilecis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

// opens the settings screen when the broadcast arrives
public class SettingsReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();
        Intent i = new Intent(context, Settings.class);
        // A receiver's context is not an activity, so starting one from it requires the new-task
        // flag.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("Position", 5);
        context.startActivity(i);
        wakeLock.release();
    }
}
