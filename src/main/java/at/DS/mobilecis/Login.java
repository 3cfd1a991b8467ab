/*
 * Login screen: checks that both fields are filled, then starts the LOGIN_Download chain, which
 * saves the credentials and finishes this activity on success. A privacy text opens a dialog
 * holding a JavaScript-enabled WebView. The keyboard action on the password field triggers the
 * same login as the button. Back presses do nothing, so back does not close this screen.
 */
package at.DS.mobilecis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

public class Login extends AppCompatActivity {

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private int file = 0;
	private String userid;
	public AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		settings = getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); 
	    if (toolbar != null) {
	        setSupportActionBar(toolbar);
	    }

	    getSupportActionBar().setIcon(R.drawable.ic_launcher);
	    // Captured by the anonymous listeners, where this would refer to the listener rather than
	    // the activity.
	    Login login = this;
	    ((TextView) findViewById(R.id.textViewDaten)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(login);

				alert.setTitle(getString(R.string.DatenSettings)); 
				final WebView wv = new WebView(login);
				wv.getSettings().setJavaScriptEnabled(true);
				wv.loadUrl("https://privacy-policy.example/app");
				alert.setView(wv);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

				alert.show();
			}
	    	
	    });
	    TextView.OnEditorActionListener edit = new TextView.OnEditorActionListener(){
	  	  
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        {
	            // IME_ACTION_UNSPECIFIED is 0, the same value reported for an Enter key event, so
	            // Enter in the password field submits the form.
	            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) 
	            {
	            	// login ignores its view argument, so a blank view is passed.
	            	login(new View(login));
	                return true;
	            } else {
	            	return false;
	            }
	        }
	  	  
	  	};
	    
	    ((EditText) findViewById(R.id.editTextPASSWORD)).setOnEditorActionListener(edit);
	}
	public void login(@SuppressWarnings("unused") View view){
		String Username = ((EditText) findViewById(R.id.editTextUSERNAME)).getText().toString();
		String Password = ((EditText) findViewById(R.id.editTextPASSWORD)).getText().toString();
		
		if (Username.equals("") || Password.equals("")){
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.ERROR_LOGIN_ENTER)
					.setTitle(R.string.ERROR_TITLE)
					.setPositiveButton("OK", null).show();
		} else {
			file = 0;
			LOGIN_Download Download = new LOGIN_Download(this);
			// The string argument is unused, because the download picks its URL from its own step
			// counter.
			Download.execute("url");
		}
	}
	@Override
	public void onBackPressed(){
		
	} 

}
