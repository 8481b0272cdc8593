/*
 * Shows on a Google map each photo in the device's external image store that has a non-zero
 * location, grouped into clusters drawn with thumbnails. onCreateView inflates the map layout or
 * reuses the copy kept on the activity, forwards lifecycle calls to the MapView and asks for the
 * map asynchronously. When the map is ready and the fragment is still added, startDemo builds the
 * cluster manager and renderer, wires the listeners, loads the located photos, centres the camera
 * on their mean position and clusters them. Tapping a cluster or a single marker passes the ids
 * and file paths of its photos to the activity's showImagesOfMap, while the camera listeners only
 * log. onDestroyView clears the cluster items and detaches the shared layout, and onDestroy drops
 * it from the activity.
 */
package com.cyrinix.photocrackerpro.gallery.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveCanceledListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.cyrinix.photocrackerpro.GalleryAllActivity;
import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryMapData;
import com.cyrinix.photocrackerpro.gallery.utils.MultiDrawable;
import com.cyrinix.photocrackerpro.utills.SMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryMapFrament extends Fragment implements OnCameraIdleListener, OnCameraMoveListener,
        OnCameraMoveStartedListener, OnCameraMoveCanceledListener,
        OnClusterClickListener<GalleryMapData>, OnClusterInfoWindowClickListener<GalleryMapData>,
        OnClusterItemClickListener<GalleryMapData>, OnClusterItemInfoWindowClickListener<GalleryMapData> {

	/**
	 * Host activity, cast in onCreateView; it also keeps the inflated map layout in mGoogleMapView
	 * across fragment views and receives the photos of tapped markers.
	 */
	GalleryAllActivity mParent;
	/**
	 * Set only by the ready callback in setUpMapIfNeeded; while it is still null, every call of
	 * setUpMapIfNeeded or getMap issues another getMapAsync request.
	 */
	private GoogleMap mMap = null;  
	/**
	 * Created in startDemo once the map is ready, so it is null before that; loadData and
	 * PhotoRenderer depend on it already existing.
	 */
	private ClusterManager<GalleryMapData> mClusterManager;
 
	int mSelCount;
	/**
	 * Mean latitude and longitude of the located photos, worked out by loadData and used by
	 * startDemo as the first camera target; both stay 0 when no photo has a location.
	 */
	double mCenterLat;
	double mCenterLon;

    FrameLayout mFrameContainer;
    
    private MapView mapView = null;
    
    View mParentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	SMLog.e("DEBUG", String.format("onCreateView"));
		mParent = (GalleryAllActivity)getActivity();
		// The map view is kept on the activity and reused until this fragment is destroyed
		if(mParent.mGoogleMapView == null) {
			// The view is inflated once per fragment; a later view of the same fragment takes the
			// activity's copy.
			mParentView = inflater.inflate(R.layout.fragment_gallery_map, container, false);
			mParent.mGoogleMapView = mParentView;
		} else {
			mParentView = mParent.mGoogleMapView;
		}
        // The MapView needs every lifecycle call forwarded by hand: onCreate gets the saved state
        // so the map can restore itself, and the request for the GoogleMap follows.
        mapView = (MapView)mParentView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        setUpMapIfNeeded();
		return mParentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {                         
	    super.onSaveInstanceState(outState);
    	SMLog.e("DEBUG", String.format("onSaveInstanceState"));
	    // Stores the map's own state in the fragment's bundle, which later reaches
	    // mapView.onCreate.
	    mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SMLog.e("DEBUG", String.format("onActivityCreated"));
		if (mapView != null) {
			mapView.onCreate(savedInstanceState); 
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
		SMLog.e("DEBUG", String.format("onStart:mapView:%s", mapView));
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
		SMLog.e("DEBUG", String.format("onStop:mapView:%s", mapView));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		SMLog.e("DEBUG", String.format("onResume:mapView:%s", mapView));
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		SMLog.e("DEBUG", String.format("onPause:mapView:%s", mapView));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The destroyed MapView is dropped from the activity so the next fragment instance
		// inflates a new one.
		mapView.onDestroy();
		mParent.mGoogleMapView = null;
		SMLog.e("DEBUG", String.format("onDestroy:mapView:%s", mapView));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
		SMLog.e("DEBUG", String.format("onLowMemory:mapView:%s", mapView));
	}

	/**
	 * Returns null until the map is ready; startDemo and PhotoRenderer only call it from inside
	 * the ready callback, when mMap is already set.
	 */
	protected GoogleMap getMap() {
        setUpMapIfNeeded();
        return mMap;
    }
  
    private void setUpMapIfNeeded() {
        if (mMap != null) {
            return;
        }      
        // The callback runs later, so mMap is still null when this method returns the first time.
        mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
		    	SMLog.e("DEBUG", String.format("onMapReady1:googleMap:%s", googleMap));
		        mMap = googleMap;
		        // a fragment that was left before the map became ready adds nothing
		        if(mMap != null && isAdded()) {
		        	// Because the layout and its map can be reused by a new fragment instance,
		        	// clear removes markers left on the map before the photos are loaded again.
		        	mMap.clear();
		        	startDemo();
		        }
			}
        });
    }
      
	/**
	 * Builds the view's rectangle from its own x and its parent's y, then passes its bitmap with
	 * the id and path stored in its tags; the view must be an ImageView showing a BitmapDrawable
	 * or the casts fail.
	 */
	private void addPhotoToListAnimation(View view) {
		long id = (long)view.getTag(R.string.key_param1);
		String fullpath = (String)view.getTag(R.string.key_param2);
    	Rect startBounds = new Rect(); 
    	startBounds.left = (int)view.getX();
    	startBounds.top = (int)((View)view.getParent()).getY();
    	startBounds.right = startBounds.left + view.getWidth();
    	startBounds.bottom = startBounds.top + view.getHeight();
		ImageView thumb = (ImageView)view;
		mParent.addPhotoToListAnimation(startBounds, ((BitmapDrawable)thumb.getDrawable()).getBitmap(), 
				id, fullpath);
	}
	
	/**
	 * Must run after mClusterManager exists, since each located photo is added to it. Column
	 * indexes are looked up by name, so the projection order does not matter.
	 */
	private void loadData() {
    	SMLog.e("DEBUG", String.format("loadData"));
		String[] projection = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.LONGITUDE
			};
		// Oldest first by DATE_ADDED. A null cursor is not handled; the cursor is closed after the
		// loop.
		Cursor cursor = mParent.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, 
				MediaStore.Images.Media.DATE_ADDED + " ASC");
		
		int id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int data_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		int lat_index = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
		int lon_index = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
		
		int iSize = cursor.getCount();

		cursor.moveToFirst();
    	mCenterLat = 0;
    	mCenterLon = 0;
    	SMLog.e("DEBUG", String.format("loadData.size:lat_index:%d", lat_index));
    	SMLog.e("DEBUG", String.format("loadData.size:lon_index:%d", lon_index));
    	SMLog.e("DEBUG", String.format("loadData.size:%d", iSize));
    	int cnt = 0;
		// Walks exactly getCount rows, moving the cursor by hand after each one.
		for(int i=0; i<iSize; i++) {
			long tid = cursor.getLong(id_index);
			String filepath = cursor.getString(data_index);
			double fLat = cursor.getDouble(lat_index);
			double fLon = cursor.getDouble(lon_index);
			// Images without location have both coordinates at 0
			if( fLat != 0 || fLon != 0) {
				LatLng pos = new LatLng(fLat, fLon);
				GalleryMapData photo = new GalleryMapData(pos, filepath, tid);
		        mClusterManager.addItem(photo);
		    	// The sums are divided by cnt below. Example: photos at (10, 20) and (12, 24) plus
		    	// one at (0, 0) give cnt 2 and a centre of (11, 22); the unlocated photo counts in
		    	// neither.
		    	mCenterLat += pos.latitude;
		    	mCenterLon += pos.longitude;
		    	cnt++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		// With no located photo the centre stays (0, 0) and a toast tells the user; dividing by a
		// cnt of 0 would give NaN.
		if(cnt == 0) {
    		Toast.makeText(mParent, R.string.alert_no_mapphoto, Toast.LENGTH_LONG).show();			
		} else {
	    	mCenterLat /= cnt;
	    	mCenterLon /= cnt;
		}
    	SMLog.e("DEBUG", String.format("loadData cnt:%d mCenterLat:%s mCenterLon:%s", cnt, mCenterLat, mCenterLon));
	}

    private double random(double min, double max) {
        return new Random().nextDouble() * (max - min) + min;
    }
	
	/**
	 * Draws a single photo as its thumbnail and a cluster as a mosaic of up to four thumbnails
	 * with its photo count. Its constructor reads getMap and mClusterManager, so it can only be
	 * built in startDemo after both exist.
	 */
	private class PhotoRenderer extends DefaultClusterRenderer<GalleryMapData> {
        private final IconGenerator mIconGenerator = new IconGenerator(mParent.getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(mParent.getApplicationContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PhotoRenderer() {
            super(mParent.getApplicationContext(), getMap(), mClusterManager);

            // Clusters use an inflated layout whose image view receives the mosaic; single photos
            // use a plain square ImageView of mDimension pixels with padding.
            View clusterView = mParent.getLayoutInflater().inflate(R.layout.map_multi_imageitem, null);
            mClusterIconGenerator.setContentView(clusterView);
            mClusterImageView = (ImageView) clusterView.findViewById(R.id.image);

            mImageView = new ImageView(mParent.getApplicationContext());
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(GalleryMapData photo, MarkerOptions markerOptions) {
            // Draw a single photo thumbnail; the info window shows its file path.
    		Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(mParent.getContentResolver(), 
    				photo.mThumbid, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // The one mImageView is shared by all single markers, so the icon is made right after
            // its bitmap is set, before the next item overwrites it.
            mImageView.setImageBitmap(thumb); 
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon())).title(photo.mFilepath);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<GalleryMapData> cluster, MarkerOptions markerOptions) {
            // Draw the thumbnails of several photos.
            List<Drawable> thumbnails = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            // Every thumbnail and the combined drawable get the same square bounds of mDimension
            // pixels.
            int width = mDimension;
            int height = mDimension;

            for (GalleryMapData p : cluster.getItems()) {
                // Draw 4 at most.
                if (thumbnails.size() == 4) break;
        		Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(mParent.getContentResolver(), 
        				p.mThumbid, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        		Drawable drawable = new BitmapDrawable(getResources(), thumb);
                drawable.setBounds(0, 0, width, height);
                thumbnails.add(drawable);
            }
            MultiDrawable multiDrawable = new MultiDrawable(thumbnails);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The cluster's size is passed to makeIcon as the text drawn with the mosaic, e.g. "7"
            // for seven photos even though at most four thumbnails show.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster whenever it holds more than one photo.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Copies the cluster's photo ids and paths into two arrays that share indexes and hands them
     * to the activity. Returning false leaves the map's default marker click handling in place.
     */
    @Override
    public boolean onClusterClick(Cluster<GalleryMapData> cluster) {
        long[] mapThumbids = new long[cluster.getSize()];
        String[] mapFullpaths = new String[cluster.getSize()];
        Iterator<GalleryMapData> items = cluster.getItems().iterator();
        // The loop is bounded by getSize and takes one item from the iterator per step.
        for(int i=0; i<cluster.getSize(); i++) {
        	GalleryMapData photo = items.next();
        	mapThumbids[i] = photo.mThumbid;
        	mapFullpaths[i] = photo.mFilepath;
        }
    	mParent.showImagesOfMap(mapThumbids, mapFullpaths);
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<GalleryMapData> cluster) {
        // Does nothing.
    }

    /**
     * Same hand-off as a cluster click, with one-element arrays.
     */
    @Override
    public boolean onClusterItemClick(GalleryMapData item) {
        long[] mapThumbids = new long[1];
        String[] mapFullpaths = new String[1];
    	mapThumbids[0] = item.mThumbid;
    	mapFullpaths[0] = item.mFilepath;
    	mParent.showImagesOfMap(mapThumbids, mapFullpaths);
    	
    	
    	return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(GalleryMapData item) {
        // Does nothing.
    }
    
	/**
	 * Runs from the map-ready callback only. Order matters: the cluster manager must exist before
	 * PhotoRenderer is built, loadData must add the items and compute their mean before the camera
	 * moves there, and cluster is called last to group them.
	 */
	protected void startDemo() {
    	SMLog.e("DEBUG", String.format("startDemo"));
        mClusterManager = new ClusterManager<GalleryMapData>(mParent, getMap());
        mClusterManager.setRenderer(new PhotoRenderer());
        // The cluster manager receives camera, marker and info window events so it can regroup on
        // zoom and pass clicks to the cluster listeners set below.
        getMap().setOnCameraChangeListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);
        getMap().setOnInfoWindowClickListener(mClusterManager);
        getMap().setOnCameraIdleListener(this);
        getMap().setOnCameraMoveListener(this);
        getMap().setOnCameraMoveStartedListener(this);
        getMap().setOnCameraMoveCanceledListener(this);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        loadData();
    	SMLog.e("DEBUG", String.format("startDemo mCenterLat:%s mCenterLon:%s", mCenterLat, mCenterLon));
        // The zoom of 9.5 is fixed; the target is the mean position, or (0, 0) when nothing was
        // found.
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCenterLat, mCenterLon), 9.5f));
        mClusterManager.cluster();
	}

	@Override
	public void onCameraIdle() {
		SMLog.e("DEBUG", String.format("onCameraIdle mCenterLat:%s mCenterLon:%s", mCenterLat, mCenterLon));
	}

	@Override
	public void onCameraMoveCanceled() {
		SMLog.e("DEBUG", String.format("onCameraMoveCanceled mCenterLat:%s mCenterLon:%s", mCenterLat, mCenterLon));
	}

	@Override
	public void onCameraMove() {
		SMLog.e("DEBUG", String.format("onCameraMove mCenterLat:%s mCenterLon:%s", mCenterLat, mCenterLon));
	}

	@Override
	public void onCameraMoveStarted(int i) {
		SMLog.e("DEBUG", String.format("onCameraMoveStarted i:%d mCenterLat:%s mCenterLon:%s", i, mCenterLat, mCenterLon));
	}
	
	@Override
	public void onDestroyView(){
		// Items are cleared so a later view, reusing the same map view, does not add
		// duplicates. If the map never became ready, mClusterManager is still null and there is
		// nothing to clear.
		if (mClusterManager != null) {
			mClusterManager.clearItems();
		}
		super.onDestroyView();
	    // A view can have only one parent, so the shared layout is detached here to let the next
	    // onCreateView attach it to a new container.
	    ViewGroup parent = (ViewGroup) mParentView.getParent();
	    if(parent != null) {
	        parent.removeView(mParentView);
	    }
	}
}
