/*
 * Keeps a row of scroll views in step. Each child of the R.id.details layout is a RelativeLayout
 * whose second child is an ObservableScrollView. When the first column scrolls, all others follow
 * it; when another column scrolls, every other column, including the first, moves to the same
 * position.
 */
package at.DS.mobilecis;

import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyScrollViewListener implements ScrollViewListener
{

    @Override
    public void onScrollChanged(@NonNull ObservableScrollView sview, int x, int y,
                                int oldx, int oldy)
    {


        // Alle ScrollViews synchron scrollen
        LinearLayout wrap = (LinearLayout) sview.getRootView().findViewById(R.id.details);

        // The source is compared by reference with the scroll view of column 0.
        if ((ObservableScrollView) ((RelativeLayout) wrap.getChildAt(0)).getChildAt(1) == sview)
        {


            int Childs = wrap.getChildCount();
            // Starts at 1 because column 0 is the source in this branch.
            for (int i = 1; i < Childs; i++)
            {
                ObservableScrollView sv = (ObservableScrollView) ((RelativeLayout) wrap.getChildAt(i)).getChildAt(1);
                sv.scrollTo(x, y);
            }


        }
        else
        {


            int Childs = wrap.getChildCount();
            for (int i = 1; i < Childs; i++)
            {
                ObservableScrollView sv = (ObservableScrollView) ((RelativeLayout) wrap.getChildAt(i)).getChildAt(1);


                if (sview == sv)
                {
                    int Childs2 = wrap.getChildCount();
                    // Runs once for each column that is sview and scrolls every column except the
                    // source. The views must already be laid out, or the casts and getChildAt(1)
                    // fail.
                    for (int i2 = 0; i2 < Childs2; i2++)
                    {
                        ObservableScrollView sv2 = (ObservableScrollView) ((RelativeLayout) wrap.getChildAt(i2)).getChildAt(1);


                        if (sview != sv2)
                        {


                            sv2.scrollTo(x, y);
                        }
                    }
                }
            }
        }

    }

}
