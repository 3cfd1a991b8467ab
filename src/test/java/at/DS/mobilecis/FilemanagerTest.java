package at.DS.mobilecis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FilemanagerTest {
    AppRunner app;
    MainActivity main;
    File downloads;
    ListView list;
    byte[] pdf;

    /** Each test is a new process: FileProvider forgets the roots it cached for an earlier test's files dir. */
    @Before
    public void newProcess() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Logs in with a download in Downloads/Mathematik 1/ (as a course page leaves it) and opens drawer row 5. */
    void openFilemanager() throws Exception {
        app = new AppRunner();
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        main = (MainActivity) app.top();
        downloads = new File(main.getFilesDir(), "Downloads");
        pdf = Files.readAllBytes(Paths.get("stubs/data/documents/101/Skript.pdf"));
        new File(downloads, "Mathematik 1").mkdirs();
        Files.write(new File(downloads, "Mathematik 1/Skript.pdf").toPath(), pdf);
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, 5, 5);
        app.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("first") instanceof FilemanagerFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("first_head") instanceof Filemanager_Head_Fragment);
        list = (ListView) main.findViewById(R.id.list);
    }

    List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_text_view)).getText().toString());
        }
        return out;
    }

    String folder() {
        return ((TextView) main.findViewById(R.id.folder)).getText().toString();
    }

    void click(String row) throws Exception {
        int position = rows().indexOf(row);
        list.performItemClick(list.getChildAt(position), position, position);
        app.settle();
    }

    /** A long press as the list delivers it: the long-click listener, then (not consumed) the click. */
    void longPress(String row) throws Exception {
        int position = rows().indexOf(row);
        View child = list.getChildAt(position);
        ReflectionHelpers.callInstanceMethod(list, "performLongPress", ClassParameter.from(View.class, child),
                ClassParameter.from(int.class, position), ClassParameter.from(long.class, (long) position));
        list.performItemClick(child, position, position);
        app.settle();
    }

    void head(int button) throws Exception {
        main.findViewById(button).performClick();
        app.settle();
    }

    /** Head's New, the name typed, OK. */
    void newFolder(String name) throws Exception {
        head(R.id.New);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    boolean shown(int button) {
        return main.findViewById(button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsOpensFoldersAndFilesAndGoesBack() throws Exception {
        openFilemanager();
        assertEquals(Arrays.asList("Mathematik 1"), rows());
        assertEquals("Downloads", folder());
        click("Mathematik 1");
        assertEquals(Arrays.asList("Skript.pdf"), rows());
        assertEquals("Downloads/Mathematik 1", folder());

        int position = rows().indexOf("Skript.pdf");
        list.performItemClick(list.getChildAt(position), position, position);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://at.DS.mobilecis.provider/downloads/Mathematik%201/Skript.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(pdf, main.getContentResolver().openInputStream(view.getData()).readAllBytes());

        main.onBackPressed();
        app.settle();
        assertEquals("Downloads", folder());
        assertFalse(app.visibleTexts().contains(main.getString(R.string.pa)));
        head(R.id.Forward);
        assertEquals(Arrays.asList("Skript.pdf"), rows());
        head(R.id.Back);
        assertEquals(Arrays.asList("Mathematik 1"), rows());
        main.onBackPressed();
        app.settle();
        assertTrue(app.visibleTexts().contains(main.getString(R.string.pa)));
    }

    @Test
    public void headActionsMakeAFolderMoveAndDeleteEntries() throws Exception {
        openFilemanager();
        newFolder("Archiv");
        assertTrue(new File(downloads, "Archiv").isDirectory());
        assertTrue(rows().contains("Archiv"));
        newFolder("Archiv");
        assertEquals(main.getString(R.string.new3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a second long press unselects; selected entries show Cut and Discard instead of New
        longPress("Mathematik 1");
        longPress("Mathematik 1");
        assertTrue(shown(R.id.New) && !shown(R.id.Cut));
        longPress("Mathematik 1");
        assertTrue(shown(R.id.Cut) && shown(R.id.Discard) && !shown(R.id.New));
        assertEquals("Downloads", folder());

        head(R.id.Cut);
        assertTrue(shown(R.id.Paste) && !shown(R.id.Cut));
        click("Archiv");
        assertEquals("Downloads/Archiv", folder());
        head(R.id.Paste);
        assertArrayEquals(pdf, Files.readAllBytes(new File(downloads, "Archiv/Mathematik 1/Skript.pdf").toPath()));
        assertFalse(new File(downloads, "Mathematik 1").exists());
        assertEquals(Arrays.asList("Archiv"), rows());
        assertTrue(shown(R.id.New) && !shown(R.id.Paste));

        longPress("Archiv");
        head(R.id.Discard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wirklich 1 Element(e) löschen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(0, downloads.list().length);
        assertEquals(Arrays.asList(main.getString(R.string.empty)), rows());
    }

    @Test
    public void pasteKeepsASameNamedFileAndATurnWhileCuttingKeepsNewWorking() throws Exception {
        openFilemanager();
        Files.write(new File(downloads, "Skript.pdf").toPath(), "alt".getBytes());
        click("Mathematik 1");
        longPress("Skript.pdf");
        head(R.id.Cut);
        head(R.id.Paste); // into Downloads, which has its own Skript.pdf
        assertEquals("alt", new String(Files.readAllBytes(new File(downloads, "Skript.pdf").toPath())));
        assertArrayEquals(pdf, Files.readAllBytes(new File(downloads, "Mathematik 1/Skript.pdf").toPath()));
        assertTrue(app.visibleTexts().contains(main.getString(R.string.failure)));

        longPress("Skript.pdf");
        head(R.id.Cut);
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.stack.get(app.stack.size() - 1).configurationChange(turned); // the app recreates itself
        app.settle();
        main = (MainActivity) app.top();
        newFolder("Archiv");
        assertTrue(new File(downloads, "Archiv").isDirectory());
    }
}
