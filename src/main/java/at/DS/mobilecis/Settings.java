/*
 * Builds the settings screen: onCreate opens the "Settings" preferences file and a shared editor,
 * then initUI reads every stored value and sets each switch, radio button, row and icon to match
 * before any listener is attached, so loading the screen writes nothing back. Each listener
 * mirrors its control into the same preferences through the static editor and commits
 * synchronously. It then shows or hides the dependent rows and starts follow-up work:
 * NotificationsAndMute.checker on a new thread, the alarm helper's check_alarm or remove_alarm, or
 * MainActivity.Webmail. Picker rows open dialogs seeded from the stored value, and on OK they
 * store the choice and update the row's text. LOGOUT overwrites the stored login keys, deletes the
 * top-level files in the app's files directory, cancels one broadcast alarm and closes the screen.
 */
package at.DS.mobilecis;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * Activity started with an int extra "Position"; only the value 5 changes anything, making initUI
 * scroll the page to the alarm section once it has been laid out.
 */
public class Settings extends AppCompatActivity {

	/**
	 * Every notificationsAndMute.checker(...) call below goes through this one shared static instance.
	 */
	private final static NotificationsAndMute notificationsAndMute = new NotificationsAndMute();
	/**
	 * Static, so it outlives any one activity instance and holds the editor created by the most
	 * recent onCreate; listeners read this field when they fire, not when they were attached. A
	 * put is persisted only by a later commit, so puts left pending by one listener are written by
	 * whichever commit comes next on this editor.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * Opened once in onCreate; the picker dialogs read it at click time, so each dialog starts
	 * from the latest committed value rather than the value seen when the screen loaded.
	 */
	private SharedPreferences settings;
	/**
	 * Scratch holder for a picker's starting value, filled just before the message-time and
	 * alarm-time pickers are built; it carries nothing from one dialog to the next.
	 */
	private int value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; the value is passed to initUI, whose last step
		// compares it with 5.
		final int position = intent.getIntExtra("Position", 0);

		final ActionBar actionBar = getSupportActionBar();
		// Assumes an action bar exists: if no toolbar view is found and the theme provides none,
		// getSupportActionBar returns null here. The up arrow enabled here is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The file name "Settings" is used throughout this class.
		settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// Stored in the static field before initUI runs, because every listener attached there
		// writes through it.
		editor = settings.edit();

		initUI(this, position);

	}
	

	// ----------------------------------------------

	private void initUI(final Context context, int position){
		// ALARM
		final alarm alarmRef = new alarm(context);

		// initUI works in three phases: look up every view, copy each stored preference into those
		// views, then attach listeners. The order matters because setChecked on a CompoundButton
		// fires its listener; attaching listeners first would commit every value again and start
		// checker threads just by opening the screen. The alarm helper created here is shared by
		// every alarm listener and picker in this method.
		final LinearLayout LinearLayoutMaster = (LinearLayout) findViewById(R.id.LinearLayoutMaster);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		final RelativeLayout RelativeLayoutAlarm = (RelativeLayout) findViewById(R.id.RelativeLayoutAlarm);
		
		// Looked up as CompoundButton, so the layout may use any checkable widget for these
		// toggles; only checked state, enabled state and visibility are used.
		final CompoundButton NotificationswantedSwitch = (CompoundButton) findViewById(R.id.show_messages);
		final CompoundButton NotificationsfhwantedSwitch = (CompoundButton) findViewById(R.id.show_messages_fh);
		final CompoundButton NotificationsMailswantedSwitch = (CompoundButton) findViewById(R.id.show_mails);
		final CompoundButton NotificationsnextwantedSwitch = (CompoundButton) findViewById(R.id.show_next_lesson);
		final CompoundButton NotificationsOngoingwantedSwitch = (CompoundButton) findViewById(R.id.set_ongoing);
		final CompoundButton MutewantedSwitch = (CompoundButton) findViewById(R.id.automute);
		final CompoundButton AlarmwantedSwitch = (CompoundButton) findViewById(R.id.alarm);
		final CompoundButton AlarmSkipwantedSwitch = (CompoundButton) findViewById(R.id.alarmSkip);
		final CompoundButton AlarmTillSwitch = (CompoundButton) findViewById(R.id.AlarmTillSwitch);
		final CompoundButton ADsSwitch = (CompoundButton) findViewById(R.id.ADs);
		
		final RadioButton RBVibrate = (RadioButton) findViewById(R.id.vibrate);
		final RadioButton RBMute = (RadioButton) findViewById(R.id.mute);
		// These two radio buttons hold the calendar-or-list display style; neither java.util List
		// nor Calendar is imported in this file, so inside this method the names refer only to
		// these views.
		final RadioButton List = (RadioButton) findViewById(R.id.List);
		final RadioButton Calendar = (RadioButton) findViewById(R.id.Calendar);
		final RadioGroup rb_mute = (RadioGroup) findViewById(R.id.rb_mute);
		
		final TextView EditTextMessageTime = (TextView) findViewById(R.id.editTextMessageTime);
		final TextView EditTextMessageMailTime = (TextView) findViewById(R.id.editTextMessageMailTime);
		final TextView EditTextAlarmSetTime = (TextView) findViewById(R.id.editTextAlarmSetTime);
		final TextView EditTextAlarmTime = (TextView) findViewById(R.id.editTextAlarmTime);
		final TextView EditTextAlarmTill = (TextView) findViewById(R.id.editTextAlarmTill);
		final TextView EditTextAlarmSnooze = (TextView) findViewById(R.id.editTextAlarmSnooze);
		final TextView EditTextAlarmSilence = (TextView) findViewById(R.id.editTextAlarmSilence);

		final RelativeLayout relativeLayoutMessageTime = (RelativeLayout) findViewById(R.id.relativeLayoutMessageTime);
		final RelativeLayout relativeLayoutMessageMailTime = (RelativeLayout) findViewById(R.id.relativeLayoutMessageMailTime);
		final RelativeLayout relativeLayoutAlarmSetTime = (RelativeLayout) findViewById(R.id.relativeLayoutAlarmSetTime);
		final RelativeLayout relativeLayoutAlarmTime = (RelativeLayout) findViewById(R.id.relativeLayoutAlarmTime);
		final RelativeLayout relativeLayoutAlarmTill = (RelativeLayout) findViewById(R.id.relativeLayoutAlarmTill);
		final RelativeLayout relativeLayoutAlarmSnooze = (RelativeLayout) findViewById(R.id.relativeLayoutAlarmSnooze);
		final RelativeLayout relativeLayoutAlarmSilence = (RelativeLayout) findViewById(R.id.relativeLayoutAlarmSilence);

		// Separator views are shown and hidden together with the rows they sit beside, so a
		// collapsed section leaves no stray dividers.
		final View RelativeLayoutNotifications_sep1 = findViewById(R.id.RelativeLayoutNotifications_sep1);
		final View RelativeLayoutNotifications_sep2 = findViewById(R.id.RelativeLayoutNotifications_sep2);
		final View RelativeLayoutNotifications_sep3 = findViewById(R.id.RelativeLayoutNotifications_sep3);
		final View RelativeLayoutNotifications_sep4 = findViewById(R.id.RelativeLayoutNotifications_sep4);
		final View RelativeLayoutNotificationsMail_sep1 = findViewById(R.id.RelativeLayoutNotificationsMail_sep1);
		final View RelativeLayoutAlarm_sep1 = findViewById(R.id.RelativeLayoutAlarm_sep1);
		final View RelativeLayoutAlarm_sep2 = findViewById(R.id.RelativeLayoutAlarm_sep2);
		final View RelativeLayoutAlarm_sep3 = findViewById(R.id.RelativeLayoutAlarm_sep3);
		final View RelativeLayoutAlarm_sep4 = findViewById(R.id.RelativeLayoutAlarm_sep4);
		final View RelativeLayoutAlarm_sep6 = findViewById(R.id.RelativeLayoutAlarm_sep6);
		final View RelativeLayoutAlarm_sep7 = findViewById(R.id.RelativeLayoutAlarm_sep7);
		
		final TextView Daten = (TextView) findViewById(R.id.Daten);
		final TextView Feedback = (TextView) findViewById(R.id.Feedback);

		TextView textViewloggedinas = (TextView) findViewById(R.id.textViewloggedinas);

		// Falls back to "User" when no name is stored; LOGOUT stores an empty name, after which
		// the label shows the loggedinas text followed by a space.
		final String username = settings.getString("Username", "User");
		textViewloggedinas.setText(getString(R.string.loggedinas) + " " + username);
		
		final TextView textViewAlarmSetTime = (TextView) findViewById(R.id.textViewAlarmSetTime);
		final TextView textViewMessageTime = (TextView) findViewById(R.id.textViewMessageTime);
		final TextView textViewMessageMailTime = (TextView) findViewById(R.id.textViewMessageMailTime);
		final TextView textViewAlarmTime = (TextView) findViewById(R.id.textViewAlarmTime);
		final TextView textViewAlarmTill = (TextView) findViewById(R.id.textViewAlarmTill);
		final TextView textViewshow_messages = (TextView) findViewById(R.id.textViewshow_messages);
		final TextView textViewshow_mails = (TextView) findViewById(R.id.textViewshow_mails);
		final TextView TextViewautomute = (TextView) findViewById(R.id.TextViewautomute);
		final TextView TextAlarm = (TextView) findViewById(R.id.TextAlarm);
		final TextView TextViewFeedback = (TextView) findViewById(R.id.TextViewFeedback);
		final TextView TextViewDaten = (TextView) findViewById(R.id.TextViewDaten);
		final TextView TextViewADs = (TextView) findViewById(R.id.TextViewADs);
		
		// Settings get
		final boolean booleanNotificationwanted = settings.getBoolean("BooleanNotificationwanted", true);
		final boolean booleanNotificationwanted_FH = settings.getBoolean("BooleanNotificationwanted_FH", true);
		final boolean booleanNotificationnext = settings.getBoolean("BooleanNotificationnext", true);
		final boolean booleanNotificationdismissable = settings.getBoolean("BooleanNotificationdismissable", false);
		final boolean booleanNotificationMailswanted = settings.getBoolean("BooleanNotificationMailswanted", true);
		// These defaults must agree with the defaults read again in the listeners and pickers; for
		// example Webmailfrequency defaults to 15 here and in the mail picker, so a fresh install
		// shows 15 and the picker opens at 15.
		final int iwebmailfrequency = settings.getInt("Webmailfrequency", 15);
		final boolean booleanVibrate = settings.getBoolean("BooleanVibrate", true);
		final boolean booleanMutewanted = settings.getBoolean("BooleanMutewanted", true);
		final boolean booleanAlarmwanted = settings.getBoolean("BooleanAlarmwanted", false);
		// Boxed Boolean, unboxed by each if that tests it; getBoolean returns a primitive with a
		// default, so the unboxing cannot meet null.
		final Boolean AlarmTillwanted = settings.getBoolean("BooleanAlarmTillwanted", false);
		final boolean booleanADswanted = settings.getBoolean("BooleanADswanted_new", true);
		// Stored as a string: "1", which is also the default when the key is absent, selects the
		// Calendar button; any other value selects List, whose listener writes "0".
		final String Stylewanted = settings.getString("Stylewanted", "1");

		// Drawables/Icons
		Drawable unwrappedDrawablec24 = AppCompatResources.getDrawable(context, R.drawable.ic_date_range2_black_24dp);
		// Wrapping before setTint is the support-library way to tint, so the accent colour also
		// applies on API levels where Drawable itself has no tint support. Every icon on this
		// screen is prepared the same way.
		Drawable drawablec24 = DrawableCompat.wrap(unwrappedDrawablec24);
		DrawableCompat.setTint(drawablec24, ContextCompat.getColor(context, R.color.accent_blue));

		// Feedback
		Drawable unwrappedDrawablef24 = AppCompatResources.getDrawable(context, R.drawable.ic_feedback_black_24dp);
		Drawable drawablef24 = DrawableCompat.wrap(unwrappedDrawablef24);
		DrawableCompat.setTint(drawablef24, ContextCompat.getColor(context, R.color.accent_blue));
		TextViewFeedback.setCompoundDrawablesWithIntrinsicBounds(drawablef24, null, null, null);
		// setCompoundDrawablePadding takes raw pixels, so this gap of 10 does not scale with
		// screen density; the same 10 is used for every icon on this screen.
		TextViewFeedback.setCompoundDrawablePadding(10);

		// Daten
		Drawable unwrappedDrawabled24 = AppCompatResources.getDrawable(context, R.drawable.ic_assignment_black_24dp);
		Drawable drawabled24 = DrawableCompat.wrap(unwrappedDrawabled24);
		DrawableCompat.setTint(drawabled24, ContextCompat.getColor(context, R.color.accent_blue));
		TextViewDaten.setCompoundDrawablesWithIntrinsicBounds(drawabled24, null, null, null);
		TextViewDaten.setCompoundDrawablePadding(10);

		// enableTransitionType exists only from API 16, so older devices skip this and keep the
		// default transition types. It requires the master layout to carry a LayoutTransition,
		// since getLayoutTransition returns null otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			LinearLayoutMaster.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}

		// Notifications wanted
		if (booleanNotificationwanted) {
			// Enabled state and visibility are set together for every dependent control; the
			// master switch's listener repeats exactly this set, so a row added here must also be
			// added there.
			NotificationswantedSwitch.setChecked(true);
			NotificationsfhwantedSwitch.setEnabled(true);
			relativeLayoutMessageTime.setEnabled(true);
			textViewMessageTime.setEnabled(true);
			NotificationsnextwantedSwitch.setEnabled(true);
			NotificationsOngoingwantedSwitch.setEnabled(true);
			NotificationsfhwantedSwitch.setVisibility(View.VISIBLE);
			RelativeLayoutNotifications_sep1.setVisibility(View.VISIBLE);
			relativeLayoutMessageTime.setVisibility(View.VISIBLE);
			RelativeLayoutNotifications_sep2.setVisibility(View.VISIBLE);
			NotificationsnextwantedSwitch.setVisibility(View.VISIBLE);
			RelativeLayoutNotifications_sep3.setVisibility(View.VISIBLE);
			NotificationsOngoingwantedSwitch.setVisibility(View.VISIBLE);
			RelativeLayoutNotifications_sep4.setVisibility(View.VISIBLE);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			textViewshow_messages.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			textViewshow_messages.setCompoundDrawablePadding(10);
		}
		// Notifications not wanted
		else {
			// Dependent controls are both disabled and GONE here, but their checked states are
			// still set by the FH, next and ongoing blocks that follow, whichever branch ran.
			NotificationswantedSwitch.setChecked(false);
			NotificationsfhwantedSwitch.setEnabled(false);
			relativeLayoutMessageTime.setEnabled(false);
			textViewMessageTime.setEnabled(false);
			NotificationsnextwantedSwitch.setEnabled(false);
			NotificationsOngoingwantedSwitch.setEnabled(false);
			NotificationsfhwantedSwitch.setVisibility(View.GONE);
			RelativeLayoutNotifications_sep1.setVisibility(View.GONE);
			relativeLayoutMessageTime.setVisibility(View.GONE);
			RelativeLayoutNotifications_sep2.setVisibility(View.GONE);
			NotificationsnextwantedSwitch.setVisibility(View.GONE);
			RelativeLayoutNotifications_sep3.setVisibility(View.GONE);
			NotificationsOngoingwantedSwitch.setVisibility(View.GONE);
			RelativeLayoutNotifications_sep4.setVisibility(View.GONE);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_off_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			textViewshow_messages.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			textViewshow_messages.setCompoundDrawablePadding(10);
		}

		// Notifications FH wanted
		if (booleanNotificationwanted_FH) {
			// Applied even when the switch was just hidden, so turning notifications back on shows
			// it with the stored choice already in place.
			NotificationsfhwantedSwitch.setChecked(true);
		}

		// Notifications FH not wanted
		else {
			NotificationsfhwantedSwitch.setChecked(false);
		}

		// Notifications Mails wanted
		if (booleanNotificationMailswanted) {
			// Mail notifications stand apart from the master notifications switch: this block does
			// not read booleanNotificationwanted and is not hidden by it.
			NotificationsMailswantedSwitch.setChecked(true);
			relativeLayoutMessageMailTime.setEnabled(true);
			textViewMessageMailTime.setEnabled(true);
			relativeLayoutMessageMailTime.setVisibility(View.VISIBLE);
			RelativeLayoutNotificationsMail_sep1.setVisibility(View.VISIBLE);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			textViewshow_mails.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			textViewshow_mails.setCompoundDrawablePadding(10);
		}
		// Notifications Mails not wanted
		else {
			NotificationsMailswantedSwitch.setChecked(false);
			relativeLayoutMessageMailTime.setEnabled(false);
			textViewMessageMailTime.setEnabled(false);
			relativeLayoutMessageMailTime.setVisibility(View.GONE);
			RelativeLayoutNotificationsMail_sep1.setVisibility(View.GONE);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_off_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			textViewshow_mails.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			textViewshow_mails.setCompoundDrawablePadding(10);
		}

		// Notifications next wanted
		if (booleanNotificationnext) {
			// Like the FH switch, the next and ongoing switches keep their stored checked state
			// while the master switch has them hidden.
			NotificationsnextwantedSwitch.setChecked(true);
		}
		// Notifications next not wanted
		else {
			NotificationsnextwantedSwitch.setChecked(false);
		}

		// Notifications ongoing wanted
		if (booleanNotificationdismissable) {
			NotificationsOngoingwantedSwitch.setChecked(true);
		}
		// Notifications ongoing not wanted
		else {
			NotificationsOngoingwantedSwitch.setChecked(false);
		}
		
		// Automute
		// Automute wanted
		if (booleanMutewanted) {
			// The vibrate/mute choice is shown only while automute is on; when it is off neither
			// radio button gets checked here, and the automute listener checks one later from the
			// stored BooleanVibrate.
			MutewantedSwitch.setChecked(true);
			RBVibrate.setEnabled(true);
			RBMute.setEnabled(true);
			rb_mute.setVisibility(View.VISIBLE);
			// Vibrate
			if (booleanVibrate) {
				RBVibrate.setChecked(true);

				// Icon
				Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_vibration_black_24dp);
				Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
				DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
				TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				TextViewautomute.setCompoundDrawablePadding(10);
			} else {
				RBMute.setChecked(true);

				// Icon
				Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_volume_mute_black_24dp);
				Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
				DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
				TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				TextViewautomute.setCompoundDrawablePadding(10);
			}

		}
		// Automute not wanted
		else {
			MutewantedSwitch.setChecked(false);
			RBVibrate.setEnabled(false);
			RBMute.setEnabled(false);
			rb_mute.setVisibility(View.GONE);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_volume_up_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			TextViewautomute.setCompoundDrawablePadding(10);
		}
		
		// ALARM
		// Alarm wanted
		if (booleanAlarmwanted) {
			AlarmwantedSwitch.setChecked(true);
			textViewAlarmTime.setEnabled(true);
			relativeLayoutAlarmTime.setEnabled(true);
			relativeLayoutAlarmSnooze.setEnabled(true);
			relativeLayoutAlarmSilence.setEnabled(true);
			AlarmTillSwitch.setEnabled(true);
			relativeLayoutAlarmSetTime.setVisibility(View.VISIBLE);
			relativeLayoutAlarmTime.setVisibility(View.VISIBLE);
			RelativeLayoutAlarm_sep1.setVisibility(View.VISIBLE);
			relativeLayoutAlarmSnooze.setVisibility(View.VISIBLE);
			RelativeLayoutAlarm_sep6.setVisibility(View.VISIBLE);
			relativeLayoutAlarmSilence.setVisibility(View.VISIBLE);
			RelativeLayoutAlarm_sep7.setVisibility(View.VISIBLE);
			AlarmTillSwitch.setVisibility(View.VISIBLE);
			RelativeLayoutAlarm_sep3.setVisibility(View.VISIBLE);
			RelativeLayoutAlarm_sep4.setVisibility(View.VISIBLE);
			
			
			// AlarmSkip is a time in milliseconds, and the skip switch is shown and checked only
			// while that time lies in the future. The default 0, which is also what unchecking the
			// skip switch writes, is earlier than any current time, so in that case the switch
			// stays hidden.
			final long AlarmSkip = settings.getLong("AlarmSkip", 0);
			if (AlarmSkip > new GregorianCalendar().getTimeInMillis()) {
				AlarmSkipwantedSwitch.setVisibility(View.VISIBLE);
				AlarmSkipwantedSwitch.setEnabled(true);
				AlarmSkipwantedSwitch.setChecked(true);
				RelativeLayoutAlarm_sep2.setVisibility(View.VISIBLE);
			} else {
				AlarmSkipwantedSwitch.setVisibility(View.GONE);
				AlarmSkipwantedSwitch.setEnabled(false);
				AlarmSkipwantedSwitch.setChecked(false);
				RelativeLayoutAlarm_sep2.setVisibility(View.GONE);
			}

			// Within the alarm-on branch the till row is shown and enabled only when
			// BooleanAlarmTillwanted is stored true.
			if (AlarmTillwanted) {
				AlarmTillSwitch.setChecked(true);
				relativeLayoutAlarmTill.setEnabled(true);
				relativeLayoutAlarmTill.setVisibility(View.VISIBLE);
			} else {
				AlarmTillSwitch.setChecked(false);
				relativeLayoutAlarmTill.setEnabled(false);
				relativeLayoutAlarmTill.setVisibility(View.GONE);
			}
			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_alarm_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			TextAlarm.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			TextAlarm.setCompoundDrawablePadding(10);
		}
		// Alarm not wanted
		else {
			// Every control under the alarm switch is disabled and hidden, and the skip switch is
			// hidden whatever AlarmSkip holds.
			AlarmwantedSwitch.setChecked(false);
			textViewAlarmTime.setEnabled(false);
			relativeLayoutAlarmSetTime.setEnabled(false);
			relativeLayoutAlarmTime.setEnabled(false);
			relativeLayoutAlarmSnooze.setEnabled(false);
			relativeLayoutAlarmSilence.setEnabled(false);
			AlarmTillSwitch.setEnabled(false);
			relativeLayoutAlarmTill.setEnabled(false);
			relativeLayoutAlarmSetTime.setVisibility(View.GONE);
			relativeLayoutAlarmTime.setVisibility(View.GONE);
			RelativeLayoutAlarm_sep1.setVisibility(View.GONE);
			AlarmTillSwitch.setVisibility(View.GONE);
			RelativeLayoutAlarm_sep3.setVisibility(View.GONE);
			RelativeLayoutAlarm_sep4.setVisibility(View.GONE);
			relativeLayoutAlarmTill.setVisibility(View.GONE);
			relativeLayoutAlarmSnooze.setVisibility(View.GONE);
			RelativeLayoutAlarm_sep6.setVisibility(View.GONE);
			relativeLayoutAlarmSilence.setVisibility(View.GONE);
			RelativeLayoutAlarm_sep7.setVisibility(View.GONE);
			AlarmSkipwantedSwitch.setVisibility(View.GONE);
			AlarmSkipwantedSwitch.setEnabled(false);
			AlarmSkipwantedSwitch.setChecked(false);
			RelativeLayoutAlarm_sep2.setVisibility(View.GONE);
			
			// Only the till switch's checked state is set here, so it reappears with the stored
			// choice when the alarm is switched on.
			if (AlarmTillwanted) {
				AlarmTillSwitch.setChecked(true);
			} else {
				AlarmTillSwitch.setChecked(false);
			}

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_alarm_off_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			TextAlarm.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			TextAlarm.setCompoundDrawablePadding(10);
		}

		// Runs after either alarm branch. When the till flag is true, the till row ends up enabled
		// even in the alarm-off case, where it stays GONE; when false, the row is disabled in both
		// cases.
		if (AlarmTillwanted) {
			AlarmTillSwitch.setChecked(true);
			relativeLayoutAlarmTill.setEnabled(true);
		} else {
			AlarmTillSwitch.setChecked(false);
			relativeLayoutAlarmTill.setEnabled(false);
		}

		// ADs wanted
		if (booleanADswanted) {
			// Only the icon and checked state follow the stored flag; nothing else on this screen
			// depends on it.
			ADsSwitch.setChecked(true);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_attach_money_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			TextViewADs.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			TextViewADs.setCompoundDrawablePadding(10);
		}
		// ADs not wanted
		else {
			ADsSwitch.setChecked(false);

			// Icon
			Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_money_off_black_24dp);
			Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
			TextViewADs.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			TextViewADs.setCompoundDrawablePadding(10);
		}

		// Exactly one of the two style buttons is checked at load, chosen as described where
		// Stylewanted is read.
		if (Stylewanted.equals("1")) {
			Calendar.setChecked(true);
		} else {
			List.setChecked(true);
		}

		// TIME SETTINGS
		EditTextMessageTime.setText(settings.getInt("MessageTimeInt", 30) + " " + getString(R.string.minutes));
		// iwebmailfrequency was read earlier; the other rows read their values inline with the
		// same keys and defaults their pickers use.
		EditTextMessageMailTime.setText(iwebmailfrequency + " "	+ getString(R.string.minutes));
		// Shown exactly as stored; the set-time picker parses this same string, so it must stay in
		// hour:minute form.
		EditTextAlarmSetTime.setText(settings.getString("AlarmSetTime", "20:00"));
		EditTextAlarmTime.setText(settings.getInt("AlarmTime", 90) + " " + getString(R.string.minutes));
		// The hour is not padded but the minute is: 10 and 0 give "10:00", while 7 and 5 give
		// "7:05". The till picker writes these same two ints, so this text and the picker agree.
		EditTextAlarmTill.setText(settings.getInt("AlarmTillHour", 10) + ":"
				+ String.format("%02d", settings.getInt("AlarmTillMinute", 0)));
		EditTextAlarmSnooze.setText(settings.getInt("snooze_duration", 5) + " " + getString(R.string.minutes));
		EditTextAlarmSilence.setText(settings.getInt("AlarmSilence", 10) + " " + getString(R.string.minutes));
		// End TIME SETTINGS

		
		//-------------------------------------------------------------
		// ONCLICK Listeners
		//-------------------------------------------------------------
		
		Feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject and body are encoded with Uri.encode, so spaces become %20, which
				// mailto decodes. The body is empty.
				String uriText = "mailto:feedback@app.example" + "?subject="
						+ Uri.encode("mobile CIS Feedback") + "&body=" + Uri.encode("");
				Uri uri = Uri.parse(uriText);

				// ACTION_SENDTO with a mailto URI offers only apps that handle mailto. If nothing
				// can take the chooser intent, startActivity throws ActivityNotFoundException and
				// a Snackbar anchored on settings_parent reports it instead of the screen
				// crashing.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				try {
					startActivity(Intent.createChooser(sendIntent, getString(R.string.Feedback_SEND)));
				} catch (ActivityNotFoundException anfe) {
					Snackbar
							.make(findViewById(R.id.settings_parent),
									R.string.Feedback_NO_MAIL, Snackbar.LENGTH_LONG).show();
				}
			}
		});
		
		Daten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a dialog whose content is a WebView loading a fixed privacy page with
				// JavaScript enabled; the OK handler is empty because a positive button dismisses
				// the dialog by itself.
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

	            alert.setTitle(getString(R.string.DatenSettings));

	            WebView wv = new WebView(context);
	            wv.getSettings().setJavaScriptEnabled(true);
	            wv.loadUrl("https://privacy.example/datenschutz");

	            alert.setView(wv);
	            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });

	            alert.show();
			}
		});
		

		// Class for showMessages Listener
		NotificationswantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each branch stores the flag and resets "Wlan" to "0" in one pending edit, then
				// rebuilds the same view states initUI applies. setChecked with the value the
				// switch already holds does not fire this listener again, because CompoundButton
				// notifies only on a change.
				if (isChecked) {
					editor.putBoolean("BooleanNotificationwanted", true);
					editor.putString("Wlan", "0");
					NotificationswantedSwitch.setChecked(true);
					NotificationsfhwantedSwitch.setEnabled(true);
					relativeLayoutMessageTime.setEnabled(true);
					textViewMessageTime.setEnabled(true);
					NotificationsnextwantedSwitch.setEnabled(true);
					NotificationsOngoingwantedSwitch.setEnabled(true);
					NotificationsfhwantedSwitch.setVisibility(View.VISIBLE);
					RelativeLayoutNotifications_sep1.setVisibility(View.VISIBLE);
					relativeLayoutMessageTime.setVisibility(View.VISIBLE);
					RelativeLayoutNotifications_sep2.setVisibility(View.VISIBLE);
					NotificationsnextwantedSwitch.setVisibility(View.VISIBLE);
					RelativeLayoutNotifications_sep3.setVisibility(View.VISIBLE);
					NotificationsOngoingwantedSwitch.setVisibility(View.VISIBLE);
					RelativeLayoutNotifications_sep4.setVisibility(View.VISIBLE);

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					textViewshow_messages.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					textViewshow_messages.setCompoundDrawablePadding(10);

				}

				else {
					editor.putBoolean("BooleanNotificationwanted", false);
					editor.putString("Wlan", "0");
					NotificationswantedSwitch.setChecked(false);
					NotificationsfhwantedSwitch.setEnabled(false);
					relativeLayoutMessageTime.setEnabled(false);
					textViewMessageTime.setEnabled(false);
					NotificationsnextwantedSwitch.setEnabled(false);
					NotificationsOngoingwantedSwitch.setEnabled(false);
					NotificationsfhwantedSwitch.setVisibility(View.GONE);
					RelativeLayoutNotifications_sep1.setVisibility(View.GONE);
					relativeLayoutMessageTime.setVisibility(View.GONE);
					RelativeLayoutNotifications_sep2.setVisibility(View.GONE);
					NotificationsnextwantedSwitch.setVisibility(View.GONE);
					RelativeLayoutNotifications_sep3.setVisibility(View.GONE);
					NotificationsOngoingwantedSwitch.setVisibility(View.GONE);
					RelativeLayoutNotifications_sep4.setVisibility(View.GONE);

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_off_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					textViewshow_messages.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					textViewshow_messages.setCompoundDrawablePadding(10);
				}
				// commit writes synchronously, so by the time the thread starts, checker reads the
				// new values from preferences. Each toggle starts its own thread, so rapid
				// toggling can leave several checker calls running at once.
				editor.commit();
				// Create notifications if not present
				new Thread(new Runnable() {

					public void run() {
						// The thread is started and not kept, so nothing waits for it or stops it
						// when the activity closes; it gets the activity's base context.
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class

		// Class for showFHMessages Listener
		NotificationsfhwantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the stored flag changes, since the FH switch has no dependent rows; like
				// the master switch it also resets "Wlan", commits and starts a checker thread.
				if (isChecked) {
					editor.putBoolean("BooleanNotificationwanted_FH", true);
					editor.putString("Wlan", "0");
					NotificationsfhwantedSwitch.setChecked(true);

				} else {
					editor.putBoolean("BooleanNotificationwanted_FH", false);
					editor.putString("Wlan", "0");
					NotificationsfhwantedSwitch.setChecked(false);
				}
				editor.commit();

				// FH-Messages
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class

		// Class for showMails Listener
		NotificationsMailswantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unlike the other notification toggles, this one does not touch "Wlan" or run
				// checker; after commit it calls MainActivity.Webmail on the UI thread with the
				// application context, so the new flag is already stored when that call runs.
				if (isChecked) {
					relativeLayoutMessageMailTime.setEnabled(true);
					textViewMessageMailTime.setEnabled(true);
					relativeLayoutMessageMailTime.setVisibility(View.VISIBLE);
					RelativeLayoutNotificationsMail_sep1.setVisibility(View.VISIBLE);

					editor.putBoolean("BooleanNotificationMailswanted", true);

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					textViewshow_mails.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					textViewshow_mails.setCompoundDrawablePadding(10);
				}

				else {
					relativeLayoutMessageMailTime.setEnabled(false);
					textViewMessageMailTime.setEnabled(false);
					relativeLayoutMessageMailTime.setVisibility(View.GONE);
					RelativeLayoutNotificationsMail_sep1.setVisibility(View.GONE);

					editor.putBoolean("BooleanNotificationMailswanted", false);

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications_off_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					textViewshow_mails.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					textViewshow_mails.setCompoundDrawablePadding(10);
				}
				editor.commit();
				MainActivity.Webmail(getApplicationContext());
			}
		});
		// end class

		// Class for shownextMessages Listener
		NotificationsnextwantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches reset "Wlan" to "0" alongside the flag, as the master, FH, ongoing
				// and automute listeners also do.
				if (isChecked) {
					editor.putBoolean("BooleanNotificationnext", true);
					editor.putString("Wlan", "0");
				} else {
					editor.putBoolean("BooleanNotificationnext", false);
					editor.putString("Wlan", "0");
				}
				editor.commit();
				// Next-Messages
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class
		
		// Class for ongoing Listener
		NotificationsOngoingwantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored under BooleanNotificationdismissable with checked meaning true, the same
				// mapping initUI uses when it reads that key.
				if (isChecked) {
					editor.putBoolean("BooleanNotificationdismissable", true);
					editor.putString("Wlan", "0");
				} else {
					editor.putBoolean("BooleanNotificationdismissable", false);
					editor.putString("Wlan", "0");
				}
				editor.commit();
				// Ongoing notifications
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class


		// Class for automute Listener
		MutewantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reopens the same file by name; within one process getSharedPreferences returns
				// the same object for a name, so this sees everything earlier commits stored.
				final SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
				if (isChecked) {
					editor.putBoolean("BooleanMutewanted", true);
					editor.putString("Wlan", "0");
					RBVibrate.setEnabled(true);
					RBMute.setEnabled(true);
					rb_mute.setVisibility(View.VISIBLE);
					// Vibrate
					Boolean BooleanVibrate = settings.getBoolean("BooleanVibrate", true);
					if (BooleanVibrate) {
						RBVibrate.setChecked(true);

						// Icon
						Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_vibration_black_24dp);
						Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
						DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
						TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						TextViewautomute.setCompoundDrawablePadding(10);

					} else {
						RBMute.setChecked(true);

						// Icon
						Drawable unwrappedDrawable = AppCompatResources.getDrawable(context,	R.drawable.ic_volume_mute_black_24dp);
						Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
						DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
						TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						TextViewautomute.setCompoundDrawablePadding(10);
					}
				} else {
					editor.putBoolean("BooleanMutewanted", false);
					editor.putString("Wlan", "0");
					RBVibrate.setEnabled(false);
					RBMute.setEnabled(false);
					rb_mute.setVisibility(View.GONE);

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_volume_up_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextViewautomute.setCompoundDrawablePadding(10);
				}
				editor.commit();

				// Check Automute
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();
			}
		});
		// end class
		
		// Class for Alarm Listener
		AlarmwantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
				if (isChecked) {
					// Each switch-on shows an indefinite Snackbar with the not_stable message; the
					// empty OK action still closes it, because clicking a Snackbar action
					// dismisses the Snackbar.
					Snackbar
							.make(findViewById(R.id.settings_parent),
									R.string.not_stable, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.OK, new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					// The flag is committed before check_alarm is scheduled, so the helper finds
					// the alarm stored as wanted.
					editor.putBoolean("BooleanAlarmwanted", true);
					editor.commit();

					textViewAlarmSetTime.setEnabled(true);
					textViewAlarmTime.setEnabled(true);
					relativeLayoutAlarmSetTime.setEnabled(true);
					relativeLayoutAlarmTime.setEnabled(true);
					relativeLayoutAlarmSnooze.setEnabled(true);
					relativeLayoutAlarmSilence.setEnabled(true);
					AlarmTillSwitch.setEnabled(true);
					relativeLayoutAlarmSetTime.setVisibility(View.VISIBLE);
					relativeLayoutAlarmTime.setVisibility(View.VISIBLE);
					RelativeLayoutAlarm_sep1.setVisibility(View.VISIBLE);
					relativeLayoutAlarmSnooze.setVisibility(View.VISIBLE);
					RelativeLayoutAlarm_sep6.setVisibility(View.VISIBLE);
					relativeLayoutAlarmSilence.setVisibility(View.VISIBLE);
					RelativeLayoutAlarm_sep7.setVisibility(View.VISIBLE);
					AlarmTillSwitch.setVisibility(View.VISIBLE);
					RelativeLayoutAlarm_sep3.setVisibility(View.VISIBLE);
					RelativeLayoutAlarm_sep4.setVisibility(View.VISIBLE);
					
					// Same skip test as in initUI: the skip switch appears, checked, only while
					// the stored AlarmSkip time is in the future.
					final long AlarmSkip = settings.getLong("AlarmSkip", 0);
					if (AlarmSkip > new GregorianCalendar().getTimeInMillis()) {
						AlarmSkipwantedSwitch.setVisibility(View.VISIBLE);
						AlarmSkipwantedSwitch.setEnabled(true);
						AlarmSkipwantedSwitch.setChecked(true);
						RelativeLayoutAlarm_sep2.setVisibility(View.VISIBLE);
					} else {
						AlarmSkipwantedSwitch.setVisibility(View.GONE);
						AlarmSkipwantedSwitch.setEnabled(false);
						AlarmSkipwantedSwitch.setChecked(false);
						RelativeLayoutAlarm_sep2.setVisibility(View.GONE);
					}
					
					// Reads the till flag from storage rather than the initUI snapshot, since the
					// till switch may have changed it after the screen opened.
					if (settings.getBoolean("BooleanAlarmTillwanted", false)) {
						relativeLayoutAlarmTill.setEnabled(true);
						textViewAlarmTill.setEnabled(true);
						relativeLayoutAlarmTill.setVisibility(View.VISIBLE);
					} else {
						relativeLayoutAlarmTill.setEnabled(false);
						textViewAlarmTill.setEnabled(false);
						relativeLayoutAlarmTill.setVisibility(View.GONE);
					}
					// check_alarm runs on a new thread after SystemClock.sleep(1000); this
					// listener does not wait for it, so the icon is swapped before the check runs.
					new Thread(new Runnable() {

						@Override
						public void run() {
							SystemClock.sleep(1000);
							alarmRef.check_alarm();
						}
					}).start();
					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_alarm_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextAlarm.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextAlarm.setCompoundDrawablePadding(10);
				} else {
					// Switching off commits the flag and later calls remove_alarm directly on the
					// UI thread, without the one-second delay used when switching on.
					editor.putBoolean("BooleanAlarmwanted", false);
					editor.commit();
					textViewAlarmSetTime.setEnabled(false);
					textViewAlarmTime.setEnabled(false);
					relativeLayoutAlarmSetTime.setEnabled(false);
					relativeLayoutAlarmTime.setEnabled(false);
					relativeLayoutAlarmSnooze.setEnabled(false);
					relativeLayoutAlarmSilence.setEnabled(false);
					AlarmTillSwitch.setEnabled(false);
					relativeLayoutAlarmSetTime.setVisibility(View.GONE);
					relativeLayoutAlarmTime.setVisibility(View.GONE);
					RelativeLayoutAlarm_sep1.setVisibility(View.GONE);
					AlarmTillSwitch.setVisibility(View.GONE);
					RelativeLayoutAlarm_sep3.setVisibility(View.GONE);
					RelativeLayoutAlarm_sep4.setVisibility(View.GONE);
					relativeLayoutAlarmTill.setVisibility(View.GONE);
					relativeLayoutAlarmSnooze.setVisibility(View.GONE);
					RelativeLayoutAlarm_sep6.setVisibility(View.GONE);
					relativeLayoutAlarmSilence.setVisibility(View.GONE);
					RelativeLayoutAlarm_sep7.setVisibility(View.GONE);
					AlarmSkipwantedSwitch.setVisibility(View.GONE);
					AlarmSkipwantedSwitch.setEnabled(false);
					// If the skip switch was checked, this setChecked(false) fires its listener at
					// once, which writes AlarmSkip as 0, shows the AlarmSkipNo Snackbar and runs
					// check_alarm, all before remove_alarm is called.
					AlarmSkipwantedSwitch.setChecked(false);
					RelativeLayoutAlarm_sep2.setVisibility(View.GONE);
					textViewAlarmTill.setEnabled(false);
					relativeLayoutAlarmTill.setEnabled(false);
					alarmRef.remove_alarm();
					
					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_alarm_off_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextAlarm.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextAlarm.setCompoundDrawablePadding(10);
				}
			}
		});
		// end class
		
		// Class for Alarm Skip Listener
		AlarmSkipwantedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Checking this switch only re-shows it, and it is visible only after a future
			// AlarmSkip was found. Unchecking writes AlarmSkip as 0, so the next load hides the
			// switch, and runs check_alarm synchronously on the UI thread.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AlarmSkipwantedSwitch.setVisibility(View.VISIBLE);
					AlarmSkipwantedSwitch.setEnabled(true);
					RelativeLayoutAlarm_sep2.setVisibility(View.VISIBLE);
				} else {
					AlarmSkipwantedSwitch.setVisibility(View.GONE);
					AlarmSkipwantedSwitch.setEnabled(false);
					RelativeLayoutAlarm_sep2.setVisibility(View.GONE);
					editor.putLong("AlarmSkip", 0);
					editor.commit();
					Snackbar
							.make(findViewById(R.id.settings_parent),
									R.string.AlarmSkipNo, Snackbar.LENGTH_LONG).show();
					alarmRef.check_alarm();
				}
			}
		});
		// end Class

		// Class for Alarmwanted=Till Listener
		AlarmTillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// On every change, AlarmDate is overwritten with a fixed string and Alarm with 0
			// through the static editor and committed before the till flag is touched. The local
			// editor declared after that shadows the static field for the rest of this method;
			// both write the same file. check_alarm then runs synchronously, unlike the delayed
			// thread the pickers use.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Settings
				editor.putString("AlarmDate", "01.01.2000");
				editor.putLong("Alarm", 0);
				editor.commit();
				SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
					editor.putBoolean("BooleanAlarmTillwanted", true);
					editor.commit();
					relativeLayoutAlarmTill.setEnabled(true);
					relativeLayoutAlarmTill.setVisibility(View.VISIBLE);

					alarmRef.check_alarm();
				} else {
					editor.putBoolean("BooleanAlarmTillwanted", false);
					editor.commit();

					relativeLayoutAlarmTill.setEnabled(false);
					relativeLayoutAlarmTill.setVisibility(View.GONE);

					alarmRef.check_alarm();
				}
			}
		});
		// end Class
		
		// Class for vibrate Listener
		RBVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Only the checked branch writes; an unchecked event still commits, which just
					// flushes any puts pending on the shared editor, and still starts a checker
					// thread. Checked stores BooleanVibrate true with Mutestarted "0", while the
					// mute listener stores the opposite pair, false with "1".
					editor.putBoolean("BooleanVibrate", true);
					editor.putString("Mutestarted", "0");

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_vibration_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextViewautomute.setCompoundDrawablePadding(10);
				}
				editor.commit();
				// Vibrate or Mute
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class

		// Class for mute Listener
		RBMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("BooleanVibrate", false);
					editor.putString("Mutestarted", "1");

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_volume_mute_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextViewautomute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextViewautomute.setCompoundDrawablePadding(10);
				}
				editor.commit();
				// Vibrate or Mute
				new Thread(new Runnable() {
					public void run() {
						notificationsAndMute.checker(getBaseContext());
					}
				}).start();

			}
		});
		// end class

		// Class for ADs Listener
		ADsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Stored under BooleanADswanted_new, the key initUI reads with a default of
					// true.
					editor.putBoolean("BooleanADswanted_new", true);
					editor.commit();
					Snackbar.make(findViewById(R.id.settings_parent), R.string.Thankyou, Snackbar.LENGTH_LONG)
							.show();

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_attach_money_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextViewADs.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextViewADs.setCompoundDrawablePadding(10);
				} else {
					editor.putBoolean("BooleanADswanted_new", false);
					editor.commit();

					// The Comeback action re-checks the switch, which fires this listener's
					// checked branch: it commits true, shows the Thankyou Snackbar and swaps the
					// icon back. The action then writes true again through its own editor, leaving
					// the same value.
					Snackbar
							.make(findViewById(R.id.settings_parent), R.string.Ihateyou, Snackbar.LENGTH_LONG)
							.setAction(R.string.Comeback, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
									final SharedPreferences.Editor editor = settings.edit();
									ADsSwitch.setChecked(true);
									editor.putBoolean("BooleanADswanted_new", true);
									editor.commit();

								}
							}).show();

					// Icon
					Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_money_off_black_24dp);
					Drawable drawable = DrawableCompat.wrap(unwrappedDrawable);
					DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_blue));
					TextViewADs.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					TextViewADs.setCompoundDrawablePadding(10);
				}
			}

		});
		// end class

		// Class for stylewanted Listener
		Calendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// stylechange is set to "1" on every change event, checked or not, while
				// Stylewanted is written only by the button that became checked, "1" for Calendar
				// and "0" for List, matching how initUI reads it.
				editor.putString("stylechange", "1");

				if (isChecked) {
					editor.putString("Stylewanted", "1");
				}
				editor.commit();
			}
		});
		// end class

		// Class for stylewanted Listener
		List.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				editor.putString("stylechange", "1");

				if (isChecked) {
					editor.putString("Stylewanted", "0");
				}
				editor.commit();

			}
		});
		// end class

		// Class for message when you click on statement
		relativeLayoutMessageTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						Settings.this);

				// The stored value seeds a picker limited to 0 through 60 minutes.
				value = settings.getInt("MessageTimeInt", 30);

				final NumberPicker NumberPickerMessageTime = new NumberPicker(
						Settings.this);
				NumberPickerMessageTime.setMinValue(0);
				NumberPickerMessageTime.setMaxValue(60);

				NumberPickerMessageTime.setValue(value);

				alert.setTitle(R.string.minutes);
				alert.setView(NumberPickerMessageTime).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditTextMessageTime.setText(NumberPickerMessageTime.getValue() + " " + getString(R.string.minutes));

								// Text and preference both take the picker's value at the moment
								// OK is pressed; dismissing the dialog in any other way stores
								// nothing.
								editor.putInt("MessageTimeInt", NumberPickerMessageTime.getValue());
								editor.commit();

							}
						});

				alert.show();
			}
		});
		// end class

		// Class for alarm set time when you click on statement
		relativeLayoutAlarmSetTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);

				final TimePicker TimePickerAlarmSetTime = new TimePicker(
						Settings.this);

				// The stored text is split at the colon into hour and minute, so it must have
				// exactly that form with integer parts: "20:00" gives 20 and 0, while a string
				// without a colon makes index 1 throw ArrayIndexOutOfBoundsException.
				String alarmtime = settings.getString("AlarmSetTime",
						"20:00");
				String hourtimestring = alarmtime.split(":")[0];
				String minutetimestring = alarmtime.split(":")[1];
				int hourtime = Integer.parseInt(hourtimestring);
				int minutetime = Integer.parseInt(minutetimestring);
				// setCurrentHour, setCurrentMinute and their getters exist on every API level;
				// setHour and its kin would exist only from API level 23.
				TimePickerAlarmSetTime.setCurrentHour(hourtime);
				TimePickerAlarmSetTime.setCurrentMinute(minutetime);
				// The 12/24-hour choice affects display only; getCurrentHour returns the 0 to 23
				// value, so the stored hour is in 24-hour form either way.
				TimePickerAlarmSetTime.setIs24HourView(DateFormat.is24HourFormat(Settings.this));

				alert.setView(TimePickerAlarmSetTime).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The existing alarm is removed first, then the new time is
								// committed, then check_alarm runs on a new thread a second later
								// against the committed value; the alarm-time and till pickers
								// follow the same remove, store, delayed-check order.
								alarmRef.remove_alarm();

								EditTextAlarmSetTime.setText(TimePickerAlarmSetTime.getCurrentHour()+ ":"+ String.format("%02d",TimePickerAlarmSetTime.getCurrentMinute()));
								
								// Written in the same hour:minute form the parse expects: hour 7
								// and minute 5 are stored as "7:05", and parsing that gives back 7
								// and 5.
								editor.putString("AlarmSetTime", TimePickerAlarmSetTime.getCurrentHour()+ ":"+ String.format("%02d",TimePickerAlarmSetTime.getCurrentMinute()));
								editor.commit();
								new Thread(new Runnable() {

									@Override
									public void run() {
										SystemClock.sleep(1000);
										alarmRef.check_alarm();
									}
								}).start();
							}
						});

				alert.show();
			}
		});
		// end class

		// Class for alarmtill when you click on statement
		relativeLayoutAlarmTill.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);

				final TimePicker TimePickerAlarmTill = new TimePicker(Settings.this);
				// Hour and minute are stored as two ints, unlike the set time, so no parsing is
				// needed; the defaults 10 and 0 match the text initUI shows.
				TimePickerAlarmTill.setCurrentHour(settings.getInt("AlarmTillHour", 10));
				TimePickerAlarmTill.setCurrentMinute(settings.getInt("AlarmTillMinute", 0));
				TimePickerAlarmTill.setIs24HourView(DateFormat.is24HourFormat(Settings.this));

				alert.setView(TimePickerAlarmTill).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alarmRef.remove_alarm();
							EditTextAlarmTill.setText(TimePickerAlarmTill.getCurrentHour()+ ":"+ String.format("%02d",TimePickerAlarmTill.getCurrentMinute()));
							editor.putInt("AlarmTillHour", TimePickerAlarmTill.getCurrentHour());
							editor.putInt("AlarmTillMinute", TimePickerAlarmTill.getCurrentMinute());
							// Committed before the delayed thread starts, so check_alarm sees the
							// new till time.
							editor.commit();
							new Thread(new Runnable() {

								@Override
								public void run() {
									SystemClock.sleep(1000);
									alarmRef.check_alarm();
								}
							}).start();
						}
					});

				alert.show();
			}
		});
		// end 

		// Class for alarmsnooze when you click on statement
		relativeLayoutAlarmSnooze.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);

				final NumberPicker NumberPickerAlarmSnooze = new NumberPicker(Settings.this);
				// Snooze ranges from 1 to 15 minutes; OK only stores the value and updates the
				// text, without removing or rechecking the alarm.
				NumberPickerAlarmSnooze.setMinValue(1);
				NumberPickerAlarmSnooze.setMaxValue(15);

				NumberPickerAlarmSnooze.setValue(settings.getInt("snooze_duration", 5));

				alert.setTitle(R.string.minutes);
				alert.setView(NumberPickerAlarmSnooze).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditTextAlarmSnooze.setText(NumberPickerAlarmSnooze.getValue() + " " + getString(R.string.minutes));

								editor.putInt("snooze_duration", NumberPickerAlarmSnooze.getValue());
								editor.commit();

							}
						});

				alert.show();
			}
		});
		// end class
		
		
		// Class for alarmsilence when you click on statement
		relativeLayoutAlarmSilence.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						Settings.this);

				final NumberPicker NumberPickerAlarmSilence = new NumberPicker(
						Settings.this);
				// Silence ranges from 1 to 30 minutes; as with snooze, OK only stores the value
				// and updates the text.
				NumberPickerAlarmSilence.setMinValue(1);
				NumberPickerAlarmSilence.setMaxValue(30);

				NumberPickerAlarmSilence.setValue(settings.getInt("AlarmSilence", 10));

				alert.setTitle(R.string.minutes);
				alert.setView(NumberPickerAlarmSilence).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditTextAlarmSilence.setText(NumberPickerAlarmSilence.getValue() + " " + getString(R.string.minutes));

								editor.putInt("AlarmSilence", NumberPickerAlarmSilence.getValue());
								editor.commit();

							}
						});

				alert.show();
			}
		});
		// end class

		// Class for alarmtime when you click on statement
		relativeLayoutAlarmTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						Settings.this);

				// The stored alarm time seeds a picker limited to 0 through 300 minutes, with 90
				// as the default.
				value = settings.getInt("AlarmTime", 90);

				final NumberPicker NumberPickerAlarmTime = new NumberPicker(
						Settings.this);
				NumberPickerAlarmTime.setMinValue(0);
				NumberPickerAlarmTime.setMaxValue(300);

				NumberPickerAlarmTime.setValue(value);

				alert.setView(NumberPickerAlarmTime).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								alarmRef.remove_alarm();
								
								EditTextAlarmTime.setText(NumberPickerAlarmTime.getValue() + " " + getString(R.string.minutes));

								editor.putInt("AlarmTime", NumberPickerAlarmTime.getValue());
								editor.commit();
								new Thread(new Runnable() {

									@Override
									public void run() {
										SystemClock.sleep(1000);
										alarmRef.check_alarm();
									}
								}).start();
							}
						});

				alert.show();
			}
		});
		// end class

		// Class for mail frequency when you click on statement
		relativeLayoutMessageMailTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(Settings.this);

				final NumberPicker NumberPickerMessageMailTime = new NumberPicker(Settings.this);
				// Mail frequency ranges from 5 to 60 minutes; OK stores Webmailfrequency without
				// calling MainActivity.Webmail, unlike the mail switch.
				NumberPickerMessageMailTime.setMinValue(5);
				NumberPickerMessageMailTime.setMaxValue(60);

				NumberPickerMessageMailTime.setValue(settings.getInt("Webmailfrequency", 15));

				alert.setTitle(R.string.minutes);
				alert.setView(NumberPickerMessageMailTime).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								EditTextMessageMailTime.setText(NumberPickerMessageMailTime.getValue() + " " + getString(R.string.minutes));

								editor.putInt("Webmailfrequency", NumberPickerMessageMailTime.getValue());
								editor.commit();

							}
						});

				alert.show();
			}
		});
		// end class

			
		if (position == 5) {
			// post defers the scroll until after the pending layout pass; before layout
			// RelativeLayoutAlarm.getTop() is still 0 and the scroll would stay at the top.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, RelativeLayoutAlarm.getTop());
				}
			});
			
		}
	}

	/**
	 * The single View parameter matches the signature an android:onClick handler needs. The login
	 * keys are overwritten with fixed strings rather than removed, Username is emptied and
	 * loggedinv2 set to "0", and all of that is committed before any files are deleted.
	 */
	public void LOGOUT(View view){
		editor.putString("User", "User");
		editor.putString("Password", "Password");
		editor.putString("Username", "");
		editor.putString("loggedinv2", "0");
		editor.commit();
			
		// getFilesDir is the app's private files directory; see Delete for which entries actually
		// go.
		Delete(this.getFilesDir());
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// cancel matches pending intents by action and request code among other fields, so only an
		// alarm set with a broadcast Intent of this same action and request code 0 is removed.
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent("at.DS.mobilecis"), 0);
		alarmManager.cancel(pending);
	
		// finish only schedules the activity to close, so the cookie removal still runs in this
		// call; any exception from removeAllCookie is ignored, so logout completes even then.
		finish();
		try {
				CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Deletes only the direct children of path. File.delete fails on a directory that is not
	 * empty, so such subdirectories and their contents remain, and its boolean result is ignored.
	 * listFiles returns null when path is not a readable directory, and the loop then throws
	 * NullPointerException.
	 */
	void Delete(File path) {
        File[] c = path.listFiles();
        for (File file : c) {
          file.delete();
        }

    }

	/**
	 * Handles the up arrow enabled in onCreate by closing this activity and reporting the item as
	 * consumed; every other item goes to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
