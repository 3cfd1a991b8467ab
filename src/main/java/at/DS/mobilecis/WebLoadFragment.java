/*
 * Shows a please-wait message while a WebView kept on MainActivity loads the URL from this
 * fragment's arguments. The WebView's client answers HTTP authentication and posts the webmail and
 * Moodle login forms with the stored User and Password. It also injects scripts that restyle
 * pages. After the first page that needs no login post, it replaces the content and head frames
 * with WebShowFragment and its head; later pages only end the loading indicator. loginattempt caps
 * automatic logins per instance, the static loginmail blocks repeated webmail posts, and
 * MainActivity.firsttime marks that the swap has happened.
 */
package at.DS.mobilecis;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WebLoadFragment extends Fragment {

    /**
     * Counts automatic login posts; once it reaches 3, onPageFinished does nothing at all,
     * including the swap and EndLoad.
     */
    private int loginattempt = 0;
    /**
     * Cast to MainActivity for StartLoad and EndLoad, so it must be that activity; it comes from
     * setContext or, failing that, from the hosting activity.
     */
    private Context context;
    private SharedPreferences settings;
    private MainActivity main;
    /**
     * Static and reassigned on every onCreateView; onPageFinished writes postedMessage through it.
     */
    static SharedPreferences.Editor editor;
    /**
     * Static, so it is shared by all instances. It is set when a webmail login post is sent and
     * cleared when a webmail page finishes without a new post.
     */
    static boolean loginmail = false;

    public static final String ARG_URL =
            "https://cis.technikum-wien.at";

    /**
     * Has effect only if called before onCreateView, which otherwise falls back to the activity.
     */
    public void setContext(Context context){
        this.context = context;
    }

    // true for hosts of the university domain that the account belongs to
    static boolean isAccountHost(String host) {
        // The match ignores case and needs either the exact domain or a dot before it, so a host
        // that merely ends with the same letters is rejected.
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("technikum-wien.at") || h.endsWith(".technikum-wien.at");
    }

    // form-encodes a value for a POST body
    private static String formEncode(String value) {
        // String.valueOf turns null into "null" before encoding; for example "a b&c" becomes
        // "a+b%26c". UTF-8 is a charset every Java platform supports, so the catch does not run in
        // practice.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        main = (MainActivity) getActivity();
        if (context == null) {
            context = main; // rebuilt by Android, so setContext was not called
        }
        this.setRetainInstance(true);

        //set content view
        View rootView = inflater.inflate(
                R.layout.message_n, container,
                false);
        //update textview message
        TextView tv = (TextView) rootView.findViewById(R.id.textViewMessage);
        tv.setText(R.string.please_wait);

        // get arguments from internal call
        String url = getArguments().getString(ARG_URL);
        Crashlytics.log(1, "WebLoadFragment", url);
        // A failing StartLoad is only printed, and the page load below still goes ahead.
        try {
            ((MainActivity) context).StartLoad("first",rootView);
        } catch (Exception e){
            e.printStackTrace();
        }

        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settings.edit();
        // A new WebView replaces MainActivity's on every onCreateView. It is not added to this
        // fragment's layout and loads off-screen.
        main.webview = new WebView(getActivity());
        main.webview.getSettings().setJavaScriptEnabled(true);
        main.webview.setWebViewClient(new WebViewClient() {

            // On basic http authentication request
            public void onReceivedHttpAuthRequest(WebView view,
                                                  final HttpAuthHandler handler, String host, String realm) {
                // Stored credentials go only to the account domain; other hosts get
                // WebViewClient's default handling, which cancels the request.
                if (isAccountHost(host)) {
                    handler.proceed(settings.getString("User",""), settings.getString("Password",""));
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            public void onPageFinished(WebView view, String url){
                if (loginattempt < 3) {
                    boolean falsemail = false;
                    if (url.contains("https://webmail.technikum-wien.at/login.php")) {
                        // The webmail form is posted once per loginmail cycle. url is set to the
                        // login page so the Moodle checks below cannot match. falsemail then skips
                        // the styling, the swap and the firsttime update for this callback.
                        if (!loginmail) {
                            loginmail = true;
                            String postData = "app=&login_post=1&url=" + main.webview.getOriginalUrl() + "&anchor_string=&horde_user=" + formEncode(settings.getString("User","")) + "&horde_pass=" + formEncode(settings.getString("Password","")) + "&horde_select_view=smartmobile&new_lang=de_DE";
                            main.webview.postUrl("https://webmail.technikum-wien.at/login.php", EncodingUtils.getBytes(postData, "UTF-8"));
                            loginattempt = loginattempt + 1;
                            url = "https://webmail.technikum-wien.at/login.php";
                            falsemail = true;
                        }
                    }

                    // the login form goes to the university's own moodle hosts only
                    if (url.startsWith("https://cis.technikum-wien.at/moodle") && url.contains("login")) {
                        // Both Moodle branches post the form back to the URL they came from, and
                        // each post counts toward the cap. For example, three login pages in a row
                        // bring loginattempt to 3, after which finished pages are ignored.
                        String postData = "username=" + formEncode(settings.getString("User", "")) + "&password=" + formEncode(settings.getString("Password", "")) + "&testcookies=1";
                        main.webview.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
                        loginattempt = loginattempt + 1;
                        falsemail = true;
                    }
                    if (url.startsWith("https://moodle.technikum-wien.at/") && url.contains("login")) {
                        String postData = "username=" + formEncode(settings.getString("User", "")) + "&password=" + formEncode(settings.getString("Password", "")) + "&testcookies=1";
                        main.webview.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
                        loginattempt = loginattempt + 1;
                        falsemail = true;
                    }


                    // On the choice page the script follows the first link, and location.replace
                    // keeps the choice page out of history.
                    if (url.contains("moodle_choice.php")){
                        view.loadUrl("javascript:(function(){" +
                                "window.location.replace(document.getElementsByTagName('a')[0]);})();");
                    }


                    //hide h1 in cis overview and set body padding
                    if (url.contains("cis.technikum-wien.at")){
                        view.loadUrl("javascript:(function(){" +
                                "document.getElementsByTagName('h1')[0].style.display='none';"+
                                "})()");
                        // Kept as a separate script so the padding still applies when the page has
                        // no h1 and the first script throws.
                        view.loadUrl("javascript:(function(){" +
                                "document.body.style.padding = '10px';"+
                                "})()");
                    }

                    //webmail smartmobil styles
                    if (url.contains("webmail.technikum-wien.at") && !falsemail){
                        // Hides the logout button and then every right-hand header button of the
                        // mobile webmail view.
                        view.loadUrl("javascript:(function(){" +
                                "var boxes = document.getElementsByClassName('smartmobile-logout ui-btn-right'), i = boxes.length;" +
                                "while(i--) {" +
                                "boxes[i].style.display='none';" +
                                "}})()");

                        view.loadUrl("javascript:(function(){" +
                                "var boxes = document.getElementsByClassName('ui-btn-right'), i = boxes.length;" +
                                "while(i--) {" +
                                "boxes[i].style.display='none';" +
                                "}})()");

                        // Reaching a webmail page without a post clears loginmail, cancels
                        // notification id 2, hides the new-messages badge and resets the mail
                        // button icon. If the stored activity or context is stale, the steps are
                        // retried with the current activity.
                        try {
                            loginmail = false;
                            NotificationManager notificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(2);
                            main.mDrawernewMessages.setVisibility(View.INVISIBLE);
                            main.mDrawerFABleft_Mail.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_mail_black_24dp));
                            //notificationmanager für keine Mails + mDrawerFABleft_Mail ändern
                        } catch (Exception e){
                            e.printStackTrace();

                            try {
                                main = (MainActivity) getActivity();
                                context = getActivity();
                                loginmail = false;
                                NotificationManager notificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(2);
                                main.mDrawernewMessages.setVisibility(View.INVISIBLE);
                                main.mDrawerFABleft_Mail.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_mail_black_24dp));
                                //notificationmanager für keine Mails + mDrawerFABleft_Mail ändern
                            } catch (Exception h){
                                h.printStackTrace();
                            }
                        }

                        //posted message löschen (wenn es welche gab erkannt wird)
                        editor.putString("postedMessage","0");
                        editor.commit();

                    }

                    // The swap runs only before firsttime is set and never right after a login
                    // post, so after a login it waits for the next finished page.
                    if (!(main.firsttime) && !falsemail) {

                        Class fragmentClass = null;
                        Fragment fragment_head = null;
                        try {
                            // All fragment replacements in the content frame use the tag "first".
                            // A null result throws and is retried with a refreshed activity. If
                            // both tries fail, fragmentClass stays null, the equals call below
                            // throws, and the WebView is destroyed.
                            fragmentClass = main.getSupportFragmentManager().findFragmentByTag("first").getClass();
                        } catch (Exception e) {
                            e.printStackTrace();
                            main = (MainActivity) getActivity();
                            try {
                                fragmentClass = main.getSupportFragmentManager().findFragmentByTag("first").getClass();
                            } catch (Exception u) {
                                u.printStackTrace();
                            }
                        }
                        try {
                            // The swap happens only while a web fragment still holds the content
                            // frame; otherwise the off-screen WebView is destroyed.
                            if (fragmentClass.equals(WebShowFragment.class) || fragmentClass.equals(WebLoadFragment.class)) {

                                WebShowFragment webShowFragment = new WebShowFragment();
                                fragment_head = new WebShow_Head_Fragment();
                                FragmentTransaction transaction = main.getSupportFragmentManager()
                                        .beginTransaction();
                                FragmentTransaction transaction_head = main.getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                transaction_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                                replace(transaction,transaction_head,webShowFragment,fragment_head,0);
                            } else {
                                main.webview.destroy();
                            }
                        } catch (Exception e){
                            main.webview.destroy();
                        }

                    } else if (!(MainActivity.downloadstarted)) {
                        try {
                            ((MainActivity) context).EndLoad("first", null);
                        } catch (Exception e){
                            e.printStackTrace();
                            try {
                                context = getActivity();
                                ((MainActivity) context).EndLoad("first", null);
                            } catch (Exception i){
                                i.printStackTrace();
                            }
                        }
                    }
                    // firsttime is only set by a page that caused no login post, and onPageStarted
                    // checks it before showing the loading indicator again.
                    if (!falsemail) {
                        main.firsttime = true;
                    }
                }

            }


            // Retries a failed commit after a 100 ms sleep on the calling thread while recalled is
            // at most 3. Starting from 0, that is at most 5 attempts and 400 ms of sleep.
            void replace (FragmentTransaction transaction,FragmentTransaction transaction_head,Fragment webShowFragment,Fragment fragment_head,int recalled){
                try {
                    transaction.replace(R.id.content_frame, webShowFragment, "first").commitAllowingStateLoss();
                    transaction_head.replace(R.id.head_frame, fragment_head, "first_head").commitAllowingStateLoss();
                } catch (Exception e){
                    if (recalled <= 3) {
                        SystemClock.sleep(100);
                        try {
                            replace(transaction,transaction_head,webShowFragment,fragment_head,recalled + 1);
                        } catch (Exception u){
                            e.printStackTrace();
                        }
                    }
                }
            }



            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading indicator is shown again only after the first swap, when this
                // fragment's own wait message is gone.
                if (main.firsttime) {
                    ((MainActivity) context).StartLoad("first",null);
                }

                // A mailto link is stopped and reloaded as the webmail compose page, with the
                // "mailto:" prefix replaced so the rest of the link becomes the to= value.
                if (url.indexOf("mailto:") == 0) {
                    view.stopLoading();
                    url = url.replace("mailto:", "https://webmail.technikum-wien.at/imp/smartmobile.php#compose?to=");
                    main.webview.loadUrl(url);
                }
            }
        });

        // Loading starts only after the client is set, so even the first page's callbacks go
        // through it.
        main.webview.loadUrl(url);
        return rootView;
    }
}
