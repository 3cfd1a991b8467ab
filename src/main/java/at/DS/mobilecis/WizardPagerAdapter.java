/*
 * Supplies a ViewPager with three pages whose widths differ, looking up each page as a child of
 * the container view.
 */
package at.DS.mobilecis;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class WizardPagerAdapter extends PagerAdapter {


    @Override
    public Object instantiateItem(View collection, int position) {

        int resId = 0;
        switch (position) {
            case 0:
            case 1:
            case 2:
            default:
                break;
        }
        return collection.findViewById(resId);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page counts as the given view only when it is the very same object.
        return view == object;
    }

    @Override
    public int getCount() {
        return 3;
    }
    @Override
    public float getPageWidth(int position)
    {
        // The middle page (position 1) fills the pager's width; positions 0 and 2 take half each.
        return(position == 1 ? 1f : 1/2f);
    }

}
