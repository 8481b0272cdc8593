/*
 * Stand-in for android-maps-utils' Cluster (the served library is built against the real GoogleMap):
 * items lying near each other at the map's zoom, drawn as one marker at their mean position.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
	LatLng getPosition();

	Collection<T> getItems();

	int getSize();
}
