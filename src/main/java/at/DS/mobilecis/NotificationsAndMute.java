/*
 * Runs one status pass that decides, from the current Wi-Fi scan and the "Settings" preferences,
 * whether to show a lesson notification and whether to silence the ringer. The pass first calls
 * alarm.check_alarm and scans for one network SSID. It then clears a shown notification once the
 * stored "Endlesson" time has passed, posts the next lessons from Interpreter when the conditions
 * hold, and mutes or schedules a delayed unmute. Calls share state only through the preference
 * keys "BooleanNotificationstarted", "Endlesson", "BooleanMutestarted" and "mutedelayrunning".
 */
package at.DS.mobilecis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class NotificationsAndMute {
    /**
     * ID passed to every cancel call here; the notification is posted with NOTIFICATION_ID, also
     * 1, so the cancels remove that notification.
     */
    static final int mId1 = 1;

    @SuppressWarnings("deprecation")
    public void checker(final Context context) {

        new alarm(context).check_alarm();

        final SharedPreferences pref_all = context.getApplicationContext()
                .getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Local copy is not final because the end-of-lesson check below resets it, so the
        // notification block in the same call can already post the next lesson.
        Boolean BooleanNotificationstarted = pref_all.getBoolean("BooleanNotificationstarted", false);
        final Boolean BooleanNotificationwanted_FH = pref_all.getBoolean("BooleanNotificationwanted_FH", true);
        // Read before any edits, so the mute section acts on the state as it was when this call
        // began.
        final Boolean BooleanMutestarted = pref_all.getBoolean("BooleanMutestarted", false);

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final List<ScanResult> scanResults = wifiManager.getScanResults();
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Same "Settings" file as pref_all; whatever this editor commits is what the next call
        // reads.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();


        // Stays false when Wi-Fi is off or the scan throws, which keeps the mute off and holds
        // back the network-gated notification.
        Boolean IsFHWiFi = false;
        try {
            if (wifiManager.isWifiEnabled()) {
                // The loop does not stop at a match; the flag ends up true if any scan entry has
                // the SSID.
                for (int i = 0, len = scanResults.size(); i < len; i++) {
                    if (scanResults.get(i).SSID.equals("TWWLAN-WPA")) {
                        IsFHWiFi = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both sides are reduced to time of day with the same HH:mm:ss pattern, so they share one
        // base date. Example: "Endlesson" "11:30:00" and now 11:45:12 makes vorbei before
        // localTime, which clears a started notification.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HH:mm:ss");
        Date localTime = Calendar.getInstance().getTime();
        Date vorbei = null;
        try {
            // With no stored end time the default "00:00:00" is earlier than any later time of
            // day, so a started flag is cleared at once.
            vorbei = formatter.parse(pref_all.getString("Endlesson", "00:00:00"));
            localTime = formatter.parse(formatter.format(localTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (vorbei.before(localTime) && BooleanNotificationstarted) {
            editor.putBoolean("BooleanNotificationstarted", false);
            BooleanNotificationstarted = false;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(mId1);
            editor.commit();
        }

//NOTIFICATIONS
        if (pref_all.getBoolean("BooleanNotificationwanted", true)) {
            // A notification is allowed when the device sees the network, or when the user turned
            // off the network requirement.
            if (IsFHWiFi || !BooleanNotificationwanted_FH) {
                // The started flag stops a re-post on every call; it is cleared only by the
                // end-time check or by the branches below.
                if (!BooleanNotificationstarted) {
                    Interpreter interpreter = new Interpreter();
                    List<List<String>> next;
                    next = interpreter.getNotificationLesson(context, "https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?format=html"
                            , "FH-Kalender_new.ics", pref_all.getString("Username", "User"));

                    // A null result posts nothing and leaves the started flag false, so the next
                    // call tries again.
                    if (next != null) {
                        String[] parts;
                        // Field 4 holds hyphen-separated periods. For example "3-5" splits into
                        // ["3","5"], so the start time comes from "3" and the end time from "5"; a
                        // single "3" gives both from the same element.
                        parts = next.get(0).get(4).split("-");
                        String vor = utilities.StundeAnfang(parts[0]);
                        String nach = utilities.StundeEnde(parts[parts.length - 1]);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.notification)
                                .setContentTitle(vor + " - " + nach)
                                .setContentText(next.get(0).get(0) + "   " + next.get(0).get(3));

                        // ALLOW DISMISSING OF NOTIFICATION
                        if (pref_all.getBoolean("BooleanNotificationdismissable", false)) {
                            // The preference defaults to false, so unless the user enables it the
                            // notification is ongoing and cannot be swiped away.
                            mBuilder.setOngoing(false);
                        } else {
                            mBuilder.setOngoing(true);
                        }

                        // SET INTENT - START TERMINE
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        // The action string lets MainActivity recognise a launch from this
                        // notification.
                        resultIntent.setAction("Calendar");
                        // Builds a back stack with MainActivity's declared parent, so Back from
                        // the opened screen follows that parent.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                        // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching
                        // PendingIntent rather than creating another.
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                        mBuilder.setContentIntent(resultPendingIntent);
                        int NOTIFICATION_ID = 1;

                        // NOTIFICATION STYLE: ALL LESSONS TODAY
                        if (next.size() > 1) {
                            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                            inboxStyle.setBigContentTitle(context.getResources().getString(R.string.today));

                            // normal styling
                            inboxStyle.addLine(vor + " - " + nach + ": " + next.get(0).get(0) + "   " + next.get(0).get(3));
                            for (int i = 1, len = next.size(); i < len; i++) {
                                String[] parts2;
                                parts2 = next.get(i).get(4).split("-");
                                String vor2 = utilities.StundeAnfang(parts2[0]);
                                String nach2 = utilities.StundeEnde(parts2[parts2.length - 1]);
                                inboxStyle.addLine(vor2 + " - " + nach2 + ": " + next.get(i).get(0) + "   " + next.get(i).get(3));
                            }
                            mBuilder.setStyle(inboxStyle);
                        }

                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

                        editor.putBoolean("BooleanNotificationstarted", true);
                        // The stored end time is parsed by the HH:mm:ss formatter at the start of
                        // later calls, and ":00" supplies the seconds field.
                        editor.putString("Endlesson", nach + ":00");
                        editor.commit();
                    }
                }
            } else {
                // Out of range with the network requirement on: any shown notification is removed
                // and the flag is reset, so it can be posted again on return.
                if (BooleanNotificationstarted) {
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(mId1);
                    editor.putBoolean("BooleanNotificationstarted", false);
                    editor.commit();
                }
            }
        } else {
            // Notifications turned off: a notification still marked as started is cancelled once.
            if (BooleanNotificationstarted) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(mId1);
                editor.putBoolean("BooleanNotificationstarted", false);
                editor.commit();
            }
        }


//AUTO MUTE
        try {
            if (IsFHWiFi && pref_all.getBoolean("BooleanMutewanted", true)) {
                // Being in range again resets the delay marker, so a later departure can schedule
                // a new unmute timer.
                editor.putString("mutedelayrunning", "0");
                // The ringer is changed only on the transition into mute; a manual ringer change
                // made while muted stays until the unmute.
                if (!BooleanMutestarted) {
                    if (pref_all.getBoolean("BooleanVibrate", true)) {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                    editor.putBoolean("BooleanMutestarted", true);
                }
                editor.commit();

            } else {

                // The "1" marker keeps repeated calls during the two-minute wait from scheduling
                // more timers. Only the in-range branch resets it, not the timer task.
                if (BooleanMutestarted && !pref_all.getString("mutedelayrunning", "0").equals("1")) {
                    editor.putString("mutedelayrunning", "1");
                    editor.commit();

                    Timer timer = new Timer();
                    // The task rereads preferences when it fires, so it sees a mute ended or
                    // renewed in the meantime rather than this call's values.
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            SharedPreferences pref_all = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref_all.edit();

                            // unmute if the mute is still active
                            if (pref_all.getBoolean("BooleanMutestarted", false)) {
                                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                // Always restores normal ringing, whatever mode was set before the
                                // mute began.
                                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                editor.putBoolean("BooleanMutestarted", false);
                                editor.commit();
                            }
                        }
                    };
                    // java.util.Timer runs the task once on its own background thread, so it fires
                    // even after this method has returned.
                    timer.schedule(timerTask, 2 * 60 * 1000); //2 min delay
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
