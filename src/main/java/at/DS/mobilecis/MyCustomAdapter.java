/*
 * Backs a two-level expandable list in which each Parent supplies a group title and a list of
 * child strings with fields separated by '|'. Child field 0 picks the row kind: "1" fills a full
 * row with times, texts, a hex colour, a room colour and an optional sticky marker, and "2" shows
 * a compact row with only the time span. A group index given as active, or else as previous, gets
 * highlighted backgrounds. Inside that group, a child whose time span contains the current time is
 * highlighted when the group title equals today's date.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

class MyCustomAdapter extends BaseExpandableListAdapter
{

    /* CLASS PROPERTIES
   ================================================== */

    private final Context context;
    private final LayoutInflater inflater;


    /**
     * Groups in display order. Group positions index straight into this list, and it is the
     * caller's list object, not a copy made here.
     */
    private final ArrayList<Parent> mParent;
    /**
     * The constructor's context cast to MainActivity, so the adapter must be created with a
     * MainActivity or the constructor throws ClassCastException. It is used only to fetch the room
     * list in setRoomcolor.
     */
    private final MainActivity main;
    /**
     * Group position to highlight, or -1 for none. When it is not -1 it takes precedence, and
     * previousGroup is not consulted at all.
     */
    private final int activeGroup;
    /**
     * Fallback highlight group, consulted only when activeGroup is -1. Here too, -1 means no group
     * is highlighted.
     */
    private final int previousGroup;

    /* CLASS CONSTRUCTOR
    ================================================== */
    public MyCustomAdapter(Context context, ArrayList<Parent> parent, int active, int previous)
    {
        this.mParent = parent;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.main = (MainActivity) this.context;
        this.activeGroup = active;
        this.previousGroup = previous;

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {

        super.registerDataSetObserver(observer);
    }

    /**
     * This method has to return the number of rows for first level, i.e. the days.
     */
    @Override
    public int getGroupCount()
    {
        return this.mParent.size();
    }


    /**
     * This method has to return the number of children for a given parent.
     *
     * @param groupPosition The group position or parent position
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Throws IndexOutOfBoundsException for a position outside mParent, as do getGroup and
        // getChild.
        return this.mParent.get(groupPosition).getArrayChildren().size();
    }


    /**
     * This method has to return the row text from first level.
     *
     * @param groupPosition The group position or parent position
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return this.mParent.get(groupPosition).getTitle();
    }

    /**
     * This method has to return the raw child entry ('|'-separated fields).
     *
     * @param groupPosition The group position or parent position
     * @param childPosition The child position
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return this.mParent.get(groupPosition).getArrayChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions. They stay stable only while the order of mParent does not
        // change between refreshes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are unique only within one group: every group reports the same id for the same
        // child position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        // Reports stable ids even though they are positions, so reordering groups or children
        // changes which id a row has.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A recycled view is reused here, and the text and background are both set again below on
        // every call, so no state from a previous group survives.
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.list_item_parent, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.list_item_text_view);
        textView.setText(getGroup(groupPosition).toString());

        // SET PARENT BACKGROUND IMAGE

        if (activeGroup != -1)
        {
            // The highlighted group is activeGroup, or previousGroup when activeGroup is -1; it
            // gets the active drawables and every other group gets the plain ones. isExpanded
            // picks the open or closed variant. Example: activeGroup 2 gives
            // list_parent_active_close for collapsed group 2 and list_parent for expanded group 3.
            if (activeGroup == groupPosition)
            {
                if (isExpanded)
                {
                    convertView.setBackgroundResource(R.drawable.list_parent_active);
                }
                else
                {
                    convertView.setBackgroundResource(R.drawable.list_parent_active_close);
                }
            }
            else if (isExpanded)
            {
                convertView.setBackgroundResource(R.drawable.list_parent);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.list_parent_close);
            }
        }
        else if (previousGroup != -1)
        {
            if (previousGroup == groupPosition)
            {
                if (isExpanded)
                {
                    convertView.setBackgroundResource(R.drawable.list_parent_active);
                }
                else
                {
                    convertView.setBackgroundResource(R.drawable.list_parent_active_close);
                }
            }
            else if (isExpanded) {
                convertView.setBackgroundResource(R.drawable.list_parent);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.list_parent_close);
            }
        }
        else if (isExpanded)
        {
            convertView.setBackgroundResource(R.drawable.list_parent);
        }
        else
        {
            convertView.setBackgroundResource(R.drawable.list_parent_close);
        }

        return convertView;
    }


    /**
     * convertView is not reused: a list_item_child view is inflated on every call, and for type
     * "2" rows it is dropped again in favour of a filler layout.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {

        // SET INFORMATION
        View view = this.inflater.inflate(R.layout.list_item_child, parent, false);

        final String child = this.mParent.get(groupPosition).getArrayChildren().get(childPosition);
        // Splits on a literal '|'. The character class keeps the bar from acting as regex
        // alternation. Example: "1|08:00|08:50|M|AB|3A|101|FF0000" gives eight fields with index 0
        // "1". Trailing empty fields are dropped by split, so a record ending in "|" yields fewer
        // entries.
        String[] childarray = Pattern.compile("[|]").split(child);


        // Set Elements
        if (childarray[0].equals("1"))
        {
            // Field 0 selects the row kind. A value other than "1" or "2", including an empty
            // child string that splits to a single empty field, skips both branches and returns
            // the unfilled child view.
            TextView zeit = (TextView) view.findViewById(R.id.Zeit);
            TextView fach = (TextView) view.findViewById(R.id.Fach);
            TextView lehrer = (TextView) view.findViewById(R.id.Lehrer);
            TextView verband = (TextView) view.findViewById(R.id.Verband);
            TextView raum = (TextView) view.findViewById(R.id.Raum);
            FrameLayout color = (FrameLayout) view.findViewById(R.id.color);
            FrameLayout color2 = (FrameLayout) view.findViewById(R.id.color2);
            ImageView Sticky = (ImageView) view.findViewById(R.id.Sticky);

            // Each text field is set in its own try, so a short record blanks only the missing
            // fields. Example: with five fields, indexes 5 and 6 throw, and verband and raum show
            // "".
            try
            {
                zeit.setText(childarray[1] + " - " + childarray[2]);
            }
            catch (Exception e)
            {
                zeit.setText("");
            }
            try
            {
                fach.setText(childarray[3]);
            }
            catch (Exception e)
            {
                fach.setText("");
            }
            try
            {
                lehrer.setText(childarray[4]);
            }
            catch (Exception e)
            {
                lehrer.setText("");
            }
            try
            {
                verband.setText(childarray[5]);
            }
            catch (Exception e)
            {
                verband.setText("");
            }
            try
            {
                raum.setText(childarray[6]);
            }
            catch (Exception e)
            {
                raum.setText("");
            }
            // A missing or malformed hex field makes Color.parseColor throw. The empty catch
            // leaves the strip without this colour.
            try
            {
                color.setBackgroundColor(Color.parseColor("#" + childarray[7]));
            }
            catch (Exception e)
            {
            }


            // Field 9 is optional. The length check stops records of nine or fewer fields from
            // throwing, and only the exact string "yes" shows the marker.
            if (childarray.length > 9 && childarray[9].equals("yes"))
            {
                Sticky.setVisibility(View.VISIBLE);
            }
            else
            {
                Sticky.setVisibility(View.GONE);

            }

            // Also sets color2's background as a side effect. The returned colour resource id,
            // which is 0 when no room matched, is passed on to setbackground for last rows. This
            // call needs at least seven fields because index 6 is read outside any try.
            int roomcolor = setRoomcolor(color2, childarray[6]);


            Calendar cal = Calendar.getInstance();
            // The current time is formatted and parsed back with the same HH:mm:ss pattern, so it
            // and the lesson times carry the same default date and before/after compare time of
            // day only. Example: at 10:15:30, a lesson from 10:00 to 10:50 parses to 10:00:00 and
            // 10:50:00, so it counts as current.
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String currenttime = sdf.format(cal.getTime());

            // Today's date in the same "EE dd.MM.yyyy" form as the group titles it is compared
            // against. EE is rendered in the device's default locale, so titles must be built the
            // same way to match.
            String currentday = new SimpleDateFormat("EE dd.MM.yyyy").format(cal.getTime());

            Date time1Date = null;
            try
            {
                time1Date = sdf.parse(currenttime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            Date time2Date = null;
            Date time3Date = null;
            try
            {
                // Fields 1 and 2 are "HH:mm" strings, and ":00" adds the seconds the pattern
                // requires. If either fails to parse, at least one date stays null and the null
                // checks below turn highlighting off for this row.
                time2Date = sdf.parse(childarray[1] + ":00");
                time3Date = sdf.parse(childarray[2] + ":00");

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }


            // A child gets the active drawables only when three things hold: its group is the
            // selected one, the current time lies strictly inside its span, and the group title
            // equals today. A current time equal to the exact start or end second does not count.
            // Every other case uses the plain drawables, and isLastChild always picks the "_last"
            // variant.
            if (activeGroup != -1)
            {
                if (activeGroup == groupPosition)
                {
                    if (time2Date != null && time3Date != null && (time2Date.before(time1Date)) && (time3Date.after(time1Date)))
                    {

                        // Check if the day is today
                        if (mParent.get(groupPosition).getTitle().equals(currentday))
                        {
                            // Only last rows call setbackground, which replaces the flat colours
                            // set above with tinted color_left and color_right drawables. Other
                            // rows keep the flat colours from setBackgroundColor and setRoomcolor.
                            if (isLastChild)
                            {
                                view.setBackgroundResource(R.drawable.list_child_active_last);
                                setbackground(color, color2, childarray, roomcolor);
                            }
                            else
                            {
                                view.setBackgroundResource(R.drawable.list_child_active);
                            }
                        }
                        else if (isLastChild)
                        {
                            view.setBackgroundResource(R.drawable.list_child_last);
                            setbackground(color, color2, childarray, roomcolor);
                        }
                        else
                        {
                            view.setBackgroundResource(R.drawable.list_child);
                        }
                    }
                    else if (isLastChild)
                    {
                        view.setBackgroundResource(R.drawable.list_child_last);
                        setbackground(color, color2, childarray, roomcolor);
                    }
                    else
                    {
                        view.setBackgroundResource(R.drawable.list_child);
                    }
                }
                else if (isLastChild)
                {
                    view.setBackgroundResource(R.drawable.list_child_last);
                    setbackground(color, color2, childarray, roomcolor);
                }
                else
                {
                    view.setBackgroundResource(R.drawable.list_child);
                }
            }
            else if (previousGroup != -1)
            {
                // Same rules as the activeGroup branch, applied to previousGroup. This is reached
                // only when activeGroup is -1.
                if (previousGroup == groupPosition)
                {
                    if (time2Date != null && time3Date != null && (time2Date.before(time1Date)) && (time3Date.after(time1Date)))
                    {

                        // Check if the day is today
                        if (mParent.get(groupPosition).getTitle().equals(currentday))
                        {
                            if (isLastChild)
                            {
                                view.setBackgroundResource(R.drawable.list_child_active_last);
                                setbackground(color, color2, childarray, roomcolor);
                            }
                            else
                            {
                                view.setBackgroundResource(R.drawable.list_child_active);
                            }
                        }
                        else if (isLastChild)
                        {
                            view.setBackgroundResource(R.drawable.list_child_last);
                            setbackground(color, color2, childarray, roomcolor);
                        }
                        else
                        {
                            view.setBackgroundResource(R.drawable.list_child);
                        }
                    }
                    else if (isLastChild)
                    {
                        view.setBackgroundResource(R.drawable.list_child_last);
                        setbackground(color, color2, childarray, roomcolor);
                    }
                    else
                    {
                        view.setBackgroundResource(R.drawable.list_child);
                    }
                }
                else if (isLastChild)
                {
                    view.setBackgroundResource(R.drawable.list_child_last);
                    setbackground(color, color2, childarray, roomcolor);
                }
                else
                {
                    view.setBackgroundResource(R.drawable.list_child);
                }
            }
            else if (isLastChild)
            {
                // No group is selected, so only the last-row distinction applies.
                view.setBackgroundResource(R.drawable.list_child_last);
                setbackground(color, color2, childarray, roomcolor);
            }
            else
            {
                view.setBackgroundResource(R.drawable.list_child);
            }

        }
        else if (childarray[0].equals("2"))
        {


            // Type "2" rows show only the span from fields 1 and 2 and follow the same
            // highlighting rules as type "1". They never call setbackground. This filler view is
            // what the list receives; the view inflated at the top is discarded.
            View view_filler = this.inflater.inflate(R.layout.list_item_filler, parent, false);
            TextView text = (TextView) view_filler.findViewById(R.id.textView);
            text.setText(childarray[1] + " - " + childarray[2]);


            Calendar cal = Calendar.getInstance();
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String currenttime = sdf.format(cal.getTime());

            String currentday = new SimpleDateFormat("EE dd.MM.yyyy").format(cal.getTime());
            Date time1Date = null;
            try
            {
                time1Date = sdf.parse(currenttime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            Date time2Date = null;
            Date time3Date = null;
            try
            {
                time2Date = sdf.parse(childarray[1] + ":00");
                time3Date = sdf.parse(childarray[2] + ":00");

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }


            if (activeGroup != -1)
            {
                if (activeGroup == groupPosition)
                {
                    if (time2Date != null && time3Date != null && (time2Date.before(time1Date)) && (time3Date.after(time1Date)))
                    {

                        // Check if the day is today
                        if (mParent.get(groupPosition).getTitle().equals(currentday))
                        {
                            if (isLastChild)
                            {
                                view_filler.setBackgroundResource(R.drawable.list_child_active_last);
                            }
                            else
                            {
                                view_filler.setBackgroundResource(R.drawable.list_child_active);
                            }
                        }
                        else if (isLastChild)
                        {
                            view_filler.setBackgroundResource(R.drawable.list_child_last);
                        }
                        else
                        {
                            view_filler.setBackgroundResource(R.drawable.list_child);
                        }
                    }
                    else if (isLastChild)
                    {
                        view_filler.setBackgroundResource(R.drawable.list_child_last);
                    }
                    else
                    {
                        view_filler.setBackgroundResource(R.drawable.list_child);
                    }
                }
                else if (isLastChild)
                {
                    view_filler.setBackgroundResource(R.drawable.list_child_last);
                }
                else
                {
                    view_filler.setBackgroundResource(R.drawable.list_child);
                }
            }
            else if (previousGroup != -1)
            {
                if (previousGroup == groupPosition)
                {
                    if (time2Date != null && time3Date != null && (time2Date.before(time1Date)) && (time3Date.after(time1Date)))
                    {

                        // Check if the day is today
                        if (mParent.get(groupPosition).getTitle().equals(currentday))
                        {
                            if (isLastChild)
                            {
                                view_filler.setBackgroundResource(R.drawable.list_child_active_last);
                            }
                            else
                            {
                                view_filler.setBackgroundResource(R.drawable.list_child_active);
                            }
                        }
                        else if (isLastChild)
                        {
                            view_filler.setBackgroundResource(R.drawable.list_child_last);
                        }
                        else
                        {
                            view_filler.setBackgroundResource(R.drawable.list_child);
                        }
                    }
                    else if (isLastChild)
                    {
                        view_filler.setBackgroundResource(R.drawable.list_child_last);
                    }
                    else
                    {
                        view_filler.setBackgroundResource(R.drawable.list_child);
                    }
                }
                else if (isLastChild)
                {
                    view_filler.setBackgroundResource(R.drawable.list_child_last);
                }
                else
                {
                    view_filler.setBackgroundResource(R.drawable.list_child);
                }
            }
            else if (isLastChild)
            {
                view_filler.setBackgroundResource(R.drawable.list_child_last);
            }
            else
            {
                view_filler.setBackgroundResource(R.drawable.list_child);
            }


            return view_filler;

        }

        // Reached for type "1" rows and for any other field-0 value. In the latter case the layout
        // is returned with nothing filled in.
        return view;

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child reports selectable, fillers included, so child clicks are delivered for all
        // rows.
        return true;
    }

    /**
     * Tints color_left with the row's hex colour from field 7 and color_right with the room colour
     * resource, both with MULTIPLY, and sets them on the two strips. The halves sit in separate
     * try blocks so a bad hex value does not stop the room colour. A roomcolor of 0 makes
     * ContextCompat.getColor throw, which leaves color2 as setRoomcolor set it.
     */
    void setbackground(FrameLayout color, FrameLayout color2, String[] childarray, int roomcolor)
    {


        try
        {


            // API level 16 and up uses setBackground, and older levels use setBackgroundDrawable.
            // The drawable is built the same way in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Drawable left = context.getResources().getDrawable(R.drawable.color_left);
                left.setColorFilter(Color.parseColor("#" + childarray[7]), PorterDuff.Mode.MULTIPLY);

                //noinspection deprecation
                color.setBackground(left);
            }
            else
            {
                Drawable left = context.getResources().getDrawable(R.drawable.color_left);
                left.setColorFilter(Color.parseColor("#" + childarray[7]), PorterDuff.Mode.MULTIPLY);

                //noinspection deprecation
                color.setBackgroundDrawable(left);
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                Drawable right = context.getResources().getDrawable(R.drawable.color_right);
                right.setColorFilter(ContextCompat.getColor(context, roomcolor), PorterDuff.Mode.MULTIPLY);

                //noinspection deprecation
                color2.setBackground(right);
            }
            else
            {
                Drawable right = context.getResources().getDrawable(R.drawable.color_right);
                right.setColorFilter(ContextCompat.getColor(context, roomcolor), PorterDuff.Mode.MULTIPLY);

                //noinspection deprecation
                color2.setBackgroundDrawable(right);
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Scans the list from MainActivity.list(true, "") for entries that contain the room name. For
     * each match it checks the entry just before it for "rot", "orange" or "gruen", in that order,
     * mapping them to R.color.red, orange and green. Each match also sets color2 to the current
     * result, and the last match decides the return value. Returns 0 when no keyword was found.
     */
    int setRoomcolor(FrameLayout color2, String Room)
    {

        // result is not reset between matches. A match whose predecessor has no keyword therefore
        // reapplies the previous match's colour, or resource 0 if there was none, which removes
        // color2's background.
        int result = 0;

        // Get all Rooms
        List<String> array = main.list(true, "");


        // Matching uses contains, so a room "10" also matches an entry "101", and an empty room
        // string matches every entry.
        for (int a = 0; a < array.size(); a++)
        {

            if (array.get(a).contains(Room))
            {


                try
                {

                    // For a match at index 0, get(-1) throws. The empty catch skips that entry and
                    // keeps result as it was.
                    if (array.get(a - 1).contains("rot"))
                    {
                        result = R.color.red;
                    }
                    else if (array.get(a - 1).contains("orange"))
                    {
                        result = R.color.orange;
                    }
                    else if (array.get(a - 1).contains("gruen"))
                    {
                        result = R.color.green;
                    }
                    color2.setBackgroundResource(result);

                }
                catch (Exception e)
                {

                }
            }
        }
        return result;
    }


}
