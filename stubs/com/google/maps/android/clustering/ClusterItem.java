/*
 * Stand-in for android-maps-utils' ClusterItem (the served library is built against the real GoogleMap):
 * something with a place on the map that a ClusterManager groups.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
