/*
 * First tutorial screen inside MainActivity: it hides the ad view, locks the navigation drawer
 * closed and shows welcome text with two buttons. Skip marks every tutorial key as done, unlocks
 * the drawer, shows a welcome message, opens the schedule and then loads or hides the ad. Proceed
 * marks only the first step as done and swaps the content and head frames to the Tut2_2 fragments.
 * It works through MainActivity's shared editor and mDrawerLayout, so it must be hosted by
 * MainActivity.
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

public class Tut1Fragment extends Fragment {
	/**
	 * The empty string is the bundle key for the argument list; Tut1_Head_Fragment uses the same
	 * value.
	 */
	public static final String ARG_infos = "";
	private MainActivity main;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setRetainInstance(true);
		// The cast throws ClassCastException unless the hosting activity is MainActivity.
		main = (MainActivity) getActivity();
		final View rootView = inflater.inflate(
				R.layout.tut_new_1, container, false);

		// The ad view is looked up through the window's root view, which this fragment's view can
		// reach only once it is attached, hence the post.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					AdView mAdView;
					mAdView = (AdView) rootView.getRootView().findViewById(R.id.adView);
					mAdView.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
				}
			}
		});

		// Locked closed while the tutorial shows; only the skip path unlocks it.
		main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		getArguments().getStringArrayList(ARG_infos);


		final TextView ttl_tv = (TextView) rootView
				.findViewById(R.id.textView1);
		final TextView msg_tv = (TextView) rootView
				.findViewById(R.id.textView2);

		ttl_tv.setText(getString(R.string.tut_new_welcome1));
		msg_tv.setText(getString(R.string.tut_new_welcome2));

		// Get references of buttons
		final Button bt_neg = (Button) rootView.findViewById(R.id.button);
		final Button bt_pos = (Button) rootView.findViewById(R.id.button2);

		bt_neg.setText(getString(R.string.skip_tut));
		bt_pos.setText(getString(R.string.pro_tut));

		// Skip tutorials
		bt_neg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save info in preferences
				main.editor.putString("tutorial_new1", "0");
				main.editor.putString("tutorial_new2_2", "0");
				main.editor.putString("tutorial_new2", "0");
				main.editor.putString("tutorial_new3",  "0");
				main.editor.putString("tutorial_new4", "0");
				main.editor.putString("tutorial_new5",  "0");
				// commit writes synchronously, so the flags are stored before the schedule screen
				// opens.
				main.editor.commit();

				main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// welcome message
				main.showMessage(getString(R.string.welcometitle),
						getString(R.string.welcome), "", "", "", "no",
						"");
				main.MY_SCHEDULE(new View(main));
				// Ads load only if Play Services reports SUCCESS and "BooleanADswanted_new" is true
				// (the default). Any exception hides the ad view.
				try {
					// Check if Play Services is supported
					boolean isPlayServiceSupported = false;
					int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(main.getApplicationContext());
					SharedPreferences pref_all = main.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					if (errorCode == ConnectionResult.SUCCESS) {
						isPlayServiceSupported = true;
					}
					if (isPlayServiceSupported && pref_all.getBoolean("BooleanADswanted_new", true)) {

						AdView mAdView;
						mAdView = (AdView) rootView.getRootView().findViewById(R.id.adView);
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
						mAdView.setVisibility(View.VISIBLE);
					} else {
						AdView mAdView = (AdView) rootView.getRootView().findViewById(R.id.adView);
						mAdView.setVisibility(View.GONE);
					}
				}catch(Exception e)
				{
					AdView mAdView = (AdView) rootView.getRootView().findViewById(R.id.adView);
					mAdView.setVisibility(View.GONE);
				}
			}
		});

		// tutorial pro refresh
		bt_pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mark the first tutorial as done
				main.editor.putString("tutorial_new1", "0");
				main.editor.commit();

				// INNER TUTORIAL STEPS
				final Fragment fragment = new Tut2_2Fragment();
				final Fragment fragment_head = new Tut2_2_Head_Fragment();
				final Bundle args = new Bundle();
				final Bundle args_head = new Bundle();
				// The single entry "0" goes under the same empty key into both bundles.
				final ArrayList<String> infosToGo = new ArrayList<String>(0);

				infosToGo.add("0");
				args.putStringArrayList(ARG_infos, infosToGo);
				args_head.putStringArrayList(ARG_infos, infosToGo);
				fragment.setArguments(args);
				fragment_head.setArguments(args_head);

				// initiate fragment content and head
				FragmentTransaction mFragmentTransaction = getFragmentManager()
						.beginTransaction();
				// Content and head are replaced in two separate transactions, each committed on
				// its own.
				FragmentTransaction mFragmentTransaction1 = getFragmentManager()
						.beginTransaction();
				mFragmentTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				mFragmentTransaction1.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				// commitAllowingStateLoss does not throw if the activity state is already saved,
				// but the change can then be lost on restore.
				mFragmentTransaction.replace(R.id.content_frame, fragment, "first").commitAllowingStateLoss();
				mFragmentTransaction1.replace(R.id.head_frame, fragment_head,
						"first_head").commitAllowingStateLoss();
			}
		});

		return rootView;
	}

}
