/*
 * Robolectric tests that drive the Settings screen through its switches, radio buttons and picker
 * dialogs, then check the shared preferences, the views shown, the posted notifications, the
 * ringer mode and the scheduled alarms that follow. The helpers at the top log in on a fresh
 * AppRunner once, open Settings from the drawer, and pair every UI action with app.settle() so
 * that posted work and started activities finish before anything is asserted. Most tests leave
 * through the toolbar's Up button and reopen Settings, which checks that each choice is read back
 * from the preferences rather than kept in the old views. The getBoolean and getLong defaults in
 * the asserts are set opposite to the expected value, so a key that was never written fails the
 * check.
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Logs in as the student and opens Settings through the drawer's last row. */
    static Activity openSettings(AppRunner app) throws Exception {
        // Login runs only on a runner with no activities, so calling this again after up() reuses
        // the running MainActivity instead of launching a second one.
        if (app.stack.isEmpty()) {
            app.launch();
            LoginTest.login(app, "if20b001", "student1");
        }
        ListView drawer = (ListView) app.top().findViewById(R.id.left_drawer_list);
        // Settings is expected to be the drawer's last row; if another row is added after it, a
        // different screen opens and the assert below fails.
        int last = drawer.getAdapter().getCount() - 1;
        // The row's position is passed as both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        // Settling lets the Settings activity start and come to the top of the runner's stack.
        app.settle();
        assertTrue(app.top() instanceof Settings);
        return app.top();
    }

    static void click(AppRunner app, int id) throws Exception {
        // Settling after the click runs whatever the click handler posts, including dialogs and
        // activity starts, before the caller inspects state.
        app.top().findViewById(id).performClick();
        app.settle();
    }

    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String minutes(int n) {
        // For n = 45 this gives "45 " followed by the minutes string, the same form the rows'
        // value labels are compared against.
        return n + " " + AppRunner.context().getString(R.string.minutes);
    }

    /** Opens the picker behind a row, sets the value and presses OK. */
    static void pick(AppRunner app, int row, int value) throws Exception {
        click(app, row);
        // The dialog that the row click just opened is the latest one, and its content view is
        // expected to be a NumberPicker.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        // The stored values are asserted only after the positive button, so the row's OK handler
        // is where the value has to be applied.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    static void pickTime(AppRunner app, int row, int hour, int minute) throws Exception {
        click(app, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // TimePicker.setHour and setMinute exist from API 23 on, so the runner's SDK level must be
        // at least that.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** Presses the toolbar's Up button. */
    static void up(AppRunner app) throws Exception {
        Toolbar toolbar = (Toolbar) app.top().findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the navigation Up button is expected
        // to be the only one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        app.settle();
    }

    static SharedPreferences prefs() {
        return LoginTest.settings();
    }

    static NotificationManager notifications() {
        return (NotificationManager) AppRunner.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void lessonNotificationSwitchesAndMinutes() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        // a lesson notification that the tick posted is showing
        prefs().edit().putBoolean("BooleanNotificationstarted", true).putString("Endlesson", "23:59:59").commit();
        notifications().notify(NotificationsAndMute.mId1,
                new Notification.Builder(s).setSmallIcon(R.drawable.notification).build());

        // The switch starts on, so this click turns it off, which must hide the dependent rows,
        // cancel notification mId1 and clear the started flag.
        click(app, R.id.show_messages);
        assertFalse(prefs().getBoolean("BooleanNotificationwanted", true));
        assertFalse(shown(s, R.id.show_messages_fh));
        assertFalse(shown(s, R.id.relativeLayoutMessageTime));
        assertFalse(shown(s, R.id.set_ongoing));
        assertNull(shadowOf(notifications()).getNotification(NotificationsAndMute.mId1));
        assertFalse(prefs().getBoolean("BooleanNotificationstarted", true));

        // Turning it back on must show the dependent rows again before they are changed below.
        click(app, R.id.show_messages);
        assertTrue(prefs().getBoolean("BooleanNotificationwanted", false));
        assertTrue(shown(s, R.id.show_messages_fh));
        click(app, R.id.show_messages_fh);
        click(app, R.id.show_next_lesson);
        click(app, R.id.set_ongoing);
        pick(app, R.id.relativeLayoutMessageTime, 45);
        assertFalse(prefs().getBoolean("BooleanNotificationwanted_FH", true));
        assertFalse(prefs().getBoolean("BooleanNotificationnext", true));
        assertTrue(prefs().getBoolean("BooleanNotificationdismissable", false));
        assertEquals(45, prefs().getInt("MessageTimeInt", 0));
        assertEquals(minutes(45), text(s, R.id.editTextMessageTime));

        // After Up and reopening, the switches and the 45-minute label must come back from the
        // preferences.
        up(app);
        assertTrue(app.top() instanceof MainActivity);
        s = openSettings(app);
        assertTrue(checked(s, R.id.show_messages));
        assertFalse(checked(s, R.id.show_messages_fh));
        assertFalse(checked(s, R.id.show_next_lesson));
        assertTrue(checked(s, R.id.set_ongoing));
        assertEquals(minutes(45), text(s, R.id.editTextMessageTime));
    }

    @Test
    public void mailSwitchAndInterval() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        // the login's mail check notified the two unread mails of the stand-in
        assertNotNull(shadowOf(notifications()).getNotification(MainActivity.mId2));

        click(app, R.id.show_mails);
        assertFalse(prefs().getBoolean("BooleanNotificationMailswanted", true));
        assertFalse(shown(s, R.id.relativeLayoutMessageMailTime));
        assertNull(shadowOf(notifications()).getNotification(MainActivity.mId2));

        // Switching mails on again must post the notification again within this settle.
        click(app, R.id.show_mails);
        assertTrue(prefs().getBoolean("BooleanNotificationMailswanted", false));
        assertNotNull(shadowOf(notifications()).getNotification(MainActivity.mId2));
        pick(app, R.id.relativeLayoutMessageMailTime, 30);
        assertEquals(30, prefs().getInt("Webmailfrequency", 0));
        // Mails are switched off again after the interval is set, so the reopened screen must show
        // the 30-minute label even though its row is hidden.
        click(app, R.id.show_mails);

        up(app);
        s = openSettings(app);
        assertFalse(checked(s, R.id.show_mails));
        assertFalse(shown(s, R.id.relativeLayoutMessageMailTime));
        assertEquals(minutes(30), text(s, R.id.editTextMessageMailTime));
    }

    @Test
    public void automuteWithVibrateOrMute() throws Exception {
        AppRunner app = new AppRunner();
        WifiManager wifi = (WifiManager) AppRunner.context().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on and the scan results hold one network with this SSID before Settings opens,
        // so the mute choice below can act on the ringer at once.
        ScanResult campus = new ScanResult();
        campus.SSID = "TWWLAN-WPA";
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(campus));
        AudioManager audio = (AudioManager) AppRunner.context().getSystemService(Context.AUDIO_SERVICE);
        Activity s = openSettings(app);
        // Vibrate is the preselected choice on a fresh login.
        assertTrue(checked(s, R.id.vibrate));

        // Choosing mute must store BooleanVibrate as false and put the ringer straight into silent
        // mode.
        click(app, R.id.mute);
        assertFalse(prefs().getBoolean("BooleanVibrate", true));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        click(app, R.id.automute);
        assertFalse(prefs().getBoolean("BooleanMutewanted", true));
        assertFalse(shown(s, R.id.rb_mute));

        up(app);
        s = openSettings(app);
        assertFalse(checked(s, R.id.automute));
        assertFalse(shown(s, R.id.rb_mute));
        // Turning automute back on shows the choice group again with mute still selected, since
        // BooleanVibrate stayed false.
        click(app, R.id.automute);
        assertTrue(prefs().getBoolean("BooleanMutewanted", false));
        assertTrue(shown(s, R.id.rb_mute));
        assertTrue(checked(s, R.id.mute));
    }

    /** Tomorrow's first lesson of the stand-in (period 1, 8:00) minus the given minutes. */
    static long alarmBefore(int minutes) {
        // For 60 minutes: tomorrow at 08:00:00.000 local time minus 60 minutes gives tomorrow at
        // 07:00:00.000; adding to DAY_OF_MONTH rolls over into the next month or year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        // Seconds and milliseconds are cleared so the result can be compared with the stored Alarm
        // value for exact equality.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, -minutes);
        return c.getTimeInMillis();
    }

    @Test
    public void alarmControls() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        // The alarm rows stay hidden until the alarm switch is on.
        assertFalse(shown(s, R.id.relativeLayoutAlarmSetTime));

        click(app, R.id.alarm);
        assertTrue(prefs().getBoolean("BooleanAlarmwanted", false));
        assertTrue(shown(s, R.id.relativeLayoutAlarmSetTime));
        // armed from the evening of the day before on: at midnight it is armed at once
        pickTime(app, R.id.relativeLayoutAlarmSetTime, 0, 0);
        assertEquals("0:00", prefs().getString("AlarmSetTime", ""));
        // With an arming time of 0:00, the alarm must already be scheduled in the future right
        // after the time is picked.
        assertTrue(prefs().getLong("Alarm", 0) > System.currentTimeMillis());
        pick(app, R.id.relativeLayoutAlarmTime, 60);
        assertEquals(60, prefs().getInt("AlarmTime", 0));
        // A 60-minute lead gives tomorrow at 07:00, as traced in alarmBefore.
        assertEquals(alarmBefore(60), prefs().getLong("Alarm", 0));

        click(app, R.id.AlarmTillSwitch);
        assertTrue(prefs().getBoolean("BooleanAlarmTillwanted", false));
        assertTrue(shown(s, R.id.relativeLayoutAlarmTill));
        // Switching the till option on by itself must leave the 07:00 alarm unchanged.
        assertEquals(alarmBefore(60), prefs().getLong("Alarm", 0));
        pickTime(app, R.id.relativeLayoutAlarmTill, 6, 30);
        assertEquals(6, prefs().getInt("AlarmTillHour", 0));
        assertEquals(30, prefs().getInt("AlarmTillMinute", 0));
        assertEquals("6:30", text(s, R.id.editTextAlarmTill));
        // The -1 default means Alarm has to be stored as 0, not merely left unset, once the till
        // time is 6:30.
        assertEquals(0, prefs().getLong("Alarm", -1));
        click(app, R.id.AlarmTillSwitch);
        // Switching the till option off again must rearm the 07:00 alarm.
        assertEquals(alarmBefore(60), prefs().getLong("Alarm", 0));

        pick(app, R.id.relativeLayoutAlarmSnooze, 7);
        pick(app, R.id.relativeLayoutAlarmSilence, 20);
        assertEquals(7, prefs().getInt("snooze_duration", 0));
        assertEquals(20, prefs().getInt("AlarmSilence", 0));

        // the re-armed alarm's notification skips it, then the alarm clock's show intent opens
        // the alarm section
        up(app);
        // Sending the first action of the notification that BackgroundTickTest.notification(3)
        // returns must move the armed time into AlarmSkip and clear Alarm.
        BackgroundTickTest.notification(3).actions[0].actionIntent.send();
        app.settle();
        assertEquals(alarmBefore(60), prefs().getLong("AlarmSkip", 0));
        assertEquals(0, prefs().getLong("Alarm", -1));
        // This broadcast must open Settings on top of the main screen.
        AppRunner.context().sendBroadcast(new Intent("at.DS.mobilecis.SettingsReceiver"));
        app.settle();
        s = app.top();
        assertTrue(s instanceof Settings);
        View section = s.findViewById(R.id.RelativeLayoutAlarm);
        // A section top above zero keeps the scroll check below from passing just because the view
        // was never scrolled.
        assertTrue(section.getTop() > 0);
        assertEquals(section.getTop(), s.findViewById(R.id.scrollView1).getScrollY());
        assertTrue(checked(s, R.id.alarm));
        assertTrue(checked(s, R.id.alarmSkip));
        assertEquals("0:00", text(s, R.id.editTextAlarmSetTime));
        assertEquals(minutes(60), text(s, R.id.editTextAlarmTime));
        assertEquals(minutes(7), text(s, R.id.editTextAlarmSnooze));
        assertEquals(minutes(20), text(s, R.id.editTextAlarmSilence));
        // Unchecking skip must clear AlarmSkip and rearm the same 07:00 alarm.
        click(app, R.id.alarmSkip);
        assertEquals(0, prefs().getLong("AlarmSkip", -1));
        assertEquals(alarmBefore(60), prefs().getLong("Alarm", 0));

        // Turning the alarm off must clear Alarm and hide its rows.
        click(app, R.id.alarm);
        assertFalse(prefs().getBoolean("BooleanAlarmwanted", true));
        assertEquals(0, prefs().getLong("Alarm", -1));
        assertFalse(shown(s, R.id.relativeLayoutAlarmTime));
    }

    @Test
    public void styleChangeRebuildsTheMainScreen() throws Exception {
        AppRunner first = new AppRunner();
        first.launch();
        LoginTest.login(first, "if20b001", "student1");
        // Destroying the first runner's main activity after login leaves the stored timetable and
        // login for the second runner's launch.
        first.stack.get(0).pause().stop().destroy();
        // a later start: the own timetable is stored and opens without download
        AppRunner app = new AppRunner();
        app.launch();
        MainActivity main = (MainActivity) app.top();
        // The grid style is the default, so the content starts as the grid fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE) instanceof KalenderFragment_2_n);
        View before = main.findViewById(R.id.drawer_layout);

        Activity s = openSettings(app);
        // Choosing the list style stores "0" as the wanted style and "1" as a pending change flag
        // for the main screen.
        click(app, R.id.List);
        assertEquals("0", prefs().getString("Stylewanted", ""));
        assertEquals("1", prefs().getString("stylechange", ""));
        // The rebuild leaves the old fragment views animating out in the detached old layout, which
        // a phone never draws; Robolectric would run their frames for ever unless frames wait for
        // the clock.
        ShadowChoreographer.setPaused(true);
        up(app);
        // The main activity on top is the same instance, but its drawer layout view is replaced,
        // so the rebuild happens in place.
        assertTrue(app.top() == main);
        assertNotEquals(before, main.findViewById(R.id.drawer_layout));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE) instanceof KalenderFragment_n);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE_head) instanceof Kalender_Head_Fragment);
        // The change flag must be reset once the rebuild has run.
        assertEquals("0", prefs().getString("stylechange", ""));

        s = openSettings(app);
        assertTrue(checked(s, R.id.List));
    }

    @Test
    public void adsSwitchWithComeBack() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        assertTrue(checked(s, R.id.ADs));
        click(app, R.id.ADs);
        assertFalse(prefs().getBoolean("BooleanADswanted_new", true));
        // Switching ads off shows a snackbar with the Ihateyou text, whose action is clicked next.
        assertTrue(app.visibleTexts().contains(s.getString(R.string.Ihateyou)));
        click(app, android.support.design.R.id.snackbar_action);
        // The snackbar action must turn the switch back on, store it and replace the text with
        // Thankyou.
        assertTrue(checked(s, R.id.ADs));
        assertTrue(prefs().getBoolean("BooleanADswanted_new", false));
        assertTrue(app.visibleTexts().contains(s.getString(R.string.Thankyou)));

        click(app, R.id.ADs);
        up(app);
        // With ads left off, the main screen's ad view must be gone after Up.
        assertEquals(View.GONE, app.top().findViewById(R.id.adView).getVisibility());
        s = openSettings(app);
        assertFalse(checked(s, R.id.ADs));
    }

    @Test
    public void feedbackAndPrivacy() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        // No settle here: the started intent is read from the activity's shadow queue of started
        // activities.
        s.findViewById(R.id.Feedback).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent as its EXTRA_INTENT, and that intent must be a
        // SENDTO with a mailto URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(app, R.id.Daten);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(s.getString(R.string.DatenSettings), shadowOf(dialog).getTitle().toString());
        // The privacy dialog's content view is a WebView, whose last loaded URL is compared.
        assertEquals("https://privacy.example/datenschutz", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
    }

    static Button logoutButton(View view, String label) {
        // Depth-first search in child order: the first Button whose text equals the label is
        // returned, or null if none is found.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = logoutButton(((ViewGroup) view).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void logoutEndsOnLoginWithTheFilesGone() throws Exception {
        AppRunner app = new AppRunner();
        Activity s = openSettings(app);
        File files = s.getFilesDir();
        // Login left the picture and the own timetable file in the files directory, and at least
        // one alarm scheduled.
        assertTrue(new File(files, "picture.jpg").exists());
        assertTrue(new File(files, MainActivity.fileNameMe).exists());
        AlarmManager alarms = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // A null result here, when no button has that label, throws before the logout is checked.
        logoutButton(s.getWindow().getDecorView(), s.getString(R.string.logout_button)).performClick();
        // Right after the click, before any settle, Settings must be finishing, every scheduled
        // alarm cancelled, the login preferences overwritten with the literal strings shown, and
        // the three files deleted.
        assertTrue(s.isFinishing());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("User", prefs().getString("User", ""));
        assertEquals("Password", prefs().getString("Password", ""));
        assertEquals("0", prefs().getString("loggedinv2", ""));
        assertFalse(new File(files, "picture.jpg").exists());
        assertFalse(new File(files, "my.profile").exists());
        assertFalse(new File(files, MainActivity.fileNameMe).exists());

        // After settling, Login is on top while the MainActivity at the bottom of the stack is
        // still there.
        app.settle();
        assertTrue(app.top() instanceof Login);
        assertTrue(app.stack.get(0).get() instanceof MainActivity);
    }
}
