/*
 * Builds timetable pages in the HTML table form that Interpreter parses, writes them to t.ics in
 * the app's files directory, and checks the day, lesson and week lists Interpreter derives from
 * them. The helpers nest: lesson makes one period cell, day wraps cells into a row headed by
 * weekday and date, and page writes the rows inside the stdplan table. days reads the file back
 * through getList. Each test calls page before any reader, since every reader opens the same
 * t.ics.
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interpreter's rules the timetable views rest on, read from a timetable page as the campus server writes it. */
@RunWith(RobolectricTestRunner.class)
public class InterpreterTest {
    /**
     * An empty period cell with no colour and no link, so it keeps the lessons on either side of
     * it apart.
     */
    static final String FREE = "<td valign=\"top\"></td>";
    /**
     * Indexed by DayOfWeek value minus one, so Monday is 0. MONTHS is indexed by month value minus
     * one in the same way.
     */
    static final String[] DAYS = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};
    static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};

    /** One period of a lesson. */
    static String lesson(String subject, String room, String note) {
        // The note goes into the window.open call. When periods merge, the test expects their
        // notes joined by @ in cell order, as in a@b@c. The lecturer and group are the same for
        // every lesson.
        return "<td style=\"background-color: #FFCC00;\" onClick=\"window.open('" + note + "','Details');\"><DIV><A href=\"#\">"
                + subject + "</A><DIV>Huber</DIV><DIV>BIF-2A1</DIV><DIV>" + room + "</DIV></DIV></td>";
    }

    /** A day's row: its date, then one cell per period from the first. */
    static String day(LocalDate d, String... periods) {
        // The header reads the weekday abbreviation, then a two-digit day, the month abbreviation
        // and the year; day 4 of the third month gives 04. Mar and the year.
        StringBuilder row = new StringBuilder("<tr><td>").append(DAYS[d.getDayOfWeek().getValue() - 1]).append("<br>")
                .append(String.format("%02d. %s %d", d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear())).append("<br></td>\n");
        // Periods are numbered by cell position from 1, so the third cell is period 03 in the
        // parsed result.
        for (String p : periods) row.append(p).append("\n");
        return row.append("</tr>\n").toString();
    }

    /** Stores the page as the calendar file t.ics. */
    static void page(String... days) throws Exception {
        // Writes to the same files directory Interpreter reads from. Try-with-resources closes the
        // writer, so the whole page is on disk before a test reads it.
        try (FileWriter out = new FileWriter(new File(AppRunner.context().getFilesDir(), "t.ics"))) {
            out.write("<table class=\"stdplan\">\n<tr><th>Tag</th><th>1</th></tr>\n" + String.join("", days) + "</table>\n");
        }
    }

    static List<Parent_n> days() {
        return new Interpreter().getList(AppRunner.context(), "u", "t.ics", "Max Mustermann");
    }

    @Test
    public void consecutivePeriodsOfTheSameLessonMerge() throws Exception {
        LocalDate d = LocalDate.of(2027, 1, 14);
        // Cells 3 to 5 share subject and room, so they merge. Cells 6 and 7 share only the
        // subject, cell 8 is free, and cell 9 stands alone.
        page(day(d, FREE, FREE, lesson("Mathematik 1", "EDV_A2.06", "a"), lesson("Mathematik 1", "EDV_A2.06", "b"),
                lesson("Mathematik 1", "EDV_A2.06", "c"), lesson("Programmieren", "EDV_A2.08", "d"),
                lesson("Programmieren", "HS_F1.01", "e"), FREE, lesson("Programmieren", "HS_F1.01", "f")));
        List<List<String>> lessons = days().get(0).getArrayChildren();
        // The field order is subject, lecturer, group, room, periods, date, colour without '#',
        // and the notes; the last value is expected as "no".
        assertEquals(Arrays.asList("Mathematik 1", "Huber", "BIF-2A1", "EDV_A2.06", "03-04-05", "14. Jan 2027", "FFCC00", "a@b@c", "no"),
                lessons.get(0));
        // another room or a free period between them keeps lessons apart
        assertEquals(4, lessons.size());
        // Period 06 is in another room than period 07, so the same subject does not join them into
        // one entry.
        assertEquals("06", lessons.get(1).get(4));
        assertEquals("07", lessons.get(2).get(4));
        assertEquals("09", lessons.get(3).get(4));
    }

    @Test
    public void daysGroupIntoTheirWeeks() throws Exception {
        // Thursday and Friday, an empty week, the week of the change to summer time, then a Tuesday
        page(day(LocalDate.of(2027, 3, 18), lesson("Physik", "HS_F1.01", "a")),
                day(LocalDate.of(2027, 3, 19), lesson("Physik", "HS_F1.01", "b"), lesson("Englisch", "SEM_A3.12", "c")),
                day(LocalDate.of(2027, 4, 6), FREE, lesson("Physik", "HS_F1.01", "d")));
        List<Parent_n> days = days();
        // Three listed days give three entries; the title uses the form weekday abbreviation, a
        // dot, then dd.MM.yyyy.
        assertEquals(3, days.size());
        assertEquals("Fr. 19.03.2027", days.get(1).getTitleText());
        assertEquals(2, days.get(1).getArrayChildren().size());

        List<Week> weeks = new Interpreter().getWeeks(AppRunner.context(), "u", "t.ics", "Max Mustermann");
        // Weeks run from the Monday before the first day through the week of the last day. The two
        // weeks in between that have no lessons still get empty entries, giving sizes 2, 0, 0 and
        // 1.
        assertEquals(4, weeks.size());
        assertEquals("Mo. 15.03.2027", new SimpleDateFormat("EE dd.MM.yyyy").format(weeks.get(0).getFirstDay()));
        int[] sizes = new int[4];
        for (int i = 0; i < 4; i++) sizes[i] = weeks.get(i).getDays().size();
        assertArrayEquals(new int[]{2, 0, 0, 1}, sizes);
    }

    @Test
    public void theActiveLessonIsTheFirstNotYetOverAndTheActiveWeekIsToday() throws Exception {
        LocalDate today = LocalDate.now();
        // The third day's first cell is free, so its Englisch lesson is period 2 and comes first
        // on that day.
        page(day(today.minusDays(14), lesson("Physik", "HS_F1.01", "a")),
                day(today.minusDays(1), lesson("Physik", "HS_F1.01", "b")),
                day(today.plusDays(1), FREE, lesson("Englisch", "SEM_A3.12", "c"), lesson("Physik", "HS_F1.01", "d")));
        Interpreter interpreter = new Interpreter();
        // The result is day index 2 and lesson index 0. The earlier two days are over, and
        // tomorrow's first lesson is the first one not yet ended.
        assertArrayEquals(new int[]{2, 0}, interpreter.getActive(AppRunner.context(), "u", "t.ics", "Max Mustermann"));
        // The first day lies exactly 14 days before today, on the same weekday, so today falls in
        // week index 2.
        assertEquals(2, interpreter.getActiveWeek(AppRunner.context(), "u", "t.ics", "Max Mustermann"));
    }

    @Test
    public void theActiveWeekCountsCalendarWeeksAcrossTheEndOfSummerTime() throws Exception {
        // end is the Thursday of last week (Monday minus 4). start is 60 days earlier, well before
        // the page's only day.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY), end = monday.minusDays(4), start = monday.minusDays(60);
        TimeZone zone = TimeZone.getDefault();
        // summer time ends on the Thursday between the calendar's first Monday and the one that starts this week
        TimeZone.setDefault(new SimpleTimeZone(3600000, "Test", start.getMonthValue() - 1, start.getDayOfMonth(), 0, 7200000,
                end.getMonthValue() - 1, end.getDayOfMonth(), 0, 7200000));
        try {
            page(day(monday.minusDays(7), lesson("Physik", "HS_F1.01", "a")));
            // Last Monday's week is index 0, so this week must be index 1.
            assertEquals(1, new Interpreter().getActiveWeek(AppRunner.context(), "u", "t.ics", "Max Mustermann"));
        } finally {
            // Restored in finally so that a failing assertion does not leave the changed default
            // zone for later tests.
            TimeZone.setDefault(zone);
        }
    }
}
