package com.cyrinix.photocrackerpro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.photocrackerpro.animation.util.ViewScaleTranslateAnimation;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;
import com.cyrinix.photocrackerpro.gallery.utils.GalleryImageData;
import com.cyrinix.photocrackerpro.gallery.utils.GallerySelectData;
import com.cyrinix.photocrackerpro.gallery.utils.GallerySnsImageGridAdapter;
import com.cyrinix.photocrackerpro.gallery.utils.GallerySnsListSelectAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from a per-service source (type 0 to 4 from the "type" extra) and returns them as a
 * "path" extra in single mode or a "paths" array otherwise; any remote entry is downloaded into
 * the temp folder first.
 */
@TargetApi(13)
public class GallerySnsActivity extends Activity implements View.OnClickListener
{	
	/**
	 * True when the isone extra asks for one image: a tap returns at once and the bottom strip is
	 * hidden.
	 */
	boolean			mOneSelect = false;
	/**
	 * Single-mode path handed from addPhotoToListAnimation to taskOneSaveFile, which replaces it
	 * with a local path or an empty string.
	 */
	String			mOneFilePath;
	/**
	 * Source selector from the type extra; it picks the title and, in taskLoadFile, where the
	 * images come from.
	 */
	int				mType = 0;
	/**
	 * Filled on the background thread by taskLoadFile; the grid shows the entries only after its
	 * onPostExecute notifies the adapter.
	 */
	List<GalleryImageData>		mListData = new ArrayList<GalleryImageData>();
	
	HorizontalListView mListView;
	GallerySnsImageGridAdapter 	mAdapter;
	GridView mGridView;
	RelativeLayout	mLayoutBack;
	LinearLayout	mLayoutTabBanner;
	RelativeLayout	mLayoutTitleBanner;

	/**
	 * Pixel sizes set by getDisplaySize; CELL_SIZE fits four cells and three margins across the
	 * screen width.
	 */
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;

	/**
	 * Starting values replaced in getDisplaySize with 9 dp and 83 dp converted to pixels.
	 */
	int SELECT_CELL_IMAGE_MARGINSIZE	=	11;
	int SELECT_CELL_IMAGE_SIZE =	 	11;

	GallerySnsListSelectAdapter mSelAdapter;
	/**
	 * One entry per slot, mSelCount long, built by loadData; a thumbid of 0 or more, or a
	 * non-empty filepath, marks a slot as filled.
	 */
	List<GallerySelectData>		mSelListData = new ArrayList<GallerySelectData>();

	/**
	 * Index of the slot the next picked image goes into; it starts from the current extra.
	 */
	public int	mSelPosition = 0;
	int mSelCount;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery_sns);
        
        SMLog.e("DEBUG", String.format("GallerySnsActivity"));
        // Sizes must be known before setSelectData and setGridView pass them to their adapters.
        getDisplaySize();
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgConfirm).setOnClickListener(this);
        
        TextView title_main = (TextView) findViewById(R.id.txtMainTitle);
        if( !CommonUtils.getLanguagCode(this).equals("ru") )
			title_main.setTypeface(Typeface.createFromAsset(getAssets(), "title_font.ttf"));

        mListView = (HorizontalListView) findViewById(R.id.listSelectImages);
        mLayoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        mLayoutTabBanner = (LinearLayout)findViewById(R.id.layoutTabBanner);
        mLayoutTitleBanner = (RelativeLayout) findViewById(R.id.layoutTop);
        
        mOneSelect = getIntent().getBooleanExtra("isone", false);
        // loadData reads WorkSpace.imageUris up to this count, so that array must be at least this
        // long.
        mSelCount = getIntent().getIntExtra("count", 0);
        // Must lie between 0 and count minus 1, since loadData marks this slot as selected.
        mSelPosition = getIntent().getIntExtra("current", 0);
        mType = getIntent().getIntExtra("type", 0);
        
        // A type outside 0 to 4 leaves the title the layout gives it.
        if( mType == 0 )
        	title_main.setText(R.string.instagram);
        else if( mType == 1 )
        	title_main.setText(R.string.facebook);
        else if( mType == 2 )
        	title_main.setText(R.string.twitter);
        else if( mType == 3 )
        	title_main.setText(R.string.kakaotalk);
        else if( mType == 4 )
        	title_main.setText(R.string.kakaostory);

        imageLoader = ImageLoader.getInstance();
    	// Shared by both adapters, so grid and strip thumbnails use the same memory and disk
    	// caching.
    	options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)  
		.cacheOnDisc(true) 
		.build();
        
        // Single mode needs no slot strip, so setSelectData, and with it loadData, is skipped and
        // mSelListData stays empty.
        if( mOneSelect )
        	findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
        else
        	setSelectData();
        
        setGridView();
    }
	
    @Override
	public void onBackPressed() {
    	finish();
	}

    public void setGridView() {
    	mGridView = (GridView)findViewById(R.id.gridGallery);
    	mAdapter = new GallerySnsImageGridAdapter(this, mListData, CELL_SIZE, imageLoader, options);
        
    	mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				clickImage(view, position);
			}
			
		});
        
        // Started after the adapter is set, so the grid can be refreshed when the scan finishes.
        loadImageData();
    }
    
    private void scanImages(String dirPath) {
		File[] dirs = new File(dirPath).listFiles();
		if( dirs == null ) return;
		for( int index=0 ; index<dirs.length ; index++ )
		{
			File file = dirs[index];
			if(file.isDirectory()) {
				scanImages(file.getAbsolutePath());
			} else {
				if (file.isFile() && file.length()!=0) {
					GalleryImageData data = new GalleryImageData();
					data.thumbpath = "file://"+file.getAbsolutePath();
					data.filepath = "file://"+file.getAbsolutePath();
					data.thumbid = -1;
					mListData.add(data);
				}
			}
		}
	}
    
    /**
     * Scans only the top level of dirPath and keeps non-empty files whose path ends in .0;
     * subfolders are not entered.
     */
    private void scanTwitterImages(String dirPath) {
		File[] dirs = new File(dirPath).listFiles();
		if( dirs == null ) return;
		for( int index=0 ; index<dirs.length ; index++ )
		{
			File file = dirs[index];
			if (file.isFile() && file.length()!=0 && file.getAbsolutePath().endsWith(".0")) {
					GalleryImageData data = new GalleryImageData();
					data.thumbpath = "file://"+file.getAbsolutePath();
					data.filepath = "file://"+file.getAbsolutePath();
					data.thumbid = -1;
					mListData.add(data);
			}
		}
	}
    
    private void loadImageData()
    {
    	taskLoadFile task = new taskLoadFile();
    	task.execute();
    }
    
    /**
     * Turns the tapped cell's place in the grid into screen coordinates by adding its x and y to
     * the grid's visible origin; a grid at (0, 200) and a cell at (120, 60) give a rect from (120,
     * 260). The bitmap is read from the cell's ImageView, so the cell must already show a
     * BitmapDrawable.
     */
    private void clickImage(View view, int pos)
    {
    	Rect r = new Rect();
		mGridView.getGlobalVisibleRect(r);
		r.left = (int) view.getX()+r.left;
		r.top = (int) view.getY()+r.top;
		r.right = r.left+view.getWidth();
		r.bottom = r.top+view.getHeight();
    	addPhotoToListAnimation(r, ((BitmapDrawable)((ImageView)view.findViewById(R.id.img_thumb)).getDrawable()).getBitmap(), mListData.get(pos).thumbid, mListData.get(pos).filepath);
    }
    
    private void getDisplaySize()
    {

		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Example: a 1080 px screen at 3 px per dp gives MARGIN_SIZE 9 and CELL_SIZE (1080 - 27) /
		// 4 = 263.
		CELL_SIZE = (SCREEN_WIDTH-MARGIN_SIZE*3)/4;
		
		SELECT_CELL_IMAGE_MARGINSIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83, getResources().getDisplayMetrics());
    }
    
    /**
     * Builds the rectangle each strip cell draws into: every coordinate of the work layer's rect
     * for slot i is multiplied by SELECT_CELL_IMAGE_SIZE and shifted by
     * SELECT_CELL_IMAGE_MARGINSIZE. With a size of 249 and a margin of 27, a left of 0.5 becomes
     * 151.5. Grid numbers of 256 and up get empty rects instead.
     */
    private void setSelectData() 
    {
		int grid_no = WorkSpace._gridNumber;
		int mResourceId = WorkSpace.getFrameResourceId(WorkSpace._gridNumber);
		RectF[] dstRect = new RectF[mSelCount];
		if (grid_no >= 256) {
			for (int i = 0; i < dstRect.length; i++)
				dstRect[i] = new RectF(0, 0, 0, 0);
		}
		else for (int i = 0; i < dstRect.length; i++)
		{
			RectF mRect = WorkSpace.workLayer.getRectFromPointNumber(i);
			
			float left = mRect.left * SELECT_CELL_IMAGE_SIZE + SELECT_CELL_IMAGE_MARGINSIZE;
			float right = mRect.right * SELECT_CELL_IMAGE_SIZE + SELECT_CELL_IMAGE_MARGINSIZE;
			float top = mRect.top * SELECT_CELL_IMAGE_SIZE + SELECT_CELL_IMAGE_MARGINSIZE;
			float bottom = mRect.bottom * SELECT_CELL_IMAGE_SIZE + SELECT_CELL_IMAGE_MARGINSIZE;

			dstRect[i] = new RectF(left, top, right, bottom);
		}
		mSelAdapter = new GallerySnsListSelectAdapter(this, mSelListData, MARGIN_SIZE, mResourceId, dstRect, imageLoader, options);
    	mListView.setAdapter(mSelAdapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				setSelectItem(position);
				// Recording the tapped index makes the next pick land in that slot.
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}
		});
  	
    	loadData();
    }
    
    /**
     * Clears every flag before setting one, so exactly one slot is highlighted; sel must be a
     * valid index.
     */
    public void setSelectItem(int sel) 
    {
    	for( int index=0 ; index<mSelListData.size() ; index++ )
    		mSelListData.get(index).isSelected = false;
    	
    	mSelListData.get(sel).isSelected = true;
    	moveToSelectItem(sel);
    }
    
    public void addPhotoToListAnimation(Rect r, Bitmap bmp, final long thumbid, final String filepath)
    {
    	// Single mode returns the choice at once. A thumbid of 0 or more means filepath is a plain
    	// file path, which is wrapped in a FileProvider content URI; a path that doesn't start
    	// with file or FILE goes through taskOneSaveFile first.
    	if( mOneSelect )
    	{
    		String fpath = filepath;
    		if( thumbid >= 0 )
    			fpath = FileProvider.getUriForFile(GallerySnsActivity.this, getApplicationContext().getPackageName() + ".fileprovider",  new File(filepath)).toString();
    		boolean isFileDownLoad = false;
    		if( !fpath.startsWith("file") && !fpath.startsWith("FILE") )
    			isFileDownLoad = true;
    		if( isFileDownLoad )
    		{
    			mOneFilePath = fpath;
    			taskOneSaveFile task = new taskOneSaveFile();
    			task.execute();
    		}
    		else
    		{
    			Intent intent = new Intent();
    			intent.putExtra("path", fpath);
    			setResult(Activity.RESULT_OK, intent);
    			finish();
    		}
    		return;
    	}
    	
		// fly a copy of the tapped thumbnail into the selected slot of the bottom list
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(r.width(), r.height());
		// g_rect is the root layout's screen rect; taking its origin off turns screen coordinates
		// into margins inside mLayoutBack, where the copy is added.
		Rect g_rect = new Rect();
		mLayoutBack.getGlobalVisibleRect(g_rect);
		float smh = g_rect.height();
		lp.leftMargin = r.left-g_rect.left;
		lp.topMargin = r.top-g_rect.top;
		final ImageView dragView = new ImageView(this);
		dragView.setLayoutParams(lp);
		dragView.setImageBitmap(bmp);
		dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mLayoutBack.addView(dragView);
		
		// r is reused here and now holds the strip's visible screen rect.
		mListView.getGlobalVisibleRect(r);
		float SEL_CELL_IMAGE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		float SEL_CELL_IMAGE_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
		float SEL_CELL_IMAGE_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		// mCurrentX is the strip's scroll offset; taking it off aims at where the slot is drawn
		// now.
		float offsetCurrentX = mListView.mCurrentX;
		// Target x of the current slot: cells are 104 dp wide, so slot 2 starts at 208 dp before
		// the root and scroll offsets are taken off.
		float tx = SEL_CELL_IMAGE_WIDTH * mSelPosition - g_rect.left - offsetCurrentX + SEL_CELL_IMAGE_MARGIN;
		float ty = r.top + SEL_CELL_IMAGE_MARGIN - g_rect.top;
		// Ratio of the 90 dp cell height to the strip's visible height, used as the scale on both
		// axes.
		float s_h = SEL_CELL_IMAGE_HEIGHT / r.height();
		// Duration grows with the vertical distance: moving half the root height takes 250 ms, the
		// full height 500 ms.
		long duration = (long)(500*Math.abs((ty-lp.topMargin)/smh));
		ViewScaleTranslateAnimation anim = new ViewScaleTranslateAnimation(dragView, s_h, s_h, tx-lp.leftMargin, ty-lp.topMargin);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutBack.removeView(dragView);
				mSelListData.get(mSelPosition).thumbid = thumbid;
				mSelListData.get(mSelPosition).filepath = filepath;
		    	if( mSelPosition < mSelListData.size()-1 )
		    		mSelPosition++;
		    	else
		    		mSelPosition = 0;
		    	setSelectItem(mSelPosition);
		    	mSelAdapter.notifyDataSetChanged();
		    	mListView.setSelection(mSelPosition);
		    	setTextState();
		    	
			}
		});
		anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		anim.setDuration(duration);
			
		dragView.startAnimation(anim);	
    }
    
    /**
     * Scrolls the strip only when the slot's left edge, pos times 104 dp, lies outside the range
     * from the scroll offset to that plus the screen width. With offset 0 on a 1080 px screen at 3
     * px per dp, slot 4 at 1248 px scrolls to 1248.
     */
    private void moveToSelectItem(int pos)
    {
		float SEL_CELL_IMAGE_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
		
		float offsetCurrentX = mListView.mCurrentX;
		float minW = offsetCurrentX;
		float maxW = offsetCurrentX+SCREEN_WIDTH;
		float dstX = SEL_CELL_IMAGE_WIDTH * pos;
		if( dstX < minW || dstX > maxW )
			mListView.scrollTo((int)dstX);    	
    }
    
    /**
     * Counts filled slots and shows them against mSelCount through the select_comment format
     * string.
     */
    public void setTextState() 
    {
    	int len = 0;
    	for( int index=0 ; index<mSelCount ; index++ )
    		if( mSelListData.get(index).thumbid >= 0 || (mSelListData.get(index).filepath != null && !mSelListData.get(index).filepath.equals("")) )
    			len++;
    	String str = String.format(getResources().getString(R.string.select_comment), len, mSelCount);
    	((TextView)findViewById(R.id.txtGallerySelect)).setText(str);	
    }
    
    /**
     * Seeds one slot per count from WorkSpace.imageUris, so slots already used in the collage show
     * their image, while empty ones keep a null filepath. It needs mSelAdapter to exist, since it
     * notifies it.
     */
    private void loadData()
    {
    	for( int index=0 ; index<mSelCount ; index++ )
    	{
    		GallerySelectData data = new GallerySelectData();
    		data.pos = index;
    		if( WorkSpace.imageUris[index] != null )
    			data.filepath = WorkSpace.imageUris[index].toString();
    		mSelListData.add(data);
    	}
    	mSelListData.get(mSelPosition).isSelected = true;
    	moveToSelectItem(mSelPosition);
    	mSelAdapter.notifyDataSetChanged();
    	setTextState();
    }

    /**
     * Result paths built on confirm and rewritten in place by taskSaveFile.
     */
    String[] mUrlPath;
    
    @Override
    public void onClick(View v) {
		if( v.getId() == R.id.imgBack )
			finish();
		else if( v.getId() == R.id.imgConfirm )
		{
			// Slots with a thumbid of 0 or more become FileProvider URIs; the others pass their
			// filepath through as it is.
			mUrlPath = new String[mSelCount];
	    	boolean isFileDownLoad = false;
	    	for( int index=0 ; index<mSelCount ; index++ )
	    	{
	    		if( mSelListData.get(index).thumbid >= 0 )
	    		{
	    			Uri uri = FileProvider.getUriForFile(GallerySnsActivity.this, getApplicationContext().getPackageName() + ".fileprovider",  new File(mSelListData.get(index).filepath));
	    			mUrlPath[index] = uri.toString();
	    		}
	    		else
	    			mUrlPath[index] = mSelListData.get(index).filepath;
	    		// If any single entry is remote, the whole array goes through taskSaveFile, which
	    		// downloads only the entries that are neither file:// nor content:// (local) ones.
	    		if( !mUrlPath[index].startsWith("file") && !mUrlPath[index].startsWith("FILE") && !mUrlPath[index].startsWith("content") )
	    			isFileDownLoad = true;
	    	}
	    	if( isFileDownLoad )
	    	{
		    	taskSaveFile task = new taskSaveFile();
		    	task.execute();
	    	}
	    	else
	    	{
	    		findViewById(R.id.imgConfirm).setVisibility(View.GONE);
	    		findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		    	Intent intent = new Intent();
		    	intent.putExtra("paths", mUrlPath);
		    	setResult(Activity.RESULT_OK, intent);
		    	finish();
	    	}
		}
	}

    /**
	* setColorOnImage
	* @param bitmap - the bitmap to change color; it is recycled
	* @param myColor - the color given to every non-transparent pixel
	* @return the bitmap changed color
	*/
	public Bitmap setColorOnBmp(Bitmap bitmap, int myColor)
	{
		if (bitmap == null)
			return null;
	
		// Only pixels whose ARGB value is exactly 0 are kept; any other pixel, even a nearly
		// transparent one, takes myColor together with its alpha.
		int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < bitmap.getHeight() * bitmap.getWidth(); i++)
		{
			if (pixels[i] != 0)
				pixels[i] = myColor;	
		}
		
		// The result is always ARGB_8888; the source pixels are already in the array, so recycling
		// the input afterwards leaves the result intact.
		Bitmap modifyedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		modifyedBitmap.setPixels(pixels, 0, modifyedBitmap.getWidth(), 0, 0, modifyedBitmap.getWidth(), modifyedBitmap.getHeight());
		bitmap.recycle();
		
		return modifyedBitmap;
	}    

    /**
     * Shared by both save tasks; each dismisses any dialog still showing before it shows its own.
     */
    ProgressDialog			m_dlgWait = null;
    private class taskSaveFile extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected void onPreExecute() {
        	if (m_dlgWait != null)
        		m_dlgWait.dismiss();
        	m_dlgWait = ProgressDialog.show(GallerySnsActivity.this, "", getResources().getString(R.string.alert_downloading_imnage));
			// The folder is created on the main thread before the downloads begin; mkdirs does
			// nothing when it already exists.
			File dir = new File(CommonUtils.PHOTOCRACKER_SNS_FOLDER_TEMP);
			dir.mkdirs();
		}

		@Override
		protected Void doInBackground(Void... params)
		{	
			for( int index=0 ; index<mUrlPath.length ; index++ )
			{
				if( !mUrlPath[index].startsWith("file") && !mUrlPath[index].startsWith("FILE") && !mUrlPath[index].startsWith("content") )
				{
					String fileName = mUrlPath[index];
					fileName = fileName.substring(fileName.lastIndexOf("/")+1);
					String localPath = CommonUtils.PHOTOCRACKER_SNS_FOLDER_TEMP+System.currentTimeMillis()+".jpg";
					if( CommonUtils.downloadImage_with_Get_Force(mUrlPath[index], localPath) )
						mUrlPath[index] = "file://"+localPath;
					else
					{
						mUrlPath[index] = "";
						continue;
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			Intent intent = new Intent();
	    	intent.putExtra("paths", mUrlPath);
	    	setResult(Activity.RESULT_OK, intent);
	    	finish();
		}
    }  
    
    private class taskOneSaveFile extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected void onPreExecute() {
        	if (m_dlgWait != null)
        		m_dlgWait.dismiss();
        	m_dlgWait = ProgressDialog.show(GallerySnsActivity.this, "", getResources().getString(R.string.alert_downloading_imnage));
			File dir = new File(CommonUtils.PHOTOCRACKER_SNS_FOLDER_TEMP);
			dir.mkdirs();
		}

		@Override
		protected Void doInBackground(Void... params)
		{	
			if( !mOneFilePath.startsWith("file") && !mOneFilePath.startsWith("FILE") )
			{
				String fileName = mOneFilePath;
				fileName = fileName.substring(fileName.lastIndexOf("/")+1);
				String localPath = CommonUtils.PHOTOCRACKER_SNS_FOLDER_TEMP+System.currentTimeMillis()+".jpg";
				if( CommonUtils.downloadImage_with_Get_Force(mOneFilePath, localPath) )
					mOneFilePath = "file://"+localPath;
				else
					mOneFilePath = "";
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			Intent intent = new Intent();
			intent.putExtra("path", mOneFilePath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
    }  
    
    /**
     * Fills mListData off the main thread by type: 3 and 4 scan their folders recursively, 2 scans
     * one folder, and any other type pairs the thumbs and paths extras index by index, so paths
     * must be at least as long as thumbs. The progress view stays visible until onPostExecute
     * refreshes the grid.
     */
    private class taskLoadFile extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{	
			if( mType == 3 )
			{
				scanImages(CommonUtils.KAKAOTALK_IMAGES_ROOT);
			}
			else if( mType == 4 )
			{
				scanImages(CommonUtils.KAKAOSTORY_IMAGES_ROOT);
			}
			else if( mType == 2 )
				scanTwitterImages(CommonUtils.TWITTER_IMAGES_ROOT);
			else
			{
				String[] thumbs = GallerySnsActivity.this.getIntent().getStringArrayExtra("thumbs");
				String[] paths = GallerySnsActivity.this.getIntent().getStringArrayExtra("paths");
				for( int index=0 ; index<thumbs.length ; index++ )
				{
					GalleryImageData data = new GalleryImageData();
					data.thumbpath = thumbs[index];
					data.filepath = paths[index];
					data.thumbid = -1;
					mListData.add(data);
				}
			}
			return null;		
		}
		@Override
		protected void onPostExecute(Void result)
		{
			findViewById(R.id.progressWait).setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
    }  
}
