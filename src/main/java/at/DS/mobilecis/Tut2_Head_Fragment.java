/*
 * Builds the header for the second tutorial screen by inflating kalender_head and setting its
 * lastmodified text to a fixed tutorial string.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Tut2_Head_Fragment extends Fragment {

    public static final String ARG_infos = "";

    //
    //zum anzeigen der tutorial fenster
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The instance is retained across configuration changes, but the header view is still
        // inflated anew on each call.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.kalender_head, container, false);
        final TextView kalendervon = ((TextView) view.findViewById(R.id.lastmodified));
        kalendervon.setText(getString(R.string.tut_new_Kalendervon));
        return view;
    }
}
