/*
 * Head bar for the calendar settings screen: it shows the calendar owner from the arguments and,
 * on Finish, swaps both frames back to a calendar view. The Stylewanted preference picks the pair:
 * "0" gives KalenderFragment_n with Kalender_Head_Fragment, and any other value or an unset key
 * gives KalenderFragment_2_n with Kalender_2_Head_Fragment.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class KalenderSettings_Head_Fragment extends Fragment {

	/**
	 * Same key as KalenderSettingsFragment.ARG_infos; the list must hold at least three entries.
	 */
	private static final String ARG_infos = "infos";

	private SharedPreferences settings;
	private MainActivity main;
	private String Kalendervon = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		main = (MainActivity) getActivity();

		settings = main.getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);

		setRetainInstance(true);

		LayoutInflater inflater1 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rootView = inflater1.inflate(
				R.layout.kalendersettings_head, null);

		final ArrayList<String> infos = getArguments().getStringArrayList(
				ARG_infos);
		// Only entry 2, the owner, is shown here; the whole list is passed on unchanged to the new
		// fragments.
		Kalendervon = infos.get(2);

		View finish = rootView
				.findViewById(R.id.Finish);
		finish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Fragment fragment;
				Fragment fragment2;
				Bundle args = new Bundle();
				Bundle args2 = new Bundle();
				if (settings.getString(
						"Stylewanted", "1").equals("0")) {
					fragment = new KalenderFragment_n();
					fragment2 = new Kalender_Head_Fragment();

					args.putStringArrayList(
							"infos", infos);

					args2.putStringArrayList(
							"infos", infos);
				} else {
					fragment = new KalenderFragment_2_n();
					fragment2 = new Kalender_2_Head_Fragment();

					args.putStringArrayList(
							"infos", infos);

					args2.putStringArrayList(
							"infos", infos);
				}
				fragment.setArguments(args);
				fragment2.setArguments(args);
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction trans = fragmentManager
						.beginTransaction();
				// Each frame gets its own transaction, so the body and head replacements commit
				// separately.
				FragmentTransaction trans2 = fragmentManager
						.beginTransaction();

				trans.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				trans2.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				trans.replace(R.id.content_frame, fragment, "first");
				trans2.replace(R.id.head_frame, fragment2, "first_head");
				// Allowing state loss lets the click take effect even after the activity has saved
				// its state, though that change is then not restored.
				trans.commitAllowingStateLoss();
				trans2.commitAllowingStateLoss();
			}
		});
		
		TextView kalender = (TextView) rootView
				.findViewById(R.id.Kalender);
		kalender.setText(Kalendervon);
		
		return rootView;
	}
}
