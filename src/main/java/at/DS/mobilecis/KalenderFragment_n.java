/*
 * Shows a study group's timetable as a one-column card list with a month scroll bar, and does the
 * loading off the UI thread. onCreateView returns the layout behind a progress bar and a curtain.
 * It then starts a thread that reads the three argument strings, builds the card adapter, asks the
 * activity's interpreter for the active entry, and scrolls the layout manager to it before
 * attaching it. The thread then counts how many consecutive cards fall in each month. Layout,
 * touch and scroll listeners turn those counts into bar sections and keep the markers and the list
 * in step, and the curtain is hidden last.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class KalenderFragment_n extends Fragment
{
	/**
	 * Bundle key for an ArrayList<String> argument holding the group code, start date and end
	 * date, read with get(0) to get(2).
	 */
	public static final String ARG_infos = "infos";
	ArrayList<String> infos;
	private Context cont;
	public Adaper_Card_List adapter;
	/**
	 * Looked up on the UI thread in onCreateView rather than in the loading thread, so it is set
	 * before that thread starts.
	 */
	private RecyclerView recyclerView;
	private SharedPreferences settings;
	private MainActivity main;
	
	// Root View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Keeps this fragment instance when the activity is re-created; each new view still starts
		// its own loading thread.
		setRetainInstance(true);
		final View rootView = inflater.inflate(R.layout.kalender_n, container, false);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.ProgressBar01);
		final View curtain = rootView.findViewById(R.id.curtain);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyvlerview);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		curtain.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				ArrayList<String> infos = getArguments().getStringArrayList(ARG_infos);
				final String studygroupcode = infos.get(0);
				// Only the start date has its slashes turned into dashes.
				final String startdate = infos.get(1).replace("/", "-");
				final String enddate = infos.get(2);

				// Get Context and Settings
				cont = getActivity();
				// The host must be a MainActivity, since interpreter, detailsopened, configchance
				// and showMessage all come from it.
				main = (MainActivity)cont;
				
				Crashlytics.log(1, "KalenderFragment_n", "" + studygroupcode + "|" + startdate + "|" + enddate);
				
				// For scroll Indicator
				final LinearLayout scrollindicator_background = (LinearLayout) rootView.findViewById(R.id.scrollindicator_background);
				final View scrollindicator_day = rootView.findViewById(R.id.scrollindicator_day);
				final View scrollindicator_scroll = rootView.findViewById(R.id.scrollindicator_scroll);
				
				main.detailsopened = false;
				settings = cont.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				
				// Set Adapter
				adapter = new Adaper_Card_List(cont, studygroupcode, startdate, enddate);

				// Set Layoutmanager
				RecyclerView.LayoutManager mLayoutManager;
				// One column, so the grid behaves as a plain vertical list; the item decoration
				// below is given the same span of 1.
				mLayoutManager = new GridLayoutManager(cont, 1);
				
				// Scroll to Active
				int[] activeinfo = main.interpreter.getActive(main, studygroupcode, startdate, enddate);
				// activeinfo[0] is the adapter position to show first; when activeinfo is null the
				// list starts at the top and the day marker at the left. Scrolling before the
				// manager is attached makes the first layout start there.
				if(activeinfo != null)
					mLayoutManager.scrollToPosition(activeinfo[0]);
				
				// Set LayoutManager, Adapter and Decorator
				recyclerView.post(new Runnable()
				{
					@Override
		            public void run()
					{
						// Attached on the UI thread through post; the decoration puts 10dp around
						// each card, and the first card also gets the top gap.
						recyclerView.setLayoutManager(mLayoutManager);
						recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, utilities.dpToPx(10), true));
						recyclerView.setItemAnimator(new DefaultItemAnimator());
						recyclerView.setAdapter(adapter);
					}
				});
				
				// Configchance handling
				main.configchance = false;
		
				// Get room colors on UI thread
				rootView.post(new Runnable()
				{
					@Override
					public void run()
					{
						getRoomColors();
					}
				});
				
				// With no cards, the activity shows its no-entries message and no bar is built;
				// the curtain is still hidden below.
				if (adapter.getItemCount() == 0)
					main.showMessage(enddate, getResources().getString(R.string.noEntrys), studygroupcode, startdate, enddate, "yes", "");
				else
				{				
					try
					{
						// Set ScrollIndicator and Actualize ScrollIndicator while Scrolling
						
						// Get Months and Daycount
						final List<List<String>> Monate = new ArrayList<List<String>>();
						// Each inner list holds a month name and, as a string, the number of
						// consecutive cards whose title date is in that month; every card is
						// counted once, so totalcount ends equal to count.
						final int count = adapter.getItemCount();
						int ftotalcount = 0;
						int position = 0;
						while(position < count)
						{
							List<String> Monat = new ArrayList<String>();
							DateFormat format = new SimpleDateFormat("MMMM");
							String month = format.format(adapter.getParents().get(position).getTitle());
							Monat.add(month);
							
							int daysofWeeks = 1;
							// Extends the run while the next card's title formats to the same
							// month name; titles on the 28th, 30th, 2nd and 3rd give two runs of
							// 2.
							while(++position < count && format.format(adapter.getParents().get(position - 1).getTitle()).equals(format.format(adapter.getParents().get(position).getTitle())))
								daysofWeeks++;
							Monat.add(daysofWeeks + "");
							Monate.add(Monat);
							
							ftotalcount += daysofWeeks;						
						}
						
						final int totalcount = ftotalcount;
						// Widths need the bar's measured size, so they are set in the first global
						// layout pass, and the listener removes itself so it runs once.
						scrollindicator_background.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
						    @SuppressWarnings("deprecation")
						    @SuppressLint("NewApi")
							@Override
						    public void onGlobalLayout()
							{
						        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						        	scrollindicator_background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							    else
							    	scrollindicator_background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						        
						        // Set View and Width
						        int width = scrollindicator_background.getWidth() / totalcount;
						        if(width < utilities.dpToPx(5))
						        	width = utilities.dpToPx(5);
						        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
						        scrollindicator_scroll.setLayoutParams(lparams);
						                
						        // Prepare Layout Inflation
						        int Monatesize = Monate.size();
								for(int index = 0; index < Monatesize; index++)
								{
									LayoutInflater inflater = (LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View child = inflater.inflate(R.layout.scroll_indicator_child, scrollindicator_background, false);
								
									TextView monthheader = (TextView)child.findViewById(R.id.Month);
									monthheader.setText(Monate.get(index).get(0));
									// Each month section's width is its share of the cards: 12 of
									// 40 cards on a 600px bar gives 180px.
									int WidthMonat = scrollindicator_background.getWidth() * Integer.parseInt(Monate.get(index).get(1)) / totalcount;
									LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(WidthMonat, utilities.dpToPx(40));
									child.setLayoutParams(lparams2);
									scrollindicator_background.addView(child);
								}	
								// Mark active entry
							    scrollindicator_day.setX((scrollindicator_background.getWidth() - scrollindicator_day.getWidth()) * (activeinfo != null ? activeinfo[0] : 0) / (totalcount > 1 ? totalcount - 1 : 1));

						    }
						});						
						
						// On Touching in ScrollIndcator Scroll to Corresponding Position
						scrollindicator_background.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// Maps the touch x to a card index in proportion to the bar width
								// and jumps the list there; returning true keeps the moves and the
								// lift coming to this listener.
								if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_MOVE)
									recyclerView.scrollToPosition(adapter.getItemCount() * (int)event.getX() / scrollindicator_background.getWidth());
								return true;
							}
						});

						// On Scroll of list, actualize indicator of ScrollIndicator
						recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
						{
							@Override
							public void onScrolled(RecyclerView recyclerView, int dx, int dy)
							{
								super.onScrolled(recyclerView, dx, dy);
								
								int firstVisible = ((GridLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
								// The cards off screen are the positions the first visible index
								// can still move through; with 30 cards and 5 on screen it runs
								// from 0 to 25.
								int numofNotVisible = totalcount - (((GridLayoutManager)mLayoutManager).findLastVisibleItemPosition() - firstVisible + 1);
								
								// Floored at 1 so that a list which fits on screen does not divide
								// by zero below.
								if(numofNotVisible < 1)
									numofNotVisible = 1;
								
								// Moves the marker across the bar minus its own width, reaching
								// the right edge when the first visible index equals
								// numofNotVisible, as with first visible 25 of 25 above.
								scrollindicator_scroll.setX((scrollindicator_background.getWidth() - scrollindicator_scroll.getWidth()) * firstVisible / numofNotVisible);
							}						
						});

					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				progressBar.post(new Runnable()
				{
					@Override
					public void run()
					{
						progressBar.setVisibility(View.GONE);
						// Posted after the other view changes of this thread, so the list shows
						// only once it is set up.
						curtain.setVisibility(View.GONE);
					}
				});
			}
		}).start();

		return rootView;
	}
		
	void getRoomColors()
	{
		try
		{
			// Rebinding every card lets the cards pick up new room colors; the adapter is set by a
			// posted runnable, so until that runs getAdapter returns null and the catch absorbs
			// the failure.
			recyclerView.getAdapter().notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Gives each RecyclerView item insets that share the spacing evenly between columns; with the
	 * single column used here, each card gets the full spacing on both sides.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
	{
		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
		{
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// The item's adapter position gives its column and shows whether it is in the first
			// row.
			int gridposition = parent.getChildAdapterPosition(view);
			int column = gridposition % spanCount;
			
			if (includeEdge)
			{
				// With edges, the right inset of one column and the left inset of the next add up
				// to spacing; for 3 columns and 30px, column 1 gets left 30 - 10 = 20 and right 2
				// * 30 / 3 = 20. Multiplying before dividing limits integer rounding to one step.
				outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
				
				column++;
				outRect.right = column * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
				
				if (gridposition < spanCount) // top edge
					outRect.top = spacing;

				outRect.bottom = spacing; // item bottom
			}
			else
			{
				// Without edges, the outer sides of the outer columns get no inset and only rows
				// after the first get a top gap; for 3 columns and 30px, column 0 gets left 0 and
				// right 30 - 10 = 20.
				outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
				
				column++;
				outRect.right = spacing - column * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
				
				if (gridposition >= spanCount)
					outRect.top = spacing; // item top
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Sets the flag for the activity; the loading thread clears it when a load starts.
		main.configchance = true;
	}
}
