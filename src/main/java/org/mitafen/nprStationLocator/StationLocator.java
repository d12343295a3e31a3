/*
 * Finds listed stations within about 100 miles of the device. On creation it loads a tab-separated
 * raw resource into a map from coordinate points to station names. A button click then toggles a
 * search that registers this activity for location updates from GPS, or from the network provider
 * when GPS is off. The first fix ends the search and fills a table with nearby stations sorted by
 * distance. Provider callbacks either fall back to the network provider or stop with a status
 * message, and onClick and stopSearching keep mIsSearching, the button label and the throbber in
 * step.
 */
package org.mitafen.nprStationLocator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class StationLocator extends Activity implements OnClickListener, LocationListener {

  private static final String LOG_TAG = "StationLocator";

  private Button mButton;
  private boolean mIsSearching;
  /**
   * Keyed by the first two fields of each resource line; a repeated coordinate pair keeps only the
   * last name read.
   */
  private HashMap<PointF, String> mStationMap;
  private LocationManager mLocationManager;


  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

	mIsSearching = false;
	mButton = (Button)findViewById(R.id.find_station_button);
	mButton.setOnClickListener(this);
	mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	// Loading here means the map is filled before any click can start a search.
	loadStations();
  }

  /** Stops a search still running, so no update reaches the dead activity. */
  @Override
  protected void onDestroy() {
    mLocationManager.removeUpdates(this);
    super.onDestroy();
  }

  protected String loadStations() {
    mStationMap = new HashMap<PointF, String>(900);

    InputStream inStream = getResources().openRawResource(R.raw.stations);
    String currLine;
    String[] tokens;
    BufferedReader reader;
    try {
      reader = new BufferedReader(new InputStreamReader(inStream));
      // Each line needs at least three tab-separated fields with the first two parsable as floats,
      // or the parse throws an unchecked exception that the IOException handler does not catch.
      while((currLine = reader.readLine()) != null) {
        tokens = currLine.split("\t");
        mStationMap.put(new PointF(Float.parseFloat(tokens[0]), Float.parseFloat(tokens[1])), tokens[2]);
      }
    } catch(IOException e) {
      Log.d(LOG_TAG, "failed to load stations: " + e.toString());
    } finally {
      // Closing in finally releases the resource even when reading fails; a failure to close is
      // ignored.
      try { inStream.close(); } catch(IOException e) { }
    }
    return "";
  }

  protected String getBestProvider() {
    // GPS is preferred; the network provider is used only when GPS is disabled, and null means
    // neither is enabled.
    if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      return LocationManager.GPS_PROVIDER;
    } else if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      return LocationManager.NETWORK_PROVIDER;
    } else { 
      return null;
    }
  }

  protected void setStatusText(int id) {
    TextView stat = (TextView)findViewById(R.id.status_text);
	stat.setText(getResources().getText(id));
  }

  protected void setStatusText(String s) {
    TextView stat = (TextView)findViewById(R.id.status_text);
	stat.setText(s);
  }

  protected void stopSearching() {
	// Undoes everything onClick set up, so the next click starts a fresh search; removing updates
	// also stops further fixes from arriving.
	mButton.setText(R.string.find_station_button_text);
	mLocationManager.removeUpdates(this);
	mIsSearching = false;
	findViewById(R.id.throbber).setVisibility(View.INVISIBLE);
  }

  protected void displayResults(Location location) {
    // produce a sorted vector of stations and distances
    Iterator<PointF> iter = mStationMap.keySet().iterator();
    PointF testLocation;
    float[] results = new float[1];
    Vector<Station> closeStations = new Vector<Station>();
    while(iter.hasNext()) {
      testLocation = iter.next();
      // the map keys hold longitude as x and latitude as y
      Location.distanceBetween(testLocation.y, testLocation.x, location.getLatitude(), location.getLongitude(), results);
      // 160000 meters is 100 miles under Station's 1600-meter conversion, so 80000 m is kept and
      // shown as 50mi while 170000 m is dropped.
      if(results[0] < 160000) {
        closeStations.add(new Station(results[0], mStationMap.get(testLocation)));
      }
    }
    // Sorts ascending by distanceInMiles through Station.compareTo.
    Collections.sort(closeStations);

	// now populate the table of results
	TableLayout tl = (TableLayout)findViewById(R.id.results_table);
	// Cleared first so a second search replaces the old rows instead of appending to them.
	tl.removeAllViews();
	for(int i = 0; i < closeStations.size(); i++) {
	  Station s = closeStations.get(i);

	  // give alternating rows different colors
	  int rowColor;
	  if(i % 2 == 0) {
  		rowColor = Color.DKGRAY;
	  } else {
		rowColor = Color.BLACK;
	  }

	  TableRow nextRow = new TableRow(this);

      nextRow.addView(createResultTextView(s.stationName, rowColor));
	  // The %.0f format rounds to whole miles, so 12.6 becomes 13mi.
	  TextView distTextView = createResultTextView(String.format("%.0fmi", s.distanceInMiles), rowColor);
	  distTextView.setGravity(Gravity.RIGHT);
      nextRow.addView(distTextView);

      tl.addView(nextRow);
    }
  }

  protected TextView createResultTextView(String text, int rowColor) {
    TextView ctv = new TextView(this);
    ctv.setText(text);
  	ctv.setTextSize(16);
  	ctv.setPadding(1, 4, 1, 4);
  	ctv.setBackgroundColor(rowColor);
  	return ctv;
  }

  public void onClick(View v) {
    // Clear out any previous status
    setStatusText("");

	if(mIsSearching) {
	  stopSearching();
	} else {
	  mButton.setText(R.string.stop_button_text);
	  findViewById(R.id.throbber).setVisibility(View.VISIBLE);
	  mIsSearching = true;

	  // Dropping any earlier registration keeps at most one provider feeding this listener.
	  mLocationManager.removeUpdates(this);

	  String providerName = getBestProvider();
	  if(providerName == null) {
		stopSearching();
	    setStatusText(R.string.fail_no_location_services_status_text);
	  } else {
	    Log.d(LOG_TAG, "Trying provider: " + providerName);
        // Asks for updates at most every 1000 ms with no minimum movement; the fix arrives through
        // onLocationChanged.
        mLocationManager.requestLocationUpdates(providerName, 1000, 0, this);
      }
    }
  }

  public void onLocationChanged(Location location) {
    Log.d(LOG_TAG, "Location Changed: " + location.toString());
    // Stopping first makes each search one-shot: the first fix draws the table and later fixes
    // cannot redraw it.
    stopSearching();
	displayResults(location);
  }

  public void onProviderDisabled(String provider) {
    Log.d(LOG_TAG, "Provider disabled: " + provider);
    // A disabled provider ends the search outright, with no attempt to fall back to another one.
    stopSearching();
    setStatusText(R.string.fail_no_location_services_status_text);
  }

  public void onProviderEnabled(String provider) {
    Log.d(LOG_TAG, "Provider enabled: " + provider);
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {
    Log.d(LOG_TAG, String.format("Status changed: %s, %d", provider, status));
	if(status == LocationProvider.OUT_OF_SERVICE) {
 	  Log.d(LOG_TAG, "Out of service");
	  // remove whichever provider is out of service and try using
	  // the cell provider instead or barring all, give up.
	  mLocationManager.removeUpdates(this);
	  // Only a GPS outage falls back to the network provider, and mIsSearching stays true while it
	  // does; a network outage, or a GPS outage with the network disabled, ends the search.
	  if(LocationManager.GPS_PROVIDER.equals(provider) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { 
        Log.d(LOG_TAG, "Trying cell");
	    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
      } else {
	    stopSearching();
        setStatusText(R.string.fail_location_status_text);
      }
    }
  }
}
