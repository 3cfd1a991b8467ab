/*
 * Shows a study group's timetable as swipeable week pages with a month scroll bar, and does the
 * loading off the UI thread. onCreateView returns the layout at once, hidden behind a progress bar
 * and a curtain. It then starts a thread that reads the three argument strings, builds the week
 * adapter, asks the activity's interpreter which week to open, and works out how many days of each
 * month the weeks cover. That thread sends every view change back to the UI thread with
 * runOnUiThread or post. Layout, touch and page-change listeners then keep the month bar, its
 * markers and the pager in step, and the curtain is lifted last.
 */
package at.DS.mobilecis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import java.util.Calendar;
import java.util.List;

public class KalenderFragment_2_n extends Fragment
{
	/**
	 * Bundle key for an ArrayList<String> argument holding the group code, start date and end date
	 * in that order; the thread reads it with get(0) to get(2), so it needs at least three
	 * entries.
	 */
	public static final String ARG_infos = "infos";
	ArrayList<String> infos;
	private Context mContext;
	public Adapter_GridView adapter;
	private SharedPreferences settings;
	private MainActivity main;
	/**
	 * Only the loading thread assigns this, so it stays null until that thread reaches its lookup;
	 * getRoomColors and onDestroy both use it.
	 */
	private ViewPager viewPager;
	
	// Root View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Keeps this fragment instance when the activity is re-created; each new view that
		// onCreateView builds still starts its own loading thread and rebuilds the bar.
		setRetainInstance(true);
		final View rootView = inflater.inflate(R.layout.kalender_2_n, container, false);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.ProgressBar01);
		final View curtain = rootView.findViewById(R.id.curtain);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		// The curtain hides the half-built view until the thread's last runnable hides it together
		// with the progress bar.
		curtain.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				// Lowers this thread's priority so the date work below competes less with drawing
				// on the UI thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				ArrayList<String> infos = getArguments().getStringArrayList(ARG_infos);
				final String studygroupcode = infos.get(0);
				// Only the start date has its slashes turned into dashes; the end date is passed
				// on as given.
				final String startdate = infos.get(1).replace("/", "-");
				final String enddate = infos.get(2);

				// Get Context and Settings
				mContext = getActivity();
				// The screen was left before this thread ran.
				if (mContext == null)
					return;
				settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				// The host must be a MainActivity, since interpreter, configchance and showMessage
				// all come from it.
				main = (MainActivity)mContext;
				
				Crashlytics.log(1, "KalenderFragment_n", "" + studygroupcode + "|" + startdate + "|" + enddate);
				
				// For scroll Indicator
				viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
				final LinearLayout scrollindicator_background = (LinearLayout) rootView.findViewById(R.id.scrollindicator_background);
				final View scrollindicator_day = rootView.findViewById(R.id.scrollindicator_day);
				final View scrollindicator_scroll = rootView.findViewById(R.id.scrollindicator_scroll);

				// Set GridViewAdapter
				adapter = new Adapter_GridView(getChildFragmentManager(), mContext, studygroupcode, startdate, enddate);
				main.runOnUiThread(new Runnable()
				{
					@Override
		            public void run()
					{
						// The adapter is built on the background thread but handed to the pager
						// only here on the UI thread, because views may be changed only there.
						viewPager.setAdapter(adapter);
					}
				});
							
				// Get Active Week
				int scrollToWeek = main.interpreter.getActiveWeek(main, studygroupcode, startdate, enddate);
				
				// Configchance handling
				main.configchance = false;

				// Get room colors on UI thread
				main.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getRoomColors();
					}
				});
				
				// With no weeks, the activity shows its no-entries message and no bar is built;
				// the pager is still moved and the curtain still lifted below.
				if (adapter.getCount() == 0)
					main.showMessage(enddate, getResources().getString(R.string.noEntrys), studygroupcode, startdate, enddate, "yes", "");
				else
				{
					try
					{
						// Set ScrollIndicator and Actualize ScrollIndicator while Scrolling
						
						// Get Months and Daycount
						final List<List<String>> Monate = new ArrayList<List<String>>();
						final int count = adapter.getCount();
						int ftotalcount = 0;
						int position = 0;
						// Walks the weeks in runs whose first days share a month name; each pass
						// leaves position at the first week of the next run.
						while(position < count)
						{
							int daysofWeeks = 0;
							List<String> Monat = new ArrayList<String>();
							DateFormat format = new SimpleDateFormat("MMMM");
							String month = format.format(adapter.getWeeks().get(position).getFirstDay());
							Monat.add(month);
							
							// The first week counts as a full 7 days; a later run also counts the
							// days from the 1st of its month up to its first week, so a run
							// starting on the 15th begins with 14 + 7 = 21.
							if(position == 0)
								daysofWeeks = 7;
							else
							{
								Calendar cal = Calendar.getInstance();
								cal.setTime(adapter.getWeeks().get(position).getFirstDay());	
								int dayMonth = cal.get(Calendar.DAY_OF_MONTH) - 1;
								daysofWeeks = dayMonth + 7;
							}
							
							// Each further week whose first day formats to the same month name
							// adds 7 days.
							while(++position < count && format.format(adapter.getWeeks().get(position - 1).getFirstDay()).equals(format.format(adapter.getWeeks().get(position).getFirstDay())))
								daysofWeeks += 7;
															
							Calendar cal2 = Calendar.getInstance();
							cal2.setTime(adapter.getWeeks().get(position - 1).getLastDay());
							int dayMonth2 = cal2.get(Calendar.DAY_OF_MONTH);
							// A last day before the 7th means the run's last week spills into the
							// next month. Example: weeks starting on the 15th, 22nd and 29th of a
							// 31-day month give 21 + 7 + 7 = 35; the last week ends on the 4th, so
							// 4 is taken off, leaving 31. The next run, whose first week starts on
							// the 5th, counts those days again as 4 + 7.
							if(dayMonth2 < 7)
							{
								// When no weeks remain, the spill-over days get a month entry of
								// their own and the loop ends, because no later run would count
								// them.
								if(!(position < count))
								{
									// Last week reaches into the next month
									int firstMonthDays = daysofWeeks - cal2.get(Calendar.DAY_OF_MONTH);
									Monat.add(firstMonthDays + "");
									Monate.add(Monat);
									
									List<String> Monat2 = new ArrayList<String>();
									
									DateFormat format2 = new SimpleDateFormat("MMMM");
									String month2 = format2.format(cal2.getTime());
									Monat2.add(month2);
									
									int dayMonth3 = cal2.get(Calendar.DAY_OF_MONTH);
									Monat2.add(dayMonth3 + "");
									Monate.add(Monat2);
									
									ftotalcount = ftotalcount + firstMonthDays + dayMonth3;
									break;
								}
								else
									daysofWeeks -= cal2.get(Calendar.DAY_OF_MONTH);
							}
							
							ftotalcount += daysofWeeks;
							Monat.add(daysofWeeks + "");
							Monate.add(Monat);
						}
						
						final int totalcount = ftotalcount;
						// Widths depend on the bar's measured size, so they are set in the first
						// global layout pass, and the listener removes itself so it runs once.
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
						        int width = scrollindicator_background.getWidth() / (totalcount / 7);
						        if(width < utilities.dpToPx(5))
						        	width = utilities.dpToPx(5);
						        scrollindicator_scroll.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
						        scrollindicator_day.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
						                
						        // Prepare Layout Inflation
						        int Monatesize = Monate.size();
								for(int index = 0; index < Monatesize; index++)
								{
									LayoutInflater inflater = (LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View child = inflater.inflate(R.layout.scroll_indicator_child, scrollindicator_background, false);
								
									TextView monthheader = (TextView)child.findViewById(R.id.Month);
									monthheader.setText(Monate.get(index).get(0));
									// Each month gets a share proportional to its days, after one
									// dp per month is taken off the bar width; a 1003px bar with 3
									// months and 31 of 90 days gives (1003 - 3) * 31 / 90 = 344
									// when one dp is one px.
									int WidthMonat = (scrollindicator_background.getWidth() - utilities.dpToPx(Monatesize)) * Integer.parseInt(Monate.get(index).get(1)) / totalcount;
									LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(WidthMonat, utilities.dpToPx(40));
									child.setLayoutParams(lparams2);
									scrollindicator_background.addView(child);
								}
								// Mark active week
							    scrollindicator_day.setX((scrollindicator_background.getWidth() - width) * scrollToWeek / adapter.getCount());
						    }
						});
						
						// On Touching in ScrollIndcator Scroll to Corresponding Position
						scrollindicator_background.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// A move or a lift maps the touch x onto a page index in
								// proportion to the bar width; x = 730 on a 1000px bar with 20
								// pages selects page 14.
								if(event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_MOVE)
								{
									final int position = adapter.getCount() * (int)event.getX() / scrollindicator_background.getWidth();
									scrollindicator_scroll.post(new Runnable()
									{
										@Override
										public void run()
										{
											viewPager.setCurrentItem(position);
										}
									});										
								}
								// Returning true for every event, including the first down, is
								// what keeps the later moves and the lift coming to this listener.
								return true;
							}
						});

						// On Scroll of Viewpager actualize Indicator of ScrollIndicator
						viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

							@Override
							public void onPageSelected(int position)
							{
								scrollindicator_scroll.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Moves the scroll marker to the current page's share of
										// the bar width, reading the pager's current item when the
										// posted runnable runs.
										scrollindicator_scroll.setX(scrollindicator_background.getWidth() * viewPager.getCurrentItem() / adapter.getCount());
									}
								});
								
							}

							@Override
							public void onPageScrollStateChanged(int state) {}
						});

						// The starting position, on the UI thread as in onPageSelected.
						main.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Applies the same formula as onPageSelected to scrollToWeek, so
								// the marker already sits at the page that the final runnable
								// opens.
								scrollindicator_scroll.setX(scrollindicator_background.getWidth() * scrollToWeek / adapter.getCount());
							}
						});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				main.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs whether or not the bar was built; runOnUiThread queues it after the
						// runnable that set the adapter, so the pager already has its pages.
						viewPager.setCurrentItem(scrollToWeek);
					}
				});					

				main.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Queued after every other runOnUiThread call of this thread, so the
						// curtain lifts only after those have run.
						progressBar.setVisibility(View.GONE);
						curtain.setVisibility(View.GONE);
					}
				});
			}
		}).start();

		return rootView;
	}
	
	/**
	 * When the posted runnable runs, it asks each page fragment held by the child fragment manager
	 * to recolor itself, so each of those fragments must be a GridViewFragment.
	 */
	void getRoomColors()
	{
		// createroomlist also calls this from a background thread: the pages are coloured on the UI thread.
		try
		{
			viewPager.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked when the runnable runs, because by then the fragment may have left
					// its activity.
					if(isAdded())
						for(Fragment page : getChildFragmentManager().getFragments())
							((GridViewFragment) page).getRoomColors();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Sets the flag for the activity; the loading thread clears it when a load starts.
		main.configchance = true;
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Detaches the pager's adapter before destruction; viewPager is still null if the
			// loading thread never reached its lookup, and the catch absorbs that.
			viewPager.setAdapter(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
