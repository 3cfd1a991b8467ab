/*
 * Shows a message screen: reads a string list from the arguments under the ARG_infos key, displays
 * its second entry and hides the progress bar. Callers must store the list under that same
 * constant and supply at least two entries.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageFragment extends Fragment {
	public static final String ARG_infos = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.message_n, container, false);
		Bundle args = getArguments();
		ArrayList<String> infos = args.getStringArrayList(ARG_infos);

		TextView messageText = (TextView) rootView
				.findViewById(R.id.textViewMessage);
		messageText.setText(infos.get(1));
	
		View progress = rootView
				.findViewById(R.id.ProgressBar01);
		progress.setVisibility(View.GONE);
		return rootView;
	}
}
