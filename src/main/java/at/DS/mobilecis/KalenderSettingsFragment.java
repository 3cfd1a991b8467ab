/*
 * Shows the refresh settings for one calendar file and stores the choices in the "Settings" shared
 * preferences as comma-separated lists. onCreateView reads the file's URL, name and owner from the
 * arguments, shows when the file was last changed, binds the switches and calls setButtons before
 * any listener is attached, so setting up the view does not write back. The regular-refresh switch
 * adds or removes a url~file~owner entry and then calls setButtons, which enables the interval
 * buttons only while the file is in that list. Each interval button adds or removes the bare file
 * name in its own list.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class KalenderSettingsFragment extends Fragment {

	/**
	 * Bundle key for a string list whose entries 0, 1 and 2 are read as the file URL, file name
	 * and owner.
	 */
	public static final String ARG_infos = "infos";

	private SharedPreferences settings2;
	private MainActivity main;

	/**
	 * Filled from the arguments in onCreateView; fileName is the value matched in every refresh
	 * list.
	 */
	private String fileUrl = "";
	private String fileName = "";
	private String Kalendervon = "";

	private CompoundButton refreshregularly;
	private RadioButton refreshdaily;
	private RadioButton refreshweekly;
	private RadioButton refreshmonthly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		main = (MainActivity) getActivity();

		setRetainInstance(true);

		LayoutInflater inflater1 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rootView = inflater1.inflate(
				R.layout.kalendersettings2, null);

		// The argument list must hold at least three entries, or get throws
		// IndexOutOfBoundsException.
		final ArrayList<String> infos = getArguments().getStringArrayList(
				ARG_infos);
		fileUrl = infos.get(0);
		fileName = infos.get(1);
		Kalendervon = infos.get(2);

		settings2 = getActivity().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);

		TextView lastup = (TextView) rootView
				.findViewById(R.id.lastupdtae);
		// File.lastModified returns 0 for a missing file, so the epoch instant is shown in that
		// case.
		String lastupdate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
				.format(new java.util.Date(new File(main.getFilesDir(),
						fileName).lastModified()));
		lastup.setText(main.getString(R.string.lastupdate) + lastupdate);

		refreshregularly = (CompoundButton) rootView
				.findViewById(R.id.refreshregularly);
		refreshdaily = (RadioButton) rootView.findViewById(R.id.refreshdaily);
		refreshweekly = (RadioButton) rootView.findViewById(R.id.refreshweekly);
		refreshmonthly = (RadioButton) rootView
				.findViewById(R.id.refreshmonthly);
		CompoundButton refreshupdate = (CompoundButton) rootView.findViewById(R.id.refreshupdate);

		// Runs before any listener is set, so its setChecked calls only update the view; the daily
		// default is its one write.
		setButtons();

		refreshregularly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
											public void onCheckedChanged(CompoundButton buttonView,
													boolean isChecked) {

												Editor editor = settings2.edit();
												String k = "";

												// entries are stored as url~file~owner, separated by commas
												String kalenders = settings2.getString("refreshregularlystring", "");
												// StringTokenizer skips empty tokens, so the leading
												// comma left by appending or rebuilding yields no
												// empty entry: ",u~a.ics~x" gives one token.
												StringTokenizer st = new StringTokenizer(kalenders,",");

												if (isChecked){
													boolean found = false;
													// Every stored entry needs a '~', or split("~")[1]
													// throws ArrayIndexOutOfBoundsException.
													while (st.hasMoreTokens()){
														k=st.nextToken();
														// The entry's file field must equal the file name,
														// as in the interval lists.
														if (k.split("~")[1].equals(fileName)){
															found = true;
														}
													}
													// Appending only when absent keeps one entry per
													// file: "" becomes ",u~a.ics~x", and checking again
													// leaves it as is.
													if (!found){
														kalenders += ","+fileUrl+"~"+fileName+"~"+Kalendervon;
													}
												} else {
													// Rebuilds the list without this file's entries,
													// each kept entry with a leading comma:
													// ",u~a~x,v~b~y" without a gives ",v~b~y", and
													// removing the last entry gives "".
													String s = "";
													while (st.hasMoreTokens()){
														k=st.nextToken();
														if (k.split("~")[1].equals(fileName)){
															continue;
														}
														s += ","+k;
													}
													kalenders = s;
												}
												editor.putString("refreshregularlystring",
														kalenders);
												editor.commit();

												// Re-syncs the interval buttons with the new state
												// of the regular list.
												setButtons();

											}
										});

		// Each interval listener edits only its own list, with the same add-if-absent and
		// rebuild-without steps as the regular one but on bare file names.
		refreshdaily.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked) {
											Editor editor = settings2.edit();

											String kalenders = settings2.getString("refreshdailystring", "");
											StringTokenizer st = new StringTokenizer(kalenders,",");
											String k = "";

											if (isChecked){
												boolean found = false;
												while (st.hasMoreTokens()){
													k=st.nextToken();
													// The interval lists hold bare file names, so they
													// need an exact match, as the regular-refresh
													// list's file field does.
													if (k.equals(fileName)){
														found = true;
													}
												}
												if (!found){
													kalenders += ","+fileName;
												}
											} else {
												String s = "";
												while (st.hasMoreTokens()){
													k=st.nextToken();
													if (k.equals(fileName)){
														continue;
													}
													s += ","+k;
												}
												kalenders = s;
											}
											editor.putString("refreshdailystring",
													kalenders);
											editor.commit();
										}
									});
		// Same add and remove steps on the weekly list.
		refreshweekly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked) {
											Editor editor = settings2.edit();

											String kalenders = settings2.getString("refreshweeklystring", "");
											StringTokenizer st = new StringTokenizer(kalenders,",");
											String k = "";

											if (isChecked){
												boolean found = false;
												while (st.hasMoreTokens()){
													k=st.nextToken();
													if (k.equals(fileName)){
														found = true;
													}
												}
												if (!found){
													kalenders += ","+fileName;
												}
											} else {
												String s = "";
												while (st.hasMoreTokens()){
													k=st.nextToken();
													if (k.equals(fileName)){
														continue;
													}
													s += ","+k;
												}
												kalenders = s;
											}
											editor.putString("refreshweeklystring",
													kalenders);
											editor.commit();
										}
									});
		// Same add and remove steps on the monthly list.
		refreshmonthly
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						Editor editor = settings2.edit();

						String kalenders = settings2.getString("refreshmonthlystring", "");
						StringTokenizer st = new StringTokenizer(kalenders,",");
						String k = "";

						if (isChecked){
							boolean found = false;
							while (st.hasMoreTokens()){
								k=st.nextToken();
								if (k.equals(fileName)){
									found = true;
								}
							}
							if (!found){
								kalenders += ","+fileName;
							}
						} else {
							String s = "";
							while (st.hasMoreTokens()){
								k=st.nextToken();
								if (k.equals(fileName)){
									continue;
								}
								s += ","+k;
							}
							kalenders = s;
						}
						editor.putString("refreshmonthlystring",
								kalenders);
						editor.commit();
					}
				});

		// The switch is shown only when the owner equals the stored Username; with no Username
		// stored, the default "Name" is compared.
		if (Kalendervon.equals(settings2.getString("Username",
				"Name"))) {
			refreshupdate.setVisibility(View.VISIBLE);
			// One RefreshUpdate key holds the flag for every calendar, stored as "1" or "0"; any
			// other value shows as unchecked.
			if (settings2.getString("RefreshUpdate",
					"0").equals("1")) {
				refreshupdate.setChecked(true);
			} else {
				refreshupdate.setChecked(false);
			}
			refreshupdate
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Editor editor = settings2.edit();
							if (isChecked) {
								editor.putString(
										"RefreshUpdate",
										"1");
							} else {
								editor.putString(
										"RefreshUpdate",
										"0");
							}
							editor.commit();
						}
					});
		} else {
			refreshupdate.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * Sets each button's checked state from whether its list holds this file, and enables the
	 * interval buttons only while the file is in the regular list. If no interval list holds the
	 * file, it appends the name to the daily list, commits and calls itself again; that second
	 * pass finds the name in the daily list and stops. The default is written whether or not
	 * regular refresh is on.
	 */
	void setButtons() {
		Editor editor = settings2.edit();

		String kalenders = settings2.getString("refreshregularlystring", "");
		StringTokenizer st = new StringTokenizer(kalenders,",");
		String k = "";
		boolean f = false;
		while (st.hasMoreTokens()){
			k=st.nextToken();
			// As in the listener, each entry must contain a '~' for index 1 to exist.
			if (k.split("~")[1].equals(fileName)){
				f = true;
			}
		}
		refreshregularly.setChecked(f);

		refreshdaily.setEnabled(f);
		refreshweekly.setEnabled(f);
		refreshmonthly.setEnabled(f);

		kalenders = settings2.getString("refreshdailystring", "");
		// Kept because kalenders is reused for the weekly and monthly lists before the daily
		// default may need it.
		String dailyKalenders = kalenders;
		st = new StringTokenizer(kalenders,",");
		k = "";
		f = false;
		while (st.hasMoreTokens()){
			k=st.nextToken();
			if (k.equals(fileName)){
				f = true;
			}
		}
		refreshdaily.setChecked(f);
		boolean dailyFound = f;
		kalenders = settings2.getString("refreshweeklystring", "");
		st = new StringTokenizer(kalenders,",");
		k = "";
		f = false;
		while (st.hasMoreTokens()){
			k=st.nextToken();
			if (k.equals(fileName)){
				f = true;
			}
		}
		refreshweekly.setChecked(f);
		boolean weeklyFound = f;
		kalenders = settings2.getString("refreshmonthlystring", "");
		st = new StringTokenizer(kalenders,",");
		k = "";
		f = false;
		while (st.hasMoreTokens()){
			k=st.nextToken();
			if (k.equals(fileName)){
				f = true;
			}
		}
		refreshmonthly.setChecked(f);
		boolean monthlyFound = f;
		// no interval selected yet: default to daily
		if (!dailyFound && !weeklyFound && !monthlyFound){
			kalenders = dailyKalenders + ","+fileName;
			editor.putString("refreshdailystring",
					kalenders);
			editor.commit();
			setButtons();
		}
	}
}
