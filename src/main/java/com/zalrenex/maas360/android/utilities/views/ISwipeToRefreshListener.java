package com.zalrenex.maas360.android.utilities.views;

import android.view.Window;

/**
 * The listener of a SwipeToRefreshContainer: turns swipe to refresh on or off, runs the sync it
 * asks for and hears when a swipe starts and ends. getWindow matches Activity.getWindow, so an
 * activity can be the listener.
 */
public interface ISwipeToRefreshListener {

	boolean isSwipeToRefreshEnabled();

	/**
	 * @return true while a contextual action bar is shown; no swipe starts then
	 */
	boolean isInCABMode();

	void requestSync();

	void onSwipeToRefreshStarted();

	void onSwipeToRefreshEnded();

	/**
	 * @return the window the refresh hint is laid out against
	 */
	Window getWindow();
}
