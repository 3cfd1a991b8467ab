/*
 * Adds scroll-stop detection to an observable list view. After startScrollerTask, it samples the
 * vertical scroll offset every 100 ms and notifies the listener once two consecutive samples
 * match.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class Left_Drawer_Scrollview extends ObservableListView {
	public Left_Drawer_Scrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int initialPosition;

	private OnScrollStoppedListener onScrollStoppedListener;

	private static final int newCheck = 100;

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	private Runnable scrollerTask = new Runnable() {

		public void run() {

			int newPosition = getScrollY();
			// An unchanged offset counts as stopped. Otherwise the new offset becomes the baseline
			// and another check is queued, so polling continues only while scrolling goes on.
			if (initialPosition - newPosition == 0) {

				// has stopped

				if (onScrollStoppedListener != null) {

					onScrollStoppedListener.onScrollStopped();
				}
			} else {
				initialPosition = getScrollY();

				postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public void setOnScrollStoppedListener(
			Left_Drawer_Scrollview.OnScrollStoppedListener listener) {

		onScrollStoppedListener = listener;
	}

	public void startScrollerTask() {

		initialPosition = getScrollY();

		postDelayed(scrollerTask, newCheck);
	}
}
