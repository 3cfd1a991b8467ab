/*
 * Tests that log a student in and check the own timetable on the main screen: the week grid and
 * the day-card list, the lesson details overlay and dialogs, refreshing, the calendar refresh
 * settings and a failed download. The helpers walk the view tree depth-first, find the week
 * pager's current page among the content fragment's child fragments, locate a lesson card by its
 * lecture text, resolve view ids by name, and synthesize a two-finger pinch. Lesson names, rooms,
 * periods and colours in the asserts are the ones the logged-in student's timetable serves for
 * today, so the checks are tied to the current date through LocalDate.now() and new Date().
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The user's own timetable: both styles, lesson details, refresh, calendar settings, errors. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /** Starts the app, logs the student in and returns the main screen with the own timetable. */
    static MainActivity openTimetable(AppRunner app) throws Exception {
        // Each test calls this on a fresh AppRunner; the cast fails if login does not end on the
        // main screen.
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        return (MainActivity) app.top();
    }

    static Fragment content(MainActivity main) {
        // The fragment tagged ONE fills the main content area; its class tells which timetable
        // style or message is shown.
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE);
    }

    static File calendarFile(MainActivity main) {
        return new File(main.getFilesDir(), MainActivity.fileNameMe);
    }

    /** The view with this id whose text is the given one, below root, or null. */
    static TextView find(View root, int id, String text) {
        // A match needs the id, a TextView and exactly equal text; the first match in depth-first
        // child order is returned, or null.
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the text views below root, in order. */
    static List<String> texts(View root, List<String> texts) {
        // Pre-order collection, so a parent's text comes before its children's; Buttons and
        // EditTexts are TextViews and are included.
        if (root instanceof TextView) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), texts);
        }
        return texts;
    }

    /** The week page the pager shows. */
    static View currentPage(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The pager keeps neighbouring pages alive too, so the page is picked by the first day of
        // the current week; every child fragment is cast to GridViewFragment.
        Week week = ((Adapter_GridView) pager.getAdapter()).getweek(pager.getCurrentItem());
        for (Fragment f : content(main).getChildFragmentManager().getFragments()) {
            if (((GridViewFragment) f).week.getFirstDay().equals(week.getFirstDay())) return f.getView();
        }
        return null;
    }

    /** The lesson card of the week grid whose lecture text is the given one. */
    static View lessonCard(MainActivity main, String lecture) {
        // The lecture text view sits directly in its card, so its parent is the card; getParent
        // throws a NullPointerException if no such lecture is on the current page.
        return (View) find(currentPage(main), R.id.lecture, lecture).getParent();
    }

    static int id(MainActivity main, String name) {
        // Ids built from strings such as "seperator_h_3" are resolved at runtime; an unknown name
        // gives 0.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    /** Two fingers spread apart over the middle of the screen. */
    static void pinchOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Step 0 is ACTION_DOWN with one pointer, step 1 puts pointer index 1 down, steps 2 to 5
        // move, step 6 lifts pointer index 1; events are 20 ms apart.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 6 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The half spread stays 60 px for steps 0 and 1, then grows by 20 per step to 160 px
            // at step 6, so the vertical gap between the fingers widens from 120 to 320 px.
            float spread = 60 + 20 * Math.max(0, step - 1);
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = x; coords[0].y = y - spread;
            coords[1].x = x; coords[1].y = y + spread;
            // Only step 0 reports a pointer count of 1, so only the first coordinate pair is used
            // there.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, step == 0 ? 1 : 2, props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Running the main looper applies the layout changes the scale gesture posted before the
        // margins are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarShowsTheOwnLessonsInTheirDaysAndPeriods() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        assertTrue(content(main) instanceof KalenderFragment_2_n);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE_head) instanceof Kalender_2_Head_Fragment);
        assertTrue(calendarFile(main).length() > 0);
        // one page from this week to the week of the stand-in's last lesson (Mo+3), opened at this week
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // the stand-in's lessons of today: Mathematik 1 in periods 3-4, Programmieren in period 6
        int column = LocalDate.now().getDayOfWeek().getValue() - 1;
        View math = lessonCard(main, "Mathematik 1");
        int[] rules = ((RelativeLayout.LayoutParams) math.getLayoutParams()).getRules();
        assertEquals(id(main, "seperator_v_" + column), rules[RelativeLayout.ALIGN_LEFT]);
        // A lesson spanning periods 3 and 4 is aligned from separator row 3 at its top to row 5 at
        // its bottom; the single period 6 below runs from row 6 to row 7.
        assertEquals(id(main, "seperator_h_3"), rules[RelativeLayout.ALIGN_TOP]);
        assertEquals(id(main, "seperator_h_5"), rules[RelativeLayout.ALIGN_BOTTOM]);
        // The card colour is the lesson's hex colour FFCC00 with full alpha.
        assertEquals(0xFFFFCC00, ((ColorDrawable) math.getBackground()).getColor());
        assertEquals("EDV_A2.06", ((TextView) math.findViewById(R.id.room)).getText().toString());
        rules = ((RelativeLayout.LayoutParams) lessonCard(main, "Programmieren").getLayoutParams()).getRules();
        assertEquals(id(main, "seperator_h_6"), rules[RelativeLayout.ALIGN_TOP]);
        assertEquals(id(main, "seperator_h_7"), rules[RelativeLayout.ALIGN_BOTTOM]);
        // today's column head is marked
        TextView head = (TextView) currentPage(main).findViewById(id(main, new String[]{"Montag_0", "Dienstag_0", "Mittwoch_0",
                "Donnerstag_0", "Freitag_0", "Samstag_0", "Sonntag_0"}[column] + "_d.M"));
        assertEquals(ContextCompat.getColor(main, R.color.accent_green), head.getCurrentTextColor());

        // the pinch zoom stretches the period rows
        View row = currentPage(main).findViewById(R.id.seperator_h_2);
        // The top margin of separator row 2 is read before the pinch and must grow once the scale
        // factor rises above 1.
        int before = ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin;
        pinchOut(main);
        assertTrue(main.mScaleFactor > 1);
        assertTrue(((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin > before);
    }

    @Test
    public void listShowsDayCardsScrolledToTheActiveDay() throws Exception {
        // Stylewanted is written before the runner is created, so the app starts in the list
        // style.
        LoginTest.settings().edit().putString("Stylewanted", "0").commit();
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        assertTrue(content(main) instanceof KalenderFragment_n);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ONE_head) instanceof Kalender_Head_Fragment);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyvlerview);
        Adaper_Card_List adapter = (Adaper_Card_List) list.getAdapter();
        // The first element returned by getActive is the position of the active day's card.
        int active = main.interpreter.getActive(main, adapter.fileUrl, adapter.fileName, adapter.Kalendervon)[0];
        String day = adapter.getParents().get(active).getTitleText();
        // The list must open scrolled so that the active day's card is the first visible item,
        // with its title in the accent colour.
        assertEquals(active, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(ContextCompat.getColor(main, R.color.accent_green), find(list, R.id.title, day).getCurrentTextColor());
        // The section name is the card title without its first three characters.
        assertEquals(day.substring(3), adapter.getSectionName(active));

        // today's card with the stand-in's lessons
        list.scrollToPosition(0);
        app.settle();
        // The date is formatted with the JVM's default locale, so it must match how the card
        // titles are formatted.
        String today = new SimpleDateFormat("EE dd.MM.yyyy").format(new Date());
        assertTrue(Collections.indexOfSubList(app.visibleTexts(), Arrays.asList(today, "09:40-11:10", "Mathematik 1", "Huber",
                "EDV_A2.06", "12:05-12:50", "Programmieren", "Maier", "EDV_A2.08")) >= 0);
    }

    @Test
    public void tappingALessonShowsItsDetailsUntilBackOrATapOnTheDimmedArea() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        // One detail card view is reused for every tap, so the same reference is checked across
        // both lessons.
        View card = main.findViewById(R.id.card_view_detail);

        lessonCard(main, "Mathematik 1").performClick();
        app.settle();
        assertEquals(View.VISIBLE, card.getVisibility());
        String today = new SimpleDateFormat("EE dd.MM.yyyy").format(new Date());
        assertEquals(Arrays.asList(today, "09:40 - 11:10", "Lehrfach", "Lektor", "Ort", "Gruppe", "Info",
                "Mathematik 1", "Huber", "EDV_A2.06", "BIF-2A1", "Vorlesung"), texts(card, new ArrayList<String>()));

        main.onBackPressed();
        // Two seconds of looper time let the closing run to its end; closing also removes the rows
        // of the details container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MainActivity.detailsopened);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(0, ((ViewGroup) card.findViewById(R.id.details)).getChildCount());

        lessonCard(main, "Programmieren").performClick();
        app.settle();
        assertTrue(MainActivity.detailsopened);
        assertTrue(texts(card, new ArrayList<String>()).contains("\u00dcbung"));
        // A tap on the dimmed overlay must close the details just as Back does, and hide the
        // overlay as well.
        main.findViewById(R.id.semitransparent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MainActivity.detailsopened);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.semitransparent).getVisibility());
    }

    @Test
    public void oldGridEntryShowsItsDetailsInItsDialog() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        // The adapter is built and filled by hand on a freshly inflated grid, apart from the
        // screen's own timetable.
        Kalender_2_Adapter adapter = new Kalender_2_Adapter();
        adapter.set(new ArrayList<Parent>(), 0, main, null);
        View grid = main.getLayoutInflater().inflate(R.layout.kalender_2, null);
        // The entry is a pipe-separated record with period 3, so it is placed in the Stunde_3
        // container; its detail link carries today's date.
        adapter.getEntry(new ArrayList<>(Arrays.asList("1|03|x|Mathematik 1|VO|EDV_A2.06|FFCC00|stpl_detail.php?datum="
                + LocalDate.now() + "&stunde=3|no")), grid, "heute", 0);
        ((ViewGroup) grid.findViewById(id(main, "Stunde_3"))).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog is laid out while its pane downloads
        app.settle();
        List<String> texts = texts(ShadowDialog.getLatestDialog().findViewById(R.id.details), new ArrayList<String>());
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("Stunde: 09:40 - 10:25", "Lehrfach", "Lektor",
                "Ort", "Gruppe", "Info", "Mathematik 1", "Huber", "EDV_A2.06", "BIF-2A1", "Vorlesung")) >= 0);
    }

    @Test
    public void weekPagesLeftBehindStopListeningToTheWindow() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Moving to the last page and back must leave the window's scroll-changed listener count
        // as before, so pages that are dropped must remove their listeners.
        int before = scrollListeners(pager);
        pager.setCurrentItem(3, false);
        app.settle();
        pager.setCurrentItem(0, false);
        app.settle();
        assertEquals(before, scrollListeners(pager));
    }

    private static int scrollListeners(View view) {
        // The listener list is a private field of ViewTreeObserver and is read by reflection,
        // which ties this helper to that field's name.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnScrollChangedListeners"), "size");
    }

    @Test
    public void refreshDownloadsAgainAndRedraws() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        Fragment shown = content(main);
        // Truncating the stored file to zero length lets the test see that Refresh downloaded it
        // again.
        new FileWriter(calendarFile(main)).close();

        main.findViewById(R.id.Refresh).performClick();
        app.settle();
        assertTrue(calendarFile(main).length() > 0);
        // Refresh must put a new content fragment instance in place, still in the grid style.
        assertNotSame(shown, content(main));
        assertTrue(content(main) instanceof KalenderFragment_2_n);

        // after a download the menu opens the timetable again
        shown = content(main);
        main.findViewById(R.id.fab_1).performClick();
        app.settle();
        assertNotSame(shown, content(main));
        assertTrue(content(main) instanceof KalenderFragment_2_n);
    }

    @Test
    public void calendarSettingsSetTheIntervalOfTheBackgroundRefresh() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        main.findViewById(R.id.Settings).performClick();
        app.settle();
        assertTrue(content(main) instanceof KalenderSettingsFragment);
        String file = MainActivity.fileNameMe;
        // By default the own timetable file is the only entry of the daily refresh list, with a
        // leading comma.
        assertEquals("," + file, LoginTest.settings().getString("refreshdailystring", ""));

        main.findViewById(R.id.refreshregularly).performClick();
        // Choosing regular refresh and then weekly must add a URL~file~name entry to the regular
        // list, move the file to the weekly list and empty the daily list.
        main.findViewById(R.id.refreshweekly).performClick();
        String regular = LoginTest.settings().getString("refreshregularlystring", "");
        assertTrue(regular, regular.startsWith(",https://cis.technikum-wien.at/cis/private/lvplan/stpl_kalender.php?format=html&begin="));
        assertTrue(regular, regular.endsWith("~" + file + "~Max Mustermann"));
        assertEquals("," + file, LoginTest.settings().getString("refreshweeklystring", ""));
        assertEquals("", LoginTest.settings().getString("refreshdailystring", ""));

        main.findViewById(R.id.Finish).performClick();
        app.settle();
        assertTrue(content(main) instanceof KalenderFragment_2_n);

        // a process started by a receiver: no MainActivity was created in it
        MainActivity.settings = null;
        DownloadFileAsync.Main = null;
        ReflectionHelpers.setStaticField(MainActivity.class, "mainActivity", null);
        File calendar = calendarFile(main);
        new FileWriter(calendar).close();
        // 86400000 ms is one day; a two-day-old empty file must stay empty under weekly refresh,
        // while at eight days old it must be downloaded again.
        calendar.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        MainActivity.refresh(AppRunner.context());
        app.settle();
        assertEquals(0, calendar.length());
        calendar.setLastModified(System.currentTimeMillis() - 8 * 86400000L);
        MainActivity.refresh(AppRunner.context());
        app.settle();
        assertTrue(calendar.length() > 0);
    }

    @Test
    public void failedDownloadShowsTheErrorAndItsRefreshRecovers() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        // With the file deleted and a wrong password stored, reopening the timetable must fail and
        // show the error message fragment.
        calendarFile(main).delete();
        LoginTest.settings().edit().putString("Password", "falsch").commit();
        main.findViewById(R.id.fab_1).performClick();
        app.settle();
        assertTrue(content(main) instanceof MessageFragment);
        assertTrue(app.visibleTexts().contains(main.getString(R.string.ERROR_DOWNLOAD_MESSAGE)));

        // Restoring the password and pressing Refresh on the error screen must bring back the grid
        // and the downloaded file.
        LoginTest.settings().edit().putString("Password", "student1").commit();
        main.findViewById(R.id.Refresh).performClick();
        app.settle();
        assertTrue(content(main) instanceof KalenderFragment_2_n);
        assertTrue(calendarFile(main).length() > 0);
    }

    @Test
    public void detailsDialogOpensAndKeepsItsDayWhenTheActivityIsRecreated() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = openTimetable(app);
        // The first entry of the interpreter's calendar is shown in the dialog and is compared
        // with what the restored dialog shows.
        Parent_n today = main.interpreter.mkalender.get(0);
        Details_Dialog.newInstance(main, today, main.findViewById(R.id.content_frame)).show(main.getSupportFragmentManager(), "details");
        app.settle();
        // as after a process restore: the dialog comes back through its no-argument constructor
        main = (MainActivity) app.stack.get(app.stack.size() - 1).recreate().get();
        app.settle();
        Dialog dialog = ((Details_Dialog) main.getSupportFragmentManager().findFragmentByTag("details")).getDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        // The restored dialog must still show the same day's title as its first text, followed by
        // the lesson details in order.
        assertEquals(today.getTitleText(), shown.get(0));
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList("Lehrfach", "Lektor", "Ort", "Gruppe",
                "Info", "Mathematik 1", "Huber", "EDV_A2.06", "BIF-2A1", "Vorlesung")) >= 0);
    }
}
