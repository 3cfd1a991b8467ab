/*
 * Renders navigation drawer rows from a fixed label array. Row 0 is a spacer header. On Lollipop
 * and newer, its height is set to the toolbar height plus MainActivity's status bar height, unless
 * the "Stylewanted" preference is "0" and the bigmode string is "yes". Other rows show their label
 * with an icon chosen by position. Separators and settings icons depend on the numeric "LV" value
 * in the "Settings" preferences.
 */
package at.DS.mobilecis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MyPerformanceArrayAdapter extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] names;
    /**
     * The context cast to MainActivity, needed for getStatusBarHeight. The adapter must be built
     * with a MainActivity or the constructor throws.
     */
    private final MainActivity Main;

    public MyPerformanceArrayAdapter(Activity context, String[] names)
    {
        super(context, R.layout.drawer_list_item, names);
        this.context = context;
        this.names = names;
        Main = (MainActivity) context;
    }

    @NonNull
    @Override
    public View getView(int row, View view, @NonNull ViewGroup parent)
    {
        View rowView = null;
        LayoutInflater inflater = context.getLayoutInflater();

        // A new holder is created, tagged and read straight back on every call, and convertView is
        // never used, so every row is inflated fresh.
        ViewHolder viewHolder = new ViewHolder();// view lookup cache stored in tag


        // Read on every getView call, so changes to "Stylewanted" or "LV" show up on the next
        // redraw of a row.
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);


        if (row == 0)
        {
            rowView = inflater.inflate(R.layout.drawer_list_item_flexiblespace, null);
            // ToolbarReplacement
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Resizes unless both conditions hold. Example: Stylewanted "1" resizes whatever
                // bigmode is, and Stylewanted "0" with bigmode "yes" keeps the layout height.
                if ((!prefs.getString("Stylewanted", "1").equals("0"))||!context.getString(R.string.bigmode).equals("yes"))
                    {
                    viewHolder.view = rowView.findViewById(R.id.ToolbarReplacement);
                    viewHolder.view.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.my_toolbar_height) + Main.getStatusBarHeight();
                }
            }
        }
        else
        {
            rowView = inflater.inflate(R.layout.drawer_list_item, null);


            viewHolder.seperator = rowView.findViewById(R.id.seperator);
            // Rows 4, 5 and 6 always show a separator; other rows hide it here, before the LV
            // check below can turn it back on.
            switch (row)
            {
                case 4:
                    viewHolder.seperator.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    viewHolder.seperator.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    viewHolder.seperator.setVisibility(View.VISIBLE);
                    break;
                default: viewHolder.seperator.setVisibility(View.GONE);
                    break;
            }

            // LV must parse as an int, or parseInt throws NumberFormatException. Example: with LV
            // "2", row 8 and beyond get a separator, while row 7 keeps the one hidden above.
            if (row > Integer.parseInt(prefs.getString("LV", "0")) + 5)
            {
                viewHolder.seperator.setVisibility(View.VISIBLE);
            }
        }



        // Common View holder
        viewHolder.text = (TextView) rowView.findViewById(R.id.label);
        rowView.setTag(viewHolder);


        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();


        // Row 0 never shows names[0] and, below, never gets an icon.
        if (row != 0)
        {
            holder.text.setText(names[row]);
        }

        Drawable d = AppCompatResources.getDrawable(context, R.drawable.ic_school_black_24dp);
        // Rows 1 to 3 get the date range icon, row 4 the message icon and row 5 the download icon.
        // Rows above 5 keep the school icon unless row - 5 exceeds LV, in which case they get the
        // settings icon. Example: LV "2" gives school on rows 6 and 7 and settings from row 8, the
        // same threshold as the separators.
        switch (row)
        {
            case 4:
                d = AppCompatResources.getDrawable(context, R.drawable.ic_message_black_24dp);
                break;
            case 3:
                d = AppCompatResources.getDrawable(context, R.drawable.ic_date_range_black_24dp);
                break;
            case 2:
                d = AppCompatResources.getDrawable(context, R.drawable.ic_date_range_black_24dp);
                break;
            case 1:
                d = AppCompatResources.getDrawable(context, R.drawable.ic_date_range_black_24dp);
                break;
            case 5:
                d = AppCompatResources.getDrawable(context, R.drawable.ic_file_download_black_24dp);
                break;
            case 0:
                break;

            default:
                // row is shifted down for the comparison and restored afterwards, so the row != 0
                // check below still sees the original position.
                row = row - 5;
                if (row > Integer.parseInt(prefs.getString("LV", "0")))
                {
                    d = AppCompatResources.getDrawable(context, R.drawable.ic_settings_black_24dp);
                }
                row = row + 5;
                break;
        }

        if (row != 0)
        {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }

        return rowView;
    }

    static class ViewHolder
    {
        public TextView text;
        public View seperator;
        public View view;
    }

}
