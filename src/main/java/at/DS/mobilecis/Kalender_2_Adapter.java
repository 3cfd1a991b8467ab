/*
 * Builds a one-week timetable grid from day groups of pipe-separated lesson records and opens a
 * detail dialog for a tapped lesson. set stores the context, the day list and the host frame, and
 * must run before get. get inflates the grid, fills one column per weekday from Monday to
 * Saturday, and posts the scroll restore and the room colouring. A tap on a lesson starts one
 * background download per detail link, and each download parses an HTML table into a pane.
 * onScrollChanged keeps those panes scrolled together through the shared Detailview field.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements ScrollViewListener so each detail pane's ObservableScrollView can report to this
 * adapter, which then copies the position onto the other panes.
 */
class Kalender_2_Adapter implements ScrollViewListener{
	private ArrayList<Parent> arrayParents;
	/**
	 * get scans only the first Eintraege groups of arrayParents.
	 */
	private int Eintraege;
	private Context ctx;
	private FrameLayout kalender_frame;
	private MainActivity main;
	private SharedPreferences settings;
	private HorizontalScrollView HorizontalScrollview = null;
	private ScrollView Scrollview = null;
	/**
	 * Root of the most recently inflated grid; getRoomColors walks it by child position, so it can
	 * only be used after get has run.
	 */
	private View Kalender_get=null;
	/**
	 * Content of the most recently opened detail dialog; onScrollChanged reads its details
	 * container, so scroll events always refer to the latest dialog.
	 */
	private View Detailview;
	/**
	 * Reference to this adapter, kept for the anonymous click listener, which registers it as the
	 * scroll listener of every pane.
	 */
	private Kalender_2_Adapter k2a;

	public void set(ArrayList<Parent> arrayParents, int int_Eintraege, Context context, FrameLayout frame) {
		this.ctx = context;
		this.main = ((MainActivity) this.ctx);
		// Detail later reads the stored user name and password for HTTP basic authentication from
		// this same preferences file.
		this.settings = this.ctx.getSharedPreferences("Settings",Context.MODE_PRIVATE);

		this.arrayParents = arrayParents;
		this.Eintraege = int_Eintraege;
		this.kalender_frame = frame;
		this.k2a= this;
	}

	public int getScrollX(){
		// Depends on the scroll view that get inflates; before get has run the field is still
		// null.
		return HorizontalScrollview.getScrollX();
	}

	public int getScrollY(){
		return Scrollview.getScrollY();
	}

	/**
	 * Passing -1 for scrollY leaves the vertical position alone. Passing -1 for scrollX scrolls to
	 * the column of date's weekday instead of restoring a position.
	 */
	public void get(Date date,int scrollX,int scrollY) {
		// Each call inflates a fresh grid and adds it to kalender_frame at the end, so getScrollX
		// and getScrollY always read the newest grid.
		LayoutInflater vi = LayoutInflater.from(this.ctx);
		View Kalender = vi.inflate(R.layout.kalender_2, null);
		this.Kalender_get=Kalender;
		this.HorizontalScrollview = ((HorizontalScrollView) Kalender.findViewById(R.id.horizontalScrollView));
		this.Scrollview = ((ScrollView) Kalender.findViewById(R.id.scrollView));

		Date Montag = null;
		Date Dienstag = null;
		Date Mittwoch = null;
		Date Donnerstag = null;
		Date Freitag = null;
		Date Samstag = null;
		Date Endwoche = null;

		SimpleDateFormat akt_datum = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat datum = new SimpleDateFormat("EE dd.MM.yyyy");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int Wochen_Tag;
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		try {
			// Formatting to day precision and parsing back drops the time of day, so the Monday
			// computed below compares equal to titles parsed with a date-only pattern.
			cal.setTime(akt_datum.parse(akt_datum.format(cal.getTime())));
		} catch (Exception e) {
		}
		
		Wochen_Tag = cal.get(Calendar.DAY_OF_WEEK);
		// Moves the calendar back to the Monday of its week; for example, a Thursday goes back
		// three days. A Sunday instead moves forward one day, so the grid shows the following
		// week.
		switch (Wochen_Tag) {
			case Calendar.SUNDAY: //DAY_OF_WEEK of SUNDAY is 1!
			    cal.add(Calendar.DATE, 1);
				break;
			case Calendar.TUESDAY:
				cal.add(Calendar.DATE, -1);
				break;
			case Calendar.WEDNESDAY:
				cal.add(Calendar.DATE, -2);
				break;
			case Calendar.THURSDAY:
				cal.add(Calendar.DATE, -3);
				break;
			case Calendar.FRIDAY:
				cal.add(Calendar.DATE, -4);
				break;
			case Calendar.SATURDAY:
				cal.add(Calendar.DATE, -5);
				break;
			case Calendar.MONDAY:
				break;
			default:
				break;
		}
		// Each header shows the weekday name and the date, the same pattern a title in
		// arrayParents must match to be placed.
		Montag = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Montag_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Dienstag = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Dienstag_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Mittwoch = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Mittwoch_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Donnerstag = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Donnerstag_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Freitag = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Freitag_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Samstag = cal.getTime();
		((TextView) Kalender.findViewById(R.id.Samstag_0)).setText(datum.format(cal.getTime()));
		cal.add(Calendar.DATE, 1);
		Endwoche = cal.getTime(); //day after Saturday, exclusive upper bound of the week
		
		int resId;
		// Labels the sixteen time rows Zeit_1 to Zeit_16 with the start and end time that
		// utilities returns for each period number.
		for (int i = 1; i <= 16; i++) {
				resId = ctx.getResources().getIdentifier("Zeit_" + i, "id",ctx.getPackageName());
				TextView stunde = (TextView) Kalender.findViewById(resId);
				stunde.setText(utilities.StundeAnfang(i + "")+ " - "+ utilities.StundeEnde(i + ""));
		}
		
		for (int i = 0; i < Eintraege; i++) {
			try {
				String val = arrayParents.get(i).getTitle();
				// A title that does not parse throws and is caught at the end of this iteration,
				// so that group is skipped and the loop goes on.
				Date date2 = datum.parse(val);
				// Keeps titles from Monday up to, but not including, Endwoche, so Sunday titles
				// are never drawn. The string comparisons below then pick column 0 for Monday
				// through column 5 for Saturday.
				if (Montag.equals(date2)|| (Montag.before(date2) && date2.before(Endwoche))) {
					if (val.equals(datum.format(Montag))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 0);
					} else if (val.equals(datum.format(Dienstag))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 1);
					} else if (val.equals(datum.format(Mittwoch))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 2);
					} else if (val.equals(datum.format(Donnerstag))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 3);
					} else if (val.equals(datum.format(Freitag))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 4);
					} else if (val.equals(datum.format(Samstag))) {
						getEntry(arrayParents.get(i).getArrayChildren(),Kalender, val, 5);
					}
				}
			} catch (Exception e) {e.printStackTrace();}
		}
		// Entries were inserted at their weekday index, so this removes empty FrameLayout cells
		// beyond the sixth position, working from the end. A child that is not a FrameLayout makes
		// the cast throw and stays in place.
		for (int i = 1; i <= 16; i++) {
			int Stunde = ctx.getResources().getIdentifier("Stunde_" + i, "id",ctx.getPackageName());
			TableRow Reihe = (TableRow) Kalender.findViewById(Stunde);
			int wunschzahl = Reihe.getChildCount() - 1;
			for (int z = wunschzahl; z > 5; z--) {
				try {
					FrameLayout Stundenplan_get = (FrameLayout) Reihe.getChildAt(z);
					if (Stundenplan_get.getChildCount() <= 0) Reihe.removeView(Stundenplan_get);
				} catch (Exception e) {}
			}
		}
		
		// Runs after the first layout pass. The time column is a separate table, so its header and
		// each Row_Zeit row get the measured height of the day header and of the matching Stunde
		// row, which keeps the two aligned.
		Kalender.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				FrameLayout Title = (FrameLayout) Kalender.findViewById(R.id.Zeit_0);
				TextView Monday = (TextView) Kalender.findViewById(R.id.Montag_0);
				Title.setMinimumHeight(Monday.getHeight());
				
				for (int i = 1; i <= 16; i++) {
					int tagname = ctx.getResources().getIdentifier("Row_Zeit_" + i, "id",ctx.getPackageName());

					TableRow row = (TableRow) Kalender.findViewById(tagname);
					int rowname = ctx.getResources().getIdentifier("Stunde_" + i,"id", ctx.getPackageName());


					TableRow cell = (TableRow) Kalender.findViewById(rowname);
					int hoehe = cell.getHeight();

					row.setMinimumHeight(hoehe);
				}
				// Removing the listener keeps it from resetting heights on every later layout.
				Kalender.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		// Posted so that scrolling and colouring happen after the grid is attached and laid out;
		// getRoomColors needs Kalender_get, which was set at the top of this method.
		this.Scrollview.post(new Runnable() {
			public void run() {
				try {
					if (scrollY != -1)	Scrollview.scrollTo(0, scrollY);
				} catch (Exception e) {}
				getRoomColors(null);
			}
		});
		this.HorizontalScrollview.post(new Runnable() {
			public void run() {
				try {
					if (scrollX != -1) {
						HorizontalScrollview.scrollTo(scrollX, 0);
					} else {
						// Row Stunde_0 holds the day headers, so its children give the column
						// positions.
						int Stunde = ctx.getResources().getIdentifier("Stunde_" + 0, "id",ctx.getPackageName());
						TableRow Reihe = (TableRow) Kalender.findViewById(Stunde);
						View anker;
						// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so Monday (2) maps
						// to column 0 and Saturday (7) to column 5. Sunday uses column 0 because
						// the grid then shows the following week.
						if (Wochen_Tag == Calendar.SUNDAY) {
							anker = Reihe.getChildAt(0);
						} else {
							anker = Reihe.getChildAt(Wochen_Tag - 2);
						}
						int[] location = new int[2];
						anker.getLocationInWindow(location);
						int xfromRoot = location[0];
						View ersteSpalte = Reihe.getChildAt(0);
						int[] location1 = new int[2];
						ersteSpalte.getLocationInWindow(location1);
						int xfromRoot1 = location1[0];
						// Both positions are window coordinates, so their difference is the
						// anchor's offset from the first column; for example, 640 minus 40 scrolls
						// by 600 pixels.
						int x = xfromRoot - xfromRoot1;
						HorizontalScrollview.scrollTo(x, 0);
					}
				} catch (Exception e) {}
			}
		});
		kalender_frame.addView(Kalender);
	}

	/**
	 * Colours the Raum label of a cell from the list that main.list(true, "") returns. When an
	 * entry contains the room text, the entry just before it decides the colour: rot gives red,
	 * orange gives orange and gruen gives green.
	 */
	void getRoomColor(View convertView) {
		TextView Raum = (TextView) convertView.findViewById(R.id.Raum);
		List<String> Klassen_Liste = main.list(true, "");
		for (int x = 0; x < Klassen_Liste.size(); x++) {
			String string = Klassen_Liste.get(x);
			// An empty room text is contained in every entry, so every entry matches, and the last
			// match whose predecessor names a colour sets the background.
			if (string.contains(Raum.getText())) {
				int prevIndex = 0;
				String string2 = "";
				try {
					// A match at index 0 has no predecessor, so the lookup throws and the label
					// keeps its background.
					prevIndex = x - 1;
					string2 = Klassen_Liste.get(prevIndex);
					if (string2.contains("rot")) Raum.setBackgroundResource(R.color.red);
					else if (string2.contains("orange"))Raum.setBackgroundResource(R.color.orange);
					else if (string2.contains("gruen"))Raum.setBackgroundResource(R.color.green);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Walks Kalender_get purely by child position. The path runs through an optional
	 * RelativeLayout wrapper and a ScrollView to a LinearLayout, whose third child is the
	 * HorizontalScrollView holding the TableLayout with rows 1 to 16.
	 */
	void getRoomColors(RelativeLayout spinner_container){
		ScrollView scroll=null;
		try {
			if(spinner_container==null){
				RelativeLayout spinner=(RelativeLayout) ((LinearLayout) this.Kalender_get).getChildAt(0);
				scroll=(ScrollView) spinner.getChildAt(0);
			}

		}catch (Exception e) {
			// If the first child is not a RelativeLayout, that cast throws and the first child is
			// taken as the ScrollView itself.
			scroll=(ScrollView) ((LinearLayout) this.Kalender_get).getChildAt(0);
		}

		HorizontalScrollView horizontal =  (HorizontalScrollView) ((LinearLayout) scroll.getChildAt(0)).getChildAt(2);

		TableLayout tabelle = ((TableLayout) horizontal.getChildAt(0));
			for (int x = 1; x <= 16; x++) {
				TableRow reihe_temp = (TableRow)tabelle.getChildAt(x);
				for (int z = 0; z < reihe_temp.getChildCount(); z++) {
					try {
						// Cells that are not LinearLayouts fail this cast and are skipped.
						getRoomColor((LinearLayout)reihe_temp.getChildAt(z));
					} catch (Exception e) {}
				}
			}
	}
	
	/**
	 * Each record is split on the pipe character. Field 1 lists the periods joined by hyphens,
	 * field 2 is the subject, 5 the room, 6 a hex colour without the leading hash, 7 the detail
	 * links joined by '@', and 8 is "yes" when the lesson has details.
	 */
	void getEntry(ArrayList<String> stundeninhalt,final View Kalender,final String EntryDatum, int wochentag) {
		for (int FachNr = 0; FachNr < stundeninhalt.size(); FachNr++) {
			String[] trstring = Pattern.compile("[|]").split(stundeninhalt.get(FachNr));	
			// A record with periods "3-4" produces one cell in Stunde_3 and one in Stunde_4; a
			// non-numeric period throws out of this method.
			String[] stunden = trstring[1].split("-");
			for (int z = 0; z < stunden.length; z++) {
				String tempStunde = ("Stunde_" +Integer.parseInt(stunden[z]));
				int Stunde = ctx.getResources().getIdentifier(tempStunde, "id",ctx.getPackageName());
				TableRow Reihe = (TableRow) Kalender.findViewById(Stunde);

				final FrameLayout Stundenplan_get = (FrameLayout) LayoutInflater.from(ctx).inflate(R.layout.kalender_2_entry, null);

				final TextView Fach = (TextView) Stundenplan_get.findViewById(R.id.Fach);
				final TextView Raum = (TextView) Stundenplan_get.findViewById(R.id.Raum);
				ImageView Sticky = (ImageView) Stundenplan_get.findViewById(R.id.Sticky);

				try {Fach.setText(trstring[2]);} catch (Exception e) {Fach.setText("");}
				try {Raum.setText(trstring[5]);} catch (Exception e) {Raum.setText("");}
				try {Fach.setBackgroundColor(Color.parseColor("#"+trstring[6]));} catch (Exception e) {}
				// Fields 2, 5 and 6 fall back quietly when they fail, but a record with fewer than
				// nine fields throws here. get catches that, so the day's remaining records are
				// not drawn.
				boolean detailed = trstring[8].equals("yes");

				// The extra inner padding leaves room for the Sticky icon that marks lessons with
				// details.
				if (detailed) {						
					Fach.setPadding(5, 5, 20, 5);
					Raum.setPadding(20, 5, 5, 5);
					Sticky.setVisibility(View.VISIBLE);
				} else {
					Fach.setPadding(5, 5, 5, 5);
					Raum.setPadding(5, 5, 5, 5);
					Sticky.setVisibility(View.INVISIBLE);
				}
				
				getRoomColor(Stundenplan_get);
				
				// Each tap builds a new dialog and overwrites Detailview, which onScrollChanged
				// reads.
				Stundenplan_get.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							Detailview = vi.inflate(R.layout.detail, null);
							
							TextView Datum = (TextView) Detailview.findViewById(R.id.textView_Date);
							Datum.setText(main.getString(R.string.date)+ EntryDatum);
							
							FrameLayout fLayout = (FrameLayout) Detailview.findViewById(R.id.frameLayout);
							// Shows the loading indicator in the dialog's frameLayout;
							// onPostExecute in Detail hides it again.
							main.StartLoad("null", fLayout);
							
							// One details pane is added per '@'-separated link, and its index z
							// names the file that link is stored in.
							String[] infostringvalues=trstring[7].split("@");

							for(int z=0;z<infostringvalues.length;z++){
								LayoutInflater vi2 = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View detail = vi2.inflate(R.layout.details, null);
								LinearLayout details= (LinearLayout) Detailview.findViewById(R.id.details);
								details.addView(detail);
								Detail(infostringvalues[z], Detailview,detail,z);
							}

							// Registers this adapter on the scroll view that is child 1 of each
							// pane, starting with the first, so scrolling one pane can be copied
							// to the rest.
							LinearLayout details= (LinearLayout) Detailview.findViewById(R.id.details);
							RelativeLayout details_x=  (RelativeLayout)details.getChildAt(0);
							ObservableScrollView scrollview=(ObservableScrollView) details_x.getChildAt(1);
							scrollview.setScrollViewListener(k2a);

							for(int z=1;z<details.getChildCount();z++){
								details_x=  (RelativeLayout)details.getChildAt(z);
								scrollview=(ObservableScrollView) details_x.getChildAt(1);
								scrollview.setScrollViewListener(k2a);
							}

							AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
							alert.setView(Detailview);
							alert.setTitle("Details");
							alert.create().show();
						} catch (Exception e) {
						}
					}
				});
				Stundenplan_get.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
				// Inserting at the weekday index pushes the row's existing cells to the right; get
				// later removes the empty ones past position five.
				Reihe.addView(Stundenplan_get, wochentag);
			}
		}
	}

	@SuppressLint("NewApi")
	void Detail(String link, final View view,View Details, final int viewnumber) {
		// view is the whole dialog content, so every pane's task hides the same content block when
		// it starts, and the block becomes visible again as soon as the first task finishes.
		DownloadFileAsync detail = new DownloadFileAsync(this.ctx.getApplicationContext(), this.main) {

			@Override
			protected void onPreExecute() {
				RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);
				content.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... sUrl) {
				int count;
				try {
					// Only the first argument, the link, is used here; the page is fetched with an
					// authenticated GET.
					URL url = new URL("https://cis.technikum-wien.at/cis/private/lvplan/" + sUrl[0]);
					String Name = "detail" + viewnumber + ".txt";
					HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
					urlConnection.setRequestMethod("GET");
					String username = settings.getString("User", "");
					String password = settings.getString("Password", "");
					String userpassword = username + ":" + password;
					String encodedAuthorization = Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP);
					urlConnection.setRequestProperty("Authorization", "Basic "+ encodedAuthorization);
					urlConnection.connect();

					// The page is saved to a private file named after the pane index, for example
					// detail2.txt for the third link, and then read back.
					FileOutputStream fos = main.openFileOutput(Name, Context.MODE_PRIVATE);
					InputStream is = urlConnection.getInputStream();
					int lenghtOfFile = urlConnection.getContentLength();

					long total = 0;
					byte[] buffer = new byte[1024]; 
					while ((count = is.read(buffer)) > 0) {
						total += count;
						// Progress is the downloaded share in percent; for example, 512 of 2048
						// bytes gives 25.
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();
					urlConnection.disconnect();
					String str = "";// Read File
					FileReader fr = new FileReader(main.getFileStreamPath(Name));
					BufferedReader txt = new BufferedReader(fr);
					{
						String strLine2;
						while ((strLine2 = txt.readLine()) != null) {
							// Lines are joined without separators, so the HTML is parsed as one
							// string.
							str += strLine2;
						}
					}
					fr.close();
					txt.close();
					int main_start = str.indexOf("Stunde:");
					int main_end = str.indexOf("<BR>");
					// fails when the page has no date line
					str.substring(str.indexOf("Datum:") + 7, main_end);
					int x = main_start;
					
					// Skips "Stunde:" and the character after it, eight characters in all, and
					// reads up to the next "<BR>", which gives the period number for the pane's
					// time label.
					String StundeNr = str.substring(
							str.indexOf("Stunde:") + 8,
							str.indexOf("<BR>", str.indexOf("Stunde:")));

					ArrayList<String> Hilfe = new ArrayList<String>();
					// From the Stunde marker on, each "class=" still ahead collects the next
					// complete table row. The first "class=" that belongs to an "<A class=" tag
					// ends the loop by moving x past the end of the string.
					while (str.indexOf("class=", x) != -1) {
							if (str.indexOf("class=", x) == str.indexOf("<A class=",x) + 3) {
								x = str.getBytes().length;
							} else {
							int begin = str.indexOf("<tr", x);
							int end = str.indexOf("</tr>", begin);
							Hilfe.add(str.substring(begin, end));
							x = end;
						}
					}
					
					TextView hour = (TextView) Details.findViewById(R.id.textView_Hour);
					// The pane is shown already, so it is changed on the UI thread; the rows are
					// built here and added there.
					main.runOnUiThread(new Runnable() {
						public void run() {
							hour.setText(main.getString(R.string.hour) + utilities.StundeAnfang(StundeNr) + " - " + utilities.StundeEnde(StundeNr));
						}
					});

					TableLayout Tabelle = (TableLayout) Details.findViewById(R.id.chart);

					// The first collected row supplies the header cells; if no rows were
					// collected, this get throws and the task returns null without building a
					// table.
					String reihe_zero = Hilfe.get(0);

					int begin = 0;
					int end = 0;
					int previous = 0;

					// Header cells use the dark grey background, while the data cells below use
					// the light grey one.
					TableRow tr1 = new TableRow(main);

					try {
						tr1.setDividerDrawable(main.getResources().getDrawable( R.drawable.divider_v));
						tr1.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
					} catch (Exception e) {}

					// Each pass reads the text between one "<th>" and its "</th>", then resumes
					// the search after it.
					while (reihe_zero.indexOf("<th>", previous) != -1) {
						begin = reihe_zero.indexOf("<th>", previous) + 4;
						end = reihe_zero.indexOf("</th>", begin);
						previous = end;
						TextView tv = new TextView(main);
						String Spaltenwert = reihe_zero.substring(begin, end).trim();
						tv.setText(Spaltenwert);
						tv.setTextAppearance(main,android.R.style.TextAppearance_Medium);
						tv.setPadding(5, 5, 5, 5);
						tv.setBackgroundColor(ContextCompat.getColor(ctx, R.color.detaildarkgrey));
						tr1.addView(tv);
					}

					main.runOnUiThread(new Runnable() {
						public void run() {
							Tabelle.addView(tr1);
						}
					});

					for (int z = 1; z < Hilfe.size(); z++) {
						begin = 0;
						end = 0;
						previous = 0;
						String reihe = Hilfe.get(z);

						TableRow tr = new TableRow(main);
						try {
							tr.setDividerDrawable(main.getResources().getDrawable(R.drawable.divider_v));
							tr.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
						} catch (Exception e) {}
						List<String> spalte = new ArrayList<String>();
						while (reihe.indexOf("<td", previous) != -1) {
							// Adding 4 skips "<td" and the character after it, either '>' or the
							// space before attributes; the attribute text left over is removed
							// below.
							begin = reihe.indexOf("<td", previous) + 4;
							end = reihe.indexOf("</td>", begin);
							previous = end;
							spalte.add(reihe.substring(begin, end));
						}

						for (int r = 0; r < spalte.size(); r++) {
							String Spaltenwert = spalte.get(r);
							// Cells with a title attribute hold a link, and the text shown is
							// taken between the first "\">" after href and the next "</A>".
							if (Spaltenwert.contains("title=\"")) {
								begin = Spaltenwert.indexOf("href=\"") + 6;
								end = Spaltenwert.indexOf("\">", begin);
								try {
									Spaltenwert.substring(begin, end);
								} catch (Exception e) {}
								begin = Spaltenwert.indexOf("\">", end) + 2;
								end = Spaltenwert.indexOf("</A>", begin);
								try {
									Spaltenwert = Spaltenwert.substring(begin, end);
								} catch (Exception e) {
									// fall back to the last link, closed in lower case
									begin = Spaltenwert.lastIndexOf("\">") + 2;
									end = Spaltenwert.lastIndexOf("</a>");
									try {
										Spaltenwert = Spaltenwert.substring(begin, end);
									} catch (Exception e2) {
										try {
											Spaltenwert = Spaltenwert.substring(begin);
										} catch (Exception e3) {
											Spaltenwert = "";
										}
									}
								}

							} else if (Spaltenwert.contains("\">")) {
								// plain text after a quoted attribute has no closing tag
								int close = Spaltenwert.indexOf("</A>", Spaltenwert.indexOf("\">") + 2);
								Spaltenwert = Spaltenwert.substring(Spaltenwert.indexOf("\">") + 2, close < 0 ? Spaltenwert.length() : close);
							}
							// Drops any remaining tag text up to the first '>'; for example, a
							// leading <br>Text becomes Text.
							if(Spaltenwert.contains(">"))Spaltenwert = Spaltenwert.substring(Spaltenwert.indexOf(">")+1);
							TextView tv = new TextView(main);
							tv.setText(Spaltenwert.trim());
							tv.setTextAppearance(main,android.R.style.TextAppearance_Medium);
							tv.setPadding(5, 5, 5, 5);
							tv.setBackgroundColor(ContextCompat.getColor(ctx, R.color.detailligthgrey));
							tr.addView(tv);
						}
						main.runOnUiThread(new Runnable() {
							public void run() {
								Tabelle.addView(tr);
							}
						});
					}
					// The result is always null, and onPostExecute ignores its argument.
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			@Override
			protected void onPostExecute(String file_url) {
				FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
				frameLayout.setVisibility(View.GONE);
				
				RelativeLayout content = (RelativeLayout) view.findViewById(R.id.content);
				content.setVisibility(View.VISIBLE);
				
				main.EndLoad("null", view);
			}

			@Override
			protected void onCancelled(String result) {
			}
		};
		try {
			// The thread-pool executor lets the downloads of all panes run in parallel; if that
			// call throws, the task falls back to the default execute.
			detail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link,"file", "no");
		} catch (Exception e) {
			detail.execute(link, "file", "no");
		}
	}


	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int old_x, int old_y) {
		LinearLayout details=(LinearLayout) this.Detailview.findViewById(R.id.details);
		RelativeLayout view1= (RelativeLayout) details.getChildAt(0);
		ObservableScrollView scrollView1= (ObservableScrollView) view1.getChildAt(1);
		// When the first pane moves, panes 1 onward follow. Otherwise the moving pane is looked
		// up, and every other pane, including the first, follows it.
		if(scrollView==scrollView1) {
			for (int z = 1; z < details.getChildCount(); z++) {
				RelativeLayout views = (RelativeLayout) details.getChildAt(z);
				ObservableScrollView scrollViews = (ObservableScrollView) views.getChildAt(1);
				scrollViews.scrollTo(x,y);
			}
		}								
		else
		{
			for (int z = 1; z < details.getChildCount(); z++) {
				RelativeLayout views = (RelativeLayout) details.getChildAt(z);
				ObservableScrollView scrollViews = (ObservableScrollView) views.getChildAt(1);
				if(scrollView==scrollViews){
					for (int v = 0; v < details.getChildCount(); v++) {
						RelativeLayout view = (RelativeLayout) details.getChildAt(v);
						ObservableScrollView sView = (ObservableScrollView) view.getChildAt(1);
						if(scrollView!=sView)
						sView.scrollTo(x,y);
					}
				}
			}
		}
	}

}
