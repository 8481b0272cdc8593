/*
 * Pairs one image's id and file path with a map position, so clustering code can group it as a
 * ClusterItem; getPosition returns the LatLng given at construction.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class GalleryMapData implements ClusterItem {
	private LatLng mPosition;
	
	public long mThumbid;
	public String mFilepath;
	
	public GalleryMapData(LatLng pos, String path, long id) {
		mFilepath = path;
		mThumbid = id;
		mPosition = pos;
	}
	
	@Override
	public LatLng getPosition() {
		return mPosition;
	}

}
