/*
 * Renders search suggestion rows. Suggestions equal to the status strings R.string.Offline,
 * Online, starttyping, noresult, noresult_online or twocharacters use a highlighted layout, and
 * everything else uses the plain search_result layout. Matching is exact equality with the
 * resource strings, so a status entry must match its string exactly to be highlighted.
 */
package at.DS.mobilecis;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MyPerformanceArrayAdapter_search extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] name;

    public MyPerformanceArrayAdapter_search(Activity context, String[] name)
    {
        super(context, R.layout.drawer_list_item, name);
        this.context = context;
        this.name = name;
    }


    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent)
    {
        String suggestion = name[position];
        View rowView;
        // Both branches bind the text the same way and differ only in the inflated layout.
        // convertView is ignored, so every row is inflated anew.
        if ((suggestion.equals(context.getString(R.string.Offline))) || (suggestion.equals(context.getString(R.string.Online))) || (suggestion.equals(context.getString(R.string.starttyping))) || (suggestion.equals(context.getString(R.string.noresult))) || (suggestion.equals(context.getString(R.string.noresult_online))) || (suggestion.equals(context.getString(R.string.twocharacters))))
        {

            // Highlight
            rowView = context.getLayoutInflater().inflate(R.layout.search_result_highlight, null);

            // General
            ViewHolder holder = new ViewHolder();// view lookup cache stored in tag
            holder.text = (TextView) rowView.findViewById(R.id.text);
            rowView.setTag(holder);
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();// fill data
            viewHolder.text.setText(suggestion);
        }
        else
        {
            rowView = context.getLayoutInflater().inflate(R.layout.search_result, null);


            // General
            ViewHolder holder = new ViewHolder();// view lookup cache stored in tag
            holder.text = (TextView) rowView.findViewById(R.id.text);
            rowView.setTag(holder);
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();// fill data
            viewHolder.text.setText(suggestion);
        }
        return rowView;
    }


    static class ViewHolder
    {
        public TextView text;
    }
}
