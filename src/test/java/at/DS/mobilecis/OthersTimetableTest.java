/*
 * Works MainActivity's search dialogs and its right room drawer the way a user would, and checks
 * the timetable each choice downloads, stores and shows. start logs in and keeps the main screen.
 * menu taps a left drawer row and finds the dialog it opened, type filters that dialog, and tap
 * clicks a row by position or by text and then settles. assertShown checks the result as a whole:
 * the stored file holds the subject, and the calendar fragment's infos name the request, file and
 * title. It also checks that name and subject are on screen and that no dialog is left open.
 */
package at.DS.mobilecis;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Room, lecturer and group timetables chosen in MainActivity's search dialogs, and the room
 * drawer, against the campus stand-in. HS and Lab rooms have no lesson today in its data, so
 * their state is always "gruen".
 */
@RunWith(RobolectricTestRunner.class)
public class OthersTimetableTest {
    /**
     * Set by start, which every test calls first.
     */
    private AppRunner app;
    private MainActivity main;

    private void start() throws Exception {
        app = new AppRunner();
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        main = (MainActivity) app.top();
    }

    private String text(int id) {
        return main.getString(id);
    }

    /** Taps a row of a list the way the user does, and lets the app finish. */
    private void tap(ListView list, int position) throws Exception {
        // indexOf gives -1 for a missing row, so this fails with a clear message instead of an
        // adapter error.
        assertTrue("no such row", position >= 0);
        // The adapter builds a fresh row view for the click, and the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.settle();
    }

    private void tap(ListView list, String row) throws Exception {
        tap(list, rows(list).indexOf(row));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /**
     * Depth-first in child order, checking the view itself first, so it returns the first match in
     * layout order.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list of the search dialog on screen (the permission dialogs have none), or null. */
    private static ListView dialogList() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, and skips dismissed dialogs and those without a list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            ListView list = find(shown.get(i).getWindow().getDecorView(), ListView.class);
            if (shown.get(i).isShowing() && list != null) return list;
        }
        return null;
    }

    /** Taps a row of the left drawer and returns the list of the dialog it opens. */
    private ListView menu(int row) throws Exception {
        tap((ListView) main.findViewById(R.id.left_drawer_list), row);
        return dialogList();
    }

    /** Types into the search dialog's field and returns its list. */
    private ListView type(String text) throws Exception {
        ListView list = dialogList();
        ((EditText) ((View) list.getParent()).findViewById(R.id.SearchText)).setText(text);
        app.settle();
        return list;
    }

    private Fragment calendar() {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE);
    }

    /** The timetable named name is stored in file, holds subject and is the calendar on screen. */
    private void assertShown(String url, String file, String name, String subject) throws Exception {
        // Matching ">subject<" requires the subject as the whole text of an element. UTF-8 keeps
        // umlauts intact.
        assertTrue(new String(Files.readAllBytes(new File(main.getFilesDir(), file).toPath()), "UTF-8").contains(">" + subject + "<"));
        // infos holds the request at index 0, then the file name and the title.
        List<String> infos = calendar().getArguments().getStringArrayList("infos");
        assertTrue(infos.get(0), infos.get(0).contains(url));
        assertEquals(asList(file, name), infos.subList(1, 3));
        assertTrue(app.visibleTexts().contains(name));
        assertTrue(app.visibleTexts().contains(subject));
        assertNull(dialogList());
    }

    @Test
    public void roomDialogFiltersDownloadsTheRoomAndOpensTheStoredOne() throws Exception {
        start();
        ListView list = menu(1);
        // The Online header comes first, followed by every room as the server lists it.
        assertEquals(asList(text(R.string.Online), "EDV_A2.06 (EDV-Raum)", "EDV_A2.08 (EDV-Raum)", "HS_F1.01 (Hörsaal)",
                "HS_F1.02 (Hörsaal)", "SEM_A3.12 (Seminarraum)", "LAB_E1.03 (Labor)"), rows(list));
        // The filter ignores case: "hs" keeps both HS rooms.
        list = type("hs");
        assertEquals(asList(text(R.string.Online), "HS_F1.01 (Hörsaal)", "HS_F1.02 (Hörsaal)"), rows(list));

        tap(list, "HS_F1.01 (Hörsaal)");
        // The file name is FH-Kalender-Room-, the chosen row text and _new.ics.
        String file = "FH-Kalender-Room-HS_F1.01 (Hörsaal)_new.ics";
        assertShown("type=ort&ort_kurzbz=HS_F1.01&", file, "HS_F1.01 (Hörsaal)", "Physik");

        // the stored room is listed offline and opens without a download
        File stored = new File(main.getFilesDir(), file);
        // The marked time lets the last line prove that opening the stored room did not write the
        // file again.
        stored.setLastModified(1000);
        Fragment before = calendar();
        list = menu(1);
        // Stored rooms are listed under an Offline header, ahead of the Online section.
        assertEquals(asList(text(R.string.Offline), "HS_F1.01 (Hörsaal)", text(R.string.Online)), rows(list).subList(0, 3));
        tap(list, 1);
        // A new calendar fragment replaces the old one even though nothing is downloaded.
        assertNotSame(before, calendar());
        assertShown("type=ort&ort_kurzbz=HS_F1.01&", file, "HS_F1.01 (Hörsaal)", "Physik");
        assertEquals(1000, stored.lastModified());
    }

    @Test
    public void lecturerSearchNeedsTwoCharactersSaysNoResultAndDownloadsLecturerAndStudent() throws Exception {
        start();
        ListView list = menu(3);
        assertEquals(singletonList(text(R.string.twocharacters)), rows(list));
        // Fewer than two typed characters only show the hint, and a search with no match shows
        // noresult_online.
        assertEquals(singletonList(text(R.string.twocharacters)), rows(type("H")));
        assertEquals(singletonList(text(R.string.noresult_online)), rows(type("xyz")));
        list = type("Hu");
        assertEquals(asList(text(R.string.Online), "Huber Hans"), rows(list));
        tap(list, "Huber Hans");
        // The file name holds the type, the uid and the chosen name.
        assertShown("type=lektor&pers_uid=huber&", "FH-Kalender-Lektor-lektor-pers_uid=huber+Huber Hans_new.ics", "Huber Hans", "Mathematik 1");

        // the lecturer is stored; a student found online (no mitarbeiter_uid) gets the student timetable
        list = menu(3);
        // The stored lecturer comes under Offline, and the hint follows because the field is empty
        // again.
        assertEquals(asList(text(R.string.Offline), "Huber Hans", text(R.string.twocharacters)), rows(list));
        list = type("jür");
        assertEquals(asList(text(R.string.Online), "Müller Jürgen"), rows(list));
        tap(list, "Müller Jürgen");
        // A person without mitarbeiter_uid is requested with type=student and that person's uid.
        assertShown("type=student&pers_uid=if20b002&", "FH-Kalender-Lektor-student-pers_uid=if20b002+Müller Jürgen_new.ics",
                "Müller Jürgen", "Englisch");
    }

    @Test
    public void groupLeadsThroughSemesterVerbandAndGroupAndOpensTheStoredGroup() throws Exception {
        start();
        ListView list = menu(2);
        assertEquals(asList(text(R.string.Online), "BIF (Bachelor Informatik)", "BEL (Bachelor Elektronik)"), rows(list));
        list = type("informatik");
        assertEquals(asList(text(R.string.Online), "BIF (Bachelor Informatik)"), rows(list));
        tap(list, "BIF (Bachelor Informatik)");
        list = dialogList();
        // Choosing a course leads on to the semester, then the Verband, then the group, each in a
        // dialog of its own.
        assertEquals(asList("1", "2"), rows(list));
        tap(list, "2");
        list = dialogList();
        assertEquals(asList("A", "B"), rows(list));
        tap(list, "A");
        list = dialogList();
        assertEquals(asList("1", "2"), rows(list));
        tap(list, "1");
        String file = "FH-Kalender-Studiengang-stg_kz=257-sem=2-ver=A-grp=1+BIF2A1_new.ics";
        // The title joins the course short name, semester, Verband and group into BIF2A1.
        assertShown("type=verband&stg_kz=257&sem=2&ver=A&grp=1&format=html", file, "BIF2A1", "Programmieren");

        list = menu(2);
        assertEquals(asList(text(R.string.Offline), "BIF2A1", text(R.string.Online)), rows(list).subList(0, 3));
        tap(list, "BIF2A1");
        // Opened from the store, the request also carries a begin parameter.
        assertShown("type=verband&stg_kz=257&sem=2&ver=A&grp=1&format=html&begin=", file, "BIF2A1", "Programmieren");
    }

    @Test
    public void roomDrawerListsFiltersFoldsAndOpensARoomInItsColour() throws Exception {
        LoginTest.settings().edit().putString("Stylewanted", "0").commit(); // list style: its cards colour their room
        start();
        ListView drawer = (ListView) main.findViewById(R.id.right_drawer_list);
        List<String> rows = rows(drawer);
        // Built before rows is pruned, because the index must be the adapter's position.
        View room = drawer.getAdapter().getView(rows.indexOf("HS_F1.01"), null, drawer);
        // Rows starting with a quote are room state rows, each placed just before its room.
        // Removing them leaves headers, rooms and the skip row that closes each section.
        rows.removeIf(row -> row.startsWith("\""));
        assertEquals(asList(text(R.string.EDV), "EDV_A2.06", "EDV_A2.08", "skip", text(R.string.HS), "HS_F1.01", "HS_F1.02", "skip",
                text(R.string.SEM), "SEM_A3.12", "skip", text(R.string.LAB), "LAB_E1.03", "skip"), rows);
        assertEquals("HS_F1.01", ((TextView) room.findViewById(R.id.list_item_rigth_child_text)).getText().toString());
        int green = ContextCompat.getColor(main, R.color.green);
        assertEquals(green, ((ColorDrawable) room.findViewById(R.id.list_item_rigth_child_color).getBackground()).getColor());

        ((EditText) main.findViewById(R.id.right_drawer_text)).setText("1.0");
        app.settle();
        // "1.0" keeps only rooms whose name contains it. Every section keeps its header and skip
        // row, and the state row stays before each room that matches.
        List<String> filtered = asList(text(R.string.EDV), "skip", text(R.string.HS), "\"gruen", "HS_F1.01", "\"gruen", "HS_F1.02",
                "skip", text(R.string.SEM), "skip", text(R.string.LAB), "\"gruen", "LAB_E1.03", "skip");
        assertEquals(filtered, rows(drawer));

        tap(drawer, text(R.string.HS));
        tap(drawer, text(R.string.LAB));
        // Tapping a header folds away its rooms and their state rows.
        assertEquals(asList(text(R.string.EDV), "skip", text(R.string.HS), "skip", text(R.string.SEM), "skip", text(R.string.LAB), "skip"),
                rows(drawer));
        tap(drawer, text(R.string.HS));
        tap(drawer, text(R.string.LAB));
        // Tapping the headers again unfolds them, and the filter still holds.
        assertEquals(filtered, rows(drawer));

        tap(drawer, "HS_F1.01");
        // A room tapped in the drawer opens the same timetable and file as the room dialog.
        assertShown("type=ort&ort_kurzbz=HS_F1.01&", "FH-Kalender-Room-HS_F1.01 (Hörsaal)_new.ics", "HS_F1.01 (Hörsaal)", "Physik");
        TextView lessonRoom = (TextView) calendar().getView().findViewById(R.id.Room);
        assertEquals("HS_F1.01", lessonRoom.getText().toString());
        // The room in the calendar takes the colour of the room's state.
        assertEquals(green, lessonRoom.getCurrentTextColor());
    }

    @Test
    public void weekGridColoursItsRoomsByTheirStateOnceKnown() throws Exception {
        LoginTest.settings().edit().putBoolean("BooleanHSr", false).commit(); // lecture halls folded in the room drawer
        start(); // the own timetable's week grid, while the app downloads the room states
        TextView hall = TimetableTest.find(calendar().getView(), R.id.room, "HS_F1.01");
        // While the halls are folded, the hall in the week grid keeps the plain text colour.
        assertEquals(ContextCompat.getColor(main, R.color.text), hall.getCurrentTextColor());
        int green = ContextCompat.getColor(main, R.color.green);
        ListView drawer = (ListView) main.findViewById(R.id.right_drawer_list);
        tap(drawer, text(R.string.HS)); // unfolded: the cards on screen take the halls' states
        // Unfolding colours the view already on screen; hall is the same TextView as before.
        assertEquals(green, hall.getCurrentTextColor());

        tap(drawer, "HS_F1.01"); // a grid opened with the states known takes them at once
        // A grid built after the states are known shows the colour straight away.
        assertEquals(green, TimetableTest.find(calendar().getView(), R.id.room, "HS_F1.01").getCurrentTextColor());
    }
}
