/*
 * Robolectric tests that drive the first-login tutorial of MainActivity. firstLogin submits the
 * login form through AppRunner and returns the MainActivity that follows. The helpers then work on
 * the fragments tagged MainActivity.ONE and ONE_head: press clicks a button inside the ONE
 * fragment and idles the main looper for a second, and assertStep checks both fragments' classes,
 * one visible text and the drawer lock. assertEndsOnTheOwnTimetable checks the closing sequence: a
 * MessageFragment, then KalenderFragment_2_n, an unlocked drawer and the six tutorial keys reset
 * to "0". The step helpers read what firstLogin or a directly built activity leaves shown, so they
 * must run after it.
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * Ids of the two buttons, looked up inside the shown step's view. On the first step the BACK
     * id is the one that ends the tutorial at once, as the skip test relies on.
     */
    static final int BACK = R.id.button, NEXT = R.id.button2;

    /** The phone's part: Google Play services installed and up to date, so ads may be shown. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServices {
        /**
         * Under this shadow every call reports SUCCESS, whatever context or minimum version is
         * passed.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int version) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Launches the app and logs in for the first time (LoginTest.login marks the tutorial done). */
    static MainActivity firstLogin(AppRunner app) throws Exception {
        // launch returns the login screen, and the fields are filled on it before any MainActivity
        // exists.
        Activity login = app.launch();
        ((EditText) login.findViewById(R.id.editTextUSERNAME)).setText("if20b001");
        ((EditText) login.findViewById(R.id.editTextPASSWORD)).setText("student1");
        login.findViewById(R.id.LOGIN).performClick();
        // Waits for the login to complete before the top activity is read and cast to
        // MainActivity.
        app.settle();
        return (MainActivity) app.top();
    }

    /**
     * Returns null when no attached fragment carries the tag.
     */
    static Fragment shown(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only LOCK_MODE_LOCKED_CLOSED on the START edge counts as locked, so locked-open and unlocked
     * both give false.
     */
    static boolean locked(MainActivity main) {
        return main.mDrawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    /** True if a text view reading the string is on screen and not faded out. */
    static boolean seen(View view, String text) {
        // A node is checked before its children, so a hidden or faded parent hides its whole
        // subtree. A TextView at alpha 1 under a parent at alpha 0.5 is not counted.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() < 1f) return false;
        // The match is exact equality on the full text, so "Hello world" does not match "Hello".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (seen(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * text is a string resource id, resolved once for the failure message and once for the search.
     * step and head must equal the runtime classes exactly, so a subclass fails.
     */
    static void assertStep(MainActivity main, Class<?> step, Class<?> head, int text, boolean drawerLocked) {
        assertEquals(step, shown(main, MainActivity.ONE).getClass());
        assertEquals(head, shown(main, MainActivity.ONE_head).getClass());
        assertTrue(main.getString(text), seen(main.getWindow().getDecorView(), main.getString(text)));
        assertEquals(drawerLocked, locked(main));
    }

    /** Presses a button of the tutorial step on screen and lets its fades run. */
    static void press(AppRunner app, MainActivity main, int button) throws Exception {
        // The button is searched only inside the ONE fragment's view, so a view with the same id
        // elsewhere in the activity is never clicked.
        shown(main, MainActivity.ONE).getView().findViewById(button).performClick();
        // app is null when the activity was built directly with Robolectric; then only the looper
        // is advanced.
        if (app != null) app.settle();
        // Moves the paused main looper's clock on by one second so delayed work runs. seen rejects
        // views whose alpha is still below 1, so assertions made before the fades finish would
        // fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses the button that ends the tutorial: the welcome message, then the own timetable. */
    static void assertEndsOnTheOwnTimetable(AppRunner app, MainActivity main, int button) throws Exception {
        shown(main, MainActivity.ONE).getView().findViewById(button).performClick();
        // Running pending transactions at once exposes the MessageFragment before settle lets the
        // app move on to the timetable.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main, MainActivity.ONE) instanceof MessageFragment);
        assertTrue(seen(main.getWindow().getDecorView(), main.getString(R.string.welcome)));
        app.settle();
        assertTrue(shown(main, MainActivity.ONE) instanceof KalenderFragment_2_n);
        assertTrue(app.visibleTexts().contains("Mathematik 1"));
        assertFalse(locked(main));
        // Each key must read exactly "0". A missing key yields the default "" and fails, so the
        // ending has to write all six.
        for (String key : new String[] {"tutorial_new1", "tutorial_new2_2", "tutorial_new2", "tutorial_new3", "tutorial_new4", "tutorial_new5"}) {
            assertEquals(key, "0", LoginTest.settings().getString(key, ""));
        }
    }

    @Test
    public void firstLoginEndsInTheTutorial() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = firstLogin(app);
        // The drawer is locked on the first step and stays locked until the step that shows the
        // menus.
        assertStep(main, Tut1Fragment.class, Tut1_Head_Fragment.class, R.string.tut_new_welcome1, true);
        assertTrue(app.visibleTexts().containsAll(Arrays.asList(main.getString(R.string.tut_new_welcome2),
                main.getString(R.string.skip_tut), main.getString(R.string.pro_tut))));
    }

    @Test
    public void eachButtonShowsItsStepAndTheLastStepEndsTheTutorial() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = firstLogin(app);
        // Each row holds the button, step fragment, head fragment, text resource and drawer lock.
        // Each new forward move is followed by BACK and the same NEXT again, so every transition
        // is checked both ways; Tut5Fragment keeps Tut4_Head_Fragment as its head.
        Object[][] walk = {
                {NEXT, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_3, true},
                {BACK, Tut1Fragment.class, Tut1_Head_Fragment.class, R.string.tut_new_welcome1, true},
                {NEXT, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_3, true},
                {NEXT, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_4, true},
                {BACK, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_3, true},
                {NEXT, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_4, true},
                {NEXT, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_1, true},
                {BACK, Tut2_2Fragment.class, Tut2_2_Head_Fragment.class, R.string.tut_new_2_4, true},
                {NEXT, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_1, true},
                {NEXT, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_2, true},
                {BACK, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_1, true},
                {NEXT, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_2, true},
                {NEXT, Tut3Fragment.class, Tut3_Head_Fragment.class, R.string.tut_new_3_1, true},
                {BACK, Tut2Fragment.class, Tut2_Head_Fragment.class, R.string.tut_new_2_2, true},
                {NEXT, Tut3Fragment.class, Tut3_Head_Fragment.class, R.string.tut_new_3_1, true},
                // the step that shows the menus lets the user open them
                {NEXT, Tut4Fragment.class, Tut4_Head_Fragment.class, R.string.tut_new_4, false},
                {BACK, Tut3Fragment.class, Tut3_Head_Fragment.class, R.string.tut_new_3_1, true},
                {NEXT, Tut4Fragment.class, Tut4_Head_Fragment.class, R.string.tut_new_4, false},
                {NEXT, Tut5Fragment.class, Tut4_Head_Fragment.class, R.string.tut_new_5, false},
                {BACK, Tut4Fragment.class, Tut4_Head_Fragment.class, R.string.tut_new_4, false},
                {NEXT, Tut5Fragment.class, Tut4_Head_Fragment.class, R.string.tut_new_5, false},
        };
        // The casts unbox the mixed Object rows, so a row with a wrong type fails with
        // ClassCastException rather than an assertion.
        for (Object[] step : walk) {
            press(app, main, (Integer) step[0]);
            assertStep(main, (Class<?>) step[1], (Class<?>) step[2], (Integer) step[3], (Boolean) step[4]);
        }
        // The end text must already be on screen on the last step, before NEXT is pressed once
        // more.
        assertTrue(seen(main.getWindow().getDecorView(), main.getString(R.string.end_tut)));
        assertEndsOnTheOwnTimetable(app, main, NEXT);
    }

    @Test
    public void skipEndsTheTutorialAtOnceAndTheNextStartShowsNone() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = firstLogin(app);
        // BACK on the first step ends the tutorial through the same closing sequence as finishing
        // every step.
        assertEndsOnTheOwnTimetable(app, main, BACK);

        // A fresh AppRunner starts again on the settings the first run saved. The app must open
        // straight on the timetable with the drawer free.
        AppRunner again = new AppRunner();
        main = (MainActivity) again.launch();
        assertTrue(shown(main, MainActivity.ONE) instanceof KalenderFragment_2_n);
        assertFalse(locked(main));
    }

    /**
     * With ads switched off, skipping and ending the tutorial keep the ad hidden on a phone with
     * Play services. Play services are played by a shadow, which needs its own sandbox; the campus
     * stand-in's ports belong to the other tests' sandbox, so this one starts the logged-in app
     * without it (the steps checked here need no server).
     */
    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void endingTheTutorialKeepsAdsSwitchedOff() throws Exception {
        // Writes the settings of a logged-in user with ads off, so setup() starts MainActivity
        // without the login screen.
        LoginTest.settings().edit().putString("v2.2.0", "1").putString("loggedinv2", "1")
                .putBoolean("BooleanADswanted_new", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No AppRunner exists here, so press only idles the looper.
        press(null, main, BACK);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // With tutorial_new1 set to "1" the rebuilt activity shows the tutorial again. Seven NEXT
        // presses match the seven forward moves from Tut1Fragment to Tut5Fragment in the walk
        // test.
        LoginTest.settings().edit().putString("tutorial_new1", "1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 7; i++) press(null, main, NEXT);
        assertTrue(shown(main, MainActivity.ONE) instanceof Tut5Fragment);
        // This NEXT ends the tutorial, and the ad view must still be GONE afterwards.
        press(null, main, NEXT);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
