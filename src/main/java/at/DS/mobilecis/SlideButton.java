/*
 * Seek bar that lets a drag begin only when the first touch lands on the thumb. On release it
 * snaps to the nearer end and reports it to the listener when progress is within 10 of 0 or 100;
 * otherwise it animates back to 50 without an event.
 */
package at.DS.mobilecis;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

// custom seekbar with two special events
public class SlideButton extends AppCompatSeekBar {

	private SlideButtonListener listener;
	/**
	 * Kept so onTouchEvent can hit-test the thumb's bounds on ACTION_DOWN.
	 */
	private Drawable thumb;

	public SlideButton(Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		this.thumb = thumb;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			// A touch outside the thumb returns false, so the view refuses the whole gesture and
			// gets none of its later move or up events.
			if( thumb.getBounds().contains( (int) event.getX(), (int) event.getY()))
				super.onTouchEvent(event);
			else
				return false;
		}
		else if( event.getAction() == MotionEvent.ACTION_UP )
		{
			// passed on first, so the seek bar ends its tracking and pressed state
			super.onTouchEvent(event);
			// released near an end: snap there and fire the event, otherwise back to the middle
			if (this.getProgress() >= 90) {
				// The thresholds assume the default range of 0 to 100. Example: a release at 93
				// calls handleSlide(100), then animates to 100 over 200 ms.
				this.handleSlide(100);
				ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", 100);
				animation.setDuration(200);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.start();
			}
			else if (this.getProgress() <= 10) {
				this.handleSlide(0);
				ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", 0);
				animation.setDuration(200);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.start();
			}
			else
			{
				// A release between 11 and 89, for example 60, glides back to 50 over 500 ms and
				// fires no event.
				ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", 50);
				animation.setDuration(500);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.start();
			}
		}
		else
		{
			super.onTouchEvent(event);
		}
		return true;
	}

	// private event
	private void handleSlide(int progress)
	{
		// A listener must be set before any release near an end, or this call throws a
		// NullPointerException.
		listener.handleSlide( progress );
	}

	// expose listener
	public void setSlideButtonListener(SlideButtonListener listener)
	{
		this.listener = listener;
	}

	// event
	public interface SlideButtonListener
	{
		public void handleSlide(int progress);
	}
}
