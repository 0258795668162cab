package org.welsalor.fmbase;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import org.welsalor.fmbase.util.Log;

/**
 * The places browsed, newest first: the head is the current location, and rolling back drops it
 * to return to the one before. The listener is told of changes at once, or only on update() when
 * updating at once is off.
 */
public class LocationHistory {
	private static final String TAG = "LocationHistory";
	private static final String KEY_HISTORY = "_location_history_";

	private LinkedList<Location> mHistory = new LinkedList<Location>();
	private OnHistoryUpdatedListener mListener;
	private boolean mUpdateAtOnce = true;

	public interface OnHistoryUpdatedListener {
		void onHistoryUpdated(LocationHistory lh);
	}

	public void setOnHistoryUpdatedListener(OnHistoryUpdatedListener listener) {
		mListener = listener;
	}

	public void setUpdateAtOnce(boolean updateAtOnce) {
		mUpdateAtOnce = updateAtOnce;
	}

	/**
	 * Makes the location current.
	 */
	public void pushLoc(Location loc) {
		mHistory.addFirst(loc);
		onChanged();
	}

	/**
	 * Records the location as the oldest one, behind everything already browsed.
	 */
	public void pushLocLast(Location loc) {
		mHistory.addLast(loc);
		onChanged();
	}

	public void rollBack() {
		if (!mHistory.isEmpty()) {
			mHistory.removeFirst();
			onChanged();
		}
	}

	public Location getCurLoc() {
		return mHistory.peekFirst();
	}

	/**
	 * Walks from the current location back to the oldest.
	 */
	public ListIterator<Location> getIterator() {
		return mHistory.listIterator();
	}

	public void clearAll() {
		mHistory.clear();
		onChanged();
	}

	public void update() {
		if (mListener != null) {
			mListener.onHistoryUpdated(this);
		}
	}

	public void display() {
		for (Location loc : mHistory) {
			Log.d(TAG, loc.getType() + " " + loc.getData() + " " + loc.getExtra());
		}
	}

	public void putHistoryToBundle(Bundle bundle) {
		bundle.putSerializable(KEY_HISTORY, new ArrayList<Location>(mHistory));
	}

	@SuppressWarnings("unchecked")
	public void getHistoryFromBundle(Bundle bundle) {
		ArrayList<Location> history = bundle == null ? null
				: (ArrayList<Location>) bundle.getSerializable(KEY_HISTORY);
		if (history != null) {
			mHistory = new LinkedList<Location>(history);
			onChanged();
		}
	}

	/**
	 * Takes over a history a child screen handed back; an intent without one changes nothing.
	 */
	public void getHistoryFromIntent(Intent intent) {
		if (intent != null) {
			getHistoryFromBundle(intent.getExtras());
		}
	}

	private void onChanged() {
		if (mUpdateAtOnce) {
			update();
		}
	}
}
