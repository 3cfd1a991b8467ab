package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

// head for the first tutorial, with the relative layout hidden
public class Tut1_Head_Fragment extends Fragment {
	/**
	 * Same empty-string key as Tut1Fragment.ARG_infos; this fragment never reads its arguments.
	 */
	public static final String ARG_infos = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes rather than being recreated.
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.tut_head, container, false);
		final RelativeLayout Mail_marker = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout);
		Mail_marker.setVisibility(View.GONE);
		return rootView;
	}
}
