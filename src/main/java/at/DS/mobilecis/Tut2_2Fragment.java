/*
 * Shows a tutorial screen with a sample weekly timetable. It has sixteen period rows labelled with
 * fixed start and end times, and eighteen example entries, three per day column from Montag_ to
 * Samstag_, each coloured by its slot. Two description texts share one spot and cross-fade, and x,
 * seeded from the arguments, records which one is visible. Back from the first text returns to
 * Tut1Fragment and forward from the second moves on to Tut2Fragment; the other two taps only fade
 * between the texts and flip x. Each navigation stores a progress flag through MainActivity.editor
 * and replaces both the content and head frames.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class Tut2_2Fragment extends Fragment {

    /**
     * Bundle key under which the info list is stored and read when this screen builds arguments
     * for the next fragments.
     */
    public static final String ARG_infos = "";
    /**
     * Host activity. Besides the cast, its resources and package name are used to resolve view ids
     * by name, so the fragment must be attached to MainActivity.
     */
    private MainActivity main;
    /**
     * 0 shows the first description and 1 the second; other values leave both at layout opacity
     * and make the buttons do nothing. The arguments must carry a list whose first entry parses as
     * an int, or view creation throws.
     */
    private int x;

    //
    //zum anzeigen der tutorial fenster
    //

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The instance is kept across configuration changes, but the view, the timetable entries
        // and x are all rebuilt each time onCreateView runs.
        setRetainInstance(true);
        main = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.tut_new_2_2, container, false);

        //Zeiten einfuegen
        //
        for (int i = 1; i <= 16; i++) {
            // Row labels are found by name, Zeit_1 through Zeit_16, via getIdentifier, so the
            // layout must declare all sixteen ids.
            String Name = "Zeit_" + i;
            int resID = main.getResources().getIdentifier(Name, "id", main.getPackageName());
            final TextView Anfang = (TextView) view.findViewById(resID);
            // StundeAnfang and StundeEnde take the period number as a string; for i = 3 the label
            // reads "09:40 - 10:25".
            String neuZeit = StundeAnfang("" + i) + " - " + StundeEnde("" + i);
            Anfang.setText(neuZeit);
        }
        // i walks the six day columns and y the slots 3 to 5, which gives 18 cells such as
        // Montag_3 or Samstag_5.
        for (int i = 1; i < 7; i++) {
            for (int y = 3; y < 6; y++) {
                // Name starts as null, but every i from 1 to 6 hits a case, so the lookup always
                // gets a day-prefixed id name.
                String Name = null;
                switch (i) {
                    case 1:
                        Name = "Montag_" + y;
                        break;
                    case 2:
                        Name = "Dienstag_" + y;
                        break;
                    case 3:
                        Name = "Mittwoch_" + y;
                        break;
                    case 4:
                        Name = "Donnerstag_" + y;
                        break;
                    case 5:
                        Name = "Freitag_" + y;
                        break;
                    case 6:
                        Name = "Samstag_" + y;
                        break;
                }
                int resID = main.getResources().getIdentifier(Name, "id", main.getPackageName());
                FrameLayout layout = (FrameLayout) view.findViewById(resID);
                // A fresh entry view is inflated for each cell and added to that cell's
                // FrameLayout. Each run of onCreateView inflates a new screen layout, so entries
                // never pile up across runs.
                final View listItem = inflater.inflate(R.layout.kalender_2_entry, null);
                final TextView Fach = (TextView) listItem.findViewById(R.id.Fach);
                final TextView Raum = (TextView) listItem.findViewById(R.id.Raum);
                // Every entry gets the same fixed tutorial texts and a dark grey subject
                // background; only the room background varies.
                Fach.setText(getString(R.string.tut_new_Fach));
                Raum.setText(getString(R.string.tut_new_Raum));
                Fach.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.detaildarkgrey));
                // Slot colour: y = 3 is green, y = 4 orange and y = 5 red, so each day column
                // shows all three colours once.
                if (y == 3) {
                    Raum.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green));
                } else if (y == 4) {
                    Raum.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
                } else {
                    Raum.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
                }
                layout.addView(listItem);

            }
        }
        //
        //welche Beschreibung angezeigt wird
        //
        x = Integer.parseInt((getArguments().getStringArrayList(ARG_infos)).get(0));
        //
        //description
        //
        final TextView Description = ((TextView) view.findViewById(R.id.textView));
        final TextView Description2 = ((TextView) view.findViewById(R.id.textView2));
        //
        //Text der Description
        //
        Description.setText(getString(R.string.tut_new_2_3));
        // Both texts are set now; only their opacity decides which one the user sees.
        Description2.setText(getString(R.string.tut_new_2_4));
        //
        //Ursprungszustand
        //
        if(x == 0) {
            // Same zero-length AlphaAnimation fallback as in Tut2Fragment, used when setAlpha
            // throws or the platform lacks it.
            try {
                Description.setAlpha(1f);
                Description2.setAlpha(0f);
            } catch (Exception | NoSuchMethodError e) {
                AlphaAnimation generic = new AlphaAnimation(1f, 1f);
                generic.setDuration(0);
                generic.setFillAfter(true);
                Description.startAnimation(generic);
                AlphaAnimation generic2 = new AlphaAnimation(0f, 0f);
                generic2.setDuration(0);
                generic2.setFillAfter(true);
                Description2.startAnimation(generic2);
            }
        }
        else if(x == 1){
            try {
                Description.setAlpha(0f);
                Description2.setAlpha(1f);
            } catch (Exception | NoSuchMethodError e) {
                AlphaAnimation generic = new AlphaAnimation(0f, 0f);
                generic.setDuration(0);
                generic.setFillAfter(true);
                Description.startAnimation(generic);
                AlphaAnimation generic2 = new AlphaAnimation(1f, 1f);
                generic2.setDuration(0);
                generic2.setFillAfter(true);
                Description2.startAnimation(generic2);
            }
        }
        //
        //buttons definieren
        //
        final Button button_back = (Button) view.findViewById(R.id.button);
        final Button button_go = (Button) view.findViewById(R.id.button2);

        //
        //Text der Buttons setzen
        //
        button_back.setText(getString(R.string.back_tut));
        button_go.setText(getString(R.string.go_tut));

        //
        //zurueck Button
        //
        button_back.setOnClickListener(new View.OnClickListener() {
           // Back handler: on the first text it returns to the first tutorial screen, and on the
           // second it only fades back to the first text.
           public void onClick(View v) {
               if(x == 0) {
                   // Stores "1" under "tutorial_new1" and commits it before opening Tut1Fragment
                   // with Tut1_Head_Fragment.
                   MainActivity.editor.putString("tutorial_new1", "1");
                   MainActivity.editor.commit();
                   Fragment mFragment = new Tut1Fragment();
                   Fragment mFragment2 = new Tut1_Head_Fragment();
                   Bundle data = new Bundle();
                   Bundle data2 = new Bundle();
                   //infos hier einfuellen
                   ArrayList<String> infos = new ArrayList<String>(0);
                   // The list handed to the first tutorial screen is empty.
                   data.putStringArrayList(ARG_infos, infos);
                   data2.putStringArrayList(ARG_infos, infos);
                   mFragment.setArguments(data);
                   mFragment2.setArguments(data2);
                   // Two transactions, each with fade animations, replace the content and head
                   // frames. commitAllowingStateLoss lets them commit even after the activity has
                   // saved its state.
                   FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                   FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
                   fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                   fragmentTransaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                   fragmentTransaction.replace(R.id.content_frame, mFragment, "first").commitAllowingStateLoss();
                   fragmentTransaction2.replace(R.id.head_frame, mFragment2, "first_head").commitAllowingStateLoss();
               }
               else if(x == 1){
                   // The second text fades out while the first fades in, both over 500 ms and
                   // started together.
                   ObjectAnimator fadeOut = ObjectAnimator.ofFloat(Description2, "alpha",  1f, 0f).setDuration(500);
                   ObjectAnimator fadeIn = ObjectAnimator.ofFloat(Description, "alpha",  0f, 1f).setDuration(500);
                   AnimatorSet animSetXY = new AnimatorSet();
                   animSetXY.play(fadeOut).with(fadeIn);
                   animSetXY.start();
                   // x changes as the fade starts, so a tap during the animation already acts on
                   // the new state.
                   x = 0;
               }
           }
        });

        //
        //weiter button
        //
        button_go.setOnClickListener(new View.OnClickListener() {
            // Forward handler: from the first text it cross-fades to the second, and from the
            // second it moves on to Tut2Fragment.
            public void onClick(View v) {
            if(x == 0) {
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(Description, "alpha",  1f, 0f).setDuration(500);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(Description2, "alpha",  0f, 1f).setDuration(500);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.play(fadeOut).with(fadeIn);
                animSetXY.start();
                x = 1;
            }
            else if(x == 1){
                // Stores "0" under "tutorial_new2_2" and commits it before opening Tut2Fragment
                // with Tut2_Head_Fragment.
                MainActivity.editor.putString("tutorial_new2_2", "0");
                MainActivity.editor.commit();
                Fragment mFragment = new Tut2Fragment();
                Fragment mFragment2 = new Tut2_Head_Fragment();
                    Bundle data = new Bundle();
                    Bundle data2 = new Bundle();
                    //infos hier einfuellen
                    ArrayList<String> infos = new ArrayList<String>(0);
                    // "0" makes Tut2Fragment open on its first description.
                    infos.add("0");
                    data.putStringArrayList(ARG_infos, infos);
                    data2.putStringArrayList(ARG_infos, infos);
                    mFragment.setArguments(data);
                    mFragment2.setArguments(data2);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    fragmentTransaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    fragmentTransaction.replace(R.id.content_frame, mFragment, "first").commitAllowingStateLoss();
                    fragmentTransaction2.replace(R.id.head_frame, mFragment2, "first_head").commitAllowingStateLoss();
                   }
            }
       });

        return view;
    }

    /**
     * Maps a period number, given as a decimal string, to its start time: "1" gives "08:00" and
     * "9" gives "14:30". Numbers outside 1 to 16 return an empty string, and a non-numeric string
     * makes parseInt throw NumberFormatException.
     */
    String StundeAnfang(String NR){
        switch (Integer.parseInt(NR)){
            case 1:
                return "08:00";
            case 2:
                return "08:45";
            case 3:
                return "09:40";
            case 4:
                return "10:25";
            case 5:
                return "11:20";
            case 6:
                return "12:05";
            case 7:
                return "12:50";
            case 8:
                return "13:35";
            case 9:
                return "14:30";
            case 10:
                return "15:15";
            case 11:
                return "16:10";
            case 12:
                return "16:55";
            case 13:
                return "17:50";
            case 14:
                return "18:35";
            case 15:
                return "19:30";
            case 16:
                return "20:15";
        }
        return "";
    }

    /**
     * Uses the same period numbering as StundeAnfang but returns the end time. Each of the 16
     * periods lasts 45 minutes; for example "9" starts at "14:30" and ends at "15:15".
     * Out-of-range numbers give an empty string.
     */
    String StundeEnde(String NR){
        switch (Integer.parseInt(NR)){
            case 1:
                return "08:45";
            case 2:
                return "09:30";
            case 3:
                return "10:25";
            case 4:
                return "11:10";
            case 5:
                return "12:05";
            case 6:
                return "12:50";
            case 7:
                return "13:35";
            case 8:
                return "14:20";
            case 9:
                return "15:15";
            case 10:
                return "16:00";
            case 11:
                return "16:55";
            case 12:
                return "17:40";
            case 13:
                return "18:35";
            case 14:
                return "19:20";
            case 15:
                return "20:15";
            case 16:
                return "21:00";
        }
        return "";
    }
}
