/*
 * Drives the detail card for a calendar entry: startDetail grows a card from the tapped view's
 * on-screen rectangle to fill the calendar area behind a fading dim layer, and endDetail plays the
 * reverse, shrinking the card back to the last touched view before fading it out and clearing its
 * rows. Detail downloads an HTML page for the entry in the background with Basic credentials from
 * the "Settings" preferences, stores it in an app-private file, cuts its table rows out by string
 * search and builds a TableLayout from them on the UI thread. Opening and closing share state
 * through the static MainActivity fields detailsopened and lasttouched and through view ids looked
 * up from the root view. endDetail therefore animates back to whatever view lasttouched holds.
 * ResizeAnimation interpolates a view's layout width and height on each frame.
 */
package at.DS.mobilecis;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only static helpers and the nested ResizeAnimation; it keeps no instance state of its own.
 */
public class DetailAnimation {

	/*
		animation to show details from cardview
	 */

    public static void startDetail(final Context context, final View view, final CardView card){

        MainActivity activity = (MainActivity) context;

        // The flag is static, so it is shared across MainActivity instances; endDetail sets it
        // back to false.
        MainActivity.detailsopened = true; // so that it does not show the same detail twice

        // Looked up from the root view, so the ids must exist somewhere in the same window as the
        // tapped view.
        final View calendar = view.getRootView().findViewById(R.id.kalender);
        // calendar = "root" for all kalender related stuff

        // coords from "root"
        int[] calendarLocation = new int[2];
        calendarLocation[0]=0;
        calendarLocation[1]=0;
        // getLocationOnScreen overwrites both zeros with absolute screen coordinates, which are
        // later turned into calendar-relative offsets.
        calendar.getLocationOnScreen(calendarLocation);


        // coords from clicked element
        int[] location = new int[2]; // x & y coords
        location[0] = 0;
        location[1] = 0;
        view.getLocationOnScreen(location);

        // These are screen coordinates, not offsets inside the calendar.
        int x = location[0]; // x value left
        int y = location[1]; // y value top

        int OldWidth = view.getWidth(); //width of calendar element before animation
        int OldHeight = view.getHeight(); //height of calendar element before animation


        //calculate new height and width
        final int padding = utilities.dpToPx(10);

        // Target size fills the calendar minus a 10dp inset: for a 1080x1600 px calendar at 3x
        // density the padding is 30 px, so the height becomes 1540 and finalNewWidth becomes 1020.
        final int newWidth = calendar.getWidth();
        final int newHeight = calendar.getHeight() - (2 * padding);


        // set parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(OldWidth, OldHeight);
        // Places the card exactly over the tapped view before growing: with the view at screen y
        // 500, the calendar top at 200, a calendar height of 1600 and a view height of 100, the
        // top margin is 300 and the bottom margin is 1600-500-100 = 1000.
        params.setMargins(x, y - calendarLocation[1], x, calendar.getHeight()-y-OldHeight);
        card.setLayoutParams(params);

        // Shown at the tapped view's size so the growth starts from its rectangle.
        card.setVisibility(View.VISIBLE);


        // start intro animation

        final View semitransparent = view.getRootView().findViewById(R.id.semitransparent);
        // Made visible before its fade-in so the alpha animation has something to draw.
        semitransparent.setVisibility(View.VISIBLE);

        // Animation 1 Size
        ValueAnimator va = ValueAnimator.ofInt(OldHeight, newHeight);

        final int finalNewWidth = newWidth - (2*padding);
        // Drives width and height from one fraction so both dimensions finish together.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Uses the animated fraction instead of the int value so width can be interpolated
                // too: at 0.5, a height of 100 growing to 1540 becomes 820.
                float fractionAnim = valueAnimator.getAnimatedFraction();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)card.getLayoutParams();

                params.height = (int) (OldHeight + ((newHeight - OldHeight) * fractionAnim));
                params.width = (int) (OldWidth + ((finalNewWidth - OldWidth) * fractionAnim));

                // Margins are zeroed on every frame so the layout position sits at the parent's
                // origin and only the X and Y animators place the card.
                params.setMargins(0, 0, 0, 0);

                card.setLayoutParams(params);

            }
        });


        // Same 400 ms as the position set, so size and movement end on the same frame.
        int totalduration = 400;
        va.setDuration(totalduration);


        // Animation 2 Position
        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetXY.setDuration(400);

        // Moves from the view's offset inside the calendar to the padding inset at the top-left
        // corner.
        ObjectAnimator  animX = ObjectAnimator.ofFloat(card, "X", x-calendarLocation[0], padding);


        // verschieben des relative layouts

        ObjectAnimator  animY = ObjectAnimator.ofFloat(card, "Y", y-calendarLocation[1], padding);

        // Both axes share one interpolator and duration, so the card travels in a straight line.
        animSetXY.playTogether(animX, animY);


        // Short 100 ms fade of the card itself; its start listener launches growth and movement,
        // so all three begin together.
        final AnimationSet animationSetFade = new AnimationSet(true);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(100);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Started from the card's fade listener so growth cannot begin before the card
                // starts drawing.
                va.start();

                //call position animator
                animSetXY.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSetFade.addAnimation(fadeIn);


        // Animation 3 Fadein
        final AnimationSet animationSetFadein = new AnimationSet(true);
        Animation fadeInSemi = new AlphaAnimation(0, 1);
        fadeInSemi.setDuration(500);

        fadeInSemi.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Chain order is dim fade start, then card fade start, then size and position, so
                // the 500 ms dim fade overlaps the whole 400 ms card motion.
                card.startAnimation(animationSetFade);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInSemi.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSetFadein.addAnimation(fadeInSemi);

        // Starting the dim layer's fade is what sets off the whole chain above.
        semitransparent.startAnimation(animationSetFadein);


    }

    /**
     * Reverses startDetail for the card with id card_view_detail, measuring from
     * MainActivity.lasttouched.
     */
    public static void endDetail(final Context context){

        MainActivity activity = (MainActivity) context;

        // Cleared before the null check, so the flag resets even when no view was touched.
        MainActivity.detailsopened = false; // so that it does not show the same detail twice

        // The static last touched view gives the rectangle the card shrinks back into.
        final View view = MainActivity.lasttouched;

        // With no touched view nothing is animated and the card keeps its state.
        if (view != null) {
            final CardView card = (CardView) view.getRootView().findViewById(R.id.card_view_detail);

            // Runs only when no view Animation is attached to the card; a close request while one
            // is attached is ignored.
            if (card.getAnimation() == null ) {


                final View calendar = view.getRootView().findViewById(R.id.kalender);
                // calendar = "root" for all kalender related stuff


                int[] location = new int[2];
                location[0] = 0;
                location[1] = 0;
                // Screen position of the target view, converted to a calendar-relative Y below.
                view.getLocationOnScreen(location);

                int[] calendarLocation = new int[2];
                calendarLocation[0] = 0;
                calendarLocation[1] = 0;
                calendar.getLocationOnScreen(calendarLocation);


                //calculate new height and width
                final int padding = utilities.dpToPx(10);

                // Recomputed exactly as in startDetail so the shrink starts from the expanded
                // size.
                final int newWidth = calendar.getWidth();
                final int newHeight = calendar.getHeight() - (2 * padding);


                int x = location[0]; // x value left
                int y = location[1]; // y value top

                // Final so the anonymous listeners and the resize can capture the target size.
                final int OldWidth = view.getWidth(); //width of calendar element before onclick
                final int OldHeight = view.getHeight(); //height of calendar element before onclick


                // Animation 1 Fadeout

                AnimationSet animationSetFade = new AnimationSet(true);
                // This fade runs last, started only when the resize finishes.
                Animation fadeout = new AlphaAnimation(1,0);
                fadeout.setDuration(100);

                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        try {
                            // Clearing the details container leaves it empty for the next Detail
                            // call; if the lookup or cast fails, the error is printed and the card
                            // is still hidden.
                            ViewGroup vgdetail = (ViewGroup) card.findViewById(R.id.details);
                            vgdetail.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // GONE after the fade so the card stops taking input and layout space.
                        card.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                fadeout.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSetFade.addAnimation(fadeout);



                // Animation 2 Size

                ResizeAnimation resizeAnimation = new ResizeAnimation(card, OldHeight, newHeight, OldWidth, newWidth-(padding*2));
                // Given the constructor order (view, targetHeight, startHeight, targetWidth,
                // startWidth), the arguments above shrink the card from newHeight to OldHeight and
                // from newWidth minus both paddings to OldWidth.
                resizeAnimation.setDuration(400);
                resizeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Keeps the shrunken end state applied after the animation ends.
                resizeAnimation.setFillAfter(true);

                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // Chaining here makes the 100 ms fade start only after the 400 ms shrink, so
                    // the total roughly matches the dim layer's 500 ms.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // start fadeout
                        card.startAnimation(animationSetFade);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                // Animation 3 Position
                AnimatorSet animSetXY = new AnimatorSet();

                animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
                animSetXY.setDuration(400);

                // With a single value, ObjectAnimator starts from the card's current X, so the
                // card moves from wherever startDetail left it.
                ObjectAnimator  animX = ObjectAnimator.ofFloat(card, "X", x);


                // Target Y is the view's top relative to the calendar, matching the top margin
                // used when opening.
                ObjectAnimator  animY = ObjectAnimator.ofFloat(card, "Y", y-calendarLocation[1]);



                animSetXY.playTogether(animX, animY);


                final View semitransparent = view.getRootView().findViewById(R.id.semitransparent);


                // Animation 4 Fadeout of the background
                final AnimationSet animationSetFadein = new AnimationSet(true);
                Animation fadeInSemi = new AlphaAnimation(1, 0);
                fadeInSemi.setDuration(500);

                fadeInSemi.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Resize and movement are started together from the dim fade's start, so
                        // all three begin on the same frame.
                        card.startAnimation(resizeAnimation);
                        animSetXY.start(); // to run together
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only after its fade so the dim layer keeps blocking touches while
                        // the card closes.
                        semitransparent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                fadeInSemi.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSetFadein.addAnimation(fadeInSemi);

                // Kicks off the close chain; nothing above runs until this fade starts.
                semitransparent.startAnimation(animationSetFadein);
            }
        }


}

    /**
     * path is appended to a fixed HTTPS base; viewnumber selects the cache file; Details must
     * contain textView_Hour and chart, and view must contain content and frameLayout.
     */
    public static void Detail(final Context mContext, final String path, final View view ,final View Details, final int viewnumber, final String StartTime, final String EndTime){

        // run chart download async task
        DownloadFileAsync detail = new DownloadFileAsync(mContext, (MainActivity)mContext) {

            @Override
            protected void onPreExecute() {
                // The content area stays hidden while the download runs and is shown again in
                // onPostExecute.
                RelativeLayout content =  (RelativeLayout) view.findViewById(R.id.content);

                content.setVisibility(View.GONE);

            }


            @Override
            protected String doInBackground(String... params) {
                try {

                    // params[0] is the path given to execute below.
                    URL url = new URL("https://cis.technikum-wien.at/cis/private/lvplan/" + params[0]);
                    // Each viewnumber reuses one file, and MODE_PRIVATE output replaces its
                    // earlier contents.
                    String filename = "detail" + viewnumber + ".txt";

                    // Wrapped for Firebase Performance network monitoring; the cast holds because
                    // the URL uses https.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestMethod("GET");
                    final SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    // Missing preferences fall back to empty strings, so the credential string is
                    // then just ":".
                    String usernamepassword = sharedPreferences.getString("User", "") + ":" + sharedPreferences.getString("Password", "");
                    // NO_WRAP keeps line breaks out of the header value, which must be a single
                    // line.
                    String encoded = new String(Base64.encode(usernamepassword.getBytes(), Base64.NO_WRAP));
                    urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
                    urlConnection.connect();
                    FileOutputStream fileOutput = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                    InputStream inputStream = urlConnection.getInputStream();

                    // Used only for the progress percentage: after 512 of 2048 bytes,
                    // publishProgress receives "25".
                    int totalSize = urlConnection.getContentLength();
                    long downloadedSize = 0;

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    // read returns -1 at end of stream, which stops the loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {

                        downloadedSize += bufferLength;
                        publishProgress("" + (int) ((downloadedSize * 100) / totalSize));
                        fileOutput.write(buffer, 0, bufferLength);

                    }
                    fileOutput.close();
                    inputStream.close();
                    urlConnection.disconnect();

                    // Lines are concatenated with no separator, so the markers below can be
                    // searched across the file's original line breaks.
                    BufferedReader br = new BufferedReader(new FileReader(mContext.getFileStreamPath(filename)));
                    String sCurrentLine;
                    String everything = null;
                    while ((sCurrentLine = br.readLine()) != null) {
                        everything += sCurrentLine;
                    }
                    br.close();

                    // get Text
                    String Stundentext = everything.substring(everything.indexOf("Stunde:") + 8, everything.indexOf("<BR>", everything.indexOf("Stunde:")));

                    // Row scanning starts at the same marker, so table rows before it are ignored.
                    int currentPosition = everything.indexOf("Stunde:");

                    final List Tabelle = new ArrayList<String>();


                    // Example: in "<tr class=x><th>A</th></tr><A class=y>" the first class=
                    // belongs to the tr, so "<tr class=x><th>A</th>" is stored; the next class=
                    // sits three characters into "<A class=", which ends the scan.
                    while (everything.indexOf("class=", currentPosition) != -1) {
                        if (everything.indexOf("class=", currentPosition) == everything.indexOf("<A class=", currentPosition) + 3) {
                            // Moving past the end of the string makes the next indexOf return -1
                            // and ends the loop; the UTF-8 byte length is never shorter than the
                            // char length.
                            currentPosition = everything.getBytes().length;
                        } else {
                            int firstposition = everything.indexOf("<tr", currentPosition);
                            currentPosition = everything.indexOf("</tr>", firstposition);
                            // A row runs from "<tr" up to but not including "</tr>"; scanning
                            // resumes at that "</tr>".
                            String row = everything.substring(firstposition, currentPosition);
                            Tabelle.add(row);
                        }
                    }


                    final MainActivity activity = (MainActivity) mContext;


                    // With no rows nothing is added, and onPostExecute still shows the content
                    // area.
                    if (Tabelle.size() != 0) {
                        // Views may be touched only on the UI thread, so the table is built in
                        // this posted runnable rather than in doInBackground.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                TextView header = (TextView) Details.findViewById(R.id.textView_Hour);

                                //Format Header
                                String StartCut = utilities.StundeAnfang(StartTime);
                                String EndCut = utilities.StundeEnde(EndTime);

                                // The header shows the start and end times as formatted by
                                // utilities, joined by " - ".
                                String headertext = StartCut + " - " + EndCut;

                                header.setText(headertext);


                                TableLayout chart = (TableLayout) Details.findViewById(R.id.chart);

                                int i = 1;

                                int currentPosition = 0;
                                // The first captured row is treated as the header and read from
                                // its <th> cells.
                                String Rowstring = (String) Tabelle.get(0);

                                // get Columns
                                TableRow tableRowHeader = new TableRow(mContext);

                                // If the divider cannot be set, the row is still added without
                                // dividers.
                                try {
                                    tableRowHeader.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.divider_v));
                                    tableRowHeader.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                                } catch (Exception e) {

                                }

                                while (Rowstring.indexOf("<th>", currentPosition) != -1) {
                                    // The +4 skips "<th>"; the cell ends at the next "</th>", so "
                                    // Room " becomes "Room" after trim.
                                    int firstpositionZelle = Rowstring.indexOf("<th>", currentPosition) + 4;
                                    currentPosition = Rowstring.indexOf("</th>", firstpositionZelle);

                                    String zelle = Rowstring.substring(firstpositionZelle, currentPosition).trim();
                                    TextView tvtitel = new TextView(mContext);

                                    tvtitel.setText(zelle);
                                    TextViewCompat.setTextAppearance(tvtitel, android.R.style.TextAppearance_Medium);

                                    tvtitel.setPadding(5, 5, 5, 5);
                                    tvtitel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.detaildarkgrey));
                                    tableRowHeader.addView(tvtitel);

                                }


                                chart.addView(tableRowHeader);

                                //Füllen der Zeilen_Stunde
                                int z = 1;
                                int zeile = Tabelle.size();
                                while (z < zeile) {
                                    String currentString = (String) Tabelle.get(z);

                                    TableRow tableRow = new TableRow(mContext);

                                    try {
                                        tableRow.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_v));
                                        tableRow.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

                                    } catch (Exception e) {

                                    }

                                    List sRow = new ArrayList<String>();

                                    // Reset per row because each row string is searched from its
                                    // own start.
                                    currentPosition = 0;
                                    while (currentString.indexOf("<td", currentPosition) != -1) {
                                        // The +4 skips "<td" and one more character, so any
                                        // attributes stay in the cell and are stripped at the '>'
                                        // check below.
                                        int firstpositionZelle = currentString.indexOf("<td", currentPosition) + 4;
                                        currentPosition = currentString.indexOf("</td>", firstpositionZelle);

                                        String zelle = currentString.substring(firstpositionZelle, currentPosition);
                                        sRow.add(zelle);

                                    }
                                    int iZahl = sRow.size();
                                    i = 0;
                                    while (i < iZahl) {
                                        String td = (String) sRow.get(i);
                                        String title = "";
                                        String Text = "";
                                        // Linked cells: visible text is taken after the first `">`
                                        // up to "</a>", falling back to "</A>"; `<a href="x"
                                        // title="T">Name</a>` gives "Name".
                                        if (td.contains("title=\"")) {
                                            int firstposition = td.indexOf("href=\"") + 6;
                                            int lastposition = td.indexOf("</a>", firstposition);

                                            // some cells use an upper-case </A>

                                            if (lastposition < firstposition) {
                                                lastposition = td.indexOf("</A>", firstposition);
                                            }

                                            try {
                                                title = td.substring(firstposition, lastposition);
                                            } catch (Exception e) {
                                                // do nothing
                                            }

                                            // Text

                                            firstposition = td.indexOf("\">") + 2;
                                            lastposition = td.indexOf("</a>", firstposition);

                                            if (lastposition < firstposition) {
                                                lastposition = td.indexOf("</A>", firstposition);
                                            }

                                            // If the first cut throws, the text is retried after
                                            // the last `">`, then from there to the end, and
                                            // finally set to an empty string.
                                            try {
                                                Text = td.substring(firstposition, lastposition);
                                            } catch (Exception e) {
                                                firstposition = td.lastIndexOf("\">") + 2;
                                                lastposition = td.indexOf("</a>", firstposition);

                                                if (lastposition < firstposition) {
                                                    lastposition = td.indexOf("</A>", firstposition);
                                                }

                                                try {
                                                    Text = td.substring(firstposition, lastposition);
                                                } catch (Exception ex) {
                                                    try {
                                                        Text = td.substring(firstposition);
                                                    } catch (Exception exx) {
                                                        Text = "";
                                                    }
                                                }

                                            }

                                        } else if (td.contains("\">")) {
                                            // Cells with a quoted attribute but no title take text
                                            // after `">`, ending at a closing anchor or at the
                                            // cell's end.
                                            int firstposition = td.indexOf("\">") + 2;
                                            int lastposition = td.indexOf("</a>", firstposition);

                                            if (lastposition < firstposition) {
                                                lastposition = td.indexOf("</A>", firstposition);
                                            }

                                            // plain text after a quoted attribute has no closing tag
                                            if (lastposition < firstposition) {
                                                lastposition = td.length();
                                            }

                                            Text = td.substring(firstposition, lastposition);
                                        } else {
                                            // Cells without a quoted attribute are taken whole,
                                            // including any leftover attribute text.
                                            Text = td;
                                        }

                                        // Drops everything up to the first '>': a cell read as
                                        // `class=x>Text` becomes "Text".
                                        if (Text.contains(">")) {
                                            Text = Text.substring(Text.indexOf(">") + 1);
                                        }

                                        TextView tvtitel = new TextView(mContext);

                                        tvtitel.setText(Text.trim());
                                        TextViewCompat.setTextAppearance(tvtitel, android.R.style.TextAppearance_Medium);

                                        tvtitel.setPadding(5, 5, 5, 5);
                                        // Body cells use the light grey background against the
                                        // header's dark grey.
                                        tvtitel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.detailligthgrey));

                                        tableRow.addView(tvtitel);
                                        i++;

                                    }
                                    chart.addView(tableRow);
                                    z++;
                                }

                            }
                        });
                    }

                    // The result is never read; onPostExecute only toggles visibility.
                    return null;

                } catch (Exception e) {
                    // Failures are printed and the method returns normally, so onPostExecute still
                    // hides the loader and shows the content.
                    e.printStackTrace();
                }

                return null;
            }

            // Runs on the UI thread after doInBackground, hiding the loading frame and revealing
            // the content.
            @Override
            protected void onPostExecute(String s) {
                // is completely done
                view.findViewById(R.id.frameLayout).setVisibility(View.GONE);
                view.findViewById(R.id.content).setVisibility(View.VISIBLE);


            }


            // Cancellation leaves the loading frame and hidden content as they are.
            @Override
            protected void onCancelled(String s) {

            }


        };

        // Perform the doInBackground method, passing in our url
        try {
            // The thread pool lets this download run alongside other AsyncTasks; if the call
            // throws, execute starts it on the default executor.
            detail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,

                    path, "file", "no");
        } catch (Exception e) {
            detail.execute(path, "file", "no");
        }
    }

    /*
		Animation resizes a View from its current Height to a new one and with its current
		width to a new one
	 */

    public static class ResizeAnimation extends Animation {
        /**
         * Constructor takes target values before start values, so callers must pass them in that
         * order.
         */
        final int targetHeight;
        final int targetWidth;
        View view;
        int startHeight;
        int startWidth;

        /**
         * Only stores values; sizes are applied per frame in applyTransformation.
         */
        public ResizeAnimation(View view, int targetHeight, int startHeight, int targetWidth, int startWidth) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;

            this.targetWidth = targetWidth;
            this.startWidth = startWidth;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation: from 1540 toward 100, interpolatedTime 0.25 gives 1540 - 1440
            // * 0.25 = 1180.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;

            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
            view.getLayoutParams().width = newWidth;


            // The layout params are edited in place, so requestLayout is needed for the new size
            // to be measured and drawn.
            view.requestLayout();
        }

        /**
         * Delegates unchanged; the sizes come from the constructor, not from these measured
         * values.
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the framework this animation changes the view's bounds.
            return true;
        }
    }
}
