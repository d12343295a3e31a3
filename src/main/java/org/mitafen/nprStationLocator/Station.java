/*
 * Holds one station's name and its distance in miles, ordered by that distance so lists of
 * stations can be sorted.
 */
package org.mitafen.nprStationLocator;

class Station implements Comparable<Station> {
  public float distanceInMiles;
  public String stationName;

  public Station(float distanceInMeters, String stationName) {
    // approximate conversion from meters to miles
    this.distanceInMiles = distanceInMeters / 1600.0f;

    this.stationName = stationName;
  }

  public int compareTo(Station other) {
    // Float.compare puts nearer stations first when a list is sorted.
    return Float.compare(this.distanceInMiles, other.distanceInMiles);
  }
}
