/*
 * Orders Station objects by ascending distance in miles; any argument that is not a Station throws
 * ClassCastException.
 */
package org.mitafen.nprStationLocator;

import java.util.Comparator;

class StationComparator implements Comparator {
  public int compare(Object lhso, Object rhso) {
    Station lhs = (Station)lhso;
    Station rhs = (Station)rhso;
	return Float.compare(lhs.distanceInMiles, rhs.distanceInMiles);
  }
}
