/*
 * Hosts an image picker that shows one gallery fragment at a time in frameContainer and returns
 * picked files to the caller. mScreenNo records which screen is showing, so back steps out of an
 * image list to its parent list. In single-pick mode (extra "isone") the first picked file either
 * opens an edit, card or portfolio screen chosen by extra "nextmethod", or is returned as a
 * FileProvider URI in extra "path". Otherwise a horizontal strip of mSelCount slots, shaped from
 * WorkSpace's grid, fills one slot at a time with an animated thumbnail, and confirm returns every
 * slot as extra "paths".
 */
package com.cyrinix.photocrackerpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrinix.photocrackerpro.animation.util.ViewScaleTranslateAnimation;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryAllFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryDaysFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryFolderFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryFolderImageFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryMapFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryMapImageFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryMonthImageFrament;
import com.cyrinix.photocrackerpro.gallery.ui.GalleryMonthsFrament;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryFolderData;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryListSelectAdapter;
import com.cyrinix.photocrackerpro.gallery.utils.GallerySelectData;
import com.cyrinix.photocrackerpro.gallery.utils.MyImageLoader;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for back, confirm, the five tabs and folder thumbnails;
 * the screen-switching methods, addPhotoToListAnimation and several selection fields are public,
 * so code outside this class can use them.
 */
@TargetApi(13)
public class GalleryAllActivity extends FragmentActivity implements View.OnClickListener{
	AdView adView;
	InterstitialAd interstitial;
	Context mContext;

	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;
	/**
	 * Holds the folder id last passed to showImagesOfFolder; it is empty until then.
	 */
	public String mSelFolder = "";
	/**
	 * Set from extra "isone"; when true the first picked photo ends this activity instead of
	 * filling a slot.
	 */
	boolean mOneSelect = false;
	/**
	 * Fragment last placed in frameContainer, or null before the first show method runs.
	 */
	Fragment mCurrentView = null;
	public View mGoogleMapView = null;
	
	/**
	 * Set only by loadBannerAd: 0 for an AdView banner, 1 for an image banner, and -1 when no
	 * banner was built.
	 */
	int mAdType = -1;
	
	// 1,21,41에서 이미지 보여주는 화면이 나온다.
	int mScreenNo = 0;  // 0-폴더, 1-폴더에서 이미지, 10-모든 이미지, 20-달에서 탭, 21-달에서 이미지, 30-날에서 탭, 40-지도, 41-지도에서 이미지
	/**
	 * Date parts last passed to showImagesOfMonth; all three stay 0 until it is called.
	 */
	public int mSelYear = 0, mSelMonth = 0, mSelDay = 0;
	
	/**
	 * These three sizes are filled in by getDisplaySize from the screen width in pixels.
	 */
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;    
	int CELL_SIZE = 0;
	
	/**
	 * The defaults of 11 are replaced in getDisplaySize, which onCreate calls before setSelectData
	 * reads them.
	 */
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;
	
	HorizontalListView mListView;
	GalleryListSelectAdapter mSelAdapter;
	/**
	 * One entry per slot, in slot order, filled by loadData; indexes run from 0 to mSelCount-1.
	 */
	List<GallerySelectData> mSelListData = new ArrayList<GallerySelectData>();
	/**
	 * Number of slots, from extra "count"; loops over mSelListData use it as their bound.
	 */
	int mSelCount;
	/**
	 * Slot that receives the next picked photo; starts at extra "current" and wraps to 0 after the
	 * last slot.
	 */
	public int mSelPosition=0;
	LinearLayout mLayoutTabBanner;
	RelativeLayout mLayoutTitleBanner;
	//////다음 메쏘드////////
    int mNextMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);
		
		mContext = this;
		SMLog.e("DEBUG", String.format("GalleryAllActivity"));
		
		// Runs before setSelectData, which needs CELL_SIZE and the slot sizes it computes.
		getDisplaySize();
		
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgConfirm).setOnClickListener(this);
		TextView txtTitle = (TextView)findViewById(R.id.txtMainTitle);
		// When the language code is "ru", the title keeps the default typeface instead of the
		// asset font.
		if(!CommonUtils.getLanguagCode(this).equals("ru")){
			txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "title_font.ttf"));
		}
		mListView = (HorizontalListView)findViewById(R.id.listSelectImages);
		mLayoutBack = (RelativeLayout)findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout)findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout)findViewById(R.id.layoutTabBanner);
		mLayoutTitleBanner = (RelativeLayout)findViewById(R.id.layoutTop);
		
		mOneSelect = getIntent().getBooleanExtra("isone", false);
        mNextMethod = getIntent().getIntExtra("nextmethod", 0);
        
		mSelCount = getIntent().getIntExtra("count", 0);
		mSelPosition = getIntent().getIntExtra("current", 0);
		// Single pick hides the slot strip and sizes layout_bottom to one standard banner height
		// so an ad can sit there.
		if(mOneSelect){
			findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
			
			int adHeight = AdSize.BANNER.getHeightInPixels(this);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)findViewById(R.id.layout_bottom).getLayoutParams();
			param.height = adHeight;
			findViewById(R.id.layout_bottom).setLayoutParams(param);
			loadBannerAd();
			
		}else{
			// Multi pick builds the slot strip; layout_bottom is collapsed to zero height, so no
			// ad space is left.
			setSelectData();
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)findViewById(R.id.layout_bottom).getLayoutParams();
			param.height = 0;
			findViewById(R.id.layout_bottom).setLayoutParams(param);
		}
		
		setTabButtons();
		// The picker always opens on the folder list.
		showFolders();
	}
	/**
	 * Chooses a banner from the "PhotoCrackerPro" preferences: nothing for pro users, an AdView
	 * for type 0, a remote image for type 1, and a collapsed bar for any other type.
	 */
	private void loadBannerAd(){
		SharedPreferences pref = getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
    	boolean isPro = pref.getBoolean("is_pro", false);
    	// Pro users get no banner; the bar is hidden and mAdType stays -1.
    	if(isPro){
    		LinearLayout layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
    		layoutBottom.setVisibility(View.GONE);
    		return;
    	}
    	
    	SharedPreferences settings = getSharedPreferences("PhotoCrackerPro", Context.MODE_PRIVATE);
    	int banneradtype = settings.getInt("banneradtype", 0);
    	// Type 0 needs a non-empty "banneradid" unit id; an empty id leaves the bar empty and
    	// mAdType at -1.
    	if(banneradtype == 0){
    		String banneradid = settings.getString("banneradid", "");
    		if(banneradid.equals("")){
    			mAdType = -1;
    		}else{
    			mAdType = 0;
    			adView = new AdView(this);
    			adView.setAdUnitId(banneradid);
    			adView.setAdSize(AdSize.BANNER);
    			LinearLayout layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
    			layoutBottom.addView(adView);
    			AdRequest adRequest = new AdRequest.Builder()
    					.build();
    			adView.loadAd(adRequest);
    		}

    	}else if(banneradtype == 1){
    		// Type 1 needs both a click URL and an image URL; if either is empty nothing is shown.
    		final String adUrl = settings.getString("banneradurl", "");
    		String bannerUrl = settings.getString("banneradbanner", "");
    		if(adUrl.equals("") || bannerUrl.equals("")){
    			mAdType = -1;
    		}else{
    			mAdType = 1;
    			final ImageView imgAd = new ImageView(this);
    			LinearLayout layoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
    			layoutBottom.addView(imgAd, new LinearLayout.LayoutParams(
    					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			// The banner image is cached in memory and on disc, so a reopened picker can show
    			// it without fetching it again.
    			ImageLoader.getInstance().displayImage(bannerUrl,
					imgAd,
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View arg1) {
							
						}
						@Override
						public void onLoadingFailed(String imageUri, View arg1, FailReason arg2) {
						}
						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
							// The tap handler is attached only after a bitmap has loaded, so a
							// banner that failed to load does nothing when tapped.
							if(loadedImage != null){
								ImageView imgView = (ImageView)arg1;
								imgView.setImageBitmap(loadedImage);
								FadeInBitmapDisplayer.animate(imgView, 500);
								imgView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// Any exception from parsing the URL or starting the
										// viewer is caught and ignored.
										try {
											String adURL = adUrl;
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(adURL));
											startActivity(intent);
										} catch (Exception e) {
										
										}
									}
								});
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View arg1) {
						}
					});   	
    		}

    	}else{
    		// An unknown banner type collapses layout_bottom to zero height.
    		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)findViewById(R.id.layout_bottom).getLayoutParams();
			param.height = 0;
			findViewById(R.id.layout_bottom).setLayoutParams(param);
    	}
	}
	private void setTabButtons(){
		findViewById(R.id.tabFolder).setOnClickListener(this);
		findViewById(R.id.tabAll).setOnClickListener(this);
		findViewById(R.id.tabMonth).setOnClickListener(this);
		findViewById(R.id.tabDay).setOnClickListener(this);
		findViewById(R.id.tabMap).setOnClickListener(this);
	}
	/**
	 * Index 0 is folders, 1 all, 2 month, 3 day and 4 map; only the matching tab is marked
	 * selected, and an index outside 0..4 clears all five.
	 */
	private void setTab(int index){
		int[] arr = {R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay, R.id.tabMap};
		for(int i =0;i<arr.length;i++){
			if(i == index){
				findViewById(arr[i]).setSelected(true);
			}else{
				findViewById(arr[i]).setSelected(false);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The image lists (folder, month, map) return to their parent list; any other screen
		// closes the activity.
		if(mScreenNo == 1){
			showFolders();
		}else if(mScreenNo == 21){
			showMonths();
		}else if(mScreenNo == 41){
			showMap();
		}else if(mOneSelect){
            // A single pick that would have been forwarded to another screen reopens MainActivity
            // with "isfirst" false before finishing.
            if(mNextMethod ==1 ||mNextMethod == 2||mNextMethod ==3){
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isfirst", false);
                startActivity(intent);
                finish();
            }else{finish();}
		}else{
			finish();
		}
	}
	
	/**
	 * Every show method follows the same steps: show the tab bar, hide the title bar, put a new
	 * fragment into frameContainer, then record it in mCurrentView and set mScreenNo.
	 */
	public void showAllImages(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(1);
		GalleryAllFrament frag = new GalleryAllFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		// Runs the committed replace right away, so the new fragment is attached before this
		// method returns.
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 10;
	}
	
	/**
	 * Used by onCreate, by the folder tab and by back from a folder's image list.
	 */
	public void showFolders(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderFrament frag = new GalleryFolderFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 0;
	}
	
	public void showImagesOfFolder(String selFolder){
		// Stored before the fragment is created, so mSelFolder already holds the new folder when
		// that fragment is attached.
		mSelFolder = selFolder;
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderImageFrament frag = new GalleryFolderImageFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 1;
	}
	
	public void showDays(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(3);
		GalleryDaysFrament frag = new GalleryDaysFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 30;
	}
	/**
	 * Both arrays are held as passed to showImagesOfMap, with matching indexes expected.
	 */
	public long[] mSelMapThumbIds;
	public String[] mSelMapFilepaths;
	
	public void showImagesOfMap(long[] thumbids, String[] filepaths){
		mSelMapThumbIds = thumbids;
		mSelMapFilepaths = filepaths;
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		// The map tab stays highlighted while that place's images are shown.
		setTab(4);
		GalleryMapImageFrament frag = new GalleryMapImageFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 41;
	}
	
	public void showMap(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(4);
		GalleryMapFrament frag = new GalleryMapFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 40;
	}
	
	public void showImagesOfMonth(int selYear, int selMonth, int selDay){
		mSelYear = selYear;
		mSelMonth = selMonth;
		mSelDay = selDay;
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		// The month tab stays highlighted on the image screen, even though a day value is stored
		// too.
		setTab(2);
		GalleryMonthImageFrament frag = new GalleryMonthImageFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 21;
	}
	
	public void showMonths(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		mLayoutTitleBanner.setVisibility(View.GONE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(2);
		GalleryMonthsFrament frag = new GalleryMonthsFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frag;
		mScreenNo = 20;
	}
	
	/**
	 * Example at density 3 with a 1080 px wide screen: MARGIN_SIZE is 9, CELL_SIZE is (1080-27)/4
	 * = 263 after integer division, the slot margin is 27 and the slot image size is 249.
	 */
	private void getDisplaySize(){
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;		
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3, getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*3)/4;
		
		SELECT_CELL_IMAGE_MARGINSIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,9, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,83, getResources().getDisplayMetrics());
	}
	
	/**
	 * 선택 화면 설정
	 */
	private void setSelectData(){
		// A grid number of 256 or more gets zero-sized rectangles for every slot. Otherwise each
		// slot's rectangle from WorkSpace.workLayer is scaled into the slot image; for example,
		// r.left 0.5 with margin 27 and size 249 gives 27 + 124.5 = 151.5.
		int originalFrequency = WorkSpace._gridNumber;
		int frameFreq = WorkSpace.getFrameResourceId(originalFrequency);
		// One rectangle per slot; a count of 0 gives an empty array and the loop does nothing.
		RectF[] mRatios = new RectF[mSelCount];
		if(originalFrequency >= 256){
			for(int i = 0;i<mRatios.length;i++){
				mRatios[i] = new RectF(0,0,0,0);
			}
		}else{
			for(int i = 0;i<mRatios.length;i++){
				RectF r = WorkSpace.workLayer.getRectFromPointNumber(i);
				float leftRatio = SELECT_CELL_IMAGE_MARGINSIZE + r.left*SELECT_CELL_IMAGE_SIZE;
				float topRatio = SELECT_CELL_IMAGE_MARGINSIZE + r.top*SELECT_CELL_IMAGE_SIZE;
				float rightRatio = SELECT_CELL_IMAGE_MARGINSIZE + r.right*SELECT_CELL_IMAGE_SIZE;
				float bottomRatio = SELECT_CELL_IMAGE_MARGINSIZE + r.bottom*SELECT_CELL_IMAGE_SIZE;
				mRatios[i] = new RectF(leftRatio,topRatio,rightRatio,bottomRatio);
			}
		}

		// The adapter receives the list while it is still empty; loadData fills it at the end of
		// this method and then notifies the adapter.
		mSelAdapter= new GalleryListSelectAdapter(this, mSelListData, CELL_SIZE, frameFreq, mRatios);
		mListView.setAdapter(mSelAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping a slot makes it the target for the next photo and redraws the strip to
				// show the new highlight.
				setSelectItem(position);
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}
		});
		loadData();
	}
	
	/**
	 * Each strip cell is taken as 104 dp wide. The list scrolls only when index times that width
	 * falls outside the visible range from mCurrentX to mCurrentX plus the screen width; at
	 * density 3, index 5 gives 1560 px, which is past 1080 when mCurrentX is 0.
	 */
	private void moveToSelectItem(int index){
		float cellSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		float screenLeft = mListView.mCurrentX;
		float screenRight = mListView.mCurrentX + SCREEN_WIDTH;
		float centerPosition = cellSize*(index);
		if(centerPosition < screenLeft || centerPosition > screenRight){
			mListView.scrollTo((int) centerPosition);
		}
	}
	
	/**
	 * Clears every flag and then sets one, so exactly one slot is selected; a position outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public void setSelectItem(int position){
		for(int i =0;i<mSelListData.size();i++){
			mSelListData.get(i).isSelected = false;
		}
		mSelListData.get(position).isSelected = true;
		moveToSelectItem(position);
	}
	
	public void addPhotoToListAnimation(Rect startRect, Bitmap bitmap, final long thumbid, final String filepath){
		// In single pick no animation runs: nextmethod 1, 2 or 3 opens the matching screen with
		// the raw file path, and any other value returns a content URI.
		if(mOneSelect){
			if(mNextMethod == 1){
	            Intent intent = new Intent(this, EditActivity.class);
	            intent.putExtra("data", filepath);
	            intent.putExtra("nextmethod", 1);
	            intent.putExtra("isPick", true);
	            startActivity(intent);
	            finish();
	        }else if(mNextMethod == 2){
	            Intent intent = new Intent(this, PhotoCardActivity.class);
	            intent.putExtra("data", filepath);
	            startActivity(intent);
	            finish();
	        }else if(mNextMethod == 3){
	            Intent intent = new Intent(this, PortfolioActivity.class);
	            intent.putExtra("data", filepath);
	            startActivity(intent);
	            finish();
	        } else{
	           Intent intent = new Intent();
				 /**********************************Permission For Sharing Files*************************************/
				Uri pathUriWrapped1 =
						FileProvider.getUriForFile(GalleryAllActivity.this,
								getApplicationContext().getPackageName() + ".fileprovider",new File(filepath));
				intent.putExtra("path", pathUriWrapped1.toString());
	            setResult(Activity.RESULT_OK, intent);
	            finish();
	        }
		    return;
		}
		// The floating copy starts at the tapped thumbnail's size, with margins made relative to
		// mLayoutBack; for example, a thumbnail at global left 300 inside a layout at left 0 gets
		// leftMargin 300.
		final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(startRect.width(), startRect.height()); 
		Rect rect = new Rect();
		mLayoutBack.getGlobalVisibleRect(rect);
		float backHeight = rect.height();
		
		param.leftMargin = startRect.left - rect.left;
		param.topMargin = startRect.top - rect.top;
		final ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(param);
        
        MyImageLoader.loadImageWithPicasso(this, imgView, "file://" + filepath,
				R.drawable.no_image, R.drawable.no_image, true, CELL_SIZE, CELL_SIZE);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mLayoutBack.addView(imgView);
		// startRect is overwritten with the strip's global rectangle, so the caller's Rect object
		// changes; param already holds the starting values.
		mListView.getGlobalVisibleRect(startRect);
		
		float cellSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		float selCellSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
		float selCellMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		int selCellHeight = startRect.height();
		// Target x is the slot's offset in the strip minus mCurrentX, made relative to
		// mLayoutBack, plus the inner margin; at density 3, slot 2 with mCurrentX 100 and
		// rect.left 0 gives 624 - 0 - 100 + 21 = 545.
		float endXDiff = (cellSize * mSelPosition) - rect.left - mListView.mCurrentX + selCellMargin;
		float endYDiff = startRect.top + selCellMargin - rect.top;
		// Scales the copy so its height becomes 90 dp out of the strip's full height.
		float endScale = selCellSize/(float)selCellHeight;
		// 이동 거리에 비례한 애니메이션 시간
		long duration = (long) (Math.abs(((endYDiff - param.topMargin)/backHeight)*500));
		
		// The translation is the difference from the starting margins. For the duration above, an
		// endYDiff of 1500 with topMargin 300 and backHeight 1800 gives 1200/1800*500, about 333
		// ms.
		ViewScaleTranslateAnimation ani = new ViewScaleTranslateAnimation(imgView, endScale, endScale, endXDiff - param.leftMargin, endYDiff - param.topMargin);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The slot is written only after the animation ends, so the strip updates at the
				// moment the copy lands.
				mLayoutBack.removeView(imgView);
				mSelListData.get(mSelPosition).thumbid = thumbid;
				mSelListData.get(mSelPosition).filepath = filepath;
				// The target advances and wraps; with 4 slots, position 3 moves back to 0.
				if(mSelPosition < mSelListData.size()-1)
					mSelPosition++;
				else mSelPosition = 0;
				
				setSelectItem(mSelPosition);
				mSelAdapter.notifyDataSetChanged();
				mListView.setSelection(mSelPosition);
				setTextState();
			}
		});
		ani.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		ani.setDuration(duration);
        imgView.startAnimation(ani);
	}
	
	/**
	 * Counts a slot as filled when its thumbid is at least 0 or its filepath is non-empty, then
	 * fills the select_comment format with that count and mSelCount, for example 2 and 4.
	 */
	public void setTextState(){
		int sel = 0;
		for(int i = 0;i<mSelCount;i++){
			if(mSelListData.get(i).thumbid >= 0 || ((mSelListData.get(i).filepath != null &&(!mSelListData.get(i).filepath.equals("")))))
				sel++;
		}
		String strSel = String.format(getResources().getString(R.string.select_comment), sel, mSelCount);
		TextView txtGallerySelect = (TextView)findViewById(R.id.txtGallerySelect);
		txtGallerySelect.setText(strSel);
	}
	/**
	 * Needs WorkSpace.imageUris to hold at least mSelCount entries and mSelPosition to be below
	 * mSelCount; a count of 0 makes the get on the empty list throw.
	 */
	private void loadData() {
		for(int i = 0;i<mSelCount;i++){
			GallerySelectData imgData = new GallerySelectData();
			imgData.pos = i;
			if(WorkSpace.imageUris[i] != null)
				imgData.filepath = WorkSpace.imageUris[i].toString();
			mSelListData.add(imgData);
		}
		mSelListData.get(mSelPosition).isSelected = true;
		moveToSelectItem(mSelPosition);
		mSelAdapter.notifyDataSetChanged();
		setTextState();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.e("Gallery", "onDestroy");
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgBack){
			// a pick forwarded on (next methods 1 to 3) has no caller left, so it reopens MainActivity
			// as hardware back does
			if(mOneSelect && (mNextMethod == 1 || mNextMethod == 2 || mNextMethod == 3))
				startActivity(new Intent(this, MainActivity.class).putExtra("isfirst", false));
			finish();
		}else if(v.getId() == R.id.imgConfirm){
			// The result is built in SavePhotoAsync rather than directly in this handler.
			new SavePhotoAsync().execute();
		}else if(v.getId() == R.id.tabFolder){
			showFolders();
		}else if(v.getId() == R.id.tabAll){
			showAllImages();
		}else if(v.getId() == R.id.tabMonth){
			showMonths();
		}else if(v.getId() == R.id.tabDay){
			showDays();
		}else if(v.getId() == R.id.tabMap){
			showMap();
		}else if(v.getId() == R.id.imgThumb){
			// Folder thumbnails carry their GalleryFolderData as the view tag; a folder with count
			// 0 is ignored.
			GalleryFolderData fData = (GalleryFolderData)v.getTag();
			if(fData.count > 0){
				showImagesOfFolder(fData.folderid);
			}
		}
	}
	
	/**
	 * onPreExecute swaps the confirm button for a progress indicator; doInBackground builds the
	 * result array, sets it and finishes.
	 */
	class SavePhotoAsync extends AsyncTask<Void, Void, Void>{
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.imgConfirm).setVisibility(View.GONE);
            findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
        }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			String[] filepaths = new String[mSelCount];
			for(int i = 0;i<mSelCount;i++){
				// Slots filled in this activity (thumbid at least 0) are turned into content URI
				// strings; the other slots pass their stored filepath through unchanged.
				if(mSelListData.get(i).thumbid >= 0){
					Uri pathUriWrapped = FileProvider.getUriForFile(
							GalleryAllActivity.this,
							getApplicationContext().getPackageName() + ".fileprovider",new File(mSelListData.get(i).filepath));
					filepaths[i] = pathUriWrapped.toString();
				}else
					filepaths[i] = mSelListData.get(i).filepath;
			}
			Intent intent = new Intent();
			intent.putExtra("paths", filepaths);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	/**
	 * Paints every non-zero pixel with color and leaves pixels equal to 0 as they are; for
	 * example, 0x80FF0000 becomes color while 0 stays 0. A null source returns null, and src is
	 * recycled, so the caller must not use it afterwards.
	 */
	public Bitmap setColorOnBmp(Bitmap src, int color) {
		if(src == null) return null;
		int[] pixels = new int[src.getHeight()*src.getWidth()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		for(int i = 0;i<src.getHeight()*src.getWidth();i++){
			if(pixels[i] != 0)
				pixels[i] = color;
		}
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		dst.setPixels(pixels, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());
		src.recycle();
		return dst;
	}
}
