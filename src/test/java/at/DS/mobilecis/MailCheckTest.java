/*
 * Checks the app's mail check against the IMAP server the tests run with, using
 * BackgroundTickTest's helpers to log in and to boot and tick the receivers. mail appends or
 * deletes a third message in the test account's INBOX, so that the unread set changes between
 * checks. The first test removes that message in a finally block, so later tests again see only
 * the two starting mails. Notification id 2 has one line per unread mail, in the form sender,
 * address, then subject.
 */
package at.DS.mobilecis;

import static at.DS.mobilecis.BackgroundTickTest.boot;
import static at.DS.mobilecis.BackgroundTickTest.lines;
import static at.DS.mobilecis.BackgroundTickTest.notification;
import static at.DS.mobilecis.BackgroundTickTest.settle;
import static at.DS.mobilecis.BackgroundTickTest.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The mail check against the stand-in's IMAP: drawer badge and mail notification. */
@RunWith(RobolectricTestRunner.class)
public class MailCheckTest {
    /**
     * The two unread mails the account starts with, as notification lines in the order the tests
     * expect.
     */
    static final String[] UNREAD = {"Hans Huber <huber@technikum-wien.at>: Skript Mathematik 1",
            "Studienservice <service@technikum-wien.at>: Prüfungstermine"};

    /** A mail from Karl Gruber arrives in if20b001's INBOX, or (arrive false) is deleted again. */
    static void mail(boolean arrive) throws Exception {
        Session session = Session.getInstance(new Properties());
        Store store = session.getStore("imap");
        store.connect("imap.technikum-wien.at", "if20b001", "student1");
        Folder inbox = store.getFolder("INBOX");
        if (arrive) {
            MimeMessage m = new MimeMessage(session);
            m.setFrom(new InternetAddress("gruber@technikum-wien.at", "Karl Gruber"));
            m.setSubject("Laborplan");
            m.setText("Der Laborplan ist online.");
            // appendMessages works on a closed folder. Deleting needs the folder opened
            // READ_WRITE, and close(true) expunges the messages flagged DELETED.
            inbox.appendMessages(new Message[]{m});
        } else {
            inbox.open(Folder.READ_WRITE);
            for (Message m : inbox.search(new SubjectTerm("Laborplan"))) m.setFlag(Flags.Flag.DELETED, true);
            inbox.close(true);
        }
        store.close();
    }

    @Test
    public void mailCheckSetsTheBadgeAndNotifiesOncePerSetOfUnreadMails() throws Exception {
        Activity main = BackgroundTickTest.loggedIn().top();
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_messages_background).getVisibility());
        assertEquals("2", ((TextView) main.findViewById(R.id.new_messages_count)).getText().toString());
        assertArrayEquals(UNREAD, lines(notification(2)));
        LoginTest.settings().edit().putInt("Webmailfrequency", 5).commit();

        // With these null the activity cannot take part, so the new mail can only reach the
        // notification through the receivers.
        MainActivity.settings = null; // the app's process ends: the receivers alone take boot and ticks
        MainActivity.editor = null;
        mail(true);
        try {
            boot();
            Notification n = notification(2);
            // The third mail is added after the two starting mails.
            assertArrayEquals(new String[]{UNREAD[0], UNREAD[1], "Karl Gruber <gruber@technikum-wien.at>: Laborplan"}, lines(n));
            tick();
            // The same Notification object means it was not posted again for an unchanged set of
            // unread mails.
            assertSame(n, notification(2)); // the same set: not notified again

            LoginTest.settings().edit().putBoolean("BooleanNotificationMailswanted", false).commit();
            boot();
            // With mail notifications turned off, a boot removes the notification.
            assertNull(notification(2));
        } finally {
            mail(false);
        }
        for (int i = 0; i < 6; i++) tick(); // no mail check while mail notifications are off
        // neueNachricht still holds 3 from the boot that saw the third mail, although that mail is
        // gone. None of the six ticks checked mail.
        assertEquals(3, MainActivity.neueNachricht);
    }

    @Test
    public void mailNotificationOpensWebmailOnce() throws Exception {
        BackgroundTickTest.loggedIn();
        ActivityController<MainActivity> tapped = BackgroundTickTest.tap(notification(2));
        MainActivity main = tapped.get();
        // Tapping the notification opens MainActivity on the Webmail page.
        assertEquals(main.getString(R.string.Webmail), main.mTitle.toString());

        main.findViewById(R.id.fab_1).performClick();
        settle();
        tapped.pause().stop().restart().resume();
        settle();
        // After fab_1 and a full stop and restart, the title is MY: returning to the activity does
        // not open Webmail a second time.
        assertEquals(main.getString(R.string.MY), main.mTitle.toString());
    }
}
