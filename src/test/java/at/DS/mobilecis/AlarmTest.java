package at.DS.mobilecis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private MediaPlayer player;

    /** The phone's alarm sound: an hour long, so looping plays no part within a test. */
    @Before
    public void playAnySound() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private static Context context() {
        return AppRunner.context();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm clock armed for AlarmReceiver (MainActivity also arms its tick), or null. */
    private static ScheduledAlarm scheduled() {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if ("at.DS.mobilecis.AlarmReceiver".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** The "alarm set" notification, or null. */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (Notification.CATEGORY_ALARM.equals(n.category)) return n;
        }
        return null;
    }

    /** Tomorrow's first lesson in the stand-in's data is period 1 (08:00): 90 minutes before it. */
    private static long tomorrowAlarm() {
        Calendar at = new GregorianCalendar();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** Logs in (which loads the own timetable); the alarm may be set from midnight on. */
    private static AppRunner loggedIn() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        LoginTest.settings().edit().putString("AlarmSetTime", "0:00").commit();
        return app;
    }

    /** The alarm clock goes off: AlarmReceiver gets its broadcast and starts the alarm screen. */
    private static ActivityController<Alarm_View> ring() {
        context().sendBroadcast(new Intent("at.DS.mobilecis.AlarmReceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Alarm_View.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Alarm_View.class, started).setup();
    }

    /** Drags the SlideButton's thumb to x and lets go. */
    private static void slide(Activity view, int x) {
        SlideButton button = (SlideButton) view.findViewById(R.id.slideButton);
        Rect thumb = button.getThumb().getBounds();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, thumb.centerY(), 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, thumb.centerY(), 0));
    }

    @Test
    public void theSettingsSwitchArmsTheAlarmBeforeTomorrowsFirstLesson() throws Exception {
        AppRunner app = loggedIn();
        ListView drawer = (ListView) app.top().findViewById(R.id.left_drawer_list);
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 1, 0);
        app.settle();
        assertTrue(app.top() instanceof Settings);
        app.top().findViewById(R.id.alarm).performClick();
        app.settle();

        ScheduledAlarm alarm = scheduled();
        assertEquals(tomorrowAlarm(), alarm.getTriggerAtMs());
        assertEquals(tomorrowAlarm(), LoginTest.settings().getLong("Alarm", 0));
        assertEquals("Physik", LoginTest.settings().getString("AlarmLecture", ""));
        Notification set = notification();
        assertEquals(context().getString(R.string.set_alarm) + " 06:30", set.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(set.contentIntent).getSavedIntent();
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("Position", 0));
        assertEquals(context().getString(R.string.AlarmSkip), set.actions[0].title);

        // the alarm clock's show intent opens Settings at the alarm section
        alarm.getAlarmClockInfo().getShowIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), shown.getComponent().getClassName());
        assertEquals(5, shown.getIntExtra("Position", 0));
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // at the alarm time the alarm screen comes up
        alarm.operation.send();
        app.settle();
        assertTrue(app.top() instanceof Alarm_View);
    }

    @Test
    public void noAlarmAfterTheSkipActionOrPastTheTillTime() throws Exception {
        loggedIn();
        SharedPreferences settings = LoginTest.settings();
        settings.edit().putBoolean("BooleanAlarmwanted", true).commit();
        new alarm(context()).check_alarm();
        assertEquals(tomorrowAlarm(), scheduled().getTriggerAtMs());

        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tomorrowAlarm(), settings.getLong("AlarmSkip", 0));
        assertNull(scheduled());
        assertNull(notification());
        new alarm(context()).check_alarm();
        assertNull(scheduled());

        settings.edit().putLong("AlarmSkip", 0).putBoolean("BooleanAlarmTillwanted", true).putInt("AlarmTillHour", 6).commit();
        new alarm(context()).check_alarm();
        assertNull(scheduled());
        settings.edit().putInt("AlarmTillHour", 7).commit();
        new alarm(context()).check_alarm();
        assertEquals(tomorrowAlarm(), scheduled().getTriggerAtMs());
    }

    @Test
    public void theAlarmScreenRingsAndItsEndsSnoozeOrDismiss() throws Exception {
        LoginTest.settings().edit().putString("AlarmLecture", "Physik").commit();
        ActivityController<Alarm_View> snoozed = ring();
        Alarm_View view = snoozed.get();
        int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        assertEquals(overLock, view.getWindow().getAttributes().flags & overLock);
        assertEquals("Physik", ((TextView) view.findViewById(R.id.alarm_lecture)).getText().toString());
        ShadowMediaPlayer sound = shadowOf(player);
        assertTrue(sound.isReallyPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, sound.getTheAudioStreamType());
        ShadowVibrator vibrator = shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());

        long before = System.currentTimeMillis();
        slide(view, 0);
        long after = System.currentTimeMillis();
        assertTrue(view.isFinishing());
        long at = scheduled().getTriggerAtMs();
        assertTrue(at >= before + 5 * 60000L && at <= after + 5 * 60000L);
        snoozed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertTrue(vibrator.isCancelled());

        alarmManager().cancel(scheduled().operation); // the snooze rang
        ActivityController<Alarm_View> dismissed = ring();
        slide(dismissed.get(), dismissed.get().findViewById(R.id.slideButton).getWidth());
        assertTrue(dismissed.get().isFinishing());
        assertNull(scheduled());
    }

    @Test
    public void theAlarmFallsSilentAfterAlarmSilenceMinutes() throws Exception {
        ActivityController<Alarm_View> ringing = ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(ringing.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(ringing.get().isFinishing());
    }
}
