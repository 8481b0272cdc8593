/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer (the served library is built against the real
 * GoogleMap): puts one marker on the map for each cluster, or one for each of its items when the cluster
 * should not be drawn as one, letting subclasses dress the markers first through the hooks.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final GoogleMap mMap;
	private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<Marker, Cluster<T>>();
	private final Map<Marker, T> mItemMarkers = new HashMap<Marker, T>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		mMap = map;
	}

	/** Called before the marker of a lone item is added; the options already hold its position. */
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	/** Called before the marker of a cluster is added; the options already hold its position. */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
	}

	/**
	 * Any group of two or more becomes one marker here; the real renderer draws a cluster only
	 * when it holds more than four items.
	 */
	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 1;
	}

	/** Replaces the markers of the last rendering with markers for these clusters. */
	public void render(Collection<Cluster<T>> clusters) {
		// Every old marker is dropped and new ones are made on the caller's thread with no
		// animation, unlike the real renderer, which reuses and animates markers.
		for (Marker marker : mClusterMarkers.keySet()) {
			marker.remove();
		}
		for (Marker marker : mItemMarkers.keySet()) {
			marker.remove();
		}
		mClusterMarkers.clear();
		mItemMarkers.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, options);
				mClusterMarkers.put(mMap.addMarker(options), cluster);
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions options = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, options);
					mItemMarkers.put(mMap.addMarker(options), item);
				}
			}
		}
	}

	/** The cluster drawn as this marker, or null. */
	public Cluster<T> getCluster(Marker marker) {
		return mClusterMarkers.get(marker);
	}

	/** The lone item drawn as this marker, or null. */
	public T getClusterItem(Marker marker) {
		return mItemMarkers.get(marker);
	}
}
