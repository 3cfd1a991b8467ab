/*
 * Shows the last tutorial step with the drawer unlocked. Its back button restores Tut4Fragment and
 * its head, in the same two-transaction way as the other tutorial steps. The finish button writes
 * a flag through MainActivity's static editor, shows the welcome message and opens the schedule
 * through MainActivity. Finish then decides whether the activity-level ad view is loaded and shown
 * or hidden, based on Play services availability and a stored preference.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class Tut5Fragment extends Fragment {
    public static final String ARG_infos =
            "";

    /**
     * Host activity, cast in onCreateView; a host other than MainActivity throws
     * ClassCastException.
     */
    private MainActivity main;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.setRetainInstance(true);
        main = (MainActivity) getActivity();

        //set content view
        final View rootView = inflater.inflate(
                R.layout.tut_new_5, container,
                false);
        main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        //get views
        TextView tv = (TextView) rootView.findViewById(R.id.textView);
        Button b1 = (Button) rootView.findViewById(R.id.button);
        Button b2 = (Button) rootView.findViewById(R.id.button2);

        //set variables
        tv.setText(getString(R.string.tut_new_5));
        b2.setText(getString(R.string.end_tut));
        b1.setText(getString(R.string.back_tut));


        // Back: stores "1" under tutorial_new4 and rebuilds step four. The drawer lock mode is not
        // changed here, because Tut4Fragment's onCreateView unlocks the drawer anyway.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.editor.putString("tutorial_new4","1");
                MainActivity.editor.commit();
                Fragment fragment = new Tut4Fragment();
                Fragment fragment_head = new Tut4_Head_Fragment();
                Bundle args = new Bundle();
                Bundle args_head = new Bundle();
                ArrayList<String> infos = new ArrayList<>(0);
                args.putStringArrayList(Tut4Fragment.ARG_infos, infos);
                args_head.putStringArrayList(Tut4_Head_Fragment.ARG_infos, infos);
                fragment.setArguments(args);
                fragment_head.setArguments(args_head);
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                FragmentTransaction transaction_head = getFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                transaction_head.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

                transaction.replace(R.id.content_frame, fragment, "first").commitAllowingStateLoss();
                transaction_head.replace(R.id.head_frame, fragment_head, "first_head").commitAllowingStateLoss();
            }
        });

        // Finish: stores "0" under tutorial_new5, shows the welcome dialog with no further
        // options, and calls MY_SCHEDULE with a fresh View built on the activity.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.editor.putString("tutorial_new5","0");
                MainActivity.editor.commit();
                main.showMessage(getString(R.string.welcometitle),getString(R.string.welcome),"","","","no","");
                main.MY_SCHEDULE(new View(main));

                try {
                    //Werbungs check
                    int googleplayavalaible = GooglePlayServicesUtil.isGooglePlayServicesAvailable(main.getApplicationContext());
                    SharedPreferences preferences = main.getSharedPreferences("Settings", Context.MODE_PRIVATE);

                    if (googleplayavalaible == ConnectionResult.SUCCESS && preferences.getBoolean("BooleanADswanted_new", true)) {
                        //Gibts für diese Android Version und Ads wurden nicht abgestellt
                        AdView adView = (AdView) rootView.getRootView().findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        adView.loadAd(adRequest);
                        adView.setVisibility(View.VISIBLE);
                    } else {
                        AdView adView = (AdView) rootView.getRootView().findViewById(R.id.adView);
                        adView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    //Gibts nicht + Error
                    AdView adView = (AdView) rootView.getRootView().findViewById(R.id.adView);
                    adView.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

}
