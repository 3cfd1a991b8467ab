/*
 * Shows the second tutorial screen: a sample lesson card filled with the current date and time,
 * plus two explanatory texts that share one spot and cross-fade. The field x is seeded from the
 * fragment arguments and records which text is visible (0 first, 1 second), and it drives both
 * button handlers. Going back from the first text or forward from the second records a progress
 * flag through MainActivity.editor and replaces both the content frame and the head frame with the
 * neighbouring tutorial pair. The other two taps only fade between the texts and flip x.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("ConstantConditions")
public class Tut2Fragment extends Fragment {

    /**
     * Bundle key under which the single-entry info list is stored and read; the handlers use it
     * when building the arguments for the next pair of fragments.
     */
    public static final String ARG_infos = "";
    /**
     * Host activity, cast from getActivity(), so this fragment must be attached to MainActivity or
     * the cast throws.
     */
    private MainActivity main;
    /**
     * Index of the visible description: 0 is the first text and 1 the second. Any other value
     * leaves both texts at their layout opacity and makes both buttons do nothing.
     */
    private int x;

    //
    //zum anzeigen der tutorial fenster
    //

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The instance survives configuration changes, but onCreateView runs again and resets x
        // from the arguments. A rebuilt view therefore shows the description the arguments name,
        // not the one last toggled. The arguments must hold a list under ARG_infos whose first
        // entry parses as an int; missing arguments or an empty list throw here.
        setRetainInstance(true);
        main = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.tut_new_2, container, false);
        //
        //welche Beschreibung angezeigt wird
        //
        x = Integer.parseInt((getArguments().getStringArrayList(ARG_infos)).get(0));
        //
        //TextViews definieren
        //
        final TextView updatedTextView = (TextView) view.findViewById(R.id.list_item_text_view);
        final TextView Zeit = (TextView) view.findViewById(R.id.Zeit);
        final TextView Fach = (TextView) view.findViewById(R.id.Fach);
        final TextView Raum = (TextView) view.findViewById(R.id.Raum);
        final TextView Lehrer = (TextView) view.findViewById(R.id.Lehrer);
        final TextView Verband = (TextView) view.findViewById(R.id.Verband);
        //
        //Texte der Beispielstunde setzen
        //
        String TAG = "dd.MM.yyyy";
        // "EE" gives the abbreviated weekday name in the default locale, so the card reads
        // weekday, then day.month.year.
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat("EE " + TAG);
        String neuDatum = datetimeFormatter.format(new Date());
        String TAGzeit = "HH:mm";
        SimpleDateFormat zeitFormatter = new SimpleDateFormat(TAGzeit);
        // Both ends format the current moment, so the range normally shows the same minute twice;
        // at 09:15 it reads "09:15 - 09:15".
        String neuZeit = zeitFormatter.format(new Date()) + " - " + zeitFormatter.format(new Date());
        updatedTextView.setText(neuDatum);
        Zeit.setText(neuZeit);
        // The remaining card fields come from fixed tutorial string resources, so only the date
        // and time change between visits.
        Fach.setText(getString(R.string.tut_new_Fach));
        Raum.setText(getString(R.string.tut_new_Raum));
        Lehrer.setText(getString(R.string.tut_new_Lehrer));
        Verband.setText(getString(R.string.tut_new_Verband));
        //
        //description
        //
        final TextView Description = ((TextView) view.findViewById(R.id.textView));
        final TextView Description2 = ((TextView) view.findViewById(R.id.textView2));
        //
        //Text der Description
        //
        Description.setText(getString(R.string.tut_new_2_1));
        // Both texts are set up front; only their opacity decides which one the user sees.
        Description2.setText(getString(R.string.tut_new_2_2));
        //
        //Ursprungszustand
        //
        if(x == 0) {
            // If setting alpha directly throws, or the platform lacks the setter, a zero-length
            // AlphaAnimation with fillAfter holds the same opacities instead.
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
           // Back handler: on the first text it leaves this screen, and on the second it only
           // fades back to the first text.
           public void onClick(View v) {
               if(x == 0) {
                   // Stores "1" under "tutorial_new2_2" and commits it, then opens Tut2_2Fragment
                   // together with Tut2_2_Head_Fragment.
                   MainActivity.editor.putString("tutorial_new2_2", "1");
                   MainActivity.editor.commit();
                   Fragment mFragment = new Tut2_2Fragment();
                   Fragment mFragment2 = new Tut2_2_Head_Fragment();
                   Bundle data = new Bundle();
                   Bundle data2 = new Bundle();
                   //infos hier einfuellen
                   ArrayList<String> infos = new ArrayList<String>(0);
                   // "1" makes Tut2_2Fragment open on its second description. The same list object
                   // backs both bundles.
                   infos.add("1");
                   data.putStringArrayList(ARG_infos, infos);
                   data2.putStringArrayList(ARG_infos, infos);
                   mFragment.setArguments(data);
                   mFragment2.setArguments(data2);
                   // Two separate transactions, each with its own fade, replace the content frame
                   // and the head frame. commitAllowingStateLoss lets them commit even after the
                   // activity has saved its state, but such a change can be lost when that state
                   // is restored.
                   FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                   FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
                   fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                   fragmentTransaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                   fragmentTransaction.replace(R.id.content_frame, mFragment, "first").commitAllowingStateLoss();
                   fragmentTransaction2.replace(R.id.head_frame, mFragment2, "first_head").commitAllowingStateLoss();
               }
               else if(x == 1){
                   // Reverse cross-fade: the second text fades out while the first fades in, both
                   // over 500 ms, played together by the AnimatorSet.
                   ObjectAnimator fadeOut = ObjectAnimator.ofFloat(Description2, "alpha",  1f, 0f).setDuration(500);
                   ObjectAnimator fadeIn = ObjectAnimator.ofFloat(Description, "alpha",  0f, 1f).setDuration(500);
                   AnimatorSet animSetXY = new AnimatorSet();
                   animSetXY.play(fadeOut).with(fadeIn);
                   animSetXY.start();
                   // x flips as soon as the fade starts, so a tap during the animation already
                   // acts on the new state.
                   x = 0;
               }
           }
        });

        //
        //weiter button
        //
        button_go.setOnClickListener(new View.OnClickListener() {
            // Forward handler, mirroring the back one: on the first text it cross-fades to the
            // second, and on the second it moves on to the third tutorial screen.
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
                // Stores "0" under "tutorial_new2" and commits it before opening Tut3Fragment with
                // Tut3_Head_Fragment.
                MainActivity.editor.putString("tutorial_new2", "0");
                MainActivity.editor.commit();
                Fragment mFragment = new Tut3Fragment();
                Fragment mFragment2 = new Tut3_Head_Fragment();
                    Bundle data = new Bundle();
                    Bundle data2 = new Bundle();
                    //infos hier einfuellen
                    ArrayList<String> infos = new ArrayList<String>(0);
                    // The info list handed to the third screen is empty.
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
}
