package at.DS.mobilecis;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FlagTerm;

/**
 * Reads the unread mails of the INBOX, one line per mail: sender and subject.
 */
public class CheckingMails {

    public static String[] check(String host, String storeType, String user, String password) throws MessagingException {
        Store store = Session.getInstance(new Properties()).getStore(storeType);
        store.connect(host, user, password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            Message[] unread = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
            String[] lines = new String[unread.length];
            for (int i = 0; i < unread.length; i++) {
                lines[i] = InternetAddress.toUnicodeString(unread[i].getFrom()) + ": " + unread[i].getSubject();
            }
            inbox.close(false);
            return lines;
        } finally {
            store.close();
        }
    }
}
