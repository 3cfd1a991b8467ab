/*
 * Supplies the head-frame view for the fourth and fifth tutorial steps by inflating the tutorial
 * head layout without attaching it. The instance is retained, and any arguments passed in are
 * ignored.
 */
package at.DS.mobilecis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Tut4_Head_Fragment extends Fragment {

    public static final String ARG_infos =
            "";


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.setRetainInstance(true);
        //set content view
        return inflater.inflate(
                R.layout.tut_head, container,
                false);

    }

}
