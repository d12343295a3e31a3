/*
 * Drives the StationLocator activity under Robolectric by switching shadow location providers on
 * and off, clicking the find button and injecting fixes. It then checks the button label, the
 * throbber's visibility, the status text, the results table and how many update listeners each
 * provider holds. All helpers share one controller, activity and shadow location manager, built
 * fresh for each test instance. Tests enable providers before clicking, because the expected
 * provider choice depends on which providers are enabled at click time.
 */
package org.mitafen.nprStationLocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class StationLocatorTest {
  /**
   * setup() takes the activity through create, start and resume. JUnit makes a new instance for
   * each test, so no activity or provider state carries between tests.
   */
  private final ActivityController<StationLocator> controller =
      Robolectric.buildActivity(StationLocator.class).setup();
  private final StationLocator activity = controller.get();
  /**
   * Shadow of the activity's own LocationManager, which lets tests change provider state, simulate
   * fixes and count registered listeners.
   */
  private final ShadowLocationManager locations =
      shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE));

  private void enable(boolean gps, boolean network) {
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
  }

  private void click() {
    activity.findViewById(R.id.find_station_button).performClick();
  }

  private void fix(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Idling the main looper runs the delivered location callback before the caller asserts.
    locations.simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int id) {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }

  private int listeners(String provider) {
    // A count of 0 after a search ends shows that the activity unregistered from that provider.
    return locations.getLocationUpdateListeners(provider).size();
  }

  private void assertSearching(boolean searching) {
    assertEquals(searching ? "Stop" : "Find stations", text(R.id.find_station_button));
    assertEquals(searching ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.throbber).getVisibility());
  }

  /**
   * Cells alternate station name and distance, two per row, so five rows take ten strings and no
   * arguments asserts an empty table. Backgrounds alternate by row index: row 0 is DKGRAY, row 1
   * is BLACK, and so on.
   */
  private void assertRows(String... cells) {
    TableLayout table = (TableLayout)activity.findViewById(R.id.results_table);
    assertEquals(cells.length / 2, table.getChildCount());
    for(int i = 0; i < table.getChildCount(); i++) {
      TableRow row = (TableRow)table.getChildAt(i);
      for(int j = 0; j < 2; j++) {
        TextView cell = (TextView)row.getChildAt(j);
        assertEquals(cells[2 * i + j], cell.getText().toString());
        assertEquals(i % 2 == 0 ? Color.DKGRAY : Color.BLACK, ((ColorDrawable)cell.getBackground()).getColor());
      }
    }
  }

  @Test
  public void startsWithButtonAndNoSearch() {
    assertSearching(false);
    assertEquals("", text(R.id.status_text));
  }

  @Test
  public void firstFixListsStationsWithin100MilesNearestFirst() {
    enable(true, true);
    click();
    assertSearching(true);
    // With both providers enabled, only GPS gets a listener.
    assertEquals(1, listeners(LocationManager.GPS_PROVIDER));
    assertEquals(0, listeners(LocationManager.NETWORK_PROVIDER));

    fix(40.7128, -74.0060); // New York
    // The first fix ends the search by itself and removes the GPS listener.
    assertSearching(false);
    assertEquals(0, listeners(LocationManager.GPS_PROVIDER));
    // Expected order is nearest first, with distances in whole miles and only stations within 100
    // miles.
    assertRows("WNYC 93.9", "0mi", "WBGO 88.3", "9mi", "WSHU 91.1", "49mi", "WDIY 88.1", "72mi",
        "WHYY 90.9", "81mi");

    // A second search replaces the table rather than appending to it, leaving one row.
    click();
    fix(37.7749, -122.4194); // San Francisco
    assertRows("KQED 88.5", "0mi");
  }

  @Test
  public void secondClickOrClosingCancelsTheSearch() {
    enable(true, false);
    click();
    click();
    assertSearching(false);
    assertEquals(0, listeners(LocationManager.GPS_PROVIDER));
    // After cancelling, a fix must add no rows because no listener is left.
    fix(40.7128, -74.0060);
    assertRows();

    click();
    // Closing the activity mid-search must also unregister the listener.
    controller.pause().stop().destroy();
    assertEquals(0, listeners(LocationManager.GPS_PROVIDER));
  }

  @Test
  public void networkIsUsedWithoutGpsAndNeitherEndsTheSearch() {
    enable(false, true);
    click();
    assertSearching(true);
    assertEquals(0, listeners(LocationManager.GPS_PROVIDER));
    assertEquals(1, listeners(LocationManager.NETWORK_PROVIDER));

    // Stops the network search, then disables both providers so the next click has nothing to use.
    click();
    enable(false, false);
    click();
    assertSearching(false);
    assertEquals("No location service is enabled.", text(R.id.status_text));
  }

  @Test
  public void providerDisabledEndsTheSearch() {
    enable(true, false);
    click();
    enable(false, false);
    // Idles the looper so the provider-disabled callback reaches the activity.
    shadowOf(Looper.getMainLooper()).idle();
    assertSearching(false);
    assertEquals("No location service is enabled.", text(R.id.status_text));
  }

  @Test
  public void gpsOutOfServiceFallsBackToNetworkElseFails() {
    enable(true, true);
    click();
    // Called directly: OUT_OF_SERVICE on GPS moves the listener to network and keeps the search
    // running.
    activity.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
    assertSearching(true);
    assertEquals(0, listeners(LocationManager.GPS_PROVIDER));
    assertEquals(1, listeners(LocationManager.NETWORK_PROVIDER));

    // Once network is also out of service, the search fails with a message distinct from the
    // no-provider case.
    activity.onStatusChanged(LocationManager.NETWORK_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
    assertSearching(false);
    assertEquals(0, listeners(LocationManager.NETWORK_PROVIDER));
    assertEquals("Your location could not be found.", text(R.id.status_text));
  }
}
