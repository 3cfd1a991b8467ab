/*
 * Renders a list of room entries in which each string's content decides its layout. "skip", or any
 * entry containing a colour keyword, becomes a filler row, and "load" becomes a progress row. One
 * of four category strings becomes a header, and anything else a room row. A room row's colour
 * strip comes from the entry directly before it, using "rot", "orange" and "gruen" mapped to red,
 * orange and green.
 */
package at.DS.mobilecis;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

class MyPerformanceArrayAdapter_rigth extends ArrayAdapter<String>
{
    public static final String PREFS_NAME = "Settings";
    private final Activity context;
    private final String[] rooms;

    public MyPerformanceArrayAdapter_rigth(Activity context, String[] rooms)
    {
        super(context, R.layout.drawer_list_item, rooms);
        this.context = context;
        this.rooms = rooms;
    }


    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent)
    {
        // convertView is ignored, so each call inflates a new row for the entry at this position.
        String room = rooms[position];
        View rowView;

        // Filler
        if ((room.equals("skip")) || (room.contains("rot")) || (room.contains("orange")) || (room.contains("gruen")))
        {
            // The filler test runs before the others, so an entry containing a colour keyword
            // becomes a filler even if it also equals a category or "load".
            rowView = context.getLayoutInflater().inflate(R.layout.list_item_rigth_filler, null);
        }


        // Loading screen
        else if (room.equals("load"))
        {
            rowView = context.getLayoutInflater().inflate(R.layout.actionbar_indeterminate_progress, null);
        }


        // PARENT
        else if ((room.equals(context.getString(R.string.EDV))) || (room.equals(context.getResources().getString(R.string.HS)))||(room.equals(context.getString(R.string.SEM)))||(room.equals(context.getString(R.string.LAB))))
        {


            rowView = context.getLayoutInflater().inflate(R.layout.list_item_rigth_parent, null);
            // The holder is tagged and read straight back, so the text is bound through the tag on
            // the same call.
            ViewHolder viewHolder = new ViewHolder();// view lookup cache stored in tag

            // View Lookup Cache
            viewHolder.text = (TextView) rowView.findViewById(R.id.list_item_rigth_parent_text);
            rowView.setTag(viewHolder);
            ViewHolder holder = (ViewHolder) rowView.getTag();// fill data
            holder.text.setText(room);

        }


        // CHILD
        else
        {

            rowView = context.getLayoutInflater().inflate(R.layout.list_item_rigth_child, null);
            ViewHolder viewHolder = new ViewHolder();// view lookup cache stored in tag

            // View Lookup Cache
            viewHolder.text = (TextView) rowView.findViewById(R.id.list_item_rigth_child_text);
            viewHolder.Color = (FrameLayout) rowView.findViewById(R.id.list_item_rigth_child_color);


            rowView.setTag(viewHolder);// fill data


            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.text.setText(room);

            // Only the entry directly before is checked. A room at position 0 would index -1 and
            // throw. A predecessor without a keyword, such as another room, leaves the strip
            // background untouched.
            String color = rooms[position - 1];
            if (color.contains("rot"))
            {
                holder.Color.setBackgroundResource(R.color.red);
            }
            else if (color.contains("orange"))
            {
                holder.Color.setBackgroundResource(R.color.orange);
            }
            else if (color.contains("gruen"))
            {
                holder.Color.setBackgroundResource(R.color.green);
            }

        }

        return rowView;
    }

    static class ViewHolder
    {
        public TextView text;
        public FrameLayout Color;
    }
}
