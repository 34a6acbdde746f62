/*
 * A list scroll listener that closes the soft keyboard when a touch scroll starts. It holds the
 * activity so that it can find the focused view and the input method service.
 */
package com.drabezo.mobileapp.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Hides the soft keyboard once the user starts to scroll the list by touch, so the list is not
 * left half covered while browsing it.
 */
public class CloseKeyboardOnScrollListener implements AbsListView.OnScrollListener {

	private Activity activity;

	public CloseKeyboardOnScrollListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the start of a finger drag counts; a fling or the idle state leaves the keyboard
		// alone.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// The keyboard belongs to the focused view's window; with no focus there is none.
			View focusedView = activity.getCurrentFocus();
			if (focusedView != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flags 0 hide it with no restriction on how it was shown.
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
