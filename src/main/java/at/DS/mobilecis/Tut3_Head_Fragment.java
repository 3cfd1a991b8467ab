/*
 * Builds the view for the third tutorial step's head frame. It inflates the calendar-settings head
 * layout and sets its Kalender text view to a tutorial string. Passed arguments are not read, and
 * the instance is retained across configuration changes.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Tut3_Head_Fragment extends Fragment {
    public static final String ARG_infos =
            "";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.setRetainInstance(true);
        //set content view
        View rootView = inflater.inflate(
                R.layout.kalendersettings_head, container,
                false);

        //set head of kalendersettings
        TextView tv = (TextView) rootView.findViewById(R.id.Kalender);
        tv.setText(getString(R.string.tut_new_Kalendervon));

        return rootView;

    }

}
