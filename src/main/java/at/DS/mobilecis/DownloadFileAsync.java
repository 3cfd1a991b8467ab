package at.DS.mobilecis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Base64;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

// Asynchrone Task, welche Dateien aus CIS laedt
class DownloadFileAsync extends AsyncTask<String, String, String> {
	private final Context mcontext;
	private String Tag;
	/**
	 * Static and shared by all instances, so the most recently constructed task sets it for all of
	 * them.
	 */
	static MainActivity Main;
	String[] data;
	private PowerManager.WakeLock wl;
	// Konstruktor, der den Context und des Layouts (Activity) speichert
	public DownloadFileAsync(Context context, Activity a) {
		this.mcontext = context;
		// The Activity must be a MainActivity, otherwise this cast throws.
		Main = (MainActivity)a;
	}

	// onPreExcecute wird beim Starten der Task aufgerufen -> setzt einen WakeLock fuer die Dauer des Downloads
	@Override
	protected void onPreExecute() {
		PowerManager pm = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. It is released in
		// onPostExecute or onCancelled.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadFileAsync_Refresh");
		wl.acquire();
		try {
			// this method will be running UI thread
			super.onPreExecute();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected String doInBackground(String... values) {
		try {
			SharedPreferences preferences;
			// [0] is the URL, [1] the type or file name, [2] a value passed on to
			// MakeNewKalendarFragment.
			data = values;

			Crashlytics.log(1, "DownloadFileAsync", data[0] + data[1] + data[2]);

			// Die gespeicherten Einstellungen ("Settings") werden geladen
			preferences = mcontext.getSharedPreferences("Settings", Context.MODE_PRIVATE);

			// Anzeige des Ladevorgangs starten
			if (!data[1].equals("EDV") && !data[1].equals("HS") && !data[1].equals("SEM") && !data[1].equals("Lab") && Main != null) {
				Tag = "first";
				Main.StartLoad(Tag, null);
			}

			// Eine URL wird definiert
			URL url = new URL(data[0]);

			// Einrichten einer Verbindung, die Datei von einer URL zu laden
			final HttpsURLConnection con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("GET");

			// Zugriff auf die gespeicherten Einstellungen
			String username = preferences.getString("User", ""); // username
			String password = preferences.getString("Password", ""); // Password

			// Anmeldung mit Username:Passwort
			String userpass = username + ":" + password;
			// HTTP auth scheme names are case-insensitive, so "basic" is accepted the same as
			// "Basic".
			con.setRequestProperty("Authorization", "basic " + new String(Base64.encode(userpass.getBytes(),
					Base64.NO_WRAP)));

			// Config the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 15000;
			// A timeout throws, which is caught below and leads to cancel and onCancelled.
			con.setReadTimeout(timeoutConnection);
            con.setConnectTimeout(timeoutConnection);

			// Check if task has been cancelled
			if (isCancelled()) {
				return null;
			}

			// connect the stream to the server
			con.connect();

			// Check if task has been cancelled
			if (isCancelled()) {
				return null;
			}

			// Hole die Groesse der Datei, um Prozent fertig berechnen zu koennen
			int totalSize = con.getContentLength();
			long downloadedSize = 0;

			// Die Datei wird im internen Speicher der App abgelegt
			FileOutputStream fileOutput = new FileOutputStream(new File(mcontext.getFilesDir(), data[1].replace("/", "-")));
            // define input stream to read data from the URL
            InputStream inputStream = con.getInputStream();
			// Check if task has been cancelled
			if (isCancelled()) {
				// Closes the file before returning so the handle is not left open.
				fileOutput.close();
				return null;
			}
            // Die Datei wird gelesen und der Fortschritt gemeldet

            byte[] buffer = new byte[1024];
            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) > 0) {
                downloadedSize += byteRead;
                publishProgress("" + (int) (100L * downloadedSize / totalSize));
                fileOutput.write(buffer, 0, byteRead);
            }

            // stop the download
            fileOutput.close();

        } catch (Exception e) {
			e.printStackTrace();
			// cancel(true) makes onCancelled run instead of onPostExecute.
			cancel(true);
		}

		return null;
	}

	// Nach dem Download wird ein neues Kalender-Fragment erzeugt und der WakeLock freigegeben
	@Override
	protected void onPostExecute(String s) {
		MainActivity.downloading = false;
		try{
			if(Main!=null) {
				Main.next = 0;
				Main.supportInvalidateOptionsMenu();
				Main.MakeNewKalendarFragment(data[0], data[1], data[2]);
				Main.EndLoad(Tag, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
			// A failing release, such as a lock no longer held, is swallowed so it cannot crash
			// the callback.
			wl.release();
		} catch (Throwable ignored) {
			
		}
    }

	// Bei Abbruch wird eine Fehlermeldung angezeigt, die naechste Ansicht geladen und der WakeLock freigegeben
	@Override
	protected void onCancelled(String s) {
		try{
			if(Main!=null) {
				// The error dialog appears only while MainActivity.downloading is set, and the
				// flag is then cleared.
				if(MainActivity.downloading) Main.showMessage(mcontext.getResources().getString(R.string.ERROR_TITLE),
						mcontext.getResources().getString(R.string.ERROR_DOWNLOAD_MESSAGE), data[0], data[1], data[2],
                        "yes", "");
                MainActivity.downloading = false;
				// next selects the view to open after a failure; values outside 1–4 open none.
				switch(Main.next) {
					case 1:
						Main.MY_SCHEDULE(new View(Main));
						break;
					case 2:
						Main.ROOM();
						break;
					case 3:
						Main.TEACHING_GROUP();
						break;
					case 4:
						Main.LECTOR();
						break;
				}
				Main.EndLoad(Tag, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
            wl.release();
        } catch (Throwable ignored) {

		}
	}
}
