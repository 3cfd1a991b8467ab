/*
 * Robolectric tests of the app's in-app browser, in which real HTTP requests made with
 * HttpURLConnection play the WebView's network side. The Host shadow replaces WebView.postUrl so
 * that posted forms are only recorded. open sends requests, follows redirects and auth challenges,
 * and feeds the result to the app's WebViewClient or DownloadListener. A test logs in through
 * AppRunner and triggers navigation from a drawer row or button. load then fetches what the app
 * last asked the WebView to load, and open recurses when the app posts a form while handling a
 * page, so a login form chains into the page behind it. Assertions check the host's page log, the
 * fragments tagged "first" and "first_head", the files written under the files dir and the intents
 * fired.
 */
package at.DS.mobilecis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.Host.class)
public class WebTest {
    /**
     * Tests append paths to these bases and compare the result exactly with the WebView's last
     * loaded URL.
     */
    static final String CIS = "https://cis.technikum-wien.at/cis/";
    static final String WEBMAIL = "https://webmail.technikum-wien.at/";

    /** Each test is a new process: FileProvider forgets the roots it cached for an earlier test's files dir. */
    @Before
    public void newProcess() {
        // Reaches FileProvider's static sCache map by reflection and empties it. Without this, a
        // later test's content URIs would resolve against a root cached for an earlier test's
        // files directory.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The WebView's host part: keeps the form the app posts and the pages delivered ("code url"). */
    @Implements(WebView.class)
    public static class Host extends ShadowWebView {
        final List<String> pages = new ArrayList<>();
        /**
         * postUrl and postData keep only the latest post. open clears postUrl before delivering a
         * page, so a non-null value afterwards means the app posted while handling that page.
         */
        String postUrl;
        byte[] postData;
        /**
         * Concatenates every posted body as text over the whole test, so a contains check finds a
         * field in any of the posts.
         */
        String posted = "";

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Nothing is loaded here; the post is only kept for open to replay as a request.
            postUrl = url;
            postData = data;
            // new String(data) decodes with the platform's default charset.
            posted += new String(data);
        }
    }

    static Host host(WebView web) {
        return (Host) Shadow.extract(web);
    }

    /**
     * Plays the WebView loading url: follows redirects with its cookies, asks the app's client on a
     * 401, then hands a file to the app's DownloadListener or delivers the page's start and finish;
     * a form the app posts meanwhile is loaded next.
     */
    static void open(AppRunner app, WebView web, String url, byte[] post) throws Exception {
        Host host = host(web);
        WebViewClient client = host.getWebViewClient();
        // Holds the user and password handed to the app's HttpAuthHandler; it is an array so the
        // anonymous handler can write to it.
        final String[] login = new String[2];
        HttpURLConnection c;
        while (true) {
            c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so that cookies set by each hop are stored and sent
            // on the next request.
            c.setInstanceFollowRedirects(false);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (login[0] != null) {
                // Basic auth header: the base64 of "user:password" encoded as UTF-8.
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login[0] + ":" + login[1]).getBytes("UTF-8")));
            }
            if (post != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post);
                }
            }
            int code = c.getResponseCode();
            if (c.getHeaderField("Set-Cookie") != null) CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
            // On a 302 the loop moves to Location and drops the body, so the next request is a
            // plain GET.
            if (code == 302) {
                url = c.getHeaderField("Location");
                post = null;
            } else if (code == 401 && login[0] == null) {
                // A 401 goes to the client only once. If proceed sets credentials, the request
                // repeats with them, and a second 401 falls to the final branch. If proceed is
                // never called, the loop ends and the 401 page is delivered.
                client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
                    @Override
                    public void proceed(String user, String password) {
                        login[0] = user;
                        login[1] = password;
                    }
                }, c.getURL().getHost(), "CIS");
                if (login[0] == null) break;
            } else {
                break;
            }
        }
        // Cleared before delivery so that only a post made while this page is handled triggers the
        // follow-up open.
        host.postUrl = null;
        // A Content-Disposition header marks a file. It goes to the DownloadListener with an empty
        // user agent and the server's type and length, and no entry is added to pages.
        if (c.getHeaderField("Content-Disposition") != null) {
            host.getDownloadListener().onDownloadStart(url, "", c.getHeaderField("Content-Disposition"), c.getContentType(), c.getContentLength());
        } else {
            host.pages.add(c.getResponseCode() + " " + url);
            // Adds the URL to the shadow's history, which the back-navigation test reads through
            // canGoBack and goBack.
            host.pushEntryToHistory(url);
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
        }
        // Lets the app's page handlers run, including any form post, before postUrl is checked.
        app.settle();
        if (host.postUrl != null) open(app, web, host.postUrl, host.postData);
    }

    /** Lets the host load what the app asked its WebView to load. */
    static void load(AppRunner app, MainActivity main) throws Exception {
        // Replays the URL the app last passed to loadUrl, always as a GET.
        open(app, main.webview, shadowOf(main.webview).getLastLoadedUrl(), null);
    }

    static MainActivity loggedIn(AppRunner app) throws Exception {
        app.launch();
        LoginTest.login(app, "if20b001", "student1");
        return (MainActivity) app.top();
    }

    /**
     * The row index serves as both position and id, and no row view is passed.
     */
    static void drawerRow(AppRunner app, MainActivity main, int row) throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, row, row);
        app.settle();
    }

    static void assertShown(MainActivity main, String title) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Besides the two tagged fragments, the shared webview must have been re-parented into the
        // R.id.webView container, checked by identity.
        assertTrue(fm.findFragmentByTag("first") instanceof WebShowFragment);
        assertTrue(fm.findFragmentByTag("first_head") instanceof WebShow_Head_Fragment);
        assertEquals(title, ((TextView) main.findViewById(R.id.textViewTitle)).getText().toString());
        assertTrue(main.webview.getParent() == main.findViewById(R.id.webView));
    }

    static void loadsAndShows(AppRunner app, MainActivity main, String url, String title) throws Exception {
        // The app must already have asked for url. After loading, the last logged page must be a
        // 200 at exactly that URL, so a redirect to another address fails.
        assertEquals(url, shadowOf(main.webview).getLastLoadedUrl());
        load(app, main);
        List<String> pages = host(main.webview).pages;
        assertEquals("200 " + url, pages.get(pages.size() - 1));
        assertShown(main, title);
    }

    static byte[] standIn(String path) throws Exception {
        // Reads the expected file bytes from stubs/data, relative to the working directory.
        return Files.readAllBytes(Paths.get("stubs/data", path));
    }

    @Test
    public void pageEntriesLoadTheirUrlAndEndOnWebShow() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = loggedIn(app);
        // Drawer rows 0, 4 and 6 and fab_2 each open their own URL and show its title.
        drawerRow(app, main, 0);
        loadsAndShows(app, main, CIS + "private/profile/index.php", "Profil");
        drawerRow(app, main, 4);
        loadsAndShows(app, main, "https://cis.technikum-wien.at/cms/news.php", "News");
        drawerRow(app, main, 6);
        loadsAndShows(app, main, CIS + "private/lehre/lesson.php?lvid=101", "Mathematik 1");
        main.findViewById(R.id.fab_2).performClick();
        app.settle();
        loadsAndShows(app, main, CIS + "private/lehre/notenliste.php", "Leistungen");
        // the stored login goes to the campus hosts only
        final boolean[] cancelled = {false};
        // The client is called directly with a host outside the campus domain. proceed throws, so
        // the test passes only if the handler cancels.
        host(main.webview).getWebViewClient().onReceivedHttpAuthRequest(main.webview, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                throw new AssertionError("login sent to a foreign host");
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "fake-technikum-wien.at", "CIS");
        assertTrue(cancelled[0]);
        // and so does the moodle login form: not to a search page that names its address
        WebViewClient client = host(main.webview).getWebViewClient();
        // A URL that merely contains the moodle login address in its query must not post the form,
        // so postUrl stays null.
        client.onPageFinished(main.webview, "https://www.google.com/search?q=https://cis.technikum-wien.at/moodle/login/index.php");
        assertEquals(null, host(main.webview).postUrl);
        // Only the real moodle login URL makes the app post the stored username and password.
        client.onPageFinished(main.webview, "https://cis.technikum-wien.at/moodle/login/index.php");
        assertTrue(host(main.webview).posted.contains("username=if20b001&password=student1&"));
    }

    @Test
    public void webmailLogsInWithTheFormAndSavesAnAttachment() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = loggedIn(app);
        // fab_3 asks for the mailbox URL. Loading it yields the login form, whose post open
        // follows on its own.
        main.findViewById(R.id.fab_3).performClick();
        app.settle();
        assertEquals(WEBMAIL + "imp/smartmobile.php#mailbox", shadowOf(main.webview).getLastLoadedUrl());
        load(app, main);
        Host host = host(main.webview);
        assertTrue(host.posted, host.posted.contains("&horde_user=if20b001&horde_pass=student1&"));
        assertEquals("200 " + WEBMAIL + "imp/smartmobile.php", host.pages.get(host.pages.size() - 1));
        assertShown(main, "Webmail");

        // This response carries Content-Disposition with a quoted file name, so it is saved under
        // Downloads/Webmail with that name.
        open(app, main.webview, WEBMAIL + "imp/attachment.php?id=0", null);
        File saved = new File(main.getFilesDir(), "Downloads/Webmail/Skript.pdf");
        assertArrayEquals(standIn("documents/101/Skript.pdf"), Files.readAllBytes(saved.toPath()));
        // a file name without quotes, or none
        saved.delete();
        // Calls the listener directly with an unquoted file name, then with no disposition at all.
        // In the second case the file is named after the URL's last segment, query included:
        // "attachment.php?id=0".
        host.getDownloadListener().onDownloadStart(WEBMAIL + "imp/attachment.php?id=0", "", "attachment; filename=Skript.pdf", "application/pdf", 0);
        app.settle();
        assertArrayEquals(standIn("documents/101/Skript.pdf"), Files.readAllBytes(saved.toPath()));
        host.getDownloadListener().onDownloadStart(WEBMAIL + "imp/attachment.php?id=0", "", null, "application/pdf", 0);
        app.settle();
        assertTrue(new File(main.getFilesDir(), "Downloads/Webmail/attachment.php?id=0").isFile());
    }

    @Test
    public void aRebuiltPageGoesOnToTheNextPage() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = loggedIn(app);
        // as Android rebuilds the fragment after the app's process was ended: without setContext
        WebLoadFragment rebuilt = new WebLoadFragment();
        Bundle args = new Bundle();
        args.putString(WebLoadFragment.ARG_URL, CIS + "private/lehre/lesson.php?lvid=101");
        rebuilt.setArguments(args);
        // commitNow attaches the fragment synchronously, so load can read the URL it has asked
        // for.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, rebuilt, "first").commitNow();
        load(app, main);
        open(app, main.webview, CIS + "private/lehre/notenliste.php", null);
        List<String> pages = host(main.webview).pages;
        assertEquals("200 " + CIS + "private/lehre/notenliste.php", pages.get(pages.size() - 1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("first") instanceof WebShowFragment);
    }

    @Test
    public void aDownloadIsSavedUnderThePageTitleAndOpensThroughTheProvider() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = loggedIn(app);
        drawerRow(app, main, 6);
        load(app, main);
        // The PDF is saved in a folder named after the previous page's title, "Mathematik 1", and
        // a message on screen reports where.
        open(app, main.webview, CIS + "private/lehre/documents/101/Skript.pdf", null);
        byte[] bytes = standIn("documents/101/Skript.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(new File(main.getFilesDir(), "Downloads/Mathematik 1/Skript.pdf").toPath()));
        assertTrue(app.visibleTexts().contains("Gespeichert unter Mathematik 1"));

        // The snackbar action must fire ACTION_VIEW with a content URI of the app's provider, the
        // read grant and the same bytes readable through the resolver.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content://at.DS.mobilecis.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(bytes, main.getContentResolver().openInputStream(uri).readAllBytes());

        // a file on another host gets no stored login
        File saved = new File(main.getFilesDir(), "Downloads/Mathematik 1/Skript.pdf");
        saved.delete();
        // A download from another host must go without the stored login. File.length() gives 0
        // both for an empty file and for one never written.
        host(main.webview).getDownloadListener().onDownloadStart("https://localhost/cis/private/lehre/documents/101/Skript.pdf", "", null, "application/pdf", bytes.length);
        app.settle();
        assertEquals(0, saved.length());
    }

    @Test
    public void mailtoComposesAndBackGoesBackInThePageBeforeQuitting() throws Exception {
        AppRunner app = new AppRunner();
        MainActivity main = loggedIn(app);
        drawerRow(app, main, 6);
        load(app, main);
        WebView web = main.webview;
        // Starting a mailto page makes the app load webmail compose with the address in the to
        // parameter.
        host(web).getWebViewClient().onPageStarted(web, "mailto:huber@technikum-wien.at", null);
        app.settle();
        assertEquals(WEBMAIL + "imp/smartmobile.php#compose?to=huber@technikum-wien.at", shadowOf(web).getLastLoadedUrl());
        load(app, main);
        assertShown(main, "Mathematik 1");

        // The three toolbar buttons call through to the WebView; this goBack is one of the three
        // counted below.
        main.findViewById(R.id.Back).performClick();
        main.findViewById(R.id.Forward).performClick();
        main.findViewById(R.id.Refresh).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // history: course page, webmail login, mailbox
        for (int i = 0; i < 2; i++) {
            // Each back press steps back in the page history without leaving the page, so the pa
            // text stays off screen. With the button press that makes three goBack calls and
            // empties the history.
            main.onBackPressed();
            app.settle();
            assertFalse(app.visibleTexts().contains(main.getString(R.string.pa)));
        }
        assertEquals(3, shadowOf(web).getGoBackInvocations());
        assertFalse(web.canGoBack());
        // With no history left, the first back press does not finish the activity; the second
        // does, and the pa text appears once settled.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        app.settle();
        assertTrue(app.visibleTexts().contains(main.getString(R.string.pa)));
    }
}
