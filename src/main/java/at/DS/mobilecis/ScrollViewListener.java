/*
 * Callback that reports a scroll of an ObservableScrollView with its new and previous x and y
 * offsets.
 */
package at.DS.mobilecis;

public interface ScrollViewListener {
	public void onScrollChanged(ObservableScrollView scrollView,
			int x, int y, int oldx, int oldy);
}
