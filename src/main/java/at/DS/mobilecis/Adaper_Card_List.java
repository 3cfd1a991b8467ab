/*
 * Shows the parent entries returned by the MainActivity's interpreter as cards in a fast-scroll
 * RecyclerView, each card listing its children as rows with time, lecture, lecturer, room, an
 * optional sticky marker and colours. The constructor loads the list and an active position pair
 * once, so the context passed in must be the MainActivity. Tapping a card fills the detail card in
 * the root view with one details view per child, attaches scroll listeners to them and opens it
 * through DetailAnimation. Tapping the semitransparent overlay then closes it through
 * DetailAnimation.endDetail.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Adaper_Card_List
        extends RecyclerView.Adapter<Adaper_Card_List.MyViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter,FastScrollRecyclerView.MeasurableAdapter{

    private MainActivity main;
    private Context mContext;
    private ArrayList<Parent_n> Parents;
    /**
     * Index 0 is a parent position and index 1 a child index within that parent; the matching
     * row's time text is drawn green.
     */
    int[] active_view;
    String fileUrl;
    String fileName;
    String Kalendervon;

    public class MyViewHolder
            extends RecyclerView.ViewHolder {

        public TextView title;
        public LinearLayout list;
        public RelativeLayout click_view;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            list = (LinearLayout) view.findViewById(R.id.list);
            click_view = (RelativeLayout)view.findViewById(R.id.click_view);
        }
    }

    public Adaper_Card_List(Context mContext,String fileUrl,String fileName,String Kalendervon) {
        this.mContext = mContext;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.Kalendervon = Kalendervon;

        // The cast throws ClassCastException if the adapter is built from any context other than
        // MainActivity.
        main    = ((MainActivity)mContext);

        Parents = main.interpreter.getList(mContext,fileUrl,fileName,Kalendervon);
        active_view = main.interpreter.getActive(mContext,fileUrl,fileName,Kalendervon);
    }

    public ArrayList<Parent_n> getParents() {return Parents;}

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Parent_n parent = Parents.get(position);

        holder.title.setText(parent.getTitleText());
        // Holders are recycled, so rows left from the previously bound parent must be removed
        // before this parent's children are appended.
        holder.list.removeAllViews();

        int j = 0;
        LayoutInflater inflater;


        j = (parent.getArrayChildren().size());
        for(int i = 0;i < j;i++){
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View card_list_entry = inflater.inflate(R.layout.card_list_entry,holder.list,false);

            final List<String> child = parent.getArrayChildren().get(i);

            TextView zeit    = (TextView)card_list_entry.findViewById(R.id.Time);
            TextView stunde  = (TextView)card_list_entry.findViewById(R.id.Lecture);
            TextView raum   = (TextView)card_list_entry.findViewById(R.id.Room);

            // Field 4 is a hyphen-separated range; only its first and last pieces are used, so
            // "2-3-4" gives StundeAnfang("2") and StundeEnde("4"), and a value without a hyphen
            // passes the same piece to both.
            String[] Stunde_array = child.get(4).split("-");

            zeit.setText(utilities.StundeAnfang(Stunde_array[0])+"-"+ utilities.StundeEnde(Stunde_array[Stunde_array.length-1]));
            stunde.setText(child.get(0));
            raum.setText(child.get(3));

            ((TextView)card_list_entry.findViewById(R.id.Lecturer)).setText(child.get(1));

            if(child.get(8).equals("yes")){
                card_list_entry.findViewById(R.id.Sticky).setVisibility(View.VISIBLE);
            }

            if(position == active_view[0] && i == active_view[1]){
                zeit.setTextColor(ContextCompat.getColor(mContext,R.color.accent_green));
            }

            // Field 6 is a hex colour without '#'. For example, "FFFF00" gives sqrt(255²·.241 +
            // 255²·.691) = 246, which is darkened by 0.9 to (229,229,0). "FFFFFF" gives 255, so no
            // colour is set and the default stays.
            if(!child.get(6).equals("")){
                String TextColor = "#" + child.get(6);
                int colorAsInt = Color.parseColor(TextColor);
                int[] hex = new int[]{Color.red(colorAsInt), Color.green(colorAsInt), Color.blue(colorAsInt)};
                // perceived brightness: dark colours are used as is, bright ones darkened
                if((int)Math.sqrt(hex[0] * hex[0] * .241 + hex[1] * hex[1] * .691 + hex[2] * hex[2] * .068) < 200){
                    stunde.setTextColor(colorAsInt);
                }else if((int)Math.sqrt(hex[0] * hex[0] * .241 + hex[1] * hex[1] * .691 + hex[2] * hex[2] * .068) < 250){
                    stunde.setTextColor(darker(colorAsInt,0.90f));
                }
            }

            // Colours the room text only if the room matches a colour entry; otherwise the
            // inflated default stays.
            setRoomcolor(mContext,raum,child.get(3));

            holder.list.addView(card_list_entry);
        }

        holder.click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keeps the tapped view in a static field on MainActivity.
                MainActivity.lasttouched = v;

                LayoutInflater inflater;
                final CardView card_detail = (CardView)v.getRootView().findViewById(R.id.card_view_detail);

                ((TextView)card_detail.findViewById(R.id.textView_Date)).setText(parent.getTitleText());

                int j = (parent.getArrayChildren().size());

                for(int i = 0; i < j; i++){
                    inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Each child adds a new details view to the detail card's container, and
                    // DetailAnimation.Detail fills it using the child's field 7, its index and the
                    // first and last parts of its range.
                    View Stundenansicht = inflater.inflate(R.layout.details, null);

                    ((LinearLayout)card_detail.findViewById(R.id.details)).addView(Stundenansicht);

                    String[] Stunde_array = parent.getArrayChildren().get(i).get(4).split("-");

                    DetailAnimation.Detail(mContext,
                            parent.getArrayChildren().get(i).get(7),card_detail,Stundenansicht, i,Stunde_array[0],Stunde_array[Stunde_array.length-1]);
                }

                // Every child of the container gets a MyScrollViewListener. Each child must be a
                // RelativeLayout whose child at index 1 is an ObservableScrollView, or the casts
                // throw.
                final LinearLayout ll = (LinearLayout)card_detail.findViewById(R.id.details);
                int llcount = ll.getChildCount();
                for(int ii = 0; ii < llcount; ii++) {
                    View detail_view = ll.getChildAt(ii);
                    ObservableScrollView ScrollView = (ObservableScrollView) ((RelativeLayout)detail_view).getChildAt(1);
                    ScrollView.setScrollViewListener(new MyScrollViewListener());
                }

                DetailAnimation.startDetail(
                        mContext,
                        v,
                        card_detail
                );


                // Set again on every tap, replacing the previous overlay listener.
                v.getRootView().findViewById(R.id.semitransparent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailAnimation.endDetail(mContext);
                    }
                });
            }
        });

        // Both branches are needed because a recycled holder may still carry the green title of
        // another position.
        if(position == active_view[0]){
            holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.accent_green));
        }else{
            holder.title.setTextColor(ContextCompat.getColor(mContext,R.color.text));
        }
    }

    @Override
    public int getItemCount() {
        return Parents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so holders are never
        // shared between positions, and getViewTypeHeight receives a position.
        return position;
    }

    @Override
    public String getSectionName(int position) {
        // Drops the first three characters of the title; a title shorter than three characters
        // throws StringIndexOutOfBoundsException.
        return Parents.get(position).getTitleText().substring(3);
    }

    @Override
    public int getViewTypeHeight(RecyclerView recyclerView, int viewType) {
        // Ignores the view type and returns the average height of the children currently attached.
        // For example, heights 100, 120 and 140 give 360/3 = 120; with no attached children the
        // division throws ArithmeticException.
        int Size = recyclerView.getChildCount();
        int g = 0;
        for(int i = 0; i < Size;i++){
            g = g +recyclerView.getChildAt(i).getHeight();
        }

        return (g/recyclerView.getChildCount());
    }

    /**
     * Scales each of r, g and b by the factor and keeps alpha, so 0.9 turns 250 into 225. The
     * clamp at 0 only matters for a negative factor.
     */
    private static int darker(int color, float factor) {
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }

    /**
     * Returns the colour resource id it applied, or 0 when nothing matched.
     */
    static int setRoomcolor(Context mContext, TextView TV, String room)  {
        int color = 0;

        MainActivity mActivity = (MainActivity) mContext;
        List<String> out = mActivity.list(true, "");

        // entries come in pairs: colour name followed by the room
        for(int i = 1; i < out.size(); i = i + 2){
            if(out.get(i).contains(room)){
                try {
                    if(out.get((i > 0 ? i - 1 : i)).contains("rot")){
                        color = R.color.red;
                        break;
                    }else if(out.get((i > 0 ? i - 1 : i)).contains("orange")){
                        color = R.color.orange;
                        break;
                    }else if(out.get((i > 0 ? i - 1 : i)).contains("gruen")){
                        color = R.color.green;
                        break;
                    }
                }catch (Exception e){}
            }
        }
        if(color != 0) {
            TV.setTextColor(ContextCompat.getColor(mContext,color));
            return color;
        }else{
            return 0;
        }
    }

}
