/*
 * Stand-in for android-maps-utils' ClusterManager (the served library is built against the real
 * GoogleMap): groups its items by nearness on screen at the map's zoom, has the renderer put a marker
 * on the map for each group or lone item, groups again when the zoom changes, and hands marker taps to
 * the cluster and item listeners.
 */
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
	/** Items whose places lie closer than this on screen, in dp, share a cluster. */
	private static final int CLUSTER_DISTANCE_DP = 100;

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	private final GoogleMap mMap;
	private final float mDensity;
	private final List<T> mItems = new ArrayList<T>();
	private DefaultClusterRenderer<T> mRenderer;
	/** The zoom of the last grouping; NaN until cluster() has run. */
	private float mClusteredZoom = Float.NaN;

	private OnClusterClickListener<T> mClusterClickListener;
	private OnClusterInfoWindowClickListener<T> mClusterInfoWindowClickListener;
	private OnClusterItemClickListener<T> mClusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> mClusterItemInfoWindowClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		mMap = map;
		mDensity = context.getResources().getDisplayMetrics().density;
		mRenderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		mRenderer.render(new ArrayList<Cluster<T>>());
		// Does not group again, so the new renderer shows nothing until the next cluster(), while
		// the real setRenderer clusters at once.
		mRenderer = renderer;
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	/** The markers stay until the next cluster() or the map's clear(). */
	public void clearItems() {
		mItems.clear();
	}

	/**
	 * Groups the items at the current zoom and renders the groups. Each item not yet taken starts a
	 * cluster and takes every free item within CLUSTER_DISTANCE_DP of it, in the order added.
	 */
	public void cluster() {
		mClusteredZoom = mMap.getCameraPosition().zoom;
		Projection projection = mMap.getProjection();
		float distance = CLUSTER_DISTANCE_DP * mDensity;
		int count = mItems.size();
		Point[] points = new Point[count];
		for (int i = 0; i < count; i++) {
			points[i] = projection.toScreenLocation(mItems.get(i).getPosition());
		}
		boolean[] taken = new boolean[count];
		List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
		for (int i = 0; i < count; i++) {
			if (taken[i]) {
				continue;
			}
			List<T> members = new ArrayList<T>();
			for (int j = i; j < count; j++) {
				if (!taken[j] && Math.hypot(points[j].x - points[i].x, points[j].y - points[i].y) < distance) {
					taken[j] = true;
					members.add(mItems.get(j));
				}
			}
			clusters.add(new ItemCluster<T>(members));
		}
		mRenderer.render(clusters);
	}

	/** Groups again when the zoom has changed since the last cluster(). */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (!Float.isNaN(mClusteredZoom) && position.zoom != mClusteredZoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = mRenderer.getCluster(marker);
		if (cluster != null) {
			return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
		}
		T item = mRenderer.getClusterItem(marker);
		if (item != null) {
			return mClusterItemClickListener != null && mClusterItemClickListener.onClusterItemClick(item);
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Cluster<T> cluster = mRenderer.getCluster(marker);
		if (cluster != null) {
			if (mClusterInfoWindowClickListener != null) {
				mClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
			}
			return;
		}
		T item = mRenderer.getClusterItem(marker);
		if (item != null && mClusterItemInfoWindowClickListener != null) {
			mClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
		}
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mClusterClickListener = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
		mClusterInfoWindowClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		mClusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		mClusterItemInfoWindowClickListener = listener;
	}

	private static class ItemCluster<T extends ClusterItem> implements Cluster<T> {
		private final List<T> mMembers;
		private final LatLng mPosition;

		ItemCluster(List<T> members) {
			mMembers = members;
			double latitude = 0;
			double longitude = 0;
			for (T member : members) {
				latitude += member.getPosition().latitude;
				longitude += member.getPosition().longitude;
			}
			// Mean of the members' degrees, so (10,20) and (12,24) give (11,22); the real
			// distance-based grouping puts a cluster at the place of the item that started it.
			mPosition = new LatLng(latitude / members.size(), longitude / members.size());
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public Collection<T> getItems() {
			return mMembers;
		}

		@Override
		public int getSize() {
			return mMembers.size();
		}
	}
}
