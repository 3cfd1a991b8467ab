/*
 * Pages through the weeks that the MainActivity's interpreter returns for the given file, creating
 * a GridViewFragment for each week. The week list is loaded once in the constructor. The scroll
 * value is just stored for callers to set and read back.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class Adapter_GridView
        extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<Week> weeks;
    int scroll = 0;
    String fileUrl;
    String fileName;
    String Kalendervon;

    public Adapter_GridView(FragmentManager fm, Context context,String fileUrl,String fileName,String Kalendervon) {
        super(fm);
        this.mContext = context;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.Kalendervon = Kalendervon;

        weeks = ((MainActivity) mContext).interpreter.getWeeks(context, fileUrl, fileName, Kalendervon);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount returns 0 for a null list, so an empty plain Fragment is only returned if a
        // page is requested anyway.
        if (weeks == null || weeks.size() == 0)
            return new Fragment();
        else
            return new GridViewFragment().newInstance(weeks.get(position));
    }

    @Override
    public int getCount() {
        if (weeks == null)
            return 0;
        else
            return weeks.size();
    }

    public void setScroll(int i) {
        scroll = i;
    }

    public int getScroll() {
        return scroll;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, and NullPointerException
     * if the interpreter returned null.
     */
    public Week getweek(int position){
        return weeks.get(position);
    }

    public List<Week> getWeeks() {
        return weeks;
    }
}
