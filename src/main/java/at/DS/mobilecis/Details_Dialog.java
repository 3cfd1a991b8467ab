/*
 * Shows one calendar entry from CIS as a dialog with one table per child entry of the Parent_n
 * passed to newInstance. onCreateView inflates a details section for each child and calls Detail,
 * which starts a background download of that child's detail page. The page text is then parsed for
 * date, hour and table rows, and the table is built on the UI thread. While the downloads run, the
 * content area is hidden; each task's onPostExecute hides the frame layout and shows the content
 * again.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import org.parceler.Parcels;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

// Der Klasse Details_Dialog ist ein DialogFragment und dient zur Anzeige von Details zu einem Termin aus CIS
public class Details_Dialog extends DialogFragment {

	/**
	 * Set by newInstance, and in onCreate from the arguments and the activity when the dialog is
	 * recreated; onCreateView and Detail depend on parent and mContext being set, and Detail casts
	 * mContext to MainActivity.
	 */
	Context mContext;
	View view;
	/**
	 * The calendar entry being shown; its title fills the header, and element 7 of each child list
	 * is the relative path whose details are loaded.
	 */
	Parent_n parent;

	// Erzeugt eine neue Instanz dieses Dialogs
	public static Details_Dialog newInstance(Context context, Parent_n parent, View view) {
		Details_Dialog frag = new Details_Dialog();
		frag.mContext = context;
		frag.parent = parent;
		frag.view = view;
		Bundle args = new Bundle();
		args.putParcelable("parent", Parcels.wrap(parent));
		frag.setArguments(args);
		return frag;
	}

	// Der Stil des Dialog-Fensters wird gesetzt (style.xml)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null parent means the fragment was recreated rather than built by newInstance. The
		// context is then taken from the activity and the entry from the arguments; the anchor
		// view stays null.
		if (parent == null) {
			mContext = getActivity();
			parent = Parcels.unwrap(getArguments().getParcelable("parent"));
		}
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.custom_alert_dialog);
	}

	// Das Hintergrundbild wird abgedunkelt und der Fensterhintergrund transparent gesetzt
	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 0.6 darkens the screen behind the dialog to 60 percent, while the window itself stays
		// transparent.
		params.dimAmount = 0.6f;
		window.setAttributes(params);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	// Die View des Dialogfenster wird mit Details gefuellt
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, null);
		((TextView) view.findViewById(R.id.textView_Date)).setText(parent.getTitleText());

		// Each child adds one details section and starts its own download. Section i later writes
		// its table only into its own view, so the order of task completion does not matter.
		for (int i = 0; i < parent.getArrayChildren().size(); i++) {
			View v;
			LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflate.inflate(R.layout.details, null);
			LinearLayout l = (LinearLayout) view.findViewById(R.id.details);
			l.addView(v);

			Detail(parent.getArrayChildren().get(i).get(7), view, v, i);
		}
		LinearLayout l = (LinearLayout) view.findViewById(R.id.details);
		// Every child of the details container is expected to be a RelativeLayout whose second
		// child is an ObservableScrollView. The container needs at least one child, or
		// getChildAt(0) returns null. Index 0 is handled here and the loop covers the rest.
		ObservableScrollView scrollview = (ObservableScrollView) ((RelativeLayout) l.getChildAt(0)).getChildAt(1);
		scrollview.setScrollViewListener(new MyScrollViewListener());
		for (int i = 1; i < l.getChildCount(); i++) {
			scrollview = (ObservableScrollView) ((RelativeLayout) l.getChildAt(i)).getChildAt(1);
			scrollview.setScrollViewListener(new MyScrollViewListener());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getDialog().getWindow();
		View decorView = getDialog().getWindow().getDecorView();
		final ViewTreeObserver vto = window.findViewById(R.id.root).getViewTreeObserver();

		final View root = window.findViewById(R.id.root);
		// The listener removes itself on its first layout pass. The older
		// removeGlobalOnLayoutListener name is needed below Jelly Bean, where the newer method
		// does not exist.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Listener nur einmal ausfuehren
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setDialogPosition() {
		// Get existing layout params for the window
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams params = window.getAttributes();

		// Position the window over the given view
		final int[] coordinates = { 0, 0 };
		// The dialog is placed over the anchor view, inset by 5 dp on each side, so width and
		// height shrink by 10 dp in total.
		view.getLocationOnScreen(coordinates);

		params.x = coordinates[0] + dpToPx(5);
		params.y = coordinates[1] + dpToPx(5);
		window.setAttributes(params);

		int height = view.getHeight() - dpToPx(10);
		int width = view.getWidth() - dpToPx(10);

		// End resize and reposition
		getDialog().getWindow().setLayout(width, height);
	}

	/**
	 * Converts using the system display density, not the context's. For example, 5 dp at density
	 * 2.0 gives 10 px, and the cast truncates fractions.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Interpolates a view's size from its size at construction time to the target size. For
	 * example, a start height of 100 and a target of 300 at interpolatedTime 0.5 give 100 +
	 * 200*0.5 = 200.
	 */
	public class ResizeAnimation extends Animation {

		private View mView;
		private int mHeight;
		private int mWidth;
		private int mStartHeight;
		private int mStartWidth;

		public ResizeAnimation(View v, int width, int height) {
			mView = v;
			mHeight = height;
			mWidth = width;

			mStartHeight = v.getHeight();
			mStartWidth = v.getWidth();
		}

		@Override protected void applyTransformation(float interpolatedTime, Transformation t) {

			int newHeight = mStartHeight + (int) ((mHeight - mStartHeight) * interpolatedTime);
			int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
			mView.getLayoutParams().width = newWidth;
			mView.getLayoutParams().height = newHeight;
			mView.requestLayout();
		}

		@Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override public boolean willChangeBounds() {
			return true;
		}
	}

	void Detail(final String path, final View view, final View detailsView, final int viewnumber) {
		// The overrides replace all three steps of the base task, so none of its own pre-, post-
		// or cancel handling runs here. MainActivity's cast requires that mContext is that
		// activity.
		final DownloadFileAsync async = new DownloadFileAsync(mContext, (MainActivity) mContext) {
			@Override protected void onPreExecute() {
				// Der Inhalt wird waehrend des Ladens ausgeblendet
				RelativeLayout r = (RelativeLayout) view.findViewById(R.id.content);
				r.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... values) {
				try {
					URL url = new URL("https://cis.technikum-wien.at/cis/private/lvplan/" + values[0]);
					// Each section uses its own file name, detail0.txt, detail1.txt and so on.
					// This keeps tasks running in parallel from writing into the same file.
					String fileName = "detail" + viewnumber + ".txt";
					// Einrichten einer Verbindung, die Details von einer URL zu laden
					final HttpsURLConnection con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
					con.setRequestMethod("GET");

					// Zugriff auf die gespeicherten Einstellungen
					SharedPreferences preferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					String username = preferences.getString("User", ""); // username
					String password = preferences.getString("Password", ""); // Password

					String userpass = username + ":" + password;
					// Authorization with username und password
					con.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP)));
					// connect the stream to the server
					con.connect();
					FileOutputStream fileOutput = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
					InputStream inputStream = con.getInputStream();
					int totalSize = con.getContentLength();
					long downloadedSize = 0;

					byte[] buffer = new byte[1024];
					int byteRead = 0;
					while ((byteRead = inputStream.read(buffer)) > 0) {
						downloadedSize += byteRead;
						// The progress is the percentage received. For example, 512 of 2048 bytes
						// gives 100*512/2048 = 25.
						publishProgress("" + (int) (100L * downloadedSize / totalSize));
						fileOutput.write(buffer, 0, byteRead);
					}

					fileOutput.close();
					inputStream.close();
					BufferedReader r = new BufferedReader(new FileReader(mContext.getFileStreamPath(fileName)));
					String input = null;
					String total = null;
					while ((input = r.readLine()) != null) {
						total += input;
					}
					// The date starts 7 characters after "Datum:", skipping the label and one
					// separator, and ends at the first "<BR>" in the page. The hour ends at the
					// first "<BR>" after "Stunde:".
					final String datum = total.substring(total.indexOf("Datum:") + 7, total.indexOf("<BR>"));
					final String stunde = total.substring(total.indexOf("Stunde:") + 8, total.indexOf("<BR>", total.indexOf("Stunde:")));

					int pos = total.indexOf("Stunde:");
					final List<String> Tabelle = new ArrayList<>();
					// Collects each "<tr" to "</tr>" block after the hour, as long as another
					// "class=" follows. When the next "class=" belongs to an "<A class=" tag (it
					// sits 3 characters after that tag's start), pos jumps to the end of the text
					// and the loop stops.
					while (total.indexOf("class=", pos) != -1) {
						if (total.indexOf("class=", pos) == total.indexOf("<A class=", pos) + 3) {
							pos = total.getBytes().length;
							continue;
						}
						pos = total.indexOf("<tr", pos);
						int endpos = total.indexOf("</tr>", pos);
						Tabelle.add(total.substring(pos, endpos));
						pos = endpos;
					}
					r.close();
					((MainActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) detailsView.findViewById(R.id.textView_Hour)).setText(
									utilities.StundeAnfang(stunde) + " - " + utilities.StundeEnde(stunde));
							TableLayout tablelayout = (TableLayout) detailsView.findViewById(R.id.chart);
							if (Tabelle.isEmpty()) {
								return;
							}
							// The first collected row is the header: the trimmed text between each
							// "<th>" and "</th>" becomes a dark grey cell.
							String row = Tabelle.get(0);
							TableRow tr = new TableRow(mContext);
							// Any exception while setting the dividers is swallowed, so the row is
							// still added without them.
							try {
								tr.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.divider_v));
								tr.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
							} catch (Exception e) {
							}
							int extrapos = 0;
							while (row.indexOf("<th>", extrapos) != -1) {
								int start = row.indexOf("<th>", extrapos) + 4;
								int ende = row.indexOf("</th>", start);
								extrapos = ende;
								TextView tv = new TextView(mContext);
								tv.setText(row.substring(start, ende).trim());
								tv.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
								tv.setPadding(5, 5, 5, 5);
								tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.detaildarkgrey));
								tr.addView(tv);
							}
							tablelayout.addView(tr);
							for (int line = 1; line < Tabelle.size(); line++) {
								row = Tabelle.get(line);
								tr = new TableRow(mContext);
								try {
									tr.setDividerDrawable(mContext.getResources().getDrawable(R.drawable.divider_v));
									tr.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
								} catch (Exception e) {
								}
								List<String> row_new = new ArrayList<>();
								extrapos = 0;
								while (row.indexOf("<td", extrapos) != -1) {
									// Adding 4 skips "<td" and the next character. For
									// "<td>x</td>" the cell is "x". For "<td class=a>x</td>" the
									// cell is "class=a>x", and the ">" stripping below removes the
									// attribute.
									int start = row.indexOf("<td", extrapos) + 4;
									int ende = row.indexOf("</td>", start);
									extrapos = ende;
									row_new.add(row.substring(start, ende));
								}
								for (int zeile = 0; zeile < row_new.size(); zeile++) {
									row = row_new.get(zeile);
									if (row.contains("title=\"")) {
										int start = row.indexOf("href=\"") + 6;
										int ende = row.indexOf("</a>", start);
										if (ende < start) {
											ende = row.indexOf("</A>", start);
										}
										String ort;
										try {
											ort = row.substring(start, ende);
										} catch (Exception e) {
										}
										// For a linked cell, the text between the first "\">" and
										// the closing "</a>" or "</A>" is used. If that range is
										// invalid, the last "\">" is tried, then everything after
										// it, and finally an empty string.
										start = row.indexOf("\">") + 2;
										ende = row.indexOf("</a>", start);
										if (ende < start) {
											ende = row.indexOf("</A>", start);
										}
										try {
											row = row.substring(start, ende);
										} catch (Exception e) {
											start = row.lastIndexOf("\">") + 2;
											ende = row.indexOf("</a>", start);
											if (ende < start) {
												ende = row.indexOf("</A>", start);
											}
											try {
												row = row.substring(start, ende);
											} catch (Exception ex) {
												try {
													row = row.substring(start);
												} catch (Exception exe) {
													row = "";
												}
											}
										}
									} else if (row.contains("\">")) {
										int start = row.indexOf("\">") + 2;
										int ende = row.indexOf("</a>", start);
										if (ende < start) {
											ende = row.indexOf("</A>", start);
										}
										// For example, `<a href="r">A1</a>` becomes A1. Without a
										// closing tag, everything after "\">" is kept.
										row = ende < start ? row.substring(start) : row.substring(start, ende);
									}
									// This removes any leftover opening tag or attribute text up
									// to the first ">".
									if (row.contains(">")) {
										row = row.substring(row.indexOf(">") + 1);
									}
									TextView tv = new TextView(mContext);
									tv.setText(row.trim());
									tv.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
									tv.setPadding(5, 5, 5, 5);
									tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.detailligthgrey));
									tr.addView(tv);
								}
								tablelayout.addView(tr);
							}
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String r) {
				FrameLayout f = (FrameLayout) view.findViewById(R.id.frameLayout);
				f.setVisibility(View.GONE);
				RelativeLayout r2 = (RelativeLayout) view.findViewById(R.id.content);
				r2.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onCancelled(String s) {
			}
		};
		try {
			// The thread pool lets the downloads of all sections run in parallel. Only the path is
			// read by this task's doInBackground. If executeOnExecutor throws, the task falls back
			// to the default execute.
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, "file", "no");
		} catch (Exception e) {
			async.execute(path, "file", "no");
		}
	}
}
