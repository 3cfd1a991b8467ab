package at.DS.mobilecis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

// broadcast receiver, for getting the events from the alarm manager
public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE));
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "StartReceiver_Refresh");
		wakeLock.acquire();

		// Each alarm runs the lesson/mute check, then the background refresh, then the webmail
		// refresh.
		NotificationsAndMute notificationsAndMute = new NotificationsAndMute();
		notificationsAndMute.checker(context);
		MainActivity.refresh(context); // BACKGROUND REFRESHER
		MainActivity.Webmail(context); // refreshes webmail

		// repeat every minute
		Intent intentAlarm = new Intent("at.DS.mobilecis");
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(context,
				0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling before scheduling leaves exactly one repeating alarm for this PendingIntent.
		am.cancel(mAlarmSender);
		// The trigger time is absolute elapsed time since boot, not a delay. 60000 is already
		// past, so the alarm fires soon and then every 60000 ms, which is 1 minute.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, 60000,
				mAlarmSender);
		// release throws if the lock was already released; that exception is ignored.
		try {
			wakeLock.release();
		} catch (Throwable th) {
			// ignore exception due to the lock being already released
		}
	}
}
