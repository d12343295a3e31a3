/*
 * Keeps a reference to a StationLocator and handles each click by returning at once, doing
 * nothing.
 */
package org.mitafen.nprStationLocator;

import android.view.View;

class StationLocatorClickListener implements View.OnClickListener {
	final StationLocator outer;
	StationLocatorClickListener(StationLocator outer) {
		this.outer = outer;
	}

    public void onClick(View v) {
      return;
	}
}
