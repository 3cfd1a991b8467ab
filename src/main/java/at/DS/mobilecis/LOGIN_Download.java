/*
 * Logs in to the CIS site with HTTP Basic authentication by running three chained downloads,
 * counted by the static field file. Step 0 reads the profile page for the display name and person
 * id, step 1 reads the menu for course names and URLs, and step 2 fetches that person's picture.
 * Each successful task starts a fresh instance for the next step, and any exception cancels the
 * task and ends the chain. Started from Login, it uses the typed credentials and saves them on
 * success. Started from MainActivity, it reuses the stored credentials and refreshes the picture.
 */
package at.DS.mobilecis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class LOGIN_Download extends AsyncTask<String, String, String> {
	String Password = null;
	String User = null;
	String fileName = null;
	/**
	 * Static so that the step-2 task, which is a new instance, can build the picture URL from the
	 * id found in step 0.
	 */
	private static String userid;
	private static int file = 0;
	boolean redownload = false;
	private Context context;
	private Login login;
	private MainActivity main;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * The context is either MainActivity or Login. A failed cast to MainActivity leaves main null
	 * and sets login instead.
	 */
	public LOGIN_Download(Context context) {
		this.context = context;
		try {
			main = (MainActivity) this.context;
		} catch (Exception e) {
			login = (Login) this.context;
		}
		settings = context.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		editor = settings.edit();

	}

	@Override
	protected void onPreExecute() {
		// With a MainActivity context, login is null, so the first call throws and the catch
		// switches to the stored credentials and redownload mode.
		try {
			login.findViewById(R.id.LOGIN).setEnabled(false);
			EditText User = (EditText) login.findViewById(R.id.editTextUSERNAME);
			User.setEnabled(false);
			EditText Pass = (EditText) login.findViewById(R.id.editTextPASSWORD);
			Pass.setEnabled(false);
			this.User = User.getText().toString();
			this.Password = Pass.getText().toString();
			if (file == 0) {
				final ProgressBar mProgress = (ProgressBar) login
						.findViewById(R.id.ProgressBar01);
				login.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(0);
						mProgress.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			User = settings.getString("User", "");
			Password = settings.getString("Password", "");
			redownload = true;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		int count;
		try {
			URL url;
			if (file == 0) {
				url = new URL(
						"https://cis.technikum-wien.at/cis/private/profile/index.php");
				fileName = "my.profile";
			} else if (file == 1) {
				url = new URL("https://cis.technikum-wien.at/cis/menu.php");
				fileName = "cis.txt";
			} else {
				url = new URL(
						"https://cis.technikum-wien.at/cis/public/bild.php?src=person&person_id="
								+ userid);
				fileName = "picture.jpg";
			}
			URLConnection conection = 
					(URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			if (conection == null) {
				cancel(true);
				return null;
			}
			// Credentials are sent as a Basic Authorization header: user:password, Base64-encoded
			// without line breaks.
			String userpass = User + ":" + Password;
			byte[] encodedBytes = Base64.encode(userpass.getBytes(),
					Base64.NO_WRAP);
			String basicAuth = "Basic " + new String(encodedBytes);
			((HttpsURLConnection) conection).setRequestMethod("GET");
			((HttpsURLConnection) conection).setRequestProperty("Authorization",
					basicAuth);
			conection.connect();

			if (isCancelled()) {
				return null;
			}

			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			int lenghtOfFile = conection.getContentLength();

			// download the file
			InputStream input = conection.getInputStream();
			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) > 0) {
				total += count;
				// publishing the progress....
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				// writing data to file
				fos.write(data, 0, count);
			}
			fos.close();
			// closing streams
			input.close();
			if (isCancelled()) {
				return null;
			}
			if (file == 0) {
				BufferedReader rd = new BufferedReader(new FileReader(
						context.getFileStreamPath(fileName)));
				String result = "";
				String line = "";
				while ((line = rd.readLine()) != null) {

					// Name extraction relies on fixed markup. The given name starts 9 characters
					// after "Vorname:" and the line's last 6 characters are dropped. The family
					// name starts 10 characters after "Nachname:" and the last 4 are dropped. The
					// combined value is saved on the Nachname line, so the Vorname line must come
					// first.
					if (line.contains("Vorname: ")) {
						int lastIndex = line.indexOf("Vorname:");
						result = line.substring(lastIndex + 9,
								line.length() - 6) + " ";

					}
					if (line.contains("Nachname: ")) {
						int lastIndex = line.indexOf("Nachname:");
						result += line.substring(lastIndex + 10,
								line.length() - 4);
						editor.putString("Username",
								result);
						editor.commit();
					}
					if (line.contains("bild.php?")) {
						// The id starts 11 characters after "&person_id", skipping the parameter
						// name and its '=', and runs up to the next double quote.
						int lastIndex = line.indexOf("&person_id") + 11;
						int nextIndex = line.indexOf("\"", lastIndex);
						userid = line.substring(lastIndex, nextIndex);
					}
				}

				rd.close();
				return null;
			} else if (file == 1) {
				BufferedReader rd = new BufferedReader(new FileReader(
						context.getFileStreamPath(fileName)));
				String line = "";
				int i = 0;
				while ((line = rd.readLine()) != null) {

					// Each line containing item2 is one course entry, numbered from 1. The name
					// runs from 7 characters past "title=" to just before " href=", and the URL
					// from 7 characters past " href=" to just before " target=". LV holds the
					// count, so 3 entries give LVname1 to LVname3 and LV "3".
					if (line.contains("item2")) {
						i += 1;
						int lastIndexOfName = line.indexOf(" href=");
						editor.putString("LVname" + i,
								line.substring(line.indexOf("title=") + 7,
										lastIndexOfName - 1));
						editor.putString("LVurl" + i, line.substring(
								lastIndexOfName + 7, line.indexOf(" target=") - 1));

					}
				}
				editor.putString("LV", i+"");
				editor.commit();

				rd.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Once cancelled, the task skips onPostExecute, so the chain stops and onCancelled
			// runs instead.
			cancel(true);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String string) {
		// Steps 0 and 1 each launch the next step. The string argument is not read by
		// doInBackground.
		if (file < 2) {
			file++;
			new LOGIN_Download(context).execute("url");
		} else {
			file = 0;
			// Only a chain started from Login saves the credentials, marks loggedinv2 and closes
			// the login screen.
			if (!redownload) {
				editor.putString("User", User);
				editor.putString("Password", Password);
				editor.putString("loggedinv2", "1");
				editor.commit();
				login.finish();
			} else {
				try {
					((ImageView) (main.findViewById(R.id.PfofilePicture)))
							.setImageDrawable(Drawable.createFromPath(main
									.getFilesDir() + "/picture.jpg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Resets the counter so the next attempt starts at step 0. With a MainActivity context,
		// the login lookups throw and are only logged.
		file = 0;
		try {
			login.findViewById(R.id.LOGIN).setEnabled(true);
			EditText User = (EditText) login.findViewById(R.id.editTextUSERNAME);
			User.setEnabled(true);
			EditText Pass = (EditText) login.findViewById(R.id.editTextPASSWORD);
			Pass.setEnabled(true);
			login.builder = new AlertDialog.Builder(login);
			login.builder.setMessage(R.string.ERROR_LOGIN_MESSAGE)
					.setTitle(R.string.ERROR_TITLE)
					.setPositiveButton("OK", null).show();
			final ProgressBar mProgress = (ProgressBar) login
					.findViewById(R.id.ProgressBar01);
			login.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgress.setProgress(0);
					mProgress.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
