/*
 * Builds the calendar header with a last-modified label, a settings button and a refresh button,
 * all driven by a three-string argument list. Settings swaps both the content frame and the head
 * frame to the calendar settings fragments and hands them that same list. Refresh starts a
 * download task held in static fields of MainActivity. A flag on MainActivity is set by
 * onConfigurationChanged and cleared at the end of each onCreateView, and it decides whether saved
 * list state is restored when the view is rebuilt.
 */
package at.DS.mobilecis;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Kalender_2_Head_Fragment extends Fragment {
	private String fileUrl = "";

	private String fileName = "";

	private String Kalendervon = "";

	public static final String ARG_infos = "infos";
	public int equals = -1;
	public int before = -1;
	public int Eintraege = 0;

	private ExpandableListView mExpandableList;
	public int buttoninit = 0;
	private MainActivity main;

	List<List<String>> Kalender;
	ArrayList<String> infos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = (MainActivity) getActivity();

		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.kalender_2_head_n, container,
				false);
		// The arguments must hold a list of at least three strings: index 0 is the download URL, 1
		// the local file name, and 2 the text shown as last-modified, which is also sent as the
		// third download parameter.
		ArrayList<String> infos = getArguments().getStringArrayList(ARG_infos);
		fileUrl = infos.get(0);
		fileName = infos.get(1);
		Kalendervon = infos.get(2);
		TextView lastmodified = (TextView) rootView
				.findViewById(R.id.lastmodified);
		ImageButton Settings = (ImageButton) rootView
				.findViewById(R.id.Settings);
		ImageButton Refresh = (ImageButton) rootView.findViewById(R.id.Refresh);

		Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newContent = new KalenderSettingsFragment();
				Fragment newHead = new KalenderSettings_Head_Fragment();

				Bundle args = new Bundle();

				args.putStringArrayList("infos", infos);

				newContent.setArguments(args);
				newHead.setArguments(args);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				FragmentTransaction fragmentTransactionHead = getFragmentManager()
						.beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				fragmentTransactionHead.setCustomAnimations(R.anim.fade_in,
						R.anim.fade_out);
				// Two separate transactions replace the content and head frames.
				// commitAllowingStateLoss lets the swap go through even after the activity has
				// saved its state.
				fragmentTransaction.replace(R.id.content_frame,
						newContent, "first").commitAllowingStateLoss();
				fragmentTransactionHead.replace(R.id.head_frame, newHead,
						"first_head").commitAllowingStateLoss();
			}

		});
		Refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The task is kept in a static field, so a newer refresh replaces the reference to
				// any earlier task.
				MainActivity.downloading = true;
				MainActivity.Download = new DownloadFileAsync(getActivity(),
						getActivity());
				MainActivity.Download.execute(fileUrl, fileName, Kalendervon);

			}
		});

		if (main.configchance && mExpandableList != null)
			mExpandableList.onRestoreInstanceState(MainActivity.state);

		main.configchance = false;

		lastmodified.setText(infos.get(2));
		return rootView;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		main.configchance = true;
	}
}
