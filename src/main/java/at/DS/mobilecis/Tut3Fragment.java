/*
 * Shows the third tutorial screen: a last-update line stamped with the current date and time, one
 * description text, and back and forward buttons. Back records a flag and returns to Tut2Fragment
 * on its second description. Forward records another flag and opens Tut4Fragment. Both buttons
 * replace the content and head frames together in separate faded transactions, and no state is
 * kept between taps.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("ConstantConditions")
public class Tut3Fragment extends Fragment {

    /**
     * Bundle key under which this screen stores the info list it passes to the next fragments.
     */
    public static final String ARG_infos = "";
    /**
     * Host activity, cast from getActivity() and used for the last-update label string, so the
     * fragment must be attached to MainActivity.
     */
    private MainActivity main;

    //
    //zum anzeigen der tutorial fenster
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setRetainInstance(true);
        main = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.tut_new_3, container, false);
        final TextView lastupdtae = (TextView) view.findViewById(R.id.lastupdtae);
        // The timestamp includes seconds. The label is the lastupdate string followed directly by
        // the moment the view was built, as day.month.year hours:minutes:seconds, and it is
        // refreshed on every onCreateView.
        String TAG = "dd.MM.yyyy HH:mm:ss";
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat(TAG);
        String neuDatum = datetimeFormatter.format(new Date());
        lastupdtae.setText(main.getString(R.string.lastupdate) + neuDatum);
        final TextView Description = ((TextView) view.findViewById(R.id.textView));
        Description.setText(getString(R.string.tut_new_3_1));
        final Button button_back = (Button) view.findViewById(R.id.button);
        final Button button_go = (Button) view.findViewById(R.id.button2);
        button_back.setText(getString(R.string.back_tut));
        button_go.setText(getString(R.string.go_tut));
        //
        //zurueck Button
        //
        button_back.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               // Stores "1" under "tutorial_new2" and commits it, then builds the arguments for
               // Tut2Fragment.
               MainActivity.editor.putString("tutorial_new2", "1");
               MainActivity.editor.commit();
               Fragment mFragment = new Tut2Fragment();
               Fragment mFragment2 = new Tut2_Head_Fragment();
               Bundle data = new Bundle();
               Bundle data2 = new Bundle();
               //infos hier einfuellen
               ArrayList<String> infos = new ArrayList<String>(0);
               // "1" makes Tut2Fragment open on its second description, which is the text that
               // screen was showing when forward was tapped, since its forward handler only
               // navigates from there.
               infos.add("1");
               data.putStringArrayList(ARG_infos, infos);
               data2.putStringArrayList(ARG_infos, infos);
               mFragment.setArguments(data);
               mFragment2.setArguments(data2);
               // Separate transactions replace the content and head frames with fade animations.
               // commitAllowingStateLoss commits even after the activity has saved its state, and
               // such a change can be lost on restore.
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               FragmentTransaction fragmentTransaction2 = getFragmentManager().beginTransaction();
               fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
               fragmentTransaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
               fragmentTransaction.replace(R.id.content_frame, mFragment, "first").commitAllowingStateLoss();
               fragmentTransaction2.replace(R.id.head_frame, mFragment2, "first_head").commitAllowingStateLoss();
           }
        });

        //
        //weiter button
        //
        button_go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores "0" under "tutorial_new3" and commits it before opening Tut4Fragment with
                // Tut4_Head_Fragment.
                MainActivity.editor.putString("tutorial_new3", "0");
                MainActivity.editor.commit();
                Fragment mFragment = new Tut4Fragment();
                Fragment mFragment2 = new Tut4_Head_Fragment();
                    Bundle data = new Bundle();
                    Bundle data2 = new Bundle();
                    //infos hier einfuellen
                    ArrayList<String> infos = new ArrayList<String>(0);
                    // The list passed on is empty, so the next screen gets no entries under the
                    // key.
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
       });

        return view;
    }
}
