/*
 * Hosts the scrollable calendar day layout and turns pinch gestures into a zoom factor kept on
 * MainActivity. Each scale step multiplies that factor. resize then clamps it and re-spaces the
 * hour separators and time labels on every page of the view pager. The detector is created later
 * on the UI thread, so touches that arrive before it exists fail inside onTouchEvent and are
 * caught there.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

public class Kalender_2_scroll extends RelativeLayout {
	Context context;
	MainActivity main;

	public Kalender_2_scroll(Context context) {
		super(context);
		this.context = context;
		View child = inflate(this.context, R.layout.kalender_2_scroll_n, null);
		addView(child);
		main = (MainActivity) this.context;

		// Built on a page's background thread: a post to the view, not yet attached, is lost below
		// Android 7.
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Instantiate a ScaleGestureDetector
				main.mScaleDetector = new ScaleGestureDetector(context,
						new ScaleListener());
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns true for every event, so this layout consumes all touches it receives.
		try {
			main.mScaleDetector.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Save the current canvas state

		canvas.save();

		// Restore the canvas state

		canvas.restore();
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// The factor compounds across gesture frames: 1.0, then ×1.1 twice, gives 1.21 before
			// clamping.
			main.mScaleFactor *= detector.getScaleFactor();

			if (getRootView().findViewById(R.id.viewPager) != null) {
				for (int i = 0; i < ((ViewPager) getRootView().findViewById(
						R.id.viewPager)).getChildCount(); i++) {
					resize(((ViewPager) getRootView().findViewById(
							R.id.viewPager)).getChildAt(i), context);
				}
			}
			invalidate();
			return true;
		}

	}

	/**
	 * Clamps the factor to 0.5–2.0, with the lower bound raised to the current page's
	 * kalender_scroll height divided by 867 dp in pixels. For example, a 1300 px view against 1734
	 * px gives 0.75, so 0.6 becomes 0.75. If any lookup fails, only the 0.5–2.0 clamp applies.
	 */
	public static void resize(View rootView, Context context) {
		MainActivity main = (MainActivity) context;
		try {
			main.mScaleFactor = Math
					.max((float) ((ViewPager) main.findViewById(R.id.viewPager))
							.getChildAt(
									((ViewPager) main.findViewById(R.id.viewPager))
											.getCurrentItem())
							.findViewById(R.id.kalender_scroll).getHeight()
							/ utilities.dpToPx(context, 867), Math.max(0.5f,
							Math.min(main.mScaleFactor, 2.0f)));
		} catch (Exception e) {
			main.mScaleFactor = Math.max(0.5f,
					Math.min(main.mScaleFactor, 2.0f));
		}

		// Separators are looked up by the names seperator_h_1 to seperator_h_17. The first gets a
		// top margin of 25×factor dp and the rest 50×factor dp, e.g. 30 and 60 dp at a factor of
		// 1.2.
		for (int i = 1; i <= 17; i++) {
			View seperator = rootView.findViewById(context.getResources().getIdentifier("seperator_h_" + i, "id", context.getPackageName()));
			LayoutParams params = (RelativeLayout.LayoutParams) seperator
					.getLayoutParams();
			if (i == 1) {
				params.setMargins(utilities.dpToPx(50), utilities.dpToPx(Math.round(25 * main.mScaleFactor)),
						0, 0);
			} else {
				params.setMargins(utilities.dpToPx(50), utilities.dpToPx(Math.round(50 * main.mScaleFactor)), 0,
						0);
			}
			seperator.setLayoutParams(params);
		}
		for (int i = 1; i <= 17; i++) {
			View time = rootView.findViewById(context.getResources().getIdentifier("textView_time_" + i, "id", context.getPackageName()));
			LayoutParams params = (RelativeLayout.LayoutParams) time
					.getLayoutParams();
			// Each time label is 50×factor dp high, matching the separators' top margin.
			params.height = utilities.dpToPx(Math.round(50 * main.mScaleFactor));
			time.setLayoutParams(params);
		}
	}
}
