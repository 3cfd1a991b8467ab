/*
 * Builds a day-grouped timetable in an expandable list from an HTML file already saved in the
 * app's files directory, and shows a detail dialog for an entry on demand. onCreateView reads the
 * URL, file name and type label from the fragment arguments and calls ListViewer. ListViewer
 * parses table rows into nine-field entry lists, merges consecutive hours of the same lecture,
 * groups the entries into Parent objects by date with pipe-separated child strings, and picks the
 * group to open. A child click inflates a detail dialog and starts one Detail task for each
 * "@"-joined group link; each task downloads a page with Basic authentication and fills a table on
 * the UI thread. onScrollChanged keeps the scroll views of those detail tables in step, and the
 * fields main, settings, cont and Detailview are shared by all of these steps, so onCreateView
 * must run before any of them.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements ScrollViewListener so that the same instance can be registered on every
 * ObservableScrollView of the detail dialog.
 */
public class KalenderFragment extends Fragment implements ScrollViewListener {

	/**
	 * Argument key for a string list: index 0 is the URL, index 1 is the file name and index 2 is
	 * the type label, which is used as the title and as the default room.
	 */
	public static final String ARG_infos = "infos";

	ArrayList<String> infos;
	private ExpandableListView mExpandableList;
	private MainActivity main;
	/**
	 * The most recently inflated detail dialog layout; onScrollChanged reads it, so it is null
	 * until the first child click.
	 */
	private View Detailview;
	private Context cont;
	/**
	 * Holds this fragment for the anonymous listener classes below, where "this" would refer to
	 * the listener itself.
	 */
	private KalenderFragment kf = this;
	private SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the fragment instance across configuration changes; onConfigurationChanged and the
		// configchance flag restore the list state.
		setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.kalender, container, false);
		Bundle args = getArguments();

		ArrayList<String> infoList = args.getStringArrayList(ARG_infos);
		// Slashes are replaced so the name stays a single file in the files directory instead of
		// becoming a subdirectory path.
		String url = infoList.get(0), filename = infoList.get(1).replace("/", "-"), typ = infoList
				.get(2);

		main = (MainActivity) getActivity();

		mExpandableList = (ExpandableListView) rootView
				.findViewById(R.id.expandable_list);

		settings = getActivity().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);

		cont = getActivity();

		// Sets the adapter synchronously, which has to happen before the saved list state is
		// restored below.
		ListViewer(url, filename, typ);

		// configchance and the static state are set by onConfigurationChanged, so the expanded
		// groups and the scroll position carry over to the new view.
		if (main.configchance && mExpandableList != null) {
			mExpandableList.onRestoreInstanceState(MainActivity.state);
		}

		main.configchance = false;

		// Runs after the view has been laid out and asks the adapter to redraw its rows.
		rootView.post(new Runnable() {
			public void run() {
				getRoomColors();
			}
		});

		return rootView;
	}

	/**
	 * Notifies the adapter so the rows rebind; when ListViewer set no adapter, the adapter is null
	 * and the resulting exception is caught and only printed.
	 */
	void getRoomColors() {
		try {
			((BaseExpandableListAdapter) mExpandableList
					.getExpandableListAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Saves the list state in a static field and flags the change for the next onCreateView.
		main.configchance = true;
		if (mExpandableList != null) {
			MainActivity.state = mExpandableList.onSaveInstanceState();
		}
	}

	/**
	 * Maps a period number from 1 to 16 to its start time, for example "3" to "09:40" and "03"
	 * also to "09:40"; any other number gives "", and non-numeric text makes parseInt throw.
	 */
	String StundeAnfang(String stunde) {

		String stundestart = "";

		switch (Integer.parseInt(stunde)) {
		case 1:
			stundestart = "08:00";
			break;
		case 2:
			stundestart = "08:45";
			break;
		case 3:
			stundestart = "09:40";
			break;
		case 4:
			stundestart = "10:25";
			break;
		case 5:
			stundestart = "11:20";
			break;
		case 6:
			stundestart = "12:05";
			break;
		case 7:
			stundestart = "12:50";
			break;
		case 8:
			stundestart = "13:35";
			break;
		case 9:
			stundestart = "14:30";
			break;
		case 10:
			stundestart = "15:15";
			break;
		case 11:
			stundestart = "16:10";
			break;
		case 12:
			stundestart = "16:55";
			break;
		case 13:
			stundestart = "17:50";
			break;
		case 14:
			stundestart = "18:35";
			break;
		case 15:
			stundestart = "19:30";
			break;
		case 16:
			stundestart = "20:15";
			break;
		default:
			stundestart = "";
			break;
		}
		return stundestart;
	}

	/**
	 * Maps a period number to its end time, which is 45 minutes after StundeAnfang for the same
	 * period, for example 3 to "10:25"; other numbers give "".
	 */
	String StundeEnde(String stunde) {

		String stundeende = "";

		switch (Integer.parseInt(stunde)) {
		case 1:
			stundeende = "08:45";
			break;
		case 2:
			stundeende = "09:30";
			break;
		case 3:
			stundeende = "10:25";
			break;
		case 4:
			stundeende = "11:10";
			break;
		case 5:
			stundeende = "12:05";
			break;
		case 6:
			stundeende = "12:50";
			break;
		case 7:
			stundeende = "13:35";
			break;
		case 8:
			stundeende = "14:20";
			break;
		case 9:
			stundeende = "15:15";
			break;
		case 10:
			stundeende = "16:00";
			break;
		case 11:
			stundeende = "16:55";
			break;
		case 12:
			stundeende = "17:40";
			break;
		case 13:
			stundeende = "18:35";
			break;
		case 14:
			stundeende = "19:20";
			break;
		case 15:
			stundeende = "20:15";
			break;
		case 16:
			stundeende = "21:00";
			break;
		default:
			stundeende = "";
			break;
		}
		return stundeende;
	}

	/**
	 * Turns an English or German three-letter month abbreviation into a two-digit month; an
	 * unknown abbreviation gives "", which makes the later date parsing fail.
	 */
	String Monat(String monat) {

		String monatsnummer = "";

		if (monat.equals("Jan")) {
			monatsnummer = "01";
		} else if (monat.equals("J\u00e4n")) {
			monatsnummer = "01";
		} else if (monat.equals("Feb")) {
			monatsnummer = "02";
		} else if (monat.equals("Mar")) {
			monatsnummer = "03";
		} else if (monat.equals("M\u00e4r")) {
			monatsnummer = "03";
		} else if (monat.equals("Apr")) {
			monatsnummer = "04";
		} else if (monat.equals("May")) {
			monatsnummer = "05";
		} else if (monat.equals("Mai")) {
			monatsnummer = "05";
		} else if (monat.equals("Jun")) {
			monatsnummer = "06";
		} else if (monat.equals("Jul")) {
			monatsnummer = "07";
		} else if (monat.equals("Aug")) {
			monatsnummer = "08";
		} else if (monat.equals("Sep")) {
			monatsnummer = "09";
		} else if (monat.equals("Oct")) {
			monatsnummer = "10";
		} else if (monat.equals("Okt")) {
			monatsnummer = "10";
		} else if (monat.equals("Nov")) {
			monatsnummer = "11";
		} else if (monat.equals("Dec")) {
			monatsnummer = "12";
		} else if (monat.equals("Dez")) {
			monatsnummer = "12";
		}

		return monatsnummer;
	}

	/**
	 * Loads the detail page for one group link in a DownloadFileAsync subclass and adds its hour
	 * and its table to the given details view; num keeps the temporary file of each parallel task
	 * separate.
	 */
	@SuppressLint("NewApi")
	void Detail(final String link, final View view, final View details,
			final int num) {

		DownloadFileAsync lk = new DownloadFileAsync(
				main.getApplicationContext(), main) {

			@Override
			protected void onPreExecute() {
				// The content stays hidden while the download runs, and onPostExecute shows it
				// again.
				RelativeLayout content = (RelativeLayout) view
						.findViewById(R.id.content);
				content.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... aurl) {
				try {

					URL urlobj = new URL(
							"https://cis.technikum-wien.at/cis/private/lvplan/"
									+ aurl[0]);
					int count;
					String zwischen = "detail" + num + ".txt";

					HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection
							.instrument(urlobj.openConnection());
					connection.setRequestMethod("GET");
					// User and password from the "Settings" preferences form the Basic
					// credentials; NO_WRAP keeps line breaks out of the header value.
					String authString = settings.getString("User",
							"")
							+ ":"
							+ settings.getString("Password", "");
					String authStringEnc = new String(Base64.encode(
							authString.getBytes(), Base64.NO_WRAP));
					connection.setRequestProperty("Authorization", "Basic "
							+ authStringEnc);
					connection.connect();

					FileOutputStream outp = main.openFileOutput(zwischen,
							Context.MODE_PRIVATE);

					int lenghtOfFile = connection.getContentLength();
					InputStream input = connection.getInputStream();

					byte data[] = new byte[1024];

					long total = 0;
					// Copies the response into a private file in 1 KB chunks and publishes the
					// percentage received so far.
					while ((count = input.read(data)) > 0) {
						total += count;
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						outp.write(data, 0, count);
					}

					outp.close();
					input.close();

					// Lines are joined without separators, so every index below refers to one
					// continuous string.
					BufferedReader reader = new BufferedReader(new FileReader(
							main.getFileStreamPath(zwischen)));
					String zeile = null, readtext = null;

					while ((zeile = reader.readLine()) != null) {
						readtext += zeile;
					}

					readtext.substring(readtext.indexOf("Datum:") + 7,
							readtext.indexOf("<BR>"));

					// Takes the text after "Stunde:" plus one separator character, up to the next
					// "<BR>"; it is later passed to StundeAnfang and StundeEnde.
					String Stunde = readtext
							.substring(
									readtext.indexOf("Stunde:") + 8,
									readtext.indexOf("<BR>",
											readtext.indexOf("Stunde:")));

					// Scans from "Stunde:" onward: each "class=" that does not belong to an "<A
					// class=" tag yields the next "<tr"…"</tr>" block as a row; an "<A class="
					// match moves cposition to the byte length, which is at least the string
					// length, so the next search finds nothing and the loop ends.
					Integer cposition = readtext.indexOf("Stunde:");
					List<String> content = new ArrayList<String>();

					while (readtext.indexOf("class=", cposition) != -1) {
						if (readtext.indexOf("class=", cposition) == readtext
								.indexOf("<A class=", cposition) + 3) {
							cposition = readtext.getBytes().length;
						} else {
							cposition = readtext.indexOf("<tr", cposition);

							content.add(readtext.substring(cposition,
									readtext.indexOf("</tr>", cposition)));
							cposition = readtext.indexOf("</tr>", cposition);
						}
					}

					reader.close();

					// The views may only be changed on the UI thread; Stunde and content are
					// captured by the runnable.
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) details.findViewById(R.id.textView_Hour))
									.setText(main.getString(R.string.hour)
											+ StundeAnfang(Stunde)
											+ " - "
											+ StundeEnde(Stunde));

							TableLayout tableLayout = (TableLayout) details
									.findViewById(R.id.chart);

							// Without rows, only the hour line is filled in.
							if (content.isEmpty()) {
								return;
							}
							// The first collected row is the header: each "<th>…</th>" becomes a
							// darker cell.
							String rowentry = content.get(0);
							TableRow row = new TableRow(main);
							// Failures while setting the dividers are ignored, so the row is still
							// added without them.
							try {
								row.setDividerDrawable(main.getResources().getDrawable(
										R.drawable.divider_v));
								row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
							} catch (Exception e) {
							}
							int cposition = 0;
							List<String> cols = new ArrayList<String>();

							while ((rowentry.indexOf("<th>", cposition)) != -1) {
								rowentry = rowentry.substring(rowentry.indexOf("<th>",
										cposition) + 4);
								cposition = rowentry.indexOf("</th>");
								cols.add(rowentry.substring(0, cposition));
							}

							for (cposition = 0; cposition < cols.size(); cposition++) {

								rowentry = cols.get(cposition);

								TextView cell = new TextView(main);

								cell.setText(rowentry.trim());
								cell.setTextAppearance(main,
										android.R.style.TextAppearance_Medium);
								cell.setPadding(5, 5, 5, 5);
								cell.setBackgroundColor(ContextCompat.getColor(
										getContext(), R.color.detaildarkgrey));
								row.addView(cell);
							}

							tableLayout.addView(row);

							// The remaining rows are data rows; cutting four characters after
							// "<td" leaves any attributes in front of the cell text, and the
							// branches below remove them.
							for (int i = 1; i < content.size(); i++) {
								rowentry = content.get(i);
								row = new TableRow(main);
								try {
									row.setDividerDrawable(main.getResources()
											.getDrawable(R.drawable.divider_v));
									row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
								} catch (Exception e) {
								}
								cposition = 0;
								cols = new ArrayList<String>();

								while ((rowentry.indexOf("<td", cposition)) != -1) {
									rowentry = rowentry.substring(rowentry.indexOf(
											"<td", cposition) + 4);
									cposition = rowentry.indexOf("</td>");
									cols.add(rowentry.substring(0, cposition));
								}

								for (cposition = 0; cposition < cols.size(); cposition++) {
									rowentry = cols.get(cposition);

									// Cells with a title hold a link, and the text between "\">"
									// and "</A>" is kept; if that fails, the last "\">" and a
									// lowercase "</a>" are tried, then the rest of the text after
									// "\">", and finally an empty string.
									if (rowentry.contains("title=\"")) {
										int pos2 = rowentry.indexOf("href=\"") + 6;
										int pos3 = rowentry.indexOf("\">", pos2);
										try {
											rowentry.substring(pos2, pos3);
										} catch (Exception e) {
										}
										pos2 = rowentry.indexOf("\">", pos3) + 2;
										pos3 = rowentry.indexOf("</A>", pos2);
										try {
											rowentry = rowentry.substring(pos2, pos3);
										} catch (Exception e) {
											pos2 = rowentry.lastIndexOf("\">") + 2;
											pos3 = rowentry.lastIndexOf("</a>");
											try {
												rowentry = rowentry
														.substring(pos2, pos3);
											} catch (Exception e1) {
												try {
													rowentry = rowentry.substring(pos2);
												} catch (Exception e2) {
													rowentry = "";
												}
											}
										}

									} else if (rowentry.contains("\">")) {
										// Example: "class=\"x\">Text" has no "</A>", so pos3 is
										// -1, which is below pos2, and the text after "\">"
										// ("Text") is kept.
										int pos2 = rowentry.indexOf("\">") + 2;
										int pos3 = rowentry.indexOf("</A>", pos2);
										rowentry = pos3 < pos2 ? rowentry.substring(pos2) : rowentry.substring(pos2, pos3);
									}

									// Removes a leftover attribute part, for example "nowrap>Text"
									// becomes "Text".
									if (rowentry.contains(">")) {
										rowentry = rowentry.substring(rowentry
												.indexOf(">") + 1);
									}

									TextView cell = new TextView(main);

									cell.setText(rowentry.trim());
									cell.setTextAppearance(main,
											android.R.style.TextAppearance_Medium);
									cell.setPadding(5, 5, 5, 5);
									// Data cells get the lighter background so they stand apart
									// from the darker header row.
									cell.setBackgroundColor(ContextCompat.getColor(
											getContext(), R.color.detailligthgrey));
									row.addView(cell);
								}

								tableLayout.addView(row);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			// doInBackground catches its own exceptions and returns null, so this runs after a
			// failed download too and always removes the loading frame.
			@Override
			protected void onPostExecute(String unused) {
				FrameLayout loading = (FrameLayout) view
						.findViewById(R.id.frameLayout);
				loading.setVisibility(View.GONE);

				RelativeLayout content = (RelativeLayout) view
						.findViewById(R.id.content);
				content.setVisibility(View.VISIBLE);

				main.EndLoad("null", view);

			}

			protected void onCancelled(String unused) {
			}
		};

		// The thread pool lets the tasks for several group links run at the same time; if that
		// call throws, execute is used instead, and this override reads only the first argument.
		try {
			lk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link, "file",
					"no");
		} catch (Exception e) {
			lk.execute(link, "file", "no");
		}

	}

	/**
	 * Parses the saved timetable file, sets the expandable list adapter and click listener,
	 * chooses the group to open, and reports an unreadable or empty file through main.showMessage.
	 */
	void ListViewer(String url, String file, String typ) {
		File filedownloaded = new File(main.getFilesDir(), file);
		String line, Datum, HeuteseinEnde, HeuteStart, TagMerk, MonatMerk, JahrMerk, TagHeute, MonatHeute, JahrHeute;
		boolean error = false;

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("EE dd.MM.yyyy");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");

		// date1 holds only today's date and date2 only the current time of day, so date2 compares
		// with period end times that sdf3 parses in the same way.
		String heute = sdf.format(cal.getTime());
		String zeit = sdf3.format(cal.getTime());

		Date date2 = null;
		try {
			date2 = sdf3.parse(zeit);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Index of the last entry in arrayOfLists; it stays -1 when no entry was found.
		int Listennummer = -1;

		List<ArrayList<String>> arrayOfLists = new ArrayList<ArrayList<String>>();
		// heuteNummer is the group to open for today, Merknummer1 the first group after past days,
		// and Merknummer2 counts the groups closed so far.
		int heuteNummer = -1, Merknummer1 = -1, Merknummer2 = 0;
		Date date1 = null, date3 = null;
		try {
			date1 = sdf.parse(heute);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		try {

			FileReader file_to_read = new FileReader(filedownloaded);

			BufferedReader bf = new BufferedReader(file_to_read);

			ArrayList<String> LVZeile;

			while ((line = bf.readLine()) != null) {

				try {
					// A day row starts with "<tr><td>", and its date text lies between the first
					// and the second "<br>" of that line.
					if (line.contains("<tr><td>")) {

						int cposition = line.indexOf("<br>") + 4;
						int cpositionend = line.indexOf("<br>", cposition);

						if (cposition < cpositionend) {

							Datum = line.substring(cposition, cpositionend);
							int numberoftd = 0;
							// Each following line up to "</tr>" is one period cell; every line is
							// counted, including skipped ones, so the count is the period number.
							while ((line = bf.readLine()).indexOf("</tr>") == -1) {
								numberoftd++;
								if (!line.contains("<td valign")) {

									LVZeile = new ArrayList<String>();

									// The lecture name follows the first "#\">" in the line.
									cposition = line.indexOf("#\">") + 3;
									cpositionend = line.indexOf("<", cposition);

									String Name = line.substring(cposition, cpositionend);

									String Lehrender = "", Bezeichnung = "", Raum = "", Color = "", Gruppe = "", Pfeil = "no";
									ArrayList<String> Gruppen = new ArrayList<String>();
									int flag = 0;

									// collect each text together with the first four characters of the following tag
									while (true) {
										cposition = line.indexOf(">", cpositionend) + 1;

										cpositionend = line.indexOf("<", cposition) + 4;

										// Once there is no further "<", indexOf gives -1 and
										// adding 4 gives 3, which is below cposition, so the loop
										// ends.
										if (cpositionend < cposition) {
											break;
										}

										Gruppen.add(line.substring(cposition, cpositionend));
									}

									// Each piece is a text followed by four characters of the next
									// tag; the text is classified as a name part after an "<A c"
									// tag, as a designation if it matches three non-digits and a
									// hyphen (for example "ABC-12"), as a room if it contains a
									// room keyword, and otherwise as a lecturer.
									for (int i = 0; i < Gruppen.size(); i++) {

										String substring = Gruppen.get(i);
										substring = substring.substring(0, substring.length() - 4);

										if (Gruppen.get(i).equals("<DIV") || Gruppen.get(i).equals("</A>") || Gruppen.get(i).equals("</DI")
												|| Gruppen.get(i).equals("</td")) {
											// Deleting Areas between Images and
											// labels and end strings
										} else if (Gruppen.get(i).contains("<A c")) {
											flag = 1;
										} else if (flag != 0) {
											Name = Name + "/ " + substring;
											flag = 0;
										} else if (substring.matches("\\D{3}-\\w*\\s*")) {

											if (Bezeichnung.equals("")) {
												Bezeichnung = substring;
											} else {
												Bezeichnung += "/ " + substring;
											}
										} else if (substring.contains("Aula") || substring.contains("BR") || substring.contains("Bro")
												|| substring.contains("HS") || substring.contains("EDV") || substring.contains("UEB")
												|| substring.contains("DUMMY") || substring.contains("SEM") || substring.contains("LAB")
												|| substring.contains("EXTERN") || (substring.contains("EXT_TGM-LAB"))
												|| (substring.contains("EXKURSION"))) {

											if (Raum.equals("")) {
												Raum = substring;
											} else {
												Raum += "/ " + substring;
											}
										} else {

											if (Lehrender.equals("")) {
												Lehrender = substring;
											} else {
												Lehrender += "/ " + substring;
											}
										}
									}

									// indexOf returns -1 when a marker is missing, so the offsets
									// become 25 and 21, which the checks below treat as absent.
									int pos1 = line.indexOf("style=\"background-color: #") + 26;
									int pos2 = line.indexOf(";", pos1);

									int pos3 = line.indexOf("onClick=\"window.open('") + 22;
									int pos4 = line.indexOf("'", pos3);

									if (pos1 != 25) {
										Color = line.substring(pos1, pos2);
									}
									if (pos3 != 21) {
										Gruppe = line.substring(pos3, pos4);
									}

									// Without a room, the first word of the type label is used; a
									// label without a space throws here, and the catch below
									// reports it.
									if (Raum.equals("")) {
										Raum = typ.substring(0, typ.indexOf(" "));
									}

									if (line.contains("sticky.png")) {
										Pfeil = "yes";
									}

									LVZeile.add(Name);

									LVZeile.add(Lehrender);
									LVZeile.add(Bezeichnung);
									LVZeile.add(Raum);

									// Keeps two digits of the period number: 3 gives "03" and 12
									// gives "012", which is cut to "12".
									String Nummer = "0" + numberoftd;
									LVZeile.add(Nummer.substring(Nummer.length() - 2));
									LVZeile.add(Datum);
									LVZeile.add(Color);
									LVZeile.add(Gruppe);
									LVZeile.add(Pfeil);
									arrayOfLists.add(LVZeile);

									Listennummer++;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.ERROR_Listviewer).setTitle(R.string.ERROR_TITLE);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
				error = true;
			}

			bf.close();

			// merge consecutive hours of the same lecture
			for (int i = 1; i <= Listennummer; i++) {
				if (arrayOfLists.get(i - 1).get(0).equals(arrayOfLists.get(i).get(0))) {
					if (arrayOfLists.get(i - 1).get(1).equals(arrayOfLists.get(i).get(1))) { // Lehrendenabfrage
						if (arrayOfLists.get(i - 1).get(2).equals(arrayOfLists.get(i).get(2))) { // Bezeichnungsabfrage
							if (arrayOfLists.get(i - 1).get(3).equals(arrayOfLists.get(i).get(3))) { // Raumabfrage
								if (arrayOfLists.get(i - 1).get(5).equals(arrayOfLists.get(i).get(5))) { // Tagabfrage
									if (arrayOfLists.get(i - 1).get(6).equals(arrayOfLists.get(i).get(6))) { // Farbabfrage
										// The previous period may already be merged, for example
										// "03-04", so its last two characters are taken; with "05"
										// next, 4 - 5 = -1 gives "03-04-05" and group links joined
										// by "@", and i-- compares the merged entry with the next
										// one again, so longer runs merge too.
										if (-1 == Integer.parseInt(arrayOfLists.get(i - 1).get(4).substring(arrayOfLists.get(i - 1).get(4).length() - 2,
												arrayOfLists.get(i - 1).get(4).length()))
												- Integer.parseInt(arrayOfLists.get(i).get(4))) { // Nummerabfrage
											if (arrayOfLists.get(i - 1).get(8).equals(arrayOfLists.get(i).get(8))) { // Pfeilabfrage
												String Start, Ende, GruppeM;

												Start = arrayOfLists.get(i - 1).get(4);
												Ende = arrayOfLists.get(i).get(4);
												GruppeM = arrayOfLists.get(i - 1).get(7);
												Start = Start + "-" + Ende;
												GruppeM = GruppeM + "@" + arrayOfLists.get(i).get(7);
												arrayOfLists.get(i - 1).set(4, Start);
												arrayOfLists.get(i - 1).set(7, GruppeM);
												arrayOfLists.remove(i);
												Listennummer--;
												i--;

											}
										}
									}
								}
							}
						}
					}
				}
			}

			if (Listennummer != -1) {
				final ArrayList<Parent> parents = new ArrayList<Parent>();
				ArrayList<String> childrens = new ArrayList<String>();
				int childcount = 0;

				// Each entry's date key (day, month number, year) is compared with the previous
				// entry's key; a change closes the previous day as a Parent, and at i = 0 JahrMerk
				// is null, so the first entry always starts a day.
				for (int i = 0; i <= Listennummer; i++) {
					Parent p = new Parent();
					JahrMerk = null;

					if (i != 0) {
						LVZeile = arrayOfLists.get(i - 1);
						JahrMerk = LVZeile.get(5);

						StringTokenizer st = new StringTokenizer(JahrMerk, " ");
						TagMerk = st.nextToken();
						TagMerk = TagMerk.substring(0, TagMerk.length() - 1);
						MonatMerk = st.nextToken();
						MonatMerk = Monat(MonatMerk);
						JahrMerk = st.nextToken();
						JahrMerk = TagMerk + MonatMerk + JahrMerk;
					}

					try {
						LVZeile = arrayOfLists.get(i);

						JahrHeute = LVZeile.get(5);
						StringTokenizer st = new StringTokenizer(JahrHeute, " ");
						TagHeute = st.nextToken();
						TagHeute = TagHeute.substring(0, TagHeute.length() - 1);
						MonatHeute = st.nextToken();
						MonatHeute = Monat(MonatHeute);
						JahrHeute = st.nextToken();
						JahrHeute = TagHeute + MonatHeute + JahrHeute;

						if (!JahrHeute.equals(JahrMerk)) {
							// a new day starts, so the previous day is closed as a group
							if (i != 0) {
								LVZeile = arrayOfLists.get(i - 1);
								JahrMerk = LVZeile.get(5);

								st = new StringTokenizer(JahrMerk, " ");
								TagMerk = st.nextToken();
								// Rebuilds the date with dots, in the dd.MM.yyyy form that sdf
								// parses.
								TagMerk = TagMerk.substring(0, TagMerk.length() - 1) + ".";
								MonatMerk = st.nextToken();
								MonatMerk = Monat(MonatMerk);
								MonatMerk = MonatMerk + ".";
								JahrMerk = st.nextToken();
								JahrMerk = TagMerk + MonatMerk + JahrMerk;
								try {
									date3 = sdf.parse(JahrMerk);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}

								// For today, the next group is opened if today's last lecture has
								// already ended, otherwise today's group is opened.
								if (date1.equals(date3)) {
									String[] Stunden = LVZeile.get(4).split("-");
									HeuteseinEnde = StundeEnde(Stunden[Stunden.length - 1]) + ":00";

									Date ende = null;
									try {
										ende = sdf3.parse(HeuteseinEnde);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if (ende.before(date2)) {
										heuteNummer = Merknummer2 + 1;
									} else {
										heuteNummer = Merknummer2;
									}
								}

								// A past day moves the candidate for the first upcoming group to
								// just after itself.
								if (date3.before(date1)) {
									Merknummer1 = Merknummer2 + 1;
								}

								Merknummer2++;

								p.setTitle(sdf2.format(date3));
								p.setArrayChildren(childrens);
								parents.add(p);
								childcount = 0;
							} else {
								st = new StringTokenizer(LVZeile.get(5), " ");
								TagHeute = st.nextToken();
								TagHeute = TagHeute.substring(0, TagHeute.length() - 1);
								JahrHeute = TagHeute + Monat(st.nextToken()) + st.nextToken();
							}

							childrens = new ArrayList<String>();

							LVZeile = arrayOfLists.get(i);
							String[] Stunden = LVZeile.get(4).split("-");

							// Child format: type 1, start, end, name, lecturer, designation, room,
							// color, "@"-joined group links and pin flag; the click listener reads
							// the links from field 8.
							String LV = "1|" + StundeAnfang(Stunden[0]) + "|" + StundeEnde(Stunden[Stunden.length - 1]) + "|" + LVZeile.get(0)
									+ "|" + LVZeile.get(1) + "|" + LVZeile.get(2) + "|" + LVZeile.get(3) + "|" + LVZeile.get(6) + "|"
									+ LVZeile.get(7) + "|" + LVZeile.get(8);

							// A child is skipped only when it equals the child added just before
							// it; at the start of a day childcount is 0, so the first child is
							// always added.
							if (childcount - 1 < 0 || !childrens.get(childcount - 1).equals(LV)) {
								childrens.add(LV);
								childcount++;
							}
						} else {
							LVZeile = arrayOfLists.get(i);
							String[] Stunden = LVZeile.get(4).split("-");
							String[] StundenMerk = arrayOfLists.get(i - 1).get(4).split("-");

							HeuteStart = StundeAnfang(Stunden[0]);
							String Zeit = HeuteStart + "|" + StundeEnde(Stunden[Stunden.length - 1]);
							String EndeMerk = StundeEnde(StundenMerk[StundenMerk.length - 1]);

							// a gap between two lectures is shown as a break entry
							String Pause;
							// A break is shown when this start differs from the previous end, and
							// "Pausewanted" is "1" by default; for example period 2 ending "09:30"
							// and period 3 starting "09:40" give "2|09:30|09:40".
							if (!HeuteStart.equals(EndeMerk) && settings.getString("Pausewanted", "1").equals("1")) {
								Pause = "2|" + EndeMerk + "|" + HeuteStart;
							} else {
								Pause = "keine Pause!!!";
							}

							String LV = "1|" + Zeit + "|" + LVZeile.get(0) + "|" + LVZeile.get(1) + "|" + LVZeile.get(2) + "|"
									+ LVZeile.get(3) + "|" + LVZeile.get(6) + "|" + LVZeile.get(7) + "|" + LVZeile.get(8);

							if (childcount - 1 < 0 || !childrens.get(childcount - 1).equals(LV)) {
								if (!Pause.equals("keine Pause!!!")) {
									childrens.add(Pause);
									childcount++;
								}
								childrens.add(LV);
								childcount++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// the last day is closed as a group as well
					if (i == Listennummer) {
						try {
							LVZeile = arrayOfLists.get(i);
							StringTokenizer st = new StringTokenizer(LVZeile.get(5), " ");
							TagHeute = st.nextToken();
							TagHeute = TagHeute.substring(0, TagHeute.length() - 1) + ".";
							MonatHeute = st.nextToken();
							MonatHeute = Monat(MonatHeute) + ".";
							JahrHeute = st.nextToken();
							JahrHeute = TagHeute + MonatHeute + JahrHeute;
							try {
								date3 = sdf.parse(JahrHeute);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (date1.equals(date3)) {
								String[] Stunden = LVZeile.get(4).split("-");
								HeuteseinEnde = StundeEnde(Stunden[Stunden.length - 1]) + ":00";

								Date ende = null;
								try {
									ende = sdf3.parse(HeuteseinEnde);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if (ende.before(date2)) {
									Merknummer1 = Merknummer2 + 1;
								} else {
									heuteNummer = Merknummer2;
								}
							}

							if (date3.before(date1)) {
								Merknummer1 = Merknummer2 + 1;
							}

							Merknummer2++;

							Parent pLast = new Parent();
							pLast.setTitle(sdf2.format(date3));
							pLast.setArrayChildren(childrens);
							parents.add(pLast);
							childcount = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// The adapter receives the groups together with the index for today and the index
				// of the first upcoming group.
				mExpandableList.setAdapter(new MyCustomAdapter(cont, parents, heuteNummer, Merknummer1));

				mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					// Splits the child string on "|", adds one details view for each "@"-separated
					// group link, and starts a Detail task with index y for each of them.
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						try {
							String LV = parents.get(groupPosition).getArrayChildren().get(childPosition);
							String[] Felder = Pattern.compile("[|]").split(LV);

							LayoutInflater li = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							Detailview = li.inflate(R.layout.detail, null);

							((TextView) Detailview.findViewById(R.id.textView_Date)).setText(main.getString(R.string.date)
									+ parents.get(groupPosition).getTitle());

							FrameLayout frame = (FrameLayout) Detailview.findViewById(R.id.frameLayout);

							main.StartLoad("null", frame);

							String[] Gruppe = Felder[8].split("@");
							int anzahl = Gruppe.length;
							for (int y = 0; y < anzahl; y++) {

								li = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View details = li.inflate(R.layout.details, null);

								LinearLayout linView = (LinearLayout) Detailview.findViewById(R.id.details);

								linView.addView(details);

								Detail(Gruppe[y], Detailview, details, y);
							}

							LinearLayout linView = (LinearLayout) Detailview.findViewById(R.id.details);

							// Child 1 of every details view is taken as its ObservableScrollView;
							// all of them report to this fragment so that they scroll together.
							RelativeLayout topView = (RelativeLayout) linView.getChildAt(0);

							ObservableScrollView topScrollView = (ObservableScrollView) topView.getChildAt(1);
							topScrollView.setScrollViewListener(kf);

							for (int i = 1; i < linView.getChildCount(); i++) {
								RelativeLayout targetView = (RelativeLayout) linView.getChildAt(i);
								ObservableScrollView view = (ObservableScrollView) targetView.getChildAt(1);
								view.setScrollViewListener(kf);
							}

							AlertDialog.Builder ad = new AlertDialog.Builder(cont);

							ad.setView(Detailview);

							ad.setTitle("Details");

							ad.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}

						return true;
					}

				});
			}

		} catch (IOException e1) {

			e1.printStackTrace();

			main.showMessage(getResources().getString(R.string.ERROR_TITLE), getResources().getString(R.string.couldntread), url, file, typ, "yes",
					"");

		}

		// Today's group is preferred; otherwise the first group after past days is opened, unless
		// it equals the group count, which happens when every day is past.
		if (Listennummer != -1) {
			if (heuteNummer != -1) {
				mExpandableList.setSelectedChild(heuteNummer, 0, true);
				mExpandableList.expandGroup(heuteNummer);
			} else if (Merknummer1 != -1) {
				if (Merknummer1 != Merknummer2) {
					mExpandableList.setSelectedChild(Merknummer1, 0, true);
					mExpandableList.expandGroup(Merknummer1);
				}
			}
		} else if (filedownloaded.canRead()) { // a file that cannot be read has had its message above
			// error remains false only when the file had no lines at all, which is shown as a
			// download error; otherwise lines were read but gave no entries.
			if (!error) {
				main.showMessage(getResources().getString(R.string.ERROR_TITLE), getResources().getString(R.string.ERROR_DOWNLOAD_MESSAGE), url,
						file, typ, "yes", "");
			} else {
				main.showMessage(getResources().getString(R.string.ERROR_TITLE), getResources().getString(R.string.noEntrys), url, file, typ, "yes",
						"");
			}
		}

		main.setTitle(typ);

		// Clears the static flag once the list has been built or the failure has been reported.
		MainActivity.downloading = false;
	}

	/**
	 * The first column's scroll position is copied to all others; when another column scrolls,
	 * every column except that one follows it, including the first.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		LinearLayout linView = (LinearLayout) Detailview.findViewById(R.id.details);
		RelativeLayout topView = (RelativeLayout) linView.getChildAt(0);
		ObservableScrollView view = (ObservableScrollView) topView.getChildAt(1);

		if (scrollView == view) {
			for (int i = 1; i < linView.getChildCount(); i++) {
				RelativeLayout targetView = (RelativeLayout) linView.getChildAt(i);
				ObservableScrollView tempview = (ObservableScrollView) targetView.getChildAt(1);
				tempview.scrollTo(x, y);
			}
		} else {
			for (int i = 1; i < linView.getChildCount(); i++) {
				RelativeLayout targetView = (RelativeLayout) linView.getChildAt(i);
				ObservableScrollView tempview = (ObservableScrollView) targetView.getChildAt(1);
				if (scrollView == tempview) {
					for (int k = 0; k < linView.getChildCount(); k++) {
						RelativeLayout targetView2 = (RelativeLayout) linView.getChildAt(k);
						ObservableScrollView tempview2 = (ObservableScrollView) targetView2.getChildAt(1);
						if (scrollView != tempview2) {
							tempview2.scrollTo(x, y);
						}
					}
				}
			}
		}
	}

}
