/*
 * Drives the Login screen through AppRunner and checks what a login leaves behind: the activity on
 * top, the values in the Settings preferences, the stored profile picture and the drawer rows.
 * login fills both fields, sets the tutorial flag and presses the button. It then settles, so the
 * app's background work is done before any assertion reads state. alertMessage reads the newest
 * alert dialog through Robolectric's shadow.
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Types user and password into the Login screen on top and presses its button. */
    static Activity login(AppRunner app, String user, String password) throws Exception {
        Activity login = app.top();
        ((EditText) login.findViewById(R.id.editTextUSERNAME)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPASSWORD)).setText(password);
        // Written before the click, so the flag is already stored when the main screen opens.
        settings().edit().putString("tutorial_new1", "0").commit(); // tutorial done (TutorialTest walks it)
        login.findViewById(R.id.LOGIN).performClick();
        app.settle();
        return login;
    }

    static SharedPreferences settings() {
        // Mode 0 opens the private preferences file named "Settings", the one the app's screens
        // read and write.
        return AppRunner.context().getSharedPreferences("Settings", 0);
    }

    /** The message of the alert dialog shown last, or null. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing filters out a dialog that was already dismissed, which getLatestAlertDialog
        // would still return.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void freshStartShowsLogin() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        assertTrue(app.top() instanceof Login);
        // The launched activity stays at the bottom of the stack, and Login is started over it.
        assertTrue(app.stack.get(0).get() instanceof MainActivity);
    }

    @Test
    public void goodLoginShowsTheMainScreen() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        login(app, "if20b001", "student1");

        Activity main = app.top();
        assertTrue(main instanceof MainActivity);
        SharedPreferences settings = settings();
        // The display name comes from the server for this account; user and password are stored as
        // typed, and loggedinv2 becomes "1".
        assertEquals("Max Mustermann", settings.getString("Username", ""));
        assertEquals("if20b001", settings.getString("User", ""));
        assertEquals("student1", settings.getString("Password", ""));
        assertEquals("1", settings.getString("loggedinv2", ""));
        // LV holds the course count as text, and the courses are numbered from 1 in LVnameN and
        // LVurlN.
        assertEquals("5", settings.getString("LV", ""));
        assertEquals("Mathematik 1", settings.getString("LVname1", ""));
        assertEquals("private/lehre/lesson.php?lvid=101", settings.getString("LVurl1", ""));
        assertTrue(new File(main.getFilesDir(), "picture.jpg").length() > 0);
        assertNotNull(((ImageView) main.findViewById(R.id.PfofilePicture)).getDrawable());
        // drawer: the 6 fixed rows, the 5 courses, Settings
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
        // 6 fixed rows plus 5 courses plus Settings give 12 rows, so index 6 is the first course.
        assertEquals(12, drawer.getAdapter().getCount());
        assertEquals("Mathematik 1", drawer.getAdapter().getItem(6));
        assertTrue(app.visibleTexts().contains("Max Mustermann"));
    }

    @Test
    public void emptyFieldsAskForUserAndPassword() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        Activity login = login(app, "if20b001", "");
        assertEquals(login.getString(R.string.ERROR_LOGIN_ENTER), alertMessage());
        assertTrue(login.findViewById(R.id.LOGIN).isEnabled());
        // The stored User still holds "User" and not the typed id, so an empty password stores
        // nothing.
        assertEquals("User", settings().getString("User", ""));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEnablesTheFields() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        Activity login = login(app, "if20b001", "falsch");
        assertTrue(app.top() instanceof Login);
        assertEquals(login.getString(R.string.ERROR_LOGIN_MESSAGE), alertMessage());
        assertTrue(login.findViewById(R.id.LOGIN).isEnabled());
        assertTrue(login.findViewById(R.id.editTextPASSWORD).isEnabled());
        // A refused login leaves loggedinv2 at "0", so the next launch shows Login again.
        assertEquals("0", settings().getString("loggedinv2", ""));
    }

    @Test
    public void aLaterLoginChecksThePasswordAgain() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        login(app, "if20b001", "student1");
        assertTrue(app.top() instanceof MainActivity);

        AppRunner again = new AppRunner();
        // Resetting loggedinv2 before the second launch brings back the Login screen although the
        // good password is still stored.
        settings().edit().putString("loggedinv2", "0").commit();
        again.launch();
        Activity login = login(again, "if20b001", "falsch");
        assertTrue(again.top() instanceof Login);
        // The stored good password does not stand in for a wrong typed one; the server's refusal
        // shows the same error as a first login.
        assertEquals(login.getString(R.string.ERROR_LOGIN_MESSAGE), alertMessage());
    }
}
