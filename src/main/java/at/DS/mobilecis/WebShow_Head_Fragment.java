/*
 * Builds a header bar for the web screen that shows the current title and drives the shared web
 * view held by MainActivity. Back and forward move through the web view's history only when a step
 * in that direction exists, and refresh reloads the current page.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebShow_Head_Fragment extends Fragment {

    /**
     * Set in onCreateView; the click handlers read main.webview when they fire, so they always act
     * on the web view current at that moment.
     */
    private MainActivity main;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        main = (MainActivity)getActivity();
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View webshowv = mInflater.inflate(R.layout.web_head, null);

         TextView webshow_h = (TextView) webshowv.findViewById(R.id.textViewTitle);
        ImageButton back = (ImageButton) webshowv.findViewById(R.id.Back);
        ImageButton forward = (ImageButton) webshowv.findViewById(R.id.Forward);
        ImageButton refresh = (ImageButton) webshowv.findViewById(R.id.Refresh);

        // The title is read once when the view is created; later title changes do not update this
        // header.
        webshow_h.setText(main.mTitle);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canGoBack guards against calling goBack with an empty history.
                if(main.webview.canGoBack()) {
                    main.webview.goBack();
                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main.webview.canGoForward()) {
                    main.webview.goForward();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                       // Reload needs no guard; it does nothing visible if no page is loaded.
                       main.webview.reload();
            }
        });

        return webshowv;
    }

}
