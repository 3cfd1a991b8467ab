/*
 * Builds a message header view from a string list in the fragment arguments. Entry 0 becomes the
 * title. When entry 2 is exactly "yes", a refresh button is shown; clicking it sets the
 * downloading flag on the hosting MainActivity and starts a DownloadFileAsync with entries 3 to 5.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class Message_Head_Fragment extends Fragment
{
    private static final String ARG_infos = "";
    private MainActivity Main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancestate)
    {
        Main = (MainActivity) getActivity();
        // The fragment instance is retained across configuration changes, but Main is assigned
        // again from getActivity() each time the view is created, so it points at the current
        // activity.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.message_head, container, false);

        // Infos
        final ArrayList<String> infos = getArguments().getStringArrayList(ARG_infos);

        // Titlebar
        TextView titlebar = (TextView) view.findViewById(R.id.textViewTitle);
        // The list is read from the arguments under ARG_infos and must be present. It needs at
        // least three entries, or six when entry 2 is "yes", or the get calls throw.
        titlebar.setText(infos.get(0));

        if (infos.get(2).equals("yes"))
        {
            ImageButton Refresh = (ImageButton) view.findViewById(R.id.Refresh);
            Refresh.setVisibility(View.VISIBLE);
            Refresh.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    // Disable other Downloads
                    Main.downloading = true;

                    // Execute Download in Background
                    Main.Download = new DownloadFileAsync(getActivity(), getActivity());
                    // The new task is stored on MainActivity, replacing any earlier reference
                    // there. It gets entries 3, 4 and 5 of the argument list in that order.
                    Main.Download.execute(new String[]{infos.get(3), infos.get(4), infos.get(5)});

                }
            });
        }

        return view;
    }
}
