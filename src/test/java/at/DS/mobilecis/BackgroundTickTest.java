package at.DS.mobilecis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The one-minute tick as the alarm manager delivers it to WakeupReceiver (and boot to
 * StartReceiver): lesson notification, automute, and the permission prompts that serve them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTickTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClockAndTimers() throws Exception {
        TimeZone.setDefault(zone);
        for (TimerTask t : appTimers()) t.cancel();
    }

    /** Sets the phone's clock to hh:mm of the campus stand-in's today. */
    static void clock(int hour, int minute) {
        ZonedDateTime vienna = ZonedDateTime.now(ZoneId.of("Europe/Vienna"));
        int shift = hour * 60 + minute - vienna.getHour() * 60 - vienna.getMinute();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(vienna.getOffset().getTotalSeconds() + shift * 60)));
    }

    /** The Wi-Fi networks the phone's scan sees. */
    static void wifi(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        shadowOf((WifiManager) AppRunner.context().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** Runs the main looper until the app's threads are done (also with no activity). */
    static void settle() throws Exception {
        for (int quiet = 0; quiet < 4; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement f : t.getValue()) {
                    busy |= t.getKey() != Thread.currentThread() && f.getClassName().startsWith("at.DS.mobilecis.");
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The alarm manager fires the repeating tick the app armed. */
    static void tick() throws Exception {
        AlarmManager am = (AlarmManager) AppRunner.context().getSystemService(Context.ALARM_SERVICE);
        assertEquals(60000, shadowOf(am).peekNextScheduledAlarm().interval);
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        settle();
    }

    static void boot() throws Exception {
        AppRunner.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) AppRunner.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String[] lines(Notification n) {
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] out = new String[lines.length];
        for (int i = 0; i < lines.length; i++) out[i] = lines[i].toString();
        return out;
    }

    /** The user taps the notification: the activity its intent names starts with it. */
    static ActivityController<MainActivity> tap(Notification n) throws Exception {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intents[intents.length - 1]).setup();
        settle();
        return main;
    }

    static AppRunner loggedIn() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        return app;
    }

    @Test
    public void lessonNotificationWhileOnTheCampusWifiUntilTheLessonEnds() throws Exception {
        clock(10, 0);
        loggedIn();
        wifi("Gast");
        tick();
        assertNull(notification(1));

        wifi("Gast", "TWWLAN-WPA");
        tick();
        Notification n = notification(1);
        assertEquals("09:40 - 11:10", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mathematik 1   EDV_A2.06", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new String[]{"09:40 - 11:10: Mathematik 1   EDV_A2.06", "12:05 - 12:50: Programmieren   EDV_A2.08"}, lines(n));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        tick();
        assertSame(n, notification(1)); // posted once per lesson, not cancelled by the alarm check

        clock(11, 30);
        tick();
        assertNull(notification(1));

        clock(10, 0);
        tick();
        assertNotNull(notification(1));
        wifi("Gast");
        tick();
        assertNull(notification(1));
    }

    @Test
    public void lessonNotificationAnywhereWhenNotCampusOnlyOpensTheOwnTimetable() throws Exception {
        clock(10, 0);
        loggedIn();
        LoginTest.settings().edit().putBoolean("BooleanNotificationwanted_FH", false)
                .putBoolean("BooleanNotificationdismissable", true).putBoolean("BooleanNotificationnext", false).commit();
        wifi();
        tick();
        Notification n = notification(1);
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertNull(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        MainActivity main = tap(n).get();
        assertEquals(main.getString(R.string.MY), main.mTitle.toString());
        assertNull(main.getIntent().getAction());

        LoginTest.settings().edit().putBoolean("BooleanNotificationwanted", false).commit();
        tick();
        assertNull(notification(1));
    }

    /** The app's Timer tasks that are still to run. */
    static List<TimerTask> appTimers() throws Exception {
        List<TimerTask> tasks = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getClass().getName().equals("java.util.TimerThread")) continue;
            Object queue = field(t, t.getClass(), "queue");
            for (TimerTask task : (TimerTask[]) field(queue, queue.getClass(), "queue")) {
                if (task != null && task.getClass().getName().startsWith("at.DS.mobilecis.") && (int) field(task, TimerTask.class, "state") == 1) tasks.add(task);
            }
        }
        return tasks;
    }

    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void automuteOnTheCampusWifiAndUnmuteTwoMinutesAfterLeaving() throws Exception {
        new AppRunner();
        MainActivity.settings = null; // no app process before: the receivers alone
        MainActivity.editor = null;
        for (TimerTask t : appTimers()) t.cancel(); // left by earlier tests' ticks
        AudioManager audio = (AudioManager) AppRunner.context().getSystemService(Context.AUDIO_SERVICE);
        wifi("Gast");
        boot();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(appTimers().isEmpty());

        wifi("TWWLAN-WPA");
        tick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL); // the user rings again: set once only
        tick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        wifi("Gast");
        tick();
        tick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        List<TimerTask> timers = appTimers();
        assertEquals(1, timers.size());
        long delay = timers.get(0).scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(delay > 100000 && delay <= 120000);
        timers.get(0).run(); // two minutes later
        timers.get(0).cancel();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tick();
        assertTrue(appTimers().isEmpty());
    }

    /** Answers "no" to every showing prompt with that message; returns how many there were. */
    static int no(int message) {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && shadowOf((AlertDialog) d).getMessage().toString().equals(AppRunner.context().getString(message))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                count++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    @Test
    public void permissionPromptsAskWhileTheirFeaturesAreOnAndNoTurnsThemOff() throws Exception {
        AppRunner app = loggedIn();
        assertTrue(no(R.string.permission_mute) > 0);
        assertFalse(LoginTest.settings().getBoolean("BooleanMutewanted", true));
        assertTrue(LoginTest.settings().getBoolean("BooleanNotificationwanted_FH", true));
        assertTrue(no(R.string.permission_locale) > 0);
        assertFalse(LoginTest.settings().getBoolean("BooleanNotificationwanted_FH", true));

        app.stack.get(app.stack.size() - 1).pause().stop().restart().resume();
        app.settle();
        assertEquals(0, no(R.string.permission_mute) + no(R.string.permission_locale)
                + no(R.string.permission_locale_1) + no(R.string.permission_locale_2));
    }
}
