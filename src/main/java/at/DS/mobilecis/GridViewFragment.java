/*
 * Builds the timetable grid page for one week shown inside a ViewPager. The week arrives as a
 * Parceler-wrapped argument. onCreateView returns the inflated layout at once behind a visible
 * progress bar and curtain, and a background thread looks up views and queues the rest onto the UI
 * thread. The queued work attaches the scrollable content, sets the week number, registers a
 * layout listener that builds the grid once its width is known, registers a scroll listener that
 * keeps every page at the same vertical offset through the adapter, restores the saved offset and
 * hides the curtain. The fields set on that thread are read later by the click handlers,
 * getRoomColors and onDestroyView.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * The hosting activity must be MainActivity, and the pager's adapter must be an Adapter_GridView,
 * because both are cast without a check, both here and in the listeners.
 */
public class GridViewFragment extends Fragment {
    //Context
    Context mContext;

    //Laden
    ViewPager viewPager;

    //Die Woche
    Week week;

    //Für die Zeitlinie => Scroll
    ScrollView kalender_scroll;
    /**
     * Container inside the scroll content that receives the lesson cards and today's time line. It
     * stays null until the background thread assigns it, which is why getRoomColors tests it.
     */
    RelativeLayout kalender_content;
    /**
     * Kept in a field so that onDestroyView can remove the exact instance that was registered.
     */
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist even though it does nothing.
     */
    public GridViewFragment () {
    }

    /**
     * Returns a new fragment and leaves this one unchanged. The arguments bundle is the only way
     * onCreateView gets its week, so a fragment made without this call has null arguments and
     * fails on its first line.
     */
    public GridViewFragment newInstance(Week week) {

        GridViewFragment gridViewFragment = new GridViewFragment();

        Bundle bundle = new Bundle();
        // The key "week" must match the key that onCreateView unwraps, and Week must be a
        // Parceler-supported type for wrap and unwrap to work.
        bundle.putParcelable("week", Parcels.wrap(week));
        gridViewFragment.setArguments(bundle);

        return gridViewFragment;
    }

    /**
     * Returns rootView before any grid content exists. Everything else is filled in
     * asynchronously, and the curtain covers the page until the last queued runnable hides it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        //Erhalte Week
        week = Parcels.unwrap(getArguments().getParcelable("week"));

        //Der RootView
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.kalender_2_grid_n2, container, false);

        //ProgressBar
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.ProgressBar01);
        final View curtain = rootView.findViewById(R.id.curtain);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The curtain is shown together with the progress bar so the half-built grid is not
        // visible.
        curtain.setVisibility(View.VISIBLE);

        // Views are looked up and built here, off the UI thread. Each change to a view that is
        // already shown goes through runOnUiThread or through the layout callback, both of which
        // run on the UI thread.
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                // Background priority keeps this setup thread from competing with the UI thread
                // for CPU time.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                //Innenliegende Fragment in der Gridview (immer eine Woche belegt)
                RelativeLayout kalender = (RelativeLayout) rootView.findViewById(R.id.Kalender);

                //Scrollview
                kalender_scroll = (ScrollView) kalender.findViewById(R.id.kalender_scroll);
                //Erhalte den ViewPager
                MainActivity main = (MainActivity) getActivity();
                // The ViewPager is found through the activity's content frame and not through
                // container. The scroll listener and the restore step need it to reach the adapter
                // and the sibling pages.
                RelativeLayout viewPager_Container = main.getcontent_frame();
                viewPager = (ViewPager) viewPager_Container.findViewById(R.id.viewPager);

                //Erhalte den Context
                mContext = getContext();

                //Liegende Scroll in der Timeline
                final View scrollcontent = new Kalender_2_scroll(mContext);
                // findViewById on scrollcontent works before it is attached, because the search
                // stays inside its own subtree. So kalender_content can be read below while the
                // addView is still queued. runOnUiThread, not View.post: below Android 7 a view not
                // yet attached keeps what this thread posts in this thread's queue, never run.
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attaches the scroll content under kalender_scroll. This runs later than
                        // the findViewById on scrollcontent further down, but that lookup does not
                        // depend on the attachment.
                        kalender_scroll.addView(scrollcontent);
                    }
                });

                //Erhalte Layout Element
                kalender_content = (RelativeLayout) scrollcontent.findViewById(R.id.kalender_content);

                //Setze die Kalenderwoche
                final TextView KW = (TextView) rootView.findViewById(R.id.KW_1);
                // GregorianCalendar uses the default locale's first day of week and minimal days,
                // so WEEK_OF_YEAR follows that locale's numbering. cal is captured by the runnable
                // and must not be changed after this point.
                Calendar cal = new GregorianCalendar();
                cal.setTime(week.getFirstDay());
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KW.setText(String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));
                    }
                });

                //ViewTreeObserver für das Observen der Größe von kalender
                final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            // This can run on several layout passes. The listener is removed, and
                            // the grid built, only once kalender has a nonzero width, because the
                            // column width depends on that width.
                            @Override
                            public void onGlobalLayout() {

                                //Listener entfernen, sobald die Breite bekannt ist
                                if(kalender.getWidth() != 0) {
                                    //Ab API 16 neue removeOnGlobalLayoutListener Methode
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // Once the views are attached, rootView and kalender
                                        // report the window's shared observer, so removing through
                                        // rootView reaches the listener added on kalender.
                                        // Removing it first makes the grid build run only once.
                                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                } else {
                                    // With no width yet, the column width would come out wrong.
                                    // Returning here leaves the listener registered, so the next
                                    // layout pass tries again.
                                    return;
                                }

                                //Erechne breite der einzelnen Spalten
                                int breite_spalte = (kalender.getWidth() - utilities.dpToPx(6) - utilities.dpToPx(50)) / 7;

                                //Verlängere Zeitleiste
                                View view = scrollcontent.findViewById(mContext.getResources().getIdentifier("seperator_v_" + 0, "id", mContext.getPackageName()));
                                // seperator_v_0 is resolved by name at runtime. getIdentifier
                                // returns 0 for an unknown name, so the layouts must define this
                                // id and every other name assembled below.
                                RelativeLayout.LayoutParams params_timeline = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                // kalender_content has been laid out by now, so its height is
                                // final. Stretching the separator to that height makes the
                                // timeline run the whole scrolled length.
                                params_timeline.height = kalender_content.getHeight();
                                view.setLayoutParams(params_timeline);

                                //Setzen die Position und Length der vertikalen seperators
                                for (int i = 1; i <= 6; i++) {
                                    // seperator_v_1 to seperator_v_6 in the scroll content each
                                    // get the full content height and a left margin of one column
                                    // width.
                                    View view_sep_v = scrollcontent.findViewById(mContext.getResources().getIdentifier("seperator_v_" + i, "id", mContext.getPackageName()));
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_sep_v.getLayoutParams();
                                    params.height = kalender_content.getHeight();
                                    params.setMargins(breite_spalte, 0, 0, 0);
                                    view_sep_v.setLayoutParams(params);

                                    // The name built here is seperator_v_01 to seperator_v_06,
                                    // looked up in rootView. These are the header counterparts of
                                    // the scroll separators and receive the same left margin but
                                    // no height change.
                                    View view_sep_v_scroll = rootView.findViewById(mContext.getResources().getIdentifier("seperator_v_" + "0" + i, "id", mContext.getPackageName()));
                                    RelativeLayout.LayoutParams params_scroll = (RelativeLayout.LayoutParams) view_sep_v_scroll.getLayoutParams();
                                    params_scroll.setMargins(breite_spalte,0,0,0);
                                    view_sep_v_scroll.setLayoutParams(params_scroll);
                                }


                                //Beschreibe die Stunden
                                for (int i = 0; i <= 16; i++) {
                                    // Writes 17 hour labels, textView_time_1 through
                                    // textView_time_17, each with the text utilities.StundeAnfang
                                    // returns for the same number 1 to 17.
                                    TextView tv = (TextView) scrollcontent.findViewById(mContext.getResources().getIdentifier("textView_time_" + (i + 1), "id", mContext.getPackageName()));
                                    tv.setText(utilities.StundeAnfang(i + 1));
                                }

                                //Setze breite der einzelnen Spalten
                                for (int spalten_i = 0; spalten_i <= 6; spalten_i++) {
                                    // The switch covers every value 0 to 6 that the loop produces,
                                    // so the empty default is always replaced.
                                    String tag = "";

                                    // The tag is the id prefix for a column. The suffixes "_EE"
                                    // and "_d.M" appended later reach that column's weekday and
                                    // date text views.
                                    switch (spalten_i) {
                                        case 0: tag = "Montag_0"; break;
                                        case 1: tag = "Dienstag_0"; break;
                                        case 2: tag = "Mittwoch_0"; break;
                                        case 3: tag = "Donnerstag_0"; break;
                                        case 4: tag = "Freitag_0"; break;
                                        case 5: tag = "Samstag_0"; break;
                                        case 6: tag = "Sonntag_0"; break;
                                    }

                                    // A final copy is needed because the column's click listener
                                    // captures the tag.
                                    final String fTag = tag;

                                    //Setzen die breite der Element
                                    int id_spalte = mContext.getResources().getIdentifier(tag, "id", mContext.getPackageName());
                                    LinearLayout ll = (LinearLayout) rootView.findViewById(id_spalte);
                                    RelativeLayout.LayoutParams RP = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                                    // Every column gets the computed width.
                                    RP.width = breite_spalte;

                                    //Letzte Spalte hat keinen vertikalen Trennstrich
                                    if (spalten_i != 6) {
                                        // Columns 0 to 5 get a negative right margin of one column
                                        // width and a bottom margin of dpToPx(50). Column 6 keeps
                                        // the margins from its layout.
                                        RP.setMargins(0,0,-breite_spalte,utilities.dpToPx(50));
                                    }

                                    ll.setLayoutParams(RP);

                                    //Setzt OnClickListener für die neue Zeile

                                    ll.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            //Für schließen
                                            MainActivity mContext = (MainActivity)GridViewFragment.this.mContext;
                                            // The local mContext shadows the field and casts it to
                                            // MainActivity. lasttouched stores the tapped column
                                            // view on the activity.
                                            mContext.lasttouched = v;

                                            //Die aktuelle CardView
                                            CardView card_view = (CardView) v.getRootView().findViewById(R.id.card_view_detail);

                                            //Für die Suche des Tags (8 = nicht gefunden)
                                            int wochentag = 8;
                                            // "d.M" has no leading zeros, so 5 March becomes
                                            // "5.3". The column header is written with the same
                                            // pattern, which makes the string comparison below
                                            // line up.
                                            SimpleDateFormat sdf = new SimpleDateFormat("d.M");
                                            String date = "";
                                            // Index 8 can only mean "not found" while the week has
                                            // fewer than 8 days, since a match stores its loop
                                            // index.
                                            int size = week.getDays().size();

                                            //Finde das passende Datum
                                            for(int i = 0; i < size; i++){
                                                //Erhalte den Tag im Format d.M
                                                date = sdf.format(week.getDays().get(i).getTitle());

                                                //Variablen
                                                int idTVDate = GridViewFragment.this.mContext.getResources().getIdentifier(fTag + "_d.M", "id", GridViewFragment.this.mContext.getPackageName());
                                                // idTVDate and tv depend on fTag, not on i, so every
                                                // iteration compares against the same column header
                                                // text.
                                                TextView tv = (TextView)rootView.findViewById(idTVDate);

                                                //Wenn es das richtige Datum war
                                                if(date.equals((String) tv.getText())){
                                                    // For example, if the Mittwoch_0 header shows "24.1"
                                                    // and day 2's title formats to "24.1", then
                                                    // wochentag becomes 2 and the loop stops.
                                                    wochentag = i;
                                                    break;
                                                }
                                            }

                                            //Nur wenn ein Tag gefunden wurde, wird er in den Detailview übergeben
                                            if(wochentag != 8) {
                                                //Passe das Datum an
                                                ((TextView) card_view.findViewById(R.id.textView_Date)).setText(week.getDays().get(wochentag).getTitleText());

                                                //Erhalte Anzahl der Lehrveranstalltung, die an diesen Tag stattfindet
                                                int anz = week.getDays().get(wochentag).getArrayChildren().size();

                                                //Für den StrechOverAllLinearLayout und Details
                                                for (int i = 0; i < anz; i++) {
                                                    // Each lesson of the matched day gets its own
                                                    // inflated details view, appended to the card's
                                                    // details container. It is passed to
                                                    // DetailAnimation.Detail with its index i, the
                                                    // lesson's field 7 and the start and end parts of
                                                    // field 4.
                                                    LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                    View details = li.inflate(R.layout.details, null);
                                                    ((LinearLayout) card_view.findViewById(R.id.details)).addView(details);

                                                    //Splitte die Stunde auf
                                                    String stunde = week.getDays().get(wochentag).getArrayChildren().get(i).get(4);
                                                    // split("-") turns "3-5" into ["3", "5"], which
                                                    // gives start "3" and end "5". A single value such
                                                    // as "4" yields one element, so start and end are
                                                    // both "4".
                                                    String[] RealStunde = stunde.split("-");

                                                    //Detail
                                                    DetailAnimation.Detail(mContext, week.getDays().get(wochentag).getArrayChildren().get(i).get(7), card_view, details, i, RealStunde[0], RealStunde[RealStunde.length - 1]);
                                                }

                                                //Set ScrollViewListener
                                                LinearLayout ll = (LinearLayout) card_view.findViewById(R.id.details);
                                                ((ObservableScrollView) ((RelativeLayout) ll.getChildAt(0)).getChildAt(1)).setScrollViewListener(new MyScrollViewListener());
                                                // Child 0 is handled before the loop and children 1
                                                // onward inside it, so every child gets its own
                                                // MyScrollViewListener. Each child must be a
                                                // RelativeLayout whose second child is an
                                                // ObservableScrollView, or the casts throw.
                                                int CHildCount = ll.getChildCount();
                                                for (int i = 1; i < CHildCount; i++) {
                                                    ((ObservableScrollView) ((RelativeLayout) ll.getChildAt(i)).getChildAt(1)).setScrollViewListener(new MyScrollViewListener());
                                                }

                                                //Starte die Animation
                                                DetailAnimation.startDetail(mContext, v, card_view);

                                                //SemiTransparent wird klickbar
                                                v.getRootView().findViewById(R.id.semitransparent).setOnClickListener(new View.OnClickListener() {
                                                    // The overlay's listener is replaced on every
                                                    // opening. Tapping it calls
                                                    // DetailAnimation.endDetail with the activity.
                                                    @Override
                                                    public void onClick(View v) {
                                                        //Ende die Animationen wo der CardView, semitransparent, details ihre Werte zurückbekommen
                                                        DetailAnimation.endDetail(mContext);
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    //Erhalte das Datum der Spalte
                                    Calendar calendar = Calendar.getInstance();
                                    // Column spalten_i shows firstDay plus spalten_i days, so
                                    // column 0 is the week's first day.
                                    calendar.setTime(week.getFirstDay());

                                    //Setze Datum
                                    calendar.add(Calendar.DATE, spalten_i);

                                    //Erhalte Tage wie Montag, Dienstag
                                    int idTVDay = mContext.getResources().getIdentifier(tag + "_EE", "id", mContext.getPackageName());
                                    // "EE" formats the short weekday name in the default locale.
                                    TextView tv_EE = (TextView) rootView.findViewById(idTVDay);

                                    //Erhalte Datum wie 24.1
                                    int idTVDate = mContext.getResources().getIdentifier(tag + "_d.M", "id", mContext.getPackageName());
                                    TextView tv_d_M = (TextView) rootView.findViewById(idTVDate);

                                    //Textes für dieses Textview Tage
                                    tv_EE.setText(new SimpleDateFormat("EE").format(calendar.getTime()));
                                    tv_d_M.setText(new SimpleDateFormat("d.M").format(calendar.getTime()));

                                    //Erhalte "jetzt-Tag" (für Einfärben gedacht)
                                    Calendar now = Calendar.getInstance();

                                    //Wenn der heutige Tag gleich ist mit "calendar" wird es gefärbt
                                    if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {

                                        //Einfärben der Tage Größe
                                        tv_EE.setTextColor(ContextCompat.getColor(mContext, R.color.accent_green));
                                        // A column whose date has the same year and day-of-year as
                                        // the current date is highlighted in accent_green, and
                                        // only that column gets the time line.
                                        tv_d_M.setTextColor(ContextCompat.getColor(mContext, R.color.accent_green));

                                        //Adde Blue_Current_Line
                                        View view_currentTime = new View(mContext);
                                        // The line is added before its parameters are read.
                                        // addView on a RelativeLayout gives a child without
                                        // parameters a default RelativeLayout.LayoutParams,
                                        // whereas before adding, getLayoutParams would return
                                        // null.
                                        kalender_content.addView(view_currentTime);
                                        view_currentTime.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_green));

                                        //Größen von current view Zeit line
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_currentTime.getLayoutParams();
                                        // The line is one dpToPx(1) high and one column wide, and
                                        // it is aligned left with this column's seperator_v_
                                        // separator.
                                        params.height = utilities.dpToPx(1); //Høyde
                                        params.width = breite_spalte; //Breite

                                        //Positionierung
                                        params.addRule(RelativeLayout.ALIGN_LEFT, mContext.getResources().getIdentifier("seperator_v_" + spalten_i, "id", mContext.getPackageName()));

                                        //Aktuelle Zeit als Stunde:Minute
                                        String timeCalendar = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
                                        // The minute is not zero-padded, so 9:05 becomes "9:5". A
                                        // result of 0 hides the line. Otherwise the top margin is
                                        // dpToPx((stunde − 1) × 51 + 25 + progress × 51) with the
                                        // product truncated; for example, stunde 3 with progress
                                        // 0.5 gives 102 + 25 + 25 = 152 before conversion.
                                        int stunde = utilities.getStunde(timeCalendar);

                                        //Wenn die aktuelle Zeit nicht in den Bereich der Zeitleiste gehört
                                        if (stunde == 0) {
                                            view_currentTime.setVisibility(View.GONE);
                                        } else {
                                            //Positionierung der Zeitlinie
                                            params.setMargins(utilities.dpToPx(1), (utilities.dpToPx((stunde - 1) * 51 + 25 + (int) (utilities.getProgressinHour(stunde, timeCalendar) * 51))), 0, 0);

                                            //Endgültige Adden
                                            view_currentTime.setLayoutParams(params);
                                        }
                                    }
                                }

                                //Get daten in  jedes Array (für Parent = Day)
                                int size = week.getDays().size();
                                // For each day of the week, one card is created per lesson in its
                                // child list.
                                for (int i = 0; i < size; i++) {
                                    //Erhalte Kind (Lehrveranstaltungen in List<Sting>)
                                    final Parent_n daa = week.getDays().get(i);
                                    int anz = daa.getArrayChildren().size();

                                    //Erhalte die Element_objects und speichern sie in Arrays
                                    //Füge die Automatisch gesetzte Objects in die View hinzu
                                    for (int j = 0; j < anz; j++) {
                                        // Inflated with container only for parameter generation.
                                        // When added later, kalender_content replaces parameters
                                        // of the wrong type with RelativeLayout.LayoutParams,
                                        // which the cast below relies on.
                                        final LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.card_kalender_2_n, container, false);
                                        // Lesson fields are positional. Index 0 is the lecture, 3
                                        // the room, 4 an hour range such as "3-5", 6 a colour hex
                                        // without '#', 7 is passed to the detail view, and 8
                                        // equals "yes" for sticky; a colour that fails to parse is
                                        // caught and leaves the layout's background. The list must
                                        // hold at least 9 entries.
                                        final List<String> lesson_details = daa.getArrayChildren().get(j);

                                        //Hinzufügen im UI-Thread
                                        kalender_content.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The layout callback already runs on the UI thread.
                                                // Posting defers adding each card until after the
                                                // current pass.
                                                kalender_content.addView(entry);
                                                //Textviews
                                                ((TextView) entry.findViewById(R.id.lecture)).setText(lesson_details.get(0));
                                                ((TextView) entry.findViewById(R.id.room)).setText(lesson_details.get(3));
                                                // The room text is coloured from the same room
                                                // string by the helper that the list view uses.
                                                Adaper_Card_List.setRoomcolor(mContext, (TextView) entry.findViewById(R.id.room), lesson_details.get(3));

                                                //Parameter
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) entry.getLayoutParams();

                                                //Erhalte die Spalte 0-6 (Montag bis Sonntag)
                                                int day_number = 0;
                                                // The lesson's column comes from its own date's
                                                // weekday rather than its list index. For example, a
                                                // Thursday date maps to 3, and Monday falls through
                                                // to the default of 0.
                                                Calendar calendar = new GregorianCalendar();
                                                calendar.setTime(daa.getTitle());
                                                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                                                    case Calendar.SUNDAY:
                                                        day_number = 6;
                                                        break;
                                                    case Calendar.TUESDAY:
                                                        day_number = 1;
                                                        break;
                                                    case Calendar.WEDNESDAY:
                                                        day_number = 2;
                                                        break;
                                                    case Calendar.THURSDAY:
                                                        day_number = 3;
                                                        break;
                                                    case Calendar.FRIDAY:
                                                        day_number = 4;
                                                        break;
                                                    case Calendar.SATURDAY:
                                                        day_number = 5;
                                                        break;
                                                    default:
                                                        day_number = 0;
                                                        break;
                                                }

                                                //Align der verschiedenen Tage
                                                params.addRule(RelativeLayout.ALIGN_LEFT, mContext.getResources().getIdentifier("seperator_v_" + day_number, "id", mContext.getPackageName()));
                                                // The card spans horizontally from seperator_v_<day>
                                                // to seperator_v_<day+1>, for example seperator_v_3
                                                // to seperator_v_4 for Thursday.
                                                params.addRule(RelativeLayout.ALIGN_RIGHT, mContext.getResources().getIdentifier("seperator_v_" + (day_number + 1), "id", mContext.getPackageName()));

                                                //Horizontale Positionen
                                                String stunde = lesson_details.get(4);
                                                String[] RealStunde = stunde.split("-");
                                                // Both parts of field 4 must be decimal integers, or
                                                // parseInt throws on the UI thread.
                                                int anfangsZeit = Integer.parseInt(RealStunde[0]);
                                                params.addRule(RelativeLayout.ALIGN_TOP, mContext.getResources().getIdentifier("seperator_h_" + anfangsZeit, "id", mContext.getPackageName()));
                                                int endZeit = Integer.parseInt(RealStunde[RealStunde.length - 1]);
                                                // The bottom edge aligns to the separator after the
                                                // end hour. For example, "3-5" spans seperator_h_3
                                                // to seperator_h_6, and "4" spans seperator_h_4 to
                                                // seperator_h_5.
                                                params.addRule(RelativeLayout.ALIGN_BOTTOM, mContext.getResources().getIdentifier("seperator_h_" + (endZeit + 1), "id", mContext.getPackageName()));

                                                //Einsetzen der Parameter
                                                entry.setLayoutParams(params);
                                            }
                                        });

                                        //Click View Color setzen
                                        try {
                                            (entry.findViewById(R.id.click_view)).setBackgroundColor(Color.parseColor("#" + lesson_details.get(6)));
                                        } catch (Exception e) {
                                            //Keine gültige Farbe vorhanden
                                            e.printStackTrace();
                                        }
                                        //Sticky
                                        if (lesson_details.get(8).equals("yes")) {
                                            // The sticky marker is shown only for the exact string
                                            // "yes" and otherwise keeps its layout visibility.
                                            entry.findViewById(R.id.Sticky).setVisibility(View.VISIBLE);
                                        }

                                        //Wichtig für die Detail
                                        final int finalJ = j;
                                        (entry.findViewById(R.id.click_view)).setOnClickListener(new View.OnClickListener() {
                                            // Unlike the column handler, this opens a single
                                            // details view for the one lesson captured by daa and
                                            // finalJ.
                                            @Override
                                            public void onClick(View v) {

                                                //Für schließen
                                                MainActivity mContext = (MainActivity)GridViewFragment.this.mContext;
                                                mContext.lasttouched = v;

                                                //Die aktuelle CardView
                                                CardView card_view = (CardView) v.getRootView().findViewById(R.id.card_view_detail);

                                                //Erhalte das Datum
                                                ((TextView) card_view.findViewById(R.id.textView_Date)).setText(daa.getTitleText());

                                                //Detail erzeugen
                                                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                // Inflated with a null root, so the view gets its
                                                // parameters from the details container when
                                                // ll.addView runs.
                                                View vi = li.inflate(R.layout.details, null);
                                                LinearLayout ll = (LinearLayout) card_view.findViewById(R.id.details);
                                                ll.addView(vi);

                                                //Splitte die Stunde auf
                                                String stunde = daa.getArrayChildren().get(finalJ).get(4);
                                                String[] RealStunde = stunde.split("-");

                                                //Detail
                                                DetailAnimation.Detail(mContext, daa.getArrayChildren().get(finalJ).get(7), card_view, vi, 0, RealStunde[0], RealStunde[RealStunde.length - 1]);

                                                //Set ScrollViewListener
                                                ((ObservableScrollView) ((RelativeLayout) ll.getChildAt(0)).getChildAt(1)).setScrollViewListener(new MyScrollViewListener());
                                                // The single details view is passed index 0 above.
                                                // The listener loop still walks every child
                                                // currently in the container, with the same layout
                                                // requirements as in the column handler.
                                                int CHildCount = ll.getChildCount();
                                                for (int i = 1; i < CHildCount; i++) {
                                                    ((ObservableScrollView) ((RelativeLayout) ll.getChildAt(i)).getChildAt(1)).setScrollViewListener(new MyScrollViewListener());
                                                }

                                                //Starte die Animation
                                                DetailAnimation.startDetail(mContext, v, card_view);

                                                //SemiTransparent wird klickbar
                                                v.getRootView().findViewById(R.id.semitransparent).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        //Ende die Animationen wo der CardView, semitransparent, details ihre Werte zurückbekommen
                                                        DetailAnimation.endDetail(mContext);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                        };
                // The observer's listeners are added on the UI thread, which dispatches to them.
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kalender.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    }
                });


                // The listener is registered on kalender_scroll's observer, so it can fire for
                // scroll changes anywhere that observer reports. The post defers reading the
                // offset until the scroll has been applied.
                onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Only the page whose first day matches the pager's current week saves and
                        // spreads its offset. Scrolling the other pages fires their listeners as
                        // well, and this check keeps them from broadcasting in turn.
                        kalender_scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                //Wenn viewPager != null ist
                                if (viewPager != null && viewPager.getAdapter() != null) {


                                    //Erhalte die Woche die aktuell angezeigt wird
                                    Week currentWeek = ((Adapter_GridView) viewPager.getAdapter()).getweek(viewPager.getCurrentItem());

                                    //Der Start der Woche muss der gleich sein wie der in currentWeek
                                    if (currentWeek.getFirstDay().equals(week.getFirstDay())) {

                                        //Erhalte die Y_Position in die Scrollview
                                        int Scroll = kalender_scroll.getScrollY();

                                        //Die Aktuelle Position speichern
                                        ((Adapter_GridView) viewPager.getAdapter()).setScroll(Scroll);

                                        //Wenn ViewPager != den gerade gesrollten View sein
                                        int lenght = viewPager.getChildCount();
                                        // Pager children are page roots. Every page whose
                                        // kalender_scroll is not this one is scrolled to the same
                                        // Y offset, which has also been stored in the adapter for
                                        // pages created later.
                                        for (int i = 0; i < lenght; i++) {

                                            //Wenn der Scroll != dem View sein
                                            if(!kalender_scroll.equals(viewPager.getChildAt(i).findViewById(R.id.kalender_scroll))) {
                                                //Erhalte die ScrollView
                                                View scrollView = viewPager.getChildAt(i).findViewById(R.id.kalender_scroll);
                                                //Setzt Scrollposition
                                                scrollView.scrollTo(0, Scroll);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                };

                //Setzt Listener
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registered on the UI thread. The same field instance is removed in
                        // onDestroyView.
                        kalender_scroll.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    }
                });

                //Loadmode wenn der gespeicherte Scroll != 0 ist
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A newly built page opens at the offset last stored in the adapter, so it
                        // matches its neighbours. Kalender_2_scroll.resize is then called on
                        // kalender_scroll.
                        if(viewPager.getAdapter() != null) {

                            //Scrollt auf die gespeicherte Position
                            kalender_scroll.scrollTo(0, ((Adapter_GridView)viewPager.getAdapter()).getScroll());

                            //Neuschreibung der Größen (Höhe) in kalender_scroll
                            Kalender_2_scroll.resize(kalender_scroll, mContext);
                        }
                    }
                });

                //ProgressBar
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runnables posted from this thread run in order, so the curtain lifts
                        // after the restore step. The grid itself is still built in whichever
                        // layout pass first sees a nonzero width.
                        progressBar.setVisibility(View.GONE);
                        curtain.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The thread is not joined or kept. onCreateView returns while it is still running.
        mThread.start();

        return rootView;
    }

    /**
     * Colours the room of each lesson card already shown by its room's state, as the list does.
     */
    void getRoomColors() {
        // The null test sits in the loop condition, so a view whose background thread has not yet
        // assigned kalender_content does nothing.
        for (int i = 0; kalender_content != null && i < kalender_content.getChildCount(); i++) {
            // The time line is a plain View and contains no room id, so findViewById returns null
            // for it and it is skipped.
            TextView room = (TextView) kalender_content.getChildAt(i).findViewById(R.id.room);
            // The room's current text, written from lesson field 3, is passed again as the key for
            // its colour.
            if (room != null) Adaper_Card_List.setRoomcolor(mContext, room, room.getText().toString());
        }
    }

    /**
     * Both fields are assigned on the background thread. The null check covers a view destroyed
     * before that thread reached them. The view is still attached here, so its observer is the
     * window's, where the listener is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Nehme ViewTreeObserver
        if(onScrollChangedListener != null && kalender_scroll != null) {
            // Removes the listener stored in the field, which is the same instance that was added
            // to kalender_scroll's observer.
            kalender_scroll.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
    }
}
