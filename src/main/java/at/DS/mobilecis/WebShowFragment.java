/*
 * Shows the activity's shared web view inside this screen and saves any file the page starts
 * downloading. onCreateView moves main.webview out of its old container into this layout and gives
 * it a DownloadListener. Each download first picks a file name, then runs a DownloadFileAsync task
 * that writes the file to the app's files folder under Downloads/<current title>. For two host
 * patterns the task fetches with Apache HttpClient and the web view's cookies; for any other URL
 * it uses HttpsURLConnection and sends stored credentials only to account hosts. The task's
 * callbacks set and clear MainActivity.downloadstarted and pair StartLoad with EndLoad.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The fragment keeps no web view of its own; it borrows the one held by MainActivity, so only one
 * screen can show it at a time.
 */
public class WebShowFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the download task for the files folder and the current
     * title, so it must be assigned before any download starts.
     */
    private  MainActivity main;

    /**
     * Creates the folder and any missing parent folders; an existing folder is left as it is.
     */
    void checkAndCreateDirectory(File dirName){
        if(!dirName.exists()){
            dirName.mkdirs();
        }
    }

    // the file name of a Content-Disposition header, quoted or not; without one the address's last part
    static String dispositionName(String contentDisposition, String url) {
        // Only the first "filename=" counts and its 9 characters are skipped: for attachment;
        // filename="a b.pdf"; size=3 the rest is split at ';', giving "a b.pdf", and stripping the
        // quotes gives a b.pdf. A null header goes straight to the URL fallback.
        int start = contentDisposition == null ? -1 : contentDisposition.indexOf("filename=");
        if (start < 0) {
            // Takes everything after the last slash, e.g. .../files/report.pdf gives report.pdf; a
            // URL that ends in a slash gives an empty name.
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return contentDisposition.substring(start + 9).split(";")[0].replace("\"", "").trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        main = (MainActivity)getActivity();
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the framework attaches the returned view itself.
        @SuppressLint("InflateParams") final View webshowv = mInflater.inflate(R.layout.web_n, null);

        FrameLayout webviewf = (FrameLayout) webshowv.findViewById(R.id.webView);




        // Remove View of the Webview from previous Layout
        try{
            ((FrameLayout) main.webview.getParent()).removeAllViews();
        } catch (Exception e){
        }

        // With no shared web view there is nothing to show, so an error message is shown instead.
        // In that case the removal just above throws and is ignored.
        if (main.webview != null) {
            // A view can have only one parent, so addView would throw IllegalStateException unless
            // the removal above had already detached the web view from its previous screen.
            webviewf.addView(main.webview);
            // The web view is shared, so this call replaces any listener set by an earlier screen;
            // downloads go to the most recently created one.
            main.webview.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    String name = "";
                    // For these two host patterns the name comes from the Content-Disposition
                    // header; every other URL uses its last path segment.
                    if(url.contains("webmail.technikum-wien.at")) {
                        name = dispositionName(contentDisposition, url);
                    }else if(url.contains("cis.technikum-wien.at/moodle")) {
                        name = dispositionName(contentDisposition, url);
                    }else{
                        name = url.substring(url.lastIndexOf("/") +1);
                    }
                    // execute passes the URL as data1[0] and the chosen name as data1[1]; the
                    // third argument is not read in this subclass.
                    new DownloadFileAsync(getActivity(), getActivity()){
                        // file and path are filled in doInBackground and read later by the
                        // Snackbar's open action, after the task has finished.
                        File file;
                        File path;
                        CharSequence localpath = null;
                        @Override
                        protected void onPreExecute() {
                            // Runs on the main thread before the background work; onPostExecute or
                            // onCancelled clears the flag again.
                            MainActivity.downloadstarted = true;
                            ((MainActivity)getActivity()).StartLoad("first",null);
                        }

                        @Override
                        protected String doInBackground(String... data1) {
                            data = data1;
                            // The title at download time names the subfolder and is also the text
                            // shown in the Snackbar.
                            localpath = main.mTitle;
                            path = new File(main.getFilesDir() + "/Downloads/" + localpath);
                            // getName keeps only the last path part of the chosen name, so a name
                            // such as a/b.pdf is saved as b.pdf.
                            file = new File(main.getFilesDir() + "/Downloads/" + localpath, new File(data1[1]).getName());
                            if(data1[0].contains("webmail.technikum-wien.at") ||  data1[0].contains("https://cis.technikum-wien.at/moodle")){
                            try {
                                DefaultHttpClient client = new DefaultHttpClient();

                                final HttpGet getRequest = new HttpGet(data1[0]);
                                // Copies the web view's cookies for this URL so the request uses
                                // the same logged-in session as the page.
                                getRequest.setHeader("Cookie", CookieManager.getInstance().getCookie(data1[0]));

                                // The Firebase Performance wrapper runs the request and also
                                // records it for monitoring.
                                HttpResponse response = FirebasePerfHttpClient.execute(client, getRequest);
                                HttpEntity entity = response.getEntity();
                                // Any status other than 200 cancels the task before the folder or
                                // file is created, so onCancelled runs instead of onPostExecute.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    cancel(true);
                                    return null;
                                }
                                checkAndCreateDirectory(path);

                                FileOutputStream fos = new FileOutputStream(file);
                                // Streams the whole response body into the file in one call.
                                entity.writeTo(fos);

                                fos.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Cancelling on any failure routes control to onCancelled, which
                                // ends the loading state.
                                cancel(true);
                            }

                            }else {
                                try {
                                    URL url = new URL(data1[0]);
                                    HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                    urlConnection.setRequestMethod("GET");
                                    // Builds the header from the User and Password settings as
                                    // "user:password" in Base64; NO_WRAP keeps a line break out of
                                    // the header value.
                                    String basicAuth = "Basic " + new String(Base64.encode((MainActivity.settings.getString("User","") + ":" + MainActivity.settings.getString("Password","")).getBytes(), Base64.NO_WRAP));

                                    // the stored login goes to the university's own hosts only
                                    if (WebLoadFragment.isAccountHost(url.getHost())) {
                                        urlConnection.setRequestProperty ("Authorization", basicAuth);
                                    }

                                    urlConnection.connect();
                                    checkAndCreateDirectory(path);
                                    FileOutputStream fos = new FileOutputStream(file);
                                    InputStream input = urlConnection.getInputStream();
                                    long count = 0;
                                    byte[] buffer = new byte[1024];
                                    // Progress is count*100/length, e.g. 512 of 2048 bytes gives
                                    // 25. count is a long, so count*100 does not overflow int for
                                    // large files.
                                    int lenghtOfFile = urlConnection.getContentLength();
                                    int len1 = 0;
                                    // read returns -1 at end of stream, which ends the loop; each
                                    // chunk is written only up to len1 bytes.
                                    while ((len1 = input.read(buffer)) > 0) {
                                        count +=len1;
                                        publishProgress("" + (int) ((count * 100) / lenghtOfFile));
                                        fos.write(buffer, 0, len1);
                                    }
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cancel(true);
                                }
                            }
                            // The result is always null; the outcome is signalled only by whether
                            // cancel was called.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            try {
                                // The message shows the subfolder title, not the file name.
                                Snackbar.make(getActivity().findViewById(R.id.drawer_layout), getString(R.string.saved_as) + localpath, Snackbar.LENGTH_LONG)
                                        .setAction(R.string.File_Open, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                // The MIME type comes from the text after the last
                                                // dot, e.g. notes.pdf gives pdf and then
                                                // application/pdf; a name with no dot uses the whole
                                                // name as the extension.
                                                String filetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring((file.getName().lastIndexOf(".") + 1)));
                                                // A file: URI cannot be passed to other apps, so a
                                                // content URI is built; the authority packageName +
                                                // ".provider" must match the FileProvider declared
                                                // for the app.
                                                intent.setDataAndType(FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".provider", file), filetype);
                                                // Lets the receiving app read the content URI
                                                // without holding storage permission.
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                try {
                                                    startActivity(intent);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // Reached when no installed app accepts this type,
                                                    // e.g. ActivityNotFoundException.
                                                    Snackbar.make(getActivity().findViewById(R.id.drawer_layout), R.string.cant_open, Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        }).show();
                                ((MainActivity)getActivity()).EndLoad("first",null);
                                   // Done only after the Snackbar is shown, which ends the loading
                                   // state that onPreExecute began.
                                   MainActivity.downloadstarted = false;




                            } catch (Exception e) {
                                // Errors here, such as a null activity after the fragment has been
                                // detached, are printed and otherwise ignored.
                                e.printStackTrace();
                            }
                        }
                        @Override
                        protected void onCancelled(String result){
                            // Runs instead of onPostExecute after cancel(true), for a status other
                            // than 200 or any fetch error; no Snackbar is shown.
                            try {
                                ((MainActivity)getActivity()).EndLoad("first",null);
                                MainActivity.downloadstarted = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute(url,name,"no");


                }
                    });

        } else{
            // The trailing arguments select the message layout in MainActivity.showMessage; "no"
            // is passed the same way as in the download task.
            main.showMessage(getResources().getString(R.string.ERROR_TITLE),getResources().getString(R.string.ERROR_DOWNLOAD_MESSAGE), "","","","no","");
        }



        // The returned view already holds the shared web view when one exists.
        return webshowv;
    }




}
